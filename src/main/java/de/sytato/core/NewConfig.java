package de.sytato.core;

import de.sytato.Syslog;
import de.sytato.util.StringFun;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Holds properties as raw strings in one map, with per-type maps caching parsed values. Help text
 * for key K is kept in the raw map under K + "._help_".
 */
public class NewConfig {

  /**
   * Properties may be stored in a database table, too.
   * Properties are configured triples (key, value, help)
   * and can be read from file as well. "Help text" is
   * configured as comment preceding the actual property.
   * Thus "#"-sign is used as comment:
   * # This is a comment hold it!
   * MY_LITTLE_PROPERTY=42
   * Please note that _help_ token is used to indicate
   * MY_LITTLE_PROPERTY._help_.
   */

  private static final String keyValueSeparators = "=: \t\r\n\f";
  private static final String strictKeyValueSeparators = "=:";
  private static final String whiteSpaceChars = " \t\r\n\f";
  private static final String HELP_SUFFIX = "._help_";

  protected String name;
  
  protected HashMap intValues, doubleValues,
	   booleanValues, longValues, stringValues, hash;
  
  /**
   * Reads a sequence of key/element pairs from the specified file.
   * A properties list can be saved to a stream by
   * the <code>store(OutputStream out, String header)</code> method and
   * loaded from a file.
   * <p>
   * The key and its corresponding value are separated by the first
   * occurrence of a valid key terminator in the line; this
   * terminating character may be the '<tt>=</tt>',
   * '<tt>:</tt>', a space or tab, or a new line, or a carriage
   * return (or a line-feed followed immediately by a carriage
   * return).
   * Space characters before or after the key-value terminator are
   * discarded. If no value-terminator occures, the whole line of the
   * input stream is regarded as the key. (Value will be "".)
   * Line-breaks preceded by "\" in the sequence of key/element pairs
   * in the current line are considered to be "in this line".
   * Keys and values will be unescaped.
   * <p>
   * A reading takes place in lines. Where the current line was introduced
   * by a comment line (begins with "#" or "!") the comment
   * will be seen as help-line for the next pair.
   *  @param filename the file to read.
   *  @exception IOException if an error occurred when reading from the
   *           file.
   */

