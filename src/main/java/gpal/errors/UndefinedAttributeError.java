package gpal.errors;

import gpal.Entity;
import gpal.RecordTokentype;

/**
 * Error message signaling that an attribute is not part of a tokentype. Thus, it may not
 * be used with this tokentype.
 * 
 *
 */
public class UndefinedAttributeError extends NetError {
	
	/**
	 * Construct an error message attached to Entity <code>entity</code>.
	 * 
	 * @param node the entity this error message pertains to.
	 * @param rtt the tokentype the attribute refers to
	 * @param attrname the name of the undefined attribute.
	 */
	public UndefinedAttributeError(Entity node, RecordTokentype rtt, String attrname) {
		// The record type name is printed unquoted and the attribute name quoted. node is both
		// subject and object.
		super(node, node, "No such attribute in tokentype " + rtt.getName() + ": '" + attrname + "'");
	}

	
}
