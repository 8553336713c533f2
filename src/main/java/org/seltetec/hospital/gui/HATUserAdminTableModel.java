package org.seltetec.hospital.gui;

import javax.swing.table.AbstractTableModel;

import org.seltetec.hospital.HATConstants;

/**
 * Table model for the User Roles frame: a database user and a tick for each HAT role.
 */
public class HATUserAdminTableModel extends AbstractTableModel implements HATConstants {

  /** Column headings: the user name, then one column per role */
  private final String[] _columnNames = {"User Name", "HATUser", "HATManager", "HATController", "HATAdmin", "HATSecurity"};
  /** User role data: a name and five Booleans a row */
  private Object[][] _data = null;

  public HATUserAdminTableModel(Object[][] userData) {
	  // Kept, not copied: the frame saves what getUserDetailsData returns.
	  _data = userData;
  }

  public int getRowCount() { return _data.length; }

  public int getColumnCount() { return _columnNames.length; }

  public Object getValueAt(int row, int col) { return _data[row][col]; }

  public String getColumnName(int col) { return _columnNames[col]; }

  /** The role columns show as check boxes */
  public Class getColumnClass(int col) { return col == 0 ? String.class : Boolean.class; }

  /** The user names come from the database, only the roles are edited */
  public boolean isCellEditable(int row, int col) { return col > 0; }

  public void setValueAt(Object value, int row, int col) {
	  _data[row][col] = value;
	  fireTableCellUpdated(row, col);
  }

  /**
   * @return the live user role data
   */
  public Object[][] getUserDetailsData() {
    return _data;
  }
}
