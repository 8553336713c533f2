/*
 * Formats text from a pattern and an argument array in two dialects. sprinto reads directives that
 * end in 'o', takes each argument's toString, and pads it with spaces or cuts it to a width.
 * sprintf reads directives that end in a letter, handles c, d, f and s, checks each argument's
 * type, and pads to a width with a chosen pad character. Both walk the pattern one character at a
 * time, copy literal text, turn "%%" into one '%', and consume arguments in order through a
 * counter, so the n-th handled directive uses args[n-1]. The fixed-arity overloads only box their
 * parameters into an array and delegate to the array form.
 */
package de.sytato.text;

import de.sytato.Syslog;
import de.sytato.util.StringFun;

/**
 * static helper funtions for sprintf
 * using: Str.sprinto("%11o", "Hugo");
 * threre are also: Str.sprinto("%-8o", "Hugo"); and Str.sprintf("%-10s", "test");
 */

public final class Str {
  /**
   * creates a formated string e.g. "Hugo     "
   *
   * @param format like this: "%-12o"
   * @param args argument(s)
   * @return formated String
   */

  public static final String sprinto(String format, Object[] args) {
    // sb collects the output, and ct indexes the next argument; each directive advances ct by one,
    // so args must hold at least as many entries as there are directives.
    StringBuffer sb = new StringBuffer();
    char[] cf       = format.toCharArray();
    int ct          = 0;

    for (int i = 0; i < cf.length; i++) {
      if (cf[i] != '%') {
        sb.append(cf[i]);
        continue;
      }

      // A doubled percent emits one '%' and the extra i++ skips its partner, so "100%%" yields
      // "100%".
      if ((i + 1 < cf.length) && (cf[i] == '%') && (cf[i + 1] == '%')) {
        sb.append(cf[i]);
        i++;
        continue;
      }

      // a leading '-' pads on the right, a trailing '-' cuts longer values
      boolean lefthand = true;
      boolean cut      = false;
      int start        = i + 1;
      int end          = start;

      // The directive runs from just after '%' up to the first 'o'; everything between is flag and
      // width text, for example "-12" in "%-12o".
      while ((end < cf.length) && (cf[end] != 'o')) {
        end++;
      }

      // i is left on the 'o' so the loop's i++ resumes after the directive, and end then marks the
      // last character before 'o'; for "%o", end falls back onto the '%', which makes the width
      // text empty.
      i = end;
      end--;

      if (cf[start] == '-') {
        lefthand = false;
        start++;
      }

      if (cf[end] == '-') {
        cut = true;
        end--;
      }

      int len = 0;

      try {
        // The width text is logged through Syslog before parsing; text that is not an integer,
        // including the empty text, gives width 0, which leaves the value unchanged.
        Syslog.println(new String(cf, start, end + 1 - start));
        len = Integer.parseInt(new String(cf, start, end + 1 - start));
      }
      catch (NumberFormatException e) {
        len = 0;
      }

      // For "%3-o" with "Hugo", cut is set and len is 3, so the value becomes "Hug"; without the
      // trailing '-', a value at least as long as the width is kept whole.
      String todo = args[ct].toString();
      String pad  = "";

      if (cut && (todo.length() >= len)) {
        todo = todo.substring(0, len);
      }
      else if ((!cut) && (todo.length() >= len)) {
      }
      else {
        // The pad comes from StringFun.x with the shortfall as its count; for "%8o" with "Hugo"
        // that count is 4.
        pad = StringFun.x(len - todo.length(), " ");
      }

      // With no leading '-', the pad goes before the value, giving right alignment; "%-8o" with
      // "Hugo" puts the pad after "Hugo" instead.
      if (lefthand == true) {
        todo = pad + todo;
      }
      else {
        todo = todo + pad;
      }

      sb.append(todo);
      ct++;
    }

    return sb.toString();
  }

  /**
   * Each fixed-arity overload copies its parameters in order into a new array of matching length
   * and delegates to the array form; the overloads cover one to ten arguments.
   */
  public static final String sprinto(String format, Object s0) {
    Object[] s      = new Object[1];
    s[0] = s0;

    return sprinto(format, s);
  }

  public static final String sprinto(String format, Object s0, Object s1) {
    Object[] s      = new Object[2];
    s[0] = s0;
    s[1] = s1;

    return sprinto(format, s);
  }

