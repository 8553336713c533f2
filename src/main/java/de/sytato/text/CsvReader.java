/*
 * Splits delimited text lines into column values with a state machine in the protected parse
 * method. It walks each line once and hands every finished value to a ValueHandler. Callers first
 * fix the column count, either from a header line via parseHeader (which uses split) or directly
 * via setColumns. Then they call parse(String) per line and read the results with get; a line must
 * yield exactly that many values. The prefix and suffix are checked first and then skipped by
 * passing their bounds. Every call on an instance reuses one parse buffer and one collector.
 */
package de.sytato.text;

import java.text.ParseException;
import java.util.LinkedList;
import java.util.List;

/**
 * Zum parsen von csv-Formatierhungen (zB. von ibm).
 */
public class CsvReader extends Csv {
  
  // == MISC ================================================
  
  private static final int beforeValue=0;
  private static final int inValue=1;
  private static final int inPlainValue=2;
  private static final int inEscape=3;
  private static final int beforeSeperator=4;

  /**
   * Receives each value as soon as it is complete, with the position where it began, which is used
   * in error messages.
   */
  protected interface ValueHandler {
    void foundValue(String val, int lastValStart) throws ParseException;
  }
  
  /**
   * Copies values into the shared values array in order. count must be reset before each line. A
   * value beyond numCols is rejected, so an overlong line fails at its first extra field instead
   * of overrunning the array.
   */
  private class ValueCollector implements ValueHandler {
    int count;
    public void reset() {
      count=0;
    }

    public void foundValue(String val, int lastValStart) throws ParseException {
      if (count>=numCols)
        throw new ParseException("Extra column found "+
                                 "(only "+numCols+" configured)"+
                                 " at "+lastValStart,
                                 lastValStart);
      values[count]=val;
      count++;
    }

    public int filled() {
      return count;
    }
  }
  
  // == HEADER/INFORMATION ==================================
  
  protected void assertSuffixAndPrefix(String line) throws ParseException {
    if (prefix!=null && !line.startsWith(prefix))
      throw new ParseException("Line does not start with prefix `"+prefix+"'",0);
    if (suffix!=null && !line.endsWith(suffix))
      throw new ParseException("Line does not end with suffux `"+suffix+"'",
                               line.length());    
  }

  // == PARSING ==============================================

  /**
   * Splits a line.
   * 
   * <p>Pre- and Suffix are checked and removed in this method.</p>
   * 
   */
  public String[] split(String line) throws ParseException {    
    // A missing prefix or suffix rejects the line before any parsing; the bounds passed below only
    // skip those lengths and do not check them again.
    assertSuffixAndPrefix(line);
    // Use collection because IT is unknown how much to expect
    // (depending on if it is configured as a csv with headers)
    final List result=new LinkedList();
    // Passes -1 as the end when no suffix is set, otherwise the index where the suffix begins;
    // e.g. a line of length 10 with a suffix of length 2 stops parsing at 8.
    parse(line,prefixL,suffixL==-1?suffixL:line.length()-suffixL,
          new ValueHandler(){
        public final void foundValue(String val, int lastValStart){
          result.add(val);
        }        
      });    
    return (String[])result.toArray(new String[result.size()]);    
  }
  
  public void parseHeader(String line) throws ParseException {
    // The header's field count becomes numCols, so every later parse must produce exactly as many
    // values as this line had names.
    header=split(line);
    numCols=header.length;
    haveHeaders=true;
    values=new String[numCols];
    prepareNameMap();
    resetValues();    
  }

  public void setColumns(int num) {
    numCols=num;
    haveHeaders=false;
    values=new String[numCols];
    // Names from an earlier header are removed from nameMap, since the columns are now addressed
    // by index only.
    nameMap.clear();
    resetValues();
  }
  
  public void parse(String line) throws ParseException {
    assertSuffixAndPrefix(line);
    // Values are cleared first, so after a failed parse the array holds only the fields read
    // before the error.
    resetValues();
    valueCollector.reset();
    parse(line,prefixL,suffixL==-1?suffixL:line.length()-suffixL,
          valueCollector);
    // The collector already rejects too many fields; this catches too few, so a line must give
    // exactly numCols values.
    if (valueCollector.filled()<numCols)
      throw new ParseException("Not enough columns in line: "
                               +valueCollector.filled()+
                               " ("+numCols+" configured)",
                               line.length());    
  }
  
  public String get(int idx) {
    if (idx<0 || idx>=numCols)
      throw new IllegalArgumentException("idx must be between 0 and "
                                         +(numCols-1));
    return values[idx];
  }
  
  public String get(String name) {
    return values[getIndex(name)];
  }

  // ==========================================================
    
  public CsvReader setPrefix(String prefix) {
    super.applyPrefix(prefix);
    return this;
  }
  
  public CsvReader setSuffix(String suffix) {
    super.applySuffix(suffix);
    return this;
  }
  
  // ==========================================================

