/*
 * Encodes a string holding two-byte and three-byte UTF-8 characters with Utf8Converter, checks the
 * bytes against the JDK encoder, decodes them back with both destination forms, and checks that a
 * destination range past the array is refused with a fixed message.
 */
package org.seltetec.adaptor.bridge;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class Utf8ConverterTest {
    @Test
    void convertsNonAsciiTextBothWays() throws Exception {
        String text = "Gr\u00fc\u00dfe \u20ac 1";
        char[] chars = text.toCharArray();
        // Three bytes per char is enough room, because every char in this text encodes to at most
        // three bytes.
        byte[] bytes = new byte[chars.length * 3];
        // The int[] {offset, length} pair selects the whole source; the returned n is the count of
        // bytes written, so the buffer is trimmed to n before comparing.
        int n = Utf8Converter.charsToBytes(chars, new int[] {0, chars.length}, bytes, 0);
        assertArrayEquals(text.getBytes(StandardCharsets.UTF_8), Arrays.copyOf(bytes, n));

        char[] out = new char[chars.length];
        assertEquals(chars.length, Utf8Converter.bytesToChars(bytes, new int[] {0, n}, out, 0));
        assertEquals(text, new String(out));
        char[] out2 = new char[chars.length];
        int[] dst = {0, chars.length};
        // Same decode, but with the destination given as an offset/length pair instead of a start
        // index.
        assertEquals(chars.length, Utf8Converter.bytesToChars(bytes, new int[] {0, n}, out2, dst));
        assertEquals(text, new String(out2));
        // Asking for 5 chars from offset 0 of a 2-char array must fail before anything is written.
        assertEquals("dest offset/len params out of range", assertThrows(IndexOutOfBoundsException.class,
                () -> Utf8Converter.bytesToChars(bytes, new int[] {0, n}, new char[2], new int[] {0, 5})).getMessage());
    }
}
