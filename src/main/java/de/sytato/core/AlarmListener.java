/*
 * Callback an Alarm invokes on its AlarmThread, passing the alarm's argument.
 */
package de.sytato.core;

public interface AlarmListener {

    void wakeup(Object caller);
}
