/*
 * Type-checks "==" and "!=": each operand is compared with the first one whose type is known. For
 * int, real, string, only the string is reported. With an operator the result is bool.
 */
package gpal.parsers.ast;

import gpal.BasicAttributeType;
import gpal.DataType;
import gpal.errors.EqualityTypemismatchError;
import gpal.errors.NetError;

import java.util.List;

/** "==" and "!=": the operands must have compatible types. */
public class EqualityExpression extends AbstractExpression {

	public EqualityExpression(AbstractExpression parent) {
		super(parent);
	}

	@Override
	public DataType check(List<NetError> errors) {
		// Without an operator, the single operand's type is passed up.
		if(operators.isEmpty()) return super.check(errors);
		DataType first = null;
		for(AbstractExpression child : children) {
			DataType t = child.check(errors);
			if(first == null)
				first = t;
			else if(!compatible(first, t))
				errors.add(new EqualityTypemismatchError(getEntity(), first, t));
		}
		return BasicAttributeType.BOOL;
	}
}
