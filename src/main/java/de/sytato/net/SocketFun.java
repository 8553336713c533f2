/*
 * Static helpers that format socket endpoints for thread and log names, check port ranges, and
 * close sockets while discarding any IOException.
 */
package de.sytato.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class SocketFun {

    /**
     * True for 0 through 65535 inclusive, the full range of TCP/UDP port numbers.
     */
    public final static boolean isPort(int port) {
        return (port >= 0 && port <= 65535);
    }

    public final static String toString(Socket s) {
        String result;
        result = "L:" + s.getLocalAddress().getHostAddress() + ":" +
            s.getLocalPort();
        InetAddress remote = s.getInetAddress();
        // getInetAddress returns null for a socket that is not connected, which is shown as
        // "UNCONNECTED" instead of a remote endpoint.
        if (remote == null) {
            result += " - UNCONNECTED";
        } else {
            result += " - R:" + remote.getHostAddress() + ":" + s.getPort();
        }
        return result;
    }

    public final static String remoteToString(Socket s) {
        InetAddress remote = s.getInetAddress();
        if (remote == null)
            return "UNCONNECTED";
        String result = remote.getHostAddress() + ":" + s.getPort();
        return result;
    }

    public final static String toString(ServerSocket ss) {
        String result;
        result = ss.getInetAddress().getHostAddress() + ":" + ss.getLocalPort();
        return result;
    }

    /**
     * Any IOException from close is swallowed, so callers can use this on cleanup paths without
     * handling it.
     */
    public final static void close(Socket s) {
        try {
            s.close();
        } catch (IOException e) {}
    }

    public final static void close(ServerSocket s) {
        try {
            s.close();
        } catch (IOException e) {}
    }

}
