/*
 * Carries serialized Java objects over one TCP socket in both directions. A connection is made by
 * dialing host and port. With waitFor set, a failed dial instead listens on that same port until
 * the named host connects. A socket that is already open can also be wrapped, as TransportCenter
 * does. Each path sets the read timeout, creates the output stream before the input stream and
 * installs the class filter before anything is read. send and receive then write and read whole
 * objects, and they report a socket timeout by a false or null result instead of an exception.
 */
package de.sytato.util;

import de.sytato.core.CoreException;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;

public class Transporter
{

    /**
     * TransportCenter's no-argument constructor listens on this port, so the default constructors
     * on both sides meet here.
     */
    public final static int DEFAULT_PORT = 6283;

    private final static int defPort = 6283;

    /**
     *   Only the JDK's and this project's own classes are read from the peer
     */
    private final static ObjectInputFilter TYPES = ObjectInputFilter.Config.createFilter(
        "java.**;de.sytato.**;de.torremex.**;org.seltetec.**;gpal.**;gpsc.**;lordador.**;!*");

    /**
     *   the connection
     */
    private Socket socket;

    /**
     *   Address of host we're connected to
     */
    private InetAddress hostAddr;

    /**
     *   Output stream used to beam objects out of this machine
     */
    private ObjectOutputStream  objOut;

    /**
     *   Input Stream used to beam objects in
     */
    private ObjectInputStream   objIn;

    /**
     * Read timeout in milliseconds given to setSoTimeout; 0 means reads wait indefinitely.
     */
    private int   timeout;

    /**
     * Returns false when the write is interrupted or times out; every other failure, including an
     * object that cannot be serialized, becomes a CoreException.
     */
    public boolean send(Object o)
        throws CoreException
    {
        try {

            objOut.writeObject(o);
            return(true);
        }
        catch(InterruptedIOException iioe)
        {
            return(false);
        }
        catch(Exception e)
        {
            throw new CoreException(e, "While beaming an object up");
        }
    }

    /**
     * When no object arrives within the timeout, a SocketTimeoutException (an
     * InterruptedIOException) makes this return null. So a null result stands both for a timeout
     * and for a null the peer sent.
     */
    public Object receive()
        throws CoreException
    {
        Object o;
        try {

            // A class rejected by TYPES makes readObject throw an InvalidClassException, which is
            // not an InterruptedIOException and so ends in the CoreException below.
            o = objIn.readObject();
            return(o);
        }
        catch(InterruptedIOException iioe)
        {
            o = null;
            return(o);
        }
        catch(Exception e)
        {
            throw new CoreException(e, "While beaming an object down");
        }
    }

    public String toString()
    {
        StringBuffer sb;
        // Produces "Transporter connected to " followed by InetAddress.toString (host name, slash,
        // literal address) and " (timeout = N)".
        return (sb = new StringBuffer("Transporter connected to ")).append(hostAddr.toString()).append(" (timeout = ").append(timeout).append(')').toString();
    }

    public Transporter(String hostname)
        throws CoreException
    {
        this(hostname, DEFAULT_PORT, false, 0);
    }

    public Transporter(String hostname, boolean waitFor)
        throws CoreException
    {
        this(hostname, DEFAULT_PORT, waitFor, 0);
    }

    public Transporter(String hostname, boolean waitFor, int to)
        throws CoreException
    {
        this(hostname, DEFAULT_PORT, waitFor, to);
    }

    public Transporter(String hostname, int port)
        throws CoreException
    {
        this(hostname, port, false, 0);
    }

    public Transporter(String hostname, int port, int to)
        throws CoreException
    {
        this(hostname, port, false, to);
    }

    /**
     * All the convenience constructors delegate here; waitFor defaults to false and the timeout to
     * 0 in them.
     */
    public Transporter(String hostname, int port, boolean waitFor, int to)
        throws CoreException
    {
        timeout = to;

        try
        {
            hostAddr = InetAddress.getByName(hostname);
        }
        catch(UnknownHostException uhe)
        {
            throw new CoreException(uhe, "Host not found!");
        }

        try
        {
            socket = new Socket(hostAddr, port);
            socket.setSoTimeout(timeout);
            // The output stream must exist before the input stream: the ObjectOutputStream
            // constructor writes the stream header, and the ObjectInputStream constructor blocks
            // until it reads the peer's header, so two peers that both opened input first would
            // wait on each other.
            objOut = new ObjectOutputStream(socket.getOutputStream());
            objIn = new ObjectInputStream(socket.getInputStream());
            // The filter has to be set before the first readObject; ObjectInputStream does not
            // accept it once reading has begun.
            objIn.setObjectInputFilter(TYPES);
        }
        catch(InterruptedIOException iioe)
        {
            throw new CoreException(iioe, "Connection timed out!");
        }
        catch(IOException ioe)
        {

            // If the dial fails and waitFor is set, this side becomes the listener on the same
            // port and waits for the named host to dial in instead.
            if(waitFor)
            {
                try {

                    ServerSocket ss = new ServerSocket(port);
                    // With a nonzero timeout, accept throws SocketTimeoutException, an
                    // InterruptedIOException, which is reported as a timeout below.
                    ss.setSoTimeout(timeout);
                    do
                    {
                        // socket is still null on the first pass because the failed dial never
                        // assigned it; connections from other hosts are closed before the next
                        // accept.
                        if(socket != null)
                        {
                            socket.close();
                        }

                        socket = ss.accept();
                    }
                    while(!hostAddr.equals(socket.getInetAddress()));
                    ss.close();
                    socket.setSoTimeout(timeout);
                    objOut = new ObjectOutputStream(socket.getOutputStream());
                    objIn = new ObjectInputStream(socket.getInputStream());
                    objIn.setObjectInputFilter(TYPES);
                }
                catch(InterruptedIOException iioe)
                {
                    throw new CoreException(iioe, "Connection timed out!");
                }
                catch(IOException new_ioe)
                {
                    throw new CoreException(new_ioe, "Can't establish connection!");
                }
            }
            else
            {
                throw new CoreException("No Transporter to connect to!");
            }
        }
    }

    /**
     * Used by TransportCenter.connect for sockets its accept thread already holds; the host
     * address is taken from the socket itself.
     */
    protected Transporter(Socket socket, int to)
        throws CoreException
    {
        this.socket = socket;
        timeout = to;
        hostAddr = socket.getInetAddress();
        try
        {
            socket.setSoTimeout(timeout);
            objOut = new ObjectOutputStream(socket.getOutputStream());
            objIn = new ObjectInputStream(socket.getInputStream());
            objIn.setObjectInputFilter(TYPES);
        }
        catch(InterruptedIOException iioe)
        {
            throw new CoreException(iioe, "Connection timed out!");
        }
        catch(IOException ioe)
        {
            throw new CoreException(ioe, "Can't establish connection!");
        }
    }
}
