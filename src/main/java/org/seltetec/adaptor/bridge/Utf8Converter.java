package org.seltetec.adaptor.bridge;

import java.io.IOException;

/**
 * Converts Java chars to UTF-8 encoded bytes (1 to 3 bytes per char), and back again.
 *
 * These methods are static.
 */

public final class Utf8Converter {

	/** Converts chars to UTF-8 encoded bytes.
	 *
	 * Stops early (without complaint) when the destination has no room for the next char;
	 * offlen is updated so the caller can resume.
	 *
	 * On return offlen holds:
	 * 	[0] the offset of the next char to convert, or -1 if all chars were converted
	 * 	[1] the number of chars still to be converted
	 *
	 * @param cbuf the chars to be reencoded. Never altered.
	 * @param offlen [0] = char-indexed initial offset. [1] char-oriented len-left.
	 * @param dst Destination byte array for storing encoded bytes.
	 * @param offset write start offset
	 * @return the offset in dst after the last byte written.
	 * @throws IllegalArgumentException if cbuf or dst is null.
	 */
	public static int charsToBytes(char[] cbuf, int[] offlen, byte[] dst, int offset)  {
		if (cbuf == null) throw new IllegalArgumentException("src param is null");
		if (dst == null) throw new IllegalArgumentException("dest param is null");
		int index = offlen[0];
		int remain = offlen[1];	// chars to be converted
		int avail = dst.length - offset;	// bytes
		char[] src = cbuf;

		if ((index < 0) || (index > src.length)) return offset;
		if (avail < 1) return offset;
		while (remain > 0) {
			char ch = src[index];
			if (ch < 0x80) {
				if (avail < 1) break;
				//-- 1 byte form: 0xxxxxxx
				dst[offset++] = (byte)(0x7f & ch);
				avail--;
			} else if (ch < 0x800) {
				if (avail < 2) break;
				//-- 2 byte sequence:  110xxxxx 10xxxxxx
				dst[offset++] = (byte)(0xc0 | (ch >> 6));
				dst[offset++] = (byte)(0x80 | (ch & (byte)63));
				avail -= 2;
			} else if (ch <= 0xffff) {
				if (avail < 3) break;
				// Java char max is 0xffff, so is always in this range
				//-- 3 byte sequence: 1110xxxx 10xxxxxx 10xxxxxx
				dst[offset++] = (byte)(0xe0 | (ch >> 12));
				dst[offset++] = (byte)(0x80 | (ch >> 6 & (byte)63));
				dst[offset++] = (byte)(0x80 | (ch & (byte)63));
				avail -= 3;
			} else {
				throw new RuntimeException("Internal error in Utf8Converter");
			}
			index++;
			remain--;
		}
		offlen[0] = remain>0? index:-1;			// offset
		offlen[1] = remain;
		return offset;
	}

