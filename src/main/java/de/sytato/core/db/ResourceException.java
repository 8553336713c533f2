/*
 * Exception subclass of RuntimeCoreException whose only constructor passes a message string to its
 * parent.
 */
package de.sytato.core.db;

import de.sytato.core.RuntimeCoreException;

public class ResourceException extends RuntimeCoreException {

    public ResourceException(String message) {
        super(message);
    }
}
