package de.sytato.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Each element is stored as key and value, and putting an equal element again keeps one entry. The
 * inherited put( key, value ) can still store a value different from its key.
 */
public class StupidSet extends HashMap {

    /** put element. set element as key to internal java.util.Map */
    public void put( final Object o ) {
        // Only this method locks on the set. contains, iterator and elements take no lock.
        synchronized ( this ) {
            super.put( o, o );
        }
    }

    /** get iterator over set */
    public Iterator iterator() {
        return super.keySet().iterator();
    }

    /**
     * checks, if element c is in set. uses java.util.Map.containsKey().
     */
    public boolean contains( final Object c ) {
        return super.containsKey( c );
    }

    /** convert to object array. */
    public Object[] elements() {
        // Returns a new array, so later changes to the set do not alter it.
        return super.keySet().toArray();
    }

    /**
     * creates an empty set. wrapps java.util.HashMap.
     */
    public StupidSet() {
        super();
    }

    /**
     * @see java.util.HashMap#HashMap( int )
     */
    public StupidSet( final int initialSize ) {
        super( initialSize );
    }

    /**
     * @see java.util.HashMap#HashMap( int, float )
     */
    public StupidSet( final int initialSize, final float loadFactor ) {
        super( initialSize, loadFactor );
    }

    /**
     * @see java.util.HashMap#HashMap( java.util.Map )
     */
    public StupidSet( final Map initialItems ) {
        super( initialItems );
    }
}
