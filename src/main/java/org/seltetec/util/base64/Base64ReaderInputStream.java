package org.seltetec.util.base64;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

import org.seltetec.util.ReaderInputStream;

/**
 * Decodes base64 from a Reader as a sequence of data blocks. Each block is a decimal line width
 * (zero for unsplit data), whitespace, '@', the base64 chars and a closing '@'. Every block must
 * be bracketed by startDataBlock() and finishDataBlock().
 */
public class Base64ReaderInputStream extends ReaderInputStream {
  // a special value to indicate a pad/equals char '='
  public final static int PAD_CHAR = -1;
  // a special value to indicate whitespace char e.g. '\r\n'
  public final static int WHITESPACE_CHAR = -2;
  // a special value to indicate an invalid char, e.g '%'
  public final static int INVALID_CHAR = -3;
  
  public final static boolean TRACE = false;

  /**
   * A negative value turns trace() off; otherwise tracing starts once the test counter reaches
   * this value.
   */
  public static int TRACE_FROM = -1;
  
  protected int _lineWidth = 0;

  // the wrapped Reader
  protected Reader _reader = null;

  // characters available to unpack -- line length chars
  // (the line width is always a multiple of four)
  protected char _packedChars[] = null;
  // unpacked 8-bit  chars  -- exactly three at a time
  protected int _unpackedChars[] = new int[3];
  // have we reached the end of the data block
  protected boolean _atEndOfStream = false;
  // has the closing '@' been read at the end of a short line
  protected boolean _endMarkRead = false;
  /**
   * Invariants: _packedCharsRead <= _packedCharsAvailable <= _packedChars.length, and
   * _unpackedCharsRead <= _unpackedCharsAvailable <= 3.
   */
  protected int  _packedCharsRead = 0;
  protected int  _packedCharsAvailable = 0;
  protected int  _unpackedCharsRead = 0;
  protected int  _unpackedCharsAvailable = 0;
  private boolean _readerInitialised = false;
  
  private static final int DEFAULT_LINE_WIDTH = 32;

  private static int testCount = 0;

  protected final static void trace (String message) {
    if ((TRACE_FROM >= 0) && (testCount >= TRACE_FROM)) {
      System.err.println(message);
    }
  }
  
  private static String quoted(char c) {
    return "'" + c + "'";
  }
  
  public Base64ReaderInputStream() throws IOException {
    this((Reader) null);
  }

  /**
   * Creates a stream wrapping the given source <code>Reader</code>.
   * 
   * A call to {@link #startDataBlock()} must be made before reading each
   * data block, and a call to {@link #finishDataBlock()} after it.
   * 
   * @param reader the source Reader; may be null
   * @throws IOException
   */
  public Base64ReaderInputStream(Reader reader) throws IOException {
    trace("*** Base64ReaderInputStream(r)");
    setReader(reader);
  }
  
  /**
   * Sets the wrapped source <code>Reader</code>. The new <code>Reader</code> may be
   * of specific use if more than one data block exists in the source <code>Reader</code>
   * <code>reader</code>.
   * 
   * <p>It is only legal to invoke this method <i>outside/between</i>
   * data block reads (i.e. <i>not</i> within a data block).
   *  
   * <p>Calling <code>setReader(null)</code> will ensure no more
   * data is read, however this <code>InputStream</code> instance can 
   * be 'reset' using <code>setReader(Reader)</code> with a valid 
   * <code>Reader</code> instance
   * 
   * @param reader The new Reader; may be null to indicate end of source data
   * @throws IOException if currently within a data block
   */
  public void setReader(Reader reader) throws IOException {
    trace ("*** setReader(" + asNString(reader) + ")!");
    // Swapping the source mid-block would mix two sources in one decode, so it is refused.
    if (isInDataBlock()) {
      throw new IOException("setReader() called when still reading data");
    }
    _reader = reader;
    trace ("*** reader set");
  }
  
