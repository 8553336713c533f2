package org.seltetec.dataobjects;

/**
 * A DOType whose attribute count can be queried.
 */
public interface FixedDOType extends DOType {
	public int getAttributeCount();
}
