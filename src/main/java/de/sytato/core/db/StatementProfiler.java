package de.sytato.core.db;

import de.sytato.profiling.Profile;
import de.sytato.profiling.ProfileComperator;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

/**
 * Aggregates Profile data per id. Repeated reports for the same id are merged into one entry.
 */
public class StatementProfiler {
    public static final String rcsid = "$Id: StatementProfiler.java,v 1.4 2003/11/16 11:51:17 builder Exp $";

    /**
     * Maps id to merged Profile. Every access synchronizes on this map, and outside code touching
     * it must do the same.
     */
    public HashMap profiles;

    /**
     * Adds profiling informations.
     */
    public void add(Profile profCopy) {
        synchronized (this.profiles) {
            // The caller's profile is never stored. On first sight of an id a fresh Profile is
            // created and merged into, so later resets of the caller's object leave the totals
            // intact.
            Profile prof = (Profile) this.profiles.get(profCopy.getId());

            if (prof == null) {
                prof = new Profile(profCopy.getId());
                this.profiles.put(profCopy.getId(), prof);
            }

            prof.merge(profCopy);
        }
    }

    /**
     * Returns the merged profile for a given id.
     */
    public Profile get(String id) {
        synchronized (this.profiles) {
            return (Profile) this.profiles.get(id);
        }
    }

    /**
     * Returns a list with all profile objects. The list will be
     * generated in unspecified order.
     */
    public Profile[] getAll() {
        synchronized (this.profiles) {
            final Collection coll = this.profiles.values();
            // The array is copied while the lock is held, so it is a snapshot that later add()
            // calls do not change.
            return (Profile[]) coll.toArray(new Profile[coll.size()]);
        }
    }

    /**
     * Returns a list with all profile objects. The list will be
     * sorted by slowest query.
     */
    public Profile[] getSortedBySlowest() {
        // The int is a ProfileComperator mode: 0 executions, 1 slowest, 2 fastest, 3 average, 4
        // alphabet.
        return (getSorted(1));
    }

    /**
     * Returns a list with all profile objects. The list will be
     * sorted by fastest query.
     */
    public Profile[] getSortedByFastest() {
        return (getSorted(2));
    }

    /**
     * Returns a list with all profile objects. The list will be
     * sorted by average time wasted for the query by execution.
     */
    public Profile[] getSortedByAverage() {
        return (getSorted(3));
    }

    /**
     * Sorted by alphabet.
     */
    public Profile[] getSortedByAlphabet() {
        return (getSorted(4));
    }

    /**
     * Sorted by most executed query.
     */
    public Profile[] getSortedByExecutions() {
        return (getSorted(0));
    }

    /**
     * Constructor.
     */
    public StatementProfiler() {
        this.profiles = new HashMap();
    }

    /**
     * Returns a sorted list of Profile objects.
     */
    private final Profile[] getSorted(int how) {
        // The sort runs on the snapshot outside the lock, so add() is not blocked while sorting.
        Profile[] rc = this.getAll(); // synchronized.
        Arrays.sort(rc, new ProfileComperator(how));
        return rc;
    }
}
