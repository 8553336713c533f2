package gpal.errors;

import gpal.Entity;
import gpal.Parameterizable;

/**
 * Invalid Parameter name error message. This error occurs when the
 * name of a Parameter is invalid. E.g. it starts with __.
 * 
 */
public class InvalidParameterNameError extends NetError {

	/**
	 * Construct an error message attached to Entity <code>entity</code>.
	 * 
	 * @param parent	the Parameterizable in which the erroneous name occurs
	 * @param entity	the Entity, usually a Parameter, this message is attached to.
	 * @param name the invalid name.
	 */
	public InvalidParameterNameError(Parameterizable parent, Entity entity, String name) {
		// The Parameterizable becomes the subject and the entity the object, so toString shows the
		// entity as the location.
		super(parent, entity, "Invalid parameter name '" + name + "'");
	}
	
}
