package org.seltetec.doxml;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Base64;

import org.seltetec.dataobjects.DOAttribute;
import org.seltetec.dataobjects.DataObject;
import org.seltetec.dataobjects.InvalidParameterException;

/**
 * Writes DataObjects as DataObject XML ("GenXML"), which GenericXMLReader reads back:
 * <pre>
 * &lt;?xml version="1.0"?&gt;
 * &lt;dataobjects&gt;
 * &lt;object type="Patient"&gt;
 * &lt;attribute name="name" type="String"&gt;Smith &amp;amp; Sons&lt;/attribute&gt;
 * &lt;attribute name="born" type="Date"&gt;2008-01-31&lt;/attribute&gt;
 * &lt;attribute name="note" type="String"/&gt;
 * &lt;attribute name="scan" type="Opaque"&gt;&lt;![CDATA[76 @AAEC...@]]&gt;&lt;/attribute&gt;
 * &lt;attribute name="visits" type="Visit" array="true"&gt;
 * &lt;object type="Visit"&gt;...&lt;/object&gt;
 * &lt;/attribute&gt;
 * &lt;/object&gt;
 * &lt;/dataobjects&gt;
 * </pre>
 * Each object names its type, each attribute its name and type, in the type's attribute order.
 * A null value is an empty element. A DataObject[] value is marked array="true" and holds its
 * objects as children. A byte[] value is a base64 block of line width 76 in CDATA, in the form
 * Base64ReaderInputStream reads. Any other value is its toString() text, which for the primitive
 * types is the text HATDOFactory.createFromString reads; '&amp;', '&lt;', '&gt;', '"' and CR
 * are written as entities.
 */
public class GenericXMLWriter {
	static final String[][] ENTITIES = { { "&lt;", "<" }, { "&gt;", ">" }, { "&quot;", "\"" }, { "&#13;", "\r" },
			{ "&amp;", "&" } };

	public GenericXMLWriter() {
	}

	public String toXML(DataObject[] objects) {
		StringWriter out = new StringWriter();
		try {
			toWriter(objects, out);
		} catch (IOException e) {
			throw new IllegalStateException(e.getMessage());
		}
		return out.toString();
	}

	public void toWriter(DataObject[] objects, Writer out) throws IOException {
		out.write("<?xml version=\"1.0\"?>\n<dataobjects>\n");
		writeObjects(objects, out);
		out.write("</dataobjects>\n");
		out.flush();
	}

	private void writeObjects(DataObject[] objects, Writer out) throws IOException {
		for (int i = 0; i < objects.length; i++) {
			out.write("<object type=\"" + escape(objects[i].getType().getName()) + "\">\n");
			DOAttribute[] atts = objects[i].getType().getAttributes();
			for (int a = 0; atts != null && a < atts.length; a++) {
				Object value;
				try {
					value = objects[i].getAttributeValue(atts[a].getName());
				} catch (InvalidParameterException e) {
					throw new IOException(e.getMessage());
				}
				out.write("<attribute name=\"" + escape(atts[a].getName()) + "\" type=\""
						+ escape(atts[a].getType().getName()) + "\"");
				if (value == null) {
					out.write("/>\n");
					continue;
				}
				if (value instanceof DataObject[]) {
					out.write(" array=\"true\">\n");
					writeObjects((DataObject[]) value, out);
				} else if (value instanceof byte[]) {
					out.write("><![CDATA[76 @" + Base64.getMimeEncoder(76, new byte[] { '\n' }).encodeToString((byte[]) value) + "@]]>");
				} else {
					out.write(">" + escape(value.toString()));
				}
				out.write("</attribute>\n");
			}
			out.write("</object>\n");
		}
	}

	private static String escape(String text) {
		StringBuffer sb = new StringBuffer();
		scan: for (int i = 0; i < text.length(); i++) {
			for (int e = 0; e < ENTITIES.length; e++) {
				if (ENTITIES[e][1].charAt(0) == text.charAt(i)) {
					sb.append(ENTITIES[e][0]);
					continue scan;
				}
			}
			sb.append(text.charAt(i));
		}
		return sb.toString();
	}
}
