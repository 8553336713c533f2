/*
 * Holds one tag or attribute name read by grab. It writes and prints back as the same text, and
 * two names match or are equal only when their texts are equal.
 */
package org.seltetec.simplexml;

import java.io.IOException;
import java.io.Writer;

/**
 * A tag or attribute name: a letter, '_' or ':', then letters, digits, '_', ':', '-' or '.'.
 */
public class XName extends XToken {
  protected String name;

  public XName(String name) {
    this.name = name;
  }

  public static boolean isStartChar(char c) {
    return Character.isLetter(c) || c == '_' || c == ':';
  }

  private static boolean isNameChar(char c) {
    return isStartChar(c) || Character.isDigit(c) || c == '-' || c == '.';
  }

  /**
   * Reads the name that comes next in the scanner.
   */
  public static XName grab(XScanner scanner) throws XParserException, IOException {
    // The buffer comes from a pool shared by all tokens and goes back once its text is copied into
    // the new XName.
    StringBuffer sb = _grabStringBuffer();
    // Reading stops at the first character that is not a name character and leaves it in the
    // scanner; if no such character comes first, the name is empty.
    while (isNameChar(scanner.peekNextChar())) {
      sb.append(scanner.nextChar());
    }
    XName xName = new XName(sb.toString());
    _releaseStringBuffer(sb);
    return xName;
  }

  public String getName() {
    return name;
  }

  public void toWriter(Writer writer) throws IOException {
    writer.write(name);
  }

  public String toString() {
    return name;
  }

  public boolean matches(XToken tok) {
    return equals(tok);
  }

  public boolean equals(XToken tok) {
    return (tok instanceof XName) && name.equals(((XName)tok).name);
  }
}
