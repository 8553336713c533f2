/*
 * Runs a TCP accept loop on a daemon thread and hands each accepted socket to a
 * ClientConnectionFactory, which first decides whether to take it and then builds a
 * ClientConnection that is started on its own thread. The static bind methods open the server
 * socket and construct an Inetd, which starts accepting at once; on failure they return null and
 * keep the exception in a static field for logLastException. stop() only raises a flag that the
 * loop reads after an accept timeout, after which the loop ends and the server socket is closed.
 * Refused or failed sockets go through the overridable logReject hook and are then closed.
 */
package de.sytato.net;

import de.sytato.Syslog;
import de.sytato.core.CoreException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class Inetd {

    /**
     * The single thread running AcceptLoop; it is started by the constructor.
     */
    private Thread acceptLoop;
    /**
     * Child of the accept thread's group, holding one thread per accepted client so they can be
     * found and named together.
     */
    protected ThreadGroup runningClientConnections;
    protected ServerSocket ssocket;
    protected ClientConnectionFactory clientConnectionFactory;
    /**
     * Written by stop() on the caller's thread and read by the accept thread, hence volatile.
     */
    private volatile boolean interrupted;
    /**
     * Shared by every bind overload and every instance: each bind clears it first, then sets it if
     * opening the socket fails.
     */
    public static Exception lastException = null;

    private final void startAcceptThread() {

        String bindInformation = SocketFun.toString(ssocket);
        ThreadGroup acceptThreadGroup = new ThreadGroup(
                Thread.currentThread().getThreadGroup(),
                "Inetd: Listening on " + bindInformation);
        this.runningClientConnections = new ThreadGroup(
                acceptThreadGroup,
                "Inetd: Running ClientConnections");

        this.acceptLoop = new Thread(acceptThreadGroup,
                new AcceptLoop(),
                "Inetd: accepting on " + 
                bindInformation + " for " + 
                clientConnectionFactory.getClass().getName());
        // Daemon, so a running accept loop does not keep the JVM alive on its own.
        this.acceptLoop.setDaemon(true);
        this.acceptLoop.start();
    }

    /**
     * Empty hook for subclasses; called after the client thread is created but before it is
     * started.
     */
    public void logAccept(Socket clientSocket, 
            ClientConnection clientConnection) {
    }

    /**
     * Empty hook for subclasses; called just before a refused or failed client socket is closed.
     */
    public void logReject(Socket clientSocket) {
    }

    public ClientConnection acceptConnection(Socket clientSocket,
                                             InputStream clientIn,
                                             OutputStream clientOut) {
        ClientConnection clientConnection = null;
        clientConnection = 
            clientConnectionFactory.acceptConnection(clientSocket,
                                                     clientIn,
                                                     clientOut);
        // The thread is created, logged and only then started, so logAccept always runs before the
        // connection's run() begins.
        Thread t = createClientConnectionThread(clientSocket, clientConnection);
        logAccept(clientSocket, clientConnection);
        t.start();
        return clientConnection;
    }

    public Thread createClientConnectionThread(Socket clientSocket,
            ClientConnection clientConnection) {
        return new Thread(this.runningClientConnections,
                clientConnection,
                clientConnection.getClass().getName() +
                " for " + 
                SocketFun.remoteToString(clientSocket));
    }

    /**
     * Takes effect only at the next accept timeout, so the loop can keep running for up to
     * CHECKINTERVAL milliseconds after this call.
     */
    public void stop() {
        interrupted = true;
    }

    /**
     * Logs the exception kept by the most recent failed bind, if any; otherwise it does nothing.
     */
    public static synchronized void logLastException() {
        if (lastException != null) {
            Syslog.dump("Inetd bind(): ", lastException);
        }
    }

    /**
     * Binds on every local address with the default backlog; returns null and sets lastException
     * if the port cannot be opened.
     */
    public static Inetd bind(int port, ClientConnectionFactory
        clientConnectionFactory) {
        Inetd inetd = null;
        ServerSocket ssocket;
        lastException = null;
        try {
            ssocket = new ServerSocket(port);
            inetd = new Inetd(ssocket, clientConnectionFactory);
        } catch (IOException e) {
            lastException = e;
        }
        return inetd;
    }

    public static Inetd bind(int port, int backlog, 
            ClientConnectionFactory clientConnectionFactory) {
        Inetd inetd = null;
        ServerSocket ssocket;
        lastException = null;
        try {
            ssocket = new ServerSocket(port, backlog);
            inetd = new Inetd(ssocket, clientConnectionFactory);
        } catch (IOException e) {
            lastException = e;
        }
        return inetd;
    }

    public static Inetd bind(int port, String address, 
            ClientConnectionFactory clientConnectionFactory) {
        Inetd inetd = null;
        ServerSocket ssocket;
        lastException = null;
        try {
            InetAddress localAddress = null;
            // A null address or "*" leaves localAddress null, which makes ServerSocket listen on
            // all local addresses; a name that cannot be resolved throws an IOException, which is
            // caught below.
            if (address != null && !address.equals("*"))
                localAddress = InetAddress.getByName(address);
            ssocket = new ServerSocket(port, 42, localAddress);
            inetd = new Inetd(ssocket, clientConnectionFactory);
        } catch (IOException e) {
            lastException = e;
        }
        return inetd;
    }

    private final void init() {
        clientConnectionFactory = null;
        interrupted = false;
    }

    /**
     * Starts the accept thread before returning, so clients can be handed to the factory as soon
     * as the constructor ends.
     */
    public Inetd(ServerSocket ssocket, ClientConnectionFactory 
            clientConnectionFactory) {
        init();
        this.ssocket = ssocket;
        this.clientConnectionFactory = clientConnectionFactory;
        startAcceptThread();
    }

    public class AcceptLoop implements Runnable {
        /**
         * Accept timeout in milliseconds; this is how often the loop checks the stop flag.
         */
        public static final int CHECKINTERVAL = 2000;

        /**
         * Only the accept thread reads or writes this flag.
         */
        private boolean continueAccept;

        private final void init() {
            continueAccept = true;
        }

        public AcceptLoop() {
            init();
        }

        public void run() {
            while (continueAccept) {
                Socket clientSocket = null;
                InputStream clientIn = null;
                OutputStream clientOut = null;
                boolean doAccept = false;
                boolean acceptCheckException = false;
                try {
                    // The timeout makes accept() return periodically instead of blocking forever,
                    // so that a stop request is noticed.
                    ssocket.setSoTimeout(CHECKINTERVAL);
                    clientSocket = ssocket.accept();
                } catch (InterruptedIOException e) {
                    if (interrupted) {
                        continueAccept = false;
                    }
                    continue;
                } catch (IOException e) {
                    Syslog.dump("Inetd: While accept()ing, stopping", e);
                    break;
                }
                // An exception from the factory's check counts as a refusal, whatever doAccept
                // holds.
                try {
                    doAccept = clientConnectionFactory.
                        doAcceptConnection(clientSocket);
                } catch (IOException e) {
                    Syslog.dump("Inetd: While checking whether to accept", e);
                    acceptCheckException = true;
                } catch (CoreException e) {
                    Syslog.dump("Inetd: While checking whether to accept", e);
                    acceptCheckException = true;
                }
                if (doAccept && !acceptCheckException) {
                    clientIn = null;
                    clientOut = null;
                    try {
                        clientIn = clientSocket.getInputStream();
                        clientOut = clientSocket.getOutputStream();
                        acceptConnection(
                                clientSocket,
                                clientIn,
                                clientOut);
                        // Skips the reject-and-close steps below, so an accepted socket stays open
                        // for its connection thread.
                        continue;
                    } catch (IOException e) {
                        Syslog.dump("While accepting client, rejecting", e);
                    }
                }
                // Reached on a refusal, on a check exception, or when getting the streams or
                // starting the connection threw an IOException.
                logReject(clientSocket);
                SocketFun.close(clientSocket);
            }
            // Runs whether the loop ended through stop() or an accept error, so the port is
            // released in both cases.
            SocketFun.close(ssocket);
        }
    }
}
