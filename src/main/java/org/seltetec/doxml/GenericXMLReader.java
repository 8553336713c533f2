/*
 * Parses a dataobjects document into SimpleDataObjects by pulling tokens from an XScanner and
 * descending tag by tag. fromReader checks the root, readObjects loops over object elements, and
 * readObject builds each object's attributes. readValue turns each attribute's content into null,
 * a nested array, decoded bytes, text or a converted primitive. readTag alone assembles start and
 * end tags, while expect and attr turn any mismatch into a DataObjectException with the scanner's
 * line number.
 */
package org.seltetec.doxml;

import java.io.FilterReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.Hashtable;
import java.util.Vector;

import org.seltetec.dataobjects.DOType;
import org.seltetec.dataobjects.DataObject;
import org.seltetec.dataobjects.DataObjectException;
import org.seltetec.dataobjects.SDOType;
import org.seltetec.dataobjects.SimpleDataObject;
import org.seltetec.hospital.helpers.HATDOFactory;
import org.seltetec.simplexml.XName;
import org.seltetec.simplexml.XParserException;
import org.seltetec.simplexml.XScanner;
import org.seltetec.simplexml.XString;
import org.seltetec.simplexml.XSymbol;
import org.seltetec.simplexml.XText;
import org.seltetec.simplexml.XToken;
import org.seltetec.simplexml.XWhitespace;
import org.seltetec.util.base64.Base64ReaderInputStream;

/**
 * Reads DataObject XML ("GenXML", the format is described in GenericXMLWriter) into
 * SimpleDataObjects, tokenizing with XScanner. Reading stops after the closing root tag.
 * Primitive values are converted with HATDOFactory.createFromString; String values and values of
 * non-primitive types stay text as written; arrays become SimpleDataObject[].
 */
public class GenericXMLReader {

	public GenericXMLReader() {
	}

	/**
	 * @return The objects under the root element.
	 * @throws DataObjectException if the text is not well-formed GenXML, ends early, or holds a
	 * value that does not convert to its type
	 */
	public DataObject[] fromReader(Reader in) throws IOException, DataObjectException {
		// The wrapper sits between source and scanner so the catch below can tell whether the
		// source had run out when the scanner failed.
		EofReader source = new EofReader(in);
		XScanner scanner = null;
		try {
			scanner = new XScanner(source);
			Tag root = readTag(scanner);
			expect(root, "dataobjects", false, scanner);
			return readObjects(scanner, root);
		} catch (XParserException e) {
			throw new DataObjectException("GenXML: " + e.getMessage());
		} catch (IOException e) {
			// An IOException after the source reported end of stream means the document was cut
			// short, for example before its closing dataobjects tag; any other IOException is
			// rethrown unchanged.
			if (source.atEnd) {
				throw new DataObjectException("GenXML: unexpected end of document at line " + scanner.getLineNumber());
			}
			throw e;
		}
	}

	private SimpleDataObject[] readObjects(XScanner scanner, Tag parent) throws IOException, XParserException, DataObjectException {
		Vector objects = new Vector();
		// A self-closing parent yields an empty array, not null; children are read until the first
		// end tag, which must close the parent itself.
		if (!parent.empty) {
			Tag tag;
			while (!(tag = readTag(scanner)).end) {
				expect(tag, "object", false, scanner);
				objects.add(readObject(scanner, tag));
			}
			expect(tag, parent.name, true, scanner);
		}
		return (SimpleDataObject[]) objects.toArray(new SimpleDataObject[objects.size()]);
	}

	private SimpleDataObject readObject(XScanner scanner, Tag tag) throws IOException, XParserException, DataObjectException {
		// Each object gets its own fresh type, so objects with the same type name share no
		// attribute list.
		SimpleDataObject object = new SimpleDataObject(attr(tag, "type", scanner));
		if (!tag.empty) {
			Tag att;
			while (!(att = readTag(scanner)).end) {
				expect(att, "attribute", false, scanner);
				// The type is rebuilt from its name alone: a primitive name such as Int32 gives a
				// primitive SDOType, any other name a plain type with no attributes.
				DOType type = new SDOType(attr(att, "type", scanner));
				String name = attr(att, "name", scanner);
				// A repeated attribute name within one object throws DuplicateAttributeException,
				// which reaches the caller as a DataObjectException.
				object.addAttributeValue(name, readValue(scanner, att, type), type);
			}
			expect(att, "object", true, scanner);
		}
		return object;
	}

	private Object readValue(XScanner scanner, Tag tag, DOType type) throws IOException, XParserException, DataObjectException {
		// array="true" wins over the type; readObjects reads the nested objects and itself checks
		// the closing attribute tag.
		if ("true".equals(tag.attrs.get("array"))) {
			return readObjects(scanner, tag);
		}
		// An empty tag means null; this test follows the array test so an empty array tag still
		// gives an empty array.
		if (tag.empty) {
			return null;
		}
		StringBuffer text = new StringBuffer();
		byte[] bytes = null;
		XToken t;
		// Content runs to the next end-tag opener: text pieces are joined, a CDATA section becomes
		// bytes, and any other token is an error.
		while ((t = scanner.nextToken()) != XSymbol.LCARETE) {
			if (t instanceof XText) {
				text.append(((XText) t).getText());
			} else if (t == XSymbol.STARTCDATA) {
				bytes = readBase64(scanner);
			} else {
				throw unexpected(t, scanner);
			}
		}
		// The opener is pushed back so readTag can read the whole closing tag and check that it is
		// the attribute end tag.
		scanner.pushToken(t);
		expect(readTag(scanner), "attribute", true, scanner);
		if (bytes != null) {
			return bytes;
		}
		String value = XToken.convertToPlaintext(text.toString(), GenericXMLWriter.ENTITIES);
		// String and non-primitive values stay as entity-decoded text; for example "42" of type
		// Int32 goes to HATDOFactory, while "42" of a type named Address stays a String.
		if (type.equals(SDOType.STRING) || !type.isPrimitive()) {
			return value;
		}
		try {
			return HATDOFactory.createFromString(value, type);
		} catch (Exception e) {
			throw new DataObjectException("GenXML: bad " + type.getName() + " value '" + value + "' at line " + scanner.getLineNumber());
		}
	}

