package gpal.errors;

import antlr.ANTLRException;

import gpal.Entity;

/**
 * An error message specifying that an expression used as inscription is invalid.
 * 
 *
 */
public class InvalidInscriptionError extends NetError {
	
	/**
	 * Construct an error message attached to Entity <code>entity</code>.
	 * 
	 * @param entity the entity this error message is attached to. This should
	 * 		also be the entity that contains the invalid inscription.
	 * @param inscription the inscription expression causing this error. GPAL-parsing
	 * 		it yielded an ANTLRException.
	 * @param e the ANTLRException thrown by the inscription parser.
	 */
	public InvalidInscriptionError(Entity entity, String inscription, ANTLRException e) {
		// The parser's message comes first, then the inscription in double quotes. If getMessage()
		// returns null, the text contains null.
		super(entity, entity, "Error in inscription: " + e.getMessage() + " in \"" + inscription + "\"");
	}
	
}
