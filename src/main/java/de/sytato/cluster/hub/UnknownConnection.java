package de.sytato.cluster.hub;

import de.sytato.cluster.ClusterProtocol;

import java.io.IOException;
import java.net.Socket;

public class UnknownConnection extends Connection {
    public final static String	rcsid = "$Id: UnknownConnection.java,v 1.4 2003/11/16 11:51:17 devuser Exp $";
    
    /** Overridden Thread.run() */
    public void run() {
	try {
	    out.println("<- Greetings stranger. Please authenticate. ->");
	    out.flush();
	    
	    String s = in.readLine();
	    
	    if (s == null) {
		fail("get off");
		return;
	    }
	    
	    // We exepect:
	    // Ask for console connection:	"admin <adminpass>"
	    // Ask for client connection:	"node <nodepass> <nodeName> blah"
	    //
	    // This allows a little "feature" so that one can
	    // dedicate an administrative console transparently as a
	    // node: <nodepass> can be set to the adminpassword.
	    
	    String tokens[] = ClusterProtocol.tokenize(s);
	    
	    if (tokens.length < 2){
		fail("Nice try!");
	    } else {
		if (tokens[0].equals("admin")){
		    if (master.isConsolePass(tokens[1]))
			master.connectConsole(this);
		    else
			fail("Permission denied");
		} else if ((tokens[0].equals("node")) && (tokens.length >= 3)){
		    if (master.isNodePass(tokens[1]))
			master.connectNode(this, tokens[2]);
		    else
			fail("Permission denied");
		} else
		    fail("I don't get your point");
	    }
	} catch (IOException e) {
	    master.kickUnknownConnection(this);
	}
    }
    
    public void fail(String s){
	out.println(s);
	out.flush();
	
	master.kickUnknownConnection(this);
    }
    
    public UnknownConnection(Hub h, Socket s) throws IOException {
	super(h, s);
	setName("Cluster-UnknonConnection: Waiting to identify client");
	start();
    }
    
}