	/**
	 * Decodes the base64 block of a CDATA section straight from the scanner's reader.
	 */
	private byte[] readBase64(XScanner scanner) throws IOException, XParserException, DataObjectException {
		// The base64 stream reads the CDATA straight from the borrowed reader, bypassing the
		// tokenizer, and the reader is handed back before the next token is read.
		LineNumberReader reader = scanner.borrowCDataReader();
		Base64ReaderInputStream in = new Base64ReaderInputStream(reader);
		in.startDataBlock();
		byte[] bytes = in.readAllBytes();
		in.finishDataBlock();
		scanner.returnCDataReader(reader);
		XToken t = scanner.nextToken();
		if (t != XSymbol.ENDCDATA) {
			throw unexpected(t, scanner);
		}
		return bytes;
	}

	/**
	 * Reads the next start or end tag with its attributes, skipping whitespace, comments and
	 * processing instructions.
	 */
	private Tag readTag(XScanner scanner) throws IOException, XParserException, DataObjectException {
		while (true) {
			XToken t = scanner.nextToken();
			if (t == XSymbol.LCARET || t == XSymbol.LCARETE) {
				Tag tag = new Tag();
				tag.end = (t == XSymbol.LCARETE);
				// The token after the opener is taken as the tag name without checking its kind.
				tag.name = scanner.nextToken().toString();
				for (t = nextInTag(scanner); t instanceof XName; t = nextInTag(scanner)) {
					XToken value = null;
					// Each attribute must be a name, an equals sign and a quoted string; its value
					// is stored entity-decoded.
					if (nextInTag(scanner) != XSymbol.EQUALS || !((value = nextInTag(scanner)) instanceof XString)) {
						throw unexpected(value, scanner);
					}
					tag.attrs.put(t.toString(), XToken.convertToPlaintext(((XString) value).getText(), GenericXMLWriter.ENTITIES));
				}
				// The loop ends on the first token that is not a name: a self-closing close marks
				// an empty tag, a plain close a normal one, anything else is an error.
				tag.empty = (t == XSymbol.RCARETE);
				if (!tag.empty && t != XSymbol.RCARET) {
					throw unexpected(t, scanner);
				}
				return tag;
			}
			// Comments and processing instructions are skipped up to their own closing symbol;
			// whitespace-only text is ignored.
			if (t == XSymbol.LCARETPDD || t == XSymbol.LCARETQ) {
				XSymbol close = (t == XSymbol.LCARETQ) ? XSymbol.RCARETQ : XSymbol.RCARETDD;
				while (scanner.nextToken() != close) {
				}
			} else if (!(t instanceof XText) || t.toString().trim().length() > 0) {
				throw unexpected(t, scanner);
			}
		}
	}

	private XToken nextInTag(XScanner scanner) throws IOException, XParserException {
		XToken t;
		while ((t = scanner.nextToken()) instanceof XWhitespace) {
		}
		return t;
	}

	private void expect(Tag tag, String name, boolean end, XScanner scanner) throws DataObjectException {
		if (tag.end != end || !tag.name.equals(name)) {
			throw new DataObjectException("GenXML: expected <" + (end ? "/" : "") + name + "> but found <"
					+ (tag.end ? "/" : "") + tag.name + "> at line " + scanner.getLineNumber());
		}
	}

	private String attr(Tag tag, String name, XScanner scanner) throws DataObjectException {
		String value = (String) tag.attrs.get(name);
		if (value == null) {
			throw new DataObjectException("GenXML: <" + tag.name + "> without " + name + " at line " + scanner.getLineNumber());
		}
		return value;
	}

	private DataObjectException unexpected(XToken t, XScanner scanner) {
		return new DataObjectException("GenXML: unexpected '" + t + "' at line " + scanner.getLineNumber());
	}

	/**
	 * end is set for a closing tag, empty for a self-closing one; attrs holds decoded attribute
	 * values by name.
	 */
	private static class Tag {
		String name;
		boolean end;
		boolean empty;
		Hashtable attrs = new Hashtable();
	}

	/**
	 * Notes when the source reports its end, so that the scanner's end-of-input IOException can be
	 * told from a failing source.
	 */
	private static class EofReader extends FilterReader {
		boolean atEnd = false;

		EofReader(Reader in) {
			super(in);
		}

		public int read(char[] cbuf, int off, int len) throws IOException {
			int n = super.read(cbuf, off, len);
			// Once any read returns -1 the flag stays set.
			atEnd |= (n == -1);
			return n;
		}
	}
}
