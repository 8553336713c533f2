package de.sytato.util;

import de.sytato.core.Alarm;
import de.sytato.core.AlarmListener;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Hashtable mit Lifespan- und Size-Parametern.
 * Wird die Size überschritten wird automatisch das Elemnet mit der geringsten Nutzungszeit gelöscht. Wird die Lifespan erreicht,
 * wird das Element ebenfalls gelöscht.
 * 
 * Wird ein Element eingefügt, das einen bereits existenten Key besitzt, wird das alte Element zurückgegeben, aber wie ein neues Hinzugefügtes behandelt.
 * 
 * Wird eins der Objekte, das ein LruHashValue ist, aus der Tabelle geschmissen, wird dessen lruDiscard()-Methode aufgerufen.
 * 
 * Bei Elementen, die aus der Tabelle genommen wurden, ob nun durch LUR, Lifespan oder explizites remove, sollte darauf geachtet werden, dass eventuelle Alarme und Timeouts, die dieses Element darstellt, abgebrochen sind.
 * 
 * Da die ganzen Operationen per synchronized synchronisiert werden, ist diese Hashtabelle nicht sonderlich schell.
 */
public class LruHash implements AlarmListener, Map {

	/**
	 * Maps each key to its UtilizationHelper. Every change to data and lruchain is made while
	 * holding the lock on data.
	 */
	public HashMap data = new HashMap();

	/**
	 * Ordered by lastReactivationTime, newest first, so last() is the least recently used entry.
	 */
	public TreeSet lruchain = new TreeSet(new UtilizationComparator());

	/**
	 * Lifespan of an entry. Measured in ms.
	 */
	public long lifespan = 0;

	/**
	 * Maximum number of entries; 0 or less means no limit.
	 */
	public int capacity = 0;

	private long uses = 0;

	/**
	 * Set the maximum lifetime for a value to stay in this table until it is kicked out.
	 * Measured in ms. Should be a positive value.
	 */
	public void setLifespan(long newLifespan) {
		synchronized (data) {
			this.lifespan = newLifespan;
		}
	}

	public long getLifespan() {
		return lifespan;
	}

	/**
	 * Set the maximum number of continuing values.
	 * If the table is too big after changing this attribute, the last recently used values are removed immediately.
	 * Should be a positive value.
	 */
	public void setCapacity(int newMaxSize) {
		// Shrinking evicts at once, starting from the least recently used end.
		synchronized (data) {
			this.capacity = newMaxSize;
			if ((capacity > 0) && (data.size() > capacity)) {
				while (data.size() > capacity) {
					discard((UtilizationHelper) lruchain.last(), true);
				}
			}
		}
	}

	public int getCapacity() {
		return capacity;
	}


	/**
	 * Cancels the alarm first so the entry cannot expire again. synced is false only when called
	 * from clear(), where the maps are already emptied. lruDiscard runs last, possibly while the
	 * caller holds the lock on data.
	 */
	private final void discard(UtilizationHelper uh, boolean synced) {
		uh.finish();
		if (synced)
			synchronized (data) {
				if (data.get(uh.key) != uh)
					return;
				data.remove(uh.key);
				lruchain.remove(uh);
			}
		if (uh.value instanceof LruHashValue)
			((LruHashValue) uh.value).lruDiscard(this, uh.key);
	}


	public Object put(Object key, Object value) {

		Object retval = null;

		synchronized (data) {

			// Replacing a key goes through remove(), so the old value's alarm is cancelled and an
			// LruHashValue gets lruDiscard, just as on any removal.
			retval = remove(key);

			// Evicts before inserting: with capacity 3 and 3 entries, one is dropped and the table
			// holds 3 again after the insert.
			if ((capacity > 0) && (data.size() >= capacity)) {
				while (data.size() >= capacity) {
					discard((UtilizationHelper) lruchain.last(), true);
				}
			}
			UtilizationHelper uh = new UtilizationHelper(key, value, this);
			data.put(key, uh);
			lruchain.add(uh);
			// The alarm is restarted only when lifespan is positive.
			uh.reactivate();
		}

		return retval;
	}

	public Object remove(Object key) {
		UtilizationHelper tmp = null;
		Object retval = null;
		synchronized (data) {
			tmp = (UtilizationHelper) data.get(key);
		}
		if (tmp != null) {
			retval = tmp.value;
			discard(tmp, true);
		}
		return retval;
	}

	public Object get(Object key) {
		Object retval = null;
		synchronized (data) {
			UtilizationHelper uh = (UtilizationHelper) data.get(key);
			if (uh != null) {
				retval = uh.value;
				// The entry has to leave the TreeSet before its time changes and go back in
				// afterwards, since its place in the set depends on lastReactivationTime.
				lruchain.remove(uh);
				uh.reactivate();
				lruchain.add(uh);
			}
		}
		return retval;
	}
	
