package org.seltetec.hospital.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.sql.PreparedStatement;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Logger;
import org.seltetec.adaptor.display.inspectorgui.Inspector;
import org.seltetec.dataobjects.DOType;
import org.seltetec.dataobjects.DataObject;
import org.seltetec.dataobjects.SDOType;
import org.seltetec.dataobjects.SimpleDataObject;
import org.seltetec.hospital.HATConstants;
import org.seltetec.hospital.HATPatient;
import org.seltetec.hospital.authorisation.HATDatabaseLogin;
import org.seltetec.hospital.helpers.HATDOFactory;
import org.seltetec.hospital.listeners.HATMenuActionListener;
import org.seltetec.hospital.listeners.HATMouseListener;

/**
 * Contains screen elements required for viewing, modifying and adding the patient's payload (array of DataObjects)
 *
 */
public class HATPayloadPanel extends JPanel implements ListSelectionListener, HATConstants {

    /**
     * All payload state below is static, so every instance of this panel (root and child) reads
     * and writes the same array, selection, dirty flag and parent link. Constructing a new panel
     * replaces that state for all of them.
     */
    static Logger log = Logger.getLogger(HATPayloadPanel.class.getName());
    static String sClass = "HATPayloadPanel";

    // Store an instance of this class (for child panels to find the root)
    public static HATPayloadPanel _rootPanel = null;
    /**
     * Once set true by the first panel, this stays true for every later panel, because it is
     * static and never reset.
     */
    public static boolean _isRootPanel= false;

    // GUI variables
    JPanel GUI_PATIENT_PAYLOAD_MAIN_PANEL = new JPanel(new BorderLayout());
    JPanel GUI_PATIENT_PAYLOAD_DATAOBJECT_LIST_PANEL = new JPanel(new BorderLayout());
    JPanel GUI_PATIENT_PAYLOAD_BUTTONS_PANEL = new JPanel(new BorderLayout());
    JSplitPane GUI_PATIENT_PAYLOAD_SPLITTER = new JSplitPane();
    JScrollPane GUI_PATIENT_PAYLOAD_ATTRIBUTE_SCROLLER = new JScrollPane();
    JScrollPane GUI_PATIENT_PAYLOAD_DATAOBJECT_LIST_SCROLLER = new JScrollPane();

    /**
     * Created once by the first panel to run setupAttributeTable. Later panels reuse it with the
     * listeners and popup menu bound at that time.
     */
    static JTable GUI_PATIENT_PAYLOAD_ATTRIBUTE_TABLE = null;
    /**
     * A single list shared by all panels. Each construction adds another mouse listener and
     * selection listener to it.
     */
    static JList GUI_PATIENT_PAYLOAD_DATAOBJECT_LIST = new JList();

    // Popup menu items
    static HATMenuActionListener GUI_MENU_DATAOBJECT_ADD=null;
    static HATMenuActionListener GUI_MENU_DATAOBJECT_REMOVE=null;
    static HATMenuActionListener GUI_MENU_ATTRIBUTE_ADD=null;
    static HATMenuActionListener GUI_MENU_ATTRIBUTE_EDIT=null;
    static HATMenuActionListener GUI_MENU_ATTRIBUTE_REMOVE=null;
    static HATMenuActionListener GUI_MENU_PAYLOAD_SAVE=null;
    HATPopupMenu GUI_POPUP_MENU = null;

    // Class variables

    // Stores the current array element and array
    private static SimpleDataObject _sdo = null;
    private static SimpleDataObject[] _sdoArray = null;

    // Stores a reference to a SDO containing the SDO[] if the current payload is a component (XPath approach)
    private static SimpleDataObject _sdoParent = null;
    private static String _attrParent = null;

    // Stores all editable attributes
    private String[] _editableAttributes=null;
    
    // Stores the frame containing all panels
    HATFrame _frame = null;

    // Define a few useful things
    private static Properties _props = null;
    private static boolean _dirty = false;
    private static HATPatient _dirtyPatient = null;
    private static SimpleDataObject[] _dirtySDOArray = null;

    /**
     * Constructor panel passing only a single Simple DataObject
     *
     * @param anchor HATFrame in which this panel is connected
     * @param props  Properties needed when modifying attribute details
     * @param sdo    the attributable DataObject
     * @param name   the type name for the DataObject
     */
    public HATPayloadPanel(HATFrame anchor, Properties props, SimpleDataObject sdo, String name) {

        // The name argument is not used; the single DataObject is wrapped in a one-element array
        // so the rest of the class only deals with arrays.
        String sMethod = sClass + "(): ";
        log.debug(sMethod + "Initialising the Payload Panel - single DataObject passed");

        // Initialise class variables
        _frame = anchor;
        _props = props;

        // No parent SDO (null => top level)
        setParent(null, null);

        // Setup initial array
        _sdoArray = new SimpleDataObject[1];
        _sdoArray[0] = sdo;

        // Now set up the screen
        init();

        log.debug(sMethod + "Initialisation complete");
    }

    /**
     * Constructor panel passing only a SDO array
     *
     * @param anchor HATFrame in which this panel is connected
     * @param props  Properties needed when modifying attribute details
     * @param da     the attributable DataObject array
     * @param name   the type name for the DataObject array
     */
    public HATPayloadPanel(HATFrame anchor, Properties props, SimpleDataObject[] da, String name) {

        // Takes the caller's array as is, without copying it; a null array leaves the list
        // unpopulated and the list disabled.
        String sMethod = sClass + "(): ";
        log.debug(sMethod + "Initialising the Details Panel - array of DataObjects passed");

        // Initialise class variables
        _frame = anchor;
        _props = props;

        // No parent SDO (null => top level)
        setParent(null, null);

        // Setup initial array
        _sdoArray = da;

        init();

        log.debug(sMethod + "Initialisation complete");
    }