  private void _initialiseReader() throws IOException {
    trace("*** _initialiseReader(" + asNString(_reader) + ")");
    
    /*
     * A data block starts with the line width of the base64 data
     * (zero if the data is not split into lines), followed by an '@'
     * before the base64 code itself.
     */
    
    _atEndOfStream = true;
    _endMarkRead = false;
    _packedCharsRead = 0; _packedCharsAvailable = 0;
    _unpackedCharsRead = 0; _unpackedCharsAvailable = 0;

    _readerInitialised = false;
    
    // reset any previous line width
    _lineWidth = 0;
    
    if (_reader != null) {
      // read line width
      // skipping whitespace (just in case there is any)
      int c;
      do {
        c = _reader.read();
        if (c == -1) { throw new IOException ("Premature EOS"); } 
      } while (Character.isWhitespace((char) c));
      
      char cc;
      // The loop ends on the first whitespace after the digits, and c already holds the char after
      // it. So "76\n@" gives width 76, while "76@" throws because '@' is neither a digit nor
      // whitespace.
      do {
        if (c == -1) { throw new IOException ("Premature EOS"); }
        cc = (char) c;
        int digit = Character.digit(cc,10);
        if (digit >= 0) {
          // Guards the next multiply-and-add against overflow. With _lineWidth at 214748364 and
          // digit 8, the bound (2147483647 - 8) / 10 is 214748363, so the width is rejected
          // instead of wrapping negative.
          if (_lineWidth > (Integer.MAX_VALUE - digit) / 10) {
            throw new IOException ("Line width too large");
          }
          _lineWidth *= 10;
          _lineWidth += digit;
        } else if (! Character.isWhitespace(cc)) {
          throw new IOException ("Malformed line length section:"+quoted(cc));
        }
        c = _reader.read();
        
      } while (! Character.isWhitespace(cc));
      
      
      // now read chars until first '@'
      do {
        if (! Character.isWhitespace((char) c)) {
          if (((char) c) == '@') {
            trace("*** read line width " +_lineWidth+"!");
            
            if (_lineWidth == 0) {
              // data is read four chars at a time until the closing '@'
              _packedChars = new char[4]; 
            } else {
              // Each line must hold whole quads, so 76 is accepted and 30 throws.
              if (_lineWidth % 4 != 0) {
                throw new IOException("Line width " + _lineWidth + " not a multiple of four");
              }
              // the buffer grows towards the line width as data arrives
              _packedChars = new char[Math.min(_lineWidth, DEFAULT_LINE_WIDTH)]; 
            }
            
            // now we're in the data block
            _atEndOfStream = false;
            _readerInitialised = true;
            // The first line or quad is read before returning. With width zero, an immediate '@'
            // makes an empty block.
            fillBuffer();
            
            trace("*** Reader initialised!");
            
            return;
          } else {
            throw new IOException("Expected '@' before base64 code");
          }
        }
        c = _reader.read();
      } while (c != -1);
      throw new IOException("Premature EOS");
      
    } else {
      // A null Reader still enters the block. The first read() finds no Reader in fillBuffer() and
      // returns -1.
      _atEndOfStream = false;
      trace("*** null Reader initialised!");
    }
    
  }
  
  public Reader getReader () { return _reader; }
  
  /**
   * Standard base64 alphabet. Negative codes mark chars that carry no six-bit value.
   */
  protected static int getValue(char c) {
    if (c >= 'A' && c <= 'Z') {
      return c - 'A';  // 0  -> 25
    } else if (c >= 'a' && c <= 'z') { 
      return (c - 'a') + 26; // 26 -> 51
    } else if (c >= '0' && c <= '9') {
      return (c - '0') + 52; // 52 -> 61
    } else if (c == '+') {
      return 62;
    } else if (c == '/') {
      return 63;
    } else if (c == '=') {
      return PAD_CHAR;
    } else if (Character.isWhitespace(c)) {
      return WHITESPACE_CHAR;
    } else {
      return INVALID_CHAR;
    }
  }
  
  /**
   * Skips to the end of the base64 data in the <code>Reader</code>.
   * 
   * This method does NOT read the CDATA block terminator(s) (i.e. ']]&gt;').
   * @throws IOException if <code>isInDataBlock() == false</code>
   */
  protected void skipToEndOfStream() throws IOException {
    if (! isInDataBlock()) {
      throw new IOException("skipToEndOfStream() called when not reading data block");
    }
    trace ("*** skipToEndOfStream("+asNString( _reader)+")!");
    try {
      // The closing '@' itself is consumed, leaving the Reader at the chars after the block; end
      // of source also stops the loop.
      if ((_reader != null) && (! _atEndOfStream) && (! _endMarkRead)) {
        // read and discard everything up to the closing '@'
        int b = _reader.read();
        while (b != '@' && b != -1) {
          b = _reader.read();
        }
      }
    } finally {
      _atEndOfStream = true;
      _unpackedCharsAvailable = 0;
      _packedCharsAvailable = 0;
      _packedCharsRead = 0;
    } 
  }
  
