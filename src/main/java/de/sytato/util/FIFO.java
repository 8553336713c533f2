/*
 * A blocking queue between threads: write adds at the front and read takes from the back, so
 * objects come out in the order they went in. Both wait on the list's monitor and call notifyAll
 * after each change, which wakes readers and writers alike; a capacity of -1 means no bound.
 */
package de.sytato.util;

import de.sytato.Syslog;

import java.util.LinkedList;

public class FIFO {
    private LinkedList      queue;
    public  int             length;

    public Object read() {
        Object obj = null;
        boolean done = false;
        while(!done) {
            synchronized(queue) {
                // The loop checks for emptiness again after each wakeup, because notifyAll also
                // wakes other readers. An interrupt is logged and waiting resumes.
                if (queue.isEmpty()) {
                try {
                    queue.wait();
                } catch (InterruptedException e) {
                    Syslog.dump("FIFO:while reading from the queue :",e);
                }
                } else {
                obj = queue.removeLast();
                // Wakes writers that are blocked on a full queue.
                queue.notifyAll();
                done = true;
                }
            }
        }
        return obj;
    }

    public void write(Object obj) {
        boolean written = false;
        while (!written) {
            synchronized(queue) {
                // -1 means unbounded. Otherwise writing is allowed while size is below length, so
                // the queue can hold length objects.
                if (length == -1 || queue.size() < length) {
                    queue.addFirst(obj);
                    queue.notifyAll();
                    written = true;
                } else {
                   try {
                       queue.wait();
                    } catch (InterruptedException e) {
                        Syslog.dump("FIFO:while writing in the queue :",e);
                    }
                }
            }
        }
    }

    /**
     * These checks read the list without locking it, so the answer may have changed by the time
     * read or write runs.
     */
    public boolean readWouldBlock() {
        return queue.isEmpty();
    }

    public boolean writeWouldBlock() {
        return length != -1 && queue.size() >= length;
    }

    public void setCapacity(int length) {
        this.length = length;
    }

    public int getCapacity() {
        return length;
    }

    public int getSize() {
        return queue.size();
    }

    public boolean isEmpty() {
        return queue.isEmpty();
    }

    public boolean isFull() {
        return length != -1 && queue.size() >= length;
    }

    public FIFO(int size) {
        length = size;
        queue = new LinkedList();
    }


}
