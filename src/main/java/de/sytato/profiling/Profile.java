/*
 * Collects wall-clock timing figures in milliseconds for one named operation. start()/stop() time
 * one interval, count() records a call with no timing, and merge() adds another profile's figures
 * into this one. fastest and slowest hold -1 until a timed interval is recorded. The methods that
 * change state lock on the instance, while the getters read the fields without locking.
 */
package de.sytato.profiling;

import java.text.NumberFormat;

public class Profile {

    public static final String rcsid = "$Id: Profile.java,v 1.6 2003/11/16 11:51:18 jdoe Exp $";

    public String id;
    public long calls;
    public long fastest;
    public long slowest;
    public long accTime;
    public long lastStart;
    public long errors;		// number of distinct errors like that in `stop'
    private boolean running;
    private NumberFormat nf;

    public void reset() {
	synchronized(this) { 
	    calls = 0;
	    fastest = -1;
	    slowest = -1;
	    accTime = 0;
	    lastStart = 0;
	    running = false;
	}
    }

    public void start() {
	synchronized(this) { 
	    // Calling start again while a run is active first closes that run, so an interval is never
	    // lost and two runs never overlap.
	    if (running)
		stop();
	    running = true;
	    lastStart = System.currentTimeMillis();
	}
    }

    public void stop() {
	stop(1);
    }
    
    /**
     * Records one timed interval as foldcalls calls, e.g. stop(10) after 50 ms adds 10 calls and
     * 50 ms, an average of 5 ms each. Without a matching start it does nothing.
     */
    public void stop(long foldcalls) {
	synchronized(this) { 
	    if (!running)
		return;
	    calls += foldcalls;
	    running = false;
	    long realTime = System.currentTimeMillis() - lastStart;
	    // A negative elapsed time means the clock went backwards; the run is counted as an error
	    // and charged the current average, which by now already includes the calls just added.
	    if (realTime < 0) {
		errors++;
		accTime += getAverage();
	    } else {
		accTime += realTime;
		if (slowest == -1 || slowest < realTime)
		    slowest = realTime;
		if (fastest == -1 || fastest > realTime)
		    fastest = realTime;
	    }
	}
    }

    public void count() {
	synchronized(this) { 
	    calls++;
	}
    }

    public long getSlowest() {
	return slowest;
    }

    public long getFastest() {
	return fastest;
    }

    public long getExecutions() {
	return calls;
    }

    /**
     * Floating-point division: accTime 7 and calls 2 give 3.5.
     */
    public double getAverage() {
	// Returns 0 when nothing has been counted, so there is no division by zero.
	if (calls == 0)
	    return 0;
	else
	    return (double) accTime/calls;
    }

    public long getErrors() {
	return errors;
    }

    public String getAverageAsString() {
	return nf.format(getAverage());
    }

    public String getId() {
	return id;
    }

    /**
     * With timed runs this gives e.g. "3x 4 / 9 / 6.33 ms" (calls, fastest, slowest, average); the
     * decimal separator follows the default locale of the NumberFormat.
     */
    public String getResults() {
	if (calls == 0)
	    return "never used";
	else
	    return calls + "x " + fastest + " / " + slowest + " / " +
		getAverageAsString() + " ms" +
		(errors != 0 ? " (" + errors + " errors in time" + ")" : "");
    }

    public String toString() {
	return "Profile `" + id + "': " + getResults();
    }
    
    /**
     * Locks this profile first and then p. Call counts and times are added, and -1 on either side
     * is treated as having no value.
     */
    public void merge(Profile p) {
	synchronized(this) { 
	    synchronized(p) { 
		this.calls += p.calls;
		this.accTime += p.accTime;
		if (p.slowest != -1)
		    if (this.slowest == -1 || this.slowest < p.slowest)
			this.slowest = p.slowest;
		if (p.fastest != -1)
		    if (this.fastest == -1 || this.fastest > p.fastest)
			this.fastest = p.fastest;
	    }
	}
    }

    /**
     * True only after at least one interval has set both extremes.
     */
    public boolean hasTimes() {
	boolean result = false;
	if (slowest != -1 && fastest != -1)
	    result = true;
	return result;
    }

    private final void init() {
	calls = 0;
	fastest = -1;
	slowest = -1;
	accTime = 0;
	lastStart = 0;
	errors = 0;
	running = false;
    }

    public Profile(String id) {
	init();
	this.id = id;
	nf = NumberFormat.getInstance();
	nf.setMaximumFractionDigits(2);
	nf.setMinimumFractionDigits(2);
    }

}
