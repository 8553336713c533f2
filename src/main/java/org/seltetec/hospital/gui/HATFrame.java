package org.seltetec.hospital.gui;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;
import org.seltetec.dataobjects.DataObject;
import org.seltetec.dataobjects.SDOType;
import org.seltetec.dataobjects.SimpleDataObject;
import org.seltetec.hospital.HAT;
import org.seltetec.hospital.HATConstants;
import org.seltetec.hospital.HATPatient;
import org.seltetec.hospital.HATPatientFilter;
import org.seltetec.hospital.HATPatientLoader;
import org.seltetec.hospital.authorisation.HATDatabaseLogin;
import org.seltetec.hospital.authorisation.HATUser;
import org.seltetec.hospital.helpers.HATDatabase;
import org.seltetec.hospital.helpers.HATValidator;
import org.seltetec.hospital.listeners.HATMenuActionListener;
import org.seltetec.hospital.plugins.HATPluginIF;

/**
 * Main frame of the Hospital Administration Tool GUI.
 */
public class HATFrame extends JFrame implements HATConstants
{

    /**
     * Logger for this class
     */
    static Logger log = Logger.getLogger(HATFrame.class.getName());

	/** A variable for this class used to report in log messages */
	static String sClass = "HATFrame";

	/** The running state set to true when the application is running */
	private static boolean _running = false;

	/** The main application frame title */
	private static String _title = "Hospital Administration Tool (H.A.T.)";

	/** The main frame icon */
	public static ImageIcon _icon = null;
	private static String  _iconFile = "org/seltetec/hospital/images/hat.gif";

	/** JDBC Database Driver */
	private static String _dbDriver = "";
	/** JDBC Connection URL */
	private static String _dbConnection = "";
	/** Database username */
	private static String _dbUser = "";
	/** Database password */
	private static String _dbPassword = "";
	/** Database name */
	private static String _dbDatabaseName = "";
	/** Database hospital table name */
	private static String _dbHospitalTableName = null;
	/** Database maximum row limit (set 0 for all rows) */
	public int _dbRowLimit = 100;
	/** Number of patients loaded with full data before switching to fast loading */
	private static int _dbSlowLoadLimit = 0;


	/** The user information and permissions authorised by the login method */
	private HATUser _userData = null;

	/** The method used to authenticate the user */
	private String _authorisationMethod = "database";

	/** The background loader used to upload patients from the hospital in a background thread */
	private static HATPatientLoader _hLoader = null;
	/** Instantiated database connection object */
	private static HATDatabase _db = null;

	/** The properties loaded from the user-specified properties file */
	private static Properties _props = null;

	/* ------------------------------------- Start of GUI Elements ------------------------------ */

	/** Root border layout for the panel */
	BorderLayout GUI_BORDER = new BorderLayout();

	/** Contains the extra patient details */
	HATPatientDetailsPanel GUI_PATIENT_DETAILS_PANEL = null;
	/** The payload editing panel */
	HATPayloadPanel GUI_PAYLOAD_DETAILS_PANEL = null;
	/** The panel holding the list of patients */
	static HATPatientPanel GUI_PATIENT_PANEL = null;

	/** The main details panel which contains the details and payload panels */
	JPanel GUI_DETAILS_PANEL = new JPanel();
	/** Contents panel */
	JPanel GUI_CONTENT_PANEL;

	/** The scrolpane containing the patient panel */
	JScrollPane GUI_PATIENT_PANEL_SCROLLER = new JScrollPane();

	/** The verticle splitter */
	JSplitPane GUI_VERTICAL_SPLITTER = new JSplitPane();

	/** Menu bar */
	JMenuBar GUI_MENUBAR = new JMenuBar();

	/** FILE menu */
	JMenu GUI_MENU_FILE = new JMenu();
	/** HELP menu */
	JMenu GUI_MENU_HELP = new JMenu();
	/** PATIENT menu */
	JMenu GUI_MENU_PATIENT = new JMenu();
	/** ADMIN menu */
	JMenu GUI_MENU_ADMIN = new JMenu();

	/** HELP=>ABOUT - displays a litle about style dialog */
	static HATMenuActionListener GUI_MENU_HELP_ABOUT = null;
	/** FILE=>Choose Hospital - selects the hospital to connect to */
	static HATMenuActionListener GUI_MENU_FILE_CHOOSEHOSPITAL = null;
	/** FILE=>Load From Hospital - displays a dialog requesting a limit of how many rows of patients should be loaded in */
	static HATMenuActionListener GUI_MENU_FILE_LOADFROMHOSPITAL = null;
	/** FILE=>Refresh Patient List - clears the patient list and reloads it from the database */
	static HATMenuActionListener GUI_MENU_FILE_REFRESHPATIENTLIST = null;
	/** FILE=>Clear Hospital - clears the patient list (without deleting patients from the database) */
	static HATMenuActionListener GUI_MENU_FILE_CLEARHOSPITALLIST = null;
	/** FILE=>Exit - shutdown HAT */
	static HATMenuActionListener GUI_MENU_FILE_EXIT = null;

	/** PATIENT=>Validate + Discharge - validate the data and mark the patient for discharge */
	public static HATMenuActionListener GUI_MENU_PATIENT_VALIDATEDISCHARGE = null;
	/** PATIENT=>Validate - check that all DataObjects for the patient are valid */
	public static HATMenuActionListener GUI_MENU_PATIENT_VALIDATE = null;
	/** PATIENT=>Delete All Loaded Patients from Hospital */
	static HATMenuActionListener GUI_MENU_PATIENT_DELETEALLLOADEDPATIENTS = null;
	/** PATIENT=>Delete - Delete the selected patient entries from the database */
	static HATMenuActionListener GUI_MENU_PATIENT_DELETEFROMHOSPITAL = null;
	/** PATIENT=>Discharge - Mark patient for discharge from the hospital */
	static HATMenuActionListener GUI_MENU_PATIENT_DISCHARGE = null;
	/** PATIENT=>Admit - Reset the patient status / admit the patient */
	static HATMenuActionListener GUI_MENU_PATIENT_ADMIT = null;
	/** PATIENT=>ReAdmit - Re-admit the patient */
	static HATMenuActionListener GUI_MENU_PATIENT_READMIT = null;

	/** ADMIN=>Roles - Opens the Roles frame to manage users, roles and attributes */
	static HATMenuActionListener GUI_MENU_ADMIN_ROLES = null;
	/** ADMIN=>Attributes - Opens the attributes frame to manage the editable DataObject attributes */
	static HATMenuActionListener GUI_MENU_ADMIN_ATTRIBUTES = null;

	/** The status bar at the bottom of the frame */
	static JLabel GUI_STATUSBAR = new JLabel();

	/* -------------------------------------- End of GUI Elements ------------------------------- */

	/**
	 * HATFrame constructor which reads the database settings, authenticates the user,
	 * builds the GUI and starts loading the hospital.
	 */
	public HATFrame(Properties props)
	{
		final String sSubClass = "(): ";
		final String sMethod = sClass + sSubClass;

        log.info(sMethod + "Initialising the main application GUI");

		// Stored first because the login dialog in getDatabaseProperties starts from these
		// properties and replaces them.
		_props = props;
		// Order matters here. authenticateUser reads HAT.loginUser from the properties the login
		// dialog returns. Window events must be enabled for processWindowEvent to see a close. The
		// menus built in createFrameElementsAndLayout must exist before their permissions are set,
		// and loading needs the patient panel.
		try {
			// Initialise the database parameters from the properties
			getDatabaseProperties();

			// Get the authenticated user's information
			authenticateUser();

			// Initialise the icon(s)
			getIconProperties();

			// Enable events on the GUI
			enableEvents(AWTEvent.WINDOW_EVENT_MASK);
			// Create the basic GUI elements and layout
			createFrameElementsAndLayout();
			// Adjust the title string
			adjustTitleString();
			// Handle user permissions for the menus;
			adjustMenuItemsForUserPermissions();

			// Reached only if every step succeeded. Any exception is only logged as fatal, so
			// construction completes with _running still false. Set before the load starts,
			// because the loading loop stops when _running is false.
			_running = true;
			// Load the hospital
			loadHospital(_dbRowLimit, null);

            log.debug(sMethod + "Main frame initialised");
		}
		catch (Exception e) {
            log.fatal(sMethod + "Failed to initialise the main HATFrame: " + e.getMessage());
		}
	}

