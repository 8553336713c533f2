package gpal.errors;

import gpal.Entity;
import gpal.RecordTokentype;

/**
 * This error message specifies that the type of an attribute is unknown. Thus,
 * the attribute might not be used with certain operations, e.g. it cannot
 * appear in the guard of a transition.
 * 
 *
 */
public class UnknownAttributeTypeError extends NetError {

	/**
	 * Construct an error message attached to Entity <code>entity</code>.
	 * 
	 * @param tt the tokentype that contains an attribute with unknown type.
	 * @param entity the entity this message is attached to.
	 * @param attident the name of the undefined attribute type.
	 */
	public UnknownAttributeTypeError(RecordTokentype tt, Entity entity, String attident) {
		// The record tokentype is the subject and the entity the object. The tokentype comes first
		// in the argument list.
		super(tt, entity,  "Undefined attribute type: '" + attident + "'");
	}
	
}
