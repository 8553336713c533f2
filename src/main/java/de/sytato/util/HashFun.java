/*
 * Iterates a map's keys in comparator order; keys that compare as equal appear only once.
 */
package de.sytato.util;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

/**
 * Provides common Hash functions
 */
public class HashFun {

    public static final Iterator iterateSortedKeys(Map hash, Comparator comp) {
        TreeSet treeset = new TreeSet(comp);
        treeset.addAll(hash.keySet());
        return treeset.iterator();
    }

}
