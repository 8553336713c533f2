package org.seltetec.dmx.metaobjects.types;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.seltetec.dataobjects.DOAttribute;
import org.seltetec.dataobjects.DOType;
import org.seltetec.dataobjects.DuplicateAttributeException;
import org.seltetec.dataobjects.InvalidParameterException;
import org.seltetec.dataobjects.SDOType;

/**
 * The common ancestor of all other MO datatypes.
 * Provides the framework for things like containing and owning entities.
 * Actually contains an implementation of the TX-DOType.
 * Includes an attribute which holds the identifier 
 * that can be used in a TXID.  
 * An instance of this type or one of its subtypes
 * represents a data type in memory.
 * 
 */
public class MOType extends SDOType implements Cloneable {

    /**
     * The character to be used to concatenate sub IDs to form a TX information set ID.
     * For example, a String that represents a TX information ID
     * could look like "myCustomer.Person.Address.firstname".
     */
    public final static String ID_CONCATINATOR = ".";
    /**
     * By definition all MOTypes start out with this.
     */
    public final static long DEFAULT_VERSION = 1L;
    
    /**
     * The special character to be used to concatenate the module name and the
     * type name in its fully qualified form. For example, a
     * String that represents a fully qualified name could look like:
     * "MyModule:Address".
     */
    public final static String FULLNAME_CONCATINATOR = ":";

    /**
     * Identifier of this type; initially its name.
     */
    private String classID = null;
    
    /**
     * Reference to the module which owns this type.
     */
    private MOModule module = null;
    
    /**
     * @param name
     */
    public void setName(String name) {
    	// Only the name changes, not classID. For example, MOType("A") renamed with setName("B")
    	// still reports object ID "A".
    	this.name = name;
    }
    
    public String getClassID() {
        return classID;
    }

    /**
     * @param classID
     */
    public void setClassID(String classID) {
        this.classID = classID;
    }

    /**
     * Every MOType <b>must</b> have a reference to the module it belongs to.
     * @param module
     */
    public void setModule(MOModule module) {
        this.module = module;
    }

    /**
     * @return Module of this type.
     */
    public MOModule getModule() {
        return module;
    }

    /**
     * @param name
     */
    public MOType(String name) {
        super(name);
        // The class ID starts out as the name, so the object ID equals the name until one of them
        // is changed.
        setClassID(name);
        // TX-Specific:
        this.isPrimitive = false;
    }
    
    /**
     * Convenience function.
     * @return The name of the module this is a part of, or an empty String if there is no module.
     */
    public String getModuleName() {
        return getModule() != null ? getModule().getName() : "";
    }
    
    /**
     * Per default, the real type is always this object.
     * @see org.seltetec.dataobjects.DOType#getRealType()
     */
    public MOType getRealType() {
        return this;
    }

    
    /**
     * The Identifier of a simple DOType is his name, unless
     * a class ID is set.
     * @return the class ID, or the name if there is none
     */
    public String getObjectID() {
        // Falls back to the name when classID is null, for example after cloneEmpty.
        String myId = "";
        if (getClassID() != null) {
            myId = getClassID();
        } else {
            // no ID set,
            // return its name as the ID:
            myId = getName();
        }
        return myId;
    }
    
    public void setObjectID(String id) {
        setClassID(id);
    }

    /**
     * Per default, a type is neither a collection,
     * an enumeration, an atomic type, a structure, 
     * a class nor an alias.
     * @see org.seltetec.dataobjects.DOType#isCollection()
     */
    public boolean isCollection() {
        return false;
    }
    
    public boolean isEnumeration() {
    	return false;
    }
    
    public boolean isAtomic() {
        return false;
    }

    public boolean isAlias() {
        return false;
    }

    public boolean isStructure() {
        return false;
    }

    public boolean isClass() {
        return false;
    }

    /**
     * Constructs an attribute through <code>createAttribute</code> and adds this attribute
     * to this type. 
     * <b>Attributes can only be put into structure types.</b> 
     *   
     * @see org.seltetec.dataobjects.DOType#addAttribute(java.lang.String)
     */
    public void addAttribute(String name, DOType type) throws DuplicateAttributeException, InvalidParameterException {
        // createAttribute decides the concrete attribute class; subclasses may override it.
        addAttribute(createAttribute(name,type));
    }

    /**
     * Add the attribute. This is a service method
     * for <code>addAttribute (String, DOType)</code>
     * which creates an MOAttribute implicitly. 
     * @param attribute
     * @throws DuplicateAttributeException
     * @throws InvalidParameterException Thrown if this type is not a structure.
     */
    public void addAttribute(DOAttribute attribute) throws DuplicateAttributeException, InvalidParameterException {
        // Perform a sanity checking here:
        if (this.isStructure() == false) {
        	// Only types whose isStructure returns true may hold attributes, and MOStructure is
        	// such a type.
        	throw new InvalidParameterException("Cannot add attributes to this type");
        }
        super.addAttribute(attribute);
    }
    
