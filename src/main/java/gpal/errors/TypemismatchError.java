package gpal.errors;

import gpal.DataType;
import gpal.Entity;

/**
 * This error occurs when the result of an
 * expression does not have the required type.
 * 
 *
 */
public class TypemismatchError extends NetError {

	/**
	 * Construct an error message attached to Entity <code>entity</code>.
	 * 
	 * @param entity	the Entity this message is attached to.
	 * @param wanted	allowed type the entity must have.
	 * @param got	type the expression really has.
	 */
	public TypemismatchError(Entity entity, DataType wanted, DataType got) {
		// wanted is the required type and got the actual one. Both names are quoted, wanted first.
		super(entity, entity,  "Expression must evaluate to '" +
				      wanted.getName() +"' instead of '" + got.getName() + "'");
	}
	
}
