package gpal.parsers.expr;

import gpal.NestedNamedEntity;
import gpal.errors.NetError;
import gpal.parsers.SCPNParser;
import gpal.parsers.ast.ArgumentsExpression;

import java.util.List;

import antlr.ANTLRException;

/** Zero or more comma-separated expressions. */
public class ArgumentsExpressionContainer extends ExpressionContainer {

	protected ArgumentsExpression arguments = null;

	public ArgumentsExpressionContainer(NestedNamedEntity entity, String attribute, String raw, int options) {
		super(entity, attribute, raw, options);
	}

	/** The parsed arguments, the children of the result; null before prepare or after an error. */
	public ArgumentsExpression getArguments() {
		return arguments;
	}

	@Override
	protected void reset() {
		arguments = null;
	}

	@Override
	protected void parse(SCPNParser parser) throws ANTLRException {
		arguments = parser.argumentsExpression(this);
	}

	@Override
	protected void checkExpression(List<NetError> errors) {
		if(arguments != null)
			arguments.check(errors);
	}
}
