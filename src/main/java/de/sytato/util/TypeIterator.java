/*
 * Filters an iterator down to types compatible with a given Class and yields Class objects only.
 * Elements that are Class objects pass when the filter type is assignable from them and are
 * yielded as they are. Any other element passes when it is an instance of the filter type, and its
 * runtime class is yielded. A one-slot lookahead in buff lets hasNext find a match that a later
 * next returns. For example, filter Number over [Integer.class, "x", 3L] yields Integer.class,
 * then Long.class. Repeated types are not merged.
 */
package de.sytato.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class TypeIterator implements Iterator
{
    private Class type;
    private Iterator iter;
    /**
     * Holds a match found ahead of time, or null; non-matching elements consumed on the way are
     * dropped.
     */
    private Class buff;
    
    public boolean hasNext()
    {
        // Shortcut: nothing buffered and nothing left means no further match without scanning.
        if (buff == null && !iter.hasNext())
        {
            return false;
        }
        else
        {
            // The scan stops at the first match, so repeated hasNext calls do not advance past a
            // buffered element.
            while (iter.hasNext() && buff == null)
            {
                Object obj;
                if ((obj = iter.next()) instanceof Class)
                {
                    if (type.isAssignableFrom((Class)obj))
                    {
                        buff = (Class)obj;
                    }
                }
                else
                {
                    if (type.isInstance(obj))
                    {
                        buff = obj.getClass();
                    }
                }
            }
        }
        
        return (buff != null) ? true : false;
    }
    
    public Object next()
        throws NoSuchElementException
    {
        // The same scan as in hasNext, so next also works without a preceding hasNext call.
        while (iter.hasNext() && buff == null)
        {
            Object obj;
            if ((obj = iter.next()) instanceof Class)
            {
                if (type.isAssignableFrom((Class)obj))
                {
                    buff = (Class)obj;
                }
            }
            else
            {
                if (type.isInstance(obj))
                {
                    buff = obj.getClass();
                }
            }
        }
        
        if (buff != null)
        {
            Class c = buff;
            // Clearing the slot makes the following call scan onward from the wrapped iterator.
            buff = null;
            return c;
        }
        else
        {
            throw new NoSuchElementException("No more elements in TypeIterator");
        }
    }
    
    /**
     * With a match buffered, the wrapped iterator may already be past the element a caller would
     * mean, so removal through it is not offered.
     */
    public void remove()
        throws UnsupportedOperationException, IllegalStateException
    {
        throw new UnsupportedOperationException("remove() not implemented in TypeIterator");
    }
    
    public TypeIterator(Iterator iter, Class type)
    {
        this.iter = iter;
        this.type = type;
        buff = null;
    }
    
}
