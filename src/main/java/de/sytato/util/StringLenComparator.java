package de.sytato.util;

import java.util.Comparator;

/**
 * Orders by length only, so strings of equal length compare as 0 and Arrays.sort keeps their input
 * order.
 */
public class StringLenComparator implements Comparator {
    /**
     * Set only in the constructors, so the shared StringFun.lencompDesc always sorts longest
     * first.
     */
    private boolean ascending;

    /**
     * compares two Strings, or two StringBuffers, in regard to their length.
     * 
     * @param a
     *            first object, a String or StringBuffer
     * @param b
     *            second object, of the same type as a
     * @return &lt; 0, 0 or &gt; 0, depending on lengths of both strings and the sort order
     */
    public int compare( final Object a, final Object b ) {
        // The type of a decides for both, and a b of another type throws ClassCastException.
        // Lengths are never negative, so the subtraction cannot overflow.
        if ( a instanceof StringBuffer ) {
            final StringBuffer x = (StringBuffer) a;
            final StringBuffer y = (StringBuffer) b;
            if ( ascending )
                return x.length() - y.length();
            else
                return y.length() - x.length();
        } else {
            final String x = (String) a;
            final String y = (String) b;
            if ( ascending )
                return x.length() - y.length();
            else
                return y.length() - x.length();
        }
    }

    private final void initFields() {
        ascending = false;
    }

    /**
     * creates a Comparator on Strings, initialized to sorting values descending.
     */
    public StringLenComparator() {
        initFields();
        ascending = false;
    }

    /**
     * creates a Comparator on Strings
     * 
     * @param ascending
     *            ascending or descending sort
     */
    public StringLenComparator( final boolean ascending ) {
        initFields();
        this.ascending = ascending;
    }
}
