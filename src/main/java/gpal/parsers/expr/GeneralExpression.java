package gpal.parsers.expr;

import gpal.NestedNamedEntity;

/** An expression of any type: a definition, a measure, a priority, a token's value... */
public class GeneralExpression extends SimpleExpression {

	public GeneralExpression(NestedNamedEntity entity, String attribute, String raw, int options) {
		super(entity, attribute, raw, options);
	}
}
