package gpal.parsers.ast;

import gpal.BasicAttributeType;
import gpal.DataType;
import gpal.errors.NetError;
import gpal.errors.NotABooleanError;

import java.util.List;

/** One level of "||" or of "&&": with an operator every operand must be a boolean. */
public class LogicalExpression extends AbstractExpression {

	public LogicalExpression(AbstractExpression parent) {
		super(parent);
	}

	@Override
	public DataType check(List<NetError> errors) {
		if(operators.isEmpty()) return super.check(errors);
		for(AbstractExpression child : children) {
			DataType t = child.check(errors);
			if(t != null && t != BasicAttributeType.BOOL)
				errors.add(new NotABooleanError(getEntity(), t));
		}
		return BasicAttributeType.BOOL;
	}
}