    /**
     * Setup the panel holding all PayloadPanel elements
     * Sub-panels must share the same root panel
     */
    public synchronized void setRootPanel() {
        log.debug(sClass + ".setRootPanel(): Setting the current panel to be the root");

        // Only the first panel to get here becomes root; later calls keep the existing root.
        if (_rootPanel == null) {
            _rootPanel = this;
            _isRootPanel=true;
        }
    }

    /**
     * If the SDO array referenced by this class comes from a component of the main SDO payload,
     * send a reference to the Panel Panel so that changes can be cascaded back up to the main SDO
     *
     * @param sdo
     * @param attr
     */
    public void setParent(SimpleDataObject sdo, String attr) {
        // Passing null for sdo makes isParent() false, which routes later array changes to the
        // patient panel.
        _sdoParent = sdo;
        _attrParent = attr;
    }

    /**
     * Returns a boolean to indicate if this PayloadPanel contains the child component of a parent SDO
     *
     * @return
     */
    public static boolean isParent() {
        return (_sdoParent != null);
    }

    /**
     * Updates the attribute's value in the parent SDO
     */
    private static void modifyParent() {

        try {
            // Writes the whole current array back as the attribute's value, so the parent sees
            // additions and removals made in this panel. Failures are only logged.
            _sdoParent.setAttributeValue(_attrParent, _sdoArray);
        } catch (Exception e) {
            log.error(sClass + "modifyParent(): Unable to update the DataObject payload: " + e.getMessage());
        }
    }

    /**
     * Panel setup
     */
    private void init() {
        String sMethod = sClass + ".init(): ";
        log.info(sMethod + "Initialising the GUI look and feel");

        // Ensure that the root panel is assigned
        setRootPanel();

        // Any exception here is logged as fatal and swallowed, which can leave the panel partly
        // built.
        try {
            // Set up the main panel
            setLayout(new BorderLayout());

            // Setup the popup menu before any table entries are created
            setupPopupMenu();

            // Create and setup the attribute table
            setupAttributeTable();
            setupDataObjectList();
            setupMainPanel();

            // Add the header and main panel
            add(HATFrame.getHeading("Payload Details", null, HAT_COLOUR_PAYLOAD), BorderLayout.NORTH);
            add(GUI_PATIENT_PAYLOAD_MAIN_PANEL, BorderLayout.SOUTH);

            // Populate the DataObject list and set the DO focus at the beginning of the array
            updateSDOSelectionList();
            // Selects the first entry; with an empty or null array, setSDOFocus only disables the
            // list.
            setSDOFocus(0);

        } catch (Exception e) { // Can't initialise the panel, something went horribly wrong
            log.fatal(sMethod + "Unable to initialise the display: " + e.getMessage());
        }
    }

    /**
     * Populates the list of DataObjects
     * TODO perform some check on null item data
     */
    public static void updateSDOSelectionList() {
        String sMethod = sClass + ".updateSDOSelectionList(): ";
        log.debug(sMethod + "Refreshing the payload list");

        // A null array leaves whatever entries the list already shows.
        if (_sdoArray == null) {
            log.debug(sMethod + "The patient's payload was empty");
        } else {
            Vector v = new Vector ();

            for (int i=0; i<_sdoArray.length; i++) {
                // Labels are position plus type name, e.g. index 2 of type Patient gives "SDO 2
                // (Patient)". A null element would throw here.
                v.add("SDO " + i + " (" + _sdoArray[i].getType().getName() + ")");
            }

            GUI_PATIENT_PAYLOAD_DATAOBJECT_LIST.setListData(v);

            log.debug(sMethod + v.size() + " DO's added to the list");
        }
    }

    /**
     * Clears the data object selection list
     */
    public void clearSelectionList() {
        log.debug(sClass + ".clearSelectionList(): Clearing the DataObject list");

        // Remove the current array from the display
        _sdoArray = new SimpleDataObject[0];
        // Index -1 takes the empty branch of setSDOFocus, which disables the list without touching
        // the table model.
        setSDOFocus(-1);
        _sdo=null;
    }

    public SimpleDataObject getActiveSDO() {
        // Assumes a list entry is selected whenever the array is non-empty; with no selection the
        // index is -1.
        return ((_sdoArray.length > 0) ? _sdoArray[GUI_PATIENT_PAYLOAD_DATAOBJECT_LIST.getSelectedIndex()] : null);
    }

    /**
     * Sets the focus to the SDO at index
     * Should use an SDO array as a parameter for this to work
     *
     * @param index SDO index in array
     */
    public void setSDOFocus(int index) {
        String sMethod = sClass + ".setSDOFocus(): ";
        log.debug(sMethod + "Setting focus to DataObject at index: " + index);

        // Get the current SDO
        if (_sdoArray != null && index >= 0 && index < _sdoArray.length) {
            _sdo = _sdoArray[index];

            // Menu state follows the type of whichever SDO is focused, so it changes as the user
            // moves through the list.
            enableValidatorMenu(_sdo.getType().getName());

            // Must run before the model is built, since the model takes _editableAttributes.
            getEditableAttributes();

            // Set up the table with the current SDO array
            GUI_PATIENT_PAYLOAD_ATTRIBUTE_TABLE.setModel(new HATTableModel(this, _sdo, _editableAttributes));
            // Must follow setModel: the new model rebuilds the column model, which drops
            // previously set header renderers and cell editors.
            setHeaderRenderer();
            setupTypeColumnEditor();

            // Finally set the focus to the selected index
            GUI_PATIENT_PAYLOAD_DATAOBJECT_LIST.setSelectedIndex(index);

        } else {
            log.debug(sMethod + "The patient's payload is empty");
        }

        // Disable the payload list if it is empty
        GUI_PATIENT_PAYLOAD_DATAOBJECT_LIST.setEnabled(_sdoArray != null && _sdoArray.length > 0);
        GUI_PATIENT_PAYLOAD_ATTRIBUTE_TABLE.repaint();
    }

