package gpsc;

/**
 * Ends a script session: thrown by {@link Session#throwException(String)}.
 */
public class GPSCException extends Exception {
	private static final long serialVersionUID = 1L;

	public GPSCException(String message) {
		super(message);
	}
}
