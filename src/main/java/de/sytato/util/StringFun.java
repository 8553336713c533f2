package de.sytato.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.StringTokenizer;

/**
 * StringFun - a class to perform faster string manipulation operations
 */
public final class StringFun
{

	/**
	 * comparator to compare two strings in regard to their lengths, descending. Useful for
	 * Arrays.sort() methods.
	 */
	public static final StringLenComparator	lencompDesc				= new StringLenComparator(
																			false);

	/**
	 * Candidate values for the square argument of calcSquareHash( String, int ). That method does
	 * not read the argument, so all three give the same hash.
	 */
	private final static int				HASH_UPPER				= -1;

	private final static int				HASH_EXACT				= 0;

	private final static int				HASH_LOWER				= 1;

	/**
	 * faster and safer replacement for repeatedly adding single strings using String.concat, due
	 * to the efficiency of StringBuffer implementation. Adds separator string between concats, will
	 * ignore null separator.<br>
	 * join( ",", new String[]{"foo","bar","zonk"} ) -&gt; "foo,bar,zonk"
	 * 
	 * @param separator
	 *            string to add if more than one string is joined, if null, nothing is added
	 *            between substrings
	 * @param s
	 *            the array containing the substrings
	 * @return the joined string
	 */
	public static final String join( String separator, String[] s )
	{
		// The capacity is only a starting size. Null elements of s are appended as "null" by
		// StringBuffer.append.
		final StringBuffer sb = new StringBuffer( s.length * length( separator ) );
		for ( int i = 0; i < s.length; i++ )
		{
			// No separator goes before the first element, so one element gives just that element
			// and an empty array gives "".
			if ( i != 0 && separator != null )
				sb.append( separator ).append( s[i] );
			else
				sb.append( s[i] );
		}
		return sb.toString();
	}

	/**
	 * see StringFun.join( String, String[] ), works with any List containing strings.
	 * 
	 * @param separator
	 *            string to add between substrings
	 * @param l
	 *            the collection containing the substrings
	 * @return the joined string
	 */
	public static final String join( String separator, List l )
	{
		// The cast picks the Collection overload. Without it this call would resolve to itself and
		// recurse forever.
		return join( separator, (Collection) l );
	}

	/**
	 * see StringFun.join( String, String[] ), works with any Collection containing strings.
	 * 
	 * @param separator
	 *            string to add between substrings
	 * @param c
	 *            the collection containing the substrings
	 * @return the joined string
	 */
	public static final String join( String separator, Collection c )
	{
		// Every element must be a String, otherwise the cast below throws ClassCastException.
		final StringBuffer sb = new StringBuffer( c.size() * length( separator ) );
		int i = 0;
		for ( Iterator it = c.iterator(); it.hasNext(); i++ )
		{
			String s = (String) it.next();
			if ( i != 0 && separator != null )
				sb.append( separator ).append( s );
			else
				sb.append( s );
		}
		return sb.toString();
	}

	/**
	 * appends exactly i times s as String. equal to "" if i less then 1.<br>
	 * x( 3, "foo" )-&gt; "foofoofoo"
	 * 
	 * @param i
	 *            times to append
	 * @param s
	 *            String to append
	 * @return String with i*s.length characters
	 */
	public static final String x( int i, String s )
	{
		// s may only be null when i < 1, because s.length() is called for any i >= 1.
		if ( i < 1 )
			return "";
		final StringBuffer sb = new StringBuffer( s.length() * i );
		for ( int j = 0; j < i; j++ )
			sb.append( s );
		return sb.toString();
	}

	/**
	 * appends exactly i times s1 as String, interdented by s. equal to "" if i less then 1.<br>
	 * xjoin( 3, "-", "foo" ) -&gt; "foo-foo-foo"
	 * 
	 * @param i
	 *            times to append
	 * @param separator
	 *            the interdenting string
	 * @param s1
	 *            the string to append i times
	 * @return s1 appended i times, having separator interdented
	 */
	public static final String xjoin( int i, String separator, String s1 )
	{
		if ( i < 1 )
			return "";
		// Sized with the null-tolerant length() before the nulls below are turned into "", e.g.
		// i=3, "-", "foo" reserves 2*1 + 3*3 = 11 chars.
		final StringBuffer sb = new StringBuffer( length( separator ) * ( i - 1 )
				+ length( s1 ) * i );
		if ( separator == null )
			separator = "";
		if ( s1 == null )
			s1 = "";
		for ( int j = 0; j < i; j++ )
		{
			if ( j == 0 )
				sb.append( s1 );
			else
				sb.append( separator ).append( s1 );
		}
		return sb.toString();
	}

