package gpal.errors;

import gpal.modules.ModulePin;

/**
 * This error occurs when a module has a pin with no relation to
 * any other object. This means the pin is neither input nor output pin.
 * 
 *
 */
public class OrphanModulePinError extends NetError {
	
	/**
	 * Construct an error message attached to Entity <code>entity</code>.
	 * 
	 * @param pin	the local pin causing the error.
	 */
	public OrphanModulePinError(ModulePin pin) {
		// The pin is both subject and object, because no owning instance is passed in.
		super(pin, pin, "Orphan module pin '" + pin.getName() + "'");
	}

}
