/*
 * Turns a character stream into XML tokens one at a time, reading through a LineNumberReader with
 * one character of lookahead held in _nextChar. nextToken first returns tokens handed back by
 * pushToken. Otherwise it picks a way to scan from the current mode: inside a comment, inside a
 * CDATA section, text outside tags, or by the kind of the next character. Symbol tokens switch
 * these modes as they are read. mark, reset and matchString let token classes look several
 * characters ahead and step back, keeping the held lookahead character in step with the reader.
 */
package org.seltetec.simplexml;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.Stack;

public class XScanner {
  protected LineNumberReader reader = null;
  protected boolean _streamingCData = false;
  protected Stack tokenStack = new Stack();
  protected XToken lastToken;
  protected int _scanningTag = 0;
  protected boolean _scanningComment = false;
  protected boolean _scanningCData = false;
  
  private static final int UNDEF_CHAR = -2;
  private int _markChar = UNDEF_CHAR;
  private int _nextChar = UNDEF_CHAR;
  
  /**
   * A new wrapper starts its line count at 1, so error messages are 1-based; a reader that is
   * already a LineNumberReader keeps its own count.
   */
  public XScanner(Reader reader) throws XParserException {
    if (reader == null) throw new XParserException("Null reader parameter");
    if (reader instanceof LineNumberReader) {
      this.reader = (LineNumberReader)reader;
    }
    else {
      this.reader = new LineNumberReader(reader);
      this.reader.setLineNumber(1);
    }
  }
  
  /**
   * Throws while a CDATA section is being scanned, so the flag can only change between sections.
   */
  public void setStreamingCData(boolean streamingCData) throws XParserException {
    if (isScanningCData()) {
      throw new XParserException("XScanner.setStreamingCData() called inside a CDATA section");
    }
    _streamingCData = streamingCData;
  }
  
  public boolean isStreamingCData() {
    return _streamingCData;
  }
  
  /**
   * Returns the underlying reader while inside a CDATA section, otherwise null.
   */
  public LineNumberReader borrowCDataReader() {
    if (isScanningCData()) {
      return reader;
    }
    else {
      return null;
    }
  }
  
  /**
   * Counterpart to borrowCDataReader(); currently does nothing.
   * @param r the borrowed reader supplied by borrowCDataReader()
   */
  public void returnCDataReader(LineNumberReader r) {
  }
        
  /**
   * _scanningTag is a depth count: each tag start adds one and each tag end removes one but never
   * goes below zero.
   */
  private void setScanningTag(boolean b) { 
    if (b) {
      _scanningTag++;
    }
    else {
      if (_scanningTag > 0) _scanningTag--;
    }
  }
  
  private boolean isScanningTag() { 
    return (_scanningTag > 0);
  }
  
  private void setScanningComment(boolean b) {
    _scanningComment = b;
  }
  
  public boolean isScanningComment() {
    return _scanningComment;
  }
  
  private void setScanningCData(boolean b) {
    _scanningCData = ((b && !isScanningComment()));
  }
  
  public boolean isScanningCData() {
    return (_scanningCData && !isScanningComment());
  }
  
  /**
   * A character left by peekNextChar is returned first and cleared; an end of input remembered
   * there (-1) throws just like a fresh read at EOF.
   */
  public char nextChar() throws XParserException, IOException {
    if (_nextChar != UNDEF_CHAR) {
      if (_nextChar == -1) {
        throw new IOException("EOF (readChar() following peekNextChar())");
      }
      char nextChar = (char)_nextChar;
      _nextChar = UNDEF_CHAR;
      return nextChar;
    }
    int i = reader.read();
    if (i == -1) {
      throw new IOException("EOF (readChar())");
    }
    return (char)i;
  }
  
  /**
   * A held peeked character has already left the reader, so it is saved in _markChar and the
   * reader is marked for one character fewer; reset restores it as the held lookahead.
   */
  public void mark(int nChars) throws IOException {
    if (_nextChar != UNDEF_CHAR) {
      _markChar = _nextChar;
      nChars = nChars - 1;
    }
    reader.mark(nChars);
  }
  
  public void reset() throws IOException {
    reader.reset();
    if (_markChar != UNDEF_CHAR) {
      _nextChar = _markChar;
      _markChar = UNDEF_CHAR;
    }
  }
  
