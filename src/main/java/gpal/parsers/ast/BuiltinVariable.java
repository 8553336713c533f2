package gpal.parsers.ast;

import gpal.BasicAttributeType;
import gpal.DataType;
import gpal.errors.NetError;

import java.util.List;
import java.util.function.Function;

/**
 * fireCount and Id (ints), NOW (the model time, a date-time) and TAB (a tab in a log line, a
 * string).
 */
public class BuiltinVariable extends AbstractExpression {

	private String name;

	public BuiltinVariable(Expression parent, String name) {
		super(parent);
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public DataType check(List<NetError> errors) {
		if(name.equals("NOW")) return BasicAttributeType.DATETIME;
		if(name.equals("TAB")) return BasicAttributeType.STRING;
		return BasicAttributeType.INT;
	}

	/** TAB as a string literal; the others by their name, which the runtime provides. */
	@Override
	public String toCppString(Function<AbstractExpression, String> cppOf) {
		return name.equals("TAB") ? "\"\\t\"" : name;
	}

	@Override
	public String toString() {
		return name;
	}
}