	/**
	 * splits a given string separated by separator into its substrings, similar to String.split
	 * 
	 * @param separator
	 *            separting string
	 * @param s
	 *            string to split
	 * @param removeEmpty
	 *            if true, empty substrings are removed from resulting array
	 * @return array containing substrings
	 */
	public static final String[] split( final String separator, final String s,
			final boolean removeEmpty )
	{
		// Example: split( ",", "a,,b,", false ) gives "a", "", "b", "", and with removeEmpty true
		// it gives "a", "b". An empty s gives an empty array.
		final ArrayList l = new ArrayList();
		final int length = s.length();
		int offset = 0;
		// The loop stops as soon as offset reaches the end, so a separator that ends s never
		// produces its empty tail here. The check after the loop adds it.
		while ( offset < length )
		{
			int head;
			String sub = null;
			head = s.indexOf( separator, offset );
			if ( head < 0 )
			{
				sub = s.substring( offset );
				offset = length;
			}
			else
			{
				sub = s.substring( offset, head );
				// Jumps past the separator so the next search starts right behind it, and matches
				// do not overlap.
				offset = offset + sub.length() + separator.length();
			}
			if ( sub.equals( "" ) && removeEmpty )
				continue;
			l.add( sub );
		}
		// treat trailing separator
		if ( s.endsWith( separator ) && ( !removeEmpty ) )
			l.add( "" );

		return (String[]) l.toArray( new String[l.size()] );
	}

	/**
	 * splits a given string separated by separator into its substrings, using StringTokenizer,
	 * so empty substrings are dropped.
	 * 
	 * @param separator
	 *            the separating character
	 * @param s
	 *            string to split
	 * @return array containing substrings
	 */
	public static final String[] split( final char separator, final String s )
	{
		// Consecutive separators count as one, and leading or trailing ones give no token, e.g.
		// split( ',', ",a,,b," ) gives "a", "b".
		final StringTokenizer st = new StringTokenizer( s, String.valueOf( separator ) );
		final String[] substrings = new String[st.countTokens()];
		for ( int i = 0; i < substrings.length; i++ )
			substrings[i] = st.nextToken();
		return substrings;
	}

	/**
	 * get length of string regarding null. Same as String.length, but returns 0 instead of NPE
	 * when s is null.
	 * 
	 * @param s
	 *            input string
	 * @return length of s, or 0 if s is null
	 */
	public static final int length( String s )
	{
		if ( s == null )
			return 0;
		return s.length();
	}

	/**
	 * trims leading and trailing space resp. whitespace characters (chars <= 32, chars == 160) from
	 * a string. Same as String.trim(), but catches char 160 ( &amp;nbsp; ).
	 * 
	 * @param s
	 *            string to trim
	 * @return trimmed string
	 */
	public static final String trim( String s )
	{
		// s must not be null. right == -1 means the empty string, which is returned as is.
		int right = s.length() - 1, left = 0;
		if ( right == -1 )
			return s;
		char c = s.charAt( left );
		// left never passes right, so charAt stays in range even when s is all whitespace.
		while ( c <= ' ' || c == 160 )
		{
			if ( left >= right )
				break;
			c = s.charAt( ++left );
		}
		c = s.charAt( right );
		while ( c <= ' ' || c == 160 )
		{
			if ( right <= left )
				break;
			c = s.charAt( --right );
		}
		// a single remaining char is only dropped if it is whitespace
		if ( left == right && ( c <= ' ' || c == 160 ) )
			return "";

		// Example: " a " ends with left == right on 'a' and gives "a". "  " ends with left ==
		// right on a blank and returns "" above.
		return s.substring( left, right + 1 );
	}

	/**
	 * trim inner multiples of '\u0020' \t \n to one single space. Beware: will also hit inner
	 * 160-whitespace chars ( &amp;nbsp; )
	 */
	public final static String innerTrim( final String s )
	{
		// Sized with length(), which treats null as 0, so this line runs before the null check
		// without failing.
		final StringBuffer buf = new StringBuffer( StringFun.length( s ) );
		if ( s == null )
			return null;
		// String.trim only strips chars <= ' '. A char 160 at either end survives here and is
		// handled by the loop.
		final String _s = s.trim();
		final int len = _s.length();
		// previousNoWS stays true until the first non-whitespace char, so whitespace before it is
		// dropped. reject is true when the last thing appended is a space, which is then cut off.
		boolean justAddedWS = false, previousNoWS = true, reject = false;
		char c;
		for ( int i = 0; i < len; ++i )
		{
			c = _s.charAt( i );
			if ( !( c <= ' ' || c == 160 ) )
			{
				previousNoWS = false;
				justAddedWS = false;
				reject = false;
				buf.append( c );
			}
			else
			{
				if ( !previousNoWS && !justAddedWS )
				{
					buf.append( " " );
					justAddedWS = true;
					reject = true;
				}
			}
		}
		if ( reject )
			return buf.substring( 0, buf.length() - 1 );
		return buf.toString();
	}

	/**
	 * trims leading and trailing whitespace, collapses inner whitespace (see innerTrim) and calls
	 * toLowerCase.
	 * 
	 * @param in
	 *            the string to normalize
	 * @return the normalized string
	 */
	public final static String normalize( final String in )
	{
		// in must not be null, since innerTrim returns null for it and toLowerCase is then called
		// on that.
		return innerTrim( in ).toLowerCase();
	}

	/**
	 * replaces a single character by a string, e.g. replace( "foo", 'o', "zonk" ) -&gt;
	 * "fzonkzonk".
	 * 
	 * @param base
	 *            string to be replaced in
	 * @param target
	 *            character to replace
	 * @param replacement
	 *            string to replace with
	 * @return replaced string
	 */
	public static final String replace( String base, char target, String replacement )
	{
		final int len = base.length();
		// The capacity is only a starting size. A null replacement deletes every target char.
		final StringBuffer replaced = new StringBuffer( len + 10 );
		char c;
		for ( int i = 0; i < len; i++ )
		{
			if ( ( c = base.charAt( i ) ) == target )
			{
				if ( replacement != null )
					replaced.append( replacement );
			}
			else
				replaced.append( c );
		}
		return replaced.toString();
	}