  public synchronized void load(String filename) throws IOException {

    // Set before opening, so log and exception messages name this file even if opening fails.
    name = filename;

    FileInputStream fis = new FileInputStream(filename);

    // ISO-8859-1 maps every byte to one char and matches the charset store writes with.
    BufferedReader reader = new BufferedReader(new InputStreamReader(fis, "8859_1"));

    try {

    String line;
    // Consecutive comment lines are trimmed and joined with a trailing space each, so "# a" and
    // "#b" give "a b ". The text attaches to the next key line, and blank lines in between do not
    // reset it.
    String comment = "";

    while ((line = reader.readLine()) != null) {

      if (line.length() > 0) {
	
	char firstChar = line.charAt(0);
	
	// Only '#' or '!' in the very first column starts a comment; an indented '#' is read as part
	// of a key.
	if (firstChar == '#' || firstChar == '!') {
	  comment += line.substring(1).trim() + ' ';
	  continue; // Collect comment lines as help text
	}
	
	// The current line will be fused with the next line(s).
	// The current line is considered to be broken (by the next
	// line), if it's ending is "\"
	
	while (continueLine(line)) {
	  // A trailing backslash on the last line is joined with an empty line, so the backslash is
	  // simply dropped.
	  String nextLine = reader.readLine();
	  if (nextLine == null)
	    nextLine = new String("");
	  String loppedLine = line.substring(0, line.length()-1);
	  // Advance beyond whitespace on new line
	  int startIndex = 0;
	  // Leading whitespace of the continuation line is dropped, so "a=1\" followed by "   2"
	  // yields "a=12".
	  for (startIndex=0; startIndex<nextLine.length(); startIndex++)
	    if (whiteSpaceChars.indexOf(nextLine.charAt(startIndex)) == -1)
	      break;
	  nextLine = nextLine.substring(startIndex,nextLine.length());
	  line = new String(loppedLine+nextLine);
	}
	
	// Find start of key
	int len = line.length();
	int keyStart;
	// A whitespace-only line leaves keyStart at len, which stores key "" with value "". Any
	// pending comment is stored as help for "".
	for (keyStart=0; keyStart<len; keyStart++)
	  if (whiteSpaceChars.indexOf(line.charAt(keyStart)) == -1)
	    break;
	
	// Find separation between key and value
	int separatorIndex;
	// A backslash skips the next char, so an escaped '=', ':' or space stays part of the key.
	for (separatorIndex=keyStart; separatorIndex<len; separatorIndex++) {
	  char currentChar = line.charAt(separatorIndex);
	  if (currentChar == '\\')
	    separatorIndex++;
	  else if (keyValueSeparators.indexOf(currentChar) != -1)
	    break;
	}
	
	// Skip over whitespace after key if any
	int valueIndex;
	// Whitespace around the separator is skipped, so "a = b" and "a=b" parse alike. Only one '='
	// or ':' is consumed, so "a==b" gives the value "=b".
	for (valueIndex=separatorIndex; valueIndex<len; valueIndex++)
	  if (whiteSpaceChars.indexOf(line.charAt(valueIndex)) == -1)
	    break;
	
	// Skip over one non whitespace key value separators if any
	if (valueIndex < len)
	  if (strictKeyValueSeparators.indexOf(line.charAt(valueIndex)) != -1)
	    valueIndex++;
	
	// Skip over white space after other separators if any
	while (valueIndex < len) {
	  if (whiteSpaceChars.indexOf(line.charAt(valueIndex)) == -1)
	    break;
	  valueIndex++;
	}
	
	String key = line.substring(keyStart, separatorIndex);
	// With no separator the whole line is the key and the value is "".
	String value = (separatorIndex < len) ?
	  line.substring(valueIndex, len) : "";
	
	// Convert then Store key and value
	key = StringFun.convertBackslashedToUnicode(key);
	// Trimmed after unescaping, so trailing whitespace is lost even when escaped.
	value = StringFun.convertBackslashedToUnicode(value).trim();
        // A repeated key overwrites the earlier value. Typed caches are not touched, so an already
        // cached value still wins in getPropertyAs*.
        hash.put(key, value);
	// Help is written only when comments preceded the line. A key without comments keeps any help
	// stored earlier.
	if (comment.length() > 0) {
	  hash.put(key + NewConfig.HELP_SUFFIX, comment);
	  comment = "";
	}
      }
    }

    } finally {
      // Closing the reader also closes the underlying file stream.
      reader.close();
    }
  }

  /**
   * Import properties from database table.
   *
   * @param conn the database connection.
   * @param tablename the Properties table.
   */

  public void loadFromDb(Connection conn, String tablename)
    throws CoreException {

    // Each row also writes its help entry, even a NULL one. A null help reads as absent through
    // getProperty.
    name = tablename;

    PreparedStatement stmt = null;

    try {

      stmt = conn.prepareStatement(new StringBuffer().
	   append("SELECT key_column, value_column, help FROM ").
	   append(tablename).toString());

      ResultSet rs = stmt.executeQuery();

      while (rs.next()) {

	String key = rs.getString(1);
	String value = rs.getString(2);
	String help = rs.getString(3);

        hash.put(key, value);
	hash.put(key + NewConfig.HELP_SUFFIX, help);
      }

      rs.close();
      stmt.close();

    } catch (SQLException sqlx) {
      throw new CoreException(sqlx, "While loading properties from `" + tablename + '\'');
    } finally {
      // Closing the statement also closes its result set.
      if (stmt != null)
        try { stmt.close(); } catch (SQLException ignored) { ; }
    }
  }


