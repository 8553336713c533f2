/*
 * Exercises the meta-object type model: looking up and registering types and attributes, equality
 * and cloning of a structure that refers to itself, cloning of collection and enumeration types,
 * and equality of relationships in both directions. person builds a Person structure in module
 * People with a name attribute and a parent attribute typed by the structure itself, which is the
 * case the clone checks depend on.
 */
package org.seltetec.dmx.metaobjects.types;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;
import org.seltetec.dataobjects.InvalidParameterException;
import org.seltetec.dataobjects.SDOType;

class MOTypesTest {

	private static MOStructure person(String id) throws Exception {
		return person(id, SDOType.STRING);
	}

	/**
	 * nameType lets a test build a structure that differs from the standard one only in the type
	 * of one attribute.
	 */
	private static MOStructure person(String id, SDOType nameType) throws Exception {
		MOStructure p = new MOStructure("Person");
		p.setModule(new MOModule("People"));
		p.setObjectID(id);
		p.addAttribute("name", nameType);
		p.addAttribute("parent", p);
		return p;
	}

	@Test
	void registryLooksUpTypesAndAttributes() throws Exception {
		MOTypeRegistry reg = new MOTypeRegistry();
		MOStructure p = person("Person");
		reg.registerType(p);
		assertSame(p, reg.getTypeByID("Person"));
		MOType other = new MOType("Other");
		// For a known id the registered type is returned and the given one is ignored; for an
		// unknown id the given type is registered and returned.
		assertSame(p, reg.getOrRegisterType("Person", other));
		assertSame(other, reg.getOrRegisterType("X", other));
		MOAttribute name = (MOAttribute) p.getAttribute("name");
		// An attribute's identifier is its owner's name, a dot and its own name.
		assertEquals("Person.name", name.getIdentifier());
		reg.registerAttribute(name.getIdentifier(), name);
		assertSame(name, reg.getAttributeById("Person.name"));
		assertThrows(InvalidParameterException.class, () -> reg.registerType(null, p));
		// A plain MOType refuses attributes.
		assertThrows(InvalidParameterException.class, () -> other.addAttribute("a", SDOType.INT32));
	}

	@Test
	void selfReferencingStructureComparesAndClones() throws Exception {
		MOStructure p = person("Person");
		assertTrue(p.equals(person("Person")));
		// Structures with different object IDs are unequal, and so are structures whose attribute
		// types differ.
		assertFalse(p.equals(person("Human")));
		assertFalse(p.equals(person("Person", SDOType.INT32)));

		MOStructure c = (MOStructure) p.clone();
		assertNotSame(p, c);
		// The clone's self-reference points to the clone, not to the original, while the module is
		// shared rather than copied.
		assertSame(c, c.getAttribute("parent").getType());
		assertSame(c, ((MOAttribute) c.getAttribute("parent")).getOwner());
		assertSame(p.getModule(), c.getModule());
		assertTrue(p.equals(c));
	}

	@Test
	void collectionAndEnumerationCloneAsTheirOwnKind() throws Exception {
		MOStructure p = person("Person");
		MOCollection people = new MOCollection("People", p);
		// The element type is cloned as a new structure that is equal to the original.
		MOCollection copy = (MOCollection) people.clone(new java.util.Hashtable());
		assertTrue(copy.isCollection());
		assertNotSame(p, copy.getElementType());
		assertTrue(p.equals(copy.getElementType()));
		MOEnumeration e = new MOEnumeration("Colour");
		e.getValues().add("RED");
		assertEquals(e.getValues(), ((MOEnumeration) e.clone(new java.util.Hashtable())).getValues());
	}

	private static MORelationshipPart part(MOStructure owner, String attribute) throws Exception {
		MORelationshipPart part = new MORelationshipPart();
		part.setInvolvedAttribute((MOAttribute) owner.getAttribute(attribute));
		part.setCardinality(new MOCardinality(false, true));
		return part;
	}

	@Test
	void relationshipsCompareBothWaysAndALoosePartClones() throws Exception {
		MORelationship one = new MORelationship("family");
		one.addParticipant(part(person("Person"), "parent"));
		MORelationship two = new MORelationship("family");
		MOStructure q = person("Person");
		two.addParticipant(part(q, "parent"));
		two.addParticipant(part(q, "name"));
		// Relationships with different participant counts must be unequal in both directions, and
		// so must two relationships where only one has a module.
		assertFalse(one.equals(two));
		assertFalse(two.equals(one));
		MORelationship inModule = new MORelationship("family");
		inModule.setModule(new MOModule("People"));
		assertFalse(new MORelationship("family").equals(inModule));
		assertFalse(inModule.equals(new MORelationship("family")));

		// A part not yet added to any relationship clones with a null relationship and keeps its
		// attribute.
		MORelationshipPart loose = part(person("Person"), "name");
		MORelationshipPart copy = (MORelationshipPart) loose.clone();
		assertNull(copy.getRelationship());
		assertEquals("name", copy.getInvolvedAttribute().getName());
	}
}
