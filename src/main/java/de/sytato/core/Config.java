package de.sytato.core;

import de.sytato.Syslog;
import de.sytato.util.StringFun;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

// FIXME better exception-handling here

/**
 * A Properties-class that provides a more transparent way of accessing
 * typed values, allowing default values and logging whether a value was
 * retrieved successfully or a default-value was used instead.
 */

public class Config extends Properties {
    /**
     * Public and never assigned in this class; log messages, exception texts and store() use
     * whatever a caller puts here, printing "null" if nothing was set.
     */
    public String	filename;
    /**
     * Parse caches keyed by property name. Once a name is cached, later changes to the underlying
     * property are not seen by getPropertyAs*().
     */
    public HashMap	intValues;
    public HashMap	doubleValues;
    public HashMap	booleanValues;
    public HashMap	longValues;

    /**
     * Load properties from a file. Returns a Properties-Object.
     * @param filename Filename
     * @returns Properties which were read from file
     * @throws IOException in case of unsuitable filename
     */
    public static Properties loadProperties(String filename) throws IOException {
        // Plain Properties: include.* keys come back as ordinary entries here and are only
        // resolved when passed through include().
        Properties p = new Properties();
	Syslog.println(2, "* Loading properties from " + filename);
        FileInputStream in = new FileInputStream(filename);
        try {
            p.load(in);
        } finally {
            in.close();
        }
        return p;
    }

    /**
     * Load properties from a file.
     * @param filename Filename
     * @throws IOException in case of unsuitable filename
     */
    public void load(String filename) throws IOException {
        // Merging through include() resolves include.* entries and overwrites keys already
        // present; the include.* keys themselves are not stored.
        include(this, loadProperties(filename));
    }

    /**
     * Load properties from an InputStream.
     * @param is an InputStream from which the Properties will be read
     * @throws IOException in case of read errors
     */
    public void load(InputStream is) throws IOException {
        // Properties.load() leaves the stream open, so the caller still owns and closes it.
        Properties p = new Properties();
        p.load(is);
        include(this, p);
    }

    /**
     * Special function that allows inclusion (and parsing) of properties
     * from other property-files. An example:<br>
     * <code>include.host.alpha = alphaprops.properties</code><br>
     * includes <code>alphaprops.properties</code> if the hostname is <i>alpha</i>.<br>
     * Combinations for host- and user-names are possible.
     * @param where Properties object to add to
     * @param what Properties to add from
     */
    public static void include(Properties where, Properties what) throws IOException {
        // FIXME cryptic
        for (Enumeration e = what.keys(); e.hasMoreElements();) {
            // Hashtable enumeration order is unspecified, so if a key appears both directly and in
            // an included file, which value wins is not fixed.
            String key = (String) e.nextElement();
            String p = what.getProperty(key);
            // include.* keys are never copied into where. A matching one loads the named file and
            // recurses, so nested includes work; a non-matching one is dropped.
            if(key.startsWith("include.")) {
                if(doinclude(key)) {
		    Syslog.println(2, "* Including properties from " + p);
                    Properties pr = new Properties();
		    // The property value is the file name; a relative one resolves against the working
		    // directory.
		    FileInputStream in = new FileInputStream(p);
		    try {
		        pr.load(in);
		    } finally {
		        in.close();
		    }
                    include(where, pr);
                }
            } else {
                where.setProperty(key, p);
            }
        }
    }

    /**
     * Test to decide wether an include.-declaration aplies to this
     * machine or not.
     * @param key Identifier to test
     * @returns true if there was a match
     */
    public static boolean doinclude(String key) {
        // Examples: include.host.alpha gives type host, name alpha; include.user.x.y gives name x,
        // with text after the third dot ignored; include.foo and include.host return true
        // unconditionally.
        int i1 = key.indexOf(".");
        int i2 = key.indexOf(".", i1 + 1);
        if (i1 != -1 && i2 != -1) {
            // there is a second dot in there somewhere
            String t = key.substring(i1 + 1, i2);
            String h = null;
            int i3 = key.indexOf('.', i2 + 1);
            if (i3 == -1) {
                h = key.substring(i2 + 1);
            } else {
                h = key.substring(i2 + 1, i3);
            }

            // Exact, case-sensitive match. Only the types host and user are recognized; any other
            // type, e.g. include.os.x, yields false.
            if (t.equals("host")) {
                return h.equals(RuntimeEnvironment.getHostString());
            } else if (t.equals("user")) {
                return h.equals(RuntimeEnvironment.getUsername());
            }
        } else if (i2 == -1) {
            // there is a dot, but it's the only one present
            return true;
        }
        return false;
    }

    /**
     * Store Properties back to file
     * @param comments Comments to place in head of Properties
     * @throws IOException In case of file errors
     */
    public void store(String comments) throws java.io.IOException {
        // FIXME if filename == null
        FileOutputStream out = new FileOutputStream(filename);
        try {
            super.store(out, comments);
        } finally {
            out.close();
        }
    }

