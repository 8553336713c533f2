/*
 * Static helpers for host and user identity, output sinks that discard everything, and splitting a
 * millisecond span into calendar-like parts. getHostString builds on getLocalHostname, which
 * builds on getFullLocalHostname, so a failed host lookup turns into null and finally into
 * "(unknown)".
 */
package de.sytato.core;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class RuntimeEnvironment
{

    public static String getFullLocalHostname() {
       try {
          return InetAddress.getLocalHost().getHostName();
       } catch (UnknownHostException e) {
	  return null;
       }
    }

    public static String getLocalHostname() {
       String hostname = getFullLocalHostname();
       if (hostname == null)
	    return null;

       // Keeps only the first dot-separated label, e.g. "alpha.beta" becomes "alpha".
       if (hostname.indexOf('.') != -1)
           return hostname.substring(0, hostname.indexOf('.'));
       else
           return hostname;
    }

    public static String getHostString() {
        String hostname = getLocalHostname();
	
	if (hostname == null)
	    return "(unknown)";
	else
	    return hostname;
    }

    public static String getUsername() {
        String username = System.getProperty("user.name");
	
	// An absent and an empty user.name both map to "(unknown)".
	if (username == null || username.equals(""))
	    username = "(unknown)";
	
	return username;
    }

    public static OutputStream getNullStream() {
        // Every byte written is dropped.
        return (new OutputStream() {
	  public final void write(int b) { ; }
	});
    }

    public static PrintWriter getNullWriter() {
        return new PrintWriter(new Writer() {
  		public final void write(char[] cbuf, int off, int len) { ; }
	        public final void flush() { ; }
	        public final void close() { ; }
	}); 
    }

    public static final int[] uptime(long start, long end) {

	   // Slots hold days, hours, minutes, seconds and milliseconds, in that order.
	   int[] result = new int[5];
	   long delta = end - start;
	   long days = delta/(1000*60*60*24);
	   long hours = (delta%(1000*60*60*24)/(1000*60*60));
	   
	   long min = (delta%(1000*60*60*24)%(1000*60*60)/(1000*60));
	   long sec = (delta%(1000*60*60*24)%(1000*60*60)%(1000*60)/1000);
	   // Remainder after removing the other parts; e.g. delta 90061001 gives 1 day, 1 hour, 1
	   // minute, 1 second and 1 ms.
	   long ms = delta-(days*1000*60*60*24)-(min*1000*60)-(hours*1000*60*60)-(sec*1000);
	   result[0] = (int) days;
	   result[1] = (int) hours;
	   result[2] = (int) min;
	   result[3] = (int) sec;
	   result[4] = (int) ms;
	return result;
    }

}
