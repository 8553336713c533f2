package org.seltetec.dmx.metaobjects.types;

import java.util.Hashtable;
import java.util.Vector;

import org.seltetec.dataobjects.DOAttribute;
import org.seltetec.dataobjects.DOType;
import org.seltetec.dataobjects.DuplicateAttributeException;
import org.seltetec.dataobjects.FixedDOType;
import org.seltetec.dataobjects.InvalidParameterException;

/**
 * An instance of the MO language structure type.
 */
public class MOStructure extends MOType {
	public MOStructure(String name) {
		super(name);
		// Keeps structures out of the name-only equality shortcut that MOType.equals applies to
		// primitives.
		isPrimitive = false;
	}

	public boolean isStructure() {
		return true;
	}

	/**
	 * Add an <b>existing</b> DO attribute to the the Structure. Does <b>not</b> clone the attribute but sets its
	 * owner to this Structure.
	 * 
	 * @param attribute
	 * @throws DuplicateAttributeException
	 * @throws InvalidParameterException
	 */
	public void addAttribute(DOAttribute attribute) throws DuplicateAttributeException, InvalidParameterException {
		// The superclass accepts the attribute because isStructure is true. The owner is set only
		// after a successful add, so a rejected attribute keeps its previous owner.
		super.addAttribute(attribute);
		if (attribute instanceof MOAttribute) {
			// set this Structure as the owner of the new Attribute:
			((MOAttribute) attribute).setOwner(this);
		}
	}

	/**
	 * Returns the attributes of this structure.
	 * 
	 * @see org.seltetec.dataobjects.DOType#getAttributes()
	 */
	public DOAttribute[] getAttributes() {
		DOAttribute[] ret = null;
		Vector allAttributes = new Vector();

		// Despite the name, only own attributes are collected. A null from getOwnAttributes adds
		// nothing.
		addAllElementsTo(allAttributes, getOwnAttributes());

		ret = new DOAttribute[allAttributes.size()];
		allAttributes.copyInto(ret);
		return ret;
	}

	/**
	 * @return The attributes of this structure, Returns empty Vector when there are none.
	 */
	public Vector getAttributeDefinitions() {
		Vector ret = new Vector();
		if (getAttributeCount() > 0) {
			addAllElementsTo(ret, getAttributes());
		}
		return ret;
	}

	/**
	 * @return Returns all attributes that belong to this MOStructure directly. Does not follow the inheritance as
	 *         does the method <code>getAttributes</code>.
	 */
	public MOAttribute[] getOwnAttributes() {
		MOAttribute[] ret = null;
		// Gives null, not an empty array, when there is no attribute vector.
		if (attributes != null) {
			ret = new MOAttribute[attributes.size()];
			attributes.copyInto(ret);
		}
		return ret;
	}

	/**
	 * Compares the two TX-Types by their name, TXIds and their attributes.
	 * 
	 * @param type
	 * @return True if the two types are equal, false otherwise.
	 */
	public boolean equals(DOType type) {
		return equals(type, new Hashtable());
	}

	/**
	 * Compares the two TX-Types by their name, TXIds and their attributes.
	 * 
	 * @param type
	 * @param alreadyCompared
	 *            objects already visited, to stop on cycles
	 * @return True if the two types are equal, false otherwise.
	 */
	public boolean equals(DOType type, Hashtable alreadyCompared) {

		if (alreadyCompared.containsKey(this)) {
			return true;
		}
		else {
			// super.equals compares name, module and object ID, and it also registers both types
			// in the table.
			if (!(super.equals(type, alreadyCompared))) {
				return false;
			}
			else {
				FixedDOType structure2;
				if (type instanceof MOStructure) {
					structure2 = (MOStructure) type;
				} else {
					// cannot be equal:
					return false;
				}
				// For a structure, additionally the attributes are important:
				// the same number of attributes, each with an equal
				// attribute of the same name:

				Vector v1;
				v1 = getAttributeDefinitions();
				if (v1 != null) {
					int count = v1.size();
					MOAttribute mold;

					// Counts must match first. Each own attribute is then looked up by name in the
					// other structure, so the order of the attributes does not matter.
					if (count != structure2.getAttributeCount()) {
						// attributes do not match in size
						return false;
					}
					else {
						if (count == 0) {

							// both have no attributes:
							return true;
						}
						else {
							try {
								for (int i = 0; i < count; i++) {
									// check all attribute
									mold = (MOAttribute) v1.elementAt(i);
									// A lookup that throws InvalidParameterException counts as not
									// equal.
									if (!(mold.equals((MOAttribute)structure2.getAttribute(mold.getName()),alreadyCompared))) {
										// wrong attributes
										return false;
									}
								} // for
								// all attributes are ok:
								return true;
							} catch (InvalidParameterException ipe) {
								return false;
							}
						}
					}
				} // if (v1 != null) {
				else {
					return true;
				}
			}
		}
	}

	public Object clone() {
		return clone(new Hashtable());
	}

	protected Object clone(Hashtable knownObjects) {
		Object ret = null;

		if (knownObjects.containsKey(this)) {
			ret = knownObjects.get(this);
		} else {
			// do not call MOType, otherwise it is difficult to put the object into the knownObjects
			// continue cloning the MOStructure:
			ret = new MOStructure(this.getName());
			// Recorded before the attributes are cloned, so an attribute whose type leads back to
			// this structure gets ret.
			knownObjects.put(this, ret);
			if (ret != null) {
				((MOStructure) ret).setObjectID(getObjectID());
				// Attributes and module are copied by cloneAttributes. The object ID is copied
				// separately above.
				cloneAttributes(((MOStructure) ret), knownObjects);
			}
		}
		return ret;
	}

	/**
	 * Clones the own attributes of this structure into the given structure and sets the same module.
	 * 
	 * @param returnedStructure
	 * @param knownObjects
	 */
	protected Object cloneAttributes(MOStructure returnedStructure, Hashtable knownObjects) {

		MOAttribute att;
		// clone own (i.e. not inherited) attributes:
		MOAttribute[] atts = getOwnAttributes();
		if (attributes != null) {
			for (int i = 0; i < atts.length; i++) {
				// clone the attributes and put them for the cloned Structure:
				att = (MOAttribute) atts[i].clone(knownObjects);
				try {
					// Adding sets the clone as owner. Rejected or duplicate attributes are skipped
					// silently, so the clone can end up with fewer attributes.
					returnedStructure.addAttribute(att);
				} catch (InvalidParameterException ipe) {
				} catch (DuplicateAttributeException dae) {
				}
			} // for
		} // if
		// put the same module:
		if (getModule() != null) {
			// The module is shared, not cloned.
			returnedStructure.setModule(getModule());
		}
		return returnedStructure;
	}

	/**
	 * Retrieves only attributes that belong exclusively to this structure. Does not follow the inheritance as
	 * <code>getAttribute</code>.
	 * 
	 * @see org.seltetec.dataobjects.SDOType#getAttribute(java.lang.String)
	 */
	protected DOAttribute getOwnAttribute(String name) {
		// looks the name up in this structure's own attribute table only
		DOAttribute ret = null;
		// Returns null for a null name or when there is no attribute table.
		if (name != null) {
			if (attributesHash != null) {
				ret = (DOAttribute) attributesHash.get(name);
			}
		}
		return ret;
	}
}
