/*
 * Checks that Base64ReaderInputStream decodes blocks made of a line width, then @, Base64 text and
 * a closing @, read from a reader it shares with the caller. Each block is read between
 * startDataBlock and finishDataBlock. After finishDataBlock the shared reader must sit at the next
 * line, so the test can read the surrounding lines itself.
 */
package org.seltetec.util.base64;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Base64;

import org.junit.jupiter.api.Test;

class Base64ReaderInputStreamTest {

	@Test
	void decodesBlocksOfWidthZeroAndSeventySixInTheSelfTestFormat() throws Exception {
		byte[] data = new byte[100];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) i;
		}
		byte[] whole = Arrays.copyOf(data, 60); // 80 chars: a full line and a short one without padding
		Base64.Encoder lines = Base64.getMimeEncoder(76, new byte[] { '\n' });
		// 100 bytes encode to 136 characters, so width 76 gives one full line and one of 60. Width
		// 0 keeps the text on a single line, block 2 puts the width on its own line, block 3 ends
		// the text with a newline before @, and block 4 is empty.
		String text = "**Test\n1\n<![CDATA[\n0 @" + Base64.getEncoder().encodeToString(data) + "@]]>\n"
				+ "**Test\n2\n<![CDATA[\n76\n@" + lines.encodeToString(data) + "@]]>\n"
				+ "**Test\n3\n<![CDATA[\n76 @" + lines.encodeToString(whole) + "\n@]]>\n"
				+ "**Test\n4\n<![CDATA[\n76 @@]]>\n";
		BufferedReader in = new BufferedReader(new StringReader(text));
		Base64ReaderInputStream decoder = new Base64ReaderInputStream();
		byte[][] expected = { data, data, whole, {} };
		for (int t = 0; t < expected.length; t++) {
			assertEquals("**Test", in.readLine());
			assertEquals("" + (t + 1), in.readLine());
			assertEquals("<![CDATA[", in.readLine());
			decoder.setReader(in);
			decoder.startDataBlock();
			// readAllBytes must stop at the closing @, not at the end of the reader, since more
			// blocks follow.
			assertArrayEquals(expected[t], decoder.readAllBytes(), "test " + (t + 1));
			decoder.finishDataBlock();
			assertEquals("]]>", in.readLine(), "test " + (t + 1));
		}
	}

	@Test
	void availableCountsTheUnreadBytesAndSkipReachesTheEnd() throws Exception {
		Base64ReaderInputStream decoder = new Base64ReaderInputStream(new StringReader("0 @AQIDBAUG@"));
		decoder.startDataBlock();
		assertEquals(1, decoder.read());
		assertEquals(2, decoder.available());
		// skip with Long.MAX_VALUE stops at the end of the block and returns how many bytes it
		// passed, here 5.
		assertEquals(5, decoder.skip(Long.MAX_VALUE));
		assertEquals(-1, decoder.read());
		// The stream is already at the end, yet the block is still closed with finishDataBlock, as
		// in the loop above.
		decoder.finishDataBlock();
	}
}
