package gpal.parsers.expr;

import gpal.OutputArc;
import gpal.errors.DuplicateTokenTransferError;
import gpal.errors.InvalidInscriptionError;
import gpal.errors.NetError;
import gpal.parsers.SCPNParser;
import gpal.parsers.ast.AbstractTokenTransition;
import gpal.parsers.ast.ConstantExpression;
import gpal.parsers.ast.TransferToken;

import java.util.List;

import antlr.ANTLRException;

/**
 * An output arc's inscription "[n']...": what n times goes into the place, a bound token moved on
 * (transfer), a copy of one, a new token, or a token extracted from an attribute.
 */
public class OutputInscription extends ExpressionContainer {

	private AbstractTokenTransition tokenTransition = null;

	private ConstantExpression multiplicity = null;

	public OutputInscription(OutputArc arc, String raw) {
		super(arc, "inscription", raw, TOKEN_REFS | PLACE_REFS | DEFINITION_REFS);
	}

	public OutputArc outputArc() {
		return (OutputArc)entity;
	}

	public void set(AbstractTokenTransition tokenTransition) {
		this.tokenTransition = tokenTransition;
	}

	public AbstractTokenTransition getTokenTransition() {
		return tokenTransition;
	}

	/** null means 1 */
	public void setMultiplicity(ConstantExpression multiplicity) {
		this.multiplicity = multiplicity;
	}

	public int getMultiplicity() {
		return multiplicity == null ? 1 : ((Number)multiplicity.getValue()).intValue();
	}

	@Override
	protected void reset() {
		tokenTransition = null;
		multiplicity = null;
	}

	@Override
	protected void parse(SCPNParser parser) throws ANTLRException {
		parser.outputinscription(this);
	}

	/** Besides the tree's checks: a token moves on along one output arc only. */
	@Override
	protected void checkExpression(List<NetError> errors) {
		if(tokenTransition == null) return;
		tokenTransition.check(errors);
		if(!(tokenTransition instanceof TransferToken) || getTransition() == null) return;
		String name = ((TransferToken)tokenTransition).getTokenName();
		for(OutputArc arc : getTransition().getOutputArcs()) {
			if(arc == entity) return;
			OutputInscription other = arc.getOutputInscription();
			if(other != null && other.getTokenTransition() instanceof TransferToken
					&& name.equals(((TransferToken)other.getTokenTransition()).getTokenName())) {
				errors.add(new DuplicateTokenTransferError(entity, name));
				return;
			}
		}
	}

	@Override
	protected NetError syntaxError() {
		return new InvalidInscriptionError(entity, raw, syntaxError);
	}
}
