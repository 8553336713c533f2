package org.seltetec.adaptor.editor;

import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
   The AdaptorFramework Tree Cell Editor
   In particular this is used to detect a double click of a mouse and supress
introduction of an editor.
   
   @see javax.swing.tree.TreeCellEditor
*/
public class AFTreeCellEditor extends DefaultCellEditor {

  /** The tree that this editor is using **/
  JTree tree;
  
  /** This open adaptor component editor **/
  AFEditor editor;
  
  /**
     Create a cell editor for the specified tree.
  */
  public AFTreeCellEditor(JTree tree, AFEditor editor) {
    super(new JTextField());
    // Two clicks are required, matching the double click handled in isCellEditable.
    setClickCountToStart(2);
    this.tree = tree;
    this.editor = editor;
  } // AFTreeCellEditor

  /**
     If the target node for the event is a leaf node and the event is a double 
     click, add the target node as a component to the currently active adaptor.
     return false to suppress the actual editing of the tree cell.
  */
  public boolean isCellEditable(EventObject event) {
    if (event instanceof MouseEvent) {
      MouseEvent mevent = (MouseEvent)event;
      switch(mevent.getID()) {
      case MouseEvent.MOUSE_CLICKED:
      case MouseEvent.MOUSE_PRESSED:
      case MouseEvent.MOUSE_RELEASED:
        // Only a double click on a leaf adds its node to the adaptor. Clicks on empty space or on
        // inner nodes do nothing.
        if (mevent.getClickCount() == 2) {
          // it's a double click on a tree cell
          TreePath tp = tree.getPathForLocation(mevent.getX(), mevent.getY());
          if (tp != null) {
            // The cast requires the tree's nodes to be DefaultMutableTreeNode.
            DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)tp.getLastPathComponent();
            if (selectedNode.isLeaf()) {
              // it's a leaf node
              editor.addComponent(selectedNode);
            }
          }
        }
        break;
      default:
        break;
      }
    }
    // Always false, so the text field editor is never shown.
    return false;
  } // isCellEditable
} // AFTreeCellEditor
