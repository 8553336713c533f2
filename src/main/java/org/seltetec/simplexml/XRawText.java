/*
 * Collects unparsed characters from an XScanner up to, but not including, a given end marker, and
 * writes them back out unchanged. The scanning constructor leaves the marker unread in the scanner
 * for the next token.
 */
package org.seltetec.simplexml;

import java.io.IOException;
import java.io.Writer;

public class XRawText extends XToken {
  protected String text = null;
  
  public XRawText() {
    this(null);
  }      
      
  public XRawText(String text) {
    this.text = text;
  }
  
  public XRawText(XScanner scanner, String endOfRawText) throws IOException,XParserException {
    if (scanner == null) throw new XParserException("Null scanner");
    if (endOfRawText == null || endOfRawText.length() < 1)
      throw new XParserException("Null or empty 'endOfRawText'");
    
    StringBuffer sb = new StringBuffer();
    char endChar = endOfRawText.charAt(0);
    // The cheap peek at the first end character comes before matchString's mark and reset. For
    // "abc]]>" with end "]]>" the text becomes "abc". Input that ends before the marker makes
    // nextChar throw IOException.
    while (true) {
      if (scanner.peekNextChar() == endChar && scanner.matchString(endOfRawText)) {
        // end has been reached - DO NOT include contents of 'endOfRawText' in stream buffer
        break;
      }
      sb.append(scanner.nextChar());
    }
    text = sb.toString();
  }

  public String getText() {
    return text;
  }
  
  public void toWriter(Writer writer) throws IOException {
    String text = getText();
    if (text != null) {
      writer.write(text);
    }
  }
  
  public String toString() {
    return getText();
  }
  
  public boolean matches(XToken tok) {
    return equals(tok);
  }
  
  /**
   * Two raw texts are equal when both texts are null or both strings are equal; any other token
   * type gives false.
   */
  public boolean equals(XToken tok) {
    if (tok instanceof XRawText) {
      String s1 = toString();
      String s2 = tok.toString();
      if (s1 == null) {
        return (s2 == null);
      }
      return s1.equals(s2);
    }
    else {
      return false;
    }
  }
  
}
