package de.sytato.text;

import de.sytato.Syslog;
import de.sytato.core.CoreException;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Klasse zur vereinfachten Formatierung/Ersetzung von Schl&uuml;sselworten.
 */
public final class Formater {

  /**
   * Registriert die Schlüsselworte 'keywords' für das Interface formatable.
   * 
   * <p>Ein Schlüsselwort darf nur einmal registriert werden.</p>
   *
   * @param formatable Das Formatable welches den eingetragenen Typ verwirklicht
   * @param keywords Die Schlüssel (ohne {} + evtl. parameter)
   */
  public final void registerFormatStrings(Formatable formatable, String[] keywords)
      throws CoreException {
    synchronized (known) {
      for (int i=0;i<keywords.length;i++) {
        // known is only used for duplicate checks, since lookup follows the formatables order. If a
        // later keyword is a duplicate, the earlier ones stay in known but the formatable is not
        // added.
        if (known.contains(keywords[i])) {
          // oops, doppelte SW-Deklaration
          throw new CoreException("Formatstring '"+keywords[i]+"' "+
                                  "already registered!");
        } else {
          known.add(keywords[i]);
        }
      }
      // The known lock is held while formatables is locked, whereas format only ever takes formatables.
      registerFormatStrings(formatable);
    }
  }

  /**
   * Registriert das Formatable als Verwirklichung von Schlüsselworten.
   * 
   * <p>Wenn das Formatable Schlüsselworte deklarieren will die auch von
   * anderen Modulen implementiert werden sollen so ist
   * registerFormatStrings(Formatable, String[]) zu verwenden.</p>
   *
   * @param formatable Das Formatable welches zum ersetzen der Schlüssel
   *                   (format. von Objekten allg.) verwendet wird
   * @see #registerFormatStrings(Formatable, String[])
   */
  public final void registerFormatStrings(Formatable formatable) {
    synchronized (formatables) {
      formatables.add(formatable);
    }
  }
  
  /**
   * Ersetzt in einem String Werte und sonstige Schlüssel.
   * <p>
   * Diese Methode gibt einen String, der zuvor vom übergebenen Template aus
   * generiert wird, zurück. Hierzu werden die im String enthaltenen Schlüssel
   * ersetzt. Ein Schlüssel wird immer in geschweiften Klammern geschrieben und
   * kann, optionaler Weise mittels Punkt (".") getrennt, einen Parameter
   * enthalten.<br>
   * Die Ersetzung wird von dieser Instanz nur allgemein vorgenommen,
   * die eigentliche Ersetzung übernimmt aber immer ein spezifischeres Formatable,
   * das diese Instanz zuvor über registerFormatStrings bekommen hat.
   * Wie dieses die Ersetzung vornimmt bleibt ausschließlich diesem
   * überlassen.</p>
   * <br>
   * Bei der Ersetzung wird das erste Formatable welches nicht "null"
   * zurückgibt, für das Ersetzen des Schlüssels verwendet.
   *
   * @param value Das Daten welche in die Ersetzungen einzubeziehen sind
   * @param format Typ der Ersetzung bei Objekten (e.g. OUTPUT_HTML)
   * @param template Der Template für die Ergebnisausgabe
   * @return Getemplateter String.
   * @throws CoreException Bei Fehlern bei der Ersetzung oder wenn
   *                         das Objekt nicht bearbeitet werden kann
   */
  public final String format(Object value, int format, String template)
      throws CoreException {
    return format(value,null,format,template);
  }
  
