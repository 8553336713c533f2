package gpal.errors;

import gpal.modules.ModuleInstance;
import gpal.modules.ModulePin;

/**
 * Port is not an output port error.
 * 
 * The pin given by <code>localPort</code> is not an output port but should
 * be one according to the inscription.
 * 
 * 
 */
public class NotAnOutputPortError extends NetError {
	
	public NotAnOutputPortError(ModuleInstance modInstance, ModulePin localPort) {
		// As with the input-port error, the instance is the subject and the pin is the object and
		// location.
		super(modInstance, localPort, "Port '" + localPort.getName() + "' is not an output port");
	}
	
}
