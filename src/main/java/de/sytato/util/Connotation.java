package de.sytato.util;

import java.util.HashMap;

/**
 * This class implements a one to one structure between unique
 * [often String] elements. It was designed to put and remove the
 * keys without synchronizing on it.<br>
 * It is like a HashMap.
 *
 * @see Map
 * @see HashMap
 * @see DoublekeyHashMap
 */
public class Connotation {
    public final static String rcsid = "$Id: Connotation.java,v 1.2 2003/11/16 11:51:18 devuser Exp $";
    /**
     * Both maps are kept in step, so each element of a pair finds the other through get.
     */
    private HashMap a2b = new HashMap();
    private HashMap b2a = new HashMap();

    /**
     *  put two new values to his other in the connotation
     *  @param key
     *  @param value
     */
    public synchronized void put(Object key, Object value) {
        Object oldValue = a2b.put(key,value);
        if (oldValue != null)
            b2a.remove(oldValue);
        Object oldKey = b2a.put(value,key);
        if (oldKey != null && !oldKey.equals(key))
            a2b.remove(oldKey);
    }        
    
    /**
     *  get one of the two values by
     *  using an other
     *  @param key
     */
    public synchronized Object get(Object key) {
        // The forward side wins. The reverse side is tried only when the key maps to nothing
        // there.
        Object b = a2b.get(key);
        if ( b == null)
            b = b2a.get(key);
            
        return b;
    }
    
    /**
     *  remove one of the two values and it
     *  other will follow imediactly
     *  @param key
     */
    public synchronized void remove(Object key) {
        // Drops the pair whichever side the key was stored on. Checking both sides also covers a
        // key used on each side.
        Object other = a2b.remove(key);
        if (other != null)
            b2a.remove(other);
        other = b2a.remove(key);
        if (other != null)
            a2b.remove(other);
    }
    
    
    /**
     *  quick clear the connotation
     *  to use an empty one
     */
    public synchronized void clear() {
        a2b.clear();
        b2a.clear();
    }
}
