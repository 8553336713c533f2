package org.seltetec.util.inspector;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import org.seltetec.dataobjects.DOAttribute;
import org.seltetec.dataobjects.DOType;
import org.seltetec.dmx.metaobjects.types.MOCollection;
import org.seltetec.dmx.metaobjects.types.MOEnumeration;
import org.seltetec.dmx.metaobjects.types.MOType;

/**
 * This is a TreeNode that represents a DOType, be it MO, DO or PO at the moment.
 */
public class DOTypeTreeNode extends DefaultMutableTreeNode {

	public DOTypeTreeNode(DOType obj) {
		super(obj);
	}
	
	private DOTypeTreeNode(DOType obj,String name) {
		this(obj);
		this.name = name;
	}
	
	/**
	 * Collections and enumerations are never leaves, so they can be expanded to show their element
	 * type or their values, even though an MOType may report them as primitive.
	 */
	public boolean isLeaf() {
		boolean returnVal = false;
		if(getType() instanceof MOType ) {
			MOType temp = (MOType)getType();
			returnVal = temp.isPrimitive() && !temp.isCollection() && !temp.isEnumeration();
		} else {
			returnVal = getType().isPrimitive();
		}
		return returnVal;
	}
	
	/**
	 * Returns the number of children.  This method supports lazy instantiation 
	 * for performance reasons.  The children are only initialized when this method
	 * is first called
	 */
	public int getChildCount() {
		// Children are built once, on the first call to getChildCount or children. The flag stops
		// a second call from adding every child again. Other inherited accessors do not build
		// them.
		if(!yetInitialized) {
			initChildren();
			yetInitialized = true;
		}
		return super.getChildCount();
	}
	
	/**
	 * Returns the children of this node.  This method
	 * is overridden in order to enable lazy instantiation.  This optimizes both 
	 * performance and memory requirements.
	 */
	public Enumeration children() {
		if(!yetInitialized) {
			initChildren();
			yetInitialized = true;
		}
		return super.children();
	}
	
	public String toString() {
		String s;
		// Attribute children carry their attribute name, so they read "price : Double". The root
		// node shows only the type name.
		if(name != null) {
			StringBuffer sb = new StringBuffer();
			sb.append(name).append(" : ").append(getType().getName().toString());
			s = sb.toString();
		} else {
			s = getType().getName().toString();
		}
		return s;
	}
	
	private DOType getType() {
		return (DOType)getUserObject();
	}

	/**
	 * A helper method, used to instantiate all children of
	 * this node at once.
	 */
	private void initChildren() {
		boolean createNodes = true;
		if(getType() instanceof MOType) {
			MOType temp = (MOType)getType();			
			if(temp.isCollection()) {		
				// Only doing the type of collection - not the current contents
				MOCollection mcol = (MOCollection)getType();
				// The single child is the element type, so the list does not depend on how many
				// elements a value holds.
				insert(new DOTypeTreeNode(mcol.getElementType()),0);
				createNodes = false;
			} else if( temp.isEnumeration()) {
				// Add the possible Enumeration nodes
				MOEnumeration mEnum = (MOEnumeration)getType();
				Vector possVals = mEnum.getValues();
				int i=0;
				Enumeration e = possVals.elements();
				while(e.hasMoreElements()) {
					Object dob = e.nextElement();
					// Every value is inserted at the next position, so the values appear in
					// their declared order: A, B, C are shown as A, B, C.
					insert(new DefaultMutableTreeNode(dob.toString()),i++);
				}
				createNodes = false;
			}
		}
		
		if(createNodes) {
			// A null attribute array gives a node with no children.
			DOAttribute[] attribs = getType().getAttributes();
			if(attribs != null) {
				for (int i = 0; i < attribs.length; i++) {				
					DOType attrType = attribs[i].getType();
					String name = attribs[i].getName();
					insert(new DOTypeTreeNode(attrType,name), i);
				}
			}
		}
	}
	
	
	
	/**
	 * A helper flag, used along with lazy-instantiation to prevent multiple 
	 * children creation.
	 */
	private boolean yetInitialized = false;
	private String name = null;
}
