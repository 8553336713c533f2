package org.seltetec.dataobjects;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The concrete DOType, and the twelve primitive types. A type whose name is one of the primitive
 * names is primitive. Attributes keep the order in which they were added.
 * Equality with another DOType goes by name through equals(DOType); Object.equals stays identity.
 */
public class SDOType implements FixedDOType, Serializable, Cloneable {
	private static final String[] PRIMITIVE_NAMES = { "String", "Int16", "Int32", "Int64", "Double", "Float",
			"Boolean", "Date", "DateTime", "BigInt", "BigFloat", "Opaque" };

	public static final SDOType STRING = new SDOType("String");
	public static final SDOType INT16 = new SDOType("Int16");
	public static final SDOType INT32 = new SDOType("Int32");
	public static final SDOType INT64 = new SDOType("Int64");
	public static final SDOType DOUBLE = new SDOType("Double");
	public static final SDOType FLOAT = new SDOType("Float");
	public static final SDOType BOOLEAN = new SDOType("Boolean");
	public static final SDOType DATE = new SDOType("Date");
	public static final SDOType DATETIME = new SDOType("DateTime");
	public static final SDOType BIGINT = new SDOType("BigInt");
	public static final SDOType BIGFLOAT = new SDOType("BigFloat");
	public static final SDOType OPAQUE = new SDOType("Opaque");

	protected String name;
	protected boolean isPrimitive;
	/** The attributes in order; null until the first attribute is added. */
	protected Vector attributes = null;
	/** The attributes by name; null until the first attribute is added. */
	protected Hashtable attributesHash = null;

	public SDOType(String name) {
		this.name = name;
		this.isPrimitive = Arrays.asList(PRIMITIVE_NAMES).contains(name);
	}

	public String getName() {
		return name;
	}

	public boolean isPrimitive() {
		return isPrimitive;
	}

	public boolean isCollection() {
		return false;
	}

	public DOType getRealType() {
		return this;
	}

	public int getAttributeCount() {
		return (attributes == null) ? 0 : attributes.size();
	}

	public DOAttribute[] getAttributes() {
		DOAttribute[] ret = new DOAttribute[getAttributeCount()];
		if (attributes != null) {
			attributes.copyInto(ret);
		}
		return ret;
	}

	public String[] getAttributeNames() {
		DOAttribute[] atts = getAttributes();
		String[] ret = new String[atts.length];
		for (int i = 0; i < atts.length; i++) {
			ret[i] = atts[i].getName();
		}
		return ret;
	}

	public DOAttribute getAttribute(String name) throws InvalidParameterException {
		DOAttribute ret = (attributesHash == null || name == null) ? null : (DOAttribute) attributesHash.get(name);
		if (ret == null) {
			throw new InvalidParameterException("Unknown attribute '" + name + "' in type " + getName());
		}
		return ret;
	}

	public void addAttribute(String name, DOType type) throws DuplicateAttributeException, InvalidParameterException {
		addAttribute(new DOAttribute(name, type));
	}

	public void addAttribute(DOAttribute attribute) throws DuplicateAttributeException, InvalidParameterException {
		if (attribute == null || attribute.getName() == null) {
			throw new InvalidParameterException("Missing attribute or attribute name for type " + getName());
		}
		if (attributes == null) {
			attributes = new Vector();
			attributesHash = new Hashtable();
		}
		if (attributesHash.containsKey(attribute.getName())) {
			throw new DuplicateAttributeException("Attribute '" + attribute.getName() + "' already in type " + getName());
		}
		attributes.addElement(attribute);
		attributesHash.put(attribute.getName(), attribute);
	}

	public boolean equals(DOType type) {
		return type != null && name != null && name.equals(type.getName());
	}

	/**
	 * @return A copy with the same name and its own attribute collections, holding the same attributes.
	 */
	public Object clone() {
		try {
			SDOType ret = (SDOType) super.clone();
			if (attributes != null) {
				ret.attributes = (Vector) attributes.clone();
				ret.attributesHash = (Hashtable) attributesHash.clone();
			}
			return ret;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	public String toString() {
		return name;
	}
}
