package de.sytato.core;

public class StopWatch
{
  public void start()
  {
    starttime = System.currentTimeMillis();
  }
  
  public void stop()
  {
    stoptime = System.currentTimeMillis();
    difference = stoptime - starttime;
  }
  
  /**
   * Call after stop. For example, 61500 ms gives 1 min, 1 s and 500 ms. Minutes, hours and days
   * are assigned only when the smaller unit reaches its limit; otherwise they are 0.
   */
  public void evaluated_difference()
  {
    minutes = hours = days = 0;
    seconds = difference/1000;    
    millis = difference;
    if (millis >= 1000)
      millis = difference%1000;
    if (seconds >= 60) {
      minutes = seconds/60;
      seconds = seconds % 60;
      if (minutes >= 60) {
	hours = minutes/60;
	minutes = minutes % 60;
	if (hours >= 24) {
	  days = hours/24;
	  hours = hours % 24;
	}
      }
    }
  }
  
  public long getdifference()
  {
    return difference;
  }
  
  public long getmillis()
  {
    return millis;
  }
  
  public long getseconds()
  {
    return seconds;
  }
  
  public long getminutes()
  {
    return minutes;
  }
  
  public long gethours()
  {
    return hours;
  }
  
  public long getdays()
  {
    return days;
  }
  
  long starttime, stoptime, difference, millis, seconds, minutes, hours, days;
}
