package gpal.errors;

import gpal.Entity;
import gpal.Parameter;

/**
 * This error occurs when a parameter reference could not be resolved.
 * 
 *
 */
public class UndefinedParameterError extends NetError {
	
	/**
	 * Construct an error message attached to Entity <code>entity</code>.
	 * 
	 * @param entity	the entity this message is attached to.
	 * @param paramname	the parameter name that could not be resolved.
	 */
	public UndefinedParameterError(Entity entity, String paramname) {
		// Subject and object coincide, and only the unresolved name is quoted.
		super(entity, entity, "Undefined parameter: '" + paramname + "'");
	}

	/**
	 * Construct an error message attached to Entity <code>entity</code>.
	 * This attached <code>entity</code> is expected to be another parameter
	 * which is part of the default value expression of <code>param</code>.
	 * 
	 * @param entity	the entity this message is attached to.
	 * @param param		parameter whose value expression contains an unknown parameter reference
	 * @param paramname	the parameter name that could not be resolved.
	 */
	public UndefinedParameterError(Entity entity, Parameter param, String paramname) {
		// This names, unquoted, the parameter whose value contains the reference, then the quoted
		// name that could not be resolved.
		super(entity, entity, "Undefined parameter in parameter " + param.getName() + " : '" + paramname + "'");
	}

}
