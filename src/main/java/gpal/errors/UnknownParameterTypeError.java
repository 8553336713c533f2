package gpal.errors;

import gpal.Entity;
import gpal.Parameterizable;

/**
 * Error message that specifies that a parameter type is undefined.
 * The parameter may be in a module.
 * 
 *
 */
public class UnknownParameterTypeError extends NetError {

	/**
	 * Construct an error message attached to Entity <code>entity</code>.
	 * 
	 * @param parent		the parameterizable this error is attached tp.
	 * @param entity		the source entity of this error.
	 * @param paramTypeName	the name of the undefined parameter type.
	 */
	public UnknownParameterTypeError(Parameterizable parent, Entity entity, String paramTypeName) {
		// The Parameterizable is the subject and the entity the object, the same order
		// InvalidParameterNameError uses.
		super(parent, entity,  "Undefined parameter type: '" + paramTypeName + "'");
	}
}
