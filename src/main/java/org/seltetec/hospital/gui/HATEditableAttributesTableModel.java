package org.seltetec.hospital.gui;

import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;
import org.seltetec.hospital.HATConstants;

/**
 * Table model for editable attributes entries.
 * <P>
 * Defines which attributes of <em>DataObject</em> types that can be edited by
 * a given HAT application role.
 *
 */
public class HATEditableAttributesTableModel extends AbstractTableModel implements HATConstants {
  
  /** Literal identifier for the class used in trace statements */
  static String			sClass 		  = "HATEditableAttributesTableModel";

  /** Class used for log entries */
  static Logger			log		  	  = Logger.getLogger(HATEditableAttributesTableModel.class.getName());
  
  /** Column headings for Editable Attribute details table */
  private final String[] 		_columnNames   = {"DOType", "HAT User Role", 
  																						"Editable Attributes"};
  /** Editable attribute details data */
  private Object[][] 				_data 			  = null;
  /** Frame showing the table, marked changed by a cell edit */
  private HATEditableAttributesFrame	_frame		  = null;
      
  /**
   * Class constructor for the Editable Attributes table model.
   *
   * @param recordData Editable attributes data to be made available via the table model
   * @param frame      Frame showing the table
   */
  public HATEditableAttributesTableModel(Object[][] recordData, HATEditableAttributesFrame frame) {
	  // The array is kept, not copied, so edits made through setValueAt are seen by
	  // getEditableAttributesData and by the frame's save.
	  _data = recordData;
	  _frame = frame;
	  // A fresh model has no listeners yet, so this event reaches nobody. JTable picks up the data
	  // when setModel is called.
	  fireTableDataChanged();
  }

  public int getRowCount() { return _data.length; }

  public int getColumnCount() { return _columnNames.length; }

  public Object getValueAt(int row, int col) { return _data[row][col]; }

  public String getColumnName(int col) { return _columnNames[col]; }

  public boolean isCellEditable(int row, int col) { 
	  // Every cell is editable, including the DataObject type and role columns.
	  return true;
  }

  public void setValueAt(Object value, int row, int col) {
	  // The value is written straight into the shared array, and no change event is fired. The
	  // frame is marked changed, so Close asks to save.
	  _data[row][col] = value;
	  _frame._isDirty = true;
  }
  /**
   * @return Returns the editable attributes data.
   */
  public Object[][] getEditableAttributesData() {
    // Returns the live array, not a copy.
    return _data;
  }
}
