package gpal.errors;

import gpal.Entity;

/**
 * Error signaling an attribute specifcation was found where it should not occur.
 * In general this error class occurs when an attribute like <code>i.int_val</code>
 * is used where just an integer value is required.
 *
 */
public class UnexpectedAttributeNameError extends NetError {

	public UnexpectedAttributeNameError(Entity entity, String name) {
		// The whole attribute specification is quoted as passed, and subject and object coincide.
		super(entity, entity, "Unexpected attribute specification: '" + name + "'");
	}
	
}
