package org.seltetec.hospital.gui;

import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;
import org.seltetec.dataobjects.DOType;
import org.seltetec.dataobjects.SDOType;
import org.seltetec.dataobjects.SimpleDataObject;
import org.seltetec.hospital.HATConstants;
import org.seltetec.hospital.helpers.HATDOFactory;

/**
 * The payload panel's attribute table: one row per attribute of the DataObject, with the columns
 * Name, Value and Type. Only the attributes the user's role may edit are editable; editing a name
 * or type goes through the panel, so that all DataObjects of the payload change alike.
 */
public class HATTableModel extends AbstractTableModel implements HATConstants
{
 static Logger log = Logger.getLogger(HATTableModel.class.getName());
 static String sClass = "HATTableModel";

 private static final String[] _columnNames = { "Name", "Value", "Type" };

 private HATPayloadPanel _panel;
 private SimpleDataObject _sdo;
 private String[] _attributeNames;
 /** The editable attribute names, or EDIT_ALL_ATTRIBUTES alone; null for none */
 private String[] _editable;

 public HATTableModel(HATPayloadPanel panel, SimpleDataObject sdo, String[] editable)
  {
   _panel = panel;
   _sdo = sdo;
   _editable = editable;
   _attributeNames = (sdo == null) ? new String[0] : sdo.getType().getAttributeNames();
  }

 public int getRowCount() { return _attributeNames.length; }

 public int getColumnCount() { return _columnNames.length; }

 public String getColumnName(int col) { return _columnNames[col]; }

 public Object getValueAt(int row, int col)
  {
   String name = _attributeNames[row];
   try
    {
     if(col == 0) return name;
     if(col == 1) return _sdo.getAttributeValue(name);
     return getAttributeType(name).getName();
    }
   catch(Exception e)
    {
     log.error(sClass + ".getValueAt(): " + e.getMessage());
     return null;
    }
  }

 /**
  * @return true if the user's role may edit the attribute on this row
  */
 public boolean isAbleToEdit(int row)
  {
   if(_editable == null || _editable.length == 0) return false;
   if(_editable[0].equals("EDIT_ALL_ATTRIBUTES")) return true;
   for(int i = 0; i < _editable.length; i++)
    {
     if(_editable[i].equals(_attributeNames[row])) return true;
    }
   return false;
  }

 /**
  * Names and types are changed by admins only, as attributes are added and removed. An array of
  * DataObjects is opened in the Inspector, not edited as text.
  */
 public boolean isCellEditable(int row, int col)
  {
   if(!isAbleToEdit(row)) return false;
   if(col != 1) return _panel._frame.getUser().isAdmin();
   return !HATPayloadPanel.isComplexAttribute(getValueAt(row, 1));
  }

 public void setValueAt(Object value, int row, int col)
  {
   String name = _attributeNames[row];
   try
    {
     if(col == 0)
      {
       if(!name.equals(value)) _panel.renameAttribute(name, (String)value);
      }
     else if(col == 1)
      {
       Object newValue = (value instanceof String) ? HATDOFactory.createFromString((String)value, getAttributeType(name)) : value;
       _sdo.setAttributeValue(name, newValue);
       HATPayloadPanel.setDirty(true);
       fireTableCellUpdated(row, col);
      }
     else if(!getAttributeType(name).getName().equals(value))
      {
       _panel.setAttributeType(name, new SDOType((String)value));
      }
    }
   catch(Exception e)
    {
     HATFrame.statusMessage("Invalid value for " + name + ": " + e.getMessage(), 4, sClass + ".setValueAt(): ");
    }
  }

 private DOType getAttributeType(String name) throws Exception
  {
   return _sdo.getType().getAttribute(name).getType();
  }
}
