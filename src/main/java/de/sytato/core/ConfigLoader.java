package de.sytato.core;

import de.sytato.util.StringFun;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

// FIXME many things are IOExceptions that should be better exceptions
/**
 * Takes a BufferedReader, walks it, 
 * and employes a lot of functions to configure it in the end.<br>
 * cleanLine() allows configureing the scanning process
 * parseLine() allows changing the meaning of individual characters<br>
 * acceptLine() allows filtering only suitable lines<br>
 * processProperty() is the last point of processing - 
 * key and property-name are already given.
 * You should supply acceptLine() or processProperty().<br>
 * @see Config
 */
public class ConfigLoader {
    /**
     * The Config to write information to.
     */
    protected final Config cfg;

    /**
     * Proxy method for an easy use of files
     * @param file a config-file
     * @throws IOException in case of file problems
     */
    public void loadFile(File file)
        throws IOException {
        // FileReader decodes with the platform default charset.
        BufferedReader br = new BufferedReader(new FileReader(file));
        try {
            load(br);
        } finally {
            br.close();
        }
    }

    /**
     * Reads the Input from the reader, and writes to the Config
     */
    public void load(BufferedReader br)
        throws IOException {
        // Counts every physical line from 1, including comment and blank lines.
        int ln = 0; // LineNumber
        String line;
        // One array is reused for every line, so an overriding parseLine() receives the previous
        // line's key and value in prs.
        String bleh[] = new String[2];
        while ((line = br.readLine()) != null) {
            ln++;
            // Cleaning comes first, so a comment-only line is blank by the time acceptLine() sees
            // it.
            line = cleanLine(ln, line);
            if (acceptLine(ln, line)) {
                String parsed[] = parseLine(ln, line, bleh);
                if (parsed == null) {
                    // a null result from parseLine() aborts processing
                    return;
                }
                processProperty(ln, parsed[0], parsed[1]);
            } // acceptLine
        } // while
    }

    /**
     * Cleans the Input. After cleaning, acceptLine will only be applied to
     * the remaining of the line. In this state of processing, it has not been
     * formatted yet (splitted key and property)! Might be overwritten.
     * ATTENTION: This method will be applied before acceptLine()
     * @param lineNumber Count of current line
     * @param line Line to clean
     * @returns suitably cleaned line
     */
    public String cleanLine(int lineNumber, String line) {
        // Cuts at the first '#' anywhere, even inside quotes: a = "x#y" becomes a = "x.
        int i = line.indexOf('#');
        if (i == -1) {
            return line;
        } else {
            return line.substring(0, i);
        }
    }

    /**
     * Filter the input-file a little.
     * @param lineNumber Count of current line
     * @param line Line to accept
     * @returns true if accepted
     */
    public boolean acceptLine(int lineNumber, String line) {
        if (line.trim().equals("")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * @param line line string to process
     * @param prs place to put in the key and property
     * @returns String-Array containing key at [0] and property at [1]
     */
    public String[] parseLine(int lineNumber, String line, String prs[]) {
        // Splits at the first '=', so a=b=c gives key a and value b=c; a line without '=' gives
        // the whole line as key and an empty value.
        int i = line.indexOf('=');
        if (i == -1) { // no '=' there!
            prs[0] = StringFun.unwrap(line);
            prs[1] = "";
            // but remember - to stop processing, you have to return null
        } else {
            prs[0] = StringFun.unwrap(line.substring(0, i));
            prs[1] = StringFun.unwrap(line.substring(i + 1));
        }
        return prs;
    }

    /**
     * Sets the Property of cfg for this key.
     */
    public void processProperty(int lineNumber, String key, String property) {
        // Stored as-is: include.* keys are not resolved here, and a repeated key keeps its last
        // value.
        cfg.setProperty(key, property);
    }

    /**
     * Constructor does not touch the cfg-Config until data is supplied
     */
    public ConfigLoader(Config cfg) {
        // cfg is not checked; a null one fails only at the first accepted line.
        this.cfg = cfg;
    }
}
