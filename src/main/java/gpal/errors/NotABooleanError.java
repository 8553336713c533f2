package gpal.errors;

import gpal.DataType;
import gpal.Entity;

/**
 * Signals that a type is not a boolean as required.
 *
 */
public class NotABooleanError extends NetError {
	
	public NotABooleanError(Entity entity, DataType dt) {
		// Only the actual type is named; the expected boolean is fixed text.
		super(entity, entity,  "Type mismatch in boolean term: expected a boolean instead of '" +
				dt.getName() + "'");
	}
	
}
