package gpal.errors;

import gpal.Entity;

/**
 * Names of defined tokens are forbidden in some situations where
 * expressions are used. E.g. in transition boolean guard expressions
 * and in parameter default values. The InvalidContextForTokennameError
 * error message is issued whenever a token name appears in a forbidden
 * context. All other contexts allow references to token names.
 * 
 *
 */

public class InvalidContextForTokennameError extends NetError {

	/**
	 * Construct an error message attached to Entity <code>entity</code>.
	 * 
	 * @param entity		the Entity, usually a subclass of Parameter or Transition
	 * 		this message is attached to.
	 * @param tokenname the name of the token referred to. This name should also be a part
	 * 		of the given <code>entity</code>'s name.
	 */
	public InvalidContextForTokennameError(Entity entity, String tokenname) {
		// Subject and object are the same entity. The name is quoted as passed, and this
		// constructor does not check that it is part of the entity's name.
		super(entity, entity, "Token name not allowed here: '" + tokenname + "'");
	}
	
}
