package de.sytato.cluster.hub;

import de.sytato.Syslog;
import de.sytato.net.SocketFun;
import de.sytato.util.DoublekeyHashMap;
import de.sytato.util.StupidSet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Properties;

/**
 * A very simple Hub.
 */
public class Hub implements Runnable {
    protected final static Syslog	log = Syslog.forClass("de.sytato.cluster.Hub");

    public final static String	rcsid = "$Id: Hub.java,v 1.8 2003/11/16 11:51:17 devuser Exp $";

    // Debug stuff
    protected PrintStream 	tracefile;
    
    // Attributes.
    private final ServerSocket server;			// Socket we operate on
    private StupidSet		unknownClients;		// Clients not yet identified
    private DoublekeyHashMap	nodeClients;		// Clients registered with hub
    private DoublekeyHashMap 	consoleClients;		// Consoles registered with hub
    
    private final String	consolepass;
    private final String	nodepass;
    private int			idSequence;
    private volatile boolean	interrupted;	// Set by interrupt()
    
    /** 
     * Overridden `run' of Runnable.
     */
    public void run(){
	try {
	    serverloop();
	} catch (IOException e) {
	    shutdown();
	    log.error("Died due to IOException", e);
	}
    }
    
    /**
     * Main loop of the server:
     * Accept clients and create new threads for them.
     * 
     * @throws IOException	when there is a problem with the server socket
     */
    public void serverloop() throws IOException {
	boolean stillgoing = true;
	
	while (stillgoing){
	    Socket sock = null;
	    
	    try {
		server.setSoTimeout(2000);
		sock = server.accept();
		// Accepted client
	    } catch (InterruptedIOException e){
		if (interrupted)
		    stillgoing = false;
		continue;
	    }
	    
	    try {
		synchronized(unknownClients){
		    UnknownConnection c = new UnknownConnection(this, sock);
		    unknownClients.put(c);
		}
	    } catch (IOException e) {
		log.warn("While accepting some client", e);
		SocketFun.close(sock);
	    }
	    sock = null;
	}
	
	shutdown();
    }
    
    public void shutdown(){
	SocketFun.close(server);
	// Close all those clients.
	
	Object [] o;
	
	o = unknownClients.elements();
	for(int i=0;i<o.length;i++){
	    kickUnknownConnection((UnknownConnection)o[i]);
	}
	
	o = nodeClients.elements();
	for(int i=0;i<o.length;i++){
	    disconnectNode((NodeConnection)o[i]);
	}
	
	o = consoleClients.elements();
	for(int i=0;i<o.length;i++){
	    disconnectConsole((ConsoleConnection)o[i]);
	}    
    }
    
    public void setTraceFile(PrintStream f){
	tracefile = f;
    }

    protected void kickUnknownConnection(UnknownConnection c){
	synchronized(unknownClients){
		unknownClients.remove(c);
	}
	c.interrupt();
	c.disconnect();
    }
    
    protected void connectConsole(UnknownConnection master){
	synchronized(unknownClients){
	    unknownClients.remove(master);
	}
	ConsoleConnection c = new ConsoleConnection(master);
	synchronized(consoleClients){
	    consoleClients.put(c, c.getId_2(), c);
	}
	c.start();
    }
    
    protected void disconnectConsole(ConsoleConnection c){
	synchronized(consoleClients){
	    consoleClients.remove(c);
	    consoleClients.removeKey2(c.getId_2());
	}
	c.disconnect();
    }
    
    protected boolean isConsolePass(String s){
	boolean ret = false;
	
	if ((consolepass == null) || (consolepass.equals(s)))
	    ret = true;
	
	return ret;
    }
    
    protected void connectNode(UnknownConnection master, String nodeName){
	NodeConnection c = new NodeConnection(master, nodeName);
	synchronized(unknownClients){
	    unknownClients.remove(master);
	}
	synchronized(nodeClients){
	    nodeClients.put(c, c.getId_2(), c);
	}
	c.start();
    }
    
    protected void disconnectNode(NodeConnection c){
	synchronized(nodeClients){
	    nodeClients.remove(c);
	    nodeClients.removeKey2(c.getId_2());
	}
	c.disconnect();
    }
    
    protected boolean isNodePass(String s){
	boolean ret = false;
	
	if ((nodepass == null) || (nodepass.equals(s)))
	    ret = true;
	
	return ret;
    }
    
    /**
     * Distribute s to all node connections
     * 
     * @param s
     */
    protected void NodeBroadcast(String s) {
	Object [] o;
	
	synchronized(nodeClients){
	  o = nodeClients.elements();
	}
	
	for(int i=0;i<o.length;i++){
	    NodeConnection n = (NodeConnection)o[i];
	    
	    n.send(s);
	}
    }

    /**
     * Distribute s to all node connections 
     * except me
     * 
     * @param s
     */
    protected void NodeBroadcast(NodeConnection me, String s) {
	Object [] o;
	
	synchronized(nodeClients){
	  o = nodeClients.elements();
	}
	
	for(int i=0;i<o.length;i++){
	  NodeConnection n = (NodeConnection)o[i];
		
	  if (n != me)
	    n.send(s);
	}
    }
    
	/*
	 * Return an array of node clients.
	 */
	public Object[] getNodeClients(){
		Object[] o;
		
		synchronized(nodeClients){
		  o = nodeClients.elements();
		}
		
		return o;
	}
	
	/**
	 * Return a NodeConnection for a nodeName.
	 * Returns null if none was found.
	 * 
	 * @param nodeName
	 * @return A NodeConnection identified by that or null
	 */
	public NodeConnection getNodeConnection(String nodeName){
		return (NodeConnection)nodeClients.get(nodeName);
	}
	
