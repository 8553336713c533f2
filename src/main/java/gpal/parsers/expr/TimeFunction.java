package gpal.parsers.expr;

import gpal.BasicAttributeType;
import gpal.DataType;
import gpal.NestedNamedEntity;
import gpal.errors.NetError;
import gpal.errors.NotANumberError;
import gpal.parsers.SCPNParser;
import gpal.parsers.ast.AbstractExpression;

import java.util.Iterator;
import java.util.List;

import antlr.ANTLRException;

/**
 * The delay of a timed transition: "Det(d)" or a bare expression (deterministic), "Exp(rate)",
 * or a two-parameter distribution "Uni(a,b)", "DUni", "Triang", "Norm", "LogNorm", "Wei". The
 * arguments must be numbers.
 */
public class TimeFunction extends ArgumentsExpressionContainer {

	private String function = "Det";

	public TimeFunction(NestedNamedEntity entity, String raw) {
		super(entity, "delay", raw, PLACE_REFS | DEFINITION_REFS);
	}

	/** One of Det, Exp, Uni, DUni, Triang, Norm, LogNorm, Wei. */
	public String getFunction() {
		return function;
	}

	public void setExponential() {
		function = "Exp";
	}

	public void setUniform() {
		function = "Uni";
	}

	public void setDUniform() {
		function = "DUni";
	}

	public void setTriang() {
		function = "Triang";
	}

	public void setNorm() {
		function = "Norm";
	}

	public void setLogNorm() {
		function = "LogNorm";
	}

	public void setWeibull() {
		function = "Wei";
	}

	@Override
	protected void reset() {
		super.reset();
		function = "Det";
	}

	@Override
	protected void parse(SCPNParser parser) throws ANTLRException {
		arguments = parser.timeFunction(this);
	}

	@Override
	protected void checkExpression(List<NetError> errors) {
		if(arguments == null) return;
		for(Iterator<AbstractExpression> it = arguments.iterateChildren(); it.hasNext(); ) {
			DataType t = it.next().check(errors);
			if(t != null && !(t instanceof BasicAttributeType && ((BasicAttributeType)t).isNumeric()))
				errors.add(new NotANumberError(entity, t));
		}
	}
}
