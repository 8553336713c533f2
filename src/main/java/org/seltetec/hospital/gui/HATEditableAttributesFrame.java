package org.seltetec.hospital.gui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Logger;
import org.seltetec.hospital.HATConstants;
import org.seltetec.hospital.helpers.HATDatabase;

/**
 * Administration tool to define which attributes of each <em>DataObject</em>
 * type can be edited by a given HAT Application role.
 *
 */
public class HATEditableAttributesFrame extends JFrame implements HATConstants {
  
  /** Literal identifier for the class used in trace statements */
  static String				sClass     = "HATEditableAttributesFrame";

  /** Class used for log entries */
  static Logger				log        = Logger.getLogger(HATEditableAttributesFrame.class.getName());

  /** Handle to table containing editable attributes details */
  JTable                        _tbl          = null;
  
  /** Handle to the database connection */
  private HATDatabase					_db			  = null;
  
  /** Flag to indicate that the editable attribute details need to be saved */
  boolean						_isDirty		  = false;

  /**
   * Class constructor
   * <P>
   * Sets up the main look-and-feel of the main GUI.
   * @param db      Database connection used by the application 
   */
  public HATEditableAttributesFrame(HATDatabase db) {
    
    /** Literal that identifies this method. Used for trace statements. */
    final String sTHIS            = sClass + "(): ";

    log.debug(sTHIS + "Constructing the Editable Attributes administration frame");
    
    // The database handle must be set before init(), because init() builds the table and loads its
    // rows through _db.
    _db = db;
    
    init();
  }
    
  /**
   * Sets up the main look-and-feel of the Editable Attribute administration GUI.
   */
  private void init() {
    
    /** Literal that identifies this method. Used for trace statements. */
    final String sTHIS            = sClass + ".init(): ";
    
    log.debug(sTHIS + "Initialising the main GUI");

    setTitle("Editable Attributes Administratioon");
    setIconImage(HATFrame._icon.getImage());
    setSize(new Dimension(600, 450));
    setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

    Container frameContent = getContentPane();
    // Set top-level layout
    frameContent.setLayout(new BorderLayout());
    // Add panel to top-level layout
    frameContent.add(getHeading(), BorderLayout.NORTH);
    // getAttributesTable() returns null if creating the table or scroll pane throws; that failure
    // is only logged.
    frameContent.add(getAttributesTable(), BorderLayout.CENTER);
    
    log.debug(sTHIS + "Initalisation complete");
  }
  
  /**
   * Creates the table containing the available HAT Application roles and 
   * <em>DataObject</em> types.
   */
  private JScrollPane getAttributesTable() {
		
	/** Literal that identifies this method. Used for trace statements. */
	final String sTHIS            = sClass + ".getAttributesTable(): ";

	log.debug(sTHIS + "Creating editable attributes table");
	  
	JScrollPane s = null;
	  
	try {
	  _tbl			 = new JTable();
	  // setHATLookAndFeel returns the same component it was given, so casting back to JScrollPane
	  // holds.
	  s				  = (JScrollPane) setHATLookAndFeel(new JScrollPane(_tbl));
	  s.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
	  s.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
	  // The viewport is coloured separately because it paints the area below the last row, which
	  // the scroll pane's own background does not show through.
	  s.getViewport().setBackground(HAT_COLOUR_APPLICATION);
	 
	  // Get editable attribute data
		getAttributeData();
    }
	catch (Exception e) {
		// Failures inside getAttributeData's query are caught there. This catch sees errors from
		// building the table, setting the model or setting the header renderers.
		log.error(sTHIS + "Failed to create the editable attributes table: " + e.getMessage());
	}
		
	return s;
  }
  
  /**
   * Retrieve editable attributes data from the database.
   * <P>
   * Extracts the data from the database. This is used to populate the Editable 
   * Attributes table.
   */
  private void getAttributeData() {
	  
	/** Literal that identifies this method. Used for trace statements. */
	final String 	sTHIS   		  = sClass + ".getAttributeData(); ";
	
	ResultSet rs				  = null;
	Vector v 					  = new Vector();
	Object[][] data;

	// Get the list of editable attributes
	try
	{
    	rs = _db.sqlQuery(_db.getStmt(), "DBusMH_GetEditableAtts @returnAll=1");
	  
		if (rs != null) {
			do {
                          // Each record is read as three strings in column order: DataObject type,
                          // HAT role, editable attributes.
                          String[] ed						   = new String[3];
                          ed[0] = rs.getString(1);
                          ed[1] = rs.getString(2);
                          ed[2] = rs.getString(3);
			  
                          log.debug(sTHIS + "DOType: " + ed[0] 
						 	                   		  + ", HAT Role: " + ed[1] 
							                          + ", Attribute: " + ed[2]);
                          v.addElement(ed);
				} 
 			while (rs.next());
		}
    } 
	catch (Exception e) {
		
		// A query failure is logged and not rethrown, so the table is still built from any rows
		// read before it, possibly none.
		log.fatal(sTHIS + "Failed to get editable attribute details: " + e.getMessage());
    }
	
	// n counts rows read, one per type/role/attributes triple.
	int n = v.size();
	log.debug(sTHIS + n + " DataObject type(s) found");
	
	// With no rows, one blank row is shown so there is a line to edit. saveAttributeDetails skips
	// it because all its fields are empty.
	if(n != 0) {
	  data 					  = new Object[n][3];
	  for(int i = 0; i < n; i++) {
		data[i][0]          = ((String[]) v.elementAt(i))[0];   // DO Types
		data[i][1]          = ((String[]) v.elementAt(i))[1];   // HAT Role
		data[i][2]          = ((String[]) v.elementAt(i))[2];   // Editable Attributes
	  }
	}
	else {
	  data					  = new Object[1][3];
	  data[0][0]              = "";
	  data[0][1]              = "";
	  data[0][2]              = "";
	}
	
	// Setting a new model makes JTable rebuild its columns, which drops custom header renderers.
	// setHeaderRenderer must therefore follow every setModel call.
	_tbl.setModel(new HATEditableAttributesTableModel(data, this));
	
	setHeaderRenderer();
  }
  
