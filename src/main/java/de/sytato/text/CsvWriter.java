/*
 * Builds delimited text lines from column values, set by index or by header name. The column count
 * is fixed at construction, from either a header array or a number. Callers set each column and
 * then call format. Unless null fields are allowed, format checks for missing values; it then
 * renders prefix, values and suffix through the inherited formatter and clears the values for the
 * next row. formatHeader renders the header line and records that this was done.
 */
package de.sytato.text;

/**
 * Zum formatieren von csv-Formatierhungen (zB. von ibm).
 */
public class CsvWriter extends Csv {

  /**
   * When false, format fails if any column is still null.
   */
  protected boolean allowNullFields;
  boolean headerFormatted;
  
  // =================================================

  protected void setHeaders(String[] heads) {
    // Null names are rejected before any field changes, so a failed call leaves the previous
    // layout in place.
    for (int i=0; i<heads.length; i++)
      if (heads[i]==null)
        throw new IllegalArgumentException("heads["+i+"] is null");
    this.numCols=heads.length;
    header=heads;
    haveHeaders=true;
    values=new String[numCols];
    prepareNameMap();
    resetValues();
  }
  
  protected void setNonHeaders(int numCol) {
    if (numCol<0)
      throw new IllegalArgumentException("`numCols' must not be < 0.");
    numCols=numCol;
    header=null;
    haveHeaders=false;
    values=new String[numCols];
    resetValues();
  }

  public String formatHeader() {
    if (haveHeaders) {
      // Set only here and never cleared, so headerFormatted() reports whether a header line has
      // been produced at least once.
      headerFormatted=true;
      return format(prefix,header,suffix).toString();
    } else {
      throw new IllegalStateException("No header names are set.");
    }
  }

  public String format() {
    assertValues();
    String line=format(prefix,values,suffix).toString();
    // Clearing after each line means a column set for one row does not carry into the next.
    resetValues();
    return line;
  }

  protected void assertValues() throws IllegalStateException {
    if (!allowNullFields) {
      errorBuffer.setLength(0);
      // Each missing column is listed, with a comma only after the first; e.g. headers id, name,
      // age with only name set give "Some column(s) miss values: 0 (id), 2 (age)".
      for (int i = 0; i<numCols; i++) {
        // Da keine null-values erlaubt sind, muss jeder wert gesetzt sein;
        // fehlende spalten werden gesammelt
        if ((values[i]==null) && (errorBuffer.length()!=0)) {
          errorBuffer.append(", ").append(niceColumn(i));
        } else if ((values[i]==null)) {
          errorBuffer.append(niceColumn(i));
        }
      }
      if (errorBuffer.length()!=0) {
        throw new IllegalStateException("Some column(s) miss values: "+
                                        errorBuffer);
      }
    }    
  }
  
  private final String niceColumn(int i) {
    if (haveHeaders)
      return new StringBuffer().append(String.valueOf(i)).append(" (")
                               .append(header[i]).append(')').toString();
    else
      return String.valueOf(i);
      
  }
  
  // =================================================
  
  public CsvWriter set(int idx, String value) {
    if (idx<0 || idx>=numCols)
      throw new IllegalArgumentException("idx must be between 0 and "
                                         +(numCols-1));
    values[idx]=value;
    return this;
  }
  
  public CsvWriter set(String name, String value) {
    values[getIndex(name)]=value;
    return this;
  }

  public boolean headerFormatted() {
    return headerFormatted;
  }
    
  public CsvWriter setPrefix(String prefix) {
    super.applyPrefix(prefix);
    return this;
  }
  
  public CsvWriter setSuffix(String suffix) {
    super.applySuffix(suffix);
    return this;
  }

  // =================================================
  
  private final void initialize() {
    headerFormatted=false;
    // Every constructor creates this before setting the columns, and each assertValues call reuses
    // it.
    errorBuffer=new StringBuffer(32);
  }  
  
  public CsvWriter(int numCol, boolean allowNullFields) {
    initialize();
    setNonHeaders(numCol);
    // allowNullFields is only read by format, so assigning it after the columns are set has no
    // effect on setup.
    this.allowNullFields=allowNullFields;
  }

  public CsvWriter(String[] heads, boolean allowNullFields) {
    initialize();
    setHeaders(heads);
    this.allowNullFields=allowNullFields;
  }
  
  public CsvWriter(String[] heads, boolean allowNullFields, 
                   String seperator, String beginQuote, String endQuote,
                   String doubleQuote, String escape) {
    initialize();
    reconfigure(seperator,beginQuote,endQuote,
                doubleQuote,escape);
    setHeaders(heads);
    this.allowNullFields=allowNullFields;
  }

  public CsvWriter(int numCol, boolean allowNullFields, 
                   String seperator, String beginQuote, String endQuote,
                   String doubleQuote, String escape) {
    initialize();
    reconfigure(seperator,beginQuote,endQuote,
                doubleQuote,escape);
    setNonHeaders(numCol);
    this.allowNullFields=allowNullFields;
  }  

  // == VARIABLEN ============================================

  private StringBuffer errorBuffer;

}
