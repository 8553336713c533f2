/*
 * Writes a Patient DataObject with one attribute of each SDOType to XML with GenericXMLWriter,
 * reads it back with GenericXMLReader, and compares names, attribute order, values and declared
 * types. Writing the read result again must give the same text, so the output is stable across a
 * round trip. A second test feeds documents that are truncated, misnested or inconsistent and
 * expects a DataObjectException, or a DuplicateAttributeException for a repeated attribute name.
 */
package org.seltetec.doxml;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigInteger;

import org.junit.jupiter.api.Test;
import org.seltetec.dataobjects.DataObject;
import org.seltetec.dataobjects.DataObjectException;
import org.seltetec.dataobjects.DuplicateAttributeException;
import org.seltetec.dataobjects.SDOType;
import org.seltetec.dataobjects.SimpleDataObject;
import org.seltetec.util.DateHolder;
import org.seltetec.util.DateTimeHolder;

class GenericXMLTest {

	private static DataObject[] read(String xml) throws Exception {
		return new GenericXMLReader().fromReader(new StringReader(xml));
	}

	@Test
	void writeAndReadGiveTheSameTree() throws Exception {
		byte[] scan = new byte[200];
		for (int i = 0; i < scan.length; i++) {
			// i × 7 wrapped to a byte covers many values, including negative ones; for example i =
			// 19 gives 133, which as a byte is -123.
			scan[i] = (byte) (i * 7);
		}
		SimpleDataObject visit = new SimpleDataObject("Visit");
		visit.addAttributeValue("ward", "A1", SDOType.STRING);
		SimpleDataObject p = new SimpleDataObject("Patient");
		// Markup characters, quotes, CR LF and a leading space must all survive escaping
		// unchanged.
		p.addAttributeValue("name", " Smith & <Sons> \"x\"\r\n", SDOType.STRING);
		p.addAttributeValue("empty", "", SDOType.STRING);
		// An empty string and a null value must stay distinct after reading.
		p.addAttributeValue("note", null, SDOType.STRING);
		p.addAttributeValue("i16", (short) -3, SDOType.INT16);
		p.addAttributeValue("i32", 42, SDOType.INT32);
		p.addAttributeValue("i64", 1L << 40, SDOType.INT64);
		p.addAttributeValue("d", 0.1, SDOType.DOUBLE);
		p.addAttributeValue("f", 2.5f, SDOType.FLOAT);
		p.addAttributeValue("b", true, SDOType.BOOLEAN);
		p.addAttributeValue("born", DateHolder.parseDate("1966-05-01"), SDOType.DATE);
		p.addAttributeValue("seen", DateTimeHolder.parseDateTime("2008-01-31 12:00:00"), SDOType.DATETIME);
		p.addAttributeValue("big", new BigInteger("123456789012345678901234567890"), SDOType.BIGINT);
		p.addAttributeValue("bigf", BigInteger.TEN, SDOType.BIGFLOAT);
		p.addAttributeValue("scan", scan, SDOType.OPAQUE);
		// The second element is an empty copy of visit, so its ward comes back null.
		p.addAttributeValue("visits", new SimpleDataObject[] { visit, (SimpleDataObject) visit.cloneEmpty() }, new SDOType("Visit"));
		// An empty array must come back as a zero-length array, not as null.
		p.addAttributeValue("none", new SimpleDataObject[0], new SDOType("Visit"));

		GenericXMLWriter writer = new GenericXMLWriter();
		String xml = writer.toXML(new DataObject[] { p });
		DataObject[] back = read(xml);
		assertEquals(1, back.length);
		DataObject q = back[0];
		assertEquals("Patient", q.getType().getName());
		assertArrayEquals(p.getType().getAttributeNames(), q.getType().getAttributeNames());
		assertEquals(" Smith & <Sons> \"x\"\r\n", q.getAttributeValue("name"));
		assertEquals("", q.getAttributeValue("empty"));
		assertNull(q.getAttributeValue("note"));
		assertEquals((short) -3, q.getAttributeValue("i16"));
		assertEquals(1L << 40, q.getAttributeValue("i64"));
		assertEquals(0.1, q.getAttributeValue("d"));
		assertEquals(BigInteger.TEN, q.getAttributeValue("bigf"));
		assertInstanceOf(DateTimeHolder.class, q.getAttributeValue("seen"));
		assertArrayEquals(scan, (byte[]) q.getAttributeValue("scan"));
		SimpleDataObject[] visits = (SimpleDataObject[]) q.getAttributeValue("visits");
		assertEquals("A1", visits[1 - 1].getAttributeValue("ward"));
		assertNull(visits[1].getAttributeValue("ward"));
		assertEquals(0, ((DataObject[]) q.getAttributeValue("none")).length);
		// The declared attribute type is kept, not only the value.
		assertTrue(q.getType().getAttribute("i32").getType().equals(SDOType.INT32));
		StringWriter again = new StringWriter();
		writer.toWriter(back, again);
		assertEquals(xml, again.toString());
	}

	@Test
	void malformedDocumentsAreRefused() {
		// head opens the document and one object; each case below either cuts the document short
		// or breaks it.
		String head = "<?xml version=\"1.0\"?>\n<!-- payload -->\n<dataobjects>\n<object type=\"P\">\n";
		assertThrows(DataObjectException.class, () -> read(head + "<attribute name=\"a\" type=\"String\">x"));
		assertThrows(DataObjectException.class, () -> read(head + "<attribute name=\"a\" type=\"String\""));
		// Closes dataobjects while an object is still open.
		assertThrows(DataObjectException.class, () -> read(head + "</dataobjects>"));
		// The text 4x is not a valid Int32.
		assertThrows(DataObjectException.class, () -> read(head + "<attribute name=\"a\" type=\"Int32\">4x</attribute></object></dataobjects>"));
		// The same attribute name twice in one object is refused, even with a different type.
		assertThrows(DuplicateAttributeException.class, () -> read(head
				+ "<attribute name=\"a\" type=\"String\"/><attribute name=\"a\" type=\"Int32\"/></object></dataobjects>"));
	}
}