  public static final String sprinto(String format, Object s0, Object s1, Object s2) {
    Object[] s      = new Object[3];
    s[0] = s0;
    s[1] = s1;
    s[2] = s2;

    return sprinto(format, s);
  }

  public static final String sprinto(String format, Object s0, Object s1, Object s2, Object s3) {
    Object[] s      = new Object[4];
    s[0] = s0;
    s[1] = s1;
    s[2] = s2;
    s[3] = s3;

    return sprinto(format, s);
  }

  public static final String sprinto(String format, Object s0, Object s1, Object s2, Object s3, Object s4) {
    Object[] s      = new Object[5];
    s[0] = s0;
    s[1] = s1;
    s[2] = s2;
    s[3] = s3;
    s[4] = s4;

    return sprinto(format, s);
  }

  public static final String sprinto(String format, Object s0, Object s1, Object s2, Object s3, Object s4, Object s5) {
    Object[] s      = new Object[6];
    s[0] = s0;
    s[1] = s1;
    s[2] = s2;
    s[3] = s3;
    s[4] = s4;
    s[5] = s5;

    return sprinto(format, s);
  }

  public static final String sprinto(String format, Object s0, Object s1, Object s2, Object s3, Object s4, Object s5, Object s6) {
    Object[] s      = new Object[7];
    s[0] = s0;
    s[1] = s1;
    s[2] = s2;
    s[3] = s3;
    s[4] = s4;
    s[5] = s5;
    s[6] = s6;

    return sprinto(format, s);
  }

  public static final String sprinto(String format, Object s0, Object s1, Object s2, Object s3, Object s4, Object s5, Object s6, Object s7) {
    Object[] s      = new Object[8];
    s[0] = s0;
    s[1] = s1;
    s[2] = s2;
    s[3] = s3;
    s[4] = s4;
    s[5] = s5;
    s[6] = s6;
    s[7] = s7;

    return sprinto(format, s);
  }

  public static final String sprinto(String format, Object s0, Object s1, Object s2, Object s3, Object s4, Object s5, Object s6, Object s7, Object s8) {
    Object[] s      = new Object[9];
    s[0] = s0;
    s[1] = s1;
    s[2] = s2;
    s[3] = s3;
    s[4] = s4;
    s[5] = s5;
    s[6] = s6;
    s[7] = s7;
    s[8] = s8;

    return sprinto(format, s);
  }

  public static final String sprinto(String format, Object s0, Object s1, Object s2, Object s3, Object s4, Object s5, Object s6, Object s7, Object s8, Object s9) {
    Object[] s      = new Object[10];
    s[0] = s0;
    s[1] = s1;
    s[2] = s2;
    s[3] = s3;
    s[4] = s4;
    s[5] = s5;
    s[6] = s6;
    s[7] = s7;
    s[8] = s8;
    s[9] = s9;

    return sprinto(format, s);
  }

  /**
   * creates a formated string e.g. "00042"
   *
   * @param format like this: "%05d"
   * @param args argument(s)
   * @return formated String
   */

