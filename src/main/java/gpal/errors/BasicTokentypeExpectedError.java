package gpal.errors;

import gpal.DataType;
import gpal.Entity;

/**
 * A basic tokentype is expected at about/on a given position. This error message is generated
 * when a record tokentype (e.g. <code>struct COMPLEX</code>) is used where a basic tokentype is expected.
 *
 */
public class BasicTokentypeExpectedError extends NetError {
	
	/**
	 * Construct an error message attached to Entity <code>entity</code>.
	 * 
	 * @param entity the entity this message is attached to.
	 * @param expectedType the tokentype expected at this position.
	 */
	public BasicTokentypeExpectedError(Entity entity, DataType expectedType) {
		// The entity is both subject and object. Only the expected type's name appears, so the
		// record type that was actually used is not named.
		super(entity, entity, "Expected basic tokentype '" + expectedType.getName() + "'");
	}
	
}