    /**
     * Registers an Integer to be retrieved quickly by getPropertyAsInt()
     */
    public void registerInt(String name, int def) {
        // Unlike registerString(), the default is only cached, not written into the properties, so
        // getProperty() and store() never see it.
        Integer p = null;
        try {
            // A missing key returns null and falls through to the default silently; only an
            // unparsable value is logged.
            p = getOldInteger(name);
        } catch (NumberFormatException e) {
            // oh, a little error handling
            Syslog.println(1, filename + ": `" + name + "' has " +
                           "no valid int-value, using " + def);
        }
        if (p == null) { // not valid or not existant
            p = new Integer(def);
        }
        // Registering again re-parses the current property and replaces the cached value.
        intValues.put(name, p);
    }

    /**
     * Registers an Long to be retrieved quickly by getPropertyAsLong()
     * @see registerInt
     */
    public void registerLong(String name, long def) {
        Long p = null;
        try {
            // Same rules as registerInt(); a number outside the long range counts as unparsable
            // and is logged.
            p = getOldLong(name);
        } catch (NumberFormatException e) {
            // oh, a little error handling
            Syslog.println(1, filename + ": `" + name + "' has " +
                           "no valid long-value, using " + def);
        }
        if (p == null) { // not valid or not existant
            p = new Long(def);
        }
        longValues.put(name, p);
    }

    /**
     * Registers an Double to be retrieved quickly by getPropertyAsDouble()
     * @see registerInt
     */
    public void registerDouble(String name, double def) {
        Double p = null;
        try {
            p = getOldDouble(name);
        } catch (NumberFormatException e) {
            // oh, a little error handling
            Syslog.println(1, filename + ": `" + name + "' has " +
                           "no valid double-value, using " + def);
        }
        if (p == null) { // not valid or not existant
            p = new Double(def);
        }
        doubleValues.put(name, p);
    }

    /**
     * Registers a boolean-Value to be retrieved quickly by getPropertyAsBoolean()
     * @see registerInt
     */
    public void registerBoolean(String name, boolean def) {
        Boolean p = null;
        try {
            p = getOldBoolean(name);
        } catch (NumberFormatException e) {
            // oh, a little error handling
            Syslog.println(1, filename + ": `" + name + "' has " +
                           "no valid boolean-value, using " + def);
        }
        if (p == null) { // not valid or not existant
            p = new Boolean(def);
        }
        booleanValues.put(name, p);
    }

    /**
     * Register a default-value for a String for the case it is missing.
     * The String will be enclosed in quotation marks to be clearly
     * identified as a String by the getPropertyAsString()-method.
     * @see registerInt
     * @param name Name of the property
     * @param def Default-Value of the property
     */
    public void registerString(String name, String def) {
        // A value already present always wins. The default is stored quoted so
        // getPropertyAsString() unwraps it; a null def becomes the text null in quotes.
        if (super.getProperty(name) == null) {
            super.setProperty(name, '"' + def + '"');
        }
    }

    /**
     * Get Value as an Integer
     * @param name Name of the key
     * @returns Value of the property
     */
    public int getPropertyAsInt(String name) {
        // Cache first: a registered default or an earlier parse answers without looking at the
        // properties again.
        Integer p = (Integer) intValues.get(name);

        // Is it stored in a map?
        if (p != null) {
            return p.intValue();
        } else {
            try {
                // A value outside the int range, or with surrounding blanks, makes parseInt()
                // fail; like a missing key this ends in RuntimeCoreException.
                p = getOldInteger(name);
                if (p != null) {
                    intValues.put(name, p);
                    // it can still become reused without reparsing
                    // the value then
                    return p.intValue();
                }
            } catch (NumberFormatException e) {
                // parsing did not work for some reason.
            }
        }
        // completely unavailable
        throw new RuntimeCoreException(filename + ": No valid int found for "
                                                + name);
    }

    /**
     * Get Value as a Long
     * @see getPropertyAsInt
     */
    public long getPropertyAsLong(String name) {
        Long p = (Long) longValues.get(name);

        // Is it stored in a map?
        if (p != null) {
            return p.longValue();
        } else {
            try {
                p = getOldLong(name);
                if (p != null) {
                    longValues.put(name, p);
                    // it can still become reused without reparsing
                    // the value then
                    return p.longValue();
                }
            } catch (NumberFormatException e) {
                // parsing did not work for some reason.
            }
        }
        // completely unavailable
        throw new RuntimeCoreException(filename + ": No valid long found for: "
                                                + name);
    }