	/**
	 * multi-character version of replace method. Will replace all occurances of oldChar[0] in base
	 * with newChar[0], a.s.o. Both array-objects need to be of same length, and have the portions
	 * in same order, e.g. replace( "zonk", new char[] {'z','n'}, new String[] { "a", "b" } ) -&gt;
	 * "aobk".
	 * 
	 * @param base
	 *            string to be replaced in
	 * @param oldChar
	 *            array of chars to be replaced
	 * @param newChar
	 *            array of strings to replace (position-corresponding to oldChar)
	 * @return replaced string
	 */
	public static final String replace( String base, char[] oldChar, String[] newChar )
	{
		final int len = base.length();
		final StringBuffer replaced = new StringBuffer( len + 10 );
		char c;

		// dimensions need to match, else IllegalArgumentException is thrown
		if ( oldChar.length != newChar.length )
			throw new IllegalArgumentException( "Arrays should have same length: " + "oldChar has "
					+ oldChar.length + ", newChar has " + newChar.length + " elements." );

		// For each char the first j with oldChar[j] == c wins, so a duplicate in oldChar never
		// reaches its later replacement. A null newChar[j] deletes the char.
		for ( int j, i = 0; i < len; i++ )
		{
			c = base.charAt( i );
			for ( j = 0; j < oldChar.length; j++ )
			{
				/* pairwise check over chars to be replaced */
				if ( c == oldChar[j] )
				{
					// avoid appending String "null"
					if ( newChar[j] != null )
						replaced.append( newChar[j] );
					break;
				}
			}
			// j only equals oldChar.length when the inner loop ran through without a break, i.e.
			// no oldChar matched.
			if ( j == oldChar.length )

				// no replacement found, keep the char
				replaced.append( c );
		}
		return replaced.toString();
	}

	/**
	 * replaces occurances of a subtring in the given string with another substring, e.g. replace(
	 * <code>"foobar", "o", "u"</code> ) -&gt; "fuubar".
	 * 
	 * @param base
	 *            the string to be replaced in
	 * @param target
	 *            the substring to replace
	 * @param replacement
	 *            the substring to replace target with
	 * @return base with replaced substring
	 */
	public static final String replace( String base, String target, String replacement )
	{
		final StringBuffer replaced = new StringBuffer( base.length() );
		int i = 0;
		final int len = base.length();
		final int len2 = target.length();

		// Scans left to right and skips the whole match, so matches never overlap, e.g. replace(
		// "aaa", "aa", "b" ) gives "ba".
		while ( i < len )
		{
			if ( base.startsWith( target, i ) )
			{
				replaced.append( replacement );
				i += len2;
			}
			else
				replaced.append( base.charAt( i++ ) );
		}
		return replaced.toString();
	}

	/**
	 * replaces patterns in a string in one pass. toReplace contains a list of pattern to be
	 * searched as keys and their substitute as values. This map is internally expanded into arrays
	 * of strings for faster comparison. If bySize set, the arrays will be expanded following the
	 * lengths of their substrings in descending order. If not set, the order is given by the map
	 * iterator.
	 * 
	 * @param base
	 *            the string to replace patterns in
	 * @param toReplace
	 *            the map containing pairs ( pattern to replace -&gt; it's substitute ) as String,
	 *            String
	 * @param bySize
	 *            if true, replaces must be tried biggest first
	 * @return base with replaced patterns
	 */
	public static final String replace( String base, HashMap toReplace, boolean bySize )
	{
		final String[] keys = new String[toReplace.size()];
		final String[] values = new String[keys.length];
		String key, value;
		// An empty map returns base itself.
		if ( keys.length == 0 )
			return base;
		final StringBuffer replaced = new StringBuffer( base.length() );

		// Keys are tried in array order and the first match wins, so sorting longest first lets a
		// longer key beat its prefix. E.g. with "a"->"1" and "ab"->"2", "ab" becomes "2" when
		// bySize is set and may become "1b" otherwise.
		if ( bySize )
		{
			/*
			 * put toReplace's keys in an array first, sort by size, so we can then lookup the
			 * String>String mappings ordered descending by size
			 */
			int i = 0;
			for ( Iterator it = toReplace.keySet().iterator(); it.hasNext(); i++ )
				keys[i] = (String) it.next();
			Arrays.sort( keys, lencompDesc );
			for ( int ii = 0; ii < keys.length; ii++ )
				values[ii] = (String) toReplace.get( keys[ii] );
		}
		else
		{ /* order of the map iterator */
			int ix = 0;
			for ( Iterator it = toReplace.keySet().iterator(); it.hasNext(); ix++ )
			{
				key = (String) it.next();
				value = (String) toReplace.get( key );
				keys[ix] = key;
				values[ix] = value;
			}
		}
		// ready for the actual replacing
		{
			final int len = base.length();
			int i = 0, j = 0;
			while ( i < len )
			{
				// try all replace patterns
				for ( j = 0; j < keys.length; j++ )
				{
					if ( base.startsWith( keys[j], i ) )
					{
						replaced.append( values[j] );
						// Continues right behind the match, so replaced text is never searched
						// again.
						i += keys[j].length();
						break;
					}
				}
				// if no pattern fit, append single char
				if ( j == keys.length )
					replaced.append( base.charAt( i++ ) );
			}
		}
		return replaced.toString();
	}

