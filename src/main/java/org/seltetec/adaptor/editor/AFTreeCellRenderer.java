package org.seltetec.adaptor.editor;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

/**
   The AdaptorFramework Tree Cell Renderer
   This is currently used to get better tooltips for the user.
   
   @see TreeCellRenderer
*/
public class AFTreeCellRenderer extends DefaultTreeCellRenderer {

  /** The tree using this cell renderer **/
  JTree tree;

  /** This open adaptor component editor **/
  AFEditor editor;

  /** The tree's original cell renderer **/
  TreeCellRenderer oldRenderer;
  
  /**
     Create a cell renderer for the specifed tree.
  */
  public AFTreeCellRenderer(JTree tree, AFEditor editor) {
    this.tree = tree;
    this.editor = editor;
    // Every cell is delegated to the renderer the tree has at construction time. This object must
    // therefore be created before it is installed on the tree, or it would delegate to itself.
    oldRenderer = tree.getCellRenderer();
  } // AFTreeCellRenderer

  /**
     Override the cell renderer method of the JTree.
     to get better tooltips.
  */
  public Component getTreeCellRendererComponent(JTree tree,
                                                Object value, 
                                                boolean isSelected,
                                                boolean isExpanded,
                                                boolean isLeaf,
                                                int row,
                                                boolean hasFocus) {
    Component component = oldRenderer.getTreeCellRendererComponent(tree, value, isSelected, isExpanded, isLeaf, row, hasFocus);
    if (component instanceof JLabel) {
      JLabel label = (JLabel)component;
      // Cleared first because the delegate's label is reused across cells. Only AFComponent leaves
      // get a tooltip.
      label.setToolTipText(null);
      if (isLeaf) {
        // The cast requires the tree's nodes to be DefaultMutableTreeNode.
        DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)value;
        Object o = treeNode.getUserObject();
        if (o instanceof AFComponent) {
          FrameworkComponent frameworkComponent = ((AFComponent)o).getFrameworkComponent();
          label.setIcon(editor.getFrameworkComponentIcon(frameworkComponent, false, false));
          label.setDisabledIcon(editor.getFrameworkComponentIcon(frameworkComponent, true, false));
          // Leaves that cannot be added to the adaptor are drawn disabled, using the disabled
          // icon.
          label.setEnabled(editor.componentAddAllowed(treeNode));
          label.setToolTipText(frameworkComponent.getComponentToolTipText());
        }
      }
    }
    return component;
  } // getTreeCellRendererComponent
} // AFTreeCellRenderer
