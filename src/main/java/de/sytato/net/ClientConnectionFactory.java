/*
 * Decides for each accepted socket whether to serve it and, if so, builds the runnable that serves
 * it over that socket's streams.
 */
package de.sytato.net;

import de.sytato.core.CoreException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public interface ClientConnectionFactory {

    boolean doAcceptConnection(Socket clientSocket) 
	throws IOException, CoreException;

    ClientConnection acceptConnection(Socket clientSocket,
				      InputStream clientIn,
				      OutputStream clientOut);

}
