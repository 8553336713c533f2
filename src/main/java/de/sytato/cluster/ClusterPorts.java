package de.sytato.cluster;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;

/**
 * The hosts and port ranges where a hub may listen, tried in the order they were added.
 */
public class ClusterPorts {
    private final ArrayList	hosts = new ArrayList();	// InetAddress per range
    private final ArrayList	ports = new ArrayList();	// int[]{first, last} per range

    public void add(InetAddress host, int firstPort, int lastPort){
	hosts.add(host);
	ports.add(new int[]{firstPort, lastPort});
    }

    /**
     * Try every host and port in order.
     *
     * @return the socket of the first one that accepts, or null if none does
     */
    public Socket connect() throws IOException {
	for (int i=0; i<hosts.size(); i++){
	    int range[] = (int[])ports.get(i);
	    for (int port=range[0]; port<=range[1]; port++){
		try {
		    return new Socket((InetAddress)hosts.get(i), port);
		} catch (IOException e){
		    // try the next one
		}
	    }
	}
	return null;
    }

    public String toString(){
	StringBuffer sb = new StringBuffer();
	for (int i=0; i<hosts.size(); i++){
	    int range[] = (int[])ports.get(i);
	    if (i != 0)
		sb.append(", ");
	    sb.append(((InetAddress)hosts.get(i)).getHostAddress()).append(':').append(range[0]);
	    if (range[1] != range[0])
		sb.append('-').append(range[1]);
	}
	return sb.toString();
    }
}
