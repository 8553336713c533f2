package gpal.errors;

import gpal.modules.ModuleInstance;
import gpal.modules.ModulePin;

/**
 * Port is not an input port error.
 * 
 * The pin given by <code>localPort</code> is not an input port but should
 * be one according to the inscription.
 *  
 * 
 */
public class NotAnInputPortError extends NetError {
	
	public NotAnInputPortError(ModuleInstance modInstance, ModulePin localPort) {
		// The instance is the subject and the pin the object, so toString shows the pin.
		super(modInstance, localPort, "Port '" + localPort.getName() + "' is not an input port");
	}
	
}
