package gpal.parsers.ast;

import gpal.BasicAttributeType;
import gpal.DataType;
import gpal.NestedNamedEntity;
import gpal.RecordTokentype;
import gpal.TokentypeAttributeType;
import gpal.errors.NetError;
import gpal.parsers.expr.ExpressionContainer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;

/**
 * A node of the expression tree that SCPNParser builds. A root node knows its container; every
 * other node reaches it through its parents. check() resolves the node's references, reports what
 * is wrong and returns the type of its value (null when it is unknown, so that no error follows
 * from another).
 */
public abstract class AbstractExpression {

	protected AbstractExpression parent;

	protected ExpressionContainer container;

	protected List<AbstractExpression> children = new ArrayList<AbstractExpression>();

	/** operator token types in source order: the one at i stands between child i and i+1 */
	protected List<Integer> operators = new ArrayList<Integer>();

	public AbstractExpression(AbstractExpression parent) {
		this.parent = parent;
	}

	public AbstractExpression(ExpressionContainer container) {
		this.container = container;
	}

	public void add(AbstractExpression child) {
		children.add(child);
	}

	public Iterator<AbstractExpression> iterateChildren() {
		return children.iterator();
	}

	public AbstractExpression getParent() {
		return parent;
	}

	public ExpressionContainer getContainer() {
		AbstractExpression e = this;
		while(e.container == null && e.parent != null)
			e = e.parent;
		return e.container;
	}

	/** The owner that errors are attached to. */
	protected NestedNamedEntity getEntity() {
		return getContainer() == null ? null : getContainer().getEntity();
	}

	public void setOperator(int operator) {
		operators.add(operator);
	}

	public DataType check(List<NetError> errors) {
		DataType type = null;
		for(AbstractExpression child : children)
			type = child.check(errors);
		return type;
	}

	/**
	 * The type an attribute or parameter type stands for in an expression: a record attribute's
	 * record, a basic type as it is; null for a type that is not resolved.
	 */
	protected static DataType typeOf(DataType t) {
		if(t instanceof TokentypeAttributeType) return ((TokentypeAttributeType)t).getTokentype();
		return t instanceof BasicAttributeType || t instanceof RecordTokentype ? t : null;
	}

	protected static boolean isNumber(DataType t) {
		return t instanceof BasicAttributeType && ((BasicAttributeType)t).isNumeric();
	}

	/** Numbers go together, other types only with themselves; an unknown type with any. */
	protected static boolean compatible(DataType a, DataType b) {
		if(a == null || b == null || a == b || (isNumber(a) && isNumber(b))) return true;
		return a instanceof RecordTokentype && b instanceof RecordTokentype
			&& a.getName().equals(b.getName());
	}

	protected static String operatorText(int op) {
		switch(op) {
		case 31: return "||";
		case 32: return "&&";
		case 33: return "!=";
		case 34: return "==";
		case 35: return "<";
		case 36: return ">";
		case 37: return "<=";
		case 38: return ">=";
		case 39: return "+";
		case 40: return "-";
		case 41: return "*";
		case 42: return "/";
		case 43: return "%";
		case 44: return "!";
		default: return "?";
		}
	}

	/**
	 * The expression as C++ text: the children's text, which cppOf gives, joined by their
	 * operators (C++ writes them alike). cppOf lets a generator give the text of the nodes that
	 * it names itself, such as place references.
	 */
	public String toCppString(Function<AbstractExpression, String> cppOf) {
		StringBuilder buf = new StringBuilder();
		for(int i = 0; i < children.size(); i++) {
			if(i > 0)
				buf.append(i - 1 < operators.size() ? " " + operatorText(operators.get(i - 1)) + " " : ", ");
			buf.append(cppOf.apply(children.get(i)));
		}
		return buf.toString();
	}

	/** The expression as source text, operands joined by their operators. */
	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		for(int i = 0; i < children.size(); i++) {
			if(i > 0)
				buf.append(i - 1 < operators.size() ? " " + operatorText(operators.get(i - 1)) + " " : ", ");
			buf.append(children.get(i));
		}
		return buf.toString();
	}
}
