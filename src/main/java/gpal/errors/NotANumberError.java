package gpal.errors;

import gpal.DataType;
import gpal.Entity;

/**
 * Signals that a type is not a number as required.
 *
 */
public class NotANumberError extends NetError {

	public NotANumberError(Entity entity, DataType dt) {
		// Only the actual type is named; the required number is fixed text.
		super(entity, entity,  "Type mismatch in arithmetic term: expected a number instead of '" +
				dt.getName() + "'");
	}
	
}
