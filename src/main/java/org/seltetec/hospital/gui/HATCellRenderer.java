package org.seltetec.hospital.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.log4j.Logger;
import org.seltetec.hospital.HATConstants;

/**
 * Renders the cell's contents
*/
public class HATCellRenderer extends DefaultTableCellRenderer implements HATConstants
{
 static Logger log = Logger.getLogger(org.seltetec.hospital.gui.HATCellRenderer.class.getName()); 
 static String sClass = "HATCellRenderer"; 
 
 //Methods to override for rendering
 public Component getTableCellRendererComponent(JTable jTable, Object o, boolean bIsSelected, boolean bHasFocus, int iRow, int iCol)
  {
   // The placeholder replaces complex values before both the inherited label and the returned one
   // use them.
   if(HATPayloadPanel.isComplexAttribute(o)) o = "<ObjectReference>"; 
   this.setValue(o);
   // A fresh label is returned for each cell, so styling set here never carries over to the next
   // cell.
   JLabel jl = new JLabel("" + formatCell(o));
   jl.setOpaque(true);
   jl.setBorder(BorderFactory.createEmptyBorder(1,1,1,1));
   jl.setFont(jTable.getFont());
   //Set initial colours
   jl.setForeground(HAT_COLOUR_DARKBLUE);
   jl.setBackground(HAT_COLOUR_CORNFLOWER);

   HATTableModel TM = (HATTableModel)jTable.getModel();
   boolean bEditable = TM.isAbleToEdit(iRow);
  
   //Change colours if focus is gained, i.e. row selected
   if(bHasFocus)
    {
     jl.setForeground(Color.white);
     jl.setBackground(HAT_COLOUR_DARKBLUE);
    }
   else if(bIsSelected)
    {
     jl.setBackground(HAT_COLOUR_PURPLE);
    }
   int iCurrentCol = jTable.convertColumnIndexToModel(iCol); //Need to convert the view to model position if columns are reordered
   // Bold marks only the first model column, and only for rows the model reports as editable.
   if(iCurrentCol == 0 && bEditable) //If the current cell can be edited then change the col text   
    {
     Font f = jl.getFont();
     Font boldFont = new Font(f.getName(), Font.BOLD, f.getSize());
     jl.setFont(boldFont);
    }
   return jl;
  } 

 protected void setValue(Object o)
  {
   o = formatCell(o); //Get the cell object formatted nicely
   super.setValue(o);
  }
 
 /**
  * Only Double is reformatted: 3.14159265 becomes "3.141593" and 2.0 becomes "2", with no grouping
  * separators. Anything else comes back unchanged.
  */
 public static Object formatCell(Object o) //Format the cell as required
  {
   if(o instanceof Double)
    {
     DecimalFormat df = new DecimalFormat("####################.######"); //Limit to six decimel places
     df.setDecimalSeparatorAlwaysShown(false); //Dont use the decimel point when not required
     return df.format(o);
    }
   return o; //return the value unformatted
  }
} //HATCellRenderer
