package gpal.errors;

import gpal.modules.ModuleInstance;
import gpal.modules.ModulePin;

/**
 * Error class indicating an invalid pin name in a module. This
 * error is generated when an arc must be connected to a pin
 * with an invalid name.
 * 
 *
 */
 
public class InvalidPinNameError extends NetError {
	
	public InvalidPinNameError(ModuleInstance inst, ModulePin pin) {
		// The text names the instance's module, not the instance; the pin is the object.
		super(inst, pin, "Module '" + inst.getModule().getName() + "' has no port named '" +
				pin.getName() + "'");
	}
	
}
