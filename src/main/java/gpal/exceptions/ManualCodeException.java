/*
 * Raises an SCPNException carrying only a caller-supplied message, with no extra fields.
 */
package gpal.exceptions;

import gpal.SCPNException;

public class ManualCodeException extends SCPNException {

	private static final long serialVersionUID = 1;

	public ManualCodeException(String msg)
	{
		super(msg);
	}
	
}
