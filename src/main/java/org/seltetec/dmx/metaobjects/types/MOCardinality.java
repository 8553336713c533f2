package org.seltetec.dmx.metaobjects.types;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * The cardinality of a relationship participant: its arity (one or many) and whether it is
 * optional or mandatory.
 */
public class MOCardinality implements Serializable {
	private boolean many;
	private boolean optional;

	public MOCardinality(boolean many, boolean optional) {
		this.many = many;
		this.optional = optional;
	}

	protected Object clone(Hashtable knownObjects) {
		if (knownObjects.containsKey(this)) {
			return knownObjects.get(this);
		}
		MOCardinality ret = new MOCardinality(many, optional);
		knownObjects.put(this, ret);
		return ret;
	}

	public boolean equals(MOCardinality card, Hashtable alreadyCompared) {
		return card != null && many == card.many && optional == card.optional;
	}
}
