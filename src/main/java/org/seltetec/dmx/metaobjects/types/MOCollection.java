package org.seltetec.dmx.metaobjects.types;

import java.util.Hashtable;

import org.seltetec.dataobjects.DOType;

/**
 * An MO collection type: a collection of elements of one element type.
 */
public class MOCollection extends MOType {
	private DOType elementType;

	public MOCollection(String name, DOType elementType) {
		super(name);
		this.elementType = elementType;
	}

	public DOType getElementType() {
		return elementType;
	}

	public boolean isCollection() {
		return true;
	}

	/**
	 * Clones the collection with its ID and module; an MOType element type is cloned through
	 * knownObjects, any other is shared.
	 */
	protected Object clone(Hashtable knownObjects) {
		if (knownObjects.containsKey(this)) {
			return knownObjects.get(this);
		}
		MOCollection ret = new MOCollection(getName(), elementType);
		knownObjects.put(this, ret);
		ret.setObjectID(getObjectID());
		ret.setModule(getModule());
		if (elementType instanceof MOType) {
			ret.elementType = (DOType) ((MOType) elementType).clone(knownObjects);
		}
		return ret;
	}
}
