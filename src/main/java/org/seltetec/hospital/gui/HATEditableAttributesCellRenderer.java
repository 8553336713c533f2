package org.seltetec.hospital.gui;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import org.seltetec.hospital.HATConstants;

/**
 * Renders the editable attributes list of attributes
*/
public class HATEditableAttributesCellRenderer extends DefaultTableCellRenderer implements HATConstants
{
 //Methods to override for rendering
 public Component getTableCellRendererComponent(JTable jTable, Object o, boolean bIsSelected, boolean bHasFocus, int iRow, int iCol)
  {
   // Every call builds a new component with the base colours, so selection and focus never change
   // how these cells look.
   Object oCell = null;
   // iCol is the view index, converted to the model so moving columns does not change which one shows
   // the combo box.
   if(jTable.convertColumnIndexToModel(iCol) == 1) //Only the 2nd column requires specific rendering
    {
     String[] saUserRoles = new String[] { "HATUser",  
                                           "HATManager",
                                           "HATController", 
                                           "HATAdmin",
                                           "HATSecurity"
                                           }; 
     // Lists the four ladder roles plus HATSecurity, which sits outside the ladder.
     oCell = new JComboBox(saUserRoles);
     ((JComboBox)oCell).setSelectedItem(o);
    }
   else //For all other columns just use a normal label
    {
     oCell = new JLabel("" + o);
     ((JComponent)oCell).setBorder(BorderFactory.createEmptyBorder(1,1,1,1));
     ((JComponent)oCell).setFont(jTable.getFont());
    }
   ((JComponent)oCell).setOpaque(true);
   //Set initial colours
   ((JComponent)oCell).setForeground(HAT_COLOUR_DARKBLUE);
   ((JComponent)oCell).setBackground(HAT_COLOUR_CORNFLOWER);
   return (JComponent)oCell;
  } 
} //HATEditableAttributesCellRenderer