  /**
   * Test the specified string representing a line from a
   * properties file to see if the next line should be
   * concatenated to it. A line is concatenated to the line
   * that follows it if there is an odd number of backslashes
   * immediately preceding the end of line (an even number
   * means the backslashes escape each other).
   *
   * @param   line   a line from a properties file.
   * @returns true if the next line should be appended and
   *          false otherwise.
   *
   */

  private final boolean continueLine(String line) {
	
    // Counts trailing backslashes: "a\\" (two) gives false, "a\\\" (three) gives true, and an
    // empty line gives false.
    int slashCount = 0;
    int index = line.length() - 1;

    while(index >= 0 && line.charAt(index--) == '\\')
      slashCount++;

    boolean result = (slashCount % 2 == 1) ? true : false;

    return result;
  }

  /**
   * Writes this key/element list (the keys and elements are of type
   * <code>String</code>) of the <code>Property</code> table
   * that this <code>Properties</code> object represents as one property
   * per line. The key and element are separated by '=' and this
   * pair will be separated completely from the others by a new line
   * character.
   *
   * @param     out       an output stream.
   * @param     header    a description of the property list (will
   *                      be discarded if null).
   * @exception IOException if writing this property list to the
   *                          specified output stream throws an IOException.
   */

  public synchronized void store(OutputStream out,
	                         String header) throws IOException {

    BufferedWriter writer =	new BufferedWriter(new OutputStreamWriter(out, "8859_1"));
    if (header != null) {
      writer.write("#" + header);
      writer.newLine();
    }

    // The timestamp line makes two stores of identical data differ.
    writer.write("#"+ (new Date()).toString());
    writer.newLine();
    writer.newLine();

    Iterator it = hash.keySet().iterator();
    // Keys are sorted for a stable output order. Help keys are skipped as entries and written
    // instead as a "# " line above their property, so load reads them back as help.
    String[] props = new String[hash.size()];
    int n = 0;

    while (it.hasNext()) 
      props[n++] = (String) it.next();

    Arrays.sort(props);

    for (int i=0; i<hash.size(); i++) {

      String prop = props[i];
      String value = getProperty(prop);

      if (prop.endsWith(NewConfig.HELP_SUFFIX))
	continue;

      String help = getProperty(prop + NewConfig.HELP_SUFFIX);
      if (help != null) {
	writer.newLine();
	writer.write("# " + help);
	writer.newLine();
      }

      prop = StringFun.convertUnicodeToBackslashed(prop);

      value = StringFun.convertUnicodeToBackslashed(value);

      writer.write(prop + '=' + value);
      writer.newLine();
    }

    // Flushed but not closed; the caller owns the stream.
    writer.flush();
  }

  /**
   * Store properties to database table.
   * Each property is inserted; if the insert fails,
   * the existing row is updated instead.
   *
   * @param conn the database connection.
   * @param tablename the database table.
   */

  public void storeToDb(Connection conn, String tablename)
    throws CoreException {

    // Help keys are not stored as rows of their own; each help text goes into its property's help
    // column. Rows follow the map's iteration order, not a sorted one.
    name = tablename;

    PreparedStatement stmt = null;

    try {
      
      for (Iterator iter=hash.keySet().iterator(); iter.hasNext(); ) {
        
        String property = (String) iter.next();
	String value = getProperty(property);
	
	String help = getProperty(property + NewConfig.HELP_SUFFIX);
        
        if (property.endsWith(NewConfig.HELP_SUFFIX))
	  continue;
	
        stmt = conn.prepareStatement(new StringBuffer().
	  append("INSERT INTO ").append(tablename).
	  append(" (key_column, value_column, help) VALUES (?, ?, ?)").toString());
	
	stmt.setString(1, property);
	stmt.setString(2, value);
	stmt.setString(3, help);
	
	try {
	  stmt.execute();
	  stmt.close();
	  conn.commit();
	} catch (SQLException primary_key_violation) {
          stmt.close();
	  stmt = conn.prepareStatement(new StringBuffer().
	    append("UPDATE ").append(tablename).
	    append(" SET value_column=?, help=? WHERE key_column=?").toString());
	  stmt.setString(1, value);
	  stmt.setString(2, help);
	  stmt.setString(3, property);
	  stmt.execute();
	  stmt.close();
	  conn.commit();
        }	
      }
    
    } catch (SQLException sqlx) {
      throw new CoreException(sqlx, "While storing properties to `" + tablename + '\'');
    } finally {
      if (stmt != null)
        try { stmt.close(); } catch (SQLException ignored) { ; }
    }
  }

