/*
 * Static helpers that turn values into HTML form markup (listboxes and radio buttons),
 * percent-encode and decode URL query data, build and split HTTP header lines, and replace special
 * and accented characters with HTML entities. The class has no state: every method is static and
 * builds a new String from its arguments. The form builders escape names, values and option texts
 * through encodeText, which forwards to encodeForHtmlInput. encodeFormData joins key/value pairs
 * with encodeUrlString, and decodeFormData reverses this with decodeUrlString. The two decoders
 * log malformed input through Syslog at level 1 and keep going instead of throwing.
 */
package de.sytato.util;

import de.sytato.Syslog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HtmlFun {
        
        /**
         * Create a Listbox
         * @param options An array of Strings with the listbox options
         * @param preselected The option marked SELECTED
         */
        public static final String buildListbox(String name,int size,String options[],long preselected)
        {       
                // Builds a SELECT whose option values are the indices 0..n-1 written as decimal
                // strings, so the form submits the chosen position rather than the text. The
                // markup begins with a newline, each OPTION line ends with a newline, and OPTION
                // elements are left unclosed.
                StringBuffer sb=new StringBuffer("\n<SELECT NAME=\"");
                // Only a multi-row box (size > 1) that would show more rows than there are options
                // is shrunk to the option count, and never below 2. For example, size 10 with 3
                // options gives 3, and size 10 with 1 option gives 2; size 1 or 0 is written as
                // passed. Because of the short-circuit, options.length is read only when size > 1,
                // so options must be non-null in that case.
                if ( (size>1) && (options.length<size))
                {
                        size=options.length;
                        if (size<2)
                                size=2;
                }
                // The name is escaped by encodeText, so a quote or angle bracket in it cannot
                // close the attribute early, and a null name is written as the text null. The size
                // goes out as an unquoted number.
                sb.append(encodeText(name))
                        .append("\" SIZE=")
                        .append(""+size)
                        .append(">\n");
                
                
                // A null options array produces an empty SELECT. This can only get here when size
                // is 1 or less, as explained above.
                if (options!=null)
                        for (int i=0;i<options.length;i++)
                        {
                                sb.append("  <OPTION VALUE=\"").append(""+i).append("\"");
                                // The int index is compared with the long preselected, so any
                                // value outside 0..n-1, such as -1, selects nothing. Example:
                                // preselected 2 with options {"a","b","c"} marks the third line,
                                // VALUE="2", as SELECTED.
                                if (i==preselected)
                                {
                                        sb.append(" SELECTED");
                                }
                                // The option text is escaped for display; a null entry prints as
                                // null instead of throwing.
                                sb.append(">")
                                        .append(encodeText(options[i]))
                                        .append("\n");
                        }
                sb.append("</SELECT>\n");
                return sb.toString();
        }

        /**
         * Create a Listbox
         * @param options An array of Strings with the listbox options. Each option also serves as its value.
         * @param preselectedValue The option marked SELECTED. Use an empty String or null if none should be preselected.
         */
        public static final String buildListbox(String name,int size,String options[],String preselectedValue)
        {
                // This variant writes no VALUE attribute, so under HTML rules the browser submits
                // the option's text content; the text therefore doubles as the value.
                StringBuffer sb=new StringBuffer("\n<SELECT NAME=\"");
                // Same row clamp as the index-based variant: 10 rows with 3 options become 3, with
                // 1 option become 2, and options must be non-null whenever size > 1.
                if ( (size>1) && (options.length<size))
                {
                        size=options.length;
                        if (size<2)
                                size=2;
                }
                sb.append(encodeText(name))
                        .append("\" SIZE=")
                        .append(""+size)
                        .append(">\n");
                
                
                if (options!=null)
                        for (int i=0;i<options.length;i++)
                        {
                                sb.append("  <OPTION ");
                                
                                // equals is called on the option, not on preselectedValue, so a
                                // null or non-matching preselectedValue selects nothing, while a
                                // null entry in options throws NullPointerException. Every option
                                // equal to preselectedValue is marked, so duplicate option texts
                                // all get SELECTED.
                                if (options[i].equals(preselectedValue))
                                {
                                        sb.append(" SELECTED");
                                }
                                // The comparison above uses the raw text, but the displayed text
                                // is escaped. preselectedValue must therefore be given unescaped,
                                // e.g. "a&b" rather than "a&amp;b".
                                sb.append(">")
                                        .append(encodeText(options[i]))
                                        .append("\n");
                        }
                sb.append("</SELECT>\n");
                return sb.toString();
        }

        /**
         * Create a Listbox
         * @param options An array of Strings with the listbox options
         * @param values An array of Strings for the values of the options
         * @param preselectedValue The option marked SELECTED. Use an empty String or null if none should be preselected.
         */
        public static final String buildListbox(String name,int size,String options[], String values[], String preselectedValue)
        {
                // values runs parallel to options, and values[i] is submitted when options[i] is
                // chosen. values needs at least options.length entries, or the loop throws
                // ArrayIndexOutOfBoundsException; any extra values are ignored.
                StringBuffer sb=new StringBuffer("\n<SELECT NAME=\"");
                // Only options.length counts for the row clamp; the length of values plays no part
                // in it.
                if ( (size>1) && (options.length<size))
                {
                        size=options.length;
                        if (size<2)
                                size=2;
                }
                sb.append(encodeText(name))
                        .append("\" SIZE=")
                        .append(""+size)
                        .append(">\n");
                
                
                if (options!=null)
                        for (int i=0;i<options.length;i++)
                        {
                                // The value is escaped into the attribute, so a value such as a"b
                                // is written as a&quot;b, and the browser submits the original
                                // a"b.
                                sb.append("  <OPTION VALUE=\"").append(encodeText(values[i])).append("\"");
                                
                                // The match is on the submitted value, not on the displayed text.
                                // A null entry in values throws NullPointerException here, and a
                                // null preselectedValue leaves every option unselected.
                                if (values[i].equals(preselectedValue))
                                {
                                        sb.append(" SELECTED");
                                }
                                sb.append(">")
                                        .append(encodeText(options[i]))
                                        .append("\n");
                        }
                sb.append("</SELECT>\n");
                return sb.toString();
        }
        
        /**
         * Creates a radiobutton.
         */
        public static final String buildRadiobutton(String text,String name,String value,boolean selected)
        {
                
                // Builds one radio INPUT with its name and value escaped. The label text is
                // appended after the tag unescaped, so it can carry markup and must already be
                // valid HTML.
                StringBuffer tmp=new StringBuffer("<INPUT TYPE=RADIO NAME=\"");
                tmp.append(encodeText(name));
                tmp.append("\" VALUE=\"");
                tmp.append(encodeText(value));
                tmp.append("\"");
                // CHECKED is a bare attribute, and the returned string ends with a newline, so
                // consecutive buttons stack line by line in the source.
                if (selected)
                        tmp.append(" CHECKED");
                tmp.append(">");
                tmp.append(text);
                tmp.append("\n");
                return tmp.toString();
        }
        
        /**
         * Encodes a string, so that it can be safely put in an HTML page under a hyperlink.
         */
        public static String encodeUrlString(String ofs)
        {
                // A null input gives an empty string, which is why a null value in encodeFormData
                // comes out as "key=".
                if (ofs==null)
                        return ""; 
                // 1.5 × length is only a starting capacity. StringBuffer grows when needed, for
                // example when every character is escaped and the output is three times the input
                // length.
                StringBuffer sb=new StringBuffer((int)(ofs.length()*1.5));
                for (int i=0;i<ofs.length();i++)
                {
                        char c=ofs.charAt(i);
                        // Only ASCII letters, digits and the characters . _ - pass through
                        // unchanged. Everything else is percent-escaped, including space and '+',
                        // so "a b+c" becomes "a%20b%2bc".
                        if ( 
                                (c>='a' && c<='z') || 
                                (c>='A' && c<='Z') || 
                                (c>='0' && c<='9') ||
                                (c=='.') ||
                                (c=='_') ||
                                (c=='-'))
                        {
                                sb.append(c);
                        }
                        else
                        {
                                // Long.toHexString writes lower-case digits, so '\n' (0x0a)
                                // becomes %0a and '/' (0x2f) becomes %2f; decodeUrlString accepts
                                // either case.
                                sb.append('%');
                                // always two hex digits, as decodeUrlString() expects
                                if ((c & 0xff)<0x10)
                                        sb.append('0');
                                sb.append(Long.toHexString(c & 0xff));
                        }
                }
                return sb.toString();
        }
        
        /**
         * Encode a HashMap to be appended to an URL
         */
        public static String encodeFormData(OrderedHashMap fdata)
        {
                
                // A null map gives an empty string, and so does an empty map, because the loop
                // body never runs.
                if (fdata==null)
                        return  "";
                else
                {
                        // Pairs are written in the order that fdata.keys() returns them, so the
                        // query string keeps that order.
                        List l=fdata.keys();
                        // Twenty characters per pair is only a starting capacity guess for the
                        // buffer.
                        StringBuffer calling=new StringBuffer(l.size()*20);
                        Iterator iter=l.iterator();
                        int i=0;
                        while (iter.hasNext())
                        {       
                                String key=(String)iter.next();
                                // The value is cast to String, so a value of any other type throws
                                // ClassCastException. A null value encodes as an empty string.
                                String value=(String)fdata.get(key);
                                // i counts the pairs already written, so '&' appears only between
                                // pairs. Example: {a="x y", b=null} gives "a=x%20y&b=".
                                if (i!=0)
                                        calling.append('&');
                                calling.append(encodeUrlString(key))
                                        .append('=')
                                        .append(encodeUrlString(value));
                                i++;
                        }
                        return calling.toString();
                }
        }
        
        /**
         * Encode a HashMap to be appended to an URL <b>without keeping order</b>
         */
        public static String encodeFormData(Map fdata)
        {
                
                // Same encoding as the OrderedHashMap overload, but the pairs follow the map's
                // entrySet order; for a HashMap that order is unspecified.
                if (fdata==null)
                        return  "";
                else
                {
                        StringBuffer calling=new StringBuffer(fdata.size()*20);
                        Iterator iter=fdata.entrySet().iterator();
                        int i=0;
                        while (iter.hasNext())
                        {       
                                // Both key and value are cast to String, so any other type throws
                                // ClassCastException. A null key or value becomes an empty string
                                // on either side of '='.
                                Map.Entry me=(Map.Entry)iter.next();
                                String key=(String)me.getKey();
                                String value=(String)me.getValue();
                                if (i!=0)
                                        calling.append('&');
                                calling.append(encodeUrlString(key))
                                        .append('=')
                                        .append(encodeUrlString(value));
                                i++;
                        }
                        return calling.toString();
                }
        }

        /**
         * Reverses encodeUrlString()
         */
        public static String decodeUrlString(String ofs)
        {
                // Null in gives null out, unlike encodeUrlString, which turns null into an empty
                // string.
                if (ofs==null)
                        return null;
                StringBuffer sb=new StringBuffer();
                for (int i=0;i<ofs.length();i++)
                {
                        char c=ofs.charAt(i);
                        switch (c)
                        {
                                // encodeUrlString never writes '+', but browsers encode a space as
                                // '+' in application/x-www-form-urlencoded data, so both forms
                                // decode to a space.
                                case '+':
                                        sb.append(' ');
                                        break;
                                case '%':
                                        // Reads the two characters after '%'. Past the end of the
                                        // input 'x' is used, which is not a hex digit, so a
                                        // truncated escape such as a trailing "%4" fails in
                                        // parseInt instead of raising
                                        // StringIndexOutOfBoundsException.
                                        String tmp=""+
                                                (i+1<ofs.length() ? ofs.charAt(i+1) : 'x')+
                                                (i+2<ofs.length() ? ofs.charAt(i+2) : 'x');
                                        // Both digit positions are skipped even when parsing
                                        // fails. A '%' in the last position moves i past the end
                                        // and ends the loop.
                                        i+=2;
                                        char x=0;
                                        try
                                        {
                                                // Two hex digits give 0..255, so "%41" yields 'A'
                                                // and "%e4" yields the char 0xE4.
                                                x=(char)(Integer.parseInt(tmp, 16) & 0xffff);
                                        }
                                        catch (NumberFormatException nfe)
                                        {
                                                // Invalid digits such as "%zz" log the whole input.
                                                // x stays 0, so a char 0 is appended and decoding
                                                // continues with the next character.
                                                Syslog.println(1, "Bogus input to decodeUrlString(): "+ofs);
                                                
                                        }
                                        sb.append(x);
                                        break;
                                default:
                                        sb.append(c);
                        }
                }
                return sb.toString();
        }
        
        
        /**
         * Decodes HTML form data.
         * @return returns a OrderedHashMap with keys and values java.lang.String.
         */
        public static OrderedHashMap decodeFormData(String fdata)
        {
                                                   
                // The input is split on '&', and each piece on "=", by StringFun. Example:
                // "a=1&b=x%20y" gives a→"1" and b→"x y", in that order.
                String fda[]=StringFun.split('&', fdata);
                // The map is presized to the number of '&'-separated pieces.
                OrderedHashMap map=new OrderedHashMap(fda.length);
                for (int i=0;i<fda.length;i++)
                {
                        String tmp2[]=StringFun.split("=",fda[i],false);
                        // A piece that does not split into exactly two parts, such as a bare
                        // "flag", is logged and dropped; the remaining pairs are still decoded.
                        if (tmp2.length==2)
                        {
                                String key=decodeUrlString(tmp2[0]);
                                String value=decodeUrlString(tmp2[1]);
                                // A pair whose key or value decodes to null is not stored; the
                                // full input and the offending piece are logged together.
                                if (key!=null && value!=null)
                                {
                                        map.put(key, value);
                                }
                                else
                                {
                                        Syslog.println(1, "HtmlFun: Bogus input for decodeFormData: `"+fdata+"' problem with `"+fda[i]+'\'');
                                                        
                                }
                        }
                        else
                        {
                                Syslog.println(1, "HtmlFun: decodeFormData: Invalid pair: `"+fda[i]+'\'');
                        }
                }
                // The map is returned even when every piece was rejected, so callers get an empty
                // map rather than an error.
                return map;
                
        }
        
        /**
         * Builds HTTP header lines from an OrderedHashMap of propertys.
         */
        public static final String buildHTTPheader(OrderedHashMap propertys)
        {
                // Keys and values are written as given, with no escaping or checks. Each line ends
                // with CRLF, and no blank line is added after the last one. Example:
                // {Content-Type="text/html"} gives "Content-Type: text/html\r\n".
                StringBuffer result=new StringBuffer();
                // propertys must be non-null. The keys are walked by index in keys() order, so the
                // header lines keep the map's order.
                ArrayList al=propertys.keys();
                for (int i=0;i<al.size();i++)
                {
                        String key=(String)al.get(i);
                        // Values are cast to String, so any other type throws ClassCastException;
                        // a null value is written as null.
                        String value=(String)propertys.get(key);
                        
                        result.append(key).append(": ").append(value).append("\r\n");
                }
                
                return result.toString();
        }
        
        /**
         * Parses an HTTP-header 
         * @return a Pair with two Strings
         * @param hopt single header-option, for example "Referer: a.htm"
         */
        public static final Pair parseHTTPheaderOption(String hopt)
        {
                String s1;
                String s2;
                // The line is split at the first colon only, so "Host: x:80" gives ("Host",
                // "x:80"), with both parts trimmed. hopt must contain a colon: otherwise indexOf
                // returns -1 and substring(0, -1) throws StringIndexOutOfBoundsException.
                int dp=hopt.indexOf(':');
                s1=hopt.substring(0,dp).trim();
                s2=hopt.substring(dp+1).trim();
                Pair p=new Pair(s1,s2);
                
                return p;
        }
        
        /**
         * Creates two radiobuttons with the same name and the values "1" and "0".
         * The first one is checked if m is set, otherwise the second one.
         */
        public static final String build01RadioButtons(String name,String mand,String opt,boolean m)
        {
                
                // Both inputs share the escaped name. The labels mand and opt are appended
                // unescaped after their buttons, and the result ends with <br> and no newline.
                StringBuffer sb=new StringBuffer("<input type=\"radio\" name=\"");
                sb.append(encodeText(name)).append("\" value=\"1\"");
                // The two branches differ only in where the checked attribute goes: m = true
                // checks the button with value "1", and m = false checks the one with value "0".
                if (m)
                        sb.append(" checked")
                                .append(" > ")
                                .append(mand).append("\n<input type=\"radio\" name=\"")
                                .append(encodeText(name)).append("\" value=\"0\"> ")
                                .append(opt).append("<br>");
                else
                        sb.append("> ")
                                .append(mand).append("\n<input type=\"radio\" name=\"")
                                .append(encodeText(name)).append("\" value=\"0\" checked > ")
                                .append(opt).append("<br>");
                
                return sb.toString();
        }

        /**
         * Convert a String into a HTML-safe String. 
         */
        public static String encodeHtml(String ofs)
        {
                // With keepTags false, every angle bracket becomes a numeric reference, so "<b>"
                // turns into "&#060;b&#062;".
                return encodeHtml(ofs, false);
        }
        
        /**
         * Convert a String into a HTML-safe String. 
         * @param keepTags Leave <..>-blocks unchanged
         * Converts less-than, greater-than and quotation marks to the &#...; notation,
         * ampersands and some accented characters to named entities and line breaks to &lt;br&gt;.
         * Once a carriage return has been seen, linefeeds are dropped.
         */
        public static String encodeHtml(String ofs,boolean keepTags)
        {
                // Null gives null and the empty string gives the empty string, unlike
                // encodeUrlString, which maps null to an empty string.
                if (ofs==null)
                        return null;
                else
                        if (ofs.equals(""))
                                return "";
                        else {
                                // 1.2 × length is only a starting capacity; entity expansion can
                                // make the output much longer.
                                StringBuffer sb=new StringBuffer((int)(ofs.length()*1.2)); 
                                
                                boolean hadSpace=false;
                                // hadReturn is never reset once set, so the first carriage return
                                // affects line feeds for the rest of the string.
                                boolean hadReturn=false;
                                
                                for (int i=0;i<ofs.length();i++)
                                {
                                        char r=ofs.charAt(i);
                                        
                                        switch (r)
                                        {
                                                // "a\r\nb" gives "a<br>b", since the CR writes <br>
                                                // and the LF after it is dropped, and "a\nb" also
                                                // gives "a<br>b". After a CR, a later lone LF
                                                // produces nothing: "a\r\nb\nc" gives "a<br>bc".
                                                case '\n':
                                                        if (!hadReturn)
                                                        {
                                                                sb.append("<br>");
                                                        }
                                                        break;
                                                case '\r':
                                                        sb.append("<br>");
                                                        hadReturn=true;
                                                        break;
                                                // keepTags spares only the angle brackets. Quotes
                                                // and ampersands inside kept tags are still
                                                // replaced, so <a href="x"> comes out as <a
                                                // href=&#034;x&#034;>.
                                                case '<':
                                                        // With keepTags true, the brackets of "<i>x</i>"
                                                        // stay, but a quote inside a tag still becomes
                                                        // &#034;.
                                                        if (keepTags)
                                                        {
                                                                sb.append('<');
                                                        }
                                                        else
                                                                sb.append("&#060;");
                                                        break;
                                                case '>':
                                                        if (keepTags)
                                                        {
                                                                sb.append('>');
                                                        }
                                                        else
                                                                sb.append("&#062;");
                                                        break;
                                                case ' ':
                                                        if (!hadSpace)
                                                                sb.append(ofs.charAt(i));
                                                        else
                                                                hadSpace=true;
                                                        break;
                                                // Double quotes always become &#034;, whether or not
                                                // keepTags is set.
                                                case '"':
                                                        sb.append("&#034;");
                                                        break;
                                                // Every ampersand is escaped, so input that already
                                                // contains entities is escaped twice: "&amp;"
                                                // becomes "&amp;amp;". The input is therefore
                                                // expected to be plain text.
                                                case '&':
                                                        sb.append("&amp;");
                                                        break;
                                                case '\u0084':                                                
                                                case '\u00E4':
                                                        sb.append("&auml;");
                                                        break;
                                                case '\u008E':                                                
                                                case '\u00C4':
                                                        sb.append("&Auml;");
                                                        break;
                                                case '\u0094':                                                
                                                case '\u00F6':
                                                        sb.append("&ouml;");
                                                        break;
                                                case '\u0099':                                                
                                                case '\u00D6':
                                                        sb.append("&Ouml;");
                                                        break;
                                                case '\u0081':
                                                case '\u00FC':
                                                        sb.append("&uuml;");
                                                        break;
                                                case '\u009A':                                                
                                                case '\u00DC':
                                                        sb.append("&Uuml;");
                                                        break;
                                                case '\u00DF':
                                                case '\u00E1':
                                                        sb.append("&szlig;");
                                                        break;
                                                case '\u00C0':
                                                        sb.append("&Agrave;");
                                                        break;
                                                case '\u00E0':
                                                        sb.append("&agrave;");
                                                        break;
                                                case '\u00C1':
                                                        sb.append("&Aacute;");
                                                        break;
                                                case '\u00C2':
                                                        sb.append("&Acirc;");
                                                        break;
                                                case '\u00E2':
                                                        sb.append("&acirc;");
                                                        break;
                                                case '\u00C8':
                                                        sb.append("&Egrave;");
                                                        break;
                                                case '\u00E8':
                                                        sb.append("&egrave;");
                                                        break;
                                                case '\u00C9':
                                                        sb.append("&Eacute;");
                                                        break;
                                                case '\u00E9':
                                                        sb.append("&eacute;");
                                                        break;
                                                case '\u00CA':
                                                        sb.append("&Ecirc;");
                                                        break;
                                                case '\u00EA':
                                                        sb.append("&ecirc;");
                                                        break;
                                                case '\u00CC':
                                                        sb.append("&Igrave;");
                                                        break;
                                                case '\u00EC':
                                                        sb.append("&igrave;");
                                                        break;
                                                case '\u00CD':
                                                        sb.append("&Iacute;");
                                                        break;
                                                case '\u00ED':
                                                        sb.append("&iacute;");
                                                        break;
                                                case '\u00CE':
                                                        sb.append("&Icirc;");
                                                        break;
                                                case '\u00EE':
                                                        sb.append("&icirc;");
                                                        break;
                                                case '\u00D2':
                                                        sb.append("&Ograve;");
                                                        break;
                                                case '\u00F2':
                                                        sb.append("&ograve;");
                                                        break;
                                                case '\u00D3':
                                                        sb.append("&Oacute;");
                                                        break;
                                                case '\u00F3':
                                                        sb.append("&oacute;");
                                                        break;
                                                case '\u00D4':
                                                        sb.append("&Ocirc;");
                                                        break;
                                                case '\u00F4':
                                                        sb.append("&ocirc;");
                                                        break;
                                                case '\u00D9':
                                                        sb.append("&Ugrave;");
                                                        break;
                                                case '\u00F9':
                                                        sb.append("&ugrave;");
                                                        break;
                                                case '\u00DA':
                                                        sb.append("&Uacute;");
                                                        break;
                                                case '\u00FA':
                                                        sb.append("&uacute;");
                                                        break;
                                                case '\u00DB':
                                                        sb.append("&Ucirc;");
                                                        break;
                                                case '\u00FB':
                                                        sb.append("&ucirc;");
                                                        break;
                                                // Any character not listed is copied unchanged,
                                                // including other non-ASCII characters. The euro
                                                // sign, for example, passes through here, while
                                                // encodeUmlauts converts it.
                                                default:
                                                        hadSpace=false;
                                                        sb.append(ofs.charAt(i));
                                        }
                                }
                                return sb.toString();
                        }
        }

        /**
         * Convert the umlauts in a String into a HTML-safe String. 
         */
        public static String encodeUmlauts(String ofs)
        {
                // Only the listed accented letters and the euro sign are replaced. <, >, &, quotes
                // and line breaks are left alone, so any markup in the input stays markup; use
                // encodeHtml when it must be shown as text.
                if (ofs==null)
                        return null;
                else
                        if (ofs.equals(""))
                                return "";
                        else {
                                StringBuffer sb=new StringBuffer((int)(ofs.length()*1.2)); 
                                
                                for (int i=0;i<ofs.length();i++)
                                {
                                        char r=ofs.charAt(i);
                                        
                                        switch (r)
                                        {
                                                // This mapping matches the accented-letter table in
                                                // encodeHtml, so both methods render the same
                                                // letters identically, e.g. 'ö' becomes &ouml;.
                                                case '\u0084':                                                
                                                case '\u00E4':
                                                        sb.append("&auml;");
                                                        break;
                                                case '\u008E':                                                
                                                case '\u00C4':
                                                        sb.append("&Auml;");
                                                        break;
                                                case '\u0094':                                                
                                                case '\u00F6':
                                                        sb.append("&ouml;");
                                                        break;
                                                case '\u0099':                                                
                                                case '\u00D6':
                                                        sb.append("&Ouml;");
                                                        break;
                                                case '\u0081':
                                                case '\u00FC':
                                                        sb.append("&uuml;");
                                                        break;
                                                case '\u009A':                                                
                                                case '\u00DC':
                                                        sb.append("&Uuml;");
                                                        break;
                                                case '\u00DF':
                                                case '\u00E1':
                                                        sb.append("&szlig;");
                                                        break;
                                                case '\u00C0':
                                                        sb.append("&Agrave;");
                                                        break;
                                                case '\u00E0':
                                                        sb.append("&agrave;");
                                                        break;
                                                case '\u00C1':
                                                        sb.append("&Aacute;");
                                                        break;
                                                case '\u00C2':
                                                        sb.append("&Acirc;");
                                                        break;
                                                case '\u00E2':
                                                        sb.append("&acirc;");
                                                        break;
                                                case '\u00C8':
                                                        sb.append("&Egrave;");
                                                        break;
                                                case '\u00E8':
                                                        sb.append("&egrave;");
                                                        break;
                                                case '\u00C9':
                                                        sb.append("&Eacute;");
                                                        break;
                                                case '\u00E9':
                                                        sb.append("&eacute;");
                                                        break;
                                                case '\u00CA':
                                                        sb.append("&Ecirc;");
                                                        break;
                                                case '\u00EA':
                                                        sb.append("&ecirc;");
                                                        break;
                                                case '\u00CC':
                                                        sb.append("&Igrave;");
                                                        break;
                                                case '\u00EC':
                                                        sb.append("&igrave;");
                                                        break;
                                                case '\u00CD':
                                                        sb.append("&Iacute;");
                                                        break;
                                                case '\u00ED':
                                                        sb.append("&iacute;");
                                                        break;
                                                case '\u00CE':
                                                        sb.append("&Icirc;");
                                                        break;
                                                case '\u00EE':
                                                        sb.append("&icirc;");
                                                        break;
                                                case '\u00D2':
                                                        sb.append("&Ograve;");
                                                        break;
                                                case '\u00F2':
                                                        sb.append("&ograve;");
                                                        break;
                                                case '\u00D3':
                                                        sb.append("&Oacute;");
                                                        break;
                                                case '\u00F3':
                                                        sb.append("&oacute;");
                                                        break;
                                                case '\u00D4':
                                                        sb.append("&Ocirc;");
                                                        break;
                                                case '\u00F4':
                                                        sb.append("&ocirc;");
                                                        break;
                                                case '\u00D9':
                                                        sb.append("&Ugrave;");
                                                        break;
                                                case '\u00F9':
                                                        sb.append("&ugrave;");
                                                        break;
                                                case '\u00DA':
                                                        sb.append("&Uacute;");
                                                        break;
                                                case '\u00FA':
                                                        sb.append("&uacute;");
                                                        break;
                                                case '\u00DB':
                                                        sb.append("&Ucirc;");
                                                        break;
                                                case '\u00FB':
                                                        sb.append("&ucirc;");
                                                        break;                                                        
                                                // 8364 is the decimal form of U+20AC, so the sign
                                                // becomes the numeric reference &#8364;.
                                                case '\u20AC': // Euro-kram
                                                	sb.append("&#8364;");
                                                	break;                                                        
                                                // Every other character, including '<' and '&', is
                                                // copied unchanged.
                                                default:
                                                        sb.append(ofs.charAt(i));
                                        }
                                }
                                return sb.toString();
                        }     
        }

        /**
         * String.valueOf turns null into the text "null", so the form builders write null rather
         * than throwing when given a null name, value or option.
         */
        private static String encodeText(String s)
        {
                return encodeForHtmlInput(String.valueOf(s));
        }

        /**
         * Replaces only & < > and " with the named entities &amp; &lt; &gt; &quot;, for text and
         * attribute values; everything else, line breaks and non-ASCII included, is copied.
         * Example: say "a<b" becomes say &quot;a&lt;b&quot;. A null argument throws
         * NullPointerException on s.length() in the next line.
         */
        public static final String encodeForHtmlInput(String s)
        {
                int p=0;
                // 1.1 × length is a starting capacity; each escaped character adds three to five
                // characters, and the buffer grows as needed.
                StringBuffer h=new StringBuffer((int)(1.1*s.length()));
                while (p<s.length())
                {
                        char c=s.charAt(p++);
                        switch (c)
                        {
                                case '>':
                                        h.append("&gt;");
                                        break;
                                case '<':
                                        h.append("&lt;");
                                        break;
                                case '&':
                                        h.append("&amp;");
                                        break;
                                case '"':
                                        h.append("&quot;");
                                        break;
                                default:
                                        h.append(c);
                        }
                }
                return h.toString();
                        
        }
}
