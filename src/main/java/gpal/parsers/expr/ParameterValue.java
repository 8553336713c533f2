/*
 * Holds the text a module instance gives one parameter. During prepare, reset clears both fields,
 * then parsing sets a parameter name or a constant through the setters. Checking only confirms
 * that a named parameter exists among the values of the entity's net; a constant gets no further
 * check here.
 */
package gpal.parsers.expr;

import gpal.NestedNamedEntity;
import gpal.errors.NetError;
import gpal.errors.UndefinedParameterError;
import gpal.parsers.SCPNParser;
import gpal.parsers.ast.ConstantExpression;

import java.util.List;

import antlr.ANTLRException;

/**
 * The value a module instance gives a parameter: a constant, or "$name", a parameter of the net
 * that holds the instance.
 */
public class ParameterValue extends ExpressionContainer {

	private String parameterName = null;

	private ConstantExpression constant = null;

	public ParameterValue(NestedNamedEntity owner, String raw) {
		// "parameterValue" labels any error that has no attribute; options 0 allow no references.
		super(owner, "parameterValue", raw, 0);
	}

	/**
	 * The unparsed text, empty when the object was built with null.
	 */
	public String getRawValue() {
		return raw;
	}

	public void setParameterName(String parameterName) {
		this.parameterName = parameterName;
	}

	public String getParameterName() {
		return parameterName;
	}

	public void setConstant(ConstantExpression constant) {
		this.constant = constant;
	}

	public ConstantExpression getConstant() {
		return constant;
	}

	@Override
	protected void reset() {
		parameterName = null;
		constant = null;
	}

	@Override
	protected void parse(SCPNParser parser) throws ANTLRException {
		parser.parametervalue(this);
	}

	@Override
	protected void checkExpression(List<NetError> errors) {
		// findParameter returns null when there is no net or no values, so the name is then
		// reported as undefined too.
		if(parameterName != null && findParameter(parameterName) == null)
			errors.add(new UndefinedParameterError(entity, parameterName));
	}
}
