package gpal.parsers.expr;

import gpal.BasicAttributeType;
import gpal.DataType;
import gpal.NestedNamedEntity;
import gpal.errors.NetError;
import gpal.errors.NotANumberError;
import gpal.parsers.SCPNParser;
import gpal.parsers.ast.Expression;

import java.util.List;

import antlr.ANTLRException;

/** One expression; with the OPTIONAL option the text may be empty. */
public abstract class SimpleExpression extends ExpressionContainer {

	protected Expression expression = null;

	protected DataType type = null;

	public SimpleExpression(NestedNamedEntity entity, String attribute, String raw, int options) {
		super(entity, attribute, raw, options);
	}

	public void setExpression(Expression expression) {
		this.expression = expression;
	}

	/** The parsed tree, or null (not parsed, a syntax error, or an empty optional text). */
	public Expression getExpression() {
		return expression;
	}

	/** The value's type as the last check found it; null if unknown. */
	public DataType getType() {
		return type;
	}

	@Override
	protected void reset() {
		expression = null;
		type = null;
	}

	@Override
	protected void parse(SCPNParser parser) throws ANTLRException {
		if((options & OPTIONAL) != 0)
			parser.optionalSimpleExpression(this);
		else
			parser.simpleExpression(this);
	}

	@Override
	protected void checkExpression(List<NetError> errors) {
		type = expression == null ? null : expression.check(errors);
		if((options & NUMBER) != 0 && type != null && !(type instanceof BasicAttributeType && ((BasicAttributeType)type).isNumeric()))
			errors.add(new NotANumberError(entity, type));
	}
}
