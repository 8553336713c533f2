package gpal.errors;

import gpal.Entity;
import gpal.Parameter;

/**
 * Error message signaling that a parameter does not have a default value.
 * When a parameter value is not given somewhere it must have a default
 * value associated. This error entity is created when a parameter
 * needs a default, but none was given.
 * 
 *
 */
public class MissingParameterDefaultValue extends NetError {

	/**
	 * Construct an error message attached to Entity <code>entity</code>.
	 * 
	 * @param subject	the entity this message is attached to.
	 * @param param	the parameter missing a default value.
	 */
	public MissingParameterDefaultValue(Entity subject, Parameter param) {
		// The parameter appears only by name in the text. The subject entity, not the parameter,
		// is stored as both subject and object.
		super(subject, subject, "Missing default value for parameter '" + param.getName() + "'");
	}
	
}
