/*
 * Wraps a log-line expression: prepare parses the text with the logfile rule into one tree, and
 * check hands that tree to the tree's own check. The tree stays null before parsing and after a
 * syntax error.
 */
package gpal.parsers.expr;

import gpal.NestedNamedEntity;
import gpal.errors.NetError;
import gpal.parsers.SCPNParser;
import gpal.parsers.ast.LogfileExpression;

import java.util.List;

import antlr.ANTLRException;

/** The values written to a log line, comma-separated (TAB, NOW, places, definitions...). */
public class LogfileExpressionContainer extends ExpressionContainer {

	private LogfileExpression expression = null;

	public LogfileExpressionContainer(NestedNamedEntity entity, String attribute, String raw, int options) {
		super(entity, attribute, raw, options);
	}

	public LogfileExpression getExpression() {
		return expression;
	}

	@Override
	protected void reset() {
		expression = null;
	}

	@Override
	protected void parse(SCPNParser parser) throws ANTLRException {
		expression = parser.logfileExpression(this);
	}

	@Override
	protected void checkExpression(List<NetError> errors) {
		// A null tree means nothing was parsed, so there is nothing to check.
		if(expression != null)
			expression.check(errors);
	}
}
