package de.sytato.util;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Helper class for common operations on Arrays
 */
public class ArrayFun {

    /**
     * Insert the contents of array into list
     */
    public static final List insertAll(List list, Object[] array) {
        for (int i=0;i<array.length;i++) {
            list.add(array[i]);
        }
        return list;
    }

    /**
     * Merge first with second, disregarding duplicates.
     */
    public final static ArrayList merge(Object[] first, Object[] second) {
        ArrayList list = new ArrayList();
        insertAll(list,first);
        for (int i=0;i<second.length;i++) {
            // indexOf compares with equals and scans the whole list, so cost grows quadratically.
            // Duplicates already inside first are kept; only elements of second are skipped.
            if (list.indexOf(second[i])==-1) {
                list.add(second[i]);
            }
        }
        return list;
    }

    /**
     * Returns a new array of size <code>newLen</code> and
     * same type (array.getClass().getComponentType()) as <code>array</code>
     */
    public static final Object[] newArray(Object[] array, int newLen) {
        // The result keeps the runtime component type, so a String[] input gives a String[] that
        // callers can cast back. All elements start as null.
        return (Object[])Array.newInstance(array.getClass().getComponentType(),newLen);
    }

    /**
     * Returns a new array of size <code>newLen</code> and
     * the given type <code>compType</code>.
     */
    public static final Object[] newArray(Class compType, int newLen) {
        return (Object[])Array.newInstance(compType,newLen);
    }

    /**
     * Returns a new array with all the elements of original except 
     * the first one.
     */
    public static final Object[] shift(Object[] array) {
        Object result[] = null;
        // An empty input gives an empty array of the same type instead of asking for length -1.
        if (array.length==0) {
            result = newArray(array,0);
        } else {
            result = newArray(array, array.length -1);
            // Copies from index 1 onward, e.g. {a, b, c} gives {b, c}.
            System.arraycopy(array, 1, result, 0, result.length);
        }
        return result;
    }
    
    /**
     * Returns a new Java primitive <code>int</code> array with the
     * <code>Integer</code> objects from the <code>intCol</code> 
     * Collection.
     */
    public static final int[] toIntArray(Collection intCol) {
        int[] intArray = new int[intCol.size()];
        Iterator it = intCol.iterator();
        int i = 0;
        while ( it.hasNext() ) {
            // Every element must be a non-null Integer. The iterator must also yield exactly
            // size() elements.
            intArray[i] = ((Integer)(it.next())).intValue();
            i++;
        }
        return intArray;
    }

    /**
     * Returns an Iterator over the array.
     */
    public static final Iterator iterator(Object[] array) {
        return new iterator(array,0,array.length);
    }

    /**
     * Returns an Iterator over the array, starting at <code>start</code>.
     */
    public static final Iterator iterator(Object[] array,int start, int end) {
        // end is exclusive, e.g. start 1 and end 3 yield the elements at 1 and 2.
        return new iterator(array,start,end);
    }

    /**
     * Implements an Iterator over an Array. Optionally, only a subarray can
     * be iterated over.
     */
    public static class iterator implements Iterator {
        private Object[]    data;
        private int         idx, endidx;

        /**
         * @returns true, when the next call to next will be possible.
         */
        public boolean hasNext() {
            return idx < endidx;
        }

        /**
         * @returns the next element, or throws a <code>NoSuchElementException</code>
         * when running beyond the array.
         */
        public Object next() throws NoSuchElementException {
            try {
                // The range bound is checked first. The catch covers a start below zero or an
                // endidx past the array.
                if(idx >= endidx) {
                    throw new NoSuchElementException("Move beyond endIndex " + endidx);
                }
                return data[idx++];
            } catch(ArrayIndexOutOfBoundsException e) {
                throw new NoSuchElementException(e.toString());
            }
        }

        /**
         * @throws UnsupportedOperationException
         */
        public void remove() throws UnsupportedOperationException {
            // The iterator is read-only because an array cannot shrink.
            throw new UnsupportedOperationException("Have a guess.");
        }

        public iterator(Object[] data, int idx, int endidx) {
            this.data = data;
            this.idx = idx;
            this.endidx = endidx;
        }
    }

}
