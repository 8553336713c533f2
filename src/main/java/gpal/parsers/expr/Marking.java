package gpal.parsers.expr;

import gpal.NestedNamedEntity;
import gpal.Place;
import gpal.errors.NetError;
import gpal.parsers.SCPNParser;
import gpal.parsers.ast.MarkingExpression;

import java.util.List;

import antlr.ANTLRException;

/**
 * A place's initial marking: comma-separated token descriptions ("1, 2" or "{a=1; b="x"}"), each
 * of the place's tokentype; it may be empty.
 */
public class Marking extends ExpressionContainer {

	private MarkingExpression marking = null;

	public Marking(NestedNamedEntity place, String raw) {
		super(place, "initialMarking", raw, PLACE_REFS | DEFINITION_REFS);
	}

	public MarkingExpression getMarking() {
		return marking;
	}

	@Override
	protected void reset() {
		marking = null;
	}

	@Override
	protected void parse(SCPNParser parser) throws ANTLRException {
		marking = parser.marking(this);
	}

	@Override
	protected void checkExpression(List<NetError> errors) {
		if(marking != null)
			marking.check(entity instanceof Place ? ((Place)entity).getTokentype() : null, errors);
	}
}
