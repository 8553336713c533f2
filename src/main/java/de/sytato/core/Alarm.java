package de.sytato.core;

import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Wakes up some waiter back, which will be initiated if the alarm times out. 
 */
public class Alarm {
    
    private static long checkinterval=1000l;
    
    //uses a TreeMap, as they are a good choice for sorted storage
    private static TreeMap waiters= new TreeMap();
    private static AlarmThread alarmThread= new AlarmThread();
    
    static /*Static initializer to run the thread*/
    {
        alarmThread.start();
    }
    
    /**
     * Private method just to enqueue objects of this kind into the TreeMap
     */
    private final static void enqueue(long tracker, Alarm al)
    {
        // Keys must be unique, so a taken due time is moved up 1 ms until a slot is free. For
        // example, two alarms due at 1000 get keys 1000 and 1001.
        synchronized( waiters) 
         {
             Long trackerLong= null;
             trackerLong=new Long(tracker);
             while(waiters.get(trackerLong)!=null) //check of the "slot" is already taken
             {
                 tracker++;
                 trackerLong=new Long(tracker);
             }
             // The key is kept so that dequeue can find the entry again.
             al.myKey=trackerLong;
             waiters.put(trackerLong,al);
         }
        
        
    }
    
    /**
     * Remove an Alarm-object from the Treemap
     */
    private final static void dequeue(Alarm al)
    {
        synchronized( waiters) 
        {
            if (al.myKey != null)
                waiters.remove(al.myKey);
            else
                throw new RuntimeCoreException("Tried to deque some Alaram without a key. Impossible.");
            
         }

    }
    public void cancel()
    {
        Alarm.dequeue(this);
    }
    public void restart()
    {
        // Dequeue and enqueue happen under one lock, so the alarm thread never sees a half-done
        // re-arm. The new due time counts from now.
        synchronized( waiters) 
         {
            Alarm.dequeue(this);
            Alarm.enqueue(System.currentTimeMillis() + this.timedelta,this);
            
         }
    }
    public void restart(long timedelta)
    {
        // Also remembered for later calls to restart().
        this.timedelta=timedelta;
        synchronized( waiters) 
         {
            Alarm.dequeue(this);
            Alarm.enqueue(System.currentTimeMillis() + timedelta,this);
            
         }
    }
    
    public void setInterval(long timedelta)
    {
        // Only takes effect on the next restart(); it does not arm the alarm.
        this.timedelta=timedelta;
    }
    
    
    /**
    Called by the {@link AlarmThread} to send
    msg back to client.
    */
    private final void doAlarm()
    {
    	// Runs on the shared alarm thread, so a slow listener delays every other alarm.
    	this.myWaiter.wakeup(this.argument);
       
    }
    /**
     * Set's the interval for checking alarm-wakeup-time. 
     * It defaults to 1000 msec. Beware: If you set this very high, we might miss some alarms
     * because this thread stops for an exceptional long time while others are waiting for alarm.
     * @param interval Milliseconds until thread merks if an alarm is unset.
     */
    public static void setCheckinterval(long interval)
    {
        // Read after each round, so it applies from the next sleep.
        Alarm.checkinterval= interval;
    }
    
    private AlarmListener myWaiter;
    private Long myKey;
    private Object argument;
	private long timedelta;

    /**
     * 
     * @param towakeup Process that gets Alarm. It is odd to wake up a process that set the alarm by itself.
     * @param timedelta time in msec until it should alarm.
     */
    public Alarm(AlarmListener towakeup,long timedelta, boolean enable)
    {
       this(towakeup,timedelta,null,enable);
    }
    
    /** 
     * @param towakeup Process that gets Alarm. It is odd to wake up a process that set the alarm by itself.
     * @param timedelta time in msec until it should alarm.
     * @param caller pointer to object that is given to the waiter as an argument
     */
    public Alarm(AlarmListener towakeup, long timedelta, Object caller, boolean enable)
    {
        // With enable false the alarm stays unarmed until restart().
        myWaiter=towakeup; 
        this.timedelta=timedelta;
        argument=caller;
        myKey=new Long(0);
        if(enable==true)
            Alarm.enqueue(System.currentTimeMillis() + timedelta,this);
    }
    
    //The thread that is a singleton itself that manages just the TreeMap with the waiting alarms.
    /**
     * Thread which takes over management for Alarm
     */
    private static class AlarmThread extends Thread
    {
    	
        public void run()
        {
            while(true)
            {
                SortedMap ealarms;
                synchronized(Alarm.waiters)
                {
                    Long systime= new Long(System.currentTimeMillis());
                    // headMap holds keys strictly before now. Clearing that view removes them from
                    // waiters. The copy lets listeners run without holding the lock, so they may
                    // re-arm alarms.
                    SortedMap alarms=waiters.headMap(systime);
                    ealarms=new TreeMap(alarms);
                    alarms.clear();
                    alarms=null;
                }            
                Iterator trackeritt=ealarms.keySet().iterator();
                while(trackeritt.hasNext())
                {
                    Alarm tmpal=(Alarm) ealarms.get(trackeritt.next());
                    if(tmpal != null)
                    {
                        try {
                            tmpal.doAlarm();
                        } catch (RuntimeException e) {
                            // a failing listener must not stop the other alarms
                            e.printStackTrace();
                        }
                    }
                }
                ealarms.clear();
                ealarms=null;
                try {
                    Thread.sleep(Alarm.checkinterval);
                } catch (InterruptedException e) {
                    //ignore
                }
            }
        }
        AlarmThread()
        {
        	super("AlarmThread");
        	setDaemon(true);
        }
    }

}
