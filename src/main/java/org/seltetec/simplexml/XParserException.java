package org.seltetec.simplexml;

/**
 * Raised when the XML text cannot be tokenized. Not an IOException: the end of the input is
 * reported as an IOException instead.
 */
public class XParserException extends Exception {
  public XParserException(String message) {
    super(message);
  }
}