    /**
     * Enables or disables the validator menu items depending on the validator class
     * configured for the SDO's type
     *
     * @param doType the type name used to find the validator in the properties file
     */
    private void enableValidatorMenu(String doType) {
        String sMethod = sClass + ".enableValidatorMenu(): ";
        // The validator is looked up under the type name plus "Validator", e.g. type "Patient"
        // uses the key "PatientValidator".
        String propKey = doType + "Validator";
        String propClass = _props.getProperty(propKey, null);

        // A missing key and a class that fails to load both disable the validate menus.
        if (propClass != null && classPresent(propClass)) {
            log.debug(sMethod + "Validator class [" + propClass + "] found. Enabling menus");
            HATFrame.GUI_MENU_PATIENT_VALIDATE.setEnabled(true);
            HATFrame.GUI_MENU_PATIENT_VALIDATEDISCHARGE.setEnabled(true);
        } else {
            log.debug(sMethod + "Validator class [" + propClass + "] not found. Disabling menus");
            HATFrame.GUI_MENU_PATIENT_VALIDATE.setEnabled(false);
            HATFrame.GUI_MENU_PATIENT_VALIDATEDISCHARGE.setEnabled(false);
        }
    }

    /**
     * Check if a class is loaded, return true if successfull - otherwise false
     *
     * @param strClass the class to load
     * @return boolean
     */
    private boolean classPresent(String strClass) {

        String sMethod = sClass + " classPresent()" + ": ";

        try {
            // Creates an instance rather than just loading the class, so the validator also needs
            // an accessible no-argument constructor. Any failure counts as absent.
            Class.forName(strClass).newInstance();
            log.debug(sMethod + "Validator class [" + strClass + "] loaded successfully");
            return true;
        } catch (Exception e) {
            log.error(sMethod + " Cannot load validator class [" + strClass + "]: " + e.getMessage());
            return false;
        }
    }

    /**
     * Clears all entries from the payload list
     */
    public void clearAttributeTable() {
        _sdo = null;
        _sdoArray = null;

        // Recreate the attribute table
        GUI_PATIENT_PAYLOAD_ATTRIBUTE_TABLE.setModel(new HATTableModel(this, _sdo, _editableAttributes));
        GUI_PATIENT_PAYLOAD_ATTRIBUTE_TABLE.repaint();
    }

    /**
     * Sets the table header to use this modified renderer instead of the default renderer.
     * NOTE: This method MUST be used after the table data has been modified (as the TableColumnModel
     * is updated with the modified data).
     */
    public static void setHeaderRenderer() {
        String sMethod = sClass + ".setHeaderRenderer(): ";
        log.debug(sMethod + "Setting header renderer");

        TableColumnModel tcm = GUI_PATIENT_PAYLOAD_ATTRIBUTE_TABLE.getColumnModel();
        log.debug(sMethod + "column count: " + tcm.getColumnCount());
        Enumeration eColumns = tcm.getColumns();
        while (eColumns.hasMoreElements()) {
            ((TableColumn) eColumns.nextElement()).setHeaderRenderer(new HATHeaderRenderer());
        }
    }

    /**
     * Removes an entry from the SDO list
     * TODO This should use an SDO array, add listener to screen
     *
     * @param index specifies which entry to remove
     */
    public void removeEntry(int index) {
        String sMethod = sClass + ".removeEntry(): ";
        log.info(sMethod + "Removing DataObject at index " + index + " from the list");

        try {
            // An index outside the array removes nothing but still marks the payload dirty below.
            // A null array throws, and the exception is caught and logged.
            if (index >= 0 && index < _sdoArray.length) {
                // Create a new array without the removed entry
                int i, ni;
                // Example: removing index 1 from [A, B, C] gives length 2 and newArray [A, C].
                int length = _sdoArray.length - 1;
                SimpleDataObject[] newArray = new SimpleDataObject[length];

                for (i = 0, ni = 0; i < _sdoArray.length; i++) {
                    if (i != index) {
                        newArray[ni] = _sdoArray[i];
                        ni++;
                    }
                }
                _sdoArray = newArray;
                log.debug(sMethod + "DataObject list updated");

                // Set the "to-be" focus to the end of the new array
                int index2 = (length > 0) ? length - 1 : -1;

                // Refresh the SDO selection list and the table content
                updateSDOSelectionList();
                setSDOFocus(index2);

                log.debug(sMethod + "Refreshing " + (isParent() ? "parent" : "current") + " DataObject list");
                // A child panel writes the shortened array back into its parent SDO; the root
                // panel hands it to the patient panel.
                if (isParent()) {
                    modifyParent();
                } else {
                    HATFrame.GUI_PATIENT_PANEL.modifyPatientList(_sdoArray);
                }
            }

            setDirty(true);
            log.debug(sMethod + "DataObject removed");

        } catch (Exception e) {
            log.error(sMethod + "Unable to remove the DataObject from the list: " + e.getMessage());
        }
    }

