/*
 * Checks XScanner's token stream, the entity conversions of XToken and XString, and the message of
 * a scan error. tokens labels each token with its class's simple name and its text, and treats an
 * IOException from nextToken as the end of input.
 */
package org.seltetec.simplexml;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class XScannerTest {

	private static List<String> tokens(String xml) throws Exception {
		XScanner s = new XScanner(new StringReader(xml));
		List<String> out = new ArrayList<>();
		try {
			while (true) {
				XToken t = s.nextToken();
				out.add(t.getClass().getSimpleName() + ":" + t);
			}
		} catch (IOException eof) {
			return out;
		}
	}

	@Test
	void tokenizesTagsAttributesTextCDataAndComments() throws Exception {
		// Whitespace inside a tag is a token of its own, quoted values keep their quotes, text
		// keeps its entities, and CDATA content comes back as XRawText between its delimiters.
		List<String> t = tokens("<a x='1' y=\"b c\">t&amp;u<![CDATA[<raw>]]><!-- note --><b/></a>");
		assertEquals(List.of("XSymbol:<", "XName:a", "XWhitespace: ", "XName:x", "XSymbol:=", "XString:'1'",
				"XWhitespace: ", "XName:y", "XSymbol:=", "XString:\"b c\"", "XSymbol:>", "XText:t&amp;u",
				"XSymbol:<![CDATA[", "XRawText:<raw>", "XSymbol:]]>", "XSymbol:<!--", "XText: note ", "XSymbol:-->",
				"XSymbol:<", "XName:b", "XSymbol:/>", "XSymbol:</", "XName:a", "XSymbol:>"), t);
		assertEquals("t&u<>", XToken.convertToPlaintext("t&amp;u&lt;&gt;", new String[][] { { "&amp;", "&" }, { "&lt;", "<" }, { "&gt;", ">" } }));
		assertEquals("a\"b'", XString.xmlToText("a&quot;b&apos;"));
	}

	@Test
	void textToXmlEscapesAmpersandLessThanAndCDataEndAndReadsBack() {
		// & and < are escaped, and so is the > of ]]>, so that c]]]> becomes c]]]&gt; and cannot
		// close a CDATA section.
		assertEquals("a &amp; b &lt; c]]]&gt;", XString.textToXml("a & b < c]]]>"));
		// Text that already looks like an entity survives the round trip because its & is escaped
		// as well.
		assertEquals("&lt; & < ]]>", XString.xmlToText(XString.textToXml("&lt; & < ]]>")));
	}

	@Test
	void scanFailureNamesTheLineAndTheLastToken() throws Exception {
		XScanner s = new XScanner(new StringReader("<a>\n<b %>"));
		XParserException e = assertThrows(XParserException.class, () -> {
			while (true) {
				s.nextToken();
			}
		});
		// % is not valid inside a tag, so the scan fails on the second line.
		assertTrue(e.getMessage().contains("line 2 after token: "), e.getMessage());
	}
}