	/**
	 * Return a ConsoleConnection for a nodeName.
	 * Returns null if none was found.
	 * 
	 * @param nodeName
	 * @return A ConsoleConnection identified by that or null
	 */
	public ConsoleConnection getConsoleConnection(String nodeName){
		return (ConsoleConnection)consoleClients.get(nodeName);
	}
	
    public void interrupt() {
	interrupted = true;
    }
    
    /**
     * Print an error and the usage information and then exit.
     * 
     * @param error if non-null, printed prominently as error reason.
     */
    public static void fail(String error) {
	if (error != null) System.out.println("\nError: "+error);
	
	System.out.println(
			   "\nUsage:\n"
			   + " -? this help\n"
			   + " -f Properties file to read settings from\n"
			   + " -p port\n"
			   + " -a address\n"
			   + " -n node pass\n"
			   + " -m admin pass\n"
			   + " -t tracefile\n"
			   + "Start on local address using port, reading file as properties file.\n"
			   + "Command line aguments overwrite settings from config file."
			   );
	System.exit(1);
    }
    
    /** main */
    public static void main(String s[]) throws IOException {
	int 					port = 0;
	InetAddress addr = null;	// null means *
	String		portS=null;
	String		addrS=null;
	String		filename=null;
	String		nodepass=null;
	String		consolepass=null;
	String		tracefile=null;

	for(int i=0;i<s.length;i++){
	    if ((s[i].length() < 2) || (s[i].charAt(0) != '-'))
		continue;
	    switch (s[i].charAt(1)){
	    case 'a':
		if (i<s.length-1)
		    addrS = s[++i];
		else
		    fail("missing argument to -a");
		break;
		
	    case 'm':
		if (i<s.length-1)
		    consolepass = s[++i];
		else
		    fail("missing argument to -m");
		break;

	    case 'n':
		if (i<s.length-1)
		    nodepass = s[++i];
		else
		    fail("missing argument to -n");
		break;
		
	    case 'f':
		if (i<s.length-1)
		    filename = s[++i];
		else
		    fail("missing argument to -f");
		break;
		
	    case 'p':
		if (i<s.length-1)
		    portS = s[++i];
		else
		    fail("missing argument to -p");
		break;

	    case 't':
		if (i<s.length-1)
		    tracefile = s[++i];
		else
		    fail("missing argument to -t");
		break;
		    
	    case '?':
	    case 'h':
		fail(null);
		break;

	    default:
		fail("Invalid command line option: "+s[i]);
	    }
	}
	
	// Now read in config file, if applicable
	Properties	p = new Properties();
	
	if (filename != null){
	    try {
		FileInputStream in = new FileInputStream(filename);
		try {
		    p.load(in);
		} finally {
		    in.close();
		}
	    } catch (IOException e){
		fail("cannot load configfile: "+filename);
	    }
	}
	
	// Command line overwrites properties file
	if (portS == null)
	    portS = p.getProperty("cluster.hub.port");
	if (addrS == null)
	    addrS = p.getProperty("cluster.hub.addr");
	if (nodepass == null)
	    nodepass = p.getProperty("cluster.hub.nodepass");
	if (consolepass == null)
	    consolepass = p.getProperty("cluster.hub.consolepass");
	if (tracefile == null)
	    tracefile = p.getProperty("cluster.hub.tracefile");

	if ((nodepass != null) && (nodepass.equals(""))) nodepass = null;
	if ((consolepass != null) && (consolepass.equals(""))) consolepass = null;
	
	try {
	    if (portS != null)
		port = Integer.parseInt(portS);
	    else
		port = 31415;
	    if (addrS != null)
		addr = InetAddress.getByName(addrS);
	} catch (NumberFormatException e){
	    fail("Invalid port number: "+portS);
	} catch (UnknownHostException e){
	    fail("Invalid local address: "+addrS);
	}
	
	log.info("* Starting on "+(addr == null ? "*" : addr.toString())
		 +':'+port+','+
		 (nodepass == null ? " no" : "") + " node pass set,"+
		 (consolepass == null ? " no" : "") + " console pass set.");
	
	Hub hub = new Hub(port, addr, nodepass, consolepass);
	if ((tracefile != null) && (tracefile.length() != 0))
	    hub.setTraceFile(new PrintStream(new FileOutputStream(new File(tracefile)), true));

	log.info("* Accepting connections");
	hub.serverloop();
	log.info("* Hub terminates");
    }
    
    /**
     * Return an unique id. Unique to this hub instance and
     * not between restarts.
     */
    protected String getNewId(){
	return ""+(idSequence++);
    }
    
    private final void initFields(){
	tracefile 	= null;
	unknownClients	= new StupidSet();
	nodeClients 	= new DoublekeyHashMap();
	consoleClients 	= new DoublekeyHashMap();
	idSequence	= 1;
	interrupted	= false;
    }
    
    public Hub(ServerSocket s, String nodepass, String consolepass){
	initFields();
	server = s;
	this.nodepass = nodepass;
	this.consolepass = consolepass;
    }
    
    /**
     * 
     * @param port TCP port to bind to. 0 means any free port
     * @param addr Local address of one of your NICs, null means *
     * @param nodepass password for nodes in hub. null means none required
     * @param consolepass password for administrative access. null means none required
     * @throws IOException if somehing fails on bind()
     */
    public Hub(int port, InetAddress addr, String nodepass, String consolepass) throws IOException {
	initFields();
	server = new ServerSocket(port, 50, addr);
	this.nodepass = nodepass;
	this.consolepass = consolepass;
    }
    
}
