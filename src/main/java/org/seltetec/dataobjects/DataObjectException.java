package org.seltetec.dataobjects;

/**
 * Raised when a DataObject or DOType operation fails.
 */
public class DataObjectException extends Exception {
	public DataObjectException(String message) {
		super(message);
	}
}
