package gpal.parsers.ast;

import gpal.parsers.expr.ExpressionContainer;

import java.util.function.Function;

/**
 * A general node: the root under a container, a parenthesized subexpression or the holder of one
 * primary operand.
 */
public class Expression extends AbstractExpression {

	private boolean explicitParentheses = false;

	public Expression(ExpressionContainer container) {
		super(container);
	}

	public Expression(AbstractExpression parent) {
		super(parent);
	}

	public void setExplicitParentheses() {
		explicitParentheses = true;
	}

	@Override
	public String toCppString(Function<AbstractExpression, String> cppOf) {
		return explicitParentheses ? "(" + super.toCppString(cppOf) + ")" : super.toCppString(cppOf);
	}

	@Override
	public String toString() {
		return explicitParentheses ? "(" + super.toString() + ")" : super.toString();
	}
}