  /**
   * Reads the next line of packed chars into <code>_packedChars</code>, starting at index 
   * zero, unless unread packed chars remain or the end of the data block has been reached.
   * If there is an error, an exception is thrown
   * @throws IOException
   */
  protected void fillBuffer() throws IOException {
    if (_packedCharsRead < _packedCharsAvailable) {
      return; // nothing to do
    } else {
      if (_atEndOfStream) return;
    }

    if (_reader != null) {
      if (! isInDataBlock()) {
        throw new IOException("fillBuffer() called when not reading data block");
      }
      // don't try if at EOS 
      if (_atEndOfStream) return;
      if (_endMarkRead) {
        _packedCharsAvailable = 0;
        _atEndOfStream = true;
        return;
      }
      
      // line length is the line width if non-zero; else assume four.
      int lineLength = (_lineWidth == 0) ? 4 : _lineWidth;
      if ((lineLength >= 4) && (_packedChars.length >= 4)) {
        int c; 
        // Whitespace between lines or quads is skipped; whitespace inside a line is rejected later
        // by read(). End of stream (-1) is not whitespace, so the loop stops there and the
        // following read reports the premature end.
        do { 
          c = _reader.read(); 
        } while (Character.isWhitespace((char) c)); 
        // A block of either width ends on '@' here.
        if (c == '@') {
          trace ("next char is '@', so at EOS");
          _packedCharsAvailable = 0;
          _atEndOfStream = true;
          return;
        } else {
          _packedChars[0] = (char) c;
          _packedCharsAvailable = 1;
        }
        int charsRead;
        int i = lineLength - 1;
        while (i > 0) {
          if (_packedCharsAvailable == _packedChars.length) {
            // Doubles the buffer, capped at the line width; the long arithmetic keeps 2 * length
            // from wrapping. With width 76 the buffer goes 32, 64, 76.
            char[] grown = new char[(int) Math.min((long) lineLength, 2L * _packedChars.length)];
            System.arraycopy(_packedChars, 0, grown, 0, _packedCharsAvailable);
            _packedChars = grown;
          }
          if (_lineWidth > 0) {
            // A line ends at its width, or earlier at whitespace or at the closing '@' of a short
            // last line.
            c = _reader.read();
            if (c == '@' || Character.isWhitespace((char) c)) {
              _endMarkRead = (c == '@');
              break;
            }
            charsRead = (c == -1) ? -1 : 1;
            if (c != -1) _packedChars[_packedCharsAvailable] = (char) c;
          } else {
            charsRead = _reader.read(
              _packedChars, // fill buffer array to begin with
              _packedCharsAvailable, // offset from where we start
              Math.min(i, _packedChars.length - _packedCharsAvailable)); // try to fill buffer (to end, minus what we read first)
          }
          // The requested length is always above zero here, so a zero return would mean no
          // progress and the loop would never end.
          if (charsRead == 0) {
            throw new IOException("Unable to read from base64 Reader source");
          } else if (charsRead == -1) {
            throw new IOException("Premature EOF in base64 bytestream");
          } else {
            i-=charsRead; _packedCharsAvailable += charsRead;
          }
        }
        
        // The read index is reset only once the whole line is in place.
        _packedCharsRead = 0;
        
      } else {
        throw new IOException ("fillBuffer()Internal error 1: size:"
          +lineLength+" _packedChars.length:"+_packedChars.length);
      }

    } else {
      // no Reader: signal end of stream
      _packedCharsAvailable = 0;
      _atEndOfStream = true;
    }
  } 
  