	/**
	 * replaces occurances of "%[0-9]" in the given string with string given by int from
	 * <code>subs</code>, e.g. replace( <code>"Relic time! Cheers to %0!", new String[] {"Swallow"}</code>
	 * ) -&gt; "Relic time! Cheers to Swallow!".<br>
	 * NOTE: %-patterns with an index out of range of <code>subs</code> are dropped. "%%" puts out
	 * a single "%". see also StringFun.args
	 * 
	 * @param base
	 *            the string to be replaced in
	 * @param subs
	 *            the array containing replacing substrings
	 * @return base string with replaced substrings
	 */
	public static final String replace( String base, String[] subs )
	{
		final StringBuffer replaced = new StringBuffer( base.length() );
		final int len = base.length();
		char c, n;

		for ( int i = 0; i < len; i++ )
		{
			// A '%' as the last char is copied as is, since no index char follows it.
			if ( ( c = base.charAt( i ) ) == '%' && i < len - 1 )
			{
				if ( ( n = base.charAt( ++i ) ) == '%' )

					// allow escape: %% -> %
					replaced.append( '%' );
				else
				{
					// 48 is '0', so only '0'..'9' give an index 0..9 and at most ten subs are
					// reachable. Any other char after '%' gives an index out of range, and both
					// '%' and that char are dropped, e.g. "%1 of %x" with {"a","b"} gives "b of ".
					final int index = n - 48;
					if ( index < subs.length && index >= 0 )
						replaced.append( subs[index] );
				}
			}
			else
				replaced.append( c );
		}
		return replaced.toString();
	}

	/**
	 * escapes <code>'</code> against <code>''</code> in given string.
	 * 
	 * @param in
	 *            string to be escaped
	 * @param makeQuotable
	 *            if true, the result is enclosed in single quotes
	 * @return escaped string
	 */
	public static final String encodeSQL( String in, boolean makeQuotable )
	{
		// Only single quotes are doubled, e.g. encodeSQL( "it's", true ) gives 'it''s'.
		return ( makeQuotable ? "'" : "" ) + replace( in, '\'', "''" )
				+ ( makeQuotable ? "'" : "" );
	}

	/**
	 * returns a LIKE filter, having '_' and '%' escaped by a backslash and <code>'</code> doubled.
	 * Needs the backslash declared as escape character in the statement, e.g.:<br>
	 * <code>PreparedStatement ps = DB.precompile( "select id from blub where to like ? escape ?" );
	 * ps.setString( 1, StringFun.encodeSQLlikeSafe( someUserText ) + "%" ); ps.setString( 2, "\\" );
	 * </code>
	 * 
	 * @param in
	 *            raw-input string
	 * @return escaped string
	 */
	public static final String encodeSQLlikeSafe( String in )
	{
		// Escapes '_' and '%' with a backslash, then doubles quotes, e.g. "50%_a'b" gives
		// "50\%\_a''b".
		return replace( replace( replace( in, '_', "\\_" ), '%', "\\%" ), '\'', "''" );
	}

	/**
	 * likeness - estimates how similar two strings are, case-insensitive, e.g. in order to catch
	 * typos.
	 * 
	 * @param s0
	 *            string representation of the one string
	 * @param s1
	 *            string representation of the second string
	 * @return probability that s0 matches s1, beetween 0 (nearly not possible) and 1 (certain)
	 */
	public static final double likeness( String s0, String s1 )
	{
		final StringBuffer s0b = new StringBuffer( s0.toLowerCase() );
		final StringBuffer s1b = new StringBuffer( s1.toLowerCase() );
		// The '\0' ends each array, so the private likeness can read index ps + 1 and pd + 1 while
		// ps and pd are still below the real lengths. s0 and s1 must not be null.
		s0b.append( '\0' );
		s1b.append( '\0' );
		final char[] c0 = new char[s0b.length()], c1 = new char[s1b.length()];
		s0b.getChars( 0, c0.length, c0, 0 );
		s1b.getChars( 0, c1.length, c1, 0 );
		return likeness( c0, c1 );
	}

