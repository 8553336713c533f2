package org.seltetec.dmx.metaobjects.types;

import java.util.Hashtable;
import java.util.Vector;

/**
 * An MO enumeration type: a type with a list of possible values.
 */
public class MOEnumeration extends MOType {
	private Vector values = new Vector();

	public MOEnumeration(String name) {
		super(name);
	}

	/**
	 * @return The possible values; the Vector itself, so values are added to it.
	 */
	public Vector getValues() {
		return values;
	}

	public boolean isEnumeration() {
		return true;
	}

	/**
	 * Clones the enumeration with its ID, module and values.
	 */
	protected Object clone(Hashtable knownObjects) {
		if (knownObjects.containsKey(this)) {
			return knownObjects.get(this);
		}
		MOEnumeration ret = new MOEnumeration(getName());
		knownObjects.put(this, ret);
		ret.setObjectID(getObjectID());
		ret.setModule(getModule());
		ret.values.addAll(values);
		return ret;
	}
}
