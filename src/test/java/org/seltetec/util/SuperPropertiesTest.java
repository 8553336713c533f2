/*
 * Checks that SuperProperties keeps key order and comments through load and save, in both the
 * plain and the XML format. setComment and setProperty attach comments and values to a
 * ConfigEntry, and save writes that entry's file. The tests pair false with a .properties file and
 * true with an .xml file. names lists keys in propertyNames order, which the tests expect to be
 * file order or insertion order.
 */
package org.seltetec.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SuperPropertiesTest {

    private static List<Object> names(SuperProperties p) {
        return Collections.list(p.propertyNames());
    }

    @Test
    void loadCommentAndSaveRoundTrip(@TempDir Path dir) throws Exception {
        Path in = dir.resolve("in.properties");
        // The input has a header split off by a blank line, a comment over zeta, a continued value
        // for alpha, an escaped = in mid and a trailing ! comment.
        Files.writeString(in, "# file header\n\n#a's comment\nzeta=1\nalpha = two \\\n    lines\nmid:x\\=y\n! last\n",
                          StandardCharsets.ISO_8859_1);
        SuperProperties p = new SuperProperties();
        p.load(in.toString());
        // Keys come back in file order, not sorted.
        assertEquals(List.of("zeta", "alpha", "mid"), names(p));
        // The continuation joins the lines and drops the leading spaces of the second, while the
        // space after two is kept, giving two lines.
        assertEquals("two lines", p.getProperty("alpha"));
        assertEquals("x=y", p.getProperty("mid"));

        Path out = dir.resolve("out.properties");
        ConfigEntry entry = new ConfigEntry(out.toString(), false);
        p.setComment(entry, 0, " on alpha", "alpha");
        Vector header = new Vector();
        // This null element is what puts the empty line before the Adaptor comment in the expected
        // file.
        header.addElement(null);
        header.addElement(" Adaptor ad - Component C");
        p.setComment(entry, 0, header, "ad.C");
        p.setProperty("ad.C.Host", "h\u00e9 st", entry, 0, false);
        // No key ad.D is ever set, so this comment ends up at the end of the file.
        p.setComment(entry, 0, " left over", "ad.D");
        // Removing zeta also drops the file header and a's comment, which both sat above zeta, as
        // the expected text shows.
        p.removeProperty("zeta");
        // Set again, it comes last and without the comment lines that went with it.
        p.setProperty("zeta", "1");
        p.save(entry);

        assertEquals("# on alpha\nalpha=two lines\nmid=x\\=y\n\n# Adaptor ad - Component C\nad.C.Host=h\\u00E9 st\nzeta=1\n# last\n# left over\n",
                     Files.readString(out, StandardCharsets.ISO_8859_1));

        SuperProperties again = new SuperProperties();
        again.load(out.toString());
        assertEquals(List.of("alpha", "mid", "ad.C.Host", "zeta"), names(again));
        assertEquals("h\u00e9 st", again.getProperty("ad.C.Host"));
        // Loaded comments stay above their keys: saved again, the file is the same.
        Path out2 = dir.resolve("out2.properties");
        again.save(new ConfigEntry(out2.toString(), false));
        assertEquals(Files.readString(out, StandardCharsets.ISO_8859_1), Files.readString(out2, StandardCharsets.ISO_8859_1));
    }

    @Test
    void aDashedCommentLineKeepsTheXmlFormatLoadable(@TempDir Path dir) throws Exception {
        SuperProperties p = new SuperProperties();
        ConfigEntry entry = new ConfigEntry(dir.resolve("p.xml").toString(), true);
        // A comment made of dashes contains --, which XML forbids inside comments; the reload
        // below shows that the saved file still parses.
        p.setComment(entry, 0, "----------", "a");
        p.setProperty("a", "x", entry, 0, false);
        p.save(entry);
        SuperProperties again = new SuperProperties();
        again.load(entry.getFileName());
        assertEquals("x", again.getProperty("a"));
    }

    @Test
    void savesAndReloadsTheXmlFormat(@TempDir Path dir) throws Exception {
        SuperProperties p = new SuperProperties();
        ConfigEntry entry = new ConfigEntry(dir.resolve("p.xml").toString(), true);
        p.setComment(entry, 0, " tip --x ", "b");
        p.setProperty("b", "<1 & \"2\">", entry, 0, false);
        p.setProperty("a", "x", entry, 0, false);
        p.save(entry);

        String text = Files.readString(dir.resolve("p.xml"));
        // The -- in the comment is split into - -x, and the comment sits directly above its entry.
        assertTrue(text.contains("<!-- tip - -x -->\n<entry key=\"b\">"), text);
        Properties plain = new Properties();
        try (FileInputStream in = new FileInputStream(entry.getFileName())) {
            // The plain java.util.Properties XML reader must accept the file and give back the
            // unescaped value.
            plain.loadFromXML(in);
        }
        assertEquals("<1 & \"2\">", plain.getProperty("b"));

        SuperProperties again = new SuperProperties();
        again.load(entry.getFileName());
        // Reloading keeps b before a, the order in which they were set.
        assertEquals(List.of("b", "a"), names(again));
    }
}