	/* likeness - private method working on \0-terminated char-arrays */
	private static final double likeness( char[] cs, char[] cd )
	{
		int walks;
		int matches;
		int swaps;
		int ps, pd; /* positions in strings */
		int sls, lds; /* string-lengths */

		matches = 0;
		walks = 0;
		swaps = 0;
		ps = 0;
		pd = 0;
		// sls and lds are the lengths without the trailing '\0'.
		sls = cs.length - 1;
		lds = cd.length - 1;
		// The result is matches / ( sls + swaps ), so it is relative to the first string's length
		// and likeness( a, b ) can differ from likeness( b, a ).
		if ( sls == 0 && lds == 0 )
			return 1; /* perfect matches, e.g. two \0 equal strings */
		while ( ps < sls && pd < lds )
		{
			// identical chars
			if ( cs[ps] == cd[pd] )
			{
				matches++;
				ps++;
				pd++;
				// count starting matches
				if ( swaps == 0 )
					walks++;
			}
			// swaps are worth double, if both chars swapped
			else if ( cs[ps + 1] == cd[pd] && cs[ps] == cd[pd + 1] )
			{
				ps += 2;
				pd += 2;
				swaps++;
				matches += 2;
			}
			// shift to synchronize, try char by char
			else if ( cs[ps + 1] == cd[pd + 1] )
			{
				ps++;
				pd++;
				swaps++;
			}
			else
			{
				// shift left over blanks, if neccesary
				if ( sls - ps > lds - pd )
					ps++;
				else if ( lds - pd > sls - ps )
					pd++;
				else
				{
					ps++;
					pd++;
				}
				swaps++;
			}
		}
		// chars of a string left over: count as one more swap
		if ( ps < sls || pd < lds )
			swaps++;

		// if swaps are not worth the rest, count only start-walks
		if ( swaps > ( Math.min( sls, lds ) / 6 ) + 1 )
			matches = walks;

		// Example: "abc" vs "abc" gives 3 / (3 + 0) = 1, and "ab" vs "ba" is one swap worth 2
		// matches, giving 2 / (2 + 1) = 0.67. With more than min( sls, lds ) / 6 + 1 swaps, only
		// the leading identical run counts, e.g. more than 3 swaps for length 12.
		return ( (double) matches ) / ( sls + swaps );
	}

	/**
	 * likeness-method w. 2 sets of strings, e.g. the words of a sentence.
	 * 
	 * @param meh
	 *            string Array, containing fragments to check against other
	 * @param him
	 *            string Array, containing fragments to check against
	 * @return probability that one set matches the other. Does not depend on the order of fragments
	 *         in him. Built by repeatedly averaging the best matches of the fragments of meh.
	 */
	public static final double likeness( String[] meh, String[] him )
	{
		// buf gets length 0 for a null meh, so the array exists before the null checks below.
		final double[] buf = new double[meh == null ? 0 : meh.length];
		double best, val;

		if ( meh == null || him == null )
			return 0;
		if ( meh.length == 0 && him.length == 0 )
			return 1;
		if ( meh.length == 0 || him.length == 0 )
			return 0;

		// for each word of input, try to find best matching word from other sample
		for ( int i = 0; i < meh.length; i++ )
		{
			best = 0.D;
			for ( int j = 0; j < him.length; j++ )
			{
				// Each fragment of meh takes its best score against any fragment of him, so the
				// order of him does not matter.
				val = likeness( meh[i], him[j] );
				if ( val > best )
					best = val;
			}
			buf[i] = best;
		}
		// sum up 0.5 of last, 0.25 of the one before, ...
		best = buf[0];
		// buf[0] is folded in twice and each later value halves the weight of all before it, so
		// the last fragment weighs 1/2. E.g. {1.0, 0.0} gives 1.0, then 1.0, then 0.5.
		for ( int j = 0; j < buf.length; j++ )
			best = ( best + buf[j] ) / 2;
		return best;

	}

	/**
	 * sums up the squares of the char codes of the normalized string.
	 * 
	 * @param s
	 *            the string to calculate the hash of
	 * @return the hash. equal to 0, if the normalized string is empty.
	 */
	public final static long calcSquareHash( String s )
	{
		return calcSquareHash( s, HASH_EXACT );
	}

	/**
	 * not implemented yet.
	 * 
	 * @param s
	 *            the subject of the hash
	 * @return never, always throws UnsupportedOperationException
	 */
	public final static long calcLowerSquareHash( String s )
	{
		throw new UnsupportedOperationException( "Hash is not yet finished" );
	}

	/**
	 * not implemented yet.
	 * 
	 * @param s
	 *            the subject of the hash
	 * @return never, always throws UnsupportedOperationException
	 */
	public final static long calcUpperSquareHash( String s )
	{
		throw new UnsupportedOperationException( "Hash is not yet finished" );
	}

	/**
	 * see calcSquareHash( String ) for details.
	 * 
	 * @param s
	 *            the subject of the hash
	 * @param square
	 *            what to calculate, one of HASH_UPPER, HASH_EXACT, HASH_LOWER; not evaluated yet
	 * @return the hash
	 */
	public final static long calcSquareHash( String s, final int square )
	{
		// Char order is ignored and case and whitespace are normalized, so "ab", "BA" and " ba "
		// all give 97*97 + 98*98 = 19013. s must not be null.
		final char[] cs = StringFun.normalize( s ).toCharArray();
		long hash = 0;
		final int csl;
		if ( ( csl = cs.length ) == 0 )
			return hash;
		for ( int i = 0; i < csl; i++ )
			hash += (long) cs[i] * cs[i];
		return hash;
	}

