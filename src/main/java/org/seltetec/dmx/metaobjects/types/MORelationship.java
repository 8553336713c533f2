package org.seltetec.dmx.metaobjects.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.seltetec.dataobjects.DataObjectException;

/**
 * A MO language relationship. Basically an tuple of elements [MORelationshipPart]
 * Together with the MORelationship parts, this serves as an intermediate (internal) representation of
 * the M-O-Language.
 */
public class MORelationship implements Serializable {
    static final long serialVersionUID = 433173905780871282L;
	/**
	 * The special character to be used to concatenate the module name and the
	 * relationship name in its fully qualified form. For example, a
	 * String that represents a fully qualified name could look like:
	 * "MyModule:Address".
	 */
	public final static String FULLNAME_CONCATINATOR = ":";
	
	private String name = null;
	private Vector participants = null;
	private Vector attributes = null;
	private MOModule module = null;
	
	/**
	 * @return Name of the relationship.
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Form a relationship between those two classes. 
	 * @return Vector of MORelationshipPart
	 */
	public Vector getParticipants() {
		return participants;
	}

	/**
	 * The classes participating in this Relationship. In special cases,
	 * this may be the same class.
	 * @param participants Vector of MORelationshipPart
	 */
	public void setParticipants(Vector participants) {
		this.participants = participants;
	}

	/**
	 * Vector of duplicated DOAttributes included in the relationship. See
	 * MO language definition.
	 * @return Vector of DOAttribute
	 */
	public Vector getAttributes() {
		return attributes;
	}

	/**
	 * @param attributes  Vector of DOAttribute
	 */
	public void setAttributes(Vector attributes) {
		this.attributes = attributes;
	}

	/**
	 * @param module
	 */
	public void setModule(MOModule module) {
		this.module = module;
	}

	/**
	 * @return Module of this Relationship.
	 */
	public MOModule getModule() {
		return module;
	}

	/**
	 * Default constructor.
	 */
	public MORelationship() {
		// Both vectors exist from construction on, so the getters return non-null until a setter
		// replaces them with null.
		super();
		// create the vectors:
		setParticipants(new Vector());
		setAttributes(new Vector());

	}
	
	/**
	 * Constructor with name.
	 * @param name
	 */
	public MORelationship(String name) {
		this();
		setName(name);
	}
	
	/**
	 * Convenience function.
	 * @return The name of the module this is a part of, or an empty String if there is no module.
	 */
	public String getModuleName() {
		// Yields "" rather than null when there is no module; getFullyQualifiedName tests for ""
		// to decide whether to add a prefix.
		return getModule() != null ? getModule().getName() : "";
	}	
	
	/**
	 * Adds a participant, assigns this relationship to the participant and finally
	 * adds it to the container. It would be safe to add participants through this
	 * method only.
	 * @param part
	 * @throws DataObjectException Thrown when there are more that two participants.
	 */
	public void addParticipant(MORelationshipPart part) throws DataObjectException {
		// check number of participants
		if (getParticipants().size() < 2) {
			// Reaching here means at most one participant is held. The back-reference is set only
			// after the part has been added.
			getParticipants().addElement(part);
			part.setRelationship(this);
		}
		else {
			// On a third participant the list stays unchanged and the part's relationship is left
			// as it was.
			throw new DataObjectException("Not more than two participants in one relationship allowed !");
		}
	}
	
	/**
	 * Adds an existing MOAttribute to the participant without changing the current owner.
	 * @param attribute
	 */
	public void addAttribute(MOAttribute attribute) {
		// Only the list is extended; the attribute's owner is not changed.
		getAttributes().addElement(attribute);
	}
	
	/**
	 * @return Returns all attributes that belong to this MORelationship directly. Does not follow the
	 * inheritance as does the method <code>getAttributes</code>.
	 */
	public MOAttribute[] getOwnAttributes() {
		MOAttribute[] ret = null;
		ret = new MOAttribute[getAttributes().size()];
		// Returns a new array, so changing it does not change the relationship. An element that is
		// not an MOAttribute makes the copy throw ArrayStoreException.
		getAttributes().copyInto(ret);
		return ret;
	}
	
	/**
	 * Compares the two MORelationships by their name and by its attributes
	 * @param relationship
	 * @return True if the two relationship are equal, false otherwise.
	 */
	public boolean equals(MORelationship relationship) {
		// This overloads rather than overrides Object.equals. Hashtable, Vector.contains and
		// similar callers still compare by identity.
		return equals(relationship, new Hashtable());
	}
	

	public Object clone() {
		return clone(new Hashtable());
	}	


