package gpal.parsers.ast;

import gpal.DataType;
import gpal.InputArc;
import gpal.errors.InvalidMultiplicityError;
import gpal.errors.NetError;
import gpal.errors.TypemismatchError;
import gpal.errors.UndefinedInscriptionError;
import gpal.parsers.expr.OutputInscription;

import java.util.List;

/**
 * "x" or "x(a=...; b=...)": the token that an input arc bound as x moves on, with the given
 * attributes changed.
 */
public class TransferToken extends AbstractTokenTransition {

	private final String tokenName;

	public TransferToken(OutputInscription oi, String tokenName) {
		super(oi);
		this.tokenName = tokenName;
	}

	public String getTokenName() {
		return tokenName;
	}

	public TokenAttributeAssignmentList getAssignList() {
		return children.isEmpty() ? null : (TokenAttributeAssignmentList)children.get(0);
	}

	/**
	 * The token must be bound with the inscription's multiplicity (a token moves only once) and fit
	 * the output place; the assignments must name its attributes.
	 */
	@Override
	public DataType check(List<NetError> errors) {
		return checkToken(this, tokenName, true, getAssignList(), errors);
	}

	static DataType checkToken(AbstractTokenTransition tt, String tokenName, boolean moved,
			TokenAttributeAssignmentList assignList, List<NetError> errors) {
		OutputInscription oi = tt.getInscription();
		InputArc arc = oi.findInputArc(tokenName);
		if(arc == null) {
			errors.add(new UndefinedInscriptionError(tt.getEntity(), tokenName));
			return null;
		}
		int bound = arc.getInputInscription().getMultiplicity();
		if(moved && bound != oi.getMultiplicity())
			errors.add(new InvalidMultiplicityError(tt.getEntity(), tokenName, oi.getMultiplicity(), bound));
		DataType type = typeOf(arc.getPlace().getTokentype());
		DataType wanted = typeOf(oi.outputArc().getPlace().getTokentype());
		if(!compatible(wanted, type))
			errors.add(new TypemismatchError(tt.getEntity(), wanted, type));
		if(assignList != null)
			assignList.check(type, errors);
		return type;
	}

	@Override
	public String toString() {
		return getAssignList() == null ? tokenName : tokenName + "(" + getAssignList() + ")";
	}
}
