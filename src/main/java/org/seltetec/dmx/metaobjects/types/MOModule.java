package org.seltetec.dmx.metaobjects.types;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * A named MO module, the owner of types and relationships.
 */
public class MOModule implements Serializable {
	private String name;

	public MOModule(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Modules are equal when their names are equal.
	 */
	public boolean equals(MOModule module, Hashtable alreadyCompared) {
		if (module == null) {
			return false;
		}
		if (alreadyCompared.containsKey(this)) {
			return true;
		}
		alreadyCompared.put(this, this);
		alreadyCompared.put(module, module);
		return this == module || (name != null && name.equals(module.getName()));
	}
}
