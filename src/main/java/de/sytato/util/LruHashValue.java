package de.sytato.util;

/**
 * Implemented by values that want to be notified when an LruHash drops them.
 */
public interface LruHashValue {
	/**
	 * This method is called when this object is removed from the LruHash,
	 * whether explicitly, by clear(), on expiry or because the capacity was exceeded.
	 */
	public void lruDiscard(LruHash table, Object key);
}