	/**
	 * splits strings at tokens, skipping tokens escaped by the escape char. A doubled token is
	 * kept as a token inside the substring.
	 * 
	 * @param in
	 *            the tokenized input set
	 * @param token
	 *            the seperating tokens between substrings
	 * @param escape
	 *            the tokens to escape if depicting substrings
	 * @return splitted strings, where removed escape-tokens are dropped
	 */
	public final static String[] escSplit( final String in, final char token, final char escape )
	{
		// Example with token ',' and escape '\': abc,de\,f,g gives "abc", "de,f" and "g". The
		// escape before an escaped token is overwritten with '\0' and dropped by remEsc, so '\0'
		// chars already in the input are dropped too. in must not be null.
		final ArrayList a = new ArrayList();
		final char[] buf = in.toCharArray();
		int j = 0;
		int escapeStart = 0;
		int i;
		for ( i = 0; i < buf.length; i++ )
		{
			// token detekted
			if ( buf[i] == token )
			{
				if ( i != 0
				// at pos 1 only a leading escape char escapes it
						&& ( i != 1 || buf[i - 1] == escape )
						// from pos 2 on, one of the two preceding chars must be an escape char
						&& ( i < 2 || buf[i - 1] == escape || buf[i - 2] == escape )
						// but not a double escape
						&& ( i < 2 || buf[i - 1] != escape || buf[i - 2] != escape ) )
				{
					// escaped token: mark the escape char for removal
					if ( buf[i - 1] == escape )
						buf[i - 1] = '\0';
				}
				else
				{
					// is double escape \\, end of word is last backslash
					if ( i > 1 && buf[i - 1] == escape && buf[i - 2] == escape )
						escapeStart = i - 1;
					else
						escapeStart = i;
					// get substring off buffer, skip removed escapes
					a.add( remEsc( buf, j, escapeStart - j ) );
					// next substring starts behind the token
					if ( i > 1 && buf[i - 1] == escape && buf[i - 2] == escape )
						i = j = escapeStart + 2;
					else
						i = j = escapeStart + 1;
				}
			}
		}
		// we've got no token at the end of string, finish here
		if ( i <= buf.length )
		{
			// Reached when the last char was not a split token. The rest from j is the last
			// substring.
			a.add( remEsc( buf, j, i - j ) );
		}
		else
		{
			// i passes buf.length only after a split on the very last char, which leaves a
			// trailing empty substring, e.g. "abcd," gives "abcd" and "".
			a.add( new String( "" ) );
		}
		return (String[]) a.toArray( new String[a.size()] );
	}

	/* escSplit : helper, clears the \0-chars off the char array */
	private final static String remEsc( final char[] in, final int offset, final int len )
	{
		int i = 0;
		// out has room for len chars and i counts the ones kept, so the result is shorter by the
		// number of '\0' chars.
		final char[] out = new char[len];
		for ( int j = 0; j < len; j++ )
		{
			if ( ( in[offset + j] ) == '\0' )
				continue;
			out[i++] = in[offset + j];
		}
		return new String( out, 0, i );
	}

	/**
	 * returns a assoc-table column representation, which is parseable, e.g. [word] => [description]
	 * 
	 * @param word
	 *            the word to translate
	 * @param desc
	 *            the description of the word
	 * @return assoc string, having [word] => [translation]
	 */
	public final static String assoc( final String word, final String desc )
	{
		// Wraps word and desc as `word' => `desc'. Null values appear as "null".
		return new StringBuffer( "`" ).append( word ).append( "' => `" ).append( desc ).append(
				'\'' ).toString();

	}

	/* toHex - converts integer to it's char[0-F] representation */
	private static final char toHex( final int nibble )
	{
		// The mask keeps only the low four bits, so negative or larger values still index 0..15.
		return hexDigit[( nibble & 0xF )];
	}

