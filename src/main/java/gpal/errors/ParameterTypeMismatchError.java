package gpal.errors;

import gpal.DataType;
import gpal.Entity;
import gpal.Parameter;

/**
 * This error occurs when the type of a parameter value does not
 * match the allowed type.
 * 
 *
 */
public class ParameterTypeMismatchError extends NetError {
	
	/**
	 * Construct an error message attached to Entity <code>entity</code>.
	 * 
	 * @param subject	the entity this message is attached to.
	 * @param param		the parameter whose value type has been violated.
	 * @param ttIs		type the parameter value really has.
	 * @param ttMust	allowed type of the parameter value.
	 */
	public ParameterTypeMismatchError(Entity subject, Parameter param, DataType ttIs, DataType ttMust) {
		// Argument order matters: ttIs is the actual type and ttMust the required one, printed in
		// that order. A null type throws NullPointerException.
		super(subject, subject, "Parameter type mismatch: value of '" + param.getName() + 
		      "' is '" + ttIs.getName() + "', but should be '" +
		      ttMust.getName() + "'");
	}
	
}
