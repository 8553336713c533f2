/*
 * Holds one registered Cronable with a countdown in minute ticks; CronTimer's thread calls check
 * once per tick, which runs the task once the countdown reaches zero and then reschedules or
 * unregisters it.
 */
package de.sytato.core;

/** Background-classs for timer.
 * Tracks scheduling date for each task
 */
class InternalJob {
    private Cronable ca;
    private int interval;
    private int timeLeft;

    void check() {
        timeLeft--;
        if(timeLeft <= 0) {
            // kindly allow the cronTask to schedule again
            int ret = ca.cronTask(interval);
            if(interval != CronTimer.JOB_ONCE) {
                switch(ret) {
                    case CronTimer.JOB_KEEP:
                        timeLeft = interval;
                        break;
                    case CronTimer.JOB_REMOVE:
                        CronTimer.removeJob(this);
                        break;
                    default:
                        // A positive return such as 5 replaces both countdown and interval, so
                        // later JOB_KEEP returns repeat every 5 ticks.
                        timeLeft = ret;
                        // disturbs interval
                        interval = ret;
                }
            } else {
                CronTimer.removeJob(this);
            }
        }
    }

    InternalJob(Cronable ca, int firstRun, int interval) {
        this.ca = ca;
        this.timeLeft = firstRun;
        this.interval = interval;
    }

}
