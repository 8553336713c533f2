/*
 * Keeps a node's line-based link to a cluster hub. run() loops over connect(), writing out lines
 * queued while offline, communicate() and disconnect(), and sleeps before a retry when connecting
 * fails. Incoming command and request packets are dispatched by invokeHandler() to the
 * ClusterEventHandler registered for their command, and request results go back as response lines.
 * call() sends through send() and then waits on callsPending until the built-in calla handler,
 * running on the reading thread, stores the matching answer in callsReturned.
 */
package de.sytato.cluster.node;

import de.sytato.Syslog;
import de.sytato.cluster.ClusterPorts;
import de.sytato.cluster.ClusterProtocol;
import de.sytato.core.CoreException;
import de.sytato.core.RuntimeCoreException;
import de.sytato.net.SocketFun;
import de.sytato.text.Str;
import de.sytato.util.FIFO;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class HubConnection implements Runnable {

	public static final Syslog log = Syslog.forClass("de.sytato.cluster.Node");

	private ClusterPorts clusterports;
	private boolean      interrupted;
	private String       host;
	private int          port;
	private final String nodePass;
	private final String nodeName;
	/**
	 * Milliseconds run() sleeps after a failed connect before retrying.
	 */
	private long         retryConnectionDelay;
	private boolean 	 isConnected;
	private InetAddress  hostent;
	private Socket    	 sock;
	private BufferedReader				    in;
	private PrintWriter					    out;
	private FIFO							buffer;	
	private Map                             handlers;	
	/**
	 * Next call id; call() reads and increments it under the callsPending lock, so ids run 0, 1, 2
	 * and so on.
	 */
	private long							callIds;	
	/**
	 * Ids of calls still waiting; also the monitor that call() waits on and answerHandler
	 * notifies.
	 */
	private Set								callsPending;
	private Map								callsReturned;
	
	/**
	 * Handshake: expect the hub's greeting, send node, password and name, then expect the reply
	 * node. A mismatch, end of stream or IOException closes the socket and returns false.
	 */
	public boolean connect() {
		try {
			sock = clusterports.connect();
			if( sock==null ) return false;
			sock.setTcpNoDelay(true);
			host= sock.getInetAddress().getHostAddress();
			port= sock.getPort();
			in  = new BufferedReader(new InputStreamReader(sock.getInputStream()));
			out = new PrintWriter(sock.getOutputStream());
			// Authentication with hub...
			String handshake= in.readLine();
			if( handshake==null || !handshake.equals("<- Greetings stranger. Please authenticate. ->") ) {
				log.warn("Didn't receive the handshake line but: "+handshake);
				SocketFun.close(sock);
				return false;
			}
			out.println(ClusterProtocol.join("node",nodePass,nodeName));
			out.flush();
			handshake= in.readLine();
			if( handshake==null || !handshake.equals("node") ) {
				log.warn("Haven't been notified as node but: "+handshake);
				SocketFun.close(sock);
				return false;
			}
		} catch( IOException e ) {
			if( sock!=null ) SocketFun.close(sock);
			return false;
		}
		// Set only after the hub has accepted the node, so send() keeps queueing until then;
		// clearing interrupted lets a session run after interrupt() ended the previous one.
		this.isConnected= true;
		this.interrupted= false;
		return true;
	}
	
	/**
	 * Takes the buffer lock, as send() does, so send() never writes while the streams are being
	 * closed and nulled.
	 */
	public void disconnect() {
		synchronized( buffer ) {
			this.isConnected= false;
			try { in.close(); } catch(IOException e) { }
			out.close();
			SocketFun.close(sock);
			in  = null;
			out = null;
			sock= null;
			host = null;
			port = -1;
		}
	}
	
	/**
	 * A daemon thread, so this connection does not keep the JVM alive.
	 */
	public Thread start() {
		Thread t= new Thread(this);
		t.setName("Cluster-HubConnection: " + clusterports.toString());
		t.setDaemon(true);
		t.start();
		return t;
	}
	
	public void run() {
		while( true ) {
			// connect
			if( !connect() ) {
				// connection failed, try again in a while...
				try { Thread.sleep(retryConnectionDelay); } catch(InterruptedException ix) { }
			} else {
				// flush FIFO
				synchronized(buffer) {
					synchronized(out) {
						while( !buffer.isEmpty() ) { out.println((String)buffer.read()); }
						out.flush();
					}
				}
				// communicate
				try {
					communicate();
				} catch(IOException x) {
					log.error("Cluster: Lost communication hub, trying to reconnect",x);	
				}
				disconnect();
			}
		}
	}
			
	/**
	 * Checked only between lines in communicate(), so it ends the current session after the next
	 * line; connect() clears it again, and run() reconnects.
	 */
	public void interrupt() { interrupted= true; }
						
	/**
	 * Command packets run their handler and drop the result. Request packets send each result
	 * element as a response tagged with the sender field, then always the end-of-list line, so a
	 * null or empty result still ends the list. Lines under three tokens or of another type are
	 * logged and skipped.
	 */
	public void communicate() throws IOException {
		ArrayList resultList;
		String line, tok[];
		while( interrupted==false && in!=null ) {
			line= in.readLine();
			if( line==null ) break;
			tok= ClusterProtocol.tokenize(line);
			if( tok.length>=3 && tok[ClusterEventHandler.PACKETTYPE].equals("command")) {
					resultList= this.invokeHandler(tok);
			} else if( tok.length>=3 && tok[ClusterEventHandler.PACKETTYPE].equals("request")) {
					String requestid= tok[ClusterEventHandler.SENDER];
					resultList= this.invokeHandler(tok);
					synchronized( out ) {
						if( resultList!=null && resultList.size()!=0 ) {
							for( int i=0; i<resultList.size(); i++ ) {
								Object elem= resultList.get(i);
								if( elem instanceof String ) {
									out.println(ClusterProtocol.join("response",requestid,(String)elem));
								} else {
									out.println(ClusterProtocol.join("response",requestid,(String[])elem));
								}
							}
						}
						out.println(ClusterProtocol.join("response",requestid,"<- end of list ->"));
						out.flush();
					}
			} else {
				Syslog.println(1,"Cluster: strange packet: `"+line+"' ignored");
				continue;
			}
		}
	}
	
	/**
	 * The buffer lock keeps the connected check and the write, or the queueing, together so
	 * disconnect() cannot run in between.
	 */
	private final void send(String line) {
		synchronized( buffer ) {
			if( isConnected ) {
				synchronized( out ) {
					out.println(line);
					out.flush();
				}
			}else {
				buffer.write(line);
			}
		}
	}
	
	public String getNodeName() { return nodeName; }
	
	public Socket getSocket() { return sock; }
	
	public void broadcast(String cmd[]) {
		send(ClusterProtocol.join("node","-1", cmd));
	}
	
	public void broadcastOthers(String cmd[]) {
		send(ClusterProtocol.join("node","-2", cmd));
	}
	
	public void unicast(String target, String cmd[]) {
		send(ClusterProtocol.join("node", target , cmd));
	}
	
	/**
	 * Blocks until answerHandler stores an answer under this call's id, then returns the answer's
	 * tokens after the id. An answer of six tokens yields a two-element array of tokens 4 and 5.
	 */
	public String[] call(String target, String cmd[]) throws InterruptedException {
		String  calla=null, ca[];
		synchronized( callsPending ) {
			 // acquiring calla and remember that we are waiting for it
			calla= String.valueOf( callIds++ );
			callsPending.add(calla);
		}
		send(ClusterProtocol.joinCall(target,calla, cmd));
		synchronized( callsPending ) {
			try {
				// waiting for calla
				while( true ) {
					ca= (String[]) callsReturned.get(calla);
					if( ca!=null ) break;
					callsPending.wait();
				}
			} finally {
				// clean memory
				callsPending.remove(calla);
				callsReturned.remove(calla);
			}
		}
		if( !ca[ClusterEventHandler.CALLID].equals(calla) ) {
			throw new RuntimeCoreException("CALL: Wrong Thread ("+calla+") woke up, should be "+ca[ClusterEventHandler.CALLID]+'.');
		}
		String ansa[]= new String[ca.length-4];
		System.arraycopy(ca, 4, ansa, 0, ansa.length);
		return ansa;
	}
	
	public void answerCall(String source, String callID, String data[]) {
		send(ClusterProtocol.joinCallAnswer(source,callID, data));
	}

	/**
	 * Answers a received call packet, using its sender as target and its call id.
	 */
	public void answerCall(String ca[], String data[]) {
		send(ClusterProtocol.joinCallAnswer(ca[ClusterEventHandler.SENDER],
				   							ca[ClusterEventHandler.CALLID], data));
	}

	/**
	 * Unknown commands and a literal "*" become a four-token packet with command "*" and the
	 * original command as first argument, passed to the "*" handler. A fixed argument count needs
	 * three header tokens plus that many: "calla" with 1 needs four tokens, and a shorter packet
	 * gets an error string instead of a handler call.
	 */
	private final ArrayList invokeHandler(String tok[]) {
		ArrayList resultList;
		Handler handler= (Handler) handlers.get(tok[ClusterEventHandler.COMMAND]);
		if( handler==null || "*".equals(tok[ClusterEventHandler.COMMAND]) ) {
			// default handler, error!
			String mesgtok[]= new String[4];
			mesgtok[ClusterEventHandler.PACKETTYPE]= tok[ClusterEventHandler.PACKETTYPE];
			mesgtok[ClusterEventHandler.SENDER]    = tok[ClusterEventHandler.SENDER];
			mesgtok[ClusterEventHandler.COMMAND]   = "*";
			mesgtok[ClusterEventHandler.ARG1]      = tok[ClusterEventHandler.COMMAND];
			handler= (Handler) handlers.get("*");
			resultList= handler.code.handleClusterEvent(mesgtok);
		} else if( handler.args!=-1 && tok.length<ClusterEventHandler.ARG1+handler.args ) {
				// missing arguments
				resultList= new ArrayList(1);
				resultList.add(
					"Not enough arguments for `"+tok[ClusterEventHandler.COMMAND]+"'. "+
						"Need "+handler.args+" but got only "+(tok.length-3));
		} else {
			resultList= handler.code.handleClusterEvent(tok);
		}
		return resultList;
		
	}

	/**
	 * An existing command is replaced; args -1 skips the argument count check.
	 */
	public void registerEventHandler(String command, String help, int args, ClusterEventHandler code) {
		handlers.put(command, new Handler(command, help, args, code));
	}

	public void unregisterEventHandler(String command) {
		handlers.remove(command);
	}

	
	private final void initFields() {
		clusterports         = null;
		interrupted          = false;
		host      		     = null;	
		port  	  			 = -1;
		retryConnectionDelay = 5000l;
		isConnected          = false;
		buffer               = new FIFO(-1);
		callIds				 = 0;	
		callsPending	     = new HashSet();	
		callsReturned		 = new HashMap();
	}
	
	private HubConnection(String pass,  String nodeName) {
		initFields();
		// A null password is taken from the setting cluster.hub.nodepass, as the hub names it. Without
		// it a placeholder is sent, which only a hub that requires no node password accepts.
		nodePass= (pass==null ? System.getProperty("cluster.hub.nodepass", "-") : pass);
		this.nodeName=nodeName;
		handlers =  Collections.synchronizedMap( new HashMap() );
		// predefined commandlet(s)
		registerEventHandler("*", "Default handler to catch errors",-1,new starHandler());
		registerEventHandler("help", "This help", -1, new helpHandler());
		registerEventHandler("calla", "Call-answer-dispatcher (leave it alone!)",1,new answerHandler());
	}
	
	public HubConnection(String pass,  
			 			 String hostname, 
			 			 int    port, 
			 			 String nodeName) throws CoreException {
		this(pass, nodeName);
		// A port of -1 selects 31415 and a null host name selects localhost; the name is resolved
		// once, here.
		if( port==-1 ) port= 31415;
		try {
			hostent= InetAddress.getByName( hostname==null ? "localhost" : hostname );
		} catch(UnknownHostException x) {
			throw new CoreException(x,"Cluster: unable to resolve host name: "+hostname);
		}
		clusterports =  new ClusterPorts();
		clusterports.add(hostent, port,port);
	}
	
	public HubConnection(String pass, ClusterPorts ports,  String nodeName) {
		this(pass, nodeName);
		this.clusterports=ports;
	}
	
	private static class Handler {
		public String command; 
		public String help; 
		public int args; 
		public ClusterEventHandler code;
		
		public Handler(	String command,  
						String help, 
						int args, 
						ClusterEventHandler code) {
			this.command= command;
			this.help   = help;
			this.args   = args;
			this.code   = code;
		}
			
	}
	
	/**
	 * Default helper
	 */
	private class helpHandler implements ClusterEventHandler {
		
		/**
		 * Iterating a synchronized map's keys needs the map's own lock. Fixed counts show in
		 * parentheses, right-aligned to 14 characters, as "calla(1)".
		 */
		public ArrayList handleClusterEvent(String tok[]) {
			ArrayList resultList=new ArrayList();
			resultList.add("<- This node understands the following commands: ->");
			synchronized( handlers ) {
				Iterator it= handlers.keySet().iterator();
				Handler H; 
				while( it.hasNext() ) {
					H=(Handler)handlers.get(it.next());
					if( H.args==-1 ) {
						resultList.add(Str.sprintf("%14s",H.command) + " - " + H.help);
					} else {
						resultList.add(Str.sprintf("%14s",H.command+'('+H.args+')') + " - " + H.help);
					}
				}
			}
			return resultList;
		}
	}
	
	/**
	 * Default handler for unknown commands
	 */
	private static class starHandler implements ClusterEventHandler {
		
		public ArrayList handleClusterEvent(String tok[]) {
			ArrayList resultList= new ArrayList();
			resultList.add("Error: unknown command `"+tok[ClusterEventHandler.ARG1]+"'. Try `help'.");
			return resultList;
		}
	}
	
	/**
	 * Hands call answers over to the waiting callers
	 */
	private class answerHandler implements ClusterEventHandler {
		
		/**
		 * Returns null, so a call answer sends no reply of its own; an id nobody waits for, such
		 * as one whose call() already left, is only logged.
		 */
		public ArrayList handleClusterEvent(String tok[]) {
			synchronized( callsPending ) {
				String calla= tok[ClusterEventHandler.CALLID];
				if( callsPending.contains(calla) ) {
					// it's for me
					callsReturned.put(calla, tok);
					callsPending.notifyAll();
				} else {
					Syslog.println(0, "Lost call-id: "+calla);
				}
			}
			return null;
		}
	}
	
}
