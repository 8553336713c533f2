/*
 * Builds a Swing tree that shows the attribute values of a DataObject and creates its children
 * only when first asked for them. A DataObjectTreeNode creates its children on the first call to
 * getChildCount or children. Primitive, non-collection attributes become
 * DataObjectAttributeTreeNode leaves, whose text reads the value each time it is rendered. Every
 * other attribute becomes a DataObjectCollectionTreeNode. A collection node fills itself in its
 * constructor with one indexed DataObjectTreeNode per array element, plus one further node per
 * contained element for CollectionDataObject elements. Each of those DataObjectTreeNodes again
 * waits until it is first asked before building its own attribute children.
 */
package org.seltetec.util.inspector;

import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

import org.seltetec.dataobjects.CollectionDataObject;
import org.seltetec.dataobjects.DOAttribute;
import org.seltetec.dataobjects.DOType;
import org.seltetec.dataobjects.DataObject;
import org.seltetec.dataobjects.InvalidParameterException;
import org.seltetec.dmx.metaobjects.types.MOType;

/**
 * This is a TreeNode that represents a DataObject.
 */
public class DataObjectTreeNode extends DefaultMutableTreeNode {

	public DataObjectTreeNode(DataObject obj) {
		super(obj);
	}
	
	/**
	 * Used for array and collection elements; the index makes toString print a bracketed position
	 * instead of an article.
	 */
	private DataObjectTreeNode(DataObject obj, int ind) {
		this(obj);
		index = new Integer(ind);
		
	}
	
	public boolean isLeaf() {
		// Only a node whose object is null is a leaf; any non-null object is shown as expandable
		// even if its type has no attributes.
		return (getObject() != null ? false : true);
	}
	
	/**
	 * Returns the number of children.  This method supports lazy instantiation 
	 * for performance reasons.  The children are only initialized when this method
	 * is first called
	 */
	public int getChildCount() {
		// The flag is shared with children(), so whichever of the two is called first builds the
		// children, and the other then reuses them.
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
		String s = null;
		if(getObject() == null) {
			s = "null";
		} else {			
			StringBuffer sb = new StringBuffer();			
			// Example: element 2 of attribute items holding an Order gives items [2] : Order;
			// elements placed under a plain DataObjectTreeNode get no name prefix, only [2] :
			// Order.
			if(index != null) {
				TreeNode parent = getParent();
				if (parent != null && parent instanceof DataObjectCollectionTreeNode) {
					sb.append(((DataObjectCollectionTreeNode)parent).getAttrName() + " ");
				}
				sb.append("[").append(index.toString()).append("] : ");
				sb.append(getObject().getType().getName());
			} else {
				// The article depends on the first letter of the type name: Order gives an Order,
				// Customer gives a Customer.
				if("AEIOU".indexOf(getObject().getType().getName().substring(0,1).toUpperCase()) != -1) {
					sb.append("an ");
				} else {
					sb.append("a ");
				}
				sb.append(getObject().getType().getName());
			}
			s = sb.toString();
		}
		return s;
	}
	
	private DataObject getObject() {
		return (DataObject)getUserObject();
	}

	/**
	 * A helper method, used to instantiate all children of
	 * this node at once.
	 */
	private void initChildren() {

		// Each child is inserted at its attribute's own index, so the tree keeps the declared
		// attribute order; a null attribute array leaves the node without children.
		DOAttribute[] attribs = getObject().getType().getAttributes();
		if(attribs != null) {
			for (int i = 0; i < attribs.length; i++) {
				String name = attribs[i].getName();
				DOType typ = attribs[i].getType();
				Object val = null;
				boolean isColl = false;

				// Only an MOType can mark a type as a collection; for other DOType kinds isColl
				// stays false and primitiveness alone decides.
				if( typ instanceof MOType ) {
				 	MOType temp = (MOType)typ;
				 	isColl = temp.isCollection();
					
				} 
				DefaultMutableTreeNode nde = null;
				// Primitive values get a leaf that formats the value itself; anything else gets a
				// collection node, which expects the value to be an array of DataObjects.
				if(typ.isPrimitive() && !isColl) {
				  nde = new DataObjectAttributeTreeNode(this, getObject(),name);
				} else {
				  nde = new DataObjectCollectionTreeNode(this, getObject(),name);
				}
				insert(nde, i);
			}
		}
	}
	
	/**
	 * Represents an attribute node in the tree.
	 */
	private static class DataObjectAttributeTreeNode extends DefaultMutableTreeNode {
		
		private String attrName;
		private final DataObjectTreeNode owner;
		
 		/**
 		 * Holds the parent DataObject and an attribute name rather than the value, so the shown
 		 * value is read again on every toString call.
 		 */
 		public DataObjectAttributeTreeNode(DataObjectTreeNode treeNode, DataObject obj, String attAME) {
 			super(obj);
 			owner = treeNode;
			this.attrName = attAME;			
 		}
 
 		public boolean isLeaf() {
 			return true;
 		}
 		
