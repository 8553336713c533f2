/*
 * Represents a quoted string token: it reads one from an XScanner up to the matching quote and
 * writes it back with that quote. The static helpers convert text to and from entity form using
 * the entities table. Instances come from a shared GenericObjectPool through grab and fromScanner
 * and can be handed back with release. Both entry points set text and quote on each reuse.
 */
package org.seltetec.simplexml;

import java.io.IOException;
import java.io.Writer;

import org.seltetec.util.GenericObjectPool;

public class XString extends XToken {
  /**
   * xStringClass is declared later without an initializer, so the value assigned here is not
   * overwritten when static initialization reaches that declaration.
   */
  private static GenericObjectPool __pool = 
    new GenericObjectPool(XString.xStringClass == null ? (XString.xStringClass = loadClass("org.seltetec.simplexml.XString")) : XString.xStringClass);
  public static char SINGLEQUOTE = '\'';
  public static char DOUBLEQUOTE = '\"';  
  private static String APOSTROPHE = "&apos;";
  private static String QUOTE = "&quot;";
  private static String LESSTHAN = "&lt;";
  private static String [][] entities = {
    {APOSTROPHE,"'"},
    {QUOTE,"\""},
    {LESSTHAN,"<"},
    {RCARET,">"},
    {AMPERSAND,"&"}
  };
  
  /**
   * Any failure to take from the pool, including a failed cast, falls back to a new unpooled
   * instance. setQuoteChar ignores a non-quote char, so a pooled object then keeps its previous
   * quote, while a new one uses SINGLEQUOTE.
   */
  public static XString grab(String text,char quoteChar) {
    XString xString = null;
    try {
      xString = (XString)__pool.grab();
      xString.setText(text);
      xString.setQuoteChar(quoteChar);
    }
    catch (Exception e) {
      xString = new XString(text,quoteChar);
    }
    return xString;
  }
  
  /**
   * A null argument is ignored; the placeholder text marks a released object.
   */
  public static void release(XString xos) {
    if (xos != null) {
      xos.setText("{undefined}");
      __pool.release(xos);
    }
  }
  
  public static synchronized String xmlToText(String xmlText) {
    return convertToPlaintext(xmlText,entities);
  }
  
  /**
   * Quotes, '&' and '<' become entities. '>' is replaced only when at least two ']' come right before it. For
   * example, "a]]>" becomes "a]]" followed by RCARET, but "a>" is left as is.
   */
  public static synchronized String textToXml(String plainText) {
    if (plainText == null) return null;
    int nChars = plainText.length();
    StringBuffer result = _grabStringBuffer();
    // nCloseBraces counts consecutive ']' just before the current char and drops to 0 on any other
    // char, so "]]]>" still escapes the '>' (count 3) while "]x>" does not.
    int nCloseBraces = 0;
    for (int i = 0; i < nChars; i++) {
      char nextChar = plainText.charAt(i);
      switch (nextChar) {
        case '>':
          if (nCloseBraces >= 2) {
            result.append(RCARET);
          }
          else {
            result.append(nextChar);
          }
          break;
        case '&':
          result.append(AMPERSAND);
          break;
        case '<':
          result.append(LESSTHAN);
          break;
        case '"':
          result.append(QUOTE);
          break;
        case '\'':
          result.append(APOSTROPHE);
          break;
        default:
          result.append(nextChar);
          break;
      }
      nCloseBraces = (nextChar == ']') ? nCloseBraces + 1 : 0;
    }
    String resultString = result.toString();
    _releaseStringBuffer(result);
    return resultString;
  }
  
  public static boolean isXStringStart(char nextChar) {
    return (nextChar == SINGLEQUOTE || nextChar == DOUBLEQUOTE);
  }
  
  /**
   * Unlike grab, a pool failure here is reported as XParserException with no fallback.
   */
  public static XString fromScanner(XScanner scanner) throws IOException,XParserException {
    XString xString = null;
    try {
      xString = (XString)__pool.grab();
    }
    catch (Exception e) {
      throw new XParserException("failed to grab an XString");
    }
    xString._fromScanner(scanner);
    return xString;
  }

  private String text = null;
  private char quoteChar;
  
  public XString() {
    this.text = null;
    this.quoteChar = DOUBLEQUOTE;
  }
    
  public XString(String text,char quoteChar) {
    setText(text);
    setQuoteChar(isXStringStart(quoteChar) ? quoteChar : SINGLEQUOTE);
  }
  
  public XString(XScanner scanner) throws IOException, XParserException {
    _fromScanner(scanner);
  }

  /**
   * The first char must be a quote, or scanFailed throws. Everything up to the next identical
   * quote is kept verbatim, so 'a"b' gives the text a"b. There is no escape, and end of input
   * before the closing quote makes nextChar throw IOException.
   */
  private void _fromScanner(XScanner scanner) throws IOException,XParserException {
    if (scanner == null) throw new XParserException("Null scanner");
    StringBuffer sb = _grabStringBuffer();
    quoteChar = scanner.nextChar();
    if (!(isXStringStart(quoteChar))) {
      scanner.scanFailed("Illegal string start: '" + quoteChar  + "'");
    }
    char nextChar = scanner.nextChar();
    while (nextChar != quoteChar) {
      sb.append(nextChar);
      nextChar = scanner.nextChar();
    }
    text = sb.toString();
    _releaseStringBuffer(sb);
  }
  
  public String getText() {
    return text;
  }
  
  public void setText(String text) {
    this.text = text;
  }

  public char getQuoteChar() {
    return quoteChar;
  }
  
  public void setQuoteChar(char quoteChar) {
    if (isXStringStart(quoteChar)) this.quoteChar = quoteChar;
  }

  public void toWriter(Writer writer) throws IOException,NullPointerException {
    writer.write(toString());
  }

  /**
   * Text is not escaped here; null text prints as an empty pair of quotes.
   */
  public String toString() {
    String s = getText();
    if (s == null) s = "";
    return quoteChar + s + quoteChar;
  }
  
  /**
   * Compares text only, so 'ab' and "ab" match; equals also requires the same quote char.
   */
  public boolean matches(XToken tok) {
    if (tok instanceof XString) {
      String s1 = ((XString)tok).getText();
      String s2 = getText();
      if (((s1 == null) && (s2 == null)) || ((s1 != null) && s1.equals(s2))) {
        return true;
      }
    }
    return false;
  }

  public boolean equals(XToken tok) {
    if (matches(tok) && getQuoteChar() == ((XString)tok).getQuoteChar()) {
      return true;
    }
    return false;
  }
  
  static Class xStringClass;

  /**
   * A missing class becomes NoClassDefFoundError, which is unchecked, so the pool's static
   * initializer need not catch anything.
   */
  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
