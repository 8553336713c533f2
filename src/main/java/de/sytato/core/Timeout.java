/*
 * Builds an Alarm in the constructor with this object as its listener, so the alarm's wakeup call
 * interrupts the stored thread; stop and both restart forms only forward to that alarm.
 */
package de.sytato.core;

/**
 * Interrupts the given thread when the alarm goes off.
 */

public class Timeout implements AlarmListener {

  Alarm alarm;
  Thread victim;
  long timedelta;

  public void stop() {

    alarm.cancel();
  }

  public void restart() {

    alarm.restart();
  }

  public void restart(long timedelta) {

    alarm.restart(timedelta);
  }

  public void wakeup(Object lure) {

    victim.interrupt();
  }

  public long getTimedelta() {
    return timedelta;
  }

  /**
   * This form makes the alarm sticky and passes no lure.
   */
  public Timeout(long timedelta, Thread victim) {
    this(timedelta, victim, true, null);
  }

  public Timeout(long timedelta, Thread victim, boolean sticky) {
    this(timedelta, victim, sticky, null);
  }

  public Timeout(long timedelta, Thread victim, boolean sticky, Object lure) {
    this.victim = victim;
    this.timedelta = timedelta;
    
    alarm = new Alarm(this, timedelta, lure, sticky);
  }
}