    /**
     * Adds an entry to the SDO list
     *
     * @param sdo DataOBject to be added to the list
     */
    public void addEntry(SimpleDataObject sdo) {
        String sMethod = sClass + ".addEntry(): ";
        log.info(sMethod + "Adding a DataObject to the list");

        try {
            int i;

            // Save a copy of the original list with length + 1 (new SDO)
            SimpleDataObject[] newArray = new SimpleDataObject[_sdoArray.length + 1];
            // After the loop, i equals the old length, e.g. 2 for an array of two, which is the
            // free slot in the new array of three.
            for (i = 0; _sdoArray.length > 0 && i < _sdoArray.length; i++) {
                newArray[i] = _sdoArray[i];
            }

            // Add new DO at end index (i = old length)
            newArray[i] = sdo;
            _sdoArray = newArray;

            // Set the SDO focus to the tail of the new SDO list (i = new length - 1)
            int index = newArray.length - 1;

            updateSDOSelectionList();
            setSDOFocus(index);

            log.debug(sMethod + "Refreshing " + (isParent() ? "parent" : "current") + " DataObject list");
            if (isParent()) {
                modifyParent();
            } else {
                HATFrame.GUI_PATIENT_PANEL.modifyPatientList(_sdoArray);
            }

            setDirty(true);
            log.debug(sMethod + "Added new DataOBject: " + sdo);

        } catch (Exception e) {
            log.error(sMethod + "Unable to add a new entry to the DataObject list: " + e.getMessage());
        }
    }

    /**
     * Sets up the new array for the root panel (if required)
     *
     * @param sdoArray
     */
    public static void setRootPanelArray(SimpleDataObject[] sdoArray) {

        log.debug(sClass + ".setRootPanelArray(): Refreshing the DataObject array for the root panel");

        // Only performs the update if the SDO has changed
        if (_sdoArray != sdoArray) {
            // Initialise the class variables
            _sdoArray = sdoArray;

            // Refresh the data display
            updateSDOSelectionList();
            // Always refocuses through the root panel, which must already be set; the array itself
            // is static, so this replaces it for every panel.
            _rootPanel.setSDOFocus(0);
        }
    }

    /*--------------------- Mouse Listeners -----------------------*/

    /**
     * Required to not trigger event on single click
     *
     * @param e event to capture
     * @return true if the user double clicks
     */
    boolean isDoubleClick(MouseEvent e) {
        // Exactly two clicks; a triple click does not count.
        return e.getClickCount() == 2;
    }

    /**
     * Returns true if the attribute is an array of DataObjects
     */
    public static boolean isDataObject(Object o) {
        // The null check is redundant with instanceof but harmless.
        return o != null && o instanceof DataObject[];
    }

    public static boolean isSimpleDataObject(Object o) {
        return o != null && o instanceof SimpleDataObject[];
    }

    /**
     * Used to determine if the attribute being clicked on is an DataObject
     *
     * @return
     */
    public static boolean isComplexAttribute(Object o) {
        // Either array form opens a sub-payload window when clicked.
        return isDataObject(o) || isSimpleDataObject(o);
    }

    /**
     * TODO Method should on the return from the child, set the flag for after
     * closure to update the PatientPanel
     *
     * @param e double click on a table cell
     */

    public void attributeTableClicked(MouseEvent e) {
        String sMethod = sClass + ".attributeTable(): ";
        log.debug(sMethod + "User clicked on the attribute table");

        int row = GUI_PATIENT_PAYLOAD_ATTRIBUTE_TABLE.getSelectedRow();
        // No selected row means the click landed outside the data rows.
        if (row < 0) return;

        // Get the reference to the ID and attribute array
        String name = (String) GUI_PATIENT_PAYLOAD_ATTRIBUTE_TABLE.getValueAt(row, getColumnIndex("Name"));
        Object value = GUI_PATIENT_PAYLOAD_ATTRIBUTE_TABLE.getValueAt(row, getColumnIndex("Value"));
        String type = (String) GUI_PATIENT_PAYLOAD_ATTRIBUTE_TABLE.getValueAt(row, getColumnIndex("Type"));

        // If no array exists and and a valid type has been selected, create a new array
        if (value == null && _props.getProperty(type) != null) {
            value = new SimpleDataObject[0];
            // The value is written to model column 1, which is taken to be the Value column.
            GUI_PATIENT_PAYLOAD_ATTRIBUTE_TABLE.setValueAt(value, GUI_PATIENT_PAYLOAD_ATTRIBUTE_TABLE.getSelectedRow(), 1);
        }

        if (isComplexAttribute(value)) { // Open a sub-payload window

            log.debug(sMethod + "Complex attribute found, starting a new window");
            SimpleDataObject[] sdoArray = null; //TODO Warning, this is a hack and may not work

            // If it is an array of DataObjects, convert to an SDO array
            if (isDataObject(value)) {
                try { //TODO The Inspector requires the attribute LOCATION and not the entire payload !!
                    sdoArray = HATFrame.convDOArray((DataObject[]) value);
                    // The converted SDO array replaces the original value in the current SDO, so
                    // later clicks take the SimpleDataObject[] path.
                    _sdo.setAttributeValue(name, sdoArray);
                } catch (Exception e3) {
                    log.error(sMethod + "Unable to convert the attribute to an array of DataObjects: " + e3.getMessage());
                    return;
                }
            } else {
                sdoArray = (SimpleDataObject[]) value;
            }

            // An empty array opens no window.
            if (sdoArray.length > 0) {
                try { // Start a new window
                    new Inspector(sdoArray, name).show();
                } catch (Exception e1) {
                    HATFrame.statusMessage("Unable to create a new window to display the attribute: " + e1.getMessage(), 4, sMethod);
                }
            }

        } // Not a complex object
    }

    /*---------------------------------- List Listeners ---------------------------------------*/

