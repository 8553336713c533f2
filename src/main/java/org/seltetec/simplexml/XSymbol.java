/*
 * Defines the fixed punctuation tokens of the markup as shared constants: tag brackets, comment
 * and CDATA delimiters, brackets and '='. Each carries an effect code that the scanner uses to
 * enter or leave tag, comment and CDATA modes. fromScanner reads the symbol at the current input
 * position, preferring the longer forms, and returns one of these constants. Equality is by text,
 * so aliases such as STARTCOMMENT and LCARETPDD compare equal.
 */
package org.seltetec.simplexml;

import java.io.IOException;
import java.io.Writer;

public class XSymbol extends XToken {
  private static final int NONE = 0;
  private static final int START_TAG = 1;
  private static final int END_TAG = 2;
  private static final int START_COMMENT = 3;
  private static final int END_COMMENT = 4;
  private static final int START_CDATA = 5;
  private static final int END_CDATA = 6;
  
  public static final XSymbol LCARET = new XSymbol("<",START_TAG);
  public static final XSymbol LCARETP = new XSymbol("<!",START_TAG);
  public static final XSymbol LCARETPDD = new XSymbol("<!--",START_COMMENT);
  public static final XSymbol LCARETQ = new XSymbol("<?",START_TAG);
  public static final XSymbol LCARETE = new XSymbol("</",START_TAG);
  public static final XSymbol LBRACKET = new XSymbol("[");
  public static final XSymbol RBRACKET = new XSymbol("]");
  public static final XSymbol EQUALS = new XSymbol("=");
  public static final XSymbol RCARET = new XSymbol(">",END_TAG);
  public static final XSymbol RCARETE = new XSymbol("/>",END_TAG);
  public static final XSymbol RCARETQ =  new XSymbol("?>",END_TAG);
  public static final XSymbol RCARETDD = new XSymbol("-->",END_COMMENT);
  public static final XSymbol STARTCOMMENT = LCARETPDD;
  public static final XSymbol ENDCOMMENT = RCARETDD;
  public static final XSymbol STARTCDATA = new XSymbol("<![CDATA[",START_CDATA);
  public static final XSymbol ENDCDATA = new XSymbol("]]>",END_CDATA);
  private static final String _cdataMatch = "[CDATA[";
  private static final int _cdataMatchLength = _cdataMatch.length();
  
  /**
   * Only the first char is checked. '-', '/' and '?' are accepted here, but fromScanner fails
   * unless the right chars follow them.
   */
  public static boolean isXSymbolStart(char nextChar) {
    boolean res = false;
    switch (nextChar) {
      case '-':
      case '/':
      case '<':
      case '=':
      case '>':
      case '?':
      case '[':
      case ']':
        res = true;
    }
    return res;
  }
  
  /**
   * Returns null without consuming anything when the next char cannot start a symbol. Otherwise
   * the first char is consumed and the rest is chosen by peeking, so "<a" yields LCARET with 'a'
   * still unread.
   */
  public static XSymbol fromScanner(XScanner scanner) throws XParserException,IOException {
    if (scanner == null) throw new XParserException("Null scanner");
    if (isXSymbolStart(scanner.peekNextChar())) {
      XSymbol retVal = null;
      char nextChar = scanner.nextChar();
      switch (nextChar) {
        case '<':
          switch (scanner.peekNextChar()) {
            case '?':
              scanner.nextChar();
              retVal = LCARETQ;
              break;
            case '!':
              scanner.nextChar();              
              // After "<!", a '-' must be followed by another '-' to form "<!--". A '[' leads to
              // the CDATA check, and anything else gives LCARETP.
              char nextnextChar = scanner.peekNextChar();
              if (nextnextChar == '-') {
                scanner.nextChar();
                char dashChar = scanner.nextChar();
                if (dashChar == '-') {
                  retVal = LCARETPDD;
                }
                else {
                  scanner.scanFailed("illegal symbol starting '<!-" + dashChar + "'");
                }
              }
              else if (nextnextChar == '[') {
                // The '[' is still only peeked, so "[CDATA[" is matched starting from it, and then
                // all 7 chars are dropped.
                if (scanner.matchString(_cdataMatch)) {
                  scanner.dropChars(_cdataMatchLength);
                  retVal = STARTCDATA;
                }
                else {
                  scanner.scanFailed("illegal symbol starting '<![" + nextChar + "'");
                }
              }
              else {
                retVal = LCARETP;
              }
              break;
            case '/':
              scanner.nextChar();
              retVal = LCARETE;
              break;
            default:
              retVal = LCARET;
          }
          break;
        case ']':
          // Looks two chars ahead. For "]]>" the reset and drop consume the remaining "]>", giving
          // ENDCDATA. For "]]x" the reset leaves "]x" unread, and RBRACKET is returned for the
          // first ']'.
          if (scanner.peekNextChar() == ']') {
            scanner.mark(2);
            scanner.nextChar();
            if (scanner.nextChar() == '>') {
              scanner.reset();
              scanner.dropChars(2);
              return ENDCDATA;
            }
            scanner.reset();
          }
          retVal = RBRACKET;
          break;
        case '[':
          retVal = LBRACKET;
          break;
        case '>':
          retVal = RCARET;
          break;
        // '/', '?' and '-' consume their following chars before checking them, so a mismatch
        // leaves retVal null and scanFailed throws with those chars already read.
        case '/':
          if (scanner.nextChar() == '>') {
            retVal = RCARETE;
          }
        break;
        case '?':
          if (scanner.nextChar() == '>') {
            retVal = RCARETQ;
          }
          break;
        case '=':
          retVal = EQUALS;
          break;
        case '-':
          if ((scanner.nextChar() == '-') && (scanner.nextChar() == '>')) {
            retVal = RCARETDD;
          }
          break;
        default:
          retVal = null;
      }
      // scanFailed always throws, so null is never returned past this point.
      if (retVal == null) scanner.scanFailed("illegal symbol starting '" + nextChar + "'");
      return retVal;
    }
    return null;
  }
  
  private String text = null;
  private int effect = NONE;
  
  private XSymbol(String text) {
    this(text,NONE);
  }
  
  private XSymbol(String text,int effect) {
    this.text = text;
    this.effect = effect;
  }
  
  public void toWriter(Writer writer) throws IOException {
    writer.write(text);
  }
  
  public String toString() {
    return text;
  }
  
  public boolean matches(XToken tok) {
    return equals(tok);
  }

  public boolean equals(XToken tok) {
    if (tok instanceof XSymbol) {
      return text.equals(((XSymbol)tok).text);
    }
    return false;
  }

  public boolean startsTag() {
    return (effect == START_TAG);
  }
  
  public boolean endsTag() {
    return (effect == END_TAG);
  }

  public boolean startsComment() {
    return (effect == START_COMMENT);
  }
  
  public boolean endsComment() {
    return (effect == END_COMMENT);
  }

  public boolean startsCData() {
    return (effect == START_CDATA);
  }
  
  /**
   * Tells whether this symbol's text comes next without consuming it, through matchString's mark
   * and reset.
   */
  public boolean checkScanner(XScanner scanner) throws XParserException, IOException {
    if (scanner == null) throw new XParserException("XSymbol.checkScanner(null)");
    int len = text.length();
    if (text == null || text.length() <= 0) {
      return false;
    }
    return scanner.matchString(text);
  }
  
}
