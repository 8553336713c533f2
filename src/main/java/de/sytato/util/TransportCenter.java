/*
 * Pairs incoming TCP connections with callers of connect by the remote host's address, so a peer
 * can be reached without dialing out. The constructor binds the server socket and starts this
 * thread as a daemon, and run then accepts sockets for as long as the socket works. A connect call
 * either takes a socket that was already accepted and queued in waitingConnections, or registers
 * an HO in waitingThreads and waits until run swaps the socket into it and notifies. Both lists
 * are guarded by the waitingThreads monitor, and each HO's private lock is only taken after that
 * monitor. The socket is then wrapped in a Transporter with the requested read timeout.
 */
package de.sytato.util;

import de.sytato.Syslog;
import de.sytato.core.CoreException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class TransportCenter
    extends Thread
{
    
    private int port;
    /**
     * Holds one HO per connect call that is still waiting for its peer, in arrival order; its
     * object is the caller's lock token until run replaces it with the socket. This list's monitor
     * also guards waitingConnections.
     */
    private ArrayList waitingThreads = new ArrayList();
    /**
     * Accepted sockets whose host had no waiting caller yet, oldest first; connect takes the first
     * match by address.
     */
    private ArrayList waitingConnections = new ArrayList();
    private ServerSocket guideBeam;
    
    /**
     * A timeout of 0 reaches Socket.setSoTimeout in Transporter, where 0 means reads block without
     * limit.
     */
    public Transporter connect(String hostAddr)
        throws CoreException
    {
        return connect(hostAddr, 0);
    }
    
    /**
     * The timeout only governs reads on the returned Transporter; the wait for the peer to connect
     * has no limit here.
     */
    public Transporter connect(String hostAddr, int timeout)
        throws CoreException
    {
        // A fresh object unique to this call that serves both as the monitor to wait on and as a
        // marker: while the HO still holds this token, no socket has arrived.
        Object threadInfo = new Object();
        Socket connection = null;
        HO myHost;
        HO hInfo = null;
        
        InetAddress probe;
        try
        {
            // Resolving first lets the match use InetAddress equality against getInetAddress of
            // the accepted socket, so a name and its numeric form find the same entry.
            probe = InetAddress.getByName(hostAddr);
        }
        catch (UnknownHostException uhe)
        {
            throw new CoreException(uhe, "Host not found!");
        }
        
        synchronized (waitingThreads)
        {
            // Each mismatch resets hInfo to null, so it ends non-null only on a match; with queued
            // hosts A and B and probe B, the loop stops at index 1 holding B.
            for (int i = 0; i < waitingConnections.size(); i++)
            {
                hInfo = (HO)waitingConnections.get(i);
                if (hInfo.getHost().equals(probe))
                {
                    break;
                }
                else
                {
                    hInfo = null;
                }
            }
            
            if (hInfo != null)
            {
                // Removing the entry before leaving the lock keeps a second connect call for the
                // same host from taking the same socket.
                waitingConnections.remove(waitingConnections.indexOf(hInfo));
                myHost = hInfo;
                connection = (Socket)myHost.getObject();
            }
            else
            {
                hInfo = new HO(probe, threadInfo);
                // Registered inside the same lock that run holds while matching, so a socket
                // accepted right after this point finds the entry.
                waitingThreads.add(hInfo);
            }
        }

        if (connection == null)
        {
            try {

                synchronized(threadInfo)
                {
                    // the accept thread may already have handed over the socket
                    while (hInfo.getObject() == threadInfo)
                    {
                        // The loop covers both a notify that happened before this call to wait and
                        // spurious wake-ups, since it rechecks whether the token was replaced.
                        threadInfo.wait();
                    }
                    connection = (Socket)hInfo.getObject();
                }
            }
            catch(InterruptedException ie)
            {
                // The interrupt flag is restored so that code above this call can still see the
                // interrupt.
                Thread.currentThread().interrupt();
                synchronized (waitingThreads)
                {
                    // Checked under the list lock, which run holds while removing the entry and
                    // handing over the socket, so the check and the removal cannot interleave with
                    // a handover.
                    if (hInfo.getObject() == threadInfo)
                    {
                        waitingThreads.remove(hInfo);
                        throw new CoreException(ie, "Interrupted while waiting for connection!");
                    }
                    // A socket was handed over before the lock was taken; it is used rather than
                    // left behind, and the interrupt flag stays set.
                    connection = (Socket)hInfo.getObject();
                }
            }
        }
        
        return new Transporter(connection, timeout);
    }

    /**
     * The accept loop ends only when an exception leaves it, after which no further sockets are
     * accepted.
     */
    public void run()
    {
        HO myHost = null;

        try
        {
            while(true)
            {
                Socket result = guideBeam.accept();
                Syslog.println("got connection: " + result);
                
                InetAddress hostAddr = result.getInetAddress();
                synchronized (waitingThreads)
                {
                    // myHost is declared outside the loop, so without this reset an empty
                    // waitingThreads list would leave the match from the previous connection in
                    // place.
                    myHost = null;
                    for (int i = 0; i < waitingThreads.size(); i++)
                    {
                        myHost = (HO)waitingThreads.get(i);
                        if (myHost.getHost().equals(hostAddr))
                        {
                            break;
                        }
                        else
                        {
                            myHost = null;
                        }
                    }
                    
                    if (myHost != null)
                    {
                        Object threadInfo = myHost.getObject();
                        // notify requires owning threadInfo's monitor, and setting the socket
                        // under that same monitor makes it visible to the waiter, which reads it
                        // inside synchronized(threadInfo).
                        synchronized (threadInfo)
                        {
                            // The earliest registered waiter for a host gets the socket; later
                            // waiters for the same host stay in the list for the next connection.
                            waitingThreads.remove(waitingThreads.indexOf(myHost));
                            myHost.setObject(result);
                            threadInfo.notify();
                        }
                    }
                    else
                    {
                        // Kept for a later connect call with the same address.
                        waitingConnections.add(new HO(hostAddr, result));
                    }
                }
            }
        }
        catch(Exception e)
        {
            Syslog.dump("TransportCenter hast trouble!", e);
        }
        
    }

    
    public TransportCenter()
        throws CoreException
    {
        this(Transporter.DEFAULT_PORT);
    }

    /**
     * Binding fails, for example, when the port is already taken, which surfaces as a
     * CoreException before any thread starts.
     */
    public TransportCenter(int port)
        throws CoreException
    {
        try
        {
            guideBeam = new ServerSocket(port);
        }
        catch (IOException ioe)
        {
            throw new CoreException(ioe, "Can't get port!");
        }
        
        setName("TransportCenter listening on port " + port);
        // As a daemon, the accept thread does not keep the JVM running after the other threads
        // end.
        setDaemon(true);
        
        // Started last, after guideBeam is assigned, because run uses it at once.
        start();
    }
    
    /**
     * Pairs a remote address with either a waiting caller's lock token or an accepted Socket,
     * depending on which list holds it.
     */
    private class HO
    {
        private InetAddress h;
        private Object o;
        
        public InetAddress getHost()
        {
            return h;
        }
        
        public Object getObject()
        {
            return o;
        }
        
        public void setObject(Object o)
        {
            this.o = o;
        }
        
        public HO(InetAddress host, Object obj)
        {
            h = host;
            o = obj;
        }
    }

}
