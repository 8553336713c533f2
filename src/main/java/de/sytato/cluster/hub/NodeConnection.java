package de.sytato.cluster.hub;

import de.sytato.Syslog;
import de.sytato.cluster.ClusterProtocol;

import java.io.IOException;
import java.io.PrintStream;

/**
 * A connection to a node.
 */

public class NodeConnection extends Connection {
    protected final static Syslog log = Hub.log;

    public final static String rcsid = "$Id: NodeConnection.java,v 1.6 2003/11/16 11:51:17 devuser Exp $";
    
    public String			nodeName;	// Name of node (as given in setup from UnknowConnection)

    /**
     * Contains tokens of form: [response] <id> [ClusterProtocol.WHITESPACE...] <text>
     * Distributes directly to a client
     * 
     * TODO: Should we buffer if data can't be delivered to client (some console connection)?
     * 
     * @param tokens
     */
    public void do_response(String tokens[]){
	Connection target = null;
	
	target = master.getNodeConnection(tokens[1]);
	if (target == null)
	    target = master.getConsoleConnection(tokens[1]);
	
	if (target == null){
	    log.warn("NodeConnection: Node `"+id+"\' responded to a Connection that is gone, ignored");
	} else {
	    tokens[0] = "response";
	    tokens[1] = id;

	    target.send(ClusterProtocol.join(tokens));
	}
    }
    
    /**
     * Contains tokens of form: [node] <to> [ClusterProtocol.WHITESPACE...] <text>
     * Distribute accordingly
     * 
     * TODO: Should we buffer if data can't be delivered to client?
     * 
     * @param tokens
     */
    public void do_command(String tokens[]){
	String to = tokens[1];
	
	tokens[0] = "command";
	tokens[1] = id;
	
	if (to.equals("-1")){
	    // distribute to all
	    master.NodeBroadcast(ClusterProtocol.join(tokens));
	} else if (to.equals("-2")){
	    // distribute to all but me
	    master.NodeBroadcast(this, ClusterProtocol.join(tokens));
	} else {
	    // unicast
	    NodeConnection target = master.getNodeConnection(to);
	    if (target != null)
		target.send(ClusterProtocol.join(tokens));
	    else
		log.warn("NodeConnection: Node `"+id+"\' wants to unicast to `"+to+"\' which "+
			     " does not exist, ignored");
	}
    }
    
    /** Overridden Thread.run() */
    public void run(){
	try {
	    while (true){
		String 	s = null;
		
		s = in.readLine();
		
		if (s == null)	// EOF
		    break;
		
		PrintStream tracefile = master.tracefile;
		
		if (tracefile != null)
		    tracefile.println(id+": <- "+s);
		
		String tokens[] = ClusterProtocol.tokenize(s);
		
		if (tokens.length < 3){
		    log.warn("NodeConnection: Strange line: `"+s+'\'');
		    break;
		}
		
		if (tokens[0].equals("response"))
		    do_response(tokens);
		else if (tokens[0].equals("node"))
		    do_command(tokens);
		else {
		    log.warn("NodeConnection: Unkown request: `"+
				     tokens[0]+'\'');
		    break;
		}
	    }
	} catch (IOException e) {
	    // Ignore
	}
	
	master.disconnectNode(this);
	    
    }
    
    /**
     * Return the user friendly name of the node.
     * 
     * @return a user friendly Name
     */
    public String getNodeName(){
	return nodeName+" at "+sock.getInetAddress().getHostName()+':'+sock.getPort();
    }
    
    public NodeConnection(UnknownConnection u, String name){
	super(u);
	
	nodeName = name != null ? name : "(unknown)";
	
	out.println("node"); out.flush();
	setName("Cluster-NodeConnection: "+nodeName);
    }
    
}