  protected void parse(String line, int prefixLen, int suffixStart,
                       ValueHandler valueHandler) throws ParseException {            
    // p is the scan position, cL is the start of the current value (reported to the handler and in
    // errors), and cH is the start of the text not yet copied into parseBuffer.
    int p=0,cL=0,cH=0; // pos, vStart, vStop
    if (prefixLen!=-1) p=prefixLen;
    final int maxpos=suffixStart==-1?line.length():suffixStart;
    // States advance beforeValue, then inValue or inPlainValue, then beforeSeperator, then
    // beforeValue again, with inEscape as a one-step detour inside a quoted value.
    int state=beforeValue;
    parseBuffer.setLength(0);
    // Starts at -1 so that the first value counted in beforeValue is number 0 in the
    // unterminated-field message.
    int vCount=-1;
    
    oloop: while(p<maxpos) {
      switch(state) {
        case beforeValue:
          if (line.startsWith(beginQuote,p)) {
            p+=beginQuoteL;
            state=inValue;            
          } else {            
            state=inPlainValue;
          }
          vCount++;
          cL=cH=p;
          parseBuffer.setLength(0);
          break;
        case inValue:
          // This is checked before endQuote, otherwise the first half of a doubled quote would
          // close the value. E.g. with quotes `"`, doubled quote `""` and separator `,`, the line
          // `"a""b",c` copies a, appends one quote and skips two characters. The lone quote at 5
          // then ends the value, emitting a"b from position 1, and c follows as a plain value.
          if (doubleQuote!=null && line.startsWith(doubleQuote,p)) {
            // doubled quote inside a quoted value
            parseBuffer.append(line.substring(cH,p));
            parseBuffer.append(endQuote);
            p+=doubleQuoteL;
            cH=p;   
          } else if (line.startsWith(endQuote,p)) {
            // </val>
            parseBuffer.append(line.substring(cH,p));
            valueHandler.foundValue(parseBuffer.toString(),cL);
            p+=endQuoteL;
            state=beforeSeperator;
          } else if (escape!=null && line.startsWith(escape,p)) {
            p+=escapeL;
            state=inEscape;
          } else {
            p++;
          }
          break;
        case inPlainValue:
          // Plain values keep quote and escape text as is and end only at a separator; p is not
          // advanced here, so beforeSeperator consumes the separator.
          if (line.startsWith(seperator,p)) {
            // </val>
            parseBuffer.append(line.substring(cH,p));
            valueHandler.foundValue(parseBuffer.toString(),cL);
            state=beforeSeperator;
          } else {
            p++;
          }
          break;
        case inEscape:
          // cH is moved onto the end quote, so the next chunk copies it while the escape text
          // before it is dropped. Any other character after an escape returns to inValue with the
          // escape kept in the value.
          if (line.startsWith(endQuote,p)) {
            // an escaped end quote is kept without its escape
            parseBuffer.append(line.substring(cH,p-escapeL));
            cH=p;
            p+=endQuoteL;
          }
          state=inValue;
          break;
        case beforeSeperator:                    
          if (line.startsWith(seperator,p)) {
            p+=seperatorL;
            state=beforeValue;
          } else {
            // Anything after a closing quote other than a separator fails; e.g. `"a"x,b` errors at
            // position 3.
            throw new ParseException("Expected `"+seperator+"' (seperator)"+
                                     " at "+ p+".",p);
          }
          break;
        default:
          throw new IllegalStateException("Illegal state: "+state);
      }
    }
    // The loop stops at the end bound, so the final state decides the result. After a trailing
    // separator, or on an empty line, a field is missing. An open quote or escape is an error, and
    // a plain value still open is emitted here.
    switch(state) {
      case beforeValue:
        throw new ParseException("Missing field at "+
                                 p+"."
                                ,p);
      case inValue:
        throw new ParseException("Quoted Field "+vCount+
                                 " unterminated at "+p+
                                 " (started at "+cL+").",p);
      case inPlainValue:
        parseBuffer.append(line.substring(cH,p));
        valueHandler.foundValue(parseBuffer.toString(),cL);
      // inPlainValue falls through to here after emitting its last value.
      case beforeSeperator:
      // ended correctly
        break;
      case inEscape:
        throw new ParseException("Unterminated escape sequence at "+
                                 p+".",p);
      default:
        throw new IllegalStateException("Illegal state: "+state);
    }
  }
  
  // == INITIALISIERUNG ===================================
  
  private final void initialize() {
    // Both helpers are built once per instance and reused by every parse call.
    valueCollector=new ValueCollector();
    parseBuffer=new StringBuffer(128);
  }
  
  public CsvReader() {
    super();
    initialize();
  }

  public CsvReader(String seperator, String beginQuote, String endQuote,
                   String doubleQuote) {
    super();
    initialize();
    reconfigure(seperator,beginQuote,endQuote,
                doubleQuote,"");
  }

  // == VARIABLEN ============================================

  private ValueCollector valueCollector;
  private StringBuffer parseBuffer;
}