	/** Converts a stream of UTF-8 bytes to chars, writing into dst from a fixed offset.
	 *
	 * An incomplete multi-byte sequence at the end of the input is left unconverted;
	 * offlen is updated so the caller can resume.
	 *
	 * @param src the bytes to be decoded. Never altered.
	 * @param offlen [0] = src-side initial offset, and [1] = # bytes left to be read
	 * @param dst Destination char array for storing decoded chars.
	 * @param offset write start offset
	 * @return number of chars written.
	 * @throws IOException if the bytes are not valid UTF-8 or encode a char above 0xffff.
	 */
	public static int bytesToChars(byte[] src, int[] offlen, char[] dst, int offset)  throws IOException {
		if (src == null) throw new IllegalArgumentException("src param is null");
		if (dst == null) throw new IllegalArgumentException("dest param is null");
		if ((offlen == null) || (offlen.length < 2))
			throw new IllegalArgumentException("offlen.length not 2");

		int index = offlen[0];
		int remain = offlen[1];
		if ((index < 0) || (remain < 0) || ((index + remain) > src.length))
				throw new IndexOutOfBoundsException("src offset/len params out of range");

		if ((offset < 0) || (offset > dst.length))
			throw new IndexOutOfBoundsException("dest offset/len params out of range");

		int count = 0;
		while (remain > 0) {
			//-- get 1st byte - which should always be an initial.
			int c = src[index] & 0xff;	// avoid sign-extend problem
			char ch = 0;
			if (c<0x80) {
				ch = (char)c;
				index++;
				remain--;
			} else if ((c & 0xe0) == 0xc0) {		// start of 2-byte sequence
				//-- 2 byte sequence:   110xxxxx 10xxxxxx = 2 bytes, 11 bits to char
				if (remain < 2)  break;			// left for a later call
				index++; remain--;
				int c2 = src[index] & 0xff;
				if ((c2 & 0xc0) != 0x80) throw new IOException("corrupt UTF-8 stream: []");
				ch = (char)((c & 0x1f) << 6 | c2 & 63);
				index++; remain--;
			} else if ((c & 0xf0) == 0xe0) {
				//-- 3 byte sequence: 1110xxxx 10xxxxxx 10xxxxxx = 3 bytes, 16 bits to char
				if (remain < 3) break;			// left for a later call
				index++; remain--;
				int c2 = src[index] & 0xff;
				if ((c2 & 0xc0) != 0x80) throw new IOException("corrupt bytes in UTF-8 stream: ["
					+ toHex((byte)c) + toHex((byte)c2) + "]");
				ch = (char)((c & 0xf) << 12 | (c2 & 63) << 6);
				index++; remain--;
				int c3 = src[index] & 0xff;
				if ((c3 & 0xc0) != 0x80) throw new IOException("corrupt bytes in UTF-8 stream: ["
					+ toHex((byte)c) + toHex((byte)c2) + toHex((byte)c3) + "]");
				ch |= (char)(c3 & 63);
				index++; remain--;
			} else {		// DIE on too big chars, so don't garble input
				throw new IOException("Decoded UTF-8 char is too big for Java 16-bit chars (or byte ["+
					toHex((byte)c) + "] are corrupted)");
			}
			dst[offset++] = ch;
			count++;
		}

		// update offlen where caller can see

		offlen[0] = index;
		offlen[1] = remain;
		return count;
	}

	/** Converts a stream of UTF-8 bytes to chars, limited by the room given in dst_offlen.
	 *
	 * An incomplete multi-byte sequence at the end of the input is left unconverted;
	 * both offlen arrays are updated so the caller can resume.
	 *
	 * @param src the bytes to be decoded. Never altered.
	 * @param src_offlen [0] = src-side initial offset, and [1] = # bytes left to be read
	 * @param dst Destination char array for storing decoded chars.
	 * @param dst_offlen [0] = char-indexed initial offset, and [1] = # chars left
	 * @return number of chars written.
	 * @throws IOException if the bytes are not valid UTF-8 or encode a char above 0xffff.
	 */
	public static int bytesToChars(byte[] src, int[] src_offlen, char[] dst, int[] dst_offlen)  throws IOException {
		if (src == null) throw new IllegalArgumentException("src param is null");
		if (dst == null) throw new IllegalArgumentException("dest param is null");
		if ((src_offlen == null) || (src_offlen.length < 2))
			throw new IllegalArgumentException("bofflen.length not 2");

		int index = src_offlen[0];
		int remain = src_offlen[1];
		if ((index < 0) || (remain < 0) || ((index + remain) > src.length))
				throw new IndexOutOfBoundsException("src offset/len params out of range");

		int dest_index = dst_offlen[0];
		int count = 0;
		int dest_remain = dst_offlen[1];

		if ((dest_index < 0) || (dest_remain < 0) || ((dest_index+dest_remain) > dst.length))
			throw new IndexOutOfBoundsException("dest offset/len params out of range");

		while ((remain > 0) && (dest_remain > 0)) {
			//-- get 1st byte - which should always be an initial.
			int c = src[index] & 0xff;	// avoid sign-extend problem
			char ch = 0;
			if (c<0x80) {
				ch = (char)c;
				index++;
				remain--;
			} else if ((c & 0xe0) == 0xc0) {		// start of 2-byte sequence
				//-- 2 byte sequence:   110xxxxx 10xxxxxx = 2 bytes, 11 bits to char
				if (remain < 2)  break;			// left for a later call
				index++; remain--;
				int c2 = src[index] & 0xff;
				if ((c2 & 0xc0) != 0x80) throw new IOException("corrupt UTF-8 stream: []");
				ch = (char)((c & 0x1f) << 6 | c2 & 63);
				index++; remain--;
			} else if ((c & 0xf0) == 0xe0) {
				//-- 3 byte sequence: 1110xxxx 10xxxxxx 10xxxxxx = 3 bytes, 16 bits to char
				if (remain < 3) break;			// left for a later call
				index++; remain--;
				int c2 = src[index] & 0xff;
				if ((c2 & 0xc0) != 0x80) throw new IOException("corrupt bytes in UTF-8 stream: ["
					+ toHex((byte)c) + toHex((byte)c2) + "]");
				ch = (char)((c & 0xf) << 12 | (c2 & 63) << 6);
				index++; remain--;
				int c3 = src[index] & 0xff;
				if ((c3 & 0xc0) != 0x80) throw new IOException("corrupt bytes in UTF-8 stream: ["
					+ toHex((byte)c) + toHex((byte)c2) + toHex((byte)c3) + "]");
				ch |= (char)(c3 & 63);
				index++; remain--;
			} else {		// DIE on too big chars, so don't garble input
				throw new IOException("Decoded UTF-8 char is too big for Java 16-bit chars (or byte ["+
					toHex((byte)c) + "] are corrupted)");
			}
			dst[dest_index++] = ch;
			count++;
			dest_remain--;
		}

		// update offlen's where caller can see

		src_offlen[0] = index;
		src_offlen[1] = remain;
		dst_offlen[0] = dest_index;
		dst_offlen[1] = dest_remain;
		return count;
	}

