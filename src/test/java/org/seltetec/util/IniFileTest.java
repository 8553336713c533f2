/*
 * Checks that IniFile finds its file on a colon-separated search path of folders and classpath
 * locations. The first test skips a folder that does not exist and reads palette.ini from the
 * classpath. It checks section and key order, values, and tool tips taken from comment lines above
 * a key. The second shows that a real folder earlier on the path shadows the classpath copy, and
 * that a name found nowhere throws FileNotFoundException.
 */
package org.seltetec.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IniFileTest {

    @Test
    void readsSectionsKeysAndToolTipsFromTheClasspath() throws Exception {
        IniFile ini = new IniFile("palette.ini", false, false, true, "no/such/dir:org/seltetec/util/");
        assertArrayEquals(new String[] {"Components", "Mandatory Properties", "Sinks"}, ini.getSubjects());
        assertArrayEquals(new String[] {"Sources", "Sinks"}, ini.getVariables("Components"));
        assertArrayEquals(new String[] {"Host", "Port", "Timeout"}, ini.getVariables("Mandatory Properties"));
        assertEquals("4000", ini.getStringValue("Mandatory Properties", "Port"));
        // A key with nothing after = gives an empty string, while an absent key gives null.
        assertEquals("", ini.getStringValue("Mandatory Properties", "Timeout"));
        assertNull(ini.getStringValue("Mandatory Properties", "Missing"));
        // An unknown section gives an empty array, not null.
        assertEquals(0, ini.getVariables("Optional Properties").length);
        assertEquals("The host to connect to, by name or address", ini.getToolTipText("Mandatory Properties", "Host"));
        // A blank line between comment and key ends the comment block.
        assertNull(ini.getToolTipText("Mandatory Properties", "Timeout"));
        assertNull(ini.getToolTipText("Components", "Sources"));
    }

    @Test
    void aFolderEarlierOnThePathWinsAndAMissingFileThrows(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("palette.ini"), "[File]\n# where\nPath=x\n");
        IniFile ini = new IniFile("palette.ini", false, false, true, dir + ":org/seltetec/util/");
        assertArrayEquals(new String[] {"File"}, ini.getSubjects());
        // The tool tip is the comment text with the # and the space after it removed.
        assertEquals("where", ini.getToolTipText("File", "Path"));
        // toString names the file actually read, here the one in the temp folder.
        assertEquals(new File(dir.toFile(), "palette.ini").getPath(), ini.toString());
        assertThrows(FileNotFoundException.class, () -> new IniFile("none.ini", false, false, true, dir + ":org/seltetec/util/"));
    }
}
