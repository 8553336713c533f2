package de.sytato.core.db;

import de.sytato.core.CoreException;

/**
 *
 *  This exception is thrown when something indicates that there might be a problem with a database statement.
 */
public class DbException
		extends CoreException {
	public DbException( String message ) {
		super( message );
	}


	/**
	 * Keeps the causing exception as the cause of this one, next to the message.
	 */
	public DbException( Exception nested, String message ) {
		super( nested, message );
	}
}