    /**
     * Compares the two MORelationships by their name, participants, attributes and module.
     * 
     * @param relationship
     * @param alreadyCompared objects already visited, to stop on cycles
     * @return True if the two relationships are equal, false otherwise.
     */
    protected boolean equals(MORelationship relationship, Hashtable alreadyCompared) {
        // A shared table lets cycles terminate: an object seen before is assumed equal. Both sides
        // are registered before any recursion, so parts that point back to this relationship stop
        // here.
        if (alreadyCompared.containsKey(this)) {
            return true;
        }
        alreadyCompared.put(this, this);
        alreadyCompared.put(relationship, relationship);

        if (this == relationship) {
            return true;
        }
        // The name of this relationship must not be null.
        if (!(getName().equals(relationship.getName()))) {
            return false;
        }

        // check the participants
        Vector participantsA = getParticipants();
        Vector participantsB = relationship.getParticipants();
        
        if (participantsA != null) {
            if (participantsB == null) {
                return false;
            }
            if (participantsA.size() != participantsB.size()) {
                return false;
            }
            Enumeration enumA = participantsA.elements();
            Enumeration enumB;
            MORelationshipPart partA, partB;
            boolean searchHit;
            // Both sides must hold the same number of participants, and every participant of this
            // must match some participant of the other.
            while (enumA.hasMoreElements()) {
                partA = (MORelationshipPart) enumA.nextElement();
                searchHit = false;
                enumB = participantsB.elements();
                while(enumB.hasMoreElements()) {
                    partB = (MORelationshipPart) enumB.nextElement();
                    if (partA.equals(partB, alreadyCompared)) {
                        searchHit = true;
                    }
                }
                if (searchHit == false) {
                    return false;
                }
            } // while
        }
        else if (participantsB != null) {
            return false;
        }
        
        // check the attributes
        Vector attributesA = getAttributes();
        Vector attributesB = relationship.getAttributes();
        
        if (attributesA != null) {
            if (attributesB == null) {
                return false;
            }
            if (attributesA.size() != attributesB.size()) {
                return false;
            }
            Enumeration enumA = attributesA.elements();
            Enumeration enumB;
            MOAttribute attA, attB;
            boolean searchHit;
            // The attributes follow the same rule as the participants.
            while (enumA.hasMoreElements()) {
                attA = (MOAttribute) enumA.nextElement();
                searchHit = false;
                enumB = attributesB.elements();
                while(enumB.hasMoreElements()) {
                    attB = (MOAttribute) enumB.nextElement();
                    if (attA.equals(attB, alreadyCompared)) {
                        searchHit = true;
                    }
                }
                if (searchHit == false) {
                    return false;
                }
            } // while
        }
        else if (attributesB != null) {
            return false;
        }

        // The module is compared when this side has one. When this module is null, the other
        // module must be null too.
        if (getModule() != null) {
        	if (!(getModule().equals(relationship.getModule(), alreadyCompared))) {
        		return false;
        	}
        }
        else if (relationship.getModule() != null) {
        	return false;
        }
        return true;
    }	

	protected Object clone(Hashtable knownObjects) {
		
		if (knownObjects.containsKey(this)) {
			return knownObjects.get(this);
		}
		else {
			MORelationship ret = new MORelationship();
			// The clone is registered before its parts are cloned. A part whose clone leads back
			// to this relationship then receives ret instead of recursing forever.
			knownObjects.put(this, ret);
			ret.setName(getName());
			if (getModule() != null) {
				// The module is shared, not cloned.
				ret.setModule(getModule());
			}
			Enumeration enumeration;
			if (getParticipants() != null) {
				enumeration = getParticipants().elements();
				MORelationshipPart part;
				while (enumeration.hasMoreElements()) {
					part = (MORelationshipPart) enumeration.nextElement();
					try {
						ret.addParticipant((MORelationshipPart) part.clone(knownObjects));
					}
					catch (DataObjectException doe) {
						// participants beyond the second are dropped
					}
				}
			}
			if (getAttributes() != null) {
				enumeration = getAttributes().elements();
				MOAttribute attr;
				while (enumeration.hasMoreElements()) {
					attr = (MOAttribute) enumeration.nextElement();
					// The shared table keeps an attribute reached through several paths to one
					// clone.
					ret.addAttribute((MOAttribute) attr.clone(knownObjects));
				}
			}
			return ret;
		}
	}
	
	/**
	 * This method is only there for convenience. Returns a Fully qualified Name for this MORelationship.
	 * It will be composed out of the name of the module to which the relationship belongs
	 * and the name of the relationship. Both names are concatenated
	 * by a :
	 * @return for example "Module:MORelationshipname". If there is no Module
	 * associated with the Relationship, only the name of the relationship is returned.
	 */
	public String getFullyQualifiedName() {
		StringBuffer buf =  new StringBuffer("");
		String moduleName = getModuleName();
		if (!moduleName.equals("")) {
			buf.append(moduleName);
			buf.append(FULLNAME_CONCATINATOR);
		}
		// For module "MyModule" and name "Address" this gives "MyModule:Address". With no module
		// it gives just "Address".
		buf.append(this.getName());
		return buf.toString();
	}	
	
}
