/*
 * Reports a type mismatch inside a relational expression.
 */
package gpal.errors;

import gpal.DataType;
import gpal.Entity;

public class RelationalTypemismatchError extends NetError {

	public RelationalTypemismatchError(Entity entity, DataType wanted, DataType got) {
		// Entity is both subject and object, so getEntity and getNodeEntity return the same
		// entity.
		super(entity, entity, "Type mismatch in relational expression: expected '" + 
			  wanted.getName() +"' instead of '" + got.getName() + "'");
	}
	
}
