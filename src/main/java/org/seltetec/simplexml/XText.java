package org.seltetec.simplexml;

import java.io.IOException;
import java.io.Writer;

/**
 * Character data: the text between tags, or the body of a comment. Entities are left as written.
 */
public class XText extends XToken {
  protected String text;

  public XText(String text) {
    this.text = text;
  }

  /**
   * Reads text up to the next '<' (or, in a comment, up to "-->"), leaving it unread. Text that
   * runs to the end of the input is returned; the next read reports the end.
   * @return the text, or null when no text comes next
   */
  public static XToken grab(XScanner scanner, boolean inComment) throws XParserException, IOException {
    StringBuffer sb = _grabStringBuffer();
    try {
      while (true) {
        char c;
        try {
          c = scanner.peekNextChar();
        }
        catch (IOException eof) {
          if (sb.length() == 0) throw eof;
          break;
        }
        if (inComment ? (c == '-' && scanner.matchString(XSymbol.ENDCOMMENT.toString())) : (c == '<')) {
          break;
        }
        sb.append(scanner.nextChar());
      }
      return (sb.length() == 0) ? null : new XText(sb.toString());
    }
    finally {
      _releaseStringBuffer(sb);
    }
  }

  public String getText() {
    return text;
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
    return (tok instanceof XText) && text.equals(((XText)tok).text);
  }
}
