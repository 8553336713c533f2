package gpal.errors;

import gpal.Entity;

/**
 * Error class for duplicate token transfer errors. This occurs if a module instance
 * receives/transfers tokens twice in one step and this is not permitted by the module semantics.
 * 
 */
public class DuplicateTokenTransferError extends NetError {
	
	/**
	 * Construct an error message attached to Entity <code>entity</code>.
	 * 
	 * @param entity		the Entity this error message is attached to.
	 * @param transferedName	the name of the token transfered twice.
	 */
	public DuplicateTokenTransferError(Entity entity, String transferedName) {
		// Subject and object are the same entity. The token name is quoted as passed, so a null
		// name prints as null.
		super(entity, entity, "Token transfered twice: '" + transferedName + "'");
	}
	
}
