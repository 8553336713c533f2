package org.seltetec.util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Properties that keep their keys in the order they were first set and hold comment lines,
 * each block anchored to the key it stands above. A file loaded with {@link #load(String)} keeps
 * its comments, and {@link #save(ConfigEntry)} writes keys and comments back in order, as a
 * properties file or in the XML properties format.
 * <p>
 * A comment line is stored as the text after its '#', so "# text" is held as " text"; a null line
 * is a blank line.
 */
public class SuperProperties extends Properties {

    private static final long serialVersionUID = 1L;

    /** The keys in the order they were first set. */
    protected Vector order = new Vector();
    /** Key to the Vector of comment lines written above it. */
    protected Hashtable comments = new Hashtable();
    /** Comment lines of a loaded file that follow its last key. */
    protected Vector trailer = new Vector();

    public SuperProperties() {
        super();
    }

    public synchronized Object put(Object key, Object value) {
        Object old = super.put(key, value);
        if (old == null) order.addElement(key);
        return old;
    }

    public synchronized Object remove(Object key) {
        Object old = super.remove(key);
        order.removeElement(key);
        comments.remove(key);
        return old;
    }

    public synchronized void clear() {
        super.clear();
        order.clear();
        comments.clear();
        trailer.clear();
    }

    /** The keys in the order they were first set. */
    public synchronized Enumeration keys() {
        return ((Vector) order.clone()).elements();
    }

    /** The keys in the order they were first set. */
    public Enumeration propertyNames() {
        return keys();
    }

    /** Removes a property together with the comment lines above it. */
    public void removeProperty(String key) {
        remove(key);
    }

    /**
     * Loads a properties file, plain or in the XML properties format, adding its keys in file
     * order. The comment lines and blank lines of a plain file stay anchored to the key below
     * them; the XML format keeps the keys and values only.
     */
    public synchronized void load(String filename) throws IOException {
        InputStream in = new BufferedInputStream(new FileInputStream(filename));
        try {
            in.mark(16);
            byte[] head = new byte[5];
            int n = in.read(head);
            in.reset();
            if (n == 5 && new String(head, StandardCharsets.ISO_8859_1).equals("<?xml")) {
                loadFromXML(in);
                return;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.ISO_8859_1));
            Vector lines = new Vector();
            String line;
            while ((line = reader.readLine()) != null) {
                String trimmed = line.trim();
                if (trimmed.length() == 0) {
                    lines.addElement(null);
                } else if (trimmed.charAt(0) == '#' || trimmed.charAt(0) == '!') {
                    lines.addElement(trimmed.substring(1));
                } else {
                    // A line ending in an odd number of backslashes continues on the next one.
                    StringBuffer entry = new StringBuffer(line);
                    while (continues(line) && (line = reader.readLine()) != null) entry.append('\n').append(line);
                    Properties one = new Properties();
                    one.load(new StringReader(entry.toString()));
                    Enumeration keys = one.propertyNames();
                    while (keys.hasMoreElements()) {
                        String key = (String) keys.nextElement();
                        setProperty(key, one.getProperty(key));
                        addComments(key, lines);
                        lines = new Vector();
                    }
                }
            }
            trailer.addAll(lines);
        } finally {
            in.close();
        }
    }

    private static boolean continues(String line) {
        int slashes = 0;
        for (int i = line.length() - 1; i >= 0 && line.charAt(i) == '\\'; i--) slashes++;
        return slashes % 2 == 1;
    }

    private void addComments(String key, Vector lines) {
        if (lines.isEmpty()) return;
        Vector old = (Vector) comments.get(key);
        if (old == null) comments.put(key, old = new Vector());
        old.addAll(lines);
    }

    /**
     * Sets a property through a save handle: the comment lines waiting in the entry are anchored
     * to this key.
     *
     * @param flags reserved, the callers pass 0
     * @param option reserved, the callers pass false
     */
    public synchronized void setProperty(String key, String value, ConfigEntry entry, int flags, boolean option) {
        setProperty(key, value);
        if (entry != null) addComments(key, entry.takeComments());
    }

    /**
     * Adds one comment line; see {@link #setComment(ConfigEntry, int, Vector, String)}.
     */
    public void setComment(ConfigEntry entry, int flags, String text, String anchorKey) {
        Vector lines = new Vector();
        lines.addElement(text);
        setComment(entry, flags, lines, anchorKey);
    }

    /**
     * Adds comment lines. When anchorKey is a key already set, they are written just above it;
     * otherwise they wait in the entry and go above the next key set through that entry, or at
     * the end of the file if none follows.
     *
     * @param lines the comment texts, each written after a '#'; a null element is a blank line
     * @param flags reserved, the callers pass 0
     */
    public synchronized void setComment(ConfigEntry entry, int flags, Vector lines, String anchorKey) {
        if (anchorKey != null && containsKey(anchorKey)) addComments(anchorKey, lines);
        else entry.addComments(lines);
    }

    /**
     * Writes all keys with their comments in order to the entry's file, as a properties file
     * or, when the entry says so, in the XML properties format. The comment lines still waiting
     * in the entry end the file.
     */
    public synchronized void save(ConfigEntry entry) throws IOException {
        boolean xml = entry.isXML();
        Writer out = new OutputStreamWriter(new FileOutputStream(entry.getFileName()),
                                            xml ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1);
        try {
            if (xml) {
                out.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n");
                out.write("<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">\n");
                out.write("<properties>\n");
            }
            for (int i = 0; i < order.size(); i++) {
                String key = (String) order.elementAt(i);
                writeComments(out, (Vector) comments.get(key), xml);
                String value = getProperty(key);
                if (xml) {
                    out.write("<entry key=\"" + xmlEscape(key) + "\">" + xmlEscape(value) + "</entry>\n");
                } else {
                    Properties one = new Properties();
                    one.setProperty(key, value);
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    one.store(bytes, null);
                    // store() writes a date comment line first, then the escaped entry.
                    String text = bytes.toString("ISO-8859-1");
                    out.write(text.substring(text.indexOf('\n') + 1));
                }
            }
            writeComments(out, trailer, xml);
            writeComments(out, entry.takeComments(), xml);
            if (xml) out.write("</properties>\n");
        } finally {
            out.close();
        }
    }

    private static void writeComments(Writer out, Vector lines, boolean xml) throws IOException {
        if (lines == null) return;
        for (int i = 0; i < lines.size(); i++) {
            String text = (String) lines.elementAt(i);
            if (text == null) out.write("\n");
            else if (xml) {
                // "--" may not stand inside an XML comment.
                while (text.indexOf("--") != -1) text = text.replace("--", "- -");
                out.write("<!--" + text + (text.endsWith("-") ? " " : "") + "-->\n");
            }
            else out.write("#" + text + "\n");
        }
    }

    private static String xmlEscape(String s) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': b.append("&amp;"); break;
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '"': b.append("&quot;"); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }
}