  /**
   * Reads at most one character ahead; repeated calls return the same character until nextChar
   * takes it.
   */
  public char peekNextChar() throws XParserException, IOException {
    if (_nextChar == UNDEF_CHAR) {
      _nextChar = reader.read();
    }
    if (_nextChar == -1) {
      throw new IOException("EOF (peekNextChar)");
    }
    return (char)_nextChar;
  }
  
  public void dropChars(int nToDrop) throws XParserException,IOException {
    for (int i = 0; i < nToDrop; i++) {
      nextChar();
    }
  }
  
  /**
   * Each branch leaves res null when it does not apply, so the later checks run in turn. In
   * comment mode text is taken until "-->" comes next, and that symbol ends the mode. In CDATA
   * mode raw text is taken until "]]>" comes next. XText.grab(this, false) is tried only when the
   * tag depth is 0.
   */
  public XToken nextToken() throws XParserException,IOException {
    XToken res = null;
    if (tokenStack.isEmpty()) {
      if (isScanningComment()) {
        if (matchString(XSymbol.ENDCOMMENT.toString())) {
          res = XSymbol.fromScanner(this);
          setScanningComment(false);
        }
        else {
          res = XText.grab(this, true);
        }
      }
      else if (isScanningCData()) {
          
        if (matchString(XSymbol.ENDCDATA.toString())) {
          if (isStreamingCData()) {
            res = XSymbol.fromScanner(this);
          }
          else {
            res = XSymbol.fromScanner(this);
          }
          setScanningCData(false);
        }
        else {
          res = new XRawText(this, XSymbol.ENDCDATA.toString());
        }
      }
      if (res == null && !isScanningTag()) {
        res = XText.grab(this, false);
      }
      if (res == null) {
        char nextChar = peekNextChar();
        if (Character.isWhitespace(nextChar)) {
          res = new XWhitespace(this);
        } 
        else if (XString.isXStringStart(nextChar)) {
          res = XString.fromScanner(this);
        }
        else if (XSymbol.isXSymbolStart(nextChar)) {
          XSymbol xSymbol = XSymbol.fromScanner(this);
          if (xSymbol.startsTag()) {
            setScanningTag(true);
          }
          else if (xSymbol.endsTag()) {
            setScanningTag(false);
          }
          else if (xSymbol.startsComment()) {
            setScanningComment(true);
          }
          else if (xSymbol.startsCData()) {
            setScanningCData(true);
          }
          res = xSymbol;
        }
        else if (XName.isStartChar(nextChar)) {
          res = XName.grab(this);
        }
        else {
          // scanFailed always throws, so res is never returned as null from this branch.
          scanFailed("Illegal char '" + nextChar + "'");
        }
      }
    }
    else {
      // Pushed tokens come back last-in first-out and skip all mode handling, so they do not
      // change the tag, comment or CDATA state a second time.
      res = (XToken)tokenStack.pop();
    }
    // lastToken is set for popped tokens too; scanFailed quotes it in its message.
    lastToken = res;
    return res;
  }
  
  public void pushToken(XToken token) {
    if (token != null) {
      tokenStack.push(token);
    }
  }
  
  public void scanFailed(String msg) throws XParserException {
    String s = " at line " + reader.getLineNumber();
    if (lastToken != null) {
      s += " after token: " + lastToken;
    }
    throw new XParserException(msg + s);
  }
  
  public int getLineNumber() {
    return reader.getLineNumber();
  }
  
  /**
   * Compares s with the upcoming characters and resets after a full comparison or a mismatch, so
   * those characters stay unread. For input "-->x", matchString("-->") is true and the next char
   * is still '-'. An empty string matches, null does not, and reaching end of input yields false.
   */
  protected boolean matchString(String s) throws XParserException {
    if (s == null) return false;
    boolean matches = true; // assume true so that an empty string matches
    int nChars = s.length();
    try {
      mark(nChars);
      for (int i = 0; i < nChars; i++) {
        int iNextChar = nextChar();
        if (iNextChar == -1) throw new IOException("EEOF");
        char nextChar = (char)iNextChar;
        char compareChar = s.charAt(Math.min(i, s.length()-1));
        if (nextChar != compareChar) {
          matches = false;
          break;
        }
      }
      reset();
    }
    catch (XParserException | IOException e) {
      matches = false;
    }
    return matches;
  }  
}
