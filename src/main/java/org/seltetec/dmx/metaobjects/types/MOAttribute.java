package org.seltetec.dmx.metaobjects.types;

import java.io.Serializable;
import java.util.Hashtable;

import org.seltetec.dataobjects.DOAttribute;
import org.seltetec.dataobjects.DOType;

/**
 * An attribute of an MOStructure. It knows its owning structure and, when it takes part in a
 * relationship, the MORelationshipPart that involves it.
 */
public class MOAttribute extends DOAttribute implements Serializable {
	private MOStructure owner = null;
	private MORelationshipPart relationshipPart = null;

	public MOAttribute(String name, DOType type) {
		super(name, type);
	}

	public MOStructure getOwner() {
		return owner;
	}

	public void setOwner(MOStructure owner) {
		this.owner = owner;
	}

	public void setRelationshipPart(MORelationshipPart relationshipPart) {
		this.relationshipPart = relationshipPart;
	}

	/**
	 * @return The owner's object ID and the name, joined by MOType.ID_CONCATINATOR, e.g.
	 * "Person.Address.firstname"; only the name when there is no owner.
	 */
	public String getIdentifier() {
		return (owner == null) ? getName() : owner.getObjectID() + MOType.ID_CONCATINATOR + getName();
	}

	/**
	 * Clones the attribute with its type; an MOType is cloned through knownObjects, other types are
	 * shared. The owner and the relationship part are not cloned: the structure that takes the
	 * clone sets the owner, and MORelationshipPart.clone sets the part.
	 */
	protected Object clone(Hashtable knownObjects) {
		if (knownObjects.containsKey(this)) {
			return knownObjects.get(this);
		}
		MOAttribute ret = new MOAttribute(getName(), getType());
		// recorded before the type is cloned, so a type that leads back here gets this clone
		knownObjects.put(this, ret);
		if (type instanceof MOType) {
			ret.type = (DOType) ((MOType) type).clone(knownObjects);
		}
		return ret;
	}

	/**
	 * Compares name, identifier and type, stopping on cycles through alreadyCompared.
	 */
	public boolean equals(MOAttribute att, Hashtable alreadyCompared) {
		if (att == null) {
			return false;
		}
		if (alreadyCompared.containsKey(this)) {
			return true;
		}
		alreadyCompared.put(this, this);
		alreadyCompared.put(att, att);
		if (this == att) {
			return true;
		}
		if (!getName().equals(att.getName()) || !getIdentifier().equals(att.getIdentifier())) {
			return false;
		}
		DOType type = getType();
		if (type == null) {
			return att.getType() == null;
		}
		if (type instanceof MOType) {
			return ((MOType) type).equals(att.getType(), alreadyCompared);
		}
		return type.equals(att.getType());
	}
}
