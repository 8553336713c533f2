package de.sytato.util;

import java.util.HashMap;
import java.util.Map;

/**
 * This class extends the HashMap to get keys of an object from
 * two differents Maps.
 * <br>make shure to add the two keys ... else you may lost
 * the added elements
 * @see HashMap
 * @see Map
 *
 */
public class DoublekeyHashMap extends HashMap {
    /** the hashmap for the second keyset  */
    private HashMap second;
    /** in this connotation the object stores the foreign keys */
    private Connotation keymap;



    /**
     *  put the values to their keys in the to maps.
     *  @param Object key1, key2, value
     */
    public void put(Object key1, Object key2, Object value) {
        // The value goes into both maps and the keymap links the two keys, so either key then
        // finds it through get.
        super.put(key1, value);
        second.put(key2, value);
        keymap.put(key1, key2);
    }


    /**
     *  get the object for this keys.
     *  @param Object key
     */
    public Object get (Object key) {
        // The first map is checked first. A missing or null value there falls through to the
        // second map.
        Object value = super.get(key);

        if (value == null) {
            value = second.get(key);
        }

        return value;
    }


    /**
     *  remove the object for this keys.
     *  @param Object key
     */
     public Object remove(Object key) {
        // Removes the key from both maps and its link, but the partner key's entry in the other
        // map stays. This always returns null.
        super.remove(key);
        second.remove(key);
        keymap.remove(key);
        return null;
     }


     /**
      * remove also the foreign key
      */
     public void removeKey2(Object key) {
        // Only the second map and the link change, so the value stays reachable through its first
        // key.
        second.remove(key);
        keymap.remove(key);
     }


     /**
      * clear both maps and the key links
      */
     public void clear() {
        super.clear();
        second.clear();
        keymap = new Connotation();
     }


    /**
     *  get the all local keys of the object
     */
    public Object[] keys1() {
        return super.keySet().toArray();
    }


    /**
     *  get all foreign keys of the element.
     */
    public Object[] keys2() {
        return second.keySet().toArray();
    }


    /**
     *  get all elements in the hash
     */
    public Object[] elements() {
        return super.values().toArray();
    }



    /**
     *  the constructor code
     */
     private final void this_() {
        // This is shared setup for every constructor, and each constructor assigns second right
        // after it.
        second = null;
        keymap = new Connotation();
     }





    /**
     *  the constructors, copied from super
     */
    public DoublekeyHashMap() {
        this_();
        second = new HashMap();

    }


    public DoublekeyHashMap(int initialCapacity) {
        super(initialCapacity);
        this_();
        second = new HashMap(initialCapacity);

    }


    public DoublekeyHashMap(int initialCapacity, float loadFactor) {
        super(initialCapacity, loadFactor);
        this_();
        second = new HashMap(initialCapacity, loadFactor);

    }


    public DoublekeyHashMap(Map t) {
        super(t);
        this_();
        // super(t) fills only the first map. second starts empty with t's size as capacity, and no
        // key links are recorded.
        second = new HashMap(t.size()); /* not onto, but has to do */

    }

}
