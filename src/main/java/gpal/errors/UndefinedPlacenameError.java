package gpal.errors;

import gpal.Entity;

/**
 * Undefined place or definition name in input/output inscription.
 * 
 *
 */

public class UndefinedPlacenameError extends NetError {

	/**
	 * Construct an error message attached to Entity <code>entity</code>.
	 * 
	 * @param entity		the entity this message is attached to.
	 * @param placename	the place name that could not be found.
	 */
	public UndefinedPlacenameError(Entity entity, String placename) {
		// The text covers both places and definitions, since an inscription may reference either
		// one.
		super(entity, entity, "Undefined place or definition name: '" + placename + "'");
	}
	
}
