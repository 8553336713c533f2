package de.sytato.util;

/**
 * Two objects held together, e.g. the name and value of an HTTP header line.
 */
public class Pair {

    private final Object first;
    private final Object second;

    public Pair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    public Object getFirst() {
        return first;
    }

    public Object getSecond() {
        return second;
    }
}