    // Listens for SDO array change
    public void valueChanged(ListSelectionEvent e) {
        // Any selection change, including one made from code, re-renders the table for the new
        // index.
        setSDOFocus(GUI_PATIENT_PAYLOAD_DATAOBJECT_LIST.getSelectedIndex());
    }

    // Listens for a single click on an SDO
    public void listClicked(MouseEvent e) {
        setSDOFocus(GUI_PATIENT_PAYLOAD_DATAOBJECT_LIST.getSelectedIndex());
    }

    /**
     * Return true if the patient has no payload
     *
     * @return
     */
    public boolean payloadIsEmpty() {
        // Null and zero-length arrays both count as empty.
        return (_sdoArray == null || _sdoArray.length == 0);
    }

    public static SimpleDataObject getSdo() {
        return _sdo;
    }

    public static SimpleDataObject[] getSdoArray() {
        return _sdoArray;
    }

    public static boolean isDirty() {
        return _dirty;
    }

    public static HATPatient getDirtyPatient() {
        return _dirtyPatient;
    }

    public static void setDirty(boolean dirty) {
        _dirty = dirty;
        // Records which patient and which array the dirty state belongs to, so a later save writes
        // that snapshot even after the selection moves. setDirty(false) overwrites them too.
        _dirtyPatient = HATFrame.GUI_PATIENT_PANEL.getActivePatient();
        _dirtySDOArray = _sdoArray;
    }

    /***************************************** Modification Methods ******************************************************/
    // TODO Modify the method to use a complex SimpleDataObject object (needed to support recursion)

    /**
     * Adds an attribute to the currently selected SimpleDataObject
     *
     * @param attribute   attribute name
     * @param value       attribute value
     * @param type        attribute type
     * @return boolean true if the attribute was added, otherwise false
     */
    public boolean addAttribute(String attribute, Object value, DOType type) {
        String sMethod = sClass + ".addAttribute(): ";
        log.info(sMethod + "Adding a new DataObject attribute: " + attribute);

        // Check for a selected SDO
        if (GUI_PATIENT_PAYLOAD_DATAOBJECT_LIST.getSelectedIndex() < 0) {
            HATFrame.messageBox("Please select a DataObject first");
            return false;
        }

        try {
            // Now apply the attribute to the table model
            _sdo.addAttributeValue(attribute, value, type);
            setDirty(true);

            log.debug(sMethod + "New attribute successfully added");

            return true;
        } catch (Exception e) {
            HATFrame.statusMessage("Failed to add new attribute: " + e.getMessage(), 4, sMethod);
            return false;
        }
    }

    /**
     * Removes the specified attribute from all DataObjects within a DataObject array
     *
     * @param attribute attribute name
     * @return boolean true if the attribute was removed, otherwise false
     */
    public boolean removeAttribute(String attribute) {
        String sMethod = sClass + ".removeAttribute(): ";
        log.info(sMethod + "Removing the DataObject attribute: " + attribute);

        // Check for a selected SDO
        if (GUI_PATIENT_PAYLOAD_DATAOBJECT_LIST.getSelectedIndex() < 0) {
            HATFrame.messageBox("Please select a DataObject first");
            return false;
        }

        try {
            // The factory applies the removal across every SDO in the array and returns the array
            // that replaces the current one; refocusing then rebuilds the table from it.
            _sdoArray = HATDOFactory.removeAttribute(_sdoArray, attribute);
            setSDOFocus(GUI_PATIENT_PAYLOAD_DATAOBJECT_LIST.getSelectedIndex());
            GUI_PATIENT_PAYLOAD_ATTRIBUTE_TABLE.repaint();
            setDirty(true);
            log.debug(sMethod + "Sucessfully removed the attribute");
            return true;

        } catch (Exception e) {
            log.error(sMethod + "Failed to remove the attribute: " + e.getMessage());
            return false;
        }
    }

    /**
     * Renames the specified attribute for all DataObjects within a DataObject array
     *
     * @param attribute_name_old attribute's old name
     * @param attribute_name_new attribute's nwe name
     * @return boolean true if the attribute was renamed, otherwise false
     */
    public boolean renameAttribute(String attribute_name_old, String attribute_name_new) {
        String sMethod = sClass + ".renameAttribute(): ";
        log.info(sMethod + "Renaming the DataObject attribute: " + attribute_name_old + " to " + attribute_name_new);

        // Check for a selected SDO
        if (GUI_PATIENT_PAYLOAD_DATAOBJECT_LIST.getSelectedIndex() < 0) {
            HATFrame.messageBox("Please select a DataObject first");
            return false;
        }

        try {
            // The rename is applied to every SDO in the array, like removeAttribute.
            _sdoArray = HATDOFactory.renameAttribute(_sdoArray, attribute_name_old, attribute_name_new);
            setSDOFocus(GUI_PATIENT_PAYLOAD_DATAOBJECT_LIST.getSelectedIndex());
            GUI_PATIENT_PAYLOAD_ATTRIBUTE_TABLE.repaint();
            setDirty(true);
            log.debug(sMethod + "Sucessfully renamed the attribute");
            return true;

        } catch (Exception e) {
            log.error(sMethod + "Failed to rename the attribute: " + e.getMessage());
            return false;
        }
    }

