package gpal.parsers.ast;

import gpal.DataType;
import gpal.Net;
import gpal.Parameter;
import gpal.ParameterValueContainer;
import gpal.errors.NetError;
import gpal.errors.UndefinedParameterError;
import gpal.modules.InlinedImplementation;
import gpal.parsers.expr.ParameterValue;

import java.util.List;
import java.util.function.Function;

/** "$name": a parameter of the module whose implementation holds the expression. */
public class Parametername extends Identifier {

	public Parametername(Expression parent, String name) {
		super(parent, name);
	}

	@Override
	public DataType check(List<NetError> errors) {
		Parameter p = getContainer().findParameter(name);
		if(p == null) {
			errors.add(new UndefinedParameterError(getEntity(), name));
			return null;
		}
		return typeOf(p.getType());
	}

	/** The value that the instance, whose inlined implementation holds the expression, gives. */
	@Override
	public String toCppString(Function<AbstractExpression, String> cppOf) {
		return valueOf(getContainer().getNet(), name);
	}

	/**
	 * The value that the instance inlined as net (or as the net holding it) gives the parameter: a
	 * constant, or in turn the value of "$name" in the net holding the instance; else the default.
	 */
	private static String valueOf(Net net, String name) {
		while(!(net instanceof InlinedImplementation)) net = net.getParentNet();
		ParameterValueContainer values = net.getValues();
		Parameter p = values.getParameter(name);
		ParameterValue v = values.get(p);
		if(v == null) return p.getDefaultValueStr();
		if(v.getParameterName() != null) return valueOf(net.getParentNet(), v.getParameterName());
		return v.getConstant().toCppString(null);
	}

	@Override
	public String toString() {
		return "$" + name;
	}
}