 		public String toString() {
 			
 			StringBuffer sb = new StringBuffer();
 			sb.append(attrName).append(" : ");
 			
 			try {
 				
 				String fieldType = ((DataObject)getUserObject()).getType().getAttribute(
 						attrName).getType().getName();
 				
				Object fieldValue = ((DataObject)getUserObject()).getAttributeValue(attrName);

				String nodeText;
				
				// Example: attribute name of type String holding Bob renders as name : String =
				// 'Bob'; a null String renders as name : String = '(null)' because quoting is
				// applied after the null substitution.
				if(fieldValue != null) {
					nodeText = fieldValue.toString();
				} else {
					nodeText = "(null)";
				}
				if(fieldType.equals("String")){
 					nodeText = "'" + nodeText + "'";					
				}
				
				sb.append(fieldType);
 				sb.append(" = ");				
 				sb.append(nodeText);
 				
			} catch (InvalidParameterException e) {
				e.printStackTrace();
				// On a lookup failure the whole label, including the attribute name, is replaced
				// by the error text.
				sb =  new StringBuffer().append("Invalid Parameter Exception: ").append(e.toString());
			}  
			return sb.toString();
 		}
 	}
	
	/**
	 * Represents an collection node in the tree.
	 */
	private static class DataObjectCollectionTreeNode extends DefaultMutableTreeNode {
		
		private String attrName;
		private final DataObjectTreeNode owner;
		
		public String getAttrName() {
			return attrName;
		}
		
		public DataObjectCollectionTreeNode(DataObjectTreeNode owner, DataObject obj, String attrName) {
 			super(obj);
 			this.owner = owner;
			this.attrName = attrName;			
			
			try {
				
				// Children are built right away in the constructor, from the attribute value read
				// at this moment.
				Object arrOfValues = ((DataObject)getUserObject()).getAttributeValue(this.attrName);
				
				// A null value leaves the node without children; isLeaf then also reports true for
				// it.
				if (arrOfValues == null) {
					return;
				}
 				if (arrOfValues instanceof DataObject[] ) {
 					
					DataObject[] darr = (DataObject[])arrOfValues;
					//add another level if they are data objects
					for(int i=0; i<darr.length;i++) {
						
						DataObject d = darr[i];
						//add node for data object
						MutableTreeNode childNode = new DataObjectTreeNode(d,i);							
						
						// The element's DataObjectTreeNode still builds its attribute children
						// only when first asked; the element nodes added below go in first, at
						// indices from 0.
						this.insert(childNode, i);
						if(d instanceof CollectionDataObject) {
							CollectionDataObject cdObj = (CollectionDataObject)d;
							int indx = 0;
							for (Iterator iter = cdObj.elements(); iter.hasNext();) {
								Object elem = iter.next();
								DefaultMutableTreeNode valueNode;
								// Null and DataObject elements get their own DataObjectTreeNode, a
								// null one being a leaf labelled null; any other value becomes a
								// plain text node such as [0] : java.lang.String = 'x'.
								if(elem == null || elem instanceof DataObject) {
									DataObject dObj = (DataObject)elem;
									valueNode = new DataObjectTreeNode(dObj,indx);
								} else {
									String nodeText = "[" + new Integer(indx).toString() + "] : ";
									nodeText += elem.getClass().getName() + " = ";
									if(elem instanceof String) {
										nodeText += "'" + elem.toString() + "'";
									} else {
										nodeText += elem.toString();
									}
									valueNode = new DefaultMutableTreeNode(nodeText);
								}
								// When childNode later builds its attribute children, they are
								// inserted at indices from 0, which places them ahead of these
								// element nodes.
								childNode.insert(valueNode,indx);
								indx++;
							}							
						}
					}
 	 			} else {
					// Any value that is not a DataObject array goes to the catch below, which
					// prints the error and leaves the node without children.
					throw new InvalidParameterException("InvalidParameterException: attr=" + attrName);
 	 			}
			} catch (InvalidParameterException e) {
				e.printStackTrace();
				System.out.println("Invalid Parameter Exception: " + e.toString());
			} 
 		}
 
 		public boolean isLeaf() {
			try {
				// The node counts as a leaf only while the attribute value is null; a failed
				// lookup marks it as expandable.
				return (((DataObject)getUserObject()).getAttributeValue(attrName) == null);
			} catch (InvalidParameterException e) {
				return false;
			} 
 		}
 		public String toString() {

			
			DOType dtype = ((DataObject)getUserObject()).getType();
			try {
 				
				// For MOType objects the label is the fixed text DataObject[], with = (null)
				// appended when the value is null; otherwise the attribute's declared type name
				// gets [] appended, e.g. items : Order[].
				if(dtype instanceof MOType) {			 			
		 			StringBuffer sb = new StringBuffer();
					sb.append(attrName).append(" : DataObject[]");
					if(((DataObject)getUserObject()).getAttributeValue(attrName) == null) {
						sb.append(" = (null)");
					}
					return sb.toString();			
				} else {
		 			DOAttribute attr = dtype.getAttribute(attrName);
		 			DOType attrtype = attr.getType();			
		 			StringBuffer sb = new StringBuffer();
					sb.append(attrName).append(" : ").append(attrtype.getName()).append("[]");
					return sb.toString();
				}
					
					
			} catch (InvalidParameterException e) {
				// A failed lookup shows only the attribute name followed by =.
				StringBuffer sb = new StringBuffer();
				sb.append(attrName).append("=");
				return sb.toString();
			}  
 		}
 	}

	

	/**
	 * A helper flag, used along with lazy-instantiation to prevent multiple 
	 * children creation.
	 */
	private boolean yetInitialized = false;
	/**
	 * Non-null only for element nodes created with an index; it selects the indexed label format
	 * in toString.
	 */
	private Integer index = null;
}
