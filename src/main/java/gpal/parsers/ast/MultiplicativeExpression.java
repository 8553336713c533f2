/*
 * Type-checks "*", "/" and "%". Operands that are not numbers are reported. The result starts as
 * int and becomes real once an operand is real.
 */
package gpal.parsers.ast;

import gpal.BasicAttributeType;
import gpal.DataType;
import gpal.errors.NetError;
import gpal.errors.NotANumberError;

import java.util.List;

/** "*", "/" and "%": numbers only; real if an operand is real, else int. */
public class MultiplicativeExpression extends AbstractExpression {

	public MultiplicativeExpression(AbstractExpression parent) {
		super(parent);
	}

	@Override
	public DataType check(List<NetError> errors) {
		if(operators.isEmpty()) return super.check(errors);
		DataType result = BasicAttributeType.INT;
		for(AbstractExpression child : children) {
			DataType t = child.check(errors);
			// An unknown operand adds no error and leaves the result as it is; int * real * int
			// gives real.
			if(t != null && !isNumber(t))
				errors.add(new NotANumberError(getEntity(), t));
			else if(t == BasicAttributeType.REAL)
				result = t;
		}
		return result;
	}
}