	/**
	 * Like get(Object), but does not refresh the use time.
	 */
	public Object getWithoutLRU(Object key) {
		Object retval = null;
		synchronized (data) {
			UtilizationHelper uh = (UtilizationHelper) data.get(key);
			if (uh == null)
				return null;
			retval = uh.value;
		}
		return retval;
	}
	

	/**
	 * Takes a snapshot under the lock, then discards outside it, so lruDiscard callbacks run
	 * without holding data.
	 */
	public void clear() {
		Vector v = null;
		Object retval = null;
		synchronized (data) {
			v = new Vector(data.values());
			data.clear();
			lruchain.clear();
		}
		Iterator iter = v.iterator();
		while (iter.hasNext())
			discard((UtilizationHelper) iter.next(), false);
	}

	/**
	 * Called through AlarmListener and handled like an explicit remove.
	 */
	public void wakeup(Object key) {
		remove(key);
	}

	public void finalize() throws Throwable {
		clear();
		super.finalize();
	}

	public class UtilizationComparator implements Comparator {
		/** 
		 * Returns:
		 * a negative integer, zero, or a positive integer as the first argument is less than, equal to, or greater than the second. 
		 */

		public int compare(Object o1, Object o2) {
			UtilizationHelper uh1 = (UtilizationHelper) o1;
			UtilizationHelper uh2 = (UtilizationHelper) o2;
			// By use order, not by time: entries used in the same ms would be equal and one dropped.
			return Long.compare(uh2.useOrder, uh1.useOrder);
		}
	}

	public class UtilizationHelper {

		public Object key;

		public Object value;

		public Alarm alarm;

		public long lastReactivationTime;

		/** rises with every use, under the lock on data */
		public long useOrder;

		/**
		 * (Re-)Activates the key/value-pair.
		 * This means, that its 'time-to-live' is restarted and its 'utilisation-time'
		 * is updated.
		 * The Objects key must have been in the UtilizationMaps data hash yet.
		 * Normally you will not do this without putting after, as put(Object, Object) also reactivates its Key,Value-Object.
		 */
		public void reactivate() {
			if (lifespan > 0)
				alarm.restart(lifespan);
			lastReactivationTime = System.currentTimeMillis();
			useOrder = ++uses;
		}

		/**
		 * Finishes up this object - means removing its 'time-to-live'
		 */
		public void finish() {
			alarm.cancel();
		}

		public int hashCode() {
			return key.hashCode();
		}

		public UtilizationHelper(Object key, Object value, AlarmListener al) {
			this.key = key;
			this.value = value;
			lastReactivationTime = System.currentTimeMillis();
			useOrder = ++uses;
			alarm = new Alarm(al, lifespan, key, false);
		}

	}

	// interface Map

	public boolean containsKey(Object key) {
		// Goes through get(), so checking a key also refreshes its use time and lifespan. A key
		// stored with a null value reports false.
		if (get(key) != null)
			return true;
		else
			return false;
	}

	public boolean containsValue(Object value) {
		synchronized (data) {
			Collection col = data.values();
			Iterator it = col.iterator();
			while (it.hasNext()) {
				UtilizationHelper uh = (UtilizationHelper) it.next();
				// Compares by identity, not by equals().
				if (uh.value == value)
					return true;
			}
		}
		return false;
	}

	public Set keySet() {
		synchronized (data) {
			// This is a read-only view backed by data, so it changes along with the table.
			return (Collections.unmodifiableSet(data.keySet()));
		}
	}

	public Collection values() {
		// Builds a copy of the values, taken under the lock.
		HashMap tmp = new HashMap();
		synchronized (data) {
			Collection vls = data.values();
			Iterator it = vls.iterator();
			int i = 0;
			while (it.hasNext()) {
				UtilizationHelper uh = (UtilizationHelper) it.next();
				tmp.put(new Integer(i), uh.value);
				i++;
			}
		}
		return (Collections.unmodifiableCollection(tmp.values()));
	}

	public int size() {
		return data.size();
	}

	public boolean isEmpty() {
		if (data.size() == 0)
			return true;
		else
			return false;
	}

	/**
	 * Each entry goes through put(), with its usual eviction and replacement rules.
	 */
	public void putAll(Map otherMap) {
		synchronized (data) {
			Iterator keys = otherMap.keySet().iterator();
			while (keys.hasNext()) {
				Object element = keys.next();
				put(element, otherMap.get(element));
			}
		}
	}

	public Set entrySet() {
		HashMap tmp = new HashMap();
		synchronized (data) {
			Iterator it = data.keySet().iterator();
			while (it.hasNext()) {
				Object element = it.next();
				tmp.put(element, ((UtilizationHelper) data.get(element)).value);
			}
		}
		return Collections.unmodifiableSet(tmp.entrySet());
	}

	// end interface Map

	public LruHash() {
		super();
	}

	public LruHash(long lifespan, int maxSize) {
		this();
		this.lifespan = lifespan;
		this.capacity = maxSize;
	}

}
