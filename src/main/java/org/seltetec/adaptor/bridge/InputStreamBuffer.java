package org.seltetec.adaptor.bridge;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;

/**
 * A buffer for an InputStream - adds readLine() functionality.
 * <p>
 * This class uses it's input stream without performing any 'look ahead',
 * available() returns the available number of bytes <em>in the buffer</em>.
 */
public class InputStreamBuffer extends InputStream {

	/**
	 * Default buffer size (2KB).
	 */
	public final int DEFAULT_BUFFER_SIZE = 2048;
	private final String ENCODING = "UTF-8";
	private final byte NEWLINE = (byte) '\n';

	private InputStream _in;
	private boolean _atEOS = false;

	/**
	 * Always remains the same (null'ed on close())
	 */
	protected byte[] _buffer = null;

	/*
	 * These define the valid bytes available in the buffer.
	 * <p>
	 * This is _offset to _offset+_len around _buffer[]
	 */
	protected int _offset = 0;
	protected int _len = 0;

	//--- static utility methods -----------------------------------

	/**
	 * Split a line into space delimited parts.
	 */
	protected static String[] split(String cmd) {
		if ((cmd != null) && (cmd.length() >= 1)) {
			StringTokenizer tokens = new StringTokenizer(cmd, " ");
			int numTokens = tokens.countTokens();
			if (numTokens < 1) {
				return null;
			} else if (numTokens == 1) {
				return new String[]{cmd};
			} else {
				String parts[] = new String[numTokens];
				for (int i = 0; i < numTokens;) {
					parts[i++] = tokens.nextToken();
				}
				return parts;
			}
		} else {
			return null;
		}
	}

	//============================== Constructor, etc. ===============

	public InputStreamBuffer(InputStream in) {
		this(in,2048);
	}

	public InputStreamBuffer(InputStream in, int bufferSize) {
		if (bufferSize < 8) {
			throw new RuntimeException("InputStreamBuffer() requested buffer size [" + bufferSize + "] is to small  (<8)");
		}
		_in = in;
		_buffer = new byte[bufferSize];
	}

	//============================== Functional Methods ==============

	public String readLine() throws IOException {
		/*
		 * Looks ahead for '\n', filling the buffer as needed
		 */
		String line = null;
		ByteArrayOutputStream acc = null;  // bytes of the line gathered so far
		int avail = available();  // will return -1 if at EOS

		while (avail >= 0) {  // READ - to get to EOS !
			int idx = 0;
			int myOffset = _offset;
			while (idx < _len) {  // looking for a NEWLINE
				if (_buffer[myOffset] == NEWLINE) { // return String up to, but not including, the NEWLINE
					String newStr;
					if (acc == null) {
						newStr = new String(_buffer, _offset, idx, ENCODING);
					} else {
						acc.write(_buffer, _offset, idx);
						newStr = acc.toString(ENCODING);
					}
					idx++;  // the NEWLINE is consumed as well
					_offset += idx;
					_len -= idx;
					return newStr;
				}
				idx++;
				myOffset++;
			}
			// accumulate
			if (_len > 0) {
				if (acc == null) {
					acc = new ByteArrayOutputStream();
				}
				acc.write(_buffer, _offset, _len);
			}
			_offset += _len;
			_len = 0;
			avail = availableBytes();
		}
		if (acc != null) {
			line = acc.toString(ENCODING);
		}
		if (line == null) {
			throw new IOException("At EOS");
		}
		return line;
	}

	//----- InputStream implementation ---------------------------------------------------------

	/**
	 * Read bytes.
	 */
	public int read(byte[] b, int off, int len) throws IOException {
		if (b == null) {
			throw new RuntimeException("read() - passed buffer is null");
		}
		if (len == 0) {
			return 0;
		}
		int avail = availableBytes();  // blocks until bytes come or the stream ends
		if (avail == -1) {
			return -1;  // at EOS with nothing left in the buffer
		}
		int toCopy = Math.min(len, avail);
		System.arraycopy(_buffer, _offset, b, off, toCopy);

		_offset += toCopy;  // reset buffer pointers.
		_len -= toCopy;

		return toCopy;
	}

	/**
	 * Read next byte.
	 */
	public int read() throws IOException {
		if (availableBytes() == -1) {
			return -1;
		}
		int b = _buffer[_offset] & 0xff;
		_offset++;
		_len--;
		return b;
	}

	/**
	 * Return number of available bytes.
	 */
	public int availableBytes() throws IOException {
		int avail = available();
		while (avail == 0) {
			avail = fillBuffer();
		}
		return avail;
	}

	int fillBuffer() throws IOException {
		/*
		 * The buffer contains between 0 and 'bufferSize' bytes, byte not necessarilly
		 * whole characters.
		 *  o  if _len = 0, _offset is set to 0 (it may be mid-buffer)
		 *  o  bytes are moved to buffer start once < 4 bytes remain
		 */
		if (_len == 0) {
			_offset = 0;
		} else if (_len < 4) {
			System.arraycopy(_buffer, _offset, _buffer, 0, _len);
			_offset = 0;
		}

		int existingBytes = _offset + _len;
		int spareBytes = _buffer.length - existingBytes;

		if (existingBytes >= _buffer.length) {
			return _len;  // 0 < len <= _buffer.length;
		}

		int rtn = 0;
		while (rtn == 0) {
			rtn = _in.read(_buffer, _offset + _len, spareBytes);
			if (rtn < 0) {
				_atEOS = true;
				return (_len > 0) ? _len : -1;
			}
			if (rtn > 0) {
				_len += rtn;
			}
		}
		return rtn;  // the read number of bytes
	}

	public int available() {
		if (_atEOS) {
			return _len > 0 ? _len : -1;
		} else {
			return _len;
		}
	}

	/**
	 * Block until a line is read - to determine what the 'other end' wants.
	 * supports transaction single-word Strings and GET/PUT/DO_MESSAGE commands
	 */
	protected String[] getRequest() throws IOException {
		String message = null;  // the next message to deal with
		message = readLine(); // simple blocking readLine() (for now)
		return split(message);  // no blank lines!
	}

	/**
	 * Close is a null'ing of the buffer.
	 * <p>
	 * Any further use of the buffer by the (calling) methods will throw a
	 * NullPointerException.
	 */
	public void close() throws IOException {
		_buffer = null;
	}

} // InputStreamBuffer
