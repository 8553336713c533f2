package org.seltetec.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A read-only ini file: "[Section]" lines, then "key=value" or bare "key" lines, with
 * comment lines starting with ';' or '#'. Sections and keys keep their file order. The comment
 * lines directly above a key make its tooltip text.
 * <p>
 * The file is looked up along a colon-separated search path. Each entry is tried first as a
 * folder on disk and then as a folder on the class path, so
 * "/home/me/ini:org/seltetec/adaptor/editor/config/" finds a file in either.
 */
public class IniFile {

    protected String location;
    /** Section names in file order. */
    protected Vector subjects = new Vector();
    /** Section name to the Vector of its keys in file order. */
    protected Hashtable variables = new Hashtable();
    /** "section\nkey" to the value. */
    protected Hashtable values = new Hashtable();
    /** "section\nkey" to the tooltip text. */
    protected Hashtable toolTips = new Hashtable();

    /**
     * Finds and reads the file.
     *
     * @param fileName the file's name, looked up along the search path
     * @param flag1 reserved: the callers pass false
     * @param flag2 reserved: the callers pass false
     * @param flag3 reserved: the callers pass true
     * @param searchPath colon-separated folders, on disk or on the class path
     * @throws FileNotFoundException when no entry of the path holds the file
     */
    public IniFile(String fileName, boolean flag1, boolean flag2, boolean flag3, String searchPath) throws IOException {
        InputStream in = open(fileName, searchPath);
        try {
            read(new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)));
        } finally {
            in.close();
        }
    }

    private InputStream open(String fileName, String searchPath) throws IOException {
        StringTokenizer dirs = new StringTokenizer(searchPath == null ? "" : searchPath, ":");
        while (dirs.hasMoreTokens()) {
            String dir = dirs.nextToken();
            File file = new File(dir, fileName);
            if (file.isFile()) {
                location = file.getPath();
                return new FileInputStream(file);
            }
            String resource = dir.endsWith("/") ? dir + fileName : dir + "/" + fileName;
            if (resource.startsWith("/")) resource = resource.substring(1);
            URL url = IniFile.class.getClassLoader().getResource(resource);
            if (url != null) {
                location = url.toString();
                return url.openStream();
            }
        }
        throw new FileNotFoundException(fileName + " not found on path " + searchPath);
    }

    private void read(BufferedReader reader) throws IOException {
        String section = null;
        StringBuffer comment = null;
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.length() == 0) {
                comment = null;
            } else if (line.charAt(0) == ';' || line.charAt(0) == '#') {
                String text = line.substring(1).trim();
                if (comment == null) comment = new StringBuffer(text);
                else comment.append(' ').append(text);
            } else if (line.charAt(0) == '[' && line.endsWith("]")) {
                section = line.substring(1, line.length() - 1).trim();
                if (! variables.containsKey(section)) {
                    subjects.addElement(section);
                    variables.put(section, new Vector());
                }
                comment = null;
            } else if (section != null) {
                int eq = line.indexOf('=');
                String key = (eq == -1 ? line : line.substring(0, eq)).trim();
                String value = eq == -1 ? "" : line.substring(eq + 1).trim();
                Vector keys = (Vector) variables.get(section);
                if (! keys.contains(key)) keys.addElement(key);
                values.put(section + "\n" + key, value);
                if (comment != null) toolTips.put(section + "\n" + key, comment.toString());
                comment = null;
            }
        }
    }

    /** The value of a key, or null when the section or key is absent. */
    public String getStringValue(String section, String key) {
        return (String) values.get(section + "\n" + key);
    }

    /** The keys of a section in file order; empty for a missing section. */
    public String[] getVariables(String section) {
        Vector keys = (Vector) variables.get(section);
        if (keys == null) return new String[0];
        String[] result = new String[keys.size()];
        keys.copyInto(result);
        return result;
    }

    /** The section names in file order. */
    public String[] getSubjects() {
        String[] result = new String[subjects.size()];
        subjects.copyInto(result);
        return result;
    }

    /** The comment lines above a key, joined by spaces, or null when it has none. */
    public String getToolTipText(String section, String key) {
        return (String) toolTips.get(section + "\n" + key);
    }

    /** Where the file was found. */
    public String toString() {
        return location;
    }
}