  /**
   * Extended variant of format(...) with HashMap vor individual format-strings.
   *
   * @param value Das Daten welche in die Ersetzungen einzubeziehen sind
   * @param map Vorgegebene Schl&uuml;ssel/Wert-Paare (oder <code>null</code>)
   * @param format Typ der Ersetzung bei Objekten (e.g. OUTPUT_HTML)
   * @param template Der Template für die Ergebnisausgabe
   * @return Getemplateter String.
   * @throws CoreException Bei Fehlern bei der Ersetzung oder wenn
   *                         das Objekt nicht bearbeitet werden kann
   * @see #format(Object,int,String)
   * @see #registerFormatStrings(Formatable)
   */
  public final String format(Object value, HashMap map, int format, String template)
      throws CoreException {   
    final char[] tHelp=template.toCharArray();
    final StringBuffer tResult=new StringBuffer(tHelp.length);
    int openP=-1,closeP=-1;
    boolean escaped=false;

    for (int i=0;i<tHelp.length;i++) {
      // A single backslash is dropped and makes a following '{' or '}' literal. A pair of
      // backslashes yields one backslash and escapes nothing.
      if (tHelp[i]=='\\') {
        if (escaped) {
          //doppeltes \, d.h. Escaping deaktivieren und
          //später normal anhängen
          escaped=false;
        } else {
          // escaping aktivieren/\ nicht anhängen
          escaped=true;
        }
      } else if (tHelp[i]=='{' && !escaped) {
        // A second '{' before any '}' moves openP, so the text from the earlier brace is dropped.
        // For example "{a{b}" resolves only the key "b".
        openP=i;
      } else if (tHelp[i]=='}' && !escaped) {
        closeP=i;
      } else {
        escaped=false;
      }
      // Characters inside braces are never appended. If the template ends inside an open '{',
      // everything after it is silently lost, so "ab{cd" gives "ab".
      if (openP==-1 && closeP==-1) {
        if (!escaped) {
          tResult.append(tHelp[i]);
        }
      } else if (openP!=-1 && closeP!=-1) {
        // Ersatzzeichen komplett
        //aus dem zwischenstring raussuchen
        String ers=new String(tHelp,openP,closeP-openP+1);
        String searchS=null;
        String add=null;
        int maxLen=0;
        // position of ':' before the max. length (or -1)
        int betweenClosings;
        
        // Key forms are {name}, {name:len}, {name.param} and {name.param:len}. For example
        // "{user.mail:10}" gives searchS "user", add "mail" and maxLen 10. Only the first '.'
        // splits.
        if (ers.indexOf('.')==-1) {
          // no  extras
          betweenClosings=ers.indexOf(':');
          // string
          if (betweenClosings==-1) {
            searchS=ers.substring(1,ers.length()-1);
          } else {
            searchS=ers.substring(1,betweenClosings);
          }
        } else {
          // extras in suchs-string
          betweenClosings=ers.indexOf('.');
          searchS=ers.substring(1,betweenClosings);
          betweenClosings++;
          int temp=ers.indexOf(':');
          if (temp==-1) {
            // no max length
            add=ers.substring(betweenClosings,ers.length()-1);
            betweenClosings=-1;
          } else {
            // string with max length
            add=ers.substring(betweenClosings,temp);
            betweenClosings=temp;
          }
        }
        if (betweenClosings!=-1) {
          try {
            maxLen=Integer.parseInt(ers.substring(betweenClosings+1,ers.length()-1));
          } catch (NumberFormatException e) {
            throw new CoreException(e,"Can't parse max. length for format-string '"
                                    +ers+"'");
          }
        }
        String repl=null;
        try {
          // The lock is held while formatables run. Registration waits meanwhile, and the built-in
          // date formats are used by one thread at a time.
          synchronized (formatables) {
            int j=0;
            // formatables always holds the built-in formatable from the constructor, so get(0) exists.
            // The first non-null result wins, so earlier registrations take priority for the same
            // key.
            do {
              repl=((Formatable)formatables.get(j)).format(value,format,searchS,add,maxLen);
              j++;
            } while ((repl==null) && (j<formatables.size()));
          }
        } catch (Exception e) {
          // Any exception from a formatable, CoreException included, is wrapped together with the
          // offending key.
          throw new CoreException(e,"An error occured while processing the format-string '"
                                  +ers+"'");
        }
        if (repl!=null) {
          // an object format string
          tResult.append(repl);
        } else {
          /* Najo, 'klasische string formatierung */
          String work=null;
          if (map!=null) {
            /* first leave out if there are no strings to replace */
            if (add!=null) {
              // With a param the map key is "name.param", so {a.b} looks up "a.b" and never "a".
              if (map.containsKey(searchS+"."+add)) {
                work=map.get(searchS+"."+add).toString();
              }
            } else {
              if (map.containsKey(searchS)) {
                work=map.get(searchS).toString();
              }
            }
          }
          if (work==null) {
            throw new CoreException("Unknown format-string '"+ers+"'");
          } else {
            // A maxLen of 0 means no limit, the same rule as in Formatable.cut.
            if (maxLen!=0 && maxLen<work.length()) {
              tResult.append(work.substring(0,maxLen));
            } else {
              tResult.append(work);
            }
          }
        }
        closeP=-1;
        openP=-1;
      } else if (openP==-1 && closeP!=-1) {
        // programmierfehler / user-error im format
        throw new CoreException("Found '}' without '{' (openP="+openP+
                                ", closeP="+closeP+", i="+i+')');
      }
    }
    return tResult.toString();
  }

