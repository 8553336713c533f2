package org.seltetec.dmx.metaobjects.types;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * The attribute to be taken into the relationship, the class to which the re-
 * lationship is involved, and the cardinalities (arity, and optional/mandatory
 * nature) of each participant in a relationship. These are the individual
 * beads on the necklace.
 * 
 */
public class MORelationshipPart implements Serializable {
    static final long serialVersionUID = -6296735259334162497L;
	
	private MOAttribute involvedAttribute = null;
	private MOCardinality cardinality = null;
	private MORelationship relationship = null;
	
	public MOAttribute getInvolvedAttribute() {
		return involvedAttribute;
	}

	/**
	 * Sets the involved attribute and registers this part with it.
	 * @param att
	 */
	public void setInvolvedAttribute(MOAttribute att) {
		// att must not be null. The part registers itself on the attribute, so the link runs in
		// both directions.
		this.involvedAttribute = att;
		// set this MORelationshipPart to the attribute:
		att.setRelationshipPart(this);
	}

	public MOCardinality getCardinality() {
		return cardinality;
	}

	/**
	 * @param cardinality
	 */
	public void setCardinality(MOCardinality cardinality) {
		this.cardinality = cardinality;
	}

	/**
	 * Every MORelationshipPart <b>must</b> know its owning MORelationship.
	 * @return the owning relationship
	 */
	public MORelationship getRelationship() {
		return relationship;
	}

	/**
	 * Sets the relationship to the given relationship. This method
	 * does <b>not</b> modify the given MORelationship to auto-
	 * matically include this MORelationshipPart.
	 * @param relationship
	 */
	public void setRelationship(MORelationship relationship) {
		// This link is one-sided. MORelationship.addParticipant is the method that sets both
		// sides.
		this.relationship = relationship;
	}

	/**
	 * @return The owner of the involved attribute, or null if there is no involved attribute.
	 */
	public MOStructure getInvolvedClass() {
		return getInvolvedAttribute() == null ? null : getInvolvedAttribute().getOwner();
	}
	
	public Object clone() {
		return clone(new Hashtable());
	}
	
	protected Object clone(Hashtable knownObjects) {
		if (knownObjects.containsKey(this)) {
			return knownObjects.get(this);
		}
		else {
			MORelationshipPart ret = new MORelationshipPart();
			// Registered before the members are cloned, so a path that leads back to this part
			// returns ret.
			knownObjects.put(this, ret);
			
			if (getInvolvedAttribute() != null) {
				ret.setInvolvedAttribute((MOAttribute) getInvolvedAttribute().clone(knownObjects));
			}
			if (getCardinality() != null) {
				ret.setCardinality((MOCardinality) getCardinality().clone(knownObjects));
			}
			// The relationship may be unset, like the other fields. When MORelationship.clone
			// started the copy, the table already maps it to that clone.
			if (getRelationship() != null) {
				ret.setRelationship((MORelationship) getRelationship().clone(knownObjects));
			}
			
			return ret;
		}
	}	



    /**
     * Compares the two MORelationshipParts by their cardinality, involved attribute
     * and their relationship.
     * 
     * @param part
     * @return True if both parts are equal
     */
    public boolean equals(MORelationshipPart part) {
        return equals(part, new Hashtable());
    }
    
	/**
	 * Compares two relationship parts by their cardinality, involved attribute
	 * and their relationship.
	 * @param part2
	 * @param comparedClasses objects already visited, to stop on cycles
	 * @return True if both parts are equal
	 */
	public boolean equals(MORelationshipPart part2, Hashtable comparedClasses) {
        if (comparedClasses.containsKey(this)) {
            return true;
        }
        // Both parts are marked before the recursive calls, so the path through the relationship
        // back to its parts ends at the check above.
        comparedClasses.put(this, this);
        comparedClasses.put(part2, part2);
        
		// part2 must not be null.
		if (this.getInvolvedAttribute() == null) {
			if (part2.getInvolvedAttribute() != null) {
				return false;
			}
		}
		else {
			if(!(this.getInvolvedAttribute().equals(part2.getInvolvedAttribute(),comparedClasses))) {
				return false;
			}
		}
		if (this.getRelationship() == null) {
			if (part2.getRelationship() != null) {
				return false;
			}
		}
		else {
			// This re-enters MORelationship.equals, and the shared table keeps the recursion
			// finite.
			if(!(this.getRelationship().equals(part2.getRelationship(),comparedClasses))) {
				return false;
			}
		}
		if (this.getCardinality() == null) {
			if (part2.getCardinality() != null) {
				return false;
			}
		}
		else {
			if(!(this.getCardinality().equals(part2.getCardinality(),comparedClasses))) {
				return false;
			}
		}
		return true;
	}


	
}