    /**
     * Changes the DOType for the specified DataObject attribute
     *
     * @param attribute attribute name
     * @param type      attribute type
     * @return boolean true if the attribute type was changed, otherwise false
     */
    public boolean setAttributeType(String attribute, DOType type) {
        String sMethod = sClass + ".setAttributeType(): ";
        log.info(sMethod + "Changing the DOType for the DataObject attribute: " + attribute + " to " + type.getName());

        // Check for a selected SDO
        if (GUI_PATIENT_PAYLOAD_DATAOBJECT_LIST.getSelectedIndex() < 0) {
            HATFrame.messageBox("Please select a DataObject first");
            return false;
        }

        try {
            // The type change is applied to every SDO in the array, like removeAttribute.
            _sdoArray = HATDOFactory.setAttributeType(_sdoArray, attribute, type);
            setSDOFocus(GUI_PATIENT_PAYLOAD_DATAOBJECT_LIST.getSelectedIndex());
            GUI_PATIENT_PAYLOAD_ATTRIBUTE_TABLE.repaint();
            setDirty(true);
            log.debug(sMethod + "Sucessfully changed the DOType for the attribute");
            return true;

        } catch (Exception e) {
            HATFrame.statusMessage("Failed to change the DOType for the attribute: " + e.getMessage(), 4, sMethod);
            return false;
        }
    }

    /********************************* Menu Bar Methods *********************************************/

    // Saves the payload of the modified patient to the database
    public void savePayload() {
        String sMethod = sClass + ".savePayload(): ";
        log.info(sMethod + "Saving the payload to the database");

        // Saving needs a recorded patient and a non-empty snapshot from the last setDirty call.
        if (_dirtyPatient != null && _dirtySDOArray.length != 0) {
            try {
                HATPatient patient = _dirtyPatient;
                // The patient's array is replaced first so that getDOXML serialises the edited
                // payload.
                patient.setSimpleDataObjectArray(_dirtySDOArray);

                // Create database entry
                String dbCall = "DBusMH_UpdatePatient @patientID=?, @payload=?";
                PreparedStatement pStmt = HATFrame.getDB().getPrepStmt(dbCall);
                pStmt.setInt(1, patient.getPatientID());
                pStmt.setString(2, patient.getDOXML());

                // Update the database
                if (!HATFrame.getDB().sqlUpdate(pStmt, true)) {
                    HATFrame.statusMessage("Failed to save the payload: " + HATFrame.getDB().getError(), 4, sMethod);
                    return;
                }
                HATFrame.statusMessage("Payload details saved to the database", 0, sMethod);

            } catch (Exception e) {
                HATFrame.statusMessage("Unexpected exception occurred: " + e.getMessage(), 4, sMethod);
                return;
            }
            // The dirty flag is cleared only once the update succeeded.
            setDirty(false);

        } else {
            HATFrame.statusMessage("No details to save", 0, sMethod);
        }
    }

    /**
     * Sets up the TableColumn editor for type
     */
    private static void setupTypeColumnEditor() {
        String sMethod = sClass + ".setupTypeColumnEditor(): ";
        log.debug(sMethod + "Initialising Type column editor");

        try {
            // The combo box offers only the types listed in HAT_VALID_DO_TYPES.
            JComboBox cb = new JComboBox(HAT_VALID_DO_TYPES);

            // Runs after every model change, because a rebuilt column model loses the previous
            // editor. Without a "Type" column no editor is set.
            if (GUI_PATIENT_PAYLOAD_ATTRIBUTE_TABLE.getColumnCount() > 0) {
                int column = getColumnIndex("Type");
                if (column != -1)
                    GUI_PATIENT_PAYLOAD_ATTRIBUTE_TABLE.getColumnModel().getColumn(column).setCellEditor(new DefaultCellEditor(cb));
            }
        } catch (Exception e) {
            log.fatal(sMethod + "Unable to set up the Type column editor: " + e.getMessage());
        }
    }


    /**
     * Creates the display components for the selected SDO attributes
     */
    private void setupAttributeTable() {
        String sMethod = sClass + ".setupAttributeTable(): ";
        log.debug(sMethod + "Creating attribute table");

        // Check if the table already exists
        if (GUI_PATIENT_PAYLOAD_ATTRIBUTE_TABLE != null) {
            return;
        }

        try {
            GUI_PATIENT_PAYLOAD_ATTRIBUTE_TABLE = new JTable();
            GUI_PATIENT_PAYLOAD_ATTRIBUTE_TABLE.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
            GUI_PATIENT_PAYLOAD_ATTRIBUTE_TABLE.setSelectionMode(ListSelectionModel.SINGLE_SELECTION); // which allows only one row to be selected
            GUI_PATIENT_PAYLOAD_ATTRIBUTE_TABLE.setOpaque(true); // report this component as opaque (ensures all pixels are rendered)
            // The listener is tied to this panel and the popup that exists now; tag 1 marks table
            // clicks, while the list uses 0.
            GUI_PATIENT_PAYLOAD_ATTRIBUTE_TABLE.addMouseListener(new HATMouseListener(this, GUI_POPUP_MENU, 1));

            // Set the default cell renderer
            GUI_PATIENT_PAYLOAD_ATTRIBUTE_TABLE.setDefaultRenderer(Object.class, new HATCellRenderer());

            // Display the Attributable data in a Scroll Panel (combine Table in a scroll pane)
            GUI_PATIENT_PAYLOAD_ATTRIBUTE_SCROLLER.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
            GUI_PATIENT_PAYLOAD_ATTRIBUTE_SCROLLER.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
            GUI_PATIENT_PAYLOAD_ATTRIBUTE_SCROLLER.setBackground(HAT_COLOUR_PAYLOAD);
            GUI_PATIENT_PAYLOAD_ATTRIBUTE_SCROLLER.getViewport().setBackground(HAT_COLOUR_PAYLOAD);
            GUI_PATIENT_PAYLOAD_ATTRIBUTE_SCROLLER.getViewport().add(GUI_PATIENT_PAYLOAD_ATTRIBUTE_TABLE, null);
            GUI_PATIENT_PAYLOAD_ATTRIBUTE_SCROLLER.addMouseListener(new HATMouseListener(GUI_POPUP_MENU));

        } catch (Exception e) { // Unable to create the attribute panel
            log.error(sMethod + "Unable to create the attributes table: " + e.getMessage());
        }
    }

