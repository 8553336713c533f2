package org.seltetec.util.inspector;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.seltetec.dataobjects.DOType;
import org.seltetec.dataobjects.DataObject;

/**
 * The main class that creates interactive Tree Structures that represent objects.  This will allow
 * the user to inspect the state of an object, or the type of the Object without having to do any
 * additional work.
 */
public class Inspector {
    /**
     * Every public constructor chains here, then sets rootNode. openTree relies on that field.
     */
    private Inspector() {}

	public Inspector(DOType Object) {
		this();
		rootNode = new DOTypeTreeNode(Object);
	}
	
	public Inspector(DOType[] Object) {
		this();
		// The array's root is a plain node with a fixed label. The array itself is kept as the
		// user object so that openTree can name the window after the array's class.
		rootNode = new DefaultMutableTreeNode() {
		    public String toString() {
		        return "DOType[]";
		    }
		};
		rootNode.setUserObject(Object);
		
		for (int i = 0; i < Object.length; i++) {
			DOType obj = Object[i];
			DefaultMutableTreeNode n = new DOTypeTreeNode(obj);
			rootNode.insert(n, i);			
		}
 		
	}
	
	
	public Inspector(DataObject Object) {
		this();
		rootNode = new DataObjectTreeNode(Object);
	}

	public Inspector(DataObject[] Objects) {
		this();
		rootNode = new DefaultMutableTreeNode() {
		    public String toString() {
		        return "DataObject[]";
		    }
		};
		rootNode.setUserObject(Objects);
		
		for (int i = 0; i < Objects.length; i++) {
			DataObject obj = Objects[i];
			DefaultMutableTreeNode n = new DataObjectTreeNode(obj);
			rootNode.insert(n, i);			
		}
 		
	}
	
	public JFrame openTree() {
        // Set the look-and-feel object.
        setLAF();
        
        // Instantiate a DefaultTreeModel so we can:
        //  - manipulate the contents of the JTree
        //  - get a TreePath to it for making visible certain expanded nodes.
        DefaultTreeModel treeModel = new DefaultTreeModel(rootNode);
        
        // Instantiate the JTree, using the TreeModel
        JTree tree = new JTree(treeModel);
        tree.setCellRenderer(new InspectorTreeCellRenderer());
        
        // Store local references so the refs can be used elsewhere
        setTreeModel(treeModel);
        setTree(tree);

        JScrollPane pane = new JScrollPane();
        pane.setPreferredSize(new Dimension(400, 200));
        pane.getViewport().add(tree);
        
        JPanel pnl = new JPanel(true);
        pnl.setLayout(new BorderLayout());
        pnl.add("Center", pane);
       
        // The root's user object must be non-null here.
        Class cls = rootNode.getUserObject().getClass();
        
        String clsName = cls.toString(); 
        if(cls.isArray()) {
        	// This assumes a one-dimensional array of objects. "class [Lorg.x.Foo;" becomes "class
        	// org.x.Foo[]".
        	clsName = clsName.substring(0,6) + clsName.substring(8,clsName.length()-1)+ "[]";
        }
        JFrame frame = new JFrame("Inspector on: " + clsName);
        frame.getContentPane().add("Center", pnl);
        frame.setBackground(Color.lightGray);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // Closing disposes only this window.
                frame.dispose();
            }
        });
        frame.pack();
        
        // Show everything we have done
        frame.show();
        
        return frame;
	}
	
	/**
	 * Call this only after openTree, which sets the model and tree. Before that, both are null.
	 */
	public void expandTree(int levels) {
		expandTree((MutableTreeNode)getTreeModel().getRoot(), levels);
	}
	
	private void expandTree(MutableTreeNode startingPoint, int levels) {
		
		// A levels value of 1 shows only the root's children. A negative value never reaches zero,
		// so expansion continues down to every leaf.
		if(levels == 0) return; 
		Enumeration e = startingPoint.children();
		
		while (e.hasMoreElements()) {
			MutableTreeNode ch = (MutableTreeNode)e.nextElement();
			
			// Now make all nodes visible on the tree
            TreeNode[] path = getTreeModel().getPathToRoot(ch);
            TreePath treePath = new TreePath(path);
            // makeVisible expands every ancestor of the path, so each child becomes a visible row.
            getTree().makeVisible(treePath);
		
			if(!ch.isLeaf()) { 
				expandTree(ch,(levels-1));				
			}
		}			
		
	}
	
	
	private JTree getTree() {
		return theTree;
	}

	private void setTree(JTree theTree) {
		this.theTree = theTree;
	}

	private DefaultTreeModel getTreeModel() {
		return theTreeModel;
	}

	private void setTreeModel(DefaultTreeModel treeModel) {
		this.theTreeModel = treeModel;
	}
	
    private void setLAF() {
        try {
            UIManager.setLookAndFeel(
                UIManager.getSystemLookAndFeelClassName());
        } catch(Exception e) {
            // On failure the current look-and-feel stays in use.
            System.err.println("Error loading L&F: " + e);
        }
    }

	private JTree theTree;
	private DefaultTreeModel theTreeModel;
	private DefaultMutableTreeNode rootNode;

 }
