/*
 * Type-checks a comparison. With no operators it defers to the inherited check. Otherwise it
 * checks each operand itself, compares every known operand type with the first known one, and
 * returns BOOL whatever errors were found.
 */
package gpal.parsers.ast;

import gpal.BasicAttributeType;
import gpal.DataType;
import gpal.errors.NetError;
import gpal.errors.RelationalTypemismatchError;

import java.util.List;

/**
 * "&lt;", "&gt;", "&lt;=" and "&gt;=": the operands must have compatible types that have an order
 * (numbers, strings, date-times).
 */
public class RelationalExpression extends AbstractExpression {

	public RelationalExpression(AbstractExpression parent) {
		super(parent);
	}

	@Override
	public DataType check(List<NetError> errors) {
		if(operators.isEmpty()) return super.check(errors);
		DataType first = null;
		for(AbstractExpression child : children) {
			DataType t = child.check(errors);
			// An operand of unknown type is skipped, so it neither becomes the reference type nor
			// gets compared.
			if(t == null) continue;
			if(first == null) {
				first = t;
				// The first known type must be a basic type other than BOOL; the error names REAL
				// as the expected type.
				if(t == BasicAttributeType.BOOL || !(t instanceof BasicAttributeType))
					errors.add(new RelationalTypemismatchError(getEntity(), BasicAttributeType.REAL, t));
			} else if(!compatible(first, t))
				errors.add(new RelationalTypemismatchError(getEntity(), first, t));
		}
		return BasicAttributeType.BOOL;
	}
}
