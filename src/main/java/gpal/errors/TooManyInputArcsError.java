package gpal.errors;

import gpal.modules.ModuleInstance;
import gpal.modules.ModulePin;

/**
 * An input pin/port can only be connected from a single arc.
 * 
 *
 */
public class TooManyInputArcsError extends NetError {
	
	public TooManyInputArcsError(ModuleInstance modInstance, ModulePin localPort) {
		// The instance is the subject and the pin the object; the text fixes the limit at one arc.
		super(modInstance, localPort, "Too many input arcs (> 1) to pin '" + localPort.getName() + "'");
	}

}