  /**
   * Sets the format of the table headings.
   * <P>
   * This method sets the format of the table headings.
   */
  public void setHeaderRenderer() {

	/** Literal that identifies this method. Used for trace statements. */
	final String sTHIS            = sClass + ".setHeaderRenderer(): ";

	log.debug(sTHIS + "Setting header renderer");

	// Set header renderer
	
	TableColumnModel tblColumns;
	
	tblColumns     = _tbl.getColumnModel();
	log.debug(sTHIS + "column count: " + tblColumns.getColumnCount());
	
	// Each column gets its own HATHeaderRenderer instance.
	Enumeration e = tblColumns.getColumns(); 
	while (e.hasMoreElements()) {
		TableColumn  column = (TableColumn) e.nextElement();
		column.setHeaderRenderer(new HATHeaderRenderer());
	}
	
  }
  
  /**
   * Sets the look-and-feel of the heading panel.
   *
   * @return Heading panel
   */
  private JPanel getHeading() {
    
    JPanel headingPanel        = (JPanel) setHATLookAndFeel(new JPanel());
    
    headingPanel.setBorder(BorderFactory.createEtchedBorder());
    
    JButton saveButton         = (JButton) setHATLookAndFeel(new JButton("Save"));
    JButton closeButton        = (JButton) setHATLookAndFeel(new JButton("Close"));
    JButton newButton          = (JButton) setHATLookAndFeel(new JButton("New"));
    JButton deleteButton       = (JButton) setHATLookAndFeel(new JButton("Delete"));
    
    // Set button listeners
    saveButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        saveAttributeDetails();
      }
    });
    
    closeButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        
        // If any details have changed then prompt for saving
        if(_isDirty) {
          // A NO answer falls through to dispose() without saving.
          int choice = HATFrame.yesNoCancelDialog("Do you want to save the changes?");
          if(choice == JOptionPane.YES_OPTION) {
            // saveAttributeDetails reports errors in a message box and returns normally; the dirty
            // flag stays set on failure, so the frame is kept open with its edits.
            saveAttributeDetails();
            if(_isDirty) {
              return;
            }
          }
          else if(choice == JOptionPane.CANCEL_OPTION) {
            // Cancel keeps the frame open with its unsaved edits.
            return;
          }
        }
        dispose();
      }
    });
    
    newButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        addTableRow();
      }
    });

    deleteButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        deleteTableRow();
      }
    });

    headingPanel.add(newButton);
    headingPanel.add(deleteButton);
    headingPanel.add(saveButton);
    headingPanel.add(closeButton);
        
    // Instructions text
    JTextArea info = (JTextArea) setHATLookAndFeel(new JTextArea());
    info.setText("The Editable Attribute administration tool allows you to define which " +
        				 "attributes for a given DataObject type can be edited by a particular " +
        				 "HAT application role. If you want a particular role to be able to edit all " +
        				 "attributes then simply enter \"EDIT_ALL_ATTRIBUTES\"");
    info.setLineWrap(true);
    info.setWrapStyleWord(true);
    info.setBorder(BorderFactory.createEtchedBorder());
    
    JPanel headerPanel = (JPanel) setHATLookAndFeel(new JPanel());
    headerPanel.setLayout(new BorderLayout());
    headerPanel.add(HATFrame.getHeading("Editable Attributes Administration", HATFrame._icon, HAT_COLOUR_APPLICATION), BorderLayout.CENTER);
    headerPanel.add(headingPanel, BorderLayout.EAST);
    headerPanel.add(info, BorderLayout.SOUTH);
    
    return headerPanel;
  }
    
  /**
   * Sets look and feel for the specified component.
   * 
   * @param comp Component whose look and feel is to be set
   * @return Component with specified look and feel
   */
  private JComponent setHATLookAndFeel(JComponent comp) {
    comp.setOpaque(true);
    comp.setBackground(HAT_COLOUR_APPLICATION);
    comp.setFont(new Font("Arial", Font.PLAIN, 10));
    
    return comp;
  }
  
  /**
   * Save editable attribute details to the database.
   */
  private void saveAttributeDetails() {
    /** Literal that identifies this method. Used for trace statements. */
    final String sTHIS = sClass + ".saveAttributeDetails(): ";
    
    log.debug(sTHIS + "Saving editable attribute details");
    
    // Commit any cell edit still in progress so its value reaches the model.
    if(_tbl.isEditing()) {
      _tbl.getCellEditor().stopCellEditing();
    }
    
    // This is the model's live array, so completed cell edits are already in it.
    Object[][] data = ((HATEditableAttributesTableModel) _tbl.getModel()).getEditableAttributesData();
    
	try
	{
      // One Statement is reused for the delete and for every insert, all in one transaction.
      Statement st = _db.getStmt();
      
      // Delete all the existing records
      if(_db.sqlUpdate(st, "DBusMH_DelEditableAtts @deleteAll=1", false) == false) {
        // Nothing has been deleted yet, so returning here leaves the stored rows unchanged.
        HATFrame.messageBox("An error occured: " + _db.getError(), 3);
        return;
      }
      
      // Re-create
      for(int i = 0; i < data.length; i++) {
        String doType = (String) data[i][0];
        String hatUserRole = (String) data[i][1];
        String editableAttributes = (String) data[i][2];
        
        log.debug(sTHIS + "Processing [" + doType + ", " + hatUserRole + ", " + editableAttributes + "]");
        
        // Rows with a null or empty field are skipped with a warning. This drops the blank
        // placeholder row and any row added by New that was not filled in.
        if(doType == null || doType.equals("")) {
          log.warn(sTHIS + "Invalid DataObject type");
          continue;
        }

        if(hatUserRole == null || hatUserRole.equals("")) {
          log.warn(sTHIS + "Invalid user role");
          continue;
        }

        if(editableAttributes == null || editableAttributes.equals("")) {
          log.warn(sTHIS + "Invalid attribute");
          continue;
        }
        
        // Update; single quotes are doubled so values stay inside the SQL literals
        String sql = "DBusMH_UpdEditableAtts @doType='" + doType.replace("'", "''") + "'," +
                     " @userRole='" + hatUserRole.replace("'", "''") + "'," +
                     " @attribute='" + editableAttributes.replace("'", "''") + "'";
        
        log.debug(sTHIS + "SQL: " + sql);
          
	    // A failed insert rolls back the delete and the rows inserted so far. _isDirty stays true.
	    if(_db.sqlUpdate(st, sql, false) == false) {
          HATFrame.messageBox("An error occured: " + _db.getError(), 3);
          return;
        }
        
        log.debug(sTHIS + "Updated: " + doType);
      }
      if(_db.commit() == false) {
        HATFrame.messageBox("An error occured: " + _db.getError(), 3);
        return;
      }
	}
	catch (Exception e)
	{
		_db.rollback();
		HATFrame.messageBox("Failed to update editable attributes: " + _db.getError(), 4);
		return;
    }
    
    HATFrame.messageBox("Editable attribute details saved to the database", 0);
    
    // The dirty flag is cleared only after every row has been processed without error.
    _isDirty = false;
  }
  
  private void addTableRow() {
    Object[][] data = ((HATEditableAttributesTableModel) _tbl.getModel()).getEditableAttributesData();
    // The extra row keeps three null cells. These render blank and are skipped on save until
    // filled in.
    Object[][] newData = new Object[data.length + 1][3];
    
    // Copy existing data
    for(int i = 0; i < data.length; i++) {
      newData[i][0] = data[i][0];
      newData[i][1] = data[i][1];
      newData[i][2] = data[i][2];
    }
    
    // Add a new entry
    _tbl.setModel(new HATEditableAttributesTableModel(newData, this));
    
    _isDirty = true;
    // The model was replaced, so the header renderers must be set again.
    setHeaderRenderer();
  }

  private void deleteTableRow() {
	  
	/** Literal that identifies this method. Used for trace statements. */
	final String sTHIS = sClass + ".deleteTableRow(): ";
     
    // Get the selected row from the table
    int row = _tbl.getSelectedRow();
    
    log.debug(sTHIS + "Deleting row: " + row);
    
    // getSelectedRow() returns -1 when no row is selected.
    if(row == -1) {
      HATFrame.messageBox("Please select a row first");
      return;
    }
    
    // row is used directly as an index into the model data. No row sorter is set, so view and
    // model indices match.
    Object[][] data = ((HATEditableAttributesTableModel) _tbl.getModel()).getEditableAttributesData();
    // The array is one shorter; row >= 0 means at least one row exists.
    Object[][] newData = new Object[data.length - 1][3];
    
    // Copy all data except for record to be deleted
    int j = 0;
    for(int i = 0; i < data.length; i++) {
      // Example: deleting row 1 of 3 copies rows 0 and 2 into positions 0 and 1.
      if(i != row) {
        newData[j][0] = data[i][0];
        newData[j][1] = data[i][1];
        newData[j][2] = data[i][2];
        j++;
      }
    }
    
    // Replace the table model with the remaining entries
    _tbl.setModel(new HATEditableAttributesTableModel(newData, this));
    
    _isDirty = true;
    setHeaderRenderer();
  }
}
