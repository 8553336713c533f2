/*
 * Unchecked exception carrying a reason text; the constructor that takes a cause also hands reason
 * and cause to Syslog.dump instead of chaining the cause.
 */
package de.sytato.core;

import de.sytato.Syslog;

public class RuntimeCoreException extends RuntimeException {

   public static final String rcsid = "$Id: RuntimeCoreException.java,v 1.2 2003/11/16 11:51:17 devuser Exp $";

   public RuntimeCoreException(Throwable e, String reason) {

     super(reason);

     Syslog.dump(reason, e);
   }

   public RuntimeCoreException() {
     super();
   }

   public RuntimeCoreException(String reason) {
     super(reason);
   }

}
