package gpal.parsers.expr;

import gpal.BasicAttributeType;
import gpal.NestedNamedEntity;
import gpal.errors.NetError;
import gpal.errors.TypemismatchError;

import java.util.List;

/** An expression whose value must be a boolean, such as a guard or a filter. */
public class BooleanExpression extends SimpleExpression {

	public BooleanExpression(NestedNamedEntity entity, String attribute, String raw, int options) {
		super(entity, attribute, raw, options);
	}

	@Override
	protected void checkExpression(List<NetError> errors) {
		super.checkExpression(errors);
		if(type != null && type != BasicAttributeType.BOOL)
			errors.add(new TypemismatchError(entity, BasicAttributeType.BOOL, type));
	}
}