  /**
   * Writes this key/element list (the keys and elements are of type
   * <code>String</code>) of the <code>Property</code> table
   * that this <code>Properties</code> object represents as one property
   * per line. The key and element are separated by '=' and this
   * pair will be separated completely from the others by a new line
   * character.
   *
   * @param     Filename  a filename
   * @param     header    a description of the property list
   * @exception IOException if writing this property list to the
   *                          specified file throws an IOException.
   */

  public void store(String Filename, String header) throws IOException {
    // The stream is closed even when writing fails.
    name = Filename;
    FileOutputStream fos = new FileOutputStream(Filename);
    try {
      store(fos, header);
    } finally {
      fos.close();
    }
  }
  
  /**
   * The raw value is parsed once and cached. A missing key silently takes def; an unparsable one
   * logs at level 1 and takes def. Afterwards getPropertyAsInt returns the cached value without
   * reparsing.
   */
  public void registerInt(String key, int def) {

    Integer value = null;
    
    try {
      value = getOldInteger(key);
    } catch (NumberFormatException nfe) {
      Syslog.println(1, new StringBuffer().
      append(this.name).append(": `").append(key).
       append("' has no valid int-value, using ").append(def).toString());
    }
    
    if (value == null)
      value = new Integer(def);
    
    intValues.put(key, value);
  }
  
  public void registerLong(String key, long def) {
    
    Long value = null;
    
    try {
      value = getOldLong(key);
    } catch (NumberFormatException nfe) {
      Syslog.println(1, new StringBuffer().
      append(this.name).append(": `").append(key).
       append("' has no valid long-value, using ").append(def).toString());
    }
    
    if (value == null)
      value = new Long(def);
    
    longValues.put(key, value);
  }
  
  public void registerDouble(String key, double def) {
    
    Double value = null;
    
    try {
      value = getOldDouble(key);
    } catch (NumberFormatException nfe) {
      Syslog.println(1, new StringBuffer().
      append(this.name).append(": `").append(key).
       append("' has no valid double-value, using ").append(def).toString());
    }
    
    if (value == null)
      value = new Double(def);
    
    doubleValues.put(key, value);
  }
  
  /**
   * getOldBoolean never returns null, so def applies only when parsing throws. A missing key
   * reaches StringFun.parseBoolean as null.
   */
  public void registerBoolean(String key, boolean def) {
    
    Boolean value = null;
    
    try {
      value = getOldBoolean(key);
    } catch (NumberFormatException nfe) {
      Syslog.println(1, new StringBuffer().
      append(this.name).append(": `").append(key).
        append("' has no valid boolean-value, using ").append(def).toString());
    }
    
    if (value == null)
      value = new Boolean(def);
    
    booleanValues.put(key, value);
  }
  
  /**
   * One pair of enclosing double quotes is stripped, matching setPropertyAsString. For example,
   * "\"x\"" gives x, while a lone "\"" stays as it is.
   */
  public void registerString(String key, String def) {
    
    String value = null;
    
    value = this.getProperty(key);
    
    if (value == null)
      stringValues.put(key, def);
    
    else {
      if (value.length() >= 2 && value.charAt(0) == '\"' &&
      value.charAt(value.length()-1) == '\"')
      value = value.substring(1, value.length()-1);
      stringValues.put(key, value);
    }
  }
  
