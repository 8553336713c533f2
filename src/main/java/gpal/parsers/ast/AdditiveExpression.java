package gpal.parsers.ast;

import gpal.BasicAttributeType;
import gpal.DataType;
import gpal.errors.NetError;
import gpal.errors.NotANumberError;

import java.util.List;

/**
 * "+" and "-": numbers, and a date-time moved by numbers. The result is a date-time if an operand
 * is one, real if an operand is real, else int.
 */
public class AdditiveExpression extends AbstractExpression {

	public AdditiveExpression(AbstractExpression parent) {
		super(parent);
	}

	@Override
	public DataType check(List<NetError> errors) {
		if(operators.isEmpty()) return super.check(errors);
		DataType result = BasicAttributeType.INT;
		for(AbstractExpression child : children) {
			DataType t = child.check(errors);
			if(t == BasicAttributeType.DATETIME)
				result = t;
			else if(t != null && !isNumber(t))
				errors.add(new NotANumberError(getEntity(), t));
			else if(t == BasicAttributeType.REAL && result == BasicAttributeType.INT)
				result = t;
		}
		return result;
	}
}