  public static final String sprintf(String format, Object[] args) {
    // sb collects the output, and sb2 is cleared and reused for each directive to hold its raw
    // text from '%' through the conversion letter.
    StringBuffer sb = new StringBuffer();
    StringBuffer sb2 = new StringBuffer();
    // pad is declared once per call and reset to ' ' for each directive, so a directive without a
    // pad character pads with spaces.
    char pad = ' ';
    char[] cf = format.toCharArray();
    int ct = 0;

    for (int i = 0; i < cf.length; i++) {
      if (cf[i] != '%') {
        sb.append(cf[i]);
        continue;
      }

      // A doubled percent emits one '%' and skips its partner, as in sprinto.
      if ((i + 1 < cf.length) && (cf[i] == '%') && (cf[i + 1] == '%')) {
        sb.append(cf[i]);
        i++;
        continue;
      }

      sb2.setLength(0);
      pad = ' ';

      // This collects the '%' and every following non-letter (flags, pad, width, dots) up to the
      // first letter, which is the conversion; i ends on that letter so the outer i++ moves past
      // it, and "%05d" leaves sb2 holding "%05d".
      while ((i < cf.length) && (!Character.isLetter(cf[i]))) {
        sb2.append(cf[i]);
        i++;
      }

      sb2.append(cf[i]);

      char[] sf           = sb2.toString().toCharArray();
      char sequence ;
      Object he;

      if (sf.length >= 1) {
        sequence = sf[sf.length - 1];
      }
      else {
        sequence = '%';
      }

      // A leading '-' left-justifies: the value is then padded on the right.
      boolean left = (sf.length > 2) && (sf[1] == '-');

      if (left) {
        // Removing the '-' gives the pad and width parsing below the same layout as a
        // right-justified directive: "%-10s" becomes "%10s".
        sf = ("%" + new String(sf, 2, sf.length - 2)).toCharArray();
      }

      // args[ct] is read before the conversion is checked, so even an unknown conversion needs an
      // entry at position ct, though only c, d, f and s advance ct.
      he = args[ct];

      if (sequence == 'c') {
        if (he instanceof Character) {
          String ch = ((Character) he).toString();
          // i1 is where the width text starts, and i3 is its length, counting the characters
          // between '%' and the letter; the d, f and s branches use the same scheme.
          int i1    = 1;
          int i3    = sf.length - 2;
          int l     = 0;

          // "%c" has nothing between '%' and the letter, so the width text is empty and parses to
          // 0. A first character that is a nonzero digit starts the width. A '0' or any other
          // character becomes the pad, and the width starts one position later.
          if (sf.length == 2) {
          }
          else if ((sf[i1] != '0')&& (Character.isDigit(sf[i1]) == true)) {
          }
          else {
            pad = sf[i1];
            i1 = i1 + 1;
            i3 = i3 - 1;
          }

          try {
            l = Integer.parseInt(new String(sf, i1, i3));
          }
          catch (NumberFormatException e) {
            l = 0;
          }

          while (ch.length() < l) {
            // Left-justified output appends the pad and otherwise prepends it; "%-03c" with 'x'
            // gives "x00".
            ch = left ? ch + pad : pad + ch;
          }

          sb.append(ch);
          ct++;
        }
        else {
          // Only a Character is accepted for c.
          throw new IllegalArgumentException("Can't print " + he.getClass()
                                             .getName() + " as "
                                             + "Character");
        }
      }
      else if (sequence == 'd') {
        String di = null;

        if (he instanceof Integer) {
          di = ((Integer) he).toString();
        }
        else if (he instanceof Long) {
          di = ((Long) he).toString();
        }
        else {
          throw new IllegalArgumentException("Can't print " + he.getClass()
                                             .getName() + " as "
                                             + "Integer/Long");
        }

        int i1 = 1;
        int i3 = sf.length - 2;
        int l  = 0;

        // For "%05d" with 42, sf[1] is '0', so the pad is '0', the width text is "5", and 42 grows
        // to "00042"; "%-5d" with 42 gives "42   ".
        if (sf.length == 2) {
        }
        else if ((sf[i1] != '0') && (Character.isDigit(sf[i1]) == true)) {
        }
        else {
          pad = sf[i1];
          i1 = i1 + 1;
          i3 = i3 - 1;
        }

        try {
          l = Integer.parseInt(new String(sf, i1, i3));
        }
        catch (NumberFormatException e) {
          l = 0;
        }

        while (di.length() < l) {
          di = left ? di + pad : pad + di;
        }

        sb.append(di);
        ct++;
      }
      else if (sequence == 'f') {
        String di = null;

        if (he instanceof Double) {
          // The value is printed through toString with no precision handling.
          di = ((Double) he).toString();
        }
        else if (he instanceof Float) {
          di = ((Float) he).toString();
        }
        else {
          throw new IllegalArgumentException("Can't print " + he.getClass()
                                             .getName() + " as "
                                             + "Double/Float");
        }

        int i1 = 1;
        int i3 = sf.length - 2;
        int l  = 0;

        // For "%5.2f", sf[1] is the digit '5', so the width text is "5.2"; parsing fails, l
        // becomes 0, and the value is left unpadded.
        if (sf.length == 2) {
        }
        else if ((sf[i1] != '0') && (Character.isDigit(sf[i1]) == true)) {
        }
        else {
          pad = sf[i1];
          i1 = i1 + 1;
          i3 = i3 - 1;
        }

        try {
          l = Integer.parseInt(new String(sf, i1, i3));
        }
        catch (NumberFormatException e) {
          l = 0;
        }

        while (di.length() < l) {
          di = left ? di + pad : pad + di;
        }

        sb.append(di);
        ct++;
      }
      else if (sequence == 's') {
        String di = null;

        if (he instanceof String) {
          di = (String) he;
        }
        else if (he == null) {
          // A null argument prints as "null" for s.
          di = "null";
        }
        else {
          throw new IllegalArgumentException("Can't print " + he.getClass()
                                             .getName() + " as "
                                             + "Character");
        }

        int i1 = 1;
        int i3 = sf.length - 2;
        int l  = 0;

        // Any other non-digit after '%' is taken as the pad, so "%.2f" pads with '.' to width 2.
        if (sf.length == 2) {
        }
        else if ((sf[i1] != '0') && (Character.isDigit(sf[i1]) == true)) {
        }
        else {
          pad = sf[i1];
          i1 = i1 + 1;
          i3 = i3 - 1;
        }

        try {
          l = Integer.parseInt(new String(sf, i1, i3));
        }
        catch (NumberFormatException e) {
          l = 0;
        }

        while (di.length() < l) {
          di = left ? di + pad : pad + di;
        }

        sb.append(di);
        ct++;
      }
      else {
        // An unknown conversion copies the raw directive from sb2, including any '-', into the
        // output, logs the letter, and consumes no argument.
        sb.append(sb2);
        Syslog.println("sprintf unknown sequence: " + sequence);
      }
    }

    return sb.toString();
  }

