/*
 * Holds one attribute of a record tokentype: its owner, name and type. A type given only by name
 * is resolved in prepare(), and check() then reports any name that stayed unresolved, so prepare
 * must run before check.
 */
package gpal;

import gpal.errors.NetError;
import gpal.errors.UnknownAttributeTypeError;

import java.util.List;

/**
 * A named attribute of a record tokentype.
 */
public class Attribute extends NestedNamedEntity {
	private RecordTokentype owner;
	private DataType type;
	private String unknownType = null;

	public Attribute(RecordTokentype owner, String name, DataType type) {
		this.owner = owner;
		this.name = name;
		this.type = type;
	}

	public RecordTokentype getOwner() {
		return owner;
	}

	public DataType getType() {
		return type;
	}

	/**
	 * Replaces a type known only by name with the basic type or the record
	 * tokentype of that name.
	 */
	@Override
	public void prepare() {
		// Only a name placeholder needs resolving; a type already resolved returns at once, so a
		// second call changes nothing.
		if(!(type instanceof DummyAttributeType)) return;
		String typeName = type.getName();
		DataType resolved = BasicAttributeType.forName(typeName);
		Net net = owner.getParentNet();
		// A basic type wins over a record tokentype of the same name, and an owner outside a net
		// can resolve only basic names.
		if(resolved == null && net != null) {
			RecordTokentype rtt = net.findTokentypeByName(typeName);
			if(rtt != null) resolved = new TokentypeAttributeType(rtt);
		}
		if(resolved == null) {
			unknownType = typeName;
		} else {
			type = resolved;
			unknownType = null;
		}
	}

	@Override
	public List<NetError> check() {
		List<NetError> errors = super.check();
		if(unknownType != null)
			errors.add(new UnknownAttributeTypeError(owner, this, unknownType));
		return errors;
	}

	@Override
	public Net getRootNet() {
		return owner.getRootNet();
	}

	@Override
	public String toString() {
		return "Attribute[" + owner.getName() + "." + getName() + ": " + type.getName() + "]";
	}
}
