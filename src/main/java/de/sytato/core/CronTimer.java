package de.sytato.core;

import de.sytato.Syslog;

import java.util.ArrayList;

public class CronTimer implements Runnable {
    // FIXME Design: It should be possible to register more than one Cronable at a time

    /** Interval for a job that should only be run once */
    public static final int JOB_ONCE		=  0;

    /** Return value: job should keep its interval */
    public static final int JOB_KEEP		=  0;

    /** Return value: job should be removed from queue */
    public static final int JOB_REMOVE		= -1;

    /** Milliseconds per tick */
    private static final int TICKS_PER_MINUTE = 60000;

    /** Min */
    public static final int RUN_QUARTERHOURLY   = 15;

    /** Min */
    public static final int RUN_HALFHOURLY      = 30;

    /** One hour */
    public static final int RUN_HOURLY          = 60;

    /** One day */
    public static final int RUN_DAILY           = 60*24;

    /** Two Days */
    public static final int RUN_TWODAILY        = 60*24*2;

    /** One Week */
    public static final int RUN_WEEKLY          = 60*24*7;

    /** Fortnight - two weeks are 14 days */
    public static final int RUN_FORTHNIGHTLY    = 60*24*7*2;

    /** Month - defined as 30 days */
    public static final int RUN_MONTHLY         = 60*24*30;

    /**
     * Static and shared by all callers; every access locks on this list.
     */
    private static final ArrayList jobs = new ArrayList();

    private static final Thread cronThread =
        new Thread(new CronTimer(), "CronTimer watchdog");

    static {
        // Starts when the class is first initialized; as a daemon it does not keep the JVM alive.
        cronThread.setDaemon(true);
        cronThread.start();
    }


    public void run() {
        // interface implementation, thread loop
        while(true) {
            try {
                Thread.sleep(TICKS_PER_MINUTE);
            } catch (InterruptedException e) {
                // An interrupt is only logged; the loop keeps running.
                Syslog.dump("While sleeping in Timer-daemon", e);
            }

            synchronized(jobs) {
                // jobs may remove themselves while being checked
                Object current[] = jobs.toArray();
                for(int i=0; i<current.length; i++) {
                    ((InternalJob) current[i]).check();
                }
            }
        }
    }

    public static Object registerJob(Cronable ca, int firstRun, int interval)
        throws CoreException { // FIXME maybe RTE !
        // firstRun 0 and 1 both run at the first tick.
        if((firstRun < 0) || (interval < 0) || (ca == null)) {
            throw new CoreException("Illegal Arguments: job=" + ca +
                                    ", firstRun=" + firstRun + ", interval=" + interval);
        } else {
            InternalJob ij = new InternalJob(ca, firstRun, interval);
            synchronized (jobs) {
                jobs.add(ij);
            }
            // The returned object is the handle removeJob() expects.
            return ij;
        }
    }

    public static void registerJob(Cronable ca, int firstRun) throws CoreException {
        registerJob(ca, firstRun, JOB_ONCE);
    }

    public static void removeJob(Object job) {
        synchronized (jobs) {
            jobs.remove(job);
        }
    }

}
