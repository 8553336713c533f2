package gpal.parsers.ast;

import gpal.parsers.expr.LogfileExpressionContainer;

/** The values of one log line: its children, in order. */
public class LogfileExpression extends Expression {

	public LogfileExpression(LogfileExpressionContainer container) {
		super(container);
	}
}
