package gpal.errors;

import gpal.Entity;
import gpal.Parameter;

/**
 * This error occurs when the default value of a parameter contains a parametric term.
 * In GPAL, a default value must not contain parameters. Thus the only expressions allowed are
 * numbers, strings and parentheses.
 * 
 *
 */
public class NotAConstantInDefaultValue extends NetError {
	
	/**
	 * Construct an error message attached to Entity <code>entity</code>.
	 * 
	 * @param subject		the entity this message is attached to.
	 * @param param	the parameter whose default value is illegal.
	 */
	public NotAConstantInDefaultValue(Entity subject, Parameter param) {
		// The parameter appears only by name. The subject entity is both the subject and the
		// object of the error.
		super(subject, subject, "Parameter default values must be constant: '" + param.getName() + "'");
	}
	
}
