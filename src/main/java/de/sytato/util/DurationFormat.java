/*
 * Formats a millisecond count as a list of unit amounts, using caller-supplied factors with short
 * and long unit names at matching indexes. Both string methods walk factors in array order, taking
 * each unit's whole count from what is left, so factors are expected in descending order.
 * getBestFit picks one unit for ranges, and getAmountForIndex and getMillisForIndex convert
 * between milliseconds and a count of the unit at an index.
 */
package de.sytato.util;

import de.sytato.core.CoreException;

public class DurationFormat {
    protected long               factors[];
    protected String shortDescriptions[];
    protected String  longDescriptions[];
    protected String  longDescriptionsSingular[];

    public String toShortString(long millis) {
        // first turns true once any part has been written, and from then on each further part gets
        // a separator.
        boolean first = false;
        StringBuffer buf = new StringBuffer();
        for (int i=0;i<factors.length;i++) {
            // With factors {3600000, 60000, 1000} and 3723000 ms this gives 1, leaving 123000,
            // then 2, leaving 3000, then 3.
            long len  = millis / factors[i];
            millis   -= len * factors[i];
            if (len != 0) {
                if (first) {
                    buf.append(", ");
                }
                buf.append(len);
                buf.append(shortDescriptions[i]);
                first = true;
            } else {
                // If no unit had a nonzero count, a zero of the last unit is written so the result
                // is not empty; a remainder smaller than the last factor is dropped.
                if (i == factors.length-1 && !first) {
                    buf.append("0");
                    buf.append(shortDescriptions[i]);
                }
            }
        }
        return buf.toString();
    }

    public String toLongString(long millis) {
        boolean first = false;
        StringBuffer buf = new StringBuffer();
        for (int i=0;i<factors.length;i++) {
            long len  = millis / factors[i];
            millis   -= len * factors[i];
            if (len != 0) {
                if (first)
                    buf.append(", ");
                buf.append(len).append(" ");
                // A count of exactly one takes the singular name, which falls back to
                // longDescriptions when no singular array was given.
                if (len == 1) {
                    buf.append(longDescriptionsSingular[i]);
                } else {
                    buf.append( longDescriptions[i]);
                }
                first = true;
            } else {
                // The zero fallback always uses the plural name.
                if (i == factors.length-1  && !first) {
                    buf.append("0 ");
                    buf.append(longDescriptions[i]);
                }
            }
        }
        return buf.toString();
    }

    public String toLongString(long start, long end) {
        // Both ends are shown in the unit at the larger of the two best-fit indexes. With factors
        // {3600000, 60000, 1000}, start 3600000 fits index 0 and end 5400000 fits index 1, so the
        // output is 60 - 90 followed by longDescriptions[1].
        int f = Math.max(getBestFit(start), getBestFit(end));
        return new StringBuffer().append(getAmountForIndex(f,start))
            .append(" - ").append(getAmountForIndex(f,end))
            .append(' ').append(longDescriptions[f]).toString();
    }

    public long getAmountForIndex(int index, long millis) {
        return millis / factors[index];
    }

    public long getMillisForIndex(int index, long amount) {
        return amount * factors[index];
    }

    /**
     * Returns the index of the largest factor that divides millis exactly, or the last index if
     * none does; among equal factors the first one wins.
     */
    public int getBestFit(long millis) {
        int    result = factors.length-1;
        long factor = 0;
        for (int i=0;i<factors.length;i++) {
            // This difference is zero only when factors[i] divides millis with no remainder.
            if (millis/factors[i]*factors[i]-millis == 0) {
                if (factors[i] > factor) {
                    result = i;
                    factor = factors[i];
                }
            }
        }
        return result;
    }

    private final void this_() {
        factors                 = null;
        shortDescriptions       = null;
        longDescriptions        = null;
        longDescriptionsSingular= null;
    }

    public DurationFormat(long factors[],
                          String shortDescriptions[],
                          String longDescriptions[]) throws CoreException {
        this(factors,shortDescriptions,longDescriptions,null);
    }

    public DurationFormat(long factors[],
                          String shortDescriptions[],
                          String longDescriptions[],
                          String longDescriptionsSingular[]) throws CoreException {
        // All fields are cleared first; a null required array then throws CoreException before
        // later fields are set.
        this_();
        if (factors != null) {
            this.factors = factors;
        } else {
            throw new CoreException("factors array must be set");
        }
        if (shortDescriptions != null) {
            this.shortDescriptions = shortDescriptions;
        } else {
            throw new CoreException("short Descriptions must be given");
        }
        if (longDescriptions != null) {
            this.longDescriptions  = longDescriptions;
        } else {
            throw new CoreException("long Descriptions must be given");
        }

        if (longDescriptionsSingular != null) {
            this.longDescriptionsSingular = longDescriptionsSingular;
        } else {
            // Reusing the plural names means toLongString always has a name to append for a count
            // of one.
            this.longDescriptionsSingular = this.longDescriptions;
        }

        // The length check covers factors and both required description arrays;
        // longDescriptionsSingular is not compared.
        if (factors.length != shortDescriptions.length
            || shortDescriptions.length != longDescriptions.length
            || factors.length != longDescriptions.length) {
            throw new CoreException("array lengths do not match");
        }
    }

}
