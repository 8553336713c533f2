/*
 * Orders Profile objects by the statistic picked by criterion. The numeric criteria put larger
 * values first, while ALPHABETICAL sorts ids in ascending order.
 */
package de.sytato.profiling;

import de.sytato.Syslog;

import java.util.Comparator;

public class ProfileComperator implements Comparator {

    public final static int EXECUTIONS = 0;
    public final static int SLOWEST = 1;
    public final static int FASTEST = 2;
    public final static int AVERAGE = 3;
    public final static int ALPHABETICAL = 4;

    public final static String rcsid = "$Id: ProfileComperator.java,v 1.2 2003/11/16 11:51:18 jdoe Exp $";

    public int criterion;

    public int compare(Object o1, Object o2)
	throws ClassCastException {
	Profile p1 = (Profile)o1;
	Profile p2 = (Profile)o2;

	int result = 0;
	switch (criterion) {
	case EXECUTIONS:
	    // Subtracting p1 from p2 puts the profile with more calls first; on SLOWEST and FASTEST a
	    // profile still at -1 sorts last.
	    result = (int)(p2.calls - p1.calls);
	    break;
	case SLOWEST:
	    result = (int)(p2.slowest - p1.slowest);
	    break;
	case FASTEST:
	    result = (int)(p2.fastest - p1.fastest);
	    break;
	case AVERAGE:
	    // Only the sign of the difference is used, so averages such as 3.2 and 3.7 still order
	    // correctly instead of being truncated to 0.
	    double average = p2.getAverage() - p1.getAverage();
	    if (average < 0)
		result = -1;
	    else if (average > 0)
		result = 1;
	    else
		result = 0;
	    break;
	case ALPHABETICAL:
	    result = p1.id.compareTo(p2.id);
	    break;
	// An unknown criterion is logged and gives 0, so every pair compares as equal.
	default:
	    Syslog.println(0, "ProfileComperator used with illegal " +
			   "criterion.");
	}
	return result;
    }

    public ProfileComperator(int criterion) {
	this.criterion = criterion;
    }

}
