package org.seltetec.dataobjects;

/**
 * Raised for an unknown attribute name or a missing or unsuitable parameter.
 */
public class InvalidParameterException extends DataObjectException {
	public InvalidParameterException(String message) {
		super(message);
	}
}