  /**
   * Read until the next available unencoded byte is read from this 
   * InputStream. 
   * @throws IOException - if there is a stream underrun
   * @return -1 no more bytes available, probably end of stream 
   */
  public int read() throws IOException { 
    trace("*** read()");  
    int output = -1;
    // return an already unpacked byte if one is left
    if (_unpackedCharsRead < _unpackedCharsAvailable) {
      
      int c = _unpackedChars[_unpackedCharsRead++];
      trace("read() returning unpacked char 0x"+Integer.toHexString(c));
      return c;
    } else {
      int bitCount;
      // fill packedchar buffer if more b64 bytes available
      if (_packedCharsRead  >= _packedCharsAvailable) {
        fillBuffer();
      }
      
      // still nothing available to read
      if ( _atEndOfStream) {
        trace("*** at EOS");
        return -1;
      } else {
        // decode a quad of base64 chars into three bytes
        bitCount = 0;
        int w = 0;
        int valOrCode = 0;
        int padCount = 0;
        // Every case leaves valOrCode non-negative, since bad chars throw and '=' becomes zero.
        // Each pass therefore counts one char, and the loop always consumes exactly four. This
        // relies on every buffered line holding a multiple of four chars.
        while (bitCount < 4) {
          w <<= 6;
          
          char packedChar = _packedChars[_packedCharsRead++];
          
          switch (valOrCode = getValue(packedChar)) {
            case INVALID_CHAR: 
              throw new IOException ("Invalid char "+quoted(_packedChars[_packedCharsRead - 1])+" found in base64 string");
            case WHITESPACE_CHAR: 
              throw new IOException ("Unexpected whitespace found in base64 string");
            case PAD_CHAR:
              valOrCode = 0;
              padCount++; break;
          }
          w += valOrCode;
          
          bitCount = (valOrCode < 0) ? bitCount : bitCount+1;
        } // now have a quad of bits

        // w holds 24 bits, six per char. For example "AQID" gives 0, 16, 8, 3, so w is 0x010203
        // and the bytes are 1, 2, 3. A '=' contributes zero bits.
        _unpackedChars[0] = (w >> 16);
        _unpackedChars[1] = ((w >> 8) & 0xff);
        _unpackedChars[2] = (w & 0xff);
        
        _unpackedCharsRead = 0;
        // Any '=' in the quad ends the block: the source is discarded up to the closing '@' and
        // end of stream is set. The bytes decoded from this quad are still returned first, because
        // read() serves _unpackedChars before looking at _atEndOfStream. One '=' leaves two bytes;
        // two leave one.
        if (padCount > 0) {
          // padding marks the last quad of the data block
          skipToEndOfStream();
          _unpackedCharsAvailable = 3 - padCount;
          // Three or four pads leave nothing to return, so end of stream is reported at once.
          if (padCount > 2) {
            // no bytes in this quad
            _unpackedCharsAvailable = 0;
            return -1;
          }
        } else {
          _unpackedCharsAvailable = 3;
        }
        // The first byte is returned here, so the next call starts at index one.
        output = _unpackedChars[0];
        _unpackedCharsRead = 1;
        return output;
      }  
    }
  }
  
  public boolean markSupported() {
    return false;
  }

  public void mark () { }
  
  public synchronized void reset () throws IOException {
    throw new IOException ("reset() not supported");
  }
  
  public int read(byte b[]) throws IOException {
    if (b == null) {
      return 0;
    } else {
      return read(b,0,b.length);
    }
  }

  /**
   * Reads <code>numBytes</code> bytes from the <code>InputStream</code> into <code>buff</code>,
   * starting at <code>offset</code>.
   * @param buff - the target buffer
   * @param offset - starting position in the buffer
   * @param numBytes - the maximum number of bytes to read
   * @return The number of bytes read, or -1 if the stream has been fully read 
   * @throws java.io.IOException if there is a data access failure
   **/
  public int read(byte buff[], int offset, int numBytes) throws IOException {
    // With zero bytes requested, -1 is returned only after the end of stream, otherwise 0.
    if (numBytes == 0) {
      if (_atEndOfStream) {
        return -1; 
      } else {
        return 0;
      }
    } else {
      int i = 0;
      if (buff == null) {
        return i;
      }
      boolean doneFlag = false;
      // Bytes are decoded one at a time. A short block returns the partial count, and only an
      // empty read returns -1.
      for (i = 0; (i < numBytes) && (! doneFlag); i++) {
        int c = read();
        doneFlag = (c == -1);
        if (doneFlag) {
          return (i == 0) ? -1 : i;
        }
        buff[offset++] = (byte) c;
      } 
      return i;
      
    }
  }

  /**
   * Attempts to (read and) skip over <code>n</code> bytes of data, using
   * {@link #read()}. Returns the number of bytes read.
   * @param n The  number of bytes to skip
   * @return The number of bytes actually skipped, or -1 at end of stream
   * @throws IOException if there is a problem with the inner Reader
   */
  public long skip(long n) throws IOException {
    if (n > 0) {
      // bytes are read one at a time, so no buffer of size n is allocated
      long i = 0;
      while ((i < n) && (read() != -1)) {
        i++;
      }
      return (i == 0) ? -1 : i;
    } else
      return 0;
  }
  
  public int available() throws IOException {
    if (isInDataBlock()) {
      return this._unpackedCharsAvailable - this._unpackedCharsRead;
    } else {
      throw new IOException("available() called when not reading data block");
    }
  }
  
