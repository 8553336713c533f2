package gpal.errors;

import gpal.Entity;

/**
 * Error message signaling that an inscription name could not be resolved.
 * 
 *
 */
public class UndefinedInscriptionError extends NetError {
	
	/**
	 * Construct an error message attached to Entity <code>entity</code>.
	 * 
	 * @param entity	the entity this message is attached to.
	 * @param inscrName the name of the undefined inscription.
	 */
	public UndefinedInscriptionError(Entity entity, String inscrName) {
		// Subject and object coincide, and the name is quoted exactly as passed.
		super(entity, entity, "Undefined inscription name: '" + inscrName + "'");
	}
	
}