    /**
     * Get Value as a Double
     * @see getPropertyAsInt
     */
    public double getPropertyAsDouble(String name) {
        Double p = (Double) doubleValues.get(name);

        // Is it stored in a map?
        if (p != null) {
            return p.doubleValue();
        } else {
            try {
                p = getOldDouble(name);
                if (p != null) {
                    doubleValues.put(name, p);
                    // it can still become reused without reparsing
                    // the value then
                    return p.doubleValue();
                }
            } catch (NumberFormatException e) {
                // parsing did not work for some reason.
            }
        }
        // completely unavailable
        throw new RuntimeCoreException(filename + ": No valid double found for: "
                                                + name);
    }

    /**
     * Get Value as a boolean-Value
     * @see getPropertyAsInt
     */
    public boolean getPropertyAsBoolean(String name) {
        Boolean p = (Boolean) booleanValues.get(name);

        // Is it stored in a map?
        if (p != null) {
            return p.booleanValue();
        } else {
            try {
                p = getOldBoolean(name);
                if (p != null) {
                    booleanValues.put(name, p);
                    // it can still become reused without reparsing
                    // the value then
                    return p.booleanValue();
                }
            } catch (NumberFormatException e) {
                // parsing did not work for some reason.
            }
        }
        // completely unavailable
        throw new RuntimeCoreException(filename + ": No valid boolean found for: "
                                                + name);
    }

    /**
     * Get value corresponding to a key as a String
     * @param key property name
     * @returns value of property, or null if it is missing
     */
    public String getProperty(String key) {
        // Overrides Properties.getProperty(), so every String lookup through this object is
        // unwrapped, and a missing key gives null instead of an exception.
        try {
            return getPropertyAsString(key);
        } catch (RuntimeCoreException e) {
            return null;
        }
    }

    /**
     * Get value corresponding to a key as a String (if it is encapsulated)
     * @param name property name
     * @returns value of property
     */
    public String getPropertyAsString(String name) {
        // Raw lookup; every value found, quoted or not, goes through StringFun.unwrap().
        String p = super.getProperty(name);

        // a String value is always encapsulated with quotemarks
        // if a String is found, we have to return it unwrapped
        if (p != null) {
            return StringFun.unwrap(p);
        } else {
            // completely unavailable
            throw new RuntimeCoreException(filename + ": No valid String found for: "
                                                    + name);
        }
    }

    /**
     * Retrieves integer value from properties.
     * Does not access intValues, so default-values are never reused.
     * Returns null if there is no value to return.
     * @throws NumberFormatException if parseInt() threw one
     */
    private final Integer getOldInteger(String name) throws NumberFormatException {
        // super.getProperty() reads the raw text; this.getProperty() would unwrap it first.
        String raw = super.getProperty(name);
        if (raw == null) {
            return null;
        } else {
            // Example: 42 parses; 42 in quotes, or 3000000000, throws NumberFormatException.
            return new Integer(Integer.parseInt(raw));
        }
    }

    /**
     * Retrieves long value from properties.
     * Does not access longValues, so default-values are never reused.
     * Returns null if there is no value to return.
     * @see getOldInteger
     */
    private final Long getOldLong(String name) throws NumberFormatException {
        String raw = super.getProperty(name);
        if (raw == null) {
            return null;
        } else {
            return new Long(Long.parseLong(raw));
        }
    }

    /**
     * Retrieves double value from properties.
     * Does not access doubleValues, so default-values are never reused.
     * Returns null if there is no value to return.
     * @see getOldInteger
     */
    public Double getOldDouble(String name) throws NumberFormatException {
        String raw = super.getProperty(name);
        if (raw == null) {
            return null;
        } else {
            return new Double(Double.parseDouble(raw));
        }
    }

    /**
     * Retrieves Boolean-value from properties.
     * Does not access booleanValues, so default-values are never reused.
     * Returns null if there is no value to return.
     * @see getOldInteger
     */
    public Boolean getOldBoolean(String name) throws NumberFormatException {
        String raw = super.getProperty(name);
        if (raw == null) {
            return null;
        } else {
            return new Boolean(StringFun.parseBoolean(raw));
        }
    }

    /**
     * Is called from each constructor to initialize maps etc.
     */
    private final void initMaps() {
        // Must run before any register*() or getPropertyAs*() call; both constructors call it
        // first. HashMap, unlike the Hashtable behind Properties, is unsynchronized.
        intValues = new HashMap();
        doubleValues = new HashMap();
        booleanValues = new HashMap();
        longValues = new HashMap();
    }

    /**
     * Creates empty Config. Needs a filename to be set yet.
     */
    public Config() {
        // filename stays null, so store() fails with NullPointerException until a caller sets it.
        initMaps();
    }

    /**
     * The standard way of creating and loading a ConfigClass
     * @param filename filename to load from
     */
    public Config(String filename) throws IOException {
        initMaps();
        this.filename = filename;
        load(filename);
    }

}