  /**
   * The cache is checked first, then the raw value is parsed and cached. A missing or unparsable
   * value throws RuntimeCoreException.
   */
  public int getPropertyAsInt(String key) {
    
    Integer o = (Integer) intValues.get(key);
    
    if (o != null)
      return o.intValue();
    
    try {
      
      Integer value = getOldInteger(key);
      
      if (value != null) {
	intValues.put(key, value);
	return value.intValue();
      }
    } catch (NumberFormatException nfe) {
      ;
    }
    
    throw new RuntimeCoreException(this.name + 
    ": No valid int found for " + key);
  }
  
  public long getPropertyAsLong(String key) {
    
    Long o = (Long) longValues.get(key);
    
    if (o != null)
      return o.longValue();
    
    try {
      
      Long value = getOldLong(key);
      
      if (value != null) {
	longValues.put(key, value);
	return value.longValue();
      }
    } catch (NumberFormatException nfe) {
      ;
    }
    
    throw new RuntimeCoreException(this.name +
    ": No valid long found for: " + key);
  }
  
  public double getPropertyAsDouble(String key) {
    
    Double o = (Double) doubleValues.get(key);
    
    if (o != null)
      return o.doubleValue();
    
    try {
      
      Double value = getOldDouble(key);
      
      if (value != null) {
	doubleValues.put(key, value);
	return value.doubleValue();
      }
      
    } catch (NumberFormatException nfe) {
      ;
    }
    
    throw new RuntimeCoreException(this.name +
    ": No valid double found for: " + key);
  }
  
  public boolean getPropertyAsBoolean(String key) {
    
    Boolean o = (Boolean) booleanValues.get(key);
    
    if (o != null)
      return o.booleanValue();
    
    try {
      
      Boolean value = getOldBoolean(key);
      
      if (value != null) {
	booleanValues.put(key, value);
	return value.booleanValue();
      }
      
    } catch (NumberFormatException nfe) {
      ;
    }
    
    throw new RuntimeCoreException(this.name +
    ": No valid boolean found for: " + key);
  }
  
  /**
   * Unlike the other getters, a result read from the raw map is not cached.
   */
  public String getPropertyAsString(String namen) {
    
    String o = (String) stringValues.get(namen);
    
    if (o != null)
      return o;
    
    String value = this.getProperty(namen);
    
    if (value != null) {
      if (value.length() >= 2 && value.charAt(0) == '\"' &&
      value.charAt(value.length()-1) == '\"')
      value = value.substring(1, value.length()-1);
      return value;
    } else
      throw new RuntimeCoreException(this.name +
    ": No valid String found for: " + namen);
  }

  /**
   * Returns null for a missing key and throws NumberFormatException on bad text. parseInt does not
   * trim, so a value set through setProperty with surrounding spaces fails.
   */
  private final Integer getOldInteger(String key)
      throws NumberFormatException {
  
    String prop = this.getProperty(key);
    
    if (prop == null)
      return null;
    else
      return new Integer(Integer.parseInt(prop));
  }
  
  private final Long getOldLong(String key)
      throws NumberFormatException {
    
    String prop = this.getProperty(key);
    
    if (prop == null)
      return null;
    else
      return new Long(Long.parseLong(prop));
  }

  public Double getOldDouble(String key)
      throws NumberFormatException {
    
    String prop = this.getProperty(key);
    
    if (prop == null)
      return null;
    else
      return new Double(Double.parseDouble(prop));
  }
  
  /**
   * No null check, unlike the other getOld* methods; the raw value goes to StringFun.parseBoolean
   * as is.
   */
  public Boolean getOldBoolean(String key) throws NumberFormatException {
    
    String prop = this.getProperty(key);
    
    return new Boolean(StringFun.parseBoolean(prop));
  } 

  /**
   * Query value from properties map.
   *
   * @param key the key (attribute)
   * @return the according value. If key does not exist, null
   * is returned.
   */

  public String getProperty(String key) {

    // Entries that are not Strings, for example ones put through getHash, read as null.
    Object value = hash.get(key);
    
    return (value instanceof String) ? (String) value : null;
  }

