package gpal.errors;

import gpal.modules.ModuleInstance;
import gpal.modules.ModulePin;

/**
 * An output pin/port can only connect to a single arc.
 * 
 *
 */
public class TooManyOutputArcsError extends NetError {
	
	public TooManyOutputArcsError(ModuleInstance modInstance, ModulePin localPort) {
		// The instance is the subject and the pin the object; the text fixes the limit at one arc.
		super(modInstance, localPort, "Too many output arcs (> 1) from pin '" + localPort.getName() + "'");
	}

}
