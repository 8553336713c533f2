package de.sytato.net;

/**
 * Each accepted connection runs on its own thread, inside the Inetd client thread group.
 */
public interface ClientConnection extends Runnable {
    // make Runnable
}