    /**
     * Creates the display components for the list of SDOs
     */
    private void setupDataObjectList() {
        String sMethod = sClass + "setupDataObjectList(): ";
        log.debug(sMethod + "Creating the DataObject list");

        try {
            // Set up the JList panel
            GUI_PATIENT_PAYLOAD_DATAOBJECT_LIST_PANEL.add(GUI_PATIENT_PAYLOAD_DATAOBJECT_LIST, BorderLayout.CENTER);
            GUI_PATIENT_PAYLOAD_DATAOBJECT_LIST_PANEL.add(GUI_PATIENT_PAYLOAD_BUTTONS_PANEL, BorderLayout.SOUTH);
            GUI_PATIENT_PAYLOAD_DATAOBJECT_LIST.setBackground(HAT_COLOUR_PAYLOAD);
            GUI_PATIENT_PAYLOAD_DATAOBJECT_LIST.addMouseListener(new HATMouseListener(this, GUI_POPUP_MENU, 0));
            GUI_PATIENT_PAYLOAD_DATAOBJECT_LIST.addListSelectionListener(this);

            // Set up the scroll panel
            GUI_PATIENT_PAYLOAD_DATAOBJECT_LIST_SCROLLER.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            GUI_PATIENT_PAYLOAD_DATAOBJECT_LIST_SCROLLER.setMinimumSize(new Dimension(24, 54));
            GUI_PATIENT_PAYLOAD_DATAOBJECT_LIST_SCROLLER.getViewport().add(GUI_PATIENT_PAYLOAD_DATAOBJECT_LIST_PANEL);

        } catch (Exception e) { // Unable to create the SDO selection panel
            log.error(sMethod + "Unable to create the DataObject list: " + e.getMessage());
        }
    }

    /**
     * Adds the DataObject list and DataObject attribute table to the main display
     */
    private void setupMainPanel() {
        String sMethod = sClass + ".setupMainPanel(): ";
        log.debug(sMethod + "Creating the main panel");

        try {
            // Set up the split panel property values
            GUI_PATIENT_PAYLOAD_SPLITTER.setDividerLocation(150);

            // Add the components to the splitter
            GUI_PATIENT_PAYLOAD_SPLITTER.add(GUI_PATIENT_PAYLOAD_ATTRIBUTE_SCROLLER, JSplitPane.RIGHT);
            GUI_PATIENT_PAYLOAD_SPLITTER.add(GUI_PATIENT_PAYLOAD_DATAOBJECT_LIST_SCROLLER, JSplitPane.LEFT);

            // Finally add all the components to the main display
            GUI_PATIENT_PAYLOAD_MAIN_PANEL.add(GUI_PATIENT_PAYLOAD_SPLITTER, BorderLayout.CENTER);

        } catch (Exception e) {
            log.error(sMethod + "Unable to create the main panel: " + e.getMessage());
        }
    }

    // Gets the column index used in TableModelEvents
    private static int getColumnIndex(String name) {
        // Returns the first column whose header equals name, or -1 when none does.
        TableColumnModel tcm = GUI_PATIENT_PAYLOAD_ATTRIBUTE_TABLE.getColumnModel();
        int i = 0, output = -1;
        while (i < tcm.getColumnCount() && output == -1) {
            if ((tcm.getColumn(i).getHeaderValue().equals(name))) {
                output = i;
            }
            i++;
        }
        return output;
    }

    /*************************************** Sets up the Popup Menu system *****************************************************/

    /**
     * Creates the popup menu
     */
    private void setupPopupMenu() {
        log.debug(sClass + ".setupPopupMenu(): Creating the popup menu");

        // Initialise the menu options
        GUI_MENU_PAYLOAD_SAVE = new HATMenuActionListener(this, "Save Payload");
        GUI_MENU_ATTRIBUTE_ADD = new HATMenuActionListener(this, "Add Attribute");
        GUI_MENU_ATTRIBUTE_EDIT = new HATMenuActionListener(this, "Edit Attribute");
        GUI_MENU_ATTRIBUTE_REMOVE = new HATMenuActionListener(this, "Remove Attribute");
        GUI_MENU_DATAOBJECT_ADD = new HATMenuActionListener(this, "Add DataObject");
        GUI_MENU_DATAOBJECT_REMOVE = new HATMenuActionListener(this, "Remove DataObject");

        // Enable the menu options depending on user authorisation level
        GUI_MENU_PAYLOAD_SAVE.setEnabled(_frame.getUser().isController());
        GUI_MENU_DATAOBJECT_ADD.setEnabled(_frame.getUser().isController());
        GUI_MENU_DATAOBJECT_REMOVE.setEnabled(_frame.getUser().isController());
        GUI_MENU_ATTRIBUTE_ADD.setEnabled(_frame.getUser().isAdmin());
        GUI_MENU_ATTRIBUTE_EDIT.setEnabled(_frame.getUser().isAdmin());
        GUI_MENU_ATTRIBUTE_REMOVE.setEnabled(_frame.getUser().isAdmin());

        // Popup menu construction
        GUI_POPUP_MENU = new HATPopupMenu(0);
        GUI_POPUP_MENU.setInvoker(this);
        addMouseListener(new HATMouseListener(GUI_POPUP_MENU));
    }

    // Menu bar handler actions
    public void jMenuPayloadSave_actionPerformed(ActionEvent e) {
        String sMethod = sClass + ".PayloadSave(): ";
        log.debug(sMethod + "Saving DataObject and Attributes to the database");
        savePayload();
    }

