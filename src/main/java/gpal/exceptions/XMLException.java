package gpal.exceptions;

/**
 * Thrown when a net file is malformed or cannot be read. Unchecked, because the
 * constructors that read XML declare no exceptions.
 */
public class XMLException extends RuntimeException {
	private static final long serialVersionUID = 1;

	public XMLException(String msg) {
		super(msg);
	}

	public XMLException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
