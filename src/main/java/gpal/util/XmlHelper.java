package gpal.util;

import gpal.exceptions.XMLException;

import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * DOM helpers for the net files.
 */
public class XmlHelper {

	/**
	 * Returns the first direct child element of the given name, or null.
	 */
	public static Element getElement(Element parent, String name) {
		for(Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if(n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(name))
				return (Element)n;
		}
		return null;
	}

	/**
	 * Returns the direct child elements, in document order.
	 */
	public static List<Element> getElements(Element parent) {
		List<Element> list = new ArrayList<Element>();
		for(Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if(n.getNodeType() == Node.ELEMENT_NODE)
				list.add((Element)n);
		}
		return list;
	}

	/**
	 * Removes the text nodes that hold only whitespace, so that a document written
	 * again with indentation does not grow.
	 */
	public static void removeWhitespace(Node node) {
		Node n = node.getFirstChild();
		while(n != null) {
			Node next = n.getNextSibling();
			if(n.getNodeType() == Node.TEXT_NODE && n.getNodeValue().trim().length() == 0)
				node.removeChild(n);
			else
				removeWhitespace(n);
			n = next;
		}
	}

	public static DocumentBuilder documentBuilder() {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder();
		} catch(ParserConfigurationException e) {
			throw new XMLException("no XML parser: " + e.getMessage(), e);
		}
	}

	/**
	 * Writes the document, indented, declaring ISO-8859-15 as the encoding (the
	 * writer is expected to encode so).
	 */
	public static void dumpDocument(Document doc, Writer out) {
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.ENCODING, "ISO-8859-15");
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			t.transform(new DOMSource(doc), new StreamResult(out));
		} catch(TransformerException e) {
			throw new XMLException("cannot write XML: " + e.getMessage(), e);
		}
	}
}
