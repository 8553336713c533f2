package gpal.parsers.ast;

import gpal.parsers.expr.ArgumentsExpressionContainer;

/** Comma-separated arguments, such as those of a time function: its children, in order. */
public class ArgumentsExpression extends Expression {

	public ArgumentsExpression(ArgumentsExpressionContainer container) {
		super(container);
	}
}
