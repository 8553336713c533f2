/*
 * Pairs an attribute's name with its DOType, both given to the constructor and read back through
 * plain getters.
 */
package org.seltetec.dataobjects;

import java.io.Serializable;

/**
 * A named, typed attribute of a DOType.
 */
public class DOAttribute implements Serializable {
	protected String name;
	protected DOType type;

	public DOAttribute(String name, DOType type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public DOType getType() {
		return type;
	}
}
