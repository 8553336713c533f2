package de.sytato.cluster.hub;

import de.sytato.net.SocketFun;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

/**
 * A client of the hub on its own thread: the socket, its streams and the id the hub gave it.
 */
public abstract class Connection extends Thread {
    protected Hub		master;	// The hub we belong to
    protected Socket		sock;
    protected BufferedReader	in;
    protected PrintWriter	out;
    protected String		id;	// Unique within the hub, for nodes and consoles

    /** Opens the streams and draws a new id; called on the hub's accept thread. */
    protected Connection(Hub master, Socket sock) throws IOException {
	this.master = master;
	this.sock = sock;
	in = new BufferedReader(new InputStreamReader(sock.getInputStream()));
	out = new PrintWriter(sock.getOutputStream());
	id = master.getNewId();
    }

    /** Takes over the socket, streams and id of c. */
    protected Connection(Connection c){
	master = c.master;
	sock = c.sock;
	in = c.in;
	out = c.out;
	id = c.id;
    }

    /** Send one line; a closed socket is ignored. */
    public void send(String line){
	synchronized(out){
	    out.println(line);
	    out.flush();
	}
    }

    /** Close the socket; may be called more than once. */
    public void disconnect(){
	SocketFun.close(sock);
    }

    /** The id, the second key of the hub's maps (getId() is Thread's). */
    public String getId_2(){
	return id;
    }
}
