/*
 * Reports a type mismatch inside an equality expression.
 */
package gpal.errors;

import gpal.DataType;
import gpal.Entity;

public class EqualityTypemismatchError extends NetError {

	public EqualityTypemismatchError(Entity entity, DataType wanted, DataType got) {
		// Entity is both subject and object; wanted's name comes before got's in the text.
		super(entity, entity, "Type mismatch in equality expression: expected '" + 
			      wanted.getName() +"' instead of '" + got.getName() + "'");
	}
	
}
