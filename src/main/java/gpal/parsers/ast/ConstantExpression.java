package gpal.parsers.ast;

import gpal.BasicAttributeType;
import gpal.DataType;
import gpal.errors.NetError;

import java.util.List;
import java.util.function.Function;

/** A literal: Integer, Long, Float, Double, String, Boolean, DateTime, or NULL. */
public class ConstantExpression extends AbstractExpression {

	private Object value = null;

	private boolean isNull = false;

	public ConstantExpression(Expression parent) {
		super(parent);
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}

	public void setNull() {
		isNull = true;
	}

	public boolean isNull() {
		return isNull;
	}

	/** NULL has no type of its own. */
	@Override
	public DataType check(List<NetError> errors) {
		if(value instanceof Integer || value instanceof Long) return BasicAttributeType.INT;
		if(value instanceof Float || value instanceof Double) return BasicAttributeType.REAL;
		if(value instanceof String) return BasicAttributeType.STRING;
		if(value instanceof Boolean) return BasicAttributeType.BOOL;
		if(value instanceof DateTime) return BasicAttributeType.DATETIME;
		return null;
	}

	/** A C++ literal, as written (C++ escapes strings alike); a date-time as a DateTime of its text. */
	@Override
	public String toCppString(Function<AbstractExpression, String> cppOf) {
		return value instanceof DateTime ? ((DateTime)value).toCppString() : toString();
	}

	@Override
	public String toString() {
		if(isNull) return "NULL";
		return value instanceof String ? "\"" + value + "\"" : String.valueOf(value);
	}
}
