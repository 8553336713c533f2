package gpal.errors;

import gpal.Entity;

/**
 * Invalid name error message. This error occurs when an Entity
 * has an invalid name. E.g. when it has a name starting with
 * __.
 *
 */
public class InvalidNameError extends NetError {
	
	/**
	 * Parent is the subject and the named entity the object.
	 */
	public InvalidNameError(Entity parent, Entity subject, String name) {
		super(parent, subject, "Invalid name '" + name + "'");
	}
	
}