    public void addDataObject() {
        log.debug( sClass + ".DataObjectAdd(): Adding new DataObject to the payload");

        // The new entry is an empty clone of the focused SDO, so it has the same type. With none in
        // focus (an empty payload) it is an empty String-typed SDO, as the frame's first payload.
        addEntry(getSdo() == null ? new SimpleDataObject(SDOType.STRING) : (SimpleDataObject) getSdo().cloneEmpty());

    }

    public void removeDataObject() {
        String sMethod = sClass + ".DataObjectRemove(): ";

        log.debug(sMethod + "Removing DataObject from the payload");

        SimpleDataObject[] sdoArray_old = _sdoArray;

        if (sdoArray_old != null && sdoArray_old.length > 0) {

            // If the SDO array has only one element and it is the last array on the root branch
            if (sdoArray_old.length == 1 && _isRootPanel && HATPatientPanel._patientList.size()>0) {
                // can't remove last array on root level
                HATFrame.messageBox("No empty DataObject arrays on root level !");

            } else {
                // Ok, proceed as normal
                removeEntry(GUI_PATIENT_PAYLOAD_DATAOBJECT_LIST.getSelectedIndex());
            }
        }
        // Logged after the removal, so this shows the entry selected afterwards.
        log.debug(sMethod + "Removed the DataObject: " + GUI_PATIENT_PAYLOAD_DATAOBJECT_LIST.getSelectedValue());
    }

    public void addAttribute() {
        String sMethod = sClass + ".addAttribute(): ";
        log.debug(sMethod + "Adding new attribute to: " + GUI_PATIENT_PAYLOAD_DATAOBJECT_LIST.getSelectedValue());

        // Adds a String attribute named "NewAtt" with no value to the focused SDO only.
        addAttribute("NewAtt", null,new SDOType("String"));

        // Update the current panel
        setSDOFocus(GUI_PATIENT_PAYLOAD_DATAOBJECT_LIST.getSelectedIndex());

        // Start editing the name of the last (new) attribute
        int row = GUI_PATIENT_PAYLOAD_ATTRIBUTE_TABLE.getRowCount() - 1;
        int column = getColumnIndex("Name");
        GUI_PATIENT_PAYLOAD_ATTRIBUTE_TABLE.changeSelection(row, column, false, false);
        GUI_PATIENT_PAYLOAD_ATTRIBUTE_TABLE.editCellAt(row, column);

    }

    public void editAttribute() {
        String sMethod = sClass + ".AttributeEdit(): ";
        log.debug(sMethod + "Edit attribute");

        if (isAttributeSelected("Please select an attribute to edit")) {
            // Get the current table selection cell
            int row = GUI_PATIENT_PAYLOAD_ATTRIBUTE_TABLE.getSelectedRow();
            int column = GUI_PATIENT_PAYLOAD_ATTRIBUTE_TABLE.getSelectedColumn();

            // Engage the edit attribute cell
            GUI_PATIENT_PAYLOAD_ATTRIBUTE_TABLE.editCellAt(row, column);
        }
    }

    public void removeAttribute() {
        String sMethod = sClass + ".removeAttribute(): ";
        log.debug(sMethod + "Removing attribute from: " + GUI_PATIENT_PAYLOAD_DATAOBJECT_LIST.getSelectedValue());

        // Check for a selected attribute
        if (isAttributeSelected("Please select an attribute to remove")) {
            // Get the current attribute row
            int row = GUI_PATIENT_PAYLOAD_ATTRIBUTE_TABLE.getSelectedRow();
            String attribute = (String) GUI_PATIENT_PAYLOAD_ATTRIBUTE_TABLE.getValueAt(row, getColumnIndex("Name"));
            removeAttribute(attribute);
        }
    }

    private boolean isAttributeSelected(String message) {
        // Get the current table selection cell
        int row = GUI_PATIENT_PAYLOAD_ATTRIBUTE_TABLE.getSelectedRow();
        int column = GUI_PATIENT_PAYLOAD_ATTRIBUTE_TABLE.getSelectedColumn();

        // Needs both a row and a column selected; a null or empty message suppresses the dialog.
        if (row < 0 || column < 0) {
            // Check for a message string
            if (message != null && !message.equals(""))
                HATFrame.messageBox(message);

            return false;
        }
        return true;
    }

    /*************************************************************** Other Methods *****************************************************************************/

    /**
     * Checks to see if the previous patient has had any payload details modified
     */
    public void checkForSave() {
        // Check if the user has modified the patient's payload
        if (isDirty()) {
            if (HATFrame.yesNoDialog("The previous patient's payload details have been modified. Do you want to save them?")) {
                savePayload();
            } else {
                // Declining reloads patients to discard the unsaved edits. The flag is cleared
                // directly, so _dirtyPatient and _dirtySDOArray keep their old values.
                _frame.loadPatientsFromHospital(true);
                _dirty = false;
            }
        }
    }

    private void getEditableAttributes()
    {
        String sMethod = sClass + ".getEditableAttributes(): ";

        try {
            String role = _frame.getUser().getUserRole();
            String type = _sdo.getType().getName();

            log.debug(sMethod + "Getting list of the editable attributes for role: " + role + "; DO type:" + type);
            // Only database authorisation fetches the list; otherwise the previous value is kept.
            if (_frame.getAuthorisationMethod().equals("database"))
                _editableAttributes = HATDatabaseLogin.getEditableAttributes(role,type);
        }
        catch (Exception e)
        {
            log.debug(sMethod + "Failed to get editable attributes: " + e.getMessage());
            // Any failure, including a missing SDO, clears the list rather than keeping the
            // previous one.
            _editableAttributes = null;
        }
    }
}
