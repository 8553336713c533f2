/*
 * Exercises the text helpers. Str's sprintf and sprinto are printf-style formatters. Formater
 * fills brace templates from a Formatable, a map and fixed escapes. CsvWriter and CsvReader take a
 * configurable separator, quotes and escape, and are tested on round trips, escaping and error
 * reporting.
 */
package de.sytato.text;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

class TextTest {

    @Test
    void sprintfPadsAndAligns() {
        // %05d zero-pads 42 to five digits, "% 4s" right-aligns x in four columns, and %% writes
        // one percent sign.
        assertEquals("[00042|   x|100%]", Str.sprintf("[%05d|% 4s|%d%%]", Integer.valueOf(42), "x", Integer.valueOf(100)));
        // With sprinto, the %o directive takes strings: "-" left-aligns ab in six columns and %4o
        // right-aligns x in four.
        assertEquals("ab    |   x", Str.sprinto("%-6o|%4o", "ab", "x"));
        assertEquals("test      |", Str.sprintf("%-10s|", "test"));
    }

    @Test
    void eachDirectiveStandsAlone() {
        assertEquals("[x]", Str.sprinto("[%o]", "x"));
        // Flags and width do not carry over from one directive to the next: %05d zero-pads, while
        // the following %4d pads 7 with spaces.
        assertEquals("00042|   7", Str.sprintf("%05d|%4d", Integer.valueOf(42), Integer.valueOf(7)));
    }

    @Test
    void formaterFillsTemplate() throws Exception {
        // Handles only the "name" module, upper-casing the value and cutting it to maxLength, and
        // returns null for any other module.
        Formatable upper = new Formatable() {
            public String format(Object value, int format, String module, String param, int maxLength) {
                return module.equals("name") ? cut(value.toString().toUpperCase(), maxLength) : null;
            }
        };
        HashMap map = new HashMap();
        map.put("city", "Berlin");
        map.put("a.b", "dotted");
        Formater f = new Formater(upper, new String[] {"name"});
        // {name} goes to the Formatable with the value "ann". {city:3} takes the map value cut to
        // three characters, and the dotted key is looked up whole. {nl} becomes a newline, and
        // backslash-escaped braces are written literally.
        assertEquals("ANN in Ber, dotted\n{}", f.format("ann", map, 0, "{name} in {city:3}, {a.b}{nl}\\{\\}"));
        // A placeholder known neither to the modules nor to any map raises CoreException.
        assertThrows(de.sytato.core.CoreException.class, () -> f.format("ann", 0, "{unknown}"));
    }

    @Test
    void csvRoundTripKeepsQuotesSeparatorsAndNull() throws Exception {
        CsvWriter w = new CsvWriter(new String[] {"id", "text", "none"}, true);
        // The third column is never set. With the flag true it still formats, and the reader gets
        // an empty string back for it.
        w.set("id", "1").set("text", "say \"hi\", then go");
        String head = w.formatHeader();
        String line = w.format();
        CsvReader r = new CsvReader();
        r.parseHeader(head);
        r.parse(line);
        assertEquals("1", r.get("id"));
        assertEquals("say \"hi\", then go", r.get(1));
        assertEquals("", r.get("none"));
    }

    @Test
    void csvReaderDropsTheEscapeOfAnEndQuote() throws Exception {
        // The single quote serves as both quote characters and backslash is the escape. The quote
        // inside it's is escaped, while the backslash in a\b is written as it stands.
        String line = new CsvWriter(2, false, ",", "'", "'", null, "\\").set(0, "it's").set(1, "a\\b").format();
        assertEquals("'it\\'s','a\\b'", line);
        CsvReader r = new CsvReader();
        r.reconfigure(",", "'", "'", null, "\\");
        // Splitting removes only the escape in front of a quote, so a\b keeps its backslash.
        assertArrayEquals(new String[] {"it's", "a\\b"}, r.split(line));
    }

    @Test
    void csvWriterRejectsMissingValue() {
        CsvWriter w = new CsvWriter(new String[] {"a", "b"}, false);
        w.set(0, "x");
        IllegalStateException e = assertThrows(IllegalStateException.class, w::format);
        // The message names the missing column by index and header name, here 1 (b).
        assertTrue(e.getMessage().contains("1 (b)"));
    }

    @Test
    void csvReaderWithOwnQuotesEnds() throws Exception {
        // Its four-argument constructor once set an empty escape, and any quoted field looped forever.
        FutureTask<String[]> split = new FutureTask<>(() -> new CsvReader(";", "'", "'", "''").split("'a;b';'it''s';plain"));
        // Running split on a daemon thread behind a five-second get keeps a looping split from
        // hanging the test run.
        Thread t = new Thread(split);
        t.setDaemon(true);
        t.start();
        // The doubled quote inside a quoted field reads as one quote, and the separator inside
        // quotes is kept as text.
        assertArrayEquals(new String[] {"a;b", "it's", "plain"}, split.get(5, TimeUnit.SECONDS));
    }

    @Test
    void csvReaderErrors() {
        CsvReader r = new CsvReader();
        r.setColumns(2);
        // An unclosed quote, three values for two columns and one value for two all fail to parse.
        // With no header parsed, lookup by name is rejected.
        assertThrows(java.text.ParseException.class, () -> r.parse("\"open,x"));
        assertThrows(java.text.ParseException.class, () -> r.parse("a,b,c"));
        assertThrows(java.text.ParseException.class, () -> r.parse("a"));
        assertThrows(IllegalArgumentException.class, () -> r.get("a"));
    }
}
