package org.seltetec.dmx.metaobjects.types;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.seltetec.dataobjects.DOAttribute;
import org.seltetec.dataobjects.DOType;
import org.seltetec.dataobjects.InvalidParameterException;

/**
 * Central registry for MOTypes. Initially, those are the DOTypes of a MOModule,
 * added internally with their registry keys. The keys make the access easier and faster.
 * Every registered type can later be retrieved using <code>getTypeByID</code> by its key.
 * Ids of DO metaobject instances (i.e. <b>not</b> metaobject types) do not have to be unique.
 * so be carefull when using insances for type definitions.
 * 
 */
public class MOTypeRegistry {
	private Hashtable idRegistry = null;
	/**
	 * nameRegistry maps type names to types, independent of the keys used in idRegistry.
	 */
	private Hashtable nameRegistry = null;
	
	/**
	 * Used for mapping attribute IDs to MOAttributes quickly.
	 */
	private Hashtable attRegistry = null;
	
	/**
	 * @return Hashtable by keys
	 */
	private Hashtable getAttRegistry() {
		return attRegistry;
	}
	
	/**
	 * @param ht
	 */
	private void setAttRegistry(Hashtable ht) {
		this.attRegistry = ht;
	}
	
	/**
	 * Default Constructor.
	 */
	public MOTypeRegistry() {
		super();
		idRegistry = new Hashtable();
		nameRegistry = new Hashtable();
		attRegistry = new Hashtable();
	}
	
	/**
	 * @return A MOType of type MOType (or one which extends from it) or one that has this id.
	 * Null if the id does not exist
	 */
	public DOType getTypeByID(String id) {
		return (DOType) idRegistry.get(id);
	}
	

	/**
	 * Inserts the type under the given key and under its name into the registry. 
	 * @param key
	 * @param type
	 * @throws InvalidParameterException
	 */
	public void registerType(String key, DOType type) throws InvalidParameterException {

		// A null key or type is rejected. A type whose getName returns null makes Hashtable.put
		// throw NullPointerException.
		if ((key != null) && (type != null)) {
			// allow to replace the type with another one:
			idRegistry.put(key, type);
			// Two types with the same name under different keys leave only the later one reachable
			// by name.
			nameRegistry.put(type.getName(), type);
		}
		else {
			throw new InvalidParameterException("Missing parameter for type registration !");
		}
	}
	
	/**
	 * Registers the type under its object ID. A type already
	 * registered under this ID is replaced.
	 * @param type
	 */
	public void registerType(MOType type) throws InvalidParameterException {
		// put the type with its ID in the registry:
		registerType(type.getObjectID(), type);
	}
	
	/**
	 * Tries to retrieve the type with the given id from the registry. If there is a type there, it will be
	 * returned and newType will not be added.
	 * If this is not the case, the newType is put into the registry under this id. In this case,
	 * the newType will also be returned.
	 * See <code>registerType(String, DOType)</code>.
	 * @param key
	 * @param newType
	 * @return The previous type if there was one with the given id in the registry, or the newType if the registry
	 * was empty. Never null since the newType must not be null.
	 * @throws InvalidParameterException 
	 */
	public DOType getOrRegisterType(String key, DOType newType) throws InvalidParameterException {
		// key must not be null, because Hashtable.get throws on null.
		DOType ret = getTypeByID(key);
		if (ret == null) {
			// A null newType makes registerType throw, so a null is never returned.
			registerType(key, newType);
			ret = newType;
		}
		return ret;
	}
	
	/**
	 * Internally stores the attributes by key. The attribute key may be built from the ID of its
	 * owning type an the name of the type.
	 * @param key
	 * @param attr
	 * @throws InvalidParameterException
	 */
	public void registerAttribute(String key, DOAttribute attr) throws InvalidParameterException {
		if ((key != null) && (attr != null)) {
			// allow to replace the attribute with another one:
			getAttRegistry().put(key, attr);
		}
		else {
			throw new InvalidParameterException("Missing parameter for attribute registration !");
		}
	}
	
	/**
	 * The attribute identifier may be build as returned of MOAttribute#getIdentifier().
	 * @param id May not be null.
	 * @return the registered attribute, or null
	 */
	public DOAttribute getAttributeById(String id) {
		return (DOAttribute) getAttRegistry().get(id);
	}
	
	/**
	 * Only use the string up to the last dot to look for the owner.
	 * @param id Must not end with a dot !
	 * @return the matching attribute of the owning structure, or null
	 */
	private MOAttribute getAttributeByIdFast(String id) {
		MOAttribute ret = null;
		// check whether this is a type or an attribute:
		MOType type = (MOType) getPreferredTypeForAttributeId(id);
		if (type != null) {
			if (type instanceof MOStructure) {
				ret = getAttributeById((MOStructure) type, id);
			}
		}
		return ret;
	}
	
	/**
	 * @param id
	 * @return The preferred MOType by the given attribute identifier according
	 * to the attribute identifier concatination rule.
	 */
	private DOType getPreferredTypeForAttributeId(String id) {

		// "Person.Address.firstname" yields "Person.Address". An id without a dot makes substring
		// throw StringIndexOutOfBoundsException.
		String typeName = id.substring(0, id.lastIndexOf(MOType.ID_CONCATINATOR)); 
		DOType type = (DOType) nameRegistry.get(typeName);
		return type;
	}
	
	private MOAttribute getAttributeById(MOStructure moStructure, String id) {
		MOAttribute ret = null;
		Vector attDefs = moStructure.getAttributeDefinitions();
		Enumeration enumeration = attDefs.elements();
		MOAttribute aDef;
		while (enumeration.hasMoreElements()) {
			aDef = (MOAttribute) enumeration.nextElement();
			// A linear scan over the structure's attributes in which the first identifier match
			// wins.
			if (id.equals(aDef.getIdentifier())) {
				ret = aDef;
				break;
			}
		}
		return ret;
	}
	
}
