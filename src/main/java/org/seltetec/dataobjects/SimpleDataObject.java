package org.seltetec.dataobjects;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The concrete DataObject. Each instance owns its own type, so attributes added with
 * addAttributeValue belong to this object only. Values are plain Java objects (String, Integer,
 * DateHolder, byte[], DataObject[] and so on) and are not checked against the attribute types.
 */
public class SimpleDataObject implements DataObject, Serializable {
	private SDOType type;
	private HashMap values = new HashMap();

	/**
	 * Creates an object with a fresh, empty, non-primitive type of the given name.
	 */
	public SimpleDataObject(String typeName) {
		type = new SDOType(typeName);
		type.isPrimitive = false;
	}

	/**
	 * Creates an object whose own type is a copy of the given type: the same name and attributes.
	 */
	public SimpleDataObject(DOType type) {
		this(type.getName());
		DOAttribute[] atts = type.getAttributes();
		for (int i = 0; atts != null && i < atts.length; i++) {
			try {
				this.type.addAttribute(atts[i]);
			} catch (DataObjectException e) {
				// a well-formed type holds no duplicate or nameless attribute
			}
		}
	}

	public DOType getType() {
		return type;
	}

	public Object getAttributeValue(String name) throws InvalidParameterException {
		type.getAttribute(name);
		return values.get(name);
	}

	public void setAttributeValue(String name, Object value) throws InvalidParameterException {
		type.getAttribute(name);
		values.put(name, value);
	}

	/**
	 * Adds an attribute at the end of this object's own type and sets its value.
	 */
	public void addAttributeValue(String name, Object value, DOType attrType) throws DuplicateAttributeException, InvalidParameterException {
		type.addAttribute(name, attrType);
		values.put(name, value);
	}

	/**
	 * @return A new object with the same type name and attributes, and no values.
	 */
	public SimpleDataObject cloneEmpty() {
		return new SimpleDataObject(type);
	}
}