  /**
   * Goes through setReader(), so closing inside a data block throws; call finishDataBlock() first.
   */
  public void close() throws IOException {
    trace("*** close("+asNString(_reader)+")!");
    setReader(null);
  }
  
  public void startDataBlock() throws IOException {
    // fillBuffer(), reached from _initialiseReader(), throws unless isInDataBlock() holds, so the
    // superclass call comes first.
    super.startDataBlock();
    _initialiseReader();
  }
  
  public void finishDataBlock() throws IOException {
    // skipToEndOfStream() throws outside a data block, so it runs before the superclass ends the
    // block.
    this.skipToEndOfStream();
    super.finishDataBlock();
  }
  
  //-----
  
  public static void main (String args[]) {
    try {
      int lineWidth = 0;
      
      BufferedReader inputReader = null;
      
      for (int j = 0; j < args.length; j++) {
        if (args[j].startsWith("-t")) {
          if (args[j].equals("-t")) {
            j++;
            TRACE_FROM = Integer.parseInt(args[j]); 
            System.err.println("+++ trace from "+args[j]);
          } else {
            System.err.println("+++ trace from "+args[j].substring(2));
            TRACE_FROM = Integer.parseInt(args[j].substring(2)); 
          }
        } else {
          System.err.println ("+++ read from file "+args[j]);
          inputReader = new BufferedReader(new FileReader(args[j]));
        }
      }
      if (inputReader == null) {
        inputReader = new BufferedReader(new InputStreamReader(System.in));
        System.err.println ("+++ read from stdin");
      }
      
      // Test input is a discarded first line, then the largest line width. Each test is "**Test"
      // (optionally preceded by a "**line-width" pair), its number, a "<![CDATA[" line, the block
      // and a "]]>" line.
      inputReader.readLine(); // discard length

      lineWidth = Integer.parseInt(inputReader.readLine()); 
      
      trace ("+++ line width = "+lineWidth);

      System.err.println("+++ TEST "+testCount+" READING SINGLE BYTES");

      int mark = 0;
      for (int lw = 0; lw < lineWidth; lw+=4) {
        int lwm = (lw == 0) ? DEFAULT_LINE_WIDTH : lw*2;
        Base64ReaderInputStream decoder = new Base64ReaderInputStream();
        mark = 0;
        while (mark < lwm) {
          __readTest(inputReader);
          decoder.setReader(inputReader);
          decoder.startDataBlock();
          int i = 0;
          trace ("+++ will expect to read "+mark+" bytes"); 
          // One byte past mark is read but not checked.
          while (i <= mark) {
            int b = decoder.read();
            trace("+++ read byte 0x"+Integer.toHexString(b));
            if (i < mark) {
              if (b == -1) {
                throw new Exception("+++ Argh - premature EOS - expecting "+mark+" bytes, got "+i);
              }
              // The expected byte i is i modulo 256.
              if (b != (i % 256)) {
                throw new Exception("In test #"+testCount+" failed to read byte value "+i+" correctly - got "+b);
              }
            }
            i++;
          }
          decoder.finishDataBlock();
          decoder.close();
          // also ensure we are at the next fragment
          __expect(inputReader,"]]>");
          mark++;
          trace("+++ end test "+testCount);
        }  
      }

      System.err.println("+++ TEST "+testCount+" READING ARRAY SEGMENTS");

      byte[] test = new byte[4 * Math.max(DEFAULT_LINE_WIDTH,lineWidth)];
      byte[] buff = new byte[4 * Math.max(DEFAULT_LINE_WIDTH,lineWidth)];
      for (int tc = 0; tc < test.length; tc++) {
        test[tc] = (byte) (tc % 256);
      }

      for (int lw = 0; lw < lineWidth; lw+=4) {
        int lwm = (lw == 0) ? DEFAULT_LINE_WIDTH : lw*2;
        Base64ReaderInputStream class2Decoder = new Base64ReaderInputStream();
        mark = 1;
        while (mark < lwm) {
          __readTest(inputReader);
          class2Decoder.setReader(inputReader);
          class2Decoder.startDataBlock();
          trace ("+++ line width: "+lw);
          trace ("+++ line width: "+lw);
          int r = class2Decoder.read(buff,mark-1,mark);
          if (r == mark) {
            __compare(test,buff,mark-1,mark);
            r = 0;
            while  (class2Decoder.read() != -1) {
              r++; 
            }
            if (r > 0) __failed("Found "+r+" extra bytes at end of stream");
          } else {
            throw new Exception("read "+r+" bytes; wanted "+mark+" bytes");
          }
          class2Decoder.finishDataBlock();
          class2Decoder.close();
          // also ensure we are at the next fragment
          __expect(inputReader,"]]>");  
          mark++;
        }
      }

      System.err.println("+++ TEST "+testCount+" READING ARRAY SEGMENTS AND INDIVIDUAL BYTES");

      for (int lw = 0; lw < lineWidth; lw+=4) {
        int lwm = (lw == 0) ? DEFAULT_LINE_WIDTH : lw*2;
        Base64ReaderInputStream class2Decoder = new Base64ReaderInputStream();
        mark = 1;

        while (mark < lwm) {
          int r,rr;
          __readTest(inputReader);
          class2Decoder.setReader(inputReader);
          class2Decoder.startDataBlock();
          class2Decoder.read(buff,mark-1,1+(mark/4));
          __compare(test,buff,mark-1,1+mark/4);

          if ((rr = class2Decoder.read()) != 0) {
            __failed("At len:"+mark+"/"+lwm+" expecting 0, got "+Integer.toHexString(rr));
          } else if ((rr = class2Decoder.read()) != 1) {
            __failed("At len:"+mark+"/"+lwm+" expecting 1, got "+Integer.toHexString(rr));
          }
          class2Decoder.read(test,mark-1,1+(mark/4));
          __compare(test,buff,mark-1,1+mark/4);
          if ((rr = class2Decoder.read()) != 0) {
            __failed("At len:"+mark+"/"+lwm+" expecting 0, got "+Integer.toHexString(rr));
          } else if ((rr = class2Decoder.read()) != 1) {
            __failed("At len:"+mark+"/"+lwm+" expecting 1, got "+Integer.toHexString(rr));
          }
          class2Decoder.read(test,mark-1,1+(mark/4));      
          __compare(test,buff,mark-1,1+mark/4);

          r = 0;
          while  (class2Decoder.read() != -1) {
            r++; 
          }
          if (r > 0) __failed("Found "+r+" extra bytes at end of stream");

          class2Decoder.finishDataBlock();
          class2Decoder.close();

          // also ensure we are at the next ]]>
          __expect(inputReader,"]]>");  

          mark++;
        }

      }
      
    } 
    catch (Exception e) { 
       // The first failure ends all remaining tests.
       System.err.println("+++ AWK! failed at Test "+testCount); 
       e.printStackTrace();
    }
  }
  
