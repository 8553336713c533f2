package gpal.errors;

import gpal.DataType;
import gpal.Entity;

/**
 * Error that occurs when an attribute statement sets attributes for a basic tokentype.
 * E.g. <code>i.val</code> for a basic integer i is not allowed. In contrast,
 * <code>s.a</code> is allowed for a record tokentype U with attribute "a" where s is an instance of U.
 * 
 *
 */
public class UnexpectedAttributeAssignmentError extends NetError {

	public UnexpectedAttributeAssignmentError(Entity entity, DataType type) {
		// The type name is printed unquoted after the fixed text. The entity is both subject and
		// object.
		super(entity, entity, "Unexpected attribute assignment for basic tokentype " + type.getName());
	}
	
}