  /**
   * Initialisierung fuer mehre Contructor...
   */
  private final void initialize() {
    known=new HashSet();
    formatables=new ArrayList();
  }
  
  /**
   * Instantiiert einen neuen Formater der die ihm
   * bekannten Typen ersetzen kann.
   */
  public Formater() {
    this(null,null);
  }

  /**
   * Instantiiert einen neuen Formater der die ihm
   * bekannten Typen sowie die
   * &uuml;ber aFormatStrings eingetragenen Schl&uuml;ssel
   * ersetzen kann.
   *
   * @param aFormatable Das zur Typenersetzung zu verwendende Fable
   * @see #registerFormatStrings(Formatable,String[])
   */
  public Formater(Formatable aFormatable, String[] aFormatStrings) {
    super();
    initialize();
    try {
      // Normale formatstrings eintragen und die der zu-dekorierenden Objekte
      // direkt registrieren
      registerFormatStrings(new Formatable() {
        private DateFormat date,time;
        // initialisierung
        { initialize(); }
        
        /**
         * @see de.sytato.text.Formatable#format(java.lang.Object, int,
         *      java.lang.String, java.lang.String, int)
         */
        final public String format(Object object, int format,
                                   String identifier, String add,
                                   int maxLen) {
          // Matching is case-insensitive, so {DATE} also works. value, format and add are ignored,
          // and {date:5} keeps only "dd.MM".
          if (identifier.toLowerCase().equals("date")) {
            // Datum
            return cut(date.format(new Date()),maxLen);
          } else if (identifier.toLowerCase().equals("time")) {
            return cut(time.format(new Date()),maxLen);
          } else if (identifier.toLowerCase().equals("br") ||
                     identifier.toLowerCase().equals("nl")) {
            return cut("\n",maxLen);
          }
          return null;
        }

        // This is the anonymous class's own initialize, which its instance initializer calls.
        // Inside this class it shadows the Formater method of the same name.
        private final void initialize() {
          date=new SimpleDateFormat("dd.MM.yyyy");
          time=new SimpleDateFormat("HH:mm:ss");
        }
        
      },new String[] {"date","time","br","nl"});
      // Without a formatable, aFormatStrings is never read.
      if (aFormatable!=null) {
        registerFormatStrings(aFormatable,aFormatStrings);
      }
    } catch (CoreException e) {
      // The built-in keywords go into an empty set and cannot collide. Only a duplicate inside
      // aFormatStrings, or one of date, time, br or nl, reaches this.
      Syslog.die("This should _NEVER_ happen!",e);
    }
  }

  // ==========================================================================
  private HashSet known;
  private ArrayList formatables;
}
