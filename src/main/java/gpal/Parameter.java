/*
 * A declared module parameter whose type is resolved in two steps. The constructor picks a basic
 * type by name or else a DummyAttributeType placeholder. prepare later looks the name up through
 * the owner's net, so record tokentypes become known only after that.
 */
package gpal;

import org.w3c.dom.Element;

/**
 * A parameter of a module: <code>&lt;parameter name dataType description defaultValue&gt;</code>.
 */
public class Parameter {
	private Parameterizable owner;
	private String name;
	private String typeName;
	private DataType type;
	private String description;
	private String defaultValue;

	public Parameter(Parameterizable owner, Element elem) {
		this(owner, elem.getAttribute("name"), elem.getAttribute("dataType"),
				elem.getAttribute("description"), elem.getAttribute("defaultValue"));
	}

	public Parameter(Parameterizable owner, String name, String typeName,
			String description, String defaultValue) {
		this.owner = owner;
		this.name = name;
		this.typeName = typeName;
		this.description = description;
		this.defaultValue = defaultValue;
		DataType basic = BasicAttributeType.forName(typeName);
		// Until prepare finds the name, hasKnownType stays false and the container's check reports
		// the type as unknown.
		this.type = basic != null ? basic : new DummyAttributeType(typeName);
	}

	public Parameterizable getOwner() {
		return owner;
	}

	public String getName() {
		return name;
	}

	/** The type; a DummyAttributeType while the type name is unknown. */
	public DataType getType() {
		return type;
	}

	public boolean hasKnownType() {
		return !(type instanceof DummyAttributeType);
	}

	public String getDescription() {
		return description;
	}

	public String getDefaultValueStr() {
		return defaultValue;
	}

	public boolean hasDefaultValue() {
		// A default of only whitespace counts as no default.
		return defaultValue != null && defaultValue.trim().length() > 0;
	}

	/** Resolves a record tokentype name through the owner's net. */
	public void prepare() {
		// This returns early when the type is already known, or when the owner has no parent net
		// to search.
		if(hasKnownType() || !(owner instanceof NestedNamedEntity)) return;
		Net net = ((NestedNamedEntity)owner).getParentNet();
		DataType dt = net == null ? null : net.findDataTypeByName(typeName);
		// If nothing is found, the placeholder stays, so the error surfaces in check rather than
		// here.
		if(dt != null) type = dt;
	}

	@Override
	public String toString() {
		return "Parameter[" + name + ": " + typeName + "]";
	}
}
