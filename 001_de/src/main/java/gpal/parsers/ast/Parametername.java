package gpal.parsers.ast;

import gpal.DataType;
import gpal.Parameter;
import gpal.errors.NetError;
import gpal.errors.UndefinedParameterError;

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

	/** The parameter by its name, which the code of a module implementation declares. */
	@Override
	public String toCppString(Function<AbstractExpression, String> cppOf) {
		return name;
	}

	@Override
	public String toString() {
		return "$" + name;
	}
}
