/*
 * Holds an input arc's inscription. During prepare, reset first clears both fields, then the
 * parser fills in the bound name and the optional multiplicity through the setters. Checking adds
 * nothing beyond syntax errors, which are reported as invalid-inscription errors.
 */
package gpal.parsers.expr;

import gpal.InputArc;
import gpal.errors.InvalidInscriptionError;
import gpal.errors.NetError;
import gpal.parsers.SCPNParser;
import gpal.parsers.ast.ConstantExpression;

import java.util.List;

import antlr.ANTLRException;

/** An input arc's inscription "[n']x": binds n tokens (default 1) of the place to the name x. */
public class InputInscription extends ExpressionContainer {

	private String name = null;

	private ConstantExpression multiplicity = null;

	public InputInscription(InputArc arc, String raw) {
		// "inscription" labels any error that has no attribute; options 0 allow no references.
		super(arc, "inscription", raw, 0);
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVarname() {
		return name;
	}

	/** null means 1 */
	public void setMultiplicity(ConstantExpression multiplicity) {
		this.multiplicity = multiplicity;
	}

	public int getMultiplicity() {
		// The constant's value is read as a Number and cut to an int; with no multiplicity the
		// result is 1.
		return multiplicity == null ? 1 : ((Number)multiplicity.getValue()).intValue();
	}

	@Override
	protected void reset() {
		name = null;
		multiplicity = null;
	}

	@Override
	protected void parse(SCPNParser parser) throws ANTLRException {
		parser.inputinscription(this);
	}

	/**
	 * Nothing more is checked after a successful parse.
	 */
	@Override
	protected void checkExpression(List<NetError> errors) {
	}

	@Override
	protected NetError syntaxError() {
		return new InvalidInscriptionError(entity, raw, syntaxError);
	}
}