  /**
   * Each fixed-arity overload boxes its parameters in order into an array and delegates to the
   * array form of sprintf.
   */
  public static final String sprintf(String format, Object s0) {
    Object[] s      = new Object[1];
    s[0] = s0;

    return sprintf(format, s);
  }

  public static final String sprintf(String format, Object s0, Object s1) {
    Object[] s      = new Object[2];
    s[0] = s0;
    s[1] = s1;

    return sprintf(format, s);
  }

  public static final String sprintf(String format, Object s0, Object s1, Object s2) {
    Object[] s      = new Object[3];
    s[0] = s0;
    s[1] = s1;
    s[2] = s2;

    return sprintf(format, s);
  }

  public static final String sprintf(String format, Object s0, Object s1, Object s2, Object s3) {
    Object[] s      = new Object[4];
    s[0] = s0;
    s[1] = s1;
    s[2] = s2;
    s[3] = s3;

    return sprintf(format, s);
  }

  public static final String sprintf(String format, Object s0, Object s1, Object s2, Object s3, Object s4) {
    Object[] s      = new Object[5];
    s[0] = s0;
    s[1] = s1;
    s[2] = s2;
    s[3] = s3;
    s[4] = s4;

    return sprintf(format, s);
  }

  public static final String sprintf(String format, Object s0, Object s1, Object s2, Object s3, Object s4, Object s5) {
    Object[] s      = new Object[6];
    s[0] = s0;
    s[1] = s1;
    s[2] = s2;
    s[3] = s3;
    s[4] = s4;
    s[5] = s5;

    return sprintf(format, s);
  }

  public static final String sprintf(String format, Object s0, Object s1, Object s2, Object s3, Object s4, Object s5, Object s6) {
    Object[] s      = new Object[7];
    s[0] = s0;
    s[1] = s1;
    s[2] = s2;
    s[3] = s3;
    s[4] = s4;
    s[5] = s5;
    s[6] = s6;

    return sprintf(format, s);
  }

  public static final String sprintf(String format, Object s0, Object s1, Object s2, Object s3, Object s4, Object s5, Object s6, Object s7) {
    Object[] s      = new Object[8];
    s[0] = s0;
    s[1] = s1;
    s[2] = s2;
    s[3] = s3;
    s[4] = s4;
    s[5] = s5;
    s[6] = s6;
    s[7] = s7;

    return sprintf(format, s);
  }

  public static final String sprintf(String format, Object s0, Object s1, Object s2, Object s3, Object s4, Object s5, Object s6, Object s7, Object s8) {
    Object[] s      = new Object[9];
    s[0] = s0;
    s[1] = s1;
    s[2] = s2;
    s[3] = s3;
    s[4] = s4;
    s[5] = s5;
    s[6] = s6;
    s[7] = s7;
    s[8] = s8;

    return sprintf(format, s);
  }

  public static final String sprintf(String format, Object s0, Object s1, Object s2, Object s3, Object s4, Object s5, Object s6, Object s7, Object s8, Object s9) {
    Object[] s      = new Object[10];
    s[0] = s0;
    s[1] = s1;
    s[2] = s2;
    s[3] = s3;
    s[4] = s4;
    s[5] = s5;
    s[6] = s6;
    s[7] = s7;
    s[8] = s8;
    s[9] = s9;

    return sprintf(format, s);
  }
}
