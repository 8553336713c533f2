/*
 * Runs a single-client TCP server that accepts a connection on the configured port, wraps the
 * socket streams in a ProtocolReader and turns each begin/message exchange into a transaction of
 * the base source. sourceStartUp and sourceResume call setupConnection, which blocks until a
 * client from the allowed host completes the handshake or the requested state leaves "Resume".
 * sourceListen then loops reading messages; an IOException makes it pause and resume to get a
 * fresh connection. The fields _listener, _socket and _protocol are shared by all these methods
 * and are released by closeConnection on pause and clean-up.
 */
package org.seltetec.adaptor.bridge;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.seltetec.adaptor.AbstractSimpleSource;
import org.seltetec.adaptor.Controller;
import org.seltetec.adaptor.IbafException;
import org.seltetec.dataobjects.DataObject;
import org.seltetec.dataobjects.DataObjectException;

/**
 * Transactional bridge Socket Source acts as (listens as) a Socket server.
 */
public class BridgeSocketSource extends AbstractSimpleSource {

	static Logger log = Logger.getLogger(BridgeSocketSource.class.getName());

	private static final int PORT_UNDEFINED = -1;

	/**
	 * Accept timeout in milliseconds, so the accept loop wakes every 2 seconds to recheck the
	 * requested state.
	 */
	private static final int LISTENER_TIMEOUT = 2000;

	//Constructor Parameters
	protected int _listenerTimeout = LISTENER_TIMEOUT;
	/**
	 * Read timeout in milliseconds for the accepted socket; 0 waits forever.
	 */
	protected int _socketTimeout = 10000;
	protected int _portNumber = PORT_UNDEFINED;
	/**
	 * Null accepts a client from any host.
	 */
	protected String _clientHostname = null;

	protected ServerSocket _listener = null;
	protected Socket _socket = null;
	protected ProtocolReader _protocol = null;

	public void init(String id, Properties properties, String prefix,Controller c) throws IbafException {
		super.init(id,properties,prefix, c);

		// "ClientHostName" wins over "ClientHostname"; if neither is set the hostname becomes null
		// and any host is accepted.
		if(properties.getProperty(prefix + "." + "ClientHostName") != null){
			setClientHostname(properties.getProperty(prefix + "." + "ClientHostName"));
		}else {
			setClientHostname(properties.getProperty(prefix + "." + "ClientHostname"));
		}

		// "Port" wins over "PortNumber"; if neither is set, parseInt(null) throws
		// NumberFormatException out of init.
		if (properties.getProperty(prefix + "." + "Port")!=null){
			setPortNumberFromString(properties.getProperty(prefix + "." + "Port"));
		} else {
			setPortNumberFromString(properties.getProperty(prefix + "." + "PortNumber"));
		}
		if (properties.getProperty(prefix + "." + "SocketTimeout")!=null){
			_socketTimeout = Integer.parseInt(properties.getProperty(prefix + "." + "SocketTimeout"));

		// The warning catches values given in seconds, e.g. "5" means 5 ms, not 5 s.
		if (_socketTimeout == 0) {
			log.info("Socket timeout disabled - will wait forever");
		} else if (_socketTimeout < 500) {
			log.warn("Socket timeout of " + _socketTimeout
					+ " less than half a second - timeout is specified in milliseconds!");
			}
		}


		setSourceType("Listen");

		log.debug("" + _name + " init complete");
	}

	// Constructor Parameter access

	public String getClientHostname() {
		return _clientHostname;
	}

	public void setClientHostname(String hostname) {
		_clientHostname = hostname;

		if (_clientHostname == null) {
			log.info("" + _name + " accepting connections from any host");
		} else {
			log.info("" + _name + " setting acceptable client Hostname to " + hostname);
		}
	}

	public int getPortNumber() {
		return _portNumber;
	}

	public void setPortNumber(int portNumber) {
		log.info("" + _name + " setting PortNumber parameter to " + portNumber);
		_portNumber = portNumber;
	}

	public void setPortNumberFromString(String portString) throws NumberFormatException {
		setPortNumber(Integer.parseInt(portString));
	}

	//Note, ServerSocket, Socket and ProtocolReader cycle maintained under
	// Pause/Resume states

	public void sourceStartUp() throws IbafException {
		log.debug("" + _name + " sourceStartUp()");
		super.sourceStartUp();
		setupConnection();
	}

