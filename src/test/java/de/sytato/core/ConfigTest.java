/*
 * Tests the Config, ConfigLoader and NewConfig property stores against files written to a per-test
 * temporary folder and, for NewConfig, against an in-memory H2 database set up from the
 * NewConfig.sql resource.
 */
package de.sytato.core;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigTest {

    @TempDir
    Path dir;

    private String write(String name, String text) throws Exception {
        // Returns the full path of the written file as a string, ready to pass to the
        // constructors.
        return Files.writeString(dir.resolve(name), text).toString();
    }

    @Test
    void configReadsTypedValuesAndIncludesThenStoresAndReloads() throws Exception {
        String inc = write("inc.properties", "s=from include\n");
        // include.extra names a second file whose keys are merged in, while the include key itself
        // is not kept, as the null check below shows.
        String main = write("main.properties", "n=7\nf=2.5\nb=true\nbad=x\ninclude.extra=" + inc + "\n");
        Config cfg = new Config(main);
        assertEquals(7, cfg.getPropertyAsInt("n"));
        assertEquals(2.5, cfg.getPropertyAsDouble("f"));
        assertTrue(cfg.getPropertyAsBoolean("b"));
        assertEquals("from include", cfg.getProperty("s"));
        assertNull(cfg.getProperty("include.extra"));
        // registerInt makes int reads of the unparsable bad return 5, while a long read of the
        // same key still throws.
        cfg.registerInt("bad", 5);
        assertEquals(5, cfg.getPropertyAsInt("bad"));
        assertThrows(RuntimeCoreException.class, () -> cfg.getPropertyAsLong("bad"));
        cfg.setProperty("n", "8");
        cfg.store("stored");
        // store writes back to the file the Config was read from, since a fresh load of main sees
        // the new value.
        assertEquals("8", new Config(main).getProperty("n"));
    }

    @Test
    void configLoaderReadsKeyValueLines() throws Exception {
        Config cfg = new Config();
        // Inline # comments and surrounding spaces are dropped, quotes around a key or value are
        // removed, and a key with no value reads as an empty string.
        new ConfigLoader(cfg).loadFile(new File(write("c.cfg", "# comment\n a = 1 # why\n\n\"q\" = \"x y\"\nflag\n")));
        assertEquals(1, cfg.getPropertyAsInt("a"));
        assertEquals("x y", cfg.getProperty("q"));
        assertEquals("", cfg.getProperty("flag"));
    }

    @Test
    void newConfigKeepsHelpThroughFile() throws Exception {
        // The backslash continues the line, so 4 and 2 join into 42; a colon also separates key
        // and value, and the comment above x becomes x._help_.
        NewConfig cfg = new NewConfig(write("n.properties", "# the answer\nx=4\\\n  2\nname : Ann\n"));
        assertEquals(42, cfg.getPropertyAsInt("x"));
        assertEquals("Ann", cfg.getPropertyAsString("name"));
        String out = dir.resolve("out.properties").toString();
        cfg.store(out, "header");
        NewConfig back = new NewConfig(out);
        assertEquals("42", back.getProperty("x"));
        assertEquals(cfg.getProperty("x._help_"), back.getProperty("x._help_"));
    }

    @Test
    void newConfigRoundTripThroughDatabase() throws Exception {
        // The in-memory database lives only as long as this connection, so every step runs inside
        // the try block.
        try (Connection conn = DriverManager.getConnection("jdbc:h2:mem:newconfig", "sa", "");
             InputStream ddl = NewConfig.class.getResourceAsStream("NewConfig.sql");
             Statement st = conn.createStatement()) {
            st.execute(new String(ddl.readAllBytes(), StandardCharsets.UTF_8));
            NewConfig cfg = new NewConfig();
            cfg.setProperty("port", "80");
            cfg.setHelp("port", "where to listen");
            cfg.setProperty("host", "here");
            cfg.storeToDb(conn, "properties");
            cfg.setProperty("port", "81");
            // A second store overwrites port rather than adding a duplicate row, and
            // removeProperty deletes host from the table.
            cfg.storeToDb(conn, "properties");
            cfg.removeProperty("host", conn, "properties");
            NewConfig back = new NewConfig();
            back.loadFromDb(conn, "properties");
            assertEquals(81, back.getPropertyAsInt("port"));
            assertEquals("where to listen", back.getProperty("port._help_"));
            assertNull(back.getProperty("host"));
        }
    }
}
