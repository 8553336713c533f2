package de.sytato.text;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds what CsvReader and CsvWriter share: the separator, quote and escape strings,
 * the optional line prefix and suffix, the columns and their names.
 */
public abstract class Csv {

  protected String prefix, suffix, seperator, beginQuote, endQuote, doubleQuote, escape;
  /** lengths of the strings above; -1 for an unset prefix or suffix */
  protected int prefixL=-1, suffixL=-1, seperatorL, beginQuoteL, endQuoteL, doubleQuoteL, escapeL;

  protected int numCols;
  protected boolean haveHeaders;
  protected String[] header;
  protected String[] values;
  protected Map nameMap;

  protected Csv() {
    nameMap=new HashMap();
    reconfigure(",","\"","\"","\"\"",null);
  }

  /** An empty or null doubleQuote or escape string means none. */
  public void reconfigure(String seperator, String beginQuote, String endQuote,
                          String doubleQuote, String escape) {
    this.seperator=seperator;
    this.beginQuote=beginQuote;
    this.endQuote=endQuote;
    this.doubleQuote=doubleQuote==null || doubleQuote.length()==0 ? null : doubleQuote;
    this.escape=escape==null || escape.length()==0 ? null : escape;
    seperatorL=seperator.length();
    beginQuoteL=beginQuote.length();
    endQuoteL=endQuote.length();
    doubleQuoteL=this.doubleQuote==null ? 0 : doubleQuote.length();
    escapeL=this.escape==null ? 0 : escape.length();
  }

  protected void applyPrefix(String prefix) {
    this.prefix=prefix;
    prefixL=prefix==null ? -1 : prefix.length();
  }

  protected void applySuffix(String suffix) {
    this.suffix=suffix;
    suffixL=suffix==null ? -1 : suffix.length();
  }

  protected void prepareNameMap() {
    nameMap.clear();
    for (int i=0; i<header.length; i++)
      nameMap.put(header[i],Integer.valueOf(i));
  }

  protected void resetValues() {
    for (int i=0; i<values.length; i++)
      values[i]=null;
  }

  protected int getIndex(String name) {
    Integer idx=(Integer)nameMap.get(name);
    if (idx==null)
      throw new IllegalArgumentException("Unknown column `"+name+"'");
    return idx.intValue();
  }

  /**
   * Quotes each value, doubles (or, with no doubleQuote, escapes) the end quote inside it and
   * joins the values with the separator. A null value is written as an empty quoted value.
   */
  protected StringBuffer format(String prefix, String[] vals, String suffix) {
    StringBuffer sb=new StringBuffer(128);
    if (prefix!=null) sb.append(prefix);
    String inner=doubleQuote!=null ? doubleQuote : escape!=null ? escape+endQuote : endQuote;
    for (int i=0; i<vals.length; i++) {
      if (i>0) sb.append(seperator);
      sb.append(beginQuote);
      if (vals[i]!=null) sb.append(vals[i].replace(endQuote,inner));
      sb.append(endQuote);
    }
    if (suffix!=null) sb.append(suffix);
    return sb;
  }
}
