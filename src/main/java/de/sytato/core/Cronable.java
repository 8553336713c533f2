package de.sytato.core;

/**
 * Interface for classes that want to be called at regular intervals.
 */
public interface Cronable {
    /**
     * Will be used each time.
     * @param interval The interval for the next run. Might be useful if it signals the task to clean up.
     * @returns can be one of the following:<br>
     *    n > 0 -> task will be run again in n steps
     *    0 ( == CronTimer.JOB_KEEP) -> job will be run again with same interval, if we had some >0 there
     *    -1 ( == CronTimer.JOB_REMOVE) --> will be removed ASAP
     */
    public int cronTask(int interval);
}
