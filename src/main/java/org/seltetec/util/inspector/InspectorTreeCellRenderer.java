/*
 * Renders inspector tree nodes with one icon per node class, loaded from image files, and falls
 * back to the look-and-feel defaults. For each cell, the node's class picks a .gif under
 * images/open or images/closed depending on whether the node is expanded. The loaded icons are
 * kept in two static tables shared by every renderer instance.
 */
package org.seltetec.util.inspector;

import java.awt.Component;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renderer for the inspector tree nodes.
 */
public class InspectorTreeCellRenderer extends DefaultTreeCellRenderer {
    /**
     * Keyed by node class; an entry is added only after an ImageIcon was constructed without an
     * exception.
     */
    private static Hashtable ClosedIconCache = new Hashtable();
    private static Hashtable OpenIconCache = new Hashtable();

    public InspectorTreeCellRenderer() {
    }
    
    private static Icon getIconFor(Class cls, Hashtable HashTable, String baseURL) {
        Icon icon = null;
        if (!HashTable.containsKey(cls)) {
            try {
                // The path is built from the class name, for example
                // "images/open/org.seltetec.util.inspector.DataObjectTreeNode.gif".
                ImageIcon ico = new ImageIcon(baseURL+ "/" + cls.getName() + ".gif");
                HashTable.put(cls,ico);
            } catch (Exception e) {
                System.err.println("Couldn't load image: " +  e.toString());
                e.printStackTrace();
                
            }
        }  
        // If construction threw, nothing is stored, so null is returned and the load is tried
        // again on the next render.
        icon = (ImageIcon)HashTable.get(cls);
        return icon;
    }
    
    public Component getTreeCellRendererComponent(JTree tree,
            Object value,
            boolean sel,
            boolean expanded,
            boolean leaf,
            int row,
            boolean hasFocus) {
        // The chosen icon is written into the renderer's open or closed icon just before
        // delegating, so it applies to this cell; leaf cells still get the leaf icon from the
        // superclass.
        if (expanded) {
            Icon icon = getIconFor(value.getClass(),OpenIconCache,"images/open");
            if(icon == null) {
                icon = getDefaultOpenIcon();
            }
            setOpenIcon(icon);
        } else {
            Icon icon = getIconFor(value.getClass(),ClosedIconCache,"images/closed");
            if(icon == null) {
                icon = getDefaultClosedIcon();
            }                    
            setClosedIcon(icon);
        }

        return super.getTreeCellRendererComponent(tree, value, sel,
                expanded, leaf, row,
                hasFocus);

        
    }
}