	/*
	 * the hexadecimal digits. Needed for converters unicode-to-backslashed <-> backslashed-to-unicode
	 */
	private final static char[] hexDigit = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A',
			'B', 'C', 'D', 'E', 'F' };

	/**
	 * convert raw string to quotable string containing backslashed unicode encodings, e.g. parsable
	 * by java with \\uHHHH notation.
	 * 
	 * @param backslashedish
	 *            any (raw) string
	 * @return converted string without any of \n or unicode-chars inside
	 */
	public final static String convertUnicodeToBackslashed( String backslashedish )
	{
		final int len = backslashedish.length();
		final StringBuffer sb = new StringBuffer( len * 2 );

		char c;
		for ( int i = 0; i < len; )
		{
			// These six escapes are the same as in toCString. Everything else goes through the
			// default branch.
			switch ( c = backslashedish.charAt( i++ ) )
			{
			case '\\':
				sb.append( '\\' );
				sb.append( '\\' );
				break;
			case '"':
				sb.append( '\\' );
				sb.append( '"' );
				break;
			case '\n':
				sb.append( '\\' );
				sb.append( 'n' );
				break;
			case '\r':
				sb.append( '\\' );
				sb.append( 'r' );
				break;
			case '\f':
				sb.append( '\\' );
				sb.append( 'f' );
				break;
			case '\t':
				sb.append( '\\' );
				sb.append( 't' );
				break;
			default:
				// do unicode-encode if char is not printable
				if ( c >= 0x0020 && c <= 0x007E )
				{
					// escape special chars
					if ( specialSaveChars.indexOf( c ) != -1 )
						sb.append( '\\' );
					sb.append( c );
				}
				else
				{
					sb.append( '\\' );
					sb.append( 'u' );
					sb.append( toHex( ( c >> 12 ) & 0x0f ) );
					sb.append( toHex( ( c >> 8 ) & 0x0f ) );
					sb.append( toHex( ( c >> 4 ) & 0x0f ) );
					sb.append( toHex( c & 0x0f ) );
				}
				break;
			}
		}
		return sb.toString();
	}

	/**
	 * convert a string in backslashed notation back to unicode. Resolves \\uHHHH encodings as well
	 * as the escapes \t, \r, \n, \f and \"; any other backslashed char is put out without the
	 * backslash.
	 * 
	 * @param backslashed
	 *            string in backslashed notation; \\u must be followed by 4 hex digits
	 * @return the resolved string
	 * @exception IllegalArgumentException
	 *                thrown if a \\u encoding is malformed
	 */
	public final static String convertBackslashedToUnicode( String backslashed )
	{
		final int len = backslashed.length();
		final StringBuffer sb = new StringBuffer( len );
		char c;
		int value, i = 0;
		while ( i < len )
		{
			// resolving one other \-encoded char
			if ( ( c = backslashed.charAt( i++ ) ) == '\\' && i < len )
			{
				if ( ( c = backslashed.charAt( i++ ) ) == 'u' )
				{
					value = 0;
					// Reads exactly four hex digits in either case, e.g. "00e9" gives 0x00E9.
					for ( int j = 0; j < 4; j++ )
					{
						final char c2 = backslashed.charAt( i++ );
						switch ( c2 )
						{
						case '0':
						case '1':
						case '2':
						case '3':
						case '4':
						case '5':
						case '6':
						case '7':
						case '8':
						case '9':
							value = ( value << 4 ) + c2 - '0';
							break;
						case 'a':
						case 'b':
						case 'c':
						case 'd':
						case 'e':
						case 'f':
							value = ( value << 4 ) + 10 + c2 - 'a';
							break;
						case 'A':
						case 'B':
						case 'C':
						case 'D':
						case 'E':
						case 'F':
							value = ( value << 4 ) + 10 + c2 - 'A';
							break;
						default:
							throw new IllegalArgumentException( "Malformed \\uxxxx encoding." );
						}
					}
					sb.append( (char) value );
				}
				else
				{
					// Any other escaped char, including '\', '=', ':', '#', '!' and ' ' as written
					// by convertUnicodeToBackslashed, is kept without its backslash.
					if ( c == 't' )
						c = '\t';
					else if ( c == 'r' )
						c = '\r';
					else if ( c == 'n' )
						c = '\n';
					else if ( c == 'f' )
						c = '\f';
					else if ( c == '"' )
						c = '\"';
					sb.append( c );
				}
			}
			else
				sb.append( c );
		}

		return sb.toString();
	}

	private final static String specialSaveChars = "=: \t\r\n\f#!";

	/**
	 * get hexadecimal presentation of a blob ( byte[] )
	 * 
	 * @param binaryData
	 *            any byte[]
	 * @return the upper-cased, hex-encoded blob, two digits per byte
	 */
	public final static String bytearrayToHex( byte[] binaryData )
	{
		final StringBuffer sb = new StringBuffer( binaryData.length * 2 );
		for ( int i = 0; i < binaryData.length; i++ )
		{
			// binaryData[i] >> 4 sign-extends negative bytes, which toHex masks off, e.g. byte -1
			// gives "F" and "F".
			sb.append( toHex( binaryData[i] >> 4 ) );
			sb.append( toHex( binaryData[i] & 0xf ) );
		}
		return sb.toString();
	}

	/**
	 * converts textual values of <code>yes|on|1|true|42</code> against <code>no|off|0|false</code>
	 * string values to true respective <code>false</code>.<br>
	 * NOTE: okay, this is no best practice. But this should handle most occuring cases of DB
	 * storages.<br>
	 * any other value, and null, raises a NumberFormatException
	 * 
	 * @param s
	 *            string to parse, case-insensitive
	 * @return the parsed boolean value
	 * @exception NumberFormatException
	 *                when input non-parseable string
	 */
	public final static boolean parseBoolean( final String s ) throws NumberFormatException
	{
		if ( s == null )
			throw new NumberFormatException( "Cannot parse null into boolean value" );
		// Lower-cased before trimming. Only chars <= ' ' are trimmed, so " Yes " is true.
		final String ls = s.toLowerCase().trim();
		if ( ( ls.equals( "yes" ) || ls.equals( "on" ) || ls.equals( "1" ) || ls.equals( "true" ) || ls
				.equals( "42" ) ) )
			return true;

		if ( ( ls.equals( "no" ) || ls.equals( "off" ) || ls.equals( "0" ) || ls.equals( "false" ) ) )
			return false;

		throw new NumberFormatException( "Cannot parse `" + ls + "' into a boolean value" );
	}

	/**
	 * get the extension of a file
	 * 
	 * @param file
	 *            file to get extension of
	 * @return an extension starting without point
	 */
	public final static String getExtension( final File file )
	{
		return getExtension( file.getName() );
	}

	/**
	 * get the extension of a filename
	 * 
	 * @param filename
	 *            name of file to get extension of
	 * @return an extension starting without point, or an empty string if there is none
	 */
	public final static String getExtension( final String filename )
	{
		final int i = filename.lastIndexOf( "." );
		// A separator after the last dot means the dot belongs to a directory name, e.g. "a.b" +
		// File.separator + "c" gives "". A leading dot counts, so ".profile" gives "profile".
		if ( i == -1 || filename.indexOf( File.separator, i ) > -1 )
			return "";

		return filename.substring( i + 1 );
	}

	/**
	 * get filename without any extension.
	 * 
	 * @param filename
	 *            to strip extension from
	 * @return a filename without it's extension, e.g. String_fun.java -&gt; String_fun
	 */
	public final static String getFName( final String filename )
	{
		// Cuts at the last dot, e.g. "a.tar.gz" gives "a.tar" and ".profile" gives "".
		final int i = filename.lastIndexOf( "." );
		if ( i == -1 )
			return filename;
		return filename.substring( 0, i );
	}

	/**
	 * One shared generator for all callers of randomString.
	 */
	public final static Random	random	= new Random();

	/**
	 * generate a random string of given length. The string is taken from given alphabetic.
	 * 
	 * @param alphabetic
	 *            the chars to pick from
	 * @param chars
	 *            length of the resulting string
	 * @return the random string
	 */
	public final static String randomString( String alphabetic, int chars )
	{
		StringBuffer sb = new StringBuffer( chars );
		for ( int i = 0; i < chars; i++ )
		{
			// alphabetic must not be empty, as Random.nextInt throws IllegalArgumentException for
			// 0, and chars must not be negative. Each char is picked independently, so repeats are
			// possible.
			sb.append( alphabetic.charAt( random.nextInt( alphabetic.length() ) ) );
		}
		return sb.toString();
	}

	/** dump-id */
	public final static String	rcsid	= "$Id: StringFun.java,v 1.31 2003/11/16 11:51:18 devuser Exp $";

	/**
	 * Two nulls are equal, and a null and a non-null never are.
	 */
	public final static boolean equals( String s1, String s2 )
	{
		if ( s1 == null && s2 == null )
			return true;
		else if ( s1 == null )
			return s2.equals( s1 );
		else
			return s1.equals( s2 );
	}

	/**
	 * Same escapes as convertUnicodeToBackslashed, but all other chars, including non-ASCII, are
	 * copied unchanged. Null gives null.
	 */
	public final static String toCString( String in )
	{
		if ( in == null )
			return null;
		StringBuffer sb = new StringBuffer( in.length() );
		char c;

		for ( int i = 0; i < in.length(); i++ )
			switch ( c = in.charAt( i ) )
			{
			case '\\':
				sb.append( '\\' );
				sb.append( '\\' );
				break;
			case '"':
				sb.append( '\\' );
				sb.append( '"' );
				break;
			case '\n':
				sb.append( '\\' );
				sb.append( 'n' );
				break;
			case '\r':
				sb.append( '\\' );
				sb.append( 'r' );
				break;
			case '\f':
				sb.append( '\\' );
				sb.append( 'f' );
				break;
			case '\t':
				sb.append( '\\' );
				sb.append( 't' );
				break;
			default:
				sb.append( c );
			}
		return sb.toString();
	}

	public final static String unwrap( final String in )
	{
		if ( in == null )
			throw new IllegalArgumentException( "String `in' must not be null." );
		String s = in.trim();
		// Strips one pair of double quotes only after trimming and only if at least two chars
		// remain, e.g. " \"ab\" " gives ab, while a lone " is kept. Whitespace inside the quotes
		// stays.
		if ( s.length() > 1 && s.charAt( 0 ) == '"' && s.charAt( s.length() - 1 ) == '"' )
			s = s.substring( 1, s.length() - 1 );
		return s;
	}

	/**
	 * interpolation routine, similar to StringFun.replace( String, String[] ) for Objects, but
	 * counting from %1. Missing or null objects are put out as "null". Sample:
	 * 
	 * StringFun.args( "Shuffling %1 to %2", new Object[] { "way top", "bottom" }) -&gt;
	 * "Shuffling way top to bottom"
	 * 
	 * @param s
	 *            argument string
	 * @param o
	 *            argument object field, vararray
	 * @return s with.toString'd objects inlined
	 */
	public final static String args( final String s, final Object[] o )
	{
		final StringBuffer sb = new StringBuffer( s.length() * 2 );
		for ( int i = 0; i < s.length(); i++ )
		{
			char previous = s.charAt( i ), current;
			// Only %1 to %9 are placeholders, so at most nine objects are reachable. "%0" and "%"
			// followed by any other char are copied as is.
			if ( previous == '%' && i < s.length() - 1 && ( current = s.charAt( i + 1 ) ) >= '1'
					&& current <= '9' )
			{
				// Maps '1'..'9' to index 0..8, e.g. "%2-%1" with {"a","b"} gives "b-a". An index
				// beyond o, or a null entry, gives "null". o must not be null once a placeholder
				// occurs.
				current -= '1';
				if ( current >= 0 && current < o.length && o[current] != null )
					sb.append( o[current].toString() );
				else
					sb.append( "null" );
				// Skips the digit just consumed.
				i++;
			}
			else
				sb.append( previous );
		}
		return sb.toString();
	}

}
