/*
 * Holds a run of whitespace that the constructor reads from the scanner. matches accepts any
 * whitespace token whatever its text, while equals also compares the text.
 */
package org.seltetec.simplexml;

import java.io.IOException;
import java.io.Writer;

/**
 * A run of whitespace inside a tag.
 */
public class XWhitespace extends XToken {
  protected String text;

  /**
   * Consumes the whitespace that comes next in the scanner.
   */
  public XWhitespace(XScanner scanner) throws XParserException, IOException {
    StringBuffer sb = _grabStringBuffer();
    try {
      // Reading stops at the first character that is not whitespace and leaves it unread; if none
      // comes first, the text is empty.
      while (Character.isWhitespace(scanner.peekNextChar())) {
        sb.append(scanner.nextChar());
      }
      text = sb.toString();
    }
    finally {
      // The finally block returns the pooled buffer even when peekNextChar throws at the end of
      // input and no token is built.
      _releaseStringBuffer(sb);
    }
  }

  public void toWriter(Writer writer) throws IOException {
    writer.write(text);
  }

  public String toString() {
    return text;
  }

  public boolean matches(XToken tok) {
    return (tok instanceof XWhitespace);
  }

  public boolean equals(XToken tok) {
    return (tok instanceof XWhitespace) && text.equals(((XWhitespace)tok).text);
  }
}