	/**
	 * Get the database connection object used by HAT.
	 * @return
	 */
	public static HATDatabase getDB()
	{
		return _db;
	}

	/**
	 * Get the application properties
	 * @return
	 */
	public static Properties getProps()
	{
		return _props;
	}

	/**
	 * Reset the focus on the top of the patient list
	 */
	public static void resetPatientListFocus()
	{
		GUI_PATIENT_PANEL.setPatientListFocus(0);
	}

	/** 
	 * Builds a title string to show in the top panel of the application.
	 */
	private void  adjustTitleString ()
	{
		// Needs _userData, so this runs only after authenticateUser.
		_title = "Hospital Administration Tool (H.A.T.)   " + 
		"User:  " + _userData.getUserName() +
		"   Role:  " + _userData.getUserRole() +
		"   Hospital:  " + _dbDatabaseName;
		this.setTitle(_title);
	}

	/**
	 * Enables menu items by role. Managers get Validate + Discharge and Delete From Hospital.
	 * Controllers get Discharge, Admit, Re-Admit and Delete All Loaded Patients. The security role
	 * gets both Admin items, and isAdmin is only logged. Needs setupMenus to have run and
	 * _userData to be set.
	 */
	public void adjustMenuItemsForUserPermissions()
	{
		final String sSubClass = ".adjustMenuItemsForUserPermissions(): ";
		final String sMethod = sClass + sSubClass;

		log.debug(sMethod + "Adjusting the menus for user permissions");

		// Ensure the basic options are enabled for all users
		GUI_MENU_FILE_LOADFROMHOSPITAL.setEnabled(true);
		GUI_MENU_FILE_REFRESHPATIENTLIST.setEnabled(true);
		GUI_MENU_PATIENT_VALIDATE.setEnabled(true);
		GUI_MENU_FILE_CLEARHOSPITALLIST.setEnabled(true);
		GUI_MENU_FILE_CHOOSEHOSPITAL.setEnabled(true);

		// Adjust the menu items for the user role items
		log.debug(sMethod + "Is manager: " + _userData.isManager());
		GUI_MENU_PATIENT_VALIDATEDISCHARGE.setEnabled(_userData.isManager());
		GUI_MENU_PATIENT_DELETEFROMHOSPITAL.setEnabled(_userData.isManager());

		log.debug(sMethod + "Is controller: " + _userData.isController());
		GUI_MENU_PATIENT_DISCHARGE.setEnabled(_userData.isController());
		GUI_MENU_PATIENT_READMIT.setEnabled(_userData.isController());
		GUI_MENU_PATIENT_ADMIT.setEnabled(_userData.isController());
		GUI_MENU_PATIENT_DELETEALLLOADEDPATIENTS.setEnabled(_userData.isController());

		log.debug(sMethod + "Is admin: " + _userData.isAdmin());
		log.debug(sMethod + "Is security: " + _userData.hasSecurityRole());
		GUI_MENU_ADMIN_ROLES.setEnabled(_userData.hasSecurityRole());
		GUI_MENU_ADMIN_ATTRIBUTES.setEnabled(_userData.hasSecurityRole());
	}

	/**
	 * Frame creation and layout helper method which creates the assembles all of the frame elements and adds to
	 * the frame's layout panel.
     *
     * @throws Exception
	 */
	private void createFrameElementsAndLayout() throws Exception
	{
		final String sSubClass = ".createFrameElementsAndLayout(): ";
		final String sMethod = sClass + sSubClass;

		log.debug(sMethod + "Creating the GUI frame components and layout");

		// Create the menu-bar and menus
		setupMenus();

		// Setup the contents panel
		setupContentsPanel();
		// Runs after the menu bar and both panels exist, since each plugin's initialize receives
		// them.
		setupPluggins();

		// Initialise the component states
        GUI_PAYLOAD_DETAILS_PANEL.clearSelectionList();
		this.setSize(new Dimension(850, 675));
		this.setTitle(_title);

		// Initialise the status bar
		statusMessage(" ", -1, null);

		// Needs getIconProperties to have set _icon.
		this.setIconImage(_icon.getImage());

		log.debug(sMethod + "GUI created successfully");
	}

	/**
	 * Instantiate an HATPluginIF
	 * 
	 * @param className Fully package qulifed clss name of HATPlugInIF

	 * @return HATPluginIF Instantiated instance of an HATPluginIF
	 */
	public HATPluginIF loadPlugin(String className)
	{
		final String sSubClass = ".loadPluggin(): ";
		final String sMethod = sClass + sSubClass;
		String sError = "";

		HATPluginIF plugin = null;

		log.info(sMethod + "Loading user plugins");

		// A null or empty name returns null without any message.
		if (className != null && className.length() > 0) {
			try {
				log.info(sMethod + "Class loader: " + className);
				// Class.forName uses this class's loader, and newInstance needs an accessible
				// no-argument constructor. A class that is not a HATPluginIF fails the cast with
				// ClassCastException.
				plugin = (HATPluginIF) Class.forName(className).newInstance();
				return plugin;

			} catch (ClassCastException ce) {
				sError = "Class doesn't implement HATPlugInIF (" + className + "): " + ce.getMessage();

			} catch (NoClassDefFoundError ne) {
				sError = "Unable to load/instantiate class (" + className + "): " + ne.getMessage();

			} catch (ClassNotFoundException ce) {
				sError = "Unable to load/instantiate class (" + className + "): " + ce.getMessage();

			} catch (Exception e) {
				sError = "Unexpected Exception - loading class (" + className + "): " + e.getMessage();

			}
			// Every failure is shown at level 4, which logs it as fatal and opens a dialog, and
			// null is returned.
			if (!sError.equals("")) {
				// There was an exception - show the error!
				statusMessage(sError, 4, sMethod);
			}
		}
		return null;
	}

	/**
	 * Stop the application gracefully and close the database - close the window gracefully.
	 */
	public void exitApplication()
	{
        // Unsaved payload edits are checked before HAT.stopApplication is called.
        log.info(sClass + ".exitApplication(): Stopping HAT application");

		// Check if any payload is selected to be edited and save any changes
		GUI_PAYLOAD_DETAILS_PANEL.checkForSave();

		// Stop and exit the application
		HAT.stopApplication(0);
	}

	/**
	 * Safely shut down the application in a controlled manner
	 */
	public void terminate()
	{
        log.debug(sClass + ".terminate(): Terminating the application");

		// Cleared before the join so the loading loop, which tests _running for each row, can
		// stop. The wait is capped at 3 seconds, and an interrupt just moves on to the disconnect.
		_running = false;
		if (_hLoader != null && _hLoader.isAlive()) {
			try {
				_hLoader.join(3000);
			} catch (InterruptedException ie) {
			}
		}
		// Disconnect but don't delete the connections!
		_db.disconnect(false);
	}

