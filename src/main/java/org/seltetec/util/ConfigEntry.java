package org.seltetec.util;

import java.util.Vector;

/**
 * The handle of one save of a {@link SuperProperties}: the file it goes to, whether it is
 * written as XML, and the comment lines handed in through
 * {@link SuperProperties#setComment(ConfigEntry, int, Vector, String)} that wait for the next
 * property set through the same handle.
 */
public class ConfigEntry {

    protected String fileName;
    protected boolean xml;
    /** Comment lines not yet anchored to a key; a null element is a blank line. */
    protected Vector pending = new Vector();

    /**
     * @param fileName the file the properties are saved to
     * @param xml true to save in the XML properties format, false for a plain properties file
     */
    public ConfigEntry(String fileName, boolean xml) {
        this.fileName = fileName;
        this.xml = xml;
    }

    public String getFileName() {
        return fileName;
    }

    public boolean isXML() {
        return xml;
    }

    /** Adds comment lines that wait for the next property. */
    void addComments(Vector lines) {
        pending.addAll(lines);
    }

    /** Returns the waiting comment lines and forgets them. */
    Vector takeComments() {
        Vector lines = pending;
        pending = new Vector();
        return lines;
    }
}
