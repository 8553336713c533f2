package org.seltetec.dataobjects;

/**
 * Raised when an attribute is added under a name that the type already holds.
 */
public class DuplicateAttributeException extends DataObjectException {
	public DuplicateAttributeException(String message) {
		super(message);
	}
}