	/**
	 * Display information about the HAT
	 */
	public void about()
	{
		final String sSubClass = ".about(): ";
		final String sMethod = sClass + sSubClass;

		log.debug(sMethod + "Displaying help dialog");

		String title = "Hospital Administration Tool (H.A.T.)";

		String stuff = "Username:\t\t\t" + _userData.getUserName() +
		"\nApplication role:\t\t" + _userData.getUserRole() +
		"\nMember of security role:\t" + _userData.hasSecurityRole() +
		"\nAuthorisation method:\t\t" + _authorisationMethod +
		"\nHospital:\t\t\t" + _dbDatabaseName +
		"\nHospital table:\t\t\t" + _dbHospitalTableName +
		"\nJDBC driver:\t\t\t" + _dbDriver +
		"\nConnection URL:\t\t\t" + _dbConnection;

		JTextArea desc = new JTextArea();
		desc.setEditable(false);
		desc.setOpaque(false);
		desc.setAlignmentY(JTextArea.TOP_ALIGNMENT);
		desc.setText(stuff);
		JOptionPane.showMessageDialog(null, desc, title, JOptionPane.PLAIN_MESSAGE, _icon);
	}

	/**
	 * Handle the custom window closing event
	 */
	protected void processWindowEvent(WindowEvent e)
	{
		// The default handling runs first. On closing, exitApplication gives the payload panel a
		// chance to save before the application stops.
		super.processWindowEvent(e);
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			exitApplication();
		}
	}

	/**
	 * Load all patients from the hospital into the list
	 */
	public void loadPatientsFromHospital()
	{
		loadPatientsFromHospital(false);
	}

	/**
	 * Load all patients from the hospital into the list
	 */
	public void loadPatientsFromHospital(boolean bUseProperties)
	{
		final String sSubClass = ".FileLoadFromHospital(): ";
		final String sMethod = sClass + sSubClass;

        log.info(sMethod + "Loading patients from the hospital database");

		String message = null;
		try {
			String rowLimit = "";
			String defaultValue = String.valueOf(_dbRowLimit);

			if (bUseProperties) {
				// The stored property, defaulting to "100", is used instead of asking the user.
				rowLimit = _props.getProperty("HAT.dbRowLimit", "100");

			} else {
				// Display a dialog requesting a limit of how
				// many rows of patients should be loaded in
				rowLimit =
					(String) JOptionPane.showInputDialog(
							null,
							"Row Limit (0=all)",
							"Enter a database row limit",
							JOptionPane.QUESTION_MESSAGE,
							null, // message icon
							null, // selection values null=text field
							"" + defaultValue);
			}

			// Check if the user cancelled the dialog
			if (rowLimit == null || rowLimit.length() < 1) {
				// Cancel or an empty entry leaves both the limit and the list unchanged.
				return;
			}

			// Check if the user-entered value is a valid integer
			int newLimit = Integer.parseInt(rowLimit);
			// 0 means all rows. A negative number is turned into a NumberFormatException so it
			// gets the same message as non-numeric text. The property keeps the text exactly as
			// typed.
			if (newLimit >= 0) {
				// Set the HAT DB entry parameters to those entered by the user
				_props.setProperty("HAT.dbRowLimit", rowLimit);
				// Remove the current patients loaded
				clearHospital();
				// Start loading 'all' patients from the hospital as a background
				// loader
				loadHospital(newLimit, null);

			} else {
				// Handle an invalid integer for the row limit
				throw new NumberFormatException("Invalid integer value");
			}

		} catch (NumberFormatException nfe) {
			message = "Invalid Row Number entered: " + nfe.getMessage();
			statusMessage(message, 4, sMethod);

		} catch (Exception e) {
			message = "Unable to load in patients from the hospital: " + e.getMessage();
			statusMessage(message, 4, sMethod);

		}
	}

	/**
	 * Validate the current patient and mark it for discharge
	 */
	public void validateAndDischargePatient()
	{
		final String sSubClass = ".validateAndDischargePatient(): ";
		final String sMethod = sClass + sSubClass;

		log.debug(sMethod + "Validating and discharging patient");

		// Holds the frame lock, as clearPatientList and deletePatients do, so calls to these on
		// the same frame do not overlap.
		synchronized (this) {
			HATPatient validatePatient = GUI_PATIENT_PANEL.getActivePatient();
			if (validatePatient != null) {
				if (isValidSDOArray(validatePatient.getSimpleDataObjectArray(), true)) {
					if (validatePatient.markPatientForDischarge(validatePatient, _db)) {
						loadHospital(_dbRowLimit, null);
					}
				}
			}
		}
	}

	/**
	 * Delete all selected patients from the database after confirmation
	 */
	public void deletePatient()
	{
		final String sSubClass = ".deletePatient(): ";
		final String sMethod = sClass + sSubClass;

		log.debug(sMethod + "Deleting patients from hospital database");

		// Refused while a load is busy, before any confirmation is asked.
		if (isDBLoadingInProgress(false)) {
			messageBox("Database loading in progress - try later again", 1);

		} else {
			if (yesNoDialog("Do you really want to delete all selected patients from database?")) {
				deletePatients();
			}
		}
	}

	/**
	 * Mark a patient for planned discharge
	 */
	public void dischargePatient()
	{
		final String sSubClass = ".dischargePatient(): ";
		final String sMethod = sClass + sSubClass;

		log.debug(sMethod + "Discharging patient");

		// Get the selected patient
		HATPatient patient = GUI_PATIENT_PANEL.getActivePatient();
		if (patient != null) {
			// Mark the patient for discharge
			if (patient.markPatientForDischarge(patient, _db)) {
				loadHospital(_dbRowLimit, null);
			}
		}
	}

	/**
	 * Mark a patient for re-admission after discharge.
	 */
	public void readmitPatient()
	{
		final String sSubClass = ".readmitPatient(): ";
		final String sMethod = sClass + sSubClass;

		log.debug(sMethod + "Re-admitting patient");

		// Get the selected patient
		HATPatient patient = GUI_PATIENT_PANEL.getActivePatient();
		if (patient != null) {
			// Mark the patient for re-admission
			if (patient.reAdmitPatient(patient, _db)) {
				loadHospital(_dbRowLimit, null);
			}
		}
	}

	/**
	 * Reset the status of a patient / admit the patient.
	 */
	public void admitPatient()
	{
		final String sSubClass = ".admitPatient(): ";
		final String sMethod = sClass + sSubClass;

		log.debug(sMethod + "Admitting patient");

		// Get the selected patient
		HATPatient patient = GUI_PATIENT_PANEL.getActivePatient();
		if (patient != null) {
			// Admit the patient
			if (patient.admitPatient(patient, _db)) {
				loadHospital(_dbRowLimit, null);
			}
		}
	}

	/**
	 * Validate patient
	 */
	public void validatePatient()
	{
		final String sSubClass = ".validatePatient(): ";
		final String sMethod = sClass + sSubClass;

		log.debug(sMethod + "Validating patient");

		HATPatient validatePatient = GUI_PATIENT_PANEL.getActivePatient();
		if (validatePatient != null) {
			if (isValidSDOArray(validatePatient.getSimpleDataObjectArray(), false)) {
				messageBox("All DataObjects of the selected hospital entry are valid", 0);
			}
		}
	}

	/**
	 * Clear the patient list and start a new one.
	 */
	public void clearPatientList()
	{
		final String sSubClass = ".clearPatientList(): ";
		final String sMethod = sClass + sSubClass;

		log.debug(sMethod + "Clearing the patient list");

		synchronized (this) {
			// Make sure the load is not running in the background
			if (isDBLoadingInProgress(true)) {
				return;
			}
			// Clear the current patient list from the panel
			clearHospital();
		}
	}

	/**
	 * Delete all patients from the hospital that are currently loaded into the patient list on the
	 * main display - this is dangerous and must be confirmed.
	 */
	public void deleteAllLoadedPatients()
	{
		final String sSubClass = ".deleteAllLoadedPatients(): ";
		final String sMethod = sClass + sSubClass;

		log.debug(sMethod + "Deleting all patients in the patient list from the hospital database");

		// Make sure the load is not running in the background
		if (isDBLoadingInProgress(false)) {
			messageBox("Database loading in progress - try later again", 1);

		} else {
			if (yesNoDialog("Do you really want to delete all loaded hospital entries from database?")) {
				// Delete the current set of loaded patients from the database
				deleteAllPatients();
			}
		}
	}

	/**
	 * Choose the hospital to use for this session and connect to it
	 */
	public void chooseHospital()
	{
		final String sSubClass = ".chooseHospital(): ";
		final String sMethod = sClass + sSubClass;

        // Same order as the constructor. The dialog can switch hospital and user, so the title and
        // menus are rebuilt before reconnecting.
        log.debug(sMethod + "Choosing a hospital");

		// Get the database property values and login to the database
		getDatabaseProperties();
		// Lookup the user's name and perform roles management stuff here
		authenticateUser();
		// Adjust the window title for the new details
		adjustTitleString();

		// Adjust the menu items for the user's roles and permissions
		adjustMenuItemsForUserPermissions();

		// Connect to the new database
		if (_db.connect()) {
            log.debug(sMethod + "Connection successful...");
		} else {
			statusMessage("Sorry, Database Connection failed", 4, sMethod);
		}

		// Reset the payload details
        GUI_PAYLOAD_DETAILS_PANEL.clearSelectionList();
		// The old payload selection and attributes are cleared, then the list reloads from the
		// chosen hospital.
		GUI_PAYLOAD_DETAILS_PANEL.clearAttributeTable();
		// Reload the list of patients
		loadHospital(_dbRowLimit, null);
	}

	/**
	 * Perform an explicit cast of an Object to SimpleDataObject - since ONLY SDOs should be in the set
	 * 
	 * @param dosa the DataObject array to cast to SimpleDataObject class
	 * @return the SimpleDataObject[] array
	 */
	public static SimpleDataObject[] convDOArray(DataObject[] dosa)
	{
		// System.arraycopy throws ArrayStoreException if any element is not a SimpleDataObject. An
		// empty array gives an empty array.
		SimpleDataObject[] sdosa = new SimpleDataObject[dosa.length];
		System.arraycopy(dosa, 0, sdosa, 0, dosa.length);
		return sdosa;
	}

	/**
	 * Get the number of patients currently loaded into the hospital
	 * 
	 * @return The patient count
	 */
	private static int getHospitalPatientCount()
	{
		// Counts the fixed DBusMH_Patient table on the shared connection.
		return getHospitalPatientCount(_db, "DBusMH_Patient");
	}

	/**
	 * Get the number of patients currently loaded into the hospital
	 * 
	 * @return The patient count, or -1 on error
	 */
	public static int getHospitalPatientCount(HATDatabase db, String hospitalTableName)
	{
		final String sSubClass = ".getHospitalPatientCount(): ";
		final String sMethod = sClass + sSubClass;

        log.debug(sMethod + "Getting number of patients in the hospital");

		int numRecords = -1;

		// Connects first when the connection is down.
		if (!db.isConnected()) {
			db.connect();
		}

		// The table name is concatenated into the SQL, so callers must pass a plain table name.
		try {
			// Build the SQL for this query
			String SQL = "select count(*) as cnt from " + hospitalTableName;
			// Run the count query
			Statement stmt = db.getStmt();
			// The count is read with getInt without a next() call, which needs the same first-row
			// positioning as the loading loop. Any failure below is shown at level 4 and leaves
			// -1.
			ResultSet resultset = db.sqlQuery(stmt, SQL);
			// Get the number of records
			numRecords = resultset.getInt("cnt");
            log.debug(sMethod + "count: " + numRecords);

        }
		catch (SQLException se) {
            statusMessage(sMethod + "Unexpected SQL Exception occurred: "+se.getMessage(),
                    4, sMethod);
            numRecords = -1;
        }
        catch (Exception e) {
            statusMessage(sMethod + "Unexpected System Exception occurred "+e.getMessage(),
                    4, sMethod);
            numRecords = -1;
        }
		return numRecords;
	}

	/**
	 * Load the patients returned by the given SQL into the patient list
	 */
	public void loadPatientsFromDatabase(String SQL, HATPatientFilter filter)
	{
		final String sSubClass = ".loadPatientsFromDatabase(): ";
		final String sMethod = sClass + sSubClass;

        statusMessage("Loading patients from the database...", 2, sMethod);

		// Check the state of the database connection first
		if (!_db.checkForConnection()) {
			statusMessage("Cannot (re)connect to the database: " + _db.getError(), 4, sMethod);
			return;
		}

		// Get the max number of entries to load in
		int nMax = getHospitalPatientCount();
		// -1 is the error value of the count query, not an empty table. A real count of 0 still
		// goes on to run the load query.
		if (nMax == -1) {
			statusMessage("No patients in the database...", 2, sMethod);
		} else {
			// Create a Vector to hold each of the patients before insertion into
			// the GUI
			Vector patients = new Vector();

			// Send the request to the database and validate the result
			Statement stmt = _db.getStmt();
			ResultSet rs = _db.sqlQuery(stmt, SQL, _dbRowLimit);

			int nSlowRecords = 0;
			int nFastRecords = 0;

			// The row is read before rs.next() is called, so this relies on sqlQuery returning the
			// result set already on its first row. A null result set skips straight to the final
			// flush.
			if (rs != null) {
				try {
					// A negative _dbSlowLoadLimit makes every record slow, meaning it is loaded
					// with its SDO array. Otherwise a record is slow while the pending Vector
					// holds at most _dbSlowLoadLimit patients; with 30, the slow ones are those
					// read while 0 to 30 patients are pending. The loop also ends as soon as
					// terminate() clears _running or the loader is told to stop loading.
					do {
						// Decide if we should load this record (and the rest)
						// fast of slow (raw = includes sdo array, empty=doesn't)
						boolean bSlow = (_dbSlowLoadLimit < 0 || patients.size() <= _dbSlowLoadLimit);

						// Instantiate a HATPatient instance from the result set for each patient
						HATPatient patient = HATPatient.loadPatient(rs, bSlow, filter);
						// Add the Patient instance to the Vector
						if (patient != null) {
							// Only non-null patients are kept and counted. Each one is tallied as
							// slow or fast by the flag it was loaded with.
							patients.add(patient);
							nSlowRecords = (bSlow) ? nSlowRecords + 1 : nSlowRecords;
							nFastRecords = (bSlow) ? nFastRecords : nFastRecords + 1;
							// The status bar is updated for every record. Just below, the Vector
							// is handed to the panel and emptied every 100 patients; an empty
							// Vector also passes that test.
							statusMessage(
									"Records loaded: "
									+ nSlowRecords
									+ "(slow) "
									+ nFastRecords
									+ "(fast)"
									+ " Limit: "
									+ _dbRowLimit
									+ " Max: "
									+ nMax, 2, sMethod);
						}

						// Update the patient lists
						if (patients.size() % 100 == 0) {
							// Add the loaded patients to the panel
							GUI_PATIENT_PANEL.addPatients(patients);
							// Reset the Vector ready for the next load of
							// patients
							patients.clear();
						}
					}
					while (_running && _hLoader.isBackgroundLoading() && rs.next());
				} catch (SQLException se) {
					statusMessage(
							"SQL exception when loading patients from the database: " + se.getMessage(),
							4,
							sMethod);

				} catch (Exception e) {
					statusMessage(
							"Unexpected System Exception occurred: " + e.getMessage(),
							4,
							sMethod);
				}
			}
			// Add the few last patient details read (if any)
			GUI_PATIENT_PANEL.addPatients(patients);
			// The last partial batch is flushed just above, even when the result set was null or
			// an exception ended the loop. The plural "s" appears only above one, so 0 reads "0
			// (of n) record loaded".
			statusMessage(
					(nSlowRecords + nFastRecords)
					+ " (of "
					+ nMax
					+ ") record"
					+ ((nSlowRecords + nFastRecords > 1) ? "s" : "")
					+ " loaded",
					2,
					sMethod);
		}
	}

	/**
	 * Delete all selected patients from the hospital
	 */
	public void deletePatients()
	{
		synchronized (this) {
			final String sSubClass = ".deletePatients(): ";
			final String sMethod = sClass + sSubClass;

			log.info(sMethod + "Deleting selected patients");
			int numPatientsDeleted = 0;
			// Get the currently selected patients in the patient list
			HATPatient[] patients = GUI_PATIENT_PANEL.getActivePatients();

			// Check the active list
			if (patients.length < 1) {
				// With nothing selected, no loader is stopped and no message is shown.
				return;
			}

			// Stop the background load if in progress
			if (_hLoader != null && _hLoader.isAlive()) {
				// Asks the loader to stop, then waits at most 3 seconds. Deletion goes ahead even
				// if the loader is still alive after that.
				_hLoader.setBackgroundLoading(false);
				try {
					_hLoader.join(3000);
				} catch (Exception e) {
				}
			}

			// Delete in reverse order from last to first
			for (int i = patients.length - 1; i >= 0; i--) {
				// Delete the entry from the Hospital
				if (HATPatient.deletePatient(patients[i], _db)) {
					// Counted only when the database delete succeeds. The loop runs from the last
					// selected patient to the first, so removePatient gets true as its second
					// argument only on the final call, for index 0.
					numPatientsDeleted++;
					// A pending payload edit of the deleted patient has nothing left to save
					if (patients[i] == HATPayloadPanel.getDirtyPatient())
						HATPayloadPanel.setDirty(false);
					// Remove the patient from the display
					GUI_PATIENT_PANEL.removePatient(patients[i], (i == 0));
				}
			}

			// Reset the payload and patient details
			if (HATPatientPanel.getPatientListSize() < 1) {
				// An empty list also resets the payload and detail fields. Otherwise only the
				// selection list is refreshed.
				clearHospital();

			}
			else {
				// Update the patients selection list
				GUI_PATIENT_PANEL.updatePatientsSelectionList();
			}
			messageBox("Patients removed/deleted: " + numPatientsDeleted, 0);
		}
	}

	/**
	 * Delete all patients from the hospital that are loaded into the patient list.
	 */
	public boolean deleteAllPatients()
	{
		final String sSubClass = ".deleteAllPatients(): ";
		final String sMethod = sClass + sSubClass;

        log.info(sMethod + "Deleting ALL patients from the " + _dbHospitalTableName + " database table");
		boolean deleted = false;
		// With no loaded patients, the database is not touched and true is returned. Otherwise the
		// delete range runs from the timestamp of list row 0 to that of row n-1; with one patient,
		// both bounds are the same timestamp.
		int numPatients = HATPatientPanel.getPatientListSize();

		// Check that valid entries exist to delete
		if (numPatients < 1) {
			// If nothing is there then we can do nothing so return success
			return true;
		}

		// Delete all currently loaded patients by getting the
		// first and last rows
		HATPatient patient1 = GUI_PATIENT_PANEL.getPatientFromList(0);
		// Check if there is more than 1 one in the list - if so return the last
		// else use patient1
		HATPatient patient2 = (numPatients > 1) ? GUI_PATIENT_PANEL.getPatientFromList(numPatients - 1) : patient1;

		// Delete patients whose timestamps lie between the first and last
		// patient timestamps
		if (HATPatient.deletePatients(patient1.getTimestamp(), patient2.getTimestamp(), _db)) {
			// The list is cleared only when the range delete reports success. On failure the
			// patients stay listed.
			deleted = true;

			// Clear the patient list and details
			clearHospital();
		}
		return deleted;
	}

	/**
	 * Get the specified HATPatient instance from the list
	 */
	public static HATPatient getPatient(int nRow)
	{
		return GUI_PATIENT_PANEL.getPatientFromList(nRow);
	}

	/**
	 * Checks whether a set of SimpleDataObject values are all valid by checking
	 * each one
	 * 
	 * @param objects The set to check
	 * @param bContinue Allow the continuation of the discharge action
	 * 
	 * @return True if all SimpleDataObject values pass their respective tests
	 */
	private static boolean isValidSDOArray(SimpleDataObject[] objects, boolean bContinue)
	{
		final String sSubClass = ".isValidSDOArray(): ";
		final String sMethod = sClass + sSubClass;

        log.debug(sMethod + "Checking that the DataObjects for the current patient are valid");

		// A null array returns true without checking anything.
		boolean isValid = true;

		// Check there is data to validate
		if (objects == null) {
			// We can't check - just return true
			return isValid;
		}

		// Check each object in turn
		for (int i = 0; i < objects.length; i++) {
			// Only the first invalid object is focused and reported; later objects are not
			// checked.
			if (!isValidSDO(objects[i])) {
				isValid = false;
				// Select the invalid SDO (whose details aren't filled in)
				HATPayloadPanel._rootPanel.setSDOFocus(i);
				// For discharge the user may accept the invalid data. Yes returns true at once; no
				// falls through to the break and returns false.
				if (bContinue) {
					// Allow the user to discharge the invalid patient
					isValid = yesNoDialog("The ValidationIF loading failed, continue anyway ?");
					if (isValid) {
						return isValid;
					}
				}
				break;
			}
		}
		// Things were ok or the user chose to discharge without making the
		// changes required
		return isValid;
	}

	/**
	 * Checks whether an respective SimpleDataObject's values are all valid by
	 * checking each one
	 * 
	 * @param object The SDO to specifically check values on
	 * 
	 * @return True if all SimpleDataObject values pass their respective tests
	 */
	private static boolean isValidSDO(SimpleDataObject object)
	{
		final String sSubClass = ".isValidSDO(): ";
		final String sMethod = sClass + sSubClass;

		String sError = "";

		String doType = object.getType().getName();
        log.debug(sMethod + "Validating " + doType);

		String validationClassName = "";
		String validationKey = doType + "Validator";
		// The validator class name comes from the property "<type>Validator" and defaults to that
		// key itself. For example, a type named Ward looks up "WardValidator" and, if that is
		// absent, loads a class called WardValidator. A new validator instance is made for each
		// object.
		String clsName = _props.getProperty(validationKey, validationKey);

		log.debug(sMethod + "Validator Class: " + clsName);
		try {
			// Reload the validation class
			HATValidator validator = (HATValidator) Class.forName(clsName).newInstance();
			// Re-test the customer selection and any other data
			if (validator.isValid(object)) {
				return true;
			} else {
				validationClassName = validator.getMessage();
				sError = "Validation error: " + validationClassName;
			}
		} catch (ClassCastException ce) {
			sError = "Cannot validate this patient - The class [" + clsName + "] doesn't implement ValidatorIF";
		} catch (NoClassDefFoundError ne) {
			sError =
				"Cannot validate this patient - No validator for DataObejcts of type ["
				+ doType
				+ "] are defined in the properties file.";

		} catch (ClassNotFoundException ce) {
			sError =
				"Cannot validate this patient - The validator class ["
				+ clsName
				+ "] could not be found."
				+ "\n\nPlease ensure that the properties file "
				+ HAT.getPropsFileName()
				+ " contains a reference for this class and that it implements the"
				+ " ValidatorIF interface";

		} catch (Exception e) {
			sError =
				"Cannot validate this patient - Unexpected exception while loading the validator class ["
				+ clsName
				+ "]."
				+ "\n\n"
				+ e.getMessage();
		}
		if (!sError.equals("")) {
			statusMessage(sError, 4, sMethod);
		}
		// Also reached when the validator class could not be loaded or created. That message goes
		// out at level 4, so it is logged as fatal and shown in a dialog.
		return false;
	}

	/**
	 * Create a single dummy patient holding the given SDO and add it to the patient list
	 */
	public void createDummyPatient(SimpleDataObject object)
	{
		// Create an array of DataObjects containing the current SDO
		SimpleDataObject[] objects = new SimpleDataObject[1];
		// A dummy patient holds only this SDO and is stamped with the current time.
		objects[0] = object;
		// Instantiate a HATPatient instance holding the SDO
		HATPatient patient = new HATPatient(new Timestamp(new Date().getTime()), objects);
		// Add this patient to the main list
		GUI_PATIENT_PANEL.addPatient(patient);
	}

	/**
	 * Checks if a background hospital load is in progress which would prevent messing with the list
	 * 
	 * @param bShow True to display a message box if a load is in progress
	 * 
	 * @return true if a load is in progress, else false
	 */
	public static boolean isDBLoadingInProgress(boolean bShow)
	{
		// Busy is judged by the loader's isBusy(), while terminate and deletePatients test
		// isAlive().
		if (_hLoader != null && _hLoader.isBusy()) {
			if (bShow) {
				messageBox("Hospital loading in progress - try later...", 1);
			}
			return true;
		}
		return false;
	}

	/**
	 * Load patients from the hospital
	 */
	public void loadHospital( final int nRowLimit, final HATPatientFilter filter)
	{
        log.info(sClass+".loadHospital(): Starting to load patients from the hospital database");

        // Only one loader runs at a time. A request made while one is busy is dropped after the
        // user is told.
        if (isDBLoadingInProgress(true)) {
            log.info("  loading is already in progress");

            // Thread is running so we can't stop it!
			return;
		}

		// Stored before the thread starts, because loadPatientsFromDatabase passes _dbRowLimit to
		// sqlQuery as the row limit.
		_dbRowLimit = nRowLimit;
		GUI_PATIENT_PANEL.clear();

		// Start the background loader
		_hLoader = new HATPatientLoader(this, "DBusMH_GetPatient @returnAll=1", filter);
		// A daemon thread, so an unfinished load does not keep the JVM alive on exit.
		_hLoader.setDaemon(true);
		_hLoader.start();
	}

	/**
	 * Check if we are running
	 */
	public static boolean isRunning()
	{
		return _running;
	}

	/**
	 * Display a simple information dialog to the user
	 */
	public static void messageBox(String message)
	{
		messageBox(message, -1);
	}

	/**
	 * Display a simple information dialog to the user
	 */
	public static void messageBox(String message, int level)
	{
		// Logged at the given level before the dialog. Level 4 would also make statusMessage open
		// its own dialog.
		statusMessage(message, level, sClass + ".messageBox(): ");
		JOptionPane.showMessageDialog(null, message);
	}

	/**
	 * Abstracted method to display a Confirm Dialog dialog showing Yes/No/Cancel options plus
	 * a custom message.
	 */
	public static int yesNoCancelDialog(String message)
	{
		// The raw JOptionPane value is returned, including CLOSED_OPTION when the dialog is
		// closed.
		int nResponse =
			JOptionPane.showConfirmDialog(
					null,
					message,
					"Confirmation Dialog",
					JOptionPane.YES_NO_CANCEL_OPTION);
		log.info("Confirmation dialog result: "+nResponse);
		return nResponse;
	}

	/**
	 * Abstracted method to display a Confirm Dialog dialog showing Yes/No options plus
	 * a custom message.
	 */
	public static boolean yesNoDialog(String message)
	{
		int nResponse =
			JOptionPane.showConfirmDialog(
					null,
					message,
					"Confirmation Dialog",
					JOptionPane.YES_NO_OPTION);
		// Closing the dialog without answering counts as no.
		return (nResponse == JOptionPane.YES_OPTION);
	}

	/**
	 * Update the current status bar message and log it at the given level
	 * 
	 * @param message the message text to display
	 * @param status the log level (-1=none, 0=info, 1=warn, 2=debug, 3=error, 4=fatal with message box)
	 * @param calledFrom the method name in which to prefix the message (can be null to prevent prefix)
	 */
	public static void statusMessage(String message, int status, String calledFrom)
	{
		// Update the status bar
		GUI_STATUSBAR.setText(message);

		String logMessage = message;
		// A null calledFrom leaves the log text unprefixed. The status bar never shows the prefix.
		if (calledFrom != null) {
			logMessage = calledFrom + " " + logMessage;
		}

		// Levels: -1 sets only the status bar text, 0 info, 1 warn, 2 debug, 3 error, 4 fatal plus
		// a dialog. Any other value behaves like -1.
		switch (status) {
		// Update the message only (default)
		case -1 :
			break;

			// Only log as infomation
		case 0 :
            log.info(logMessage);
			break;

			// Only log as a warning
		case 1 :
            log.warn(logMessage);
			break;
		case 2 :
            log.debug(logMessage);
			break;

			// Only log as an error
		case 3 :
            log.error(logMessage);
			break;

			// Log as fatal
		case 4 :
            // The dialog goes through messageBox(String), which calls back here with level -1, so
            // this does not loop.
            log.fatal(logMessage);

			// Display a messagebox
			messageBox(message);
			break;
		default :
		}
	}

	/**
	 * Removes the previous hospital loaded into the patient list
	 */
	public void clearHospital()
	{
		log.info(sClass+".clearHospital(): Clearing the patient list");

		// Clear the patient list and reset to start again - clear and
		// remove the old details
		GUI_PATIENT_PANEL.clearPatientList();

		// Reset the payload and patient details
		HATPayloadPanel._rootPanel.clearSelectionList();
		// Empty strings blank the detail fields.
		HATPatientDetailsPanel.setRejectReason("");
		HATPatientDetailsPanel.setApplication("");
		HATPatientDetailsPanel.setSubject("");
		HATPatientDetailsPanel.setStatus("");
	}

	/**
	 * Retrieve the driver, connection and valid databases from the properties file
	 */
	private void getDatabaseProperties()
	{
		String sSubClass = ".getDatabaseProperties(): ";
		String sMethod = sClass + sSubClass;

        log.debug(sMethod + "Reading database properties from the properties file");

		// Nothing to read without properties
		if (_props == null) {
			// Without properties no login dialog is shown and _db is left as it was.
			return;
		}

		// Display the login dialog with the current properties
		HATLoginDialog loginD = new HATLoginDialog(this, "Hospital Chooser", _props);
		// Every setting below is read from the properties the dialog returns, not from the ones
		// passed in.
		HAT.centreWindow(loginD);

		// Make the current GUI properties the primary reference
		_props = loginD.getProperties();

		// Get the database connection properties
		_dbDriver = _props.getProperty("HAT.dbDriver");
		_dbConnection = _props.getProperty("HAT.dbURL");
		_dbUser = _props.getProperty("HAT.dbUser");
		_dbPassword = _props.getProperty("HAT.dbPassword");
		_dbDatabaseName = _props.getProperty("HAT.dbHospital");
		// The table name is fixed rather than read from the properties. getHospitalPatientCount()
		// uses the same name.
		_dbHospitalTableName = "DBusMH_Patient";

		log.debug(sMethod + "JDBC Driver: " + _dbDriver);
		log.debug(sMethod + "JDBC Connection URL: " + _dbConnection);
		log.debug(sMethod + "JDBC User: " + _dbUser);
		log.debug(sMethod + "JDBC Database: " + _dbDatabaseName);
		log.debug(sMethod + "JDBC Table: " + _dbHospitalTableName);

		// Check the parameters
		if (_dbDriver == null
				|| _dbDriver.equals("")
				|| _dbUser == null
				|| _dbUser.equals("")
				|| _dbDatabaseName == null
				|| _dbDatabaseName.equals("")) {
			// Report the error
            log.fatal(sMethod + "You must supply values for the JDBC Driver, JDBC Connection URL and JDBC Database!");

			// Do not attempt to start the application
			HAT.stopApplication(-1);
			// A missing or empty driver, user or hospital asks HAT to stop with -1 before any
			// connection object is made.
			return;
		}
		// Create the database connection, closing the one of the previous hospital
		if (_db != null) {
			_db.disconnect(false);
		}
		_db = new HATDatabase(_dbDriver, _dbConnection, _dbUser, _dbPassword, _dbDatabaseName);
		// Get the database slow-load limit: the number of initial entries
		// loaded with full data (-1=always)
		String dbSlowLimit = _props.getProperty("HAT.dbSlowLoadLimit", "30");
		try {
			// An unparsable value falls back to 30. A negative value is kept and makes every
			// record load slow.
			_dbSlowLoadLimit = Integer.parseInt(dbSlowLimit);
		}
		catch (NumberFormatException e) {
			// Use the default value of '30' if the entered value is wrong
			_dbSlowLoadLimit = 30;
		}
		log.debug(sMethod + "DB Slow Load Limit: " + _dbSlowLoadLimit);

		// Get the database row limit number of rows to show by default
		try {
			// A missing property makes parseInt(null) throw NumberFormatException. Absent,
			// unparsable and negative values therefore all fall back to 100, while 0 is kept and
			// means all rows.
			_dbRowLimit = Integer.parseInt(_props.getProperty("HAT.dbRowLimit"));
			if (_dbRowLimit < 0) {
				_dbRowLimit = 100;
			}
		} catch (NumberFormatException nfe) {
			_dbRowLimit = 100;
		}
		log.debug(sMethod + "DB Row Limit: " + _dbRowLimit);
	}

	/**
	 * Retrieve the icon for the main application frame
	 */
	private void getIconProperties()
	{
		// Initialise variables
		String sSubClass = ".getIconProperties(): ";
		String sMethod = sClass + sSubClass;
        log.debug(sMethod + "Reading icon details from the properties file");

		// Check if we should read some of the details from the properties
		if (_props == null) {
			return;
		}
		// Create the icon
		_iconFile =
			_props.getProperty("HAT.logo", "org/seltetec/hospital/images/hat.gif");
        log.debug(sMethod + "Icon file: " + _iconFile);
        try {
			ClassLoader cl = getClass().getClassLoader();
			// Looked up through this class's loader. A failure to build the icon leaves _icon
			// null.
			URL imgURL = cl.getResource(_iconFile);
			_icon = new ImageIcon(imgURL);
		} catch (Exception e) {
			// Set the image to null if it couldn't be found
			_icon = null;
            log.fatal(sMethod + "Unable to create an ImageIcon: " + e.getMessage());
		}
	}

	/**
	 * Assemble the main menu elements for the HAT menu items
	 */
	private void setupMenus()
	{
        log.debug(sClass + ".setupMenus(): Creating the menus");

		setupFileMenu();
		setupHelpMenu();
		setupAdminMenu();
		setupPatientMenu();

		// Set the colour on the menubar and apply an etched border
		GUI_MENUBAR.setBackground(HATConstants.HAT_COLOUR_APPLICATION);
		GUI_MENUBAR.setBorder(BorderFactory.createEtchedBorder());
		// Add each of the menu elements to the root menubar
		GUI_MENUBAR.add(GUI_MENU_FILE);
		GUI_MENUBAR.add(GUI_MENU_PATIENT);
		GUI_MENUBAR.add(GUI_MENU_ADMIN);
		GUI_MENUBAR.add(GUI_MENU_HELP);
		// Add the menubar to this frame
		setJMenuBar(GUI_MENUBAR);
	}

	/**
	 * Assemble the menu elements for the File menu items
	 */
	private void setupFileMenu()
	{
        log.debug(sClass + ".setupFileMenu(): Creating the File menu");

		// Create the menu label and set the text
		GUI_MENU_FILE.setText("File");
		GUI_MENU_FILE.setBackground(HATConstants.HAT_COLOUR_APPLICATION);

		//Add the menu items: and action listeners
		GUI_MENU_FILE_EXIT = new HATMenuActionListener(this, "Exit");
		GUI_MENU_FILE_LOADFROMHOSPITAL = new HATMenuActionListener(this, "Load From Hospital");
		GUI_MENU_FILE_REFRESHPATIENTLIST = new HATMenuActionListener(this, "Refresh");
		GUI_MENU_FILE_CHOOSEHOSPITAL = new HATMenuActionListener(this, "Choose Hospital");
		GUI_MENU_FILE_CLEARHOSPITALLIST = new HATMenuActionListener(this, "Clear Patient List");

		// Assemble the HAT menu
		GUI_MENU_FILE.add(GUI_MENU_FILE_CLEARHOSPITALLIST);
		GUI_MENU_FILE.add(GUI_MENU_FILE_LOADFROMHOSPITAL);
		GUI_MENU_FILE.addSeparator();
		GUI_MENU_FILE.add(GUI_MENU_FILE_CHOOSEHOSPITAL);
		GUI_MENU_FILE.addSeparator();
		GUI_MENU_FILE.add(GUI_MENU_FILE_REFRESHPATIENTLIST);
		GUI_MENU_FILE.addSeparator();
		GUI_MENU_FILE.add(GUI_MENU_FILE_EXIT);
	}

	/**
	 * Assemble the help menu items
	 */
	private void setupHelpMenu()
	{
        log.debug(sClass + ".setupHelpMenu(): Creating the Help menu");

		// Create the menu label and set the text
		GUI_MENU_HELP.setText("Help");
		GUI_MENU_HELP.setBackground(HATConstants.HAT_COLOUR_APPLICATION);

		GUI_MENU_HELP_ABOUT = new HATMenuActionListener(this, "About");

		GUI_MENU_HELP.add(GUI_MENU_HELP_ABOUT);
	}

	/**
	 * Assemble the menu elements for the patient menu items
	 */
	private void setupPatientMenu()
	{
        log.debug(sClass + ".setupPatientMenu(): Creating the Patient menu");

		// Create the menu label and set the text
		GUI_MENU_PATIENT.setText("Patient");
		GUI_MENU_PATIENT.setBackground(HATConstants.HAT_COLOUR_APPLICATION);

		GUI_MENU_PATIENT_VALIDATE = new HATMenuActionListener(this, "Validate");
		GUI_MENU_PATIENT_DELETEFROMHOSPITAL = new HATMenuActionListener(this, "Delete From Hospital");
		GUI_MENU_PATIENT_DISCHARGE = new HATMenuActionListener(this, "Discharge");
		GUI_MENU_PATIENT_ADMIT = new HATMenuActionListener(this, "Reset Status / Admit");
		GUI_MENU_PATIENT_READMIT = new HATMenuActionListener(this, "Re-Admit");
		GUI_MENU_PATIENT_DELETEALLLOADEDPATIENTS = new HATMenuActionListener(this, "Delete All Loaded Patients");
		GUI_MENU_PATIENT_VALIDATEDISCHARGE = new HATMenuActionListener(this, "Validate + Discharge");

		// Assemble the HAT menu
 		GUI_MENU_PATIENT.add(GUI_MENU_PATIENT_VALIDATE);
		GUI_MENU_PATIENT.add(GUI_MENU_PATIENT_VALIDATEDISCHARGE);
		GUI_MENU_PATIENT.addSeparator();
		GUI_MENU_PATIENT.add(GUI_MENU_PATIENT_DELETEFROMHOSPITAL);
		GUI_MENU_PATIENT.add(GUI_MENU_PATIENT_DELETEALLLOADEDPATIENTS);
		GUI_MENU_PATIENT.addSeparator();
		GUI_MENU_PATIENT.add(GUI_MENU_PATIENT_DISCHARGE);
		GUI_MENU_PATIENT.add(GUI_MENU_PATIENT_ADMIT);
		GUI_MENU_PATIENT.add(GUI_MENU_PATIENT_READMIT);
	}

	/**
	 * Assemble the admin menu items
	 */
	private void setupAdminMenu()
	{
        log.debug(sClass + ".setupPatientMenu(): Creating the Admin menu");

		// Create the menu label and set the text
		GUI_MENU_ADMIN.setText("Admin");
		GUI_MENU_ADMIN.setBackground(HATConstants.HAT_COLOUR_APPLICATION);

		GUI_MENU_ADMIN_ROLES = new HATMenuActionListener(this, "User Roles");
		GUI_MENU_ADMIN_ATTRIBUTES = new HATMenuActionListener(this, "Editable Attributes");

		GUI_MENU_ADMIN.add(GUI_MENU_ADMIN_ROLES);
		GUI_MENU_ADMIN.add(GUI_MENU_ADMIN_ATTRIBUTES);
	}

	/**
	 * Assemble the payload panel
	 */
	private void setupPayloadPanel()
	{
		// Create a new blank panel to contain the first payload component
		GUI_PAYLOAD_DETAILS_PANEL = new HATPayloadPanel(this, _props, new SimpleDataObject(SDOType.STRING), null);
	}

	/**
	 * Assemble the patient details panel
	 */
	private void setupPatientDetailsPanel()
	{
		// Create a JPanel to contain the patient details
		GUI_PATIENT_DETAILS_PANEL = new HATPatientDetailsPanel(this);
		// Set the background colour
		GUI_PATIENT_DETAILS_PANEL.setBackground(HATConstants.HAT_COLOUR_PATIENTDETAILS);
	}

	/**
	 * Assemble the GUI details panel
	 */
	private void setupDetailsPanel()
	{
		// Create the patient details panel
		setupPatientDetailsPanel();
		// Create the payload panel
		setupPayloadPanel();
		// Initialise the layout and add the construction panels
		GUI_DETAILS_PANEL.setLayout(new BorderLayout());
		// Add the heading
		GUI_DETAILS_PANEL.add(getHeading("Patient Details", null, HATConstants.HAT_COLOUR_PATIENTDETAILS), BorderLayout.NORTH);
		// Add the details themselves
		GUI_DETAILS_PANEL.add(GUI_PATIENT_DETAILS_PANEL, BorderLayout.CENTER);
		// Add the paylaod panels
		GUI_DETAILS_PANEL.add(GUI_PAYLOAD_DETAILS_PANEL, BorderLayout.SOUTH);
	}

	/**
	 * Assemble the patient list panel
	 */
	private void setupPatientListPanel()
	{
		// Create the patient list panel inside the scroll pane
		GUI_PATIENT_PANEL = new HATPatientPanel(this);
		GUI_PATIENT_PANEL_SCROLLER.getViewport().add(GUI_PATIENT_PANEL);
	}

	/**
	 * Setup and initialise the components for the contents and main panels
	 */
	private void setupContentsPanel()
	{
        log.debug(sClass + ".setupContentsPanel(): Creating the Contents panel to hold the patient list and payload with attributes");

		// Setup the main panel and the border layout
		GUI_CONTENT_PANEL = (JPanel) getContentPane();
		GUI_CONTENT_PANEL.setLayout(GUI_BORDER);

		// Setup the patient list panel
		setupPatientListPanel();
		// Setup the details panel
		setupDetailsPanel();

		// Initialise the vertical splitter and put in the GUI_PATIENT_PANEL and GUI_DETAILS_PANEL
		GUI_VERTICAL_SPLITTER.setDividerLocation(200);
		GUI_VERTICAL_SPLITTER.add(GUI_PATIENT_PANEL_SCROLLER, JSplitPane.LEFT);
		GUI_VERTICAL_SPLITTER.add(GUI_DETAILS_PANEL, JSplitPane.RIGHT);

		GUI_STATUSBAR.setBackground(HATConstants.HAT_COLOUR_APPLICATION);
		GUI_STATUSBAR.setText("");

		// Add the status bar to the bottom of the frame
		GUI_CONTENT_PANEL.add(GUI_STATUSBAR, BorderLayout.SOUTH);
		// And the content splitter in the centre
		GUI_CONTENT_PANEL.add(GUI_VERTICAL_SPLITTER, BorderLayout.CENTER);
	}

	/**
	 * Instantiate and initialise custom plug-ins
	 */
	private void setupPluggins()
	{
		HATPluginIF plugin;

		// User Pluggins
        log.debug(sClass + ".setupPluggins(): Initialising the user plugins");

		String plugins = _props.getProperty("HAT.plugIn");
		if (plugins != null && plugins.length() > 0) {
			// Names are split on commas only and not trimmed, so spaces around a comma become part
			// of the class name. A plugin that fails to load is skipped and the rest still load.
			StringTokenizer st = new StringTokenizer(plugins, ",");
			while (st.hasMoreElements()) {
				plugin = loadPlugin((String) st.nextElement());
				if (plugin != null) {
					plugin.initialize(_props, GUI_MENUBAR, this, GUI_PATIENT_PANEL, GUI_PAYLOAD_DETAILS_PANEL);
				}
			}
		}
	}

	/**
	 * Abstracted method to display a heading label with an etched border and optional background colour.
	 * 
	 * @return A label containing the required values for all custom section titles.
	 */
	public static JLabel getHeading(String text, ImageIcon icon, Color bground)
	{
		JLabel label = new JLabel();
		label.setOpaque(true);
		label.setBorder(BorderFactory.createEtchedBorder());
		label.setHorizontalAlignment(SwingConstants.LEFT);

		if (bground != null) {
			label.setBackground(bground);
		}
		if (icon != null) {
			label.setIcon(icon);
			label.setIconTextGap(6);
		} else {
			// Without an icon, a leading space pads the text from the border and a 300 by 35 size
			// is set.
			text = " " + text;
			label.setSize(300, 35);
		}
		label.setFont(new Font("Arial", Font.BOLD, 14));
		label.setText(text);

		return label;
	}

	/**
	 * Return a reference to the HATUser object containing user details
	 */
	public HATUser getUser()
	{
		return _userData;
	}

	/**
	 * Authenticate the user asking for the ability to run the HAT application
	 */
	private void authenticateUser()
	{
		String Username = "";
		String sClassMethod = sClass + ".authenticateUser(): ";

		// An empty or missing HAT.loginUser asks HAT to stop with -1.
		Username = _props.getProperty("HAT.loginUser", "");
        log.debug(sClassMethod + "Authenticating user: " + Username);

		if (Username == null || Username.equals("")) {
			log.fatal(sClassMethod + "User details were not available");
			HAT.stopApplication(-1);
		}

		try {
			// Check the authorisation method
			if (_authorisationMethod.equals("database")) {
				_userData = HATDatabaseLogin.authenticateUser(Username);
			}
		} catch (Exception e) {
            log.fatal(sClassMethod + "Failed to authenticate the user: "+Username+": "+e.getMessage());

			// Do not attempt to start the application
			HAT.stopApplication(-1);
		}
	}

	/** 
	 * Return the string representing the login method
	 */
	public String getAuthorisationMethod()
	{
		return _authorisationMethod;
	}

	/**
	 * Display the form for editting and assigning roles to users
	 */
	public static void displayUserRolesFrame()
	{
		new HATUserRolesFrame(_db).show();
	}

	/**
	 * Display the form for editting those attributes that can be editted and those that can only be viewed.
	 */
	public static void displayEditableAttributesFrame()
	{
		new HATEditableAttributesFrame(_db).show();
	}
}
