package org.seltetec.dataobjects;

import java.util.Iterator;
import java.util.Vector;

/**
 * A SimpleDataObject that also holds an ordered list of elements, DataObjects or plain values.
 */
public class CollectionDataObject extends SimpleDataObject {
	private Vector elements = new Vector();

	public CollectionDataObject(String typeName) {
		super(typeName);
	}

	public void addElement(Object element) {
		elements.addElement(element);
	}

	public Iterator elements() {
		return elements.iterator();
	}
}