	public static void main (String[] args) {
		if ((args[0].equals("")) || (args[0].equals("--to-bytes"))) {
			String msg = (args.length==1)?  "" : args[1];
			//-- user wants to test Utf8 encoding - convert a set of bytes in one go
			int chlen = msg.length();
			byte[] dst = new byte[msg.length() * 4];
			char[] ibuf = new char[chlen];
			int[] dst_off = { 0, chlen };
			int count = chlen;

			msg.getChars(0, chlen, ibuf, 0);
			int conv_cc = charsToBytes(ibuf, dst_off, dst, 0);

			byte[] src = dst;
			int[] src_off = { 0, conv_cc };
			char[] obuf = new char[msg.length()];				// for decoding

			try {
				count = bytesToChars(src, src_off, obuf, 0);
			} catch (IOException ie) {
				return;
			}
			if (count != msg.length()) {
				System.err.println("String differ in length: " + msg.length() + "/" + count);
			}
			if (!(new String(obuf, 0, count)).equals(msg)) {
				System.err.println("String differ");
			}
			System.err.print("Len: " + conv_cc + " bytes:\n{ ");
			for (int ii=0; ii < conv_cc; ii++) {
				byte by = src[ii];
				System.err.print(toHex(by));
				if (conv_cc - ii > 1) System.err.print(", ");
			}
			System.err.println(" }");
		}
	}


	// Utility impl methods, for byte-by-byte operations

	/** Formats the low byte of x as a two-digit lowercase hex string.
	 *
	 * @param x The value whose low 8 bits are formatted into a hex-string
	 */
	private final static String toHex (int x) {
		return "" + toHex((byte)(x & 0xff));
	}

	/** Converts byte value into a two-digit lowercase hex string.
	 *
	 * @param b	8-bit value to be formatted into hex.
	 */
	private final static String toHex (byte b) {
		char[] buf = new char[2];		// 2 hex-digit result string
		int left = (b>>4) & 0xf;
		int right = b & 0xf;

		if (left <= 9) buf[0] = (char)((int)'0' + left);
		else buf[0] = (char)((int)'a' + (left - 10));				// 'a' == 0xa

		if (right <= 9) buf[1] = (char)((int)'0' + right);
		else buf[1] = (char)((int)'a' + (right - 10));				// 'a' == 0xa
		String ret = new String(buf);
		return ret;
	}
}
