package gpal.errors;

import gpal.Entity;

/**
 * An error message specifying that an implementation could not be found in the specified
 * Entity, e.g. the nearest enclosing Module.
 * 
 *
 */
public class ImplementationNotFoundError extends NetError {
	
	/**
	 * Construct an error message attached to Entity <code>entity</code>.
	 * 
	 * @param entity the Entity this message is attached to. Preferrably the actual
	 * 		entity used at the point of violation.
	 * @param implName the name of the implementation that could not be found.
	 */
	public ImplementationNotFoundError(Entity entity, String implName) {
		// The entity is both subject and object. The text names only the implementation, not the
		// module that was searched.
		super(entity, entity, "Undefined module implementation '" + implName + "'");
	}
	
}
