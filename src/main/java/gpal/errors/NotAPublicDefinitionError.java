package gpal.errors;

import gpal.Entity;
import gpal.modules.Module;

/**
 * Error message that signals a referenced definition was not
 * public in all implementations of related module.
 * 
 *
 */
public class NotAPublicDefinitionError extends NetError {

	/**
	 * Construct an error message attached to Entity <code>entity</code>.
	 * 
	 * @param subject	the entity this message is attached to.
	 * @param mod		the relevant module.
	 * @param defName	the referred name.
	 */
	public NotAPublicDefinitionError(Entity subject, Module mod, String defName) {
		// The text names the definition and the module, but not which implementations lack it. The
		// subject is both subject and object.
		super(subject, subject, "The referenced definition '" + defName +
				"' is not present in " +
				"all implementations of module '" + mod.getName() + "'");
	}
	
}
