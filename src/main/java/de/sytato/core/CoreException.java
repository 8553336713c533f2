/*
 * Checked exception that can carry the exception it wraps; the two-argument constructor also logs
 * message and origin through Syslog.dump before storing the origin.
 */
package de.sytato.core;

import de.sytato.Syslog;

public class CoreException extends Exception {
    public static final String rcsid = "$Id: CoreException.java,v 1.3 2003/11/16 11:51:17 devuser Exp $";

    private final Exception origin;
    public Exception getOrigin() {
        return origin;
    }

    public CoreException() {
        super();
        origin = null;
    }

    public CoreException(String message) {
        super(message);
        origin = null;
    }

    /**
     * Only this constructor sets origin; otherwise getOrigin returns null.
     */
    public CoreException(Exception origin, String message) {
        super(message);
        Syslog.dump(message, origin);
        this.origin = origin;
    }
}
