/*
 * RuntimeCoreException subtype with one fixed message about a disallowed thread interruption.
 */
package de.sytato.core;

public class InterruptedCoreException extends RuntimeCoreException {
    public InterruptedCoreException() {
        super("Thread interrupted that is not to be interrupted there.");
    }
}
