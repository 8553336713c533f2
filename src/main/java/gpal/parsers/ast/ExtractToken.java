/*
 * Checks an extract inscription: the referenced attribute's type must fit the output arc's place,
 * and that type is returned.
 */
package gpal.parsers.ast;

import gpal.DataType;
import gpal.errors.NetError;
import gpal.errors.TypemismatchError;
import gpal.parsers.expr.OutputInscription;

import java.util.List;

/** "extract x.a": a new token from an attribute of the bound token x. */
public class ExtractToken extends AbstractTokenTransition {

	private final TokenRef tokenRef;

	public ExtractToken(OutputInscription oi, TokenRef tokenRef) {
		super(oi);
		this.tokenRef = tokenRef;
	}

	public TokenRef getTokenRef() {
		return tokenRef;
	}

	@Override
	public DataType check(List<NetError> errors) {
		DataType type = tokenRef.check(errors);
		// typeOf gives the record or basic type the place holds, or null when unresolved.
		// compatible accepts null, so an unresolved side adds no second error.
		DataType wanted = typeOf(getInscription().outputArc().getPlace().getTokentype());
		if(!compatible(wanted, type))
			errors.add(new TypemismatchError(getEntity(), wanted, type));
		return type;
	}

	@Override
	public String toString() {
		return "extract " + tokenRef;
	}
}