	public void setupConnection() throws IbafException {
		log.debug("" + _name + " setUpConnection()");
		try {
			boolean done = false;
			// A new listener is bound on each call, so closeConnection must have closed the
			// previous one or binding the same port fails with an IOException.
			_listener = new ServerSocket(getPortNumber());
			_listener.setSoTimeout(_listenerTimeout);

			while (!done) {  // permit retry of setup.
				// Clears the previous attempt before each retry, including after a rejected host
				// or a failed handshake.
				if (_protocol != null) {
					_protocol.close();
				}
				if (_socket != null) {
					_socket.close();
					_socket = null;
				}
				// wait for a connection while resumed
				boolean firstWait = true;
				// Accept timeouts arrive as IOExceptions and are swallowed, so the requested state
				// is polled every _listenerTimeout ms until a client connects.
				while (getRequestedState().equals("Resume") && _socket == null) {
					try {
						if (firstWait) {
							firstWait = false;
							log.debug("" + _name + " waiting for connection");
						}
						_socket = _listener.accept();
					} catch (IOException ioe) { 
						// harmless (e.g. listener timeout) - keep waiting
					}
				}
				if (!getRequestedState().equals("Resume")) {
					// Returns with _socket null and without logging "connected"; the listener
					// stays open until closeConnection.
					return; // .. and assume that we've been PAUSED !
				}
				// check client hostname
				String clientHostname = getClientHostname();
				if (clientHostname != null) {
					// Needs a reverse lookup and an exact, case-sensitive match, e.g. configured
					// "hostA" rejects a resolved "hosta.example".
					String hostName = _socket.getInetAddress().getHostName();
					if (!clientHostname.equals(hostName)) {
						log.warn("" + _name + " rejecting connection from unconfigured host [" + hostName + "]");
						// Goes back to the loop top, which closes this socket before accepting
						// again.
						continue; // close this socket and wait for the next connection
					}
				}
				// given the remote connection, and get IO processor
				_socket.setSoTimeout(_socketTimeout);
				_protocol = new ProtocolReader(_socket.getInputStream(), _socket.getOutputStream());
				// A false handshake result repeats the loop: the socket is closed and a new client
				// is awaited.
				done = _protocol.awaitConnection();
			}
		} catch (SocketException se) {
			// SocketException is a subclass of IOException, so it has to be caught first to get
			// its own message.
			throw new IbafException("SocketSource.setSoTimeout() SocketException: " + se.getMessage());
		}  catch (IOException ioe) {
			throw new IbafException("SocketSource creation: IOException: " + ioe.getMessage());
		}   catch (Exception e) {
			throw new IbafException("SocketSource connection failed: " + e.getMessage());
		}
		log.info("" + _name + " connected");
	}

	public void sourcePause() throws IbafException {
		super.sourcePause();
		log.debug("" + _name + " sourcePause()");
		closeConnection();
	}

	public void sourceResume() throws IbafException {
		super.sourceResume();
		log.debug("" + _name + " sourceResume()");
		setupConnection();  // wait for a new connection
	}

	public void sourceListen() throws IbafException {
		log.debug("" + _name + " sourceListen()");

		// Needs _protocol from a completed setupConnection; after a paused return, the state check
		// ends the loop first.
		while (getRequestedState().equals("Resume")) {
			try {
				if(!_protocol.awaitBegin()) {
					continue;
				}
				log.debug("" + _name + " calling Controller.txnBegin()");
				// If begin fails, the client is sent a rollback with the reason instead of reading
				// the message.
				if (sourceTransactionBegin() == true) {
					DataObject contentDOs[] = _protocol.readDataObjectsMessage();
					boolean complete = contentDOs != null && (_protocol.getState() == 5);
					log.info("Received: " + T.YPE(contentDOs));
					sourceTransactionProcess(contentDOs,null,null);
				} else {
					txnRollback("Adaptor transaction begin failed");
				}
			} catch (DataObjectException doe) {
				// A malformed message is dropped but the connection is kept, and the loop waits
				// for the next begin.
				log.debug("DOException [" + doe + "] in read DO message IGNORED");
			} catch (IOException ioe) {
				String what = ioe.getMessage();
				// Only the log text differs; every IOException restarts the connection.
				if ("Source forced DISCONNECT".equals(what)) {
					log.debug("Source disconnected ... restarting connection");
				} else {
					log.debug("IOException [" + what + "] in read DO message - restarting connection");
				}
				// Pause closes the socket and listener; resume binds a new listener and blocks for
				// the next client or a state change.
				sourcePause();  // close the current connection
				sourceResume(); // and await the next connection
			}
		}
	}

	/**
	 * When the source is paused or stopped, we don't listen for further connections.
	 */
	public void sourceCleanUp() throws IbafException {
		log.debug("sourceCleanUp()");
		super.sourceCleanUp();
		closeConnection();
	}

	/**
	 * Close failures are logged, not thrown, so the listener is still closed if the socket close
	 * fails; nulling the fields makes repeat calls do nothing.
	 */
	private void closeConnection() {
		if (_socket != null) {
			try {
				_socket.close();
			} catch (IOException e) {
				log.error("" + _name + " IOException on closing socket: " + e.getMessage());
			}
			_socket = null;
			_protocol = null;
		}
		if (_listener != null) {
			try {
				_listener.close();
			} catch (IOException e) {
				log.error("" + _name + " IOException on closing socket: " + e.getMessage());
			}
			_listener = null;
		}
	}

	public void txnBegin() throws IbafException {
		log.debug("" + _name + " txnBegin()");
		try {
			// Any failure, including a null _protocol, is rethrown as an IbafException carrying
			// the cause's toString().
			_protocol.beginTransaction();
		} catch (Exception e) { //todo: why not specifics?
			log.error("failed to send txn begin to socket client. ");
			throw new IbafException("Failed to begin transaction, " + e.toString());
		}
	}

	public void txnCommit() throws IbafException {
		log.debug("" + _name + " txnCommit()");

		try {
			_protocol.commitTransaction();
		} catch (Exception e) { //todo: why not specifics?
			log.error("failed to send commit to socket client. ");
			throw new IbafException("Failed to commit, " + e.toString());
		}
	}

	public void txnRollback() throws IbafException {
		// Default reason sent to the client when none is given.
		txnRollback("{no explanation}");
	}

	public void txnRollback(String reason) throws IbafException {
		log.debug("" + _name + " txnRollback(" + reason + ")");

		try {
			_protocol.rollbackTransaction(reason);
		} catch (Exception e) { //todo: why not specifics?
			log.error("failed to send rollback to socket client. ");
			throw new IbafException("Failed to rollback, " + e.toString());
		}
	}
}