  /**
   * Set value in properties map.
   *
   * @param key the key (attribute)
   * @param value the new value
   * @return the previous value, or null if there was none.
   */

  public String setProperty(String key, String value) {

    // Only the raw map changes; typed caches keep returning the old parsed value until
    // removeProperty.
    return (String) hash.put(key, value);
  }
  
  
  public void setPropertyAsDouble(String key, double value) {
    
    // The text follows Double.toString, e.g. 1.0 becomes "1.0", which parseDouble reads back.
    hash.put(key, value + "");
    
    doubleValues.put(key, new Double(value));
  }
  
  public void setPropertyAsInt(String key, int value) {
    
    hash.put(key, value + "");
    
    intValues.put(key, new Integer(value));
  }
  
  
  public void setPropertyAsLong(String key, long value) {
    
    hash.put(key, value + "");
    
    longValues.put(key, new Long(value));
  }
  
  
  public void setPropertyAsBoolean(String key, boolean value) {
    
    hash.put(key, value + "");
    
    booleanValues.put(key, new Boolean(value));
  }
  
  
  public void setPropertyAsString(String key, String value) {
    
    // The quotes protect leading and trailing spaces from the trim in load: " a " is stored as "\"
    // a \"" and read back as " a ".
    hash.put(key, "\"" + value + "\"");
    
    stringValues.put(key, value);
  }

  /**
   * Store help of an entry.
   *
   * @param key entry.
   * @param helpstring is the string used as a comment.
   */

  public void setHelp(String key, String helpstring) {
    
    hash.put(key + NewConfig.HELP_SUFFIX, helpstring);
  }

  /**
   * Prefix match on raw keys, including help keys. An empty prefix returns all keys, in no
   * particular order.
   */
  public String[] getPropertyKeys(String match) {

    ArrayList hits = new ArrayList();

    for (Iterator iter=hash.keySet().iterator(); iter.hasNext(); ) {
      String s = (String) iter.next();
      if (! s.startsWith(match))
	continue;

      hits.add(s);
      }

    String[] props = (String[]) hits.toArray(new String[hits.size()]);

    return props; 
  }

  /**
   * Returns the live map; changes made through it bypass the typed caches.
   */
  public HashMap getHash() { return hash; }
  
  public void removeProperty(String key) {
    
    hash.remove(key);
    intValues.remove(key);
    doubleValues.remove(key);
    booleanValues.remove(key);
    longValues.remove(key);
    stringValues.remove(key);
  }
  
  /**
   * Delete a Property from a database table.
   *
   * @param key the key to delete.
   * @param conn the database connection.
   * @param tablename the database table.
   */

  public void removeProperty(String key, Connection conn, String tablename)
    throws CoreException {

    // Remove the in-memory values as well
    removeProperty(key);

    PreparedStatement stmt = null;

    try {
    
      // Deletes the property row and any row keyed with the help suffix. The in-memory removal has
      // already happened even if this throws. There is no commit here, unlike storeToDb.
      stmt = conn.prepareStatement(new StringBuffer().
        append("DELETE FROM ").append(tablename).append(" WHERE key_column=? OR key_column=?").toString());

      stmt.setString(1, key);
      stmt.setString(2, key + NewConfig.HELP_SUFFIX);
    
      stmt.execute();
      stmt.close();
    
    } catch (SQLException sqlx) {
      throw new CoreException(sqlx, "While deleting property from `" + tablename + '\'');
    } finally {
      if (stmt != null)
        try { stmt.close(); } catch (SQLException ignored) { ; }
    }
  }
  
  private final void init() {
    
    name = "";
    
    intValues = new HashMap();
    doubleValues = new HashMap();
    booleanValues = new HashMap();
    longValues = new HashMap();
    stringValues = new HashMap();
    
    hash = new HashMap();
  }

  public NewConfig(String filename) throws IOException {
    init();
    // load replaces name with the filename.
    load(filename);
  }

  public NewConfig() {
    init();
  }
}
