/*
 * Checks readLine of MultipartInputStreamHandler over bytes wrapped as a ServletInputStream. Lines
 * come back without their CRLF and decoded in the given charset, and reading stops at the expected
 * byte length, after which readLine returns null.
 */
package de.sytato.servlet;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import javax.servlet.ServletInputStream;
import org.junit.jupiter.api.Test;

class MultipartInputStreamHandlerTest {

    @Test
    void readsLinesOfMultipartBodyUpToExpectedLength() throws Exception {
        String body = "--XX\r\nContent-Disposition: form-data; name=\"a\"\r\n\r\nv\u00e4lue\r\n--XX--\r\nafter the end\r\n";
        byte[] bytes = body.getBytes("UTF-8");
        ByteArrayInputStream raw = new ByteArrayInputStream(bytes);
        ServletInputStream in = new ServletInputStream() {
            public int read() {
                return raw.read();
            }
        };
        // The char index of "after" plus one equals its byte offset, so the limit covers exactly
        // the bytes before "after the end".
        int expected = body.indexOf("after") + 1; // the 'ä' takes two bytes
        MultipartInputStreamHandler h = new MultipartInputStreamHandler(in, expected, "UTF-8");
        assertEquals("--XX", h.readLine());
        assertEquals("Content-Disposition: form-data; name=\"a\"", h.readLine());
        assertEquals("", h.readLine());
        assertEquals("v\u00e4lue", h.readLine());
        assertEquals("--XX--", h.readLine());
        // The bytes past the expected length are never returned as a line.
        assertNull(h.readLine());
    }

    @Test
    void lineOfExactlyTheBufferLengthEndsAtItsNewline() throws Exception {
        // 8190 chars and CRLF fill the 8192-byte buffer
        ByteArrayInputStream raw = new ByteArrayInputStream(("x".repeat(8190) + "\r\n--XX--\r\n").getBytes("US-ASCII"));
        ServletInputStream in = new ServletInputStream() {
            public int read() {
                return raw.read();
            }
        };
        // 8200 is exactly the input's byte count, 8190 + 2 + 8, so both lines fall within the
        // limit.
        MultipartInputStreamHandler h = new MultipartInputStreamHandler(in, 8200, "US-ASCII");
        // The first line ends on the buffer's last byte and must still stop at its CRLF rather
        // than run into the next line.
        assertEquals(8190, h.readLine().length());
        assertEquals("--XX--", h.readLine());
    }
}
