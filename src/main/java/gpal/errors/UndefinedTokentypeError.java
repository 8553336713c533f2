package gpal.errors;

import gpal.Entity;
import gpal.modules.Module;
import gpal.modules.ModulePort;

/**
 * Error message used when a tokentype name could not be resolved.
 * 
 *
 */
public class UndefinedTokentypeError extends NetError {
	
	/**
	 * Construct an error message attached to Entity <code>entity</code>.
	 * This error message is used when a module port references/uses
	 * an undefined tokentype.
	 * 
	 * @param module	the module the port belongs to.
	 * @param subject	the entity this message is attached to.
	 * @param ttname	the tokentype name that could not be resolved.
	 */
	public UndefinedTokentypeError(Module module, ModulePort subject, String ttname) {
		// The module is the subject and the port the object, so toString shows the port.
		super(module, subject, "Undefined tokentype: '" + ttname + "'");
	}
	
	/**
	 * Construct an error message attached to Entity <code>entity</code>.
	 * 
	 * @param subject	the source entity this error message is attached to.
	 * @param ttname	the non-existing tokentype name.
	 */
	public UndefinedTokentypeError(Entity subject, String ttname) {
		// The text matches the port form, but here the entity is both subject and object.
		super(subject, subject, "Undefined tokentype: '" + ttname + "'");
	}
	
}
