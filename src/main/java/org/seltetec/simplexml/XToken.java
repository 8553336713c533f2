package org.seltetec.simplexml;

import java.io.IOException;
import java.io.Writer;

import org.seltetec.util.GenericObjectPool;

/**
 * A token of XML text, as returned by XScanner.nextToken().
 */
public abstract class XToken {
  public static final String AMPERSAND = "&amp;";
  /**
   * The entity for '&gt;', used where the text "]]&gt;" must be escaped.
   */
  public static final String RCARET = "&gt;";

  private static final GenericObjectPool __buffers = new GenericObjectPool(StringBuffer.class);

  public abstract void toWriter(Writer writer) throws IOException;

  public abstract boolean matches(XToken tok);

  public abstract boolean equals(XToken tok);

  /**
   * Replaces each entity of entityPairs ({entity, plain text} pairs) in one pass from left to
   * right, so replaced text is never read again: "&amp;lt;" gives "&lt;".
   */
  public static String convertToPlaintext(String text, String[][] entityPairs) {
    if (text == null || text.indexOf('&') < 0) return text;
    StringBuffer sb = _grabStringBuffer();
    int i = 0;
    scan:
    while (i < text.length()) {
      if (text.charAt(i) == '&') {
        for (int p = 0; p < entityPairs.length; p++) {
          if (text.startsWith(entityPairs[p][0], i)) {
            sb.append(entityPairs[p][1]);
            i += entityPairs[p][0].length();
            continue scan;
          }
        }
      }
      sb.append(text.charAt(i++));
    }
    String s = sb.toString();
    _releaseStringBuffer(sb);
    return s;
  }

  protected static StringBuffer _grabStringBuffer() {
    try {
      return (StringBuffer)__buffers.grab();
    }
    catch (Exception e) {
      return new StringBuffer();
    }
  }

  protected static void _releaseStringBuffer(StringBuffer sb) {
    sb.setLength(0);
    __buffers.release(sb);
  }
}
