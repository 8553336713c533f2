package de.sytato.util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A HashMap that remembers the order in which its keys were first put.
 */
public class OrderedHashMap extends HashMap {

    private final ArrayList order;

    public OrderedHashMap(int initialCapacity) {
        super(initialCapacity);
        order = new ArrayList(initialCapacity);
    }

    public Object put(Object key, Object value) {
        if (!containsKey(key))
            order.add(key);
        return super.put(key, value);
    }

    public Object remove(Object key) {
        if (containsKey(key))
            order.remove(key);
        return super.remove(key);
    }

    public void clear() {
        order.clear();
        super.clear();
    }

    /**
     * @return the keys in insertion order, as a new list
     */
    public ArrayList keys() {
        return new ArrayList(order);
    }
}
