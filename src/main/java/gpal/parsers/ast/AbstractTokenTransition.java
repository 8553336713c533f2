package gpal.parsers.ast;

import gpal.parsers.expr.OutputInscription;

/** What an output inscription puts into its place: the root of its tree. */
public abstract class AbstractTokenTransition extends AbstractExpression {

	public AbstractTokenTransition(OutputInscription oi) {
		super(oi);
	}

	protected OutputInscription getInscription() {
		return (OutputInscription)container;
	}
}
