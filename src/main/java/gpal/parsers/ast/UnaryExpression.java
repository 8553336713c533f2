/*
 * Type-checks and prints a prefix operator on the single operand that the inherited check and
 * printing handle. With no operator, the operand's type and text pass through unchanged.
 */
package gpal.parsers.ast;

import gpal.BasicAttributeType;
import gpal.DataType;
import gpal.errors.NetError;
import gpal.errors.NotABooleanError;
import gpal.errors.NotANumberError;

import java.util.List;
import java.util.function.Function;

/** A prefix "+", "-" or "!" on its one operand, or (without operator) just a wrapper. */
public class UnaryExpression extends AbstractExpression {

	public UnaryExpression(AbstractExpression parent) {
		super(parent);
	}

	@Override
	public DataType check(List<NetError> errors) {
		DataType t = super.check(errors);
		// An unknown operand type is passed on as null with no further errors.
		if(operators.isEmpty() || t == null) return t;
		// Operator code 44 takes the boolean branch: the operand must be BOOL, and the result is
		// BOOL even after a mismatch.
		if(operators.get(0) == 44) {
			if(t != BasicAttributeType.BOOL)
				errors.add(new NotABooleanError(getEntity(), t));
			return BasicAttributeType.BOOL;
		}
		// Any other operator needs a number and returns the operand's own type.
		if(!isNumber(t))
			errors.add(new NotANumberError(getEntity(), t));
		return t;
	}

	@Override
	public String toCppString(Function<AbstractExpression, String> cppOf) {
		// The operator's text is put directly before the operand's C++ text.
		return operators.isEmpty() ? super.toCppString(cppOf) : operatorText(operators.get(0)) + super.toCppString(cppOf);
	}

	@Override
	public String toString() {
		return operators.isEmpty() ? super.toString() : operatorText(operators.get(0)) + super.toString();
	}
}
