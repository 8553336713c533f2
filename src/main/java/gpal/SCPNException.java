package gpal;

/**
 * Base class of the exceptions of the SCPN model.
 */
public class SCPNException extends Exception {
	private static final long serialVersionUID = 1;

	public SCPNException(String msg) {
		super(msg);
	}
}