    /**
     * Compares the two TX-Types by their name, module and TXIds.
     * @param type
     * @return True if the two types are equal, false otherwise.
     */
    public boolean equals(DOType type) {
        return equals(type, new Hashtable());
    }
    
    /**
     * Compares the two TX-Types by their name, module and TXIds.
     * @param type
     * @return True if the two types are equal, false otherwise.
     */
    public boolean equals(DOType type, Hashtable alreadyCompared) {
        // returns true if both types are equal
        // this is only the case if both types
        // have the same name, module and ID or
        // otherwise are the same instance
        
        if (type == null) {
            // A null type is never equal, and it is rejected before the table is touched.
            return false;
        }
        if (alreadyCompared.containsKey(this)) {
            return true;
        }
        
        // Both types are marked before the module comparison recurses, so cycles through modules
        // end at the check above.
        alreadyCompared.put(this, this);
        alreadyCompared.put(type, type);
        
        if (this == type) {
            return true;
        }
        // The name of this type must not be null.
        if (!(getName().equals(type.getName()))) {
            return false;
        }
        
        // Two primitives with the same name are equal whatever their modules and IDs.
        if (isPrimitive() && type.isPrimitive()) {
            // primitives are equal if they
            // have the same name
            return true;
        }
        
        // compare only TX types:
        if (!(type instanceof MOType)) {
            // A non-MO type with the same name is never equal.
            return false;
        }
        MOType type2 = (MOType) type;
        
        // check the module pointers. The way it is done
        // here will force the modules to be equal !            
        
        if (getModule() != null) {

            if (!(getModule().equals(type2.getModule(), alreadyCompared))) {
                return false;
            }
        }
        else {
            if (type2.getModule() != null) {
                return false;
            }
        }


        // Instance is identified by the ID:
        if (!(getObjectID().equals(type2.getObjectID()))) {
            return false;
        }
 
        return true;
    }
    
    /**
     * @return A clone of this type without its class ID. First clones this object,
     * and then calls <code>clearVariables</code>.
     */
    public MOType cloneEmpty() {
        MOType ret = null;
        ret = (MOType) clone();
        if (ret != null) {
            // The class ID is cleared on the clone only. A type "Address" with ID "X1" yields a
            // clone whose object ID is "Address".
            ret.clearVariables();
        }
        return ret;
    }
    
    /**
     * Clones the type with its name, ID and module.
     * @return The cloned object.
     */
    public Object clone() {
        return clone(new Hashtable());
    }
    
    
    /**
     * Clones the type with its name, ID and module.
     *  - Protected, so that it can be overriden by subclasses which change the object hierarchy 
     *  - Empty types without attributes.
     * @return The cloned object, or the clone already made for this object.
     */
    protected Object clone(Hashtable knownObjects) {
        Object ret = null;
        
        if (knownObjects.containsKey(this)) {
            ret = knownObjects.get(this);
        }
        else {
            ret = new MOType(this.getName());
            // Registered before the fields are set, so any recursion that reaches this type again
            // gets the same clone.
            knownObjects.put(this, ret);
            if (ret != null) {
                ((MOType) ret).setObjectID(this.getObjectID());
            }
            // The module is shared, not cloned. Attributes are not copied at this level.
            if (getModule() != null) {
                ((MOType) ret).setModule(getModule());
            }
        }
        return ret;
    }
    
    /**
     * Convenience method.
     * @param destination
     * @param source
     */
    protected void addAllElementsTo(Vector destination, Enumeration source) {
        Object element;
        while (source.hasMoreElements()) {
            element = source.nextElement();
            destination.addElement(element);
        }
    }

    /**
     * Convenience method.
     * @param destination
     * @param source
     */
    protected void addAllElementsTo(Vector destination, Object[] source) {
        // A null array adds nothing.
        if (source == null) return;
        Object element;
        for (int i = 0; i < source.length; i++) {
            element = source[i];
            destination.addElement(element);
        }
    }

    /**
     * Derived classes should override this method to clear all
     * set members or references. Derived classed must of course
     * call this method of super class to clear MOType - specific
     * variables ! This method is called by <code>cloneEmpty</code>.
     */
    protected void clearVariables() {
        // nullify members:
        setClassID(null);
    }
    
    protected DOAttribute createAttribute(String name, DOType type) {
        return new MOAttribute(name,type);
    }
    
    /**
     * This is only there for convenience. Returns a Fully qualified Name for this MOType.
     * It will be composed out of the name of the module to which the type belongs
     * and the name of the type. Both names are concatenated
     * by a :
     * @return for example "Module:MOTypename". If there is no Module
     * associated with the Type, only the name of the type is returned.
     */
    public String getFullyQualifiedName() {
        // For module "MyModule" and name "Address" this gives "MyModule:Address". With no module
        // it gives just "Address".
        StringBuffer buf =  new StringBuffer("");
        String moduleName = getModuleName();
        if (!moduleName.equals("")) {
            buf.append(moduleName);
            buf.append(FULLNAME_CONCATINATOR);
        }
        buf.append(this.getName());
        return buf.toString();
    }
}
