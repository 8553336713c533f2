/*
 * Exercises the utility helpers. These are LruHash eviction, capacity and time expiry, and HtmlFun
 * form and URL encoding with OrderedHashMap keeping key order. They also include HTML entities,
 * escaped splitting, an unbounded FIFO, and building and parsing HTTP header lines.
 */
package de.sytato.util;

import static org.junit.jupiter.api.Assertions.*;

import de.sytato.core.Alarm;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.junit.jupiter.api.Test;

class UtilTest {

    @Test
    void lruHashEvictsLeastRecentlyUsed() {
        // Capacity 2: reading a makes b the least recently used entry, so putting c evicts b.
        LruHash h = new LruHash(0, 2);
        h.put("a", "1");
        h.put("b", "2");
        assertEquals("1", h.get("a"));
        h.put("c", "3");
        assertEquals(2, h.size());
        assertNull(h.get("b"));
        assertEquals("1", h.get("a"));
        assertEquals("3", h.get("c"));
    }

    @Test
    void lruHashSetCapacityKeepsThatMany() {
        LruHash h = new LruHash(0, 0);
        for (String k : new String[] {"a", "b", "c", "d", "e"})
            h.put(k, k);
        // With capacity 0 all five keys were kept. Shrinking to 3 drops the oldest, a and b.
        h.setCapacity(3);
        assertEquals(Set.of("c", "d", "e"), h.keySet());
    }

    @Test
    void lruHashEntrySetHoldsTheStoredValues() {
        LruHash h = new LruHash(0, 2);
        h.put("a", "1");
        // Entries expose the stored values, so the entry set equals that of a plain map with the
        // same pair.
        assertEquals(Map.of("a", "1").entrySet(), h.entrySet());
    }

    @Test
    void lruHashExpiresEntries() throws Exception {
        // A short alarm check interval lets expiry run often. The loop polls every 50 ms for up to
        // 100 rounds until the entry with lifetime 100 is gone.
        Alarm.setCheckinterval(20);
        LruHash h = new LruHash(100, 0);
        h.put("k", "v");
        // getWithoutLRU reads the value while it is still live.
        assertEquals("v", h.getWithoutLRU("k"));
        for (int i = 0; i < 100 && !h.isEmpty(); i++)
            Thread.sleep(50);
        assertTrue(h.isEmpty());
    }

    @Test
    void formDataEncodesInOrderAndDecodes() {
        OrderedHashMap m = new OrderedHashMap(4);
        m.put("z", "x y&z");
        m.put("m", "ä=1");
        String enc = HtmlFun.encodeFormData(m);
        // Keys keep insertion order. A space becomes %20, and & and = are percent-encoded in
        // lowercase hex. ä becomes the single byte %e4.
        assertEquals("z=x%20y%26z&m=%e4%3d1", enc);
        // The trailing field without "=" is dropped on decoding, leaving only z and m.
        OrderedHashMap back = HtmlFun.decodeFormData(enc + "&broken");
        assertEquals(List.of("z", "m"), back.keys());
        assertEquals("x y&z", back.get("z"));
        assertEquals("ä=1", back.get("m"));
        // A plus sign decodes to a space.
        assertEquals("a b", HtmlFun.decodeUrlString("a+b"));
    }

    @Test
    void formDataKeepsEmptyFields() {
        OrderedHashMap m = new OrderedHashMap(2);
        m.put("b", null);
        m.put("x", "1");
        // A null value survives the round trip as an empty string, with its key kept in place.
        OrderedHashMap back = HtmlFun.decodeFormData(HtmlFun.encodeFormData(m));
        assertEquals(List.of("b", "x"), back.keys());
        assertEquals("", back.get("b"));
    }

    @Test
    void orderedHashMapForgetsRemovedKeys() {
        OrderedHashMap m = new OrderedHashMap(2);
        m.put("Host", "a:80");
        m.put("Referer", "b.htm");
        m.remove("Host");
        // The removed key no longer appears in the header lines.
        assertEquals("Referer: b.htm\r\n", HtmlFun.buildHTTPheader(m));
        m.put("Host", "c:80");
        // Putting a removed key again appends it at the end instead of at its old place.
        assertEquals(List.of("Referer", "Host"), m.keys());
    }

    @Test
    void htmlWritesUGraveAsSuch() {
        // Ù maps to its named entity in both encoders.
        assertEquals("&Ugrave;", HtmlFun.encodeHtml("\u00D9"));
        assertEquals("&Ugrave;", HtmlFun.encodeUmlauts("\u00D9"));
    }

    @Test
    void escSplitNearTheStart() {
        assertArrayEquals(new String[] {"ab", "cd"}, StringFun.escSplit("ab,cd", ',', '\\'));
        assertArrayEquals(new String[] {"x,y", "z"}, StringFun.escSplit("x\\,y,z", ',', '\\'));
        // An escaped escape becomes one backslash and does not protect the comma after it.
        assertArrayEquals(new String[] {"\\", "x"}, StringFun.escSplit("\\\\,x", ',', '\\'));
    }

    @Test
    void unboundedFifoIsNeverFull() {
        // A negative size makes the FIFO unbounded, so a write never makes it full or blocking.
        FIFO f = new FIFO(-1);
        f.write("a");
        assertFalse(f.isFull());
        assertFalse(f.writeWouldBlock());
    }

    @Test
    void httpHeaderBuildAndParse() {
        OrderedHashMap m = new OrderedHashMap(2);
        m.put("Host", "a:80");
        m.put("Referer", "b.htm");
        assertEquals("Host: a:80\r\nReferer: b.htm\r\n", HtmlFun.buildHTTPheader(m));
        // Parsing splits at the first colon, so the colon in the value stays, and spaces around
        // the value are trimmed.
        Pair p = HtmlFun.parseHTTPheaderOption("Host:  a:80 ");
        assertEquals("Host", p.getFirst());
        assertEquals("a:80", p.getSecond());
    }
}
