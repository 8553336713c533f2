/*
 * Checks and prints a copy inscription. The check is TransferToken.checkToken's, given the token
 * name, false and the optional assignment list, and its result is the inscription's type.
 */
package gpal.parsers.ast;

import gpal.DataType;
import gpal.errors.NetError;
import gpal.parsers.expr.OutputInscription;

import java.util.List;

/** "copy x" or "copy x(a=...)": a new token like the bound token x, with attributes changed. */
public class CopyToken extends AbstractTokenTransition {

	private final String tokenName;

	public CopyToken(OutputInscription oi, String tokenName) {
		super(oi);
		this.tokenName = tokenName;
	}

	public String getTokenName() {
		return tokenName;
	}

	public TokenAttributeAssignmentList getAssignList() {
		// When written, the assignment list is the only child; a plain "copy x" has none and gives
		// null.
		return children.isEmpty() ? null : (TokenAttributeAssignmentList)children.get(0);
	}

	@Override
	public DataType check(List<NetError> errors) {
		return TransferToken.checkToken(this, tokenName, false, getAssignList(), errors);
	}

	@Override
	public String toString() {
		return "copy " + (getAssignList() == null ? tokenName : tokenName + "(" + getAssignList() + ")");
	}
}
