/*
 * Checks a new-token inscription against the tokentype of the output arc's place; that tokentype
 * is also the inscription's type.
 */
package gpal.parsers.ast;

import gpal.DataType;
import gpal.errors.NetError;
import gpal.parsers.expr.OutputInscription;

import java.util.List;

/** "new(description)": a new token of the output place's tokentype. */
public class NewToken extends AbstractTokenTransition {

	public NewToken(OutputInscription oi) {
		super(oi);
	}

	public TokenDescription getTokenDescription() {
		// Expects the description as the first child.
		return (TokenDescription)children.get(0);
	}

	@Override
	public DataType check(List<NetError> errors) {
		DataType type = typeOf(getInscription().outputArc().getPlace().getTokentype());
		getTokenDescription().check(type, errors);
		return type;
	}

	@Override
	public String toString() {
		return "new(" + getTokenDescription() + ")";
	}
}
