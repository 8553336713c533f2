package gpal.errors;

import gpal.Entity;

/**
 * An error message specifying that a module could not be found.
 * This error is issued if a module name in an input/output inscription
 * cannot be resolved.
 * 
 *
 */
public class ModuleNotFoundError extends NetError {
	
	/**
	 * Construct an error message attached to Entity <code>entity</code>.
	 * 
	 * @param entity	the entity this message is attached to.
	 * @param moduleName	the module name that could not be found.
	 */
	public ModuleNotFoundError(Entity entity, String moduleName) {
		// Subject and object coincide. A null module name prints as null inside the quotes.
		super(entity, entity, "Undefined module '" + moduleName + "'");
	}
	
}
