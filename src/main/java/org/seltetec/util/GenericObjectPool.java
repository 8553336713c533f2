package org.seltetec.util;

import java.util.Stack;

/**
 * A pool of reusable instances of one class. grab() hands out a released instance, or a new one
 * made with the class's public no-argument constructor when the pool is empty.
 */
public class GenericObjectPool {
	private final Class pooledClass;
	private final Stack free = new Stack();

	public GenericObjectPool(Class pooledClass) {
		this.pooledClass = pooledClass;
	}

	public synchronized Object grab() throws Exception {
		return free.isEmpty() ? pooledClass.getDeclaredConstructor().newInstance() : free.pop();
	}

	public synchronized void release(Object o) {
		free.push(o);
	}
}
