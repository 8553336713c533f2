package de.sytato.cluster.hub;

import de.sytato.cluster.ClusterProtocol;

import java.io.IOException;
import java.io.PrintStream;

/**
 * An administrative console. Commands:
 *   nodes				list id and name of each node
 *   request <nodeId|-1> <cmd> [args]	send a request to one node or to all; the nodes'
 *					response lines come back to this console
 *   quit				disconnect
 */
public class ConsoleConnection extends Connection {

    public void do_nodes(){
	Object o[] = master.getNodeClients();
	for (int i=0; i<o.length; i++){
	    NodeConnection n = (NodeConnection)o[i];
	    send(n.getId_2()+' '+n.getNodeName());
	}
	send("<- end of list ->");
    }

    /**
     * Contains tokens of form: [request] <to> <cmd> [args...]
     * Sent on as: request <this console's id> <cmd> [args...]
     */
    public void do_request(String tokens[]){
	String to = tokens[1];

	tokens[1] = id;
	if (to.equals("-1")){
	    master.NodeBroadcast(ClusterProtocol.join(tokens));
	} else {
	    NodeConnection target = master.getNodeConnection(to);
	    if (target != null)
		target.send(ClusterProtocol.join(tokens));
	    else
		send("Error: no node `"+to+"'");
	}
    }

    /** Overridden Thread.run() */
    public void run(){
	try {
	    while (true){
		String s = in.readLine();

		if (s == null)	// EOF
		    break;

		PrintStream tracefile = master.tracefile;

		if (tracefile != null)
		    tracefile.println(id+": <- "+s);

		String tokens[] = ClusterProtocol.tokenize(s);

		if (tokens.length == 0)
		    continue;
		if (tokens[0].equals("quit"))
		    break;
		if (tokens[0].equals("nodes"))
		    do_nodes();
		else if (tokens[0].equals("request") && (tokens.length >= 3))
		    do_request(tokens);
		else
		    send("Error: unknown command `"+s+"'. Try: nodes, request <nodeId|-1> <cmd> [args], quit");
	    }
	} catch (IOException e) {
	    // Ignore
	}

	master.disconnectConsole(this);
    }

    public ConsoleConnection(UnknownConnection u){
	super(u);

	out.println("admin"); out.flush();
	setName("Cluster-ConsoleConnection: "+id);
    }
}
