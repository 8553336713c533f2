package gpal.parsers.ast;

import gpal.DataType;
import gpal.errors.NetError;
import gpal.parsers.expr.Marking;

import java.util.List;

/** An initial marking: its children are the descriptions of the tokens, one each. */
public class MarkingExpression extends AbstractExpression {

	public MarkingExpression(Marking marking) {
		super(marking);
	}

	/** Checks every token against the place's tokentype. */
	public void check(DataType tokentype, List<NetError> errors) {
		for(AbstractExpression child : children)
			((TokenDescription)child).check(typeOf(tokentype), errors);
	}
}
