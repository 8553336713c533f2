/*
 * Checks HATDOFactory's conversion of strings into typed values and its reshaping of
 * SimpleDataObjects, and how a SimpleDataObject guards its attribute names. The first test covers
 * each SDOType, including trimming, range limits and invalid dates. The second renames, retypes
 * and removes an attribute and shows that the input object is left as it was. The third shows that
 * unknown and duplicate names throw and leave the object unchanged.
 */
package org.seltetec.hospital.helpers;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;

import org.junit.jupiter.api.Test;
import org.seltetec.dataobjects.DuplicateAttributeException;
import org.seltetec.dataobjects.InvalidParameterException;
import org.seltetec.dataobjects.SDOType;
import org.seltetec.dataobjects.SimpleDataObject;
import org.seltetec.util.DateHolder;
import org.seltetec.util.DateTimeHolder;

class HATDOFactoryTest {

	@Test
	void createFromStringGivesTheValueOfEachType() throws Exception {
		// Surrounding spaces are trimmed before converting, as the STRING and Int32 cases show.
		assertEquals("abc", HATDOFactory.createFromString(" abc ", SDOType.STRING));
		assertEquals((short) 7, HATDOFactory.createFromString("7", SDOType.INT16));
		// A type created from the name Int32 yields an Integer.
		assertEquals(42, HATDOFactory.createFromString(" 42 ", new SDOType("Int32")));
		// 2^40 = 1099511627776 does not fit an int, so this shows INT64 parses a full long.
		assertEquals(1L << 40, HATDOFactory.createFromString("" + (1L << 40), SDOType.INT64));
		assertEquals(1.5, HATDOFactory.createFromString("1.5", SDOType.DOUBLE));
		assertEquals(2.5f, HATDOFactory.createFromString("2.5", SDOType.FLOAT));
		assertEquals(Boolean.TRUE, HATDOFactory.createFromString("TRUE", SDOType.BOOLEAN));
		// 123456789012345678901 is larger than Long.MAX_VALUE (about 9.2e18), so BIGINT cannot
		// pass through a long.
		assertEquals(new BigInteger("123456789012345678901"), HATDOFactory.createFromString("123456789012345678901", SDOType.BIGINT));
		// BIGFLOAT of 10 yields a BigInteger equal to ten.
		assertEquals(BigInteger.TEN, HATDOFactory.createFromString("10", SDOType.BIGFLOAT));
		assertEquals("2008-01-31", HATDOFactory.createFromString("2008-01-31", SDOType.DATE).toString());
		assertEquals("2008-01-31 12:00:00", HATDOFactory.createFromString("2008-01-31 12:00:00", SDOType.DATETIME).toString());
		assertArrayEquals("xy".getBytes(), (byte[]) HATDOFactory.createFromString("xy", SDOType.OPAQUE));
		// A type that is not one of the value types gives null rather than an error.
		assertNull(HATDOFactory.createFromString("x", new SDOType("Patient")));
		// 40000 is above Short.MAX_VALUE 32767, so INT16 rejects it instead of wrapping around.
		assertThrows(NumberFormatException.class, () -> HATDOFactory.createFromString("40000", SDOType.INT16));
		// February 30 does not exist; DATE parsing must fail rather than roll over into March.
		assertThrows(Exception.class, () -> HATDOFactory.createFromString("2008-02-30", SDOType.DATE));
	}

	@Test
	void reshapeGivesNewObjectsAndLeavesTheInputAlone() throws Exception {
		SimpleDataObject in = new SimpleDataObject("Patient");
		in.addAttributeValue("name", "Smith", SDOType.STRING);
		in.addAttributeValue("age", "42", SDOType.STRING);
		in.addAttributeValue("born", DateHolder.parseDate("1966-05-01"), SDOType.DATE);

		// The renamed attribute moves to the end of the new type: name, age, born becomes age,
		// born, surname.
		SimpleDataObject renamed = HATDOFactory.renameAttribute(in, "name", "surname");
		assertArrayEquals(new String[] { "age", "born", "surname" }, renamed.getType().getAttributeNames());
		assertEquals("Smith", renamed.getAttributeValue("surname"));
		assertEquals("Patient", renamed.getType().getName());

		// setAttributeType takes an array and converts existing values, turning the string 42 into
		// the Integer 42.
		SimpleDataObject[] retyped = HATDOFactory.setAttributeType(new SimpleDataObject[] { in }, "age", SDOType.INT32);
		assertEquals(42, retyped[0].getAttributeValue("age"));
		assertTrue(retyped[0].getType().getAttribute("age").getType().equals(SDOType.INT32));

		SimpleDataObject removed = HATDOFactory.removeAttribute(in, "born");
		assertArrayEquals(new String[] { "name", "age" }, removed.getType().getAttributeNames());
		// The input still has all three attributes and its string age, so each reshaping produced
		// new objects.
		assertArrayEquals(new String[] { "name", "age", "born" }, in.getType().getAttributeNames());
		assertEquals("42", in.getAttributeValue("age"));
	}

	@Test
	void unknownAndDuplicateAttributesAreRefused() throws Exception {
		// The object is built on the shared STRING type constant; adding attributes must not
		// change that constant.
		SimpleDataObject sdo = new SimpleDataObject(SDOType.STRING);
		sdo.addAttributeValue("a", "1", SDOType.STRING);
		sdo.addAttributeValue("b", "2", SDOType.STRING);
		assertEquals(0, SDOType.STRING.getAttributeCount(), "the shared type constant stays empty");
		assertThrows(InvalidParameterException.class, () -> sdo.getAttributeValue("c"));
		assertThrows(InvalidParameterException.class, () -> sdo.setAttributeValue("c", "x"));
		assertThrows(InvalidParameterException.class, () -> HATDOFactory.renameAttribute(sdo, "c", "d"));
		// Adding a name that already exists throws even when the type differs.
		assertThrows(DuplicateAttributeException.class, () -> sdo.addAttributeValue("a", "3", SDOType.INT32));
		// Renaming onto a name already in use is refused as a duplicate.
		assertThrows(DuplicateAttributeException.class, () -> HATDOFactory.renameAttribute(sdo, "a", "b"));
		assertEquals("1", sdo.getAttributeValue("a"));
		// cloneEmpty keeps the attribute names but not the values, so b reads as null instead of
		// throwing.
		assertNull(sdo.cloneEmpty().getAttributeValue("b"));
	}
}
