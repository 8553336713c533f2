/*
 * Signals a rejected variable or type name, and keeps that name so that callers can read it back.
 */
package gpal.exceptions;

import gpal.SCPNException;

public class InvalidNameException extends SCPNException {

	private static final long serialVersionUID = 1;
	
	private String name;
	
	public InvalidNameException(String name)
	{
		super("Invalid variable or typename: '" + name + "'");
		this.name = name;
	}
	
	public String getName()
	{
		return name;
	}

}
