package de.sytato.text;

import de.sytato.core.CoreException;

/**
 * Allgemeine klasse zur formatierung von Objekten.
 */
public abstract class Formatable {
  /**
   * Fuer format(...)
   */
  public final static int NO_MAXLENGTH=0;

  /**
   * Wandelt ein Objekt in einen String um.
   *
   * @param value das zu formatierende Objekt
   * @param format das Typbezeichnung des Objekts
   * @param module der Schl&uuml;ssel des format-strings
   * @param param der optionale Parameter des format-strings (oder null)
   * @param maxLength die maximale L&auml;nge oder NO_MAXLENGTH
   * @return den String oder null sofern dieser Formatable diesen
   *         um das Objekt darzustellen nicht kann
   */
  public abstract String format(Object value, int format, String module,
                                String param, int maxLength) throws CoreException;

  /**
   * Returns the cutted String if cutLen is set.
   * 
   * @param str
   * @param cutLen the maximum length of 'str' or NO_MAXLENGTH
   * @return the cutted str if cutLen is set otherwise str
   */
  public static final String cut (String str, int cutLen) {
    // A limit of NO_MAXLENGTH (0), or one at or above the length, returns str unchanged, so
    // cut("abcdef",3) gives "abc" and cut("ab",3) gives "ab". A negative limit makes substring
    // throw.
    if ((cutLen!=NO_MAXLENGTH) && (cutLen<str.length())) {
      return str.substring(0,cutLen);
    } else {
      return str;
    }
  }
}
