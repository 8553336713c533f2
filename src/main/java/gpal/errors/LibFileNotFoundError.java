package gpal.errors;

import gpal.Entity;

/**
 * Lib file not found. This error message is used if a referenced
 * lib file is not found.
 * 
 *
 */
public class LibFileNotFoundError extends NetError {

	public LibFileNotFoundError(Entity subject, String filename) {
		// The filename is quoted as passed, and subject and object coincide.
		super(subject, subject, "Lib file not found: '" + filename + "'");
	}
	
}
