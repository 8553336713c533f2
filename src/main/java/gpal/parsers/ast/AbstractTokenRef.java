package gpal.parsers.ast;

import gpal.Attribute;
import gpal.DataType;
import gpal.RecordTokentype;
import gpal.errors.NetError;
import gpal.errors.UndefinedAttributeError;
import gpal.errors.UnexpectedAttributeNameError;

import java.util.List;

/**
 * A token or one of its attributes. Dotted access hangs each attribute under the reference before
 * it ("t.a.b": t, child a, its child b); the chain's type is that of its last link.
 */
public abstract class AbstractTokenRef extends Identifier {

	public AbstractTokenRef(AbstractExpression parent, String name) {
		super(parent, name);
	}

	/** The reference's own type, before the attributes that follow it. */
	protected abstract DataType checkOwn(List<NetError> errors);

	@Override
	public DataType check(List<NetError> errors) {
		DataType type = checkOwn(errors);
		for(AbstractExpression child : children)
			type = ((TokenAttributeRef)child).checkAttribute(type, errors);
		return type;
	}

	/** Looks up the attribute that follows a reference of the given type. */
	protected DataType checkAttribute(DataType type, List<NetError> errors) {
		if(type == null) return null;
		if(!(type instanceof RecordTokentype)) {
			errors.add(new UnexpectedAttributeNameError(getEntity(), path()));
			return null;
		}
		Attribute attr = ((RecordTokentype)type).findAttributeByName(name);
		if(attr == null) {
			errors.add(new UndefinedAttributeError(getEntity(), (RecordTokentype)type, name));
			return null;
		}
		DataType t = typeOf(attr.getType());
		for(AbstractExpression child : children)
			t = ((TokenAttributeRef)child).checkAttribute(t, errors);
		return t;
	}

	/** "t.a.b" for b. */
	private String path() {
		return parent instanceof AbstractTokenRef ? ((AbstractTokenRef)parent).path() + "." + name : name;
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder(name);
		for(AbstractExpression child : children)
			buf.append('.').append(child);
		return buf.toString();
	}
}