  private final static String asNString (Object o) { 
    // Trace output never includes the Reader's own text.
    return (o == null) ? "null" : "something";
  }
  
  private static void __failed (String wanted, String got) throws Exception { 
   throw new Exception("Test #"+testCount+" failed - expected '"+wanted+"'; got '"+got+"'");
  }
  
  private static void __failed (String message) throws Exception { 
    throw new Exception ("Test #"+testCount+" failed - "+ message); 
  }
  
  private static void __expect (BufferedReader brdr, String expected)  throws Exception { 
    __expect(brdr.readLine(),expected);
  }
  
  private static void __expect (String got, String expected)  throws Exception { 
    if (! got.equals(expected)) { __failed(expected, got); }
  }
  
  private static void __readTest (BufferedReader br) throws Exception { 
    String line = br.readLine();
    
    if (line.equals("**line-width")) {
      Integer.parseInt(br.readLine());
      __expect(br, "**Test");
    } else {
      __expect(line, "**Test");
    }
    String testNumber = br.readLine(); 
    int i;
    // Test numbers must run 1, 2, 3 and so on, in file order.
    if ((i = Integer.parseInt(testNumber)) != ++testCount) { 
      throw new Exception ("Failed reading test number "+testCount+" - got: '"+testNumber+"'");
    }
    
    __expect(br, "<![CDATA[");
    
    trace ("+++ Test "+testCount);
  }
  
  private static void __compare (byte[] test, byte[] buff, int offset, int len)  throws Exception { 
    int end = offset+len;
    for (int t = offset; t < end; t++) {
      if (test[t] != buff[t]) {
        throw new Exception ("byte "+(t - offset)+" should be: "+Integer.toHexString(test[t])+ 
                             " was: "+Integer.toHexString(buff[t]));
      }
    }
  }
  
  private static void usage () {
    System.err.println ("Usage: java "+
                        Base64ReaderInputStream.class.getName()
                        + "");
    System.exit(2);
  }
  
}
