/*
 * A modal Swing dialog lets the user pick a hospital from numbered entries in a Properties object,
 * shows and edits that hospital's JDBC connection and login details, and writes the chosen values
 * back under fixed keys. The constructor reads the authorisation method, builds the panels, then
 * fills the combo box, and each combo change reloads the fields from per-hospital keys. OK and
 * Connection Test both check all seven fields first; Test then connects through HATDatabase and
 * counts patient rows, while OK just closes. Cancel or closing the window swaps in the snapshot
 * taken at construction, and getProperties returns whichever object is current.
 */
package org.seltetec.hospital.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.apache.log4j.Logger;
import org.seltetec.hospital.HAT;
import org.seltetec.hospital.HATConstants;
import org.seltetec.hospital.helpers.HATDatabase;
import org.seltetec.hospital.listeners.HATActionListener;
import org.seltetec.hospital.listeners.HATKeyListener;

public class HATLoginDialog extends JDialog implements HATConstants {

	/**
	 * Shared log4j logger for all instances; each method prefixes its messages with sClass plus
	 * its own name.
	 */
	static Logger log = Logger.getLogger(HATLoginDialog.class.getName());
	static String sClass = "HATLoginDialog";
		
	/**
	 * The caller's Properties object itself; the dialog reads hospital entries from it and writes
	 * the chosen hospital and connection keys into it in place.
	 */
	private Properties _props = null;
	/**
	 * Cloned in the constructor before any value is written, so it lacks the HAT.hospitalName that
	 * setHospitalValues later sets, unless the caller's object already had one.
	 */
	private Properties _propsOrig = null;	// Keep a record of the intitialised properties, if the cancel button is pressed we use this

	/**
	 * Compared case-sensitively against "database" and "ldap"; this default only matters until the
	 * constructor reads HAT.authorisationMethod.
	 */
	String _authorisatinoMethod = "database";

	JComboBox GUI_COMBO_HOSPITALlIST = new JComboBox();
	JTextField GUI_TEXTFIELD_DBDRIVER = new JTextField();
	/**
	 * Both password inputs are created as JPasswordField but typed as JTextField, so every reader
	 * uses getText like the plain fields.
	 */
	JTextField GUI_TEXTFIELD_DBPASSWORD = new JPasswordField();
	JTextField GUI_TEXTFIELD_DBUSER = new JTextField();
	JTextField GUI_TEXTFIELD_PASSWORD = new JPasswordField();
	JTextField GUI_TEXTFIELD_USER = new JTextField();
	JTextField GUI_TEXTFIELD_DBNAME = new JTextField();
	JTextField GUI_TEXTFIELD_DBCONNECTIONURL = new JTextField();
	JLabel GUI_LABEL_DBDRIVER = new JLabel();
	JLabel GUI_LABEL_DBPASSWORD = new JLabel();
	JLabel GUI_LABEL_DBUSER = new JLabel();
	JLabel GUI_LABEL_PASSWORD = new JLabel();
	JLabel GUI_LABEL_USER = new JLabel();
	JLabel GUI_LABEL_HOSPITALNAME = new JLabel();
	JLabel GUI_LABEL_HOSPITALTABLENAME = new JLabel();
	JLabel GUI_LABEL_DBCONNECTIONURL = new JLabel();
	/**
	 * Both image labels stay null until setupTitle and setupRightHandSide build them.
	 */
	JLabel GUI_ICON = null;
	JLabel GUI_OA_LOGO = null;
	JButton GUI_BUTTON_CANCEL = new JButton();
	JButton GUI_BUTTON_TEST = new JButton();
	JButton GUI_BUTTON_OK = new JButton();
	JPanel GUI_PANEL_MAIN = new JPanel();
	JPanel GUI_PANEL_BUTTONS = new JPanel();
	JPanel GUI_PANEL_CONNECTIONDETAILS = new JPanel();
	JPanel GUI_PANEL_TITLE = new JPanel();
	JPanel GUI_PANEL_LOGIN = new JPanel();
	JPanel GUI_PANEL_LEFT_HAND_SIDE = new JPanel();
	JPanel GUI_PANEL_RIGHT_HAND_SIDE = new JPanel();
	JPanel GUI_PANEL_SEPERATOR = new JPanel();


    /**
     * Constructs an instance of the login window, the arguments are used for the basic
     * setup of the dialogs state, the properties are used to intialise the actual inputs
     * in the GUI
     */
    public HATLoginDialog(
        HATFrame frame, 
        String title, 
        Properties props) {
    	
        // Passing true makes the dialog modal, so a caller that shows it blocks until OK, Cancel
        // or closing the window hides it.
        super(frame, title, true);

        String logPrefix = sClass + "(): ";
        
        log.info("Initialising the hospital chooser dialog GUI");
        
        try {
        	
        	// A null props throws at the clone below, and the catch then only reports the failure,
        	// so nothing in the dialog is built.
        	_props = props;
        	_propsOrig = (Properties) _props.clone();
        	
        	// Find out the authorisation method, we can use database and ldap as the method
        	//
        	_authorisatinoMethod = _props.getProperty("HAT.authorisationMethod","database");
        	
        	log.debug(logPrefix + "Authorisation Method: " + _authorisatinoMethod);
        	
            // Layout runs after the authorisation method is read and before searchHospitals:
            // setupLoginDetails branches on that method, and setupConnectionDetails puts
            // placeholder text in the connection fields that searchHospitals then replaces with
            // the first hospital's values. In the reverse order the placeholders would overwrite
            // the loaded values.
            createFrameElementsAndLayout();
            searchHospitals();                        
            pack();

        }
        catch (Exception e) {
        	// Any exception from the clone, the layout or the hospital search lands here, leaving
        	// the dialog only partly built; the exception is not passed on to the caller.
        	HATFrame.statusMessage("Failed to initialise the Hospital Chooser dialog: ", 4, logPrefix);
        }
    }
    
    /**
     * Returns the properties object that was passed to the GUI and then limitly updated
     *
     */
    public Properties getProperties() {
    	
    	// The object passed to the constructor, with any values the dialog has set on it; after
    	// Cancel, a copy of it as it was passed in.
    	return(_props);
    }
    
    /**
     * Search for the names of hospitals in the properties file
	 *
     */
    private void searchHospitals() {
    	
    	String logPrefix = sClass + ".searchHospitals(): ";
    	
    	log.debug(logPrefix + "Searching for hospitals");
    	
        if (_props == null) {
        	
        	log.fatal(logPrefix + "The properties file is empty");
        	
        	HAT.stopApplication(-1);
        }

    	String firstHospitalName = null;
    	
        // Hospitals are numbered from 1 with no gaps allowed: with keys HAT.hospitalName.1, .2 and
        // .4, only the first two are added, because the missing .3 ends the loop.
        int hospitalNumber=1;
        String hospitalName = "";
        
        
        while (true){
        	
            hospitalName = _props.getProperty("HAT.hospitalName." + hospitalNumber);
            
            // Logged before the check, so the lookup that ends the loop also logs a null or empty
            // name.
            log.debug(logPrefix + "Found hospital: " + hospitalName);
            
            if (hospitalName == null || hospitalName.length() < 1) {
            	
               break;
               
            }
            
            GUI_COMBO_HOSPITALlIST.addItem(hospitalName);
            
            if (firstHospitalName == null) {
            	firstHospitalName = hospitalName;
            }
            
            hospitalNumber++;
        }

        // With no hospitals, firstHospitalName stays null and setHospitalValues gets "", which
        // reads keys ending in a bare dot and leaves HAT.hospitalName unset.
        log.debug(logPrefix + "Adding details for: " + firstHospitalName);
        
        setHospitalValues(firstHospitalName!=null?firstHospitalName:"");
        
        if (firstHospitalName != null) {
        	// Makes the combo show the first hospital, whose values were just loaded into the
        	// fields.
        	GUI_COMBO_HOSPITALlIST.setSelectedIndex(0);
        }
    }
    
    
    
    /**
     * Certain values need to be populated as we choose different hospitals from the combo box and again when the
     * dialog is shown initially to show the details of the first hospital
     */
    private void setHospitalValues(String hospitalName) {

    	String logPrefix = sClass + ".setHospitalValues(): ";
    	
    	log.debug(logPrefix + "Adding details for " + hospitalName + " to the GUI");
    	
    	// Combo items keep any spaces from the property values, but lookups use the trimmed name:
    	// " St Mary " reads HAT.dbDriver.St Mary, HAT.dbURL.St Mary and so on.
    	hospitalName = hospitalName.trim();
    	
        // Each value falls back to "" when its per-hospital key is absent, so a partly configured
        // hospital clears the fields it lacks rather than keeping the previous hospital's text.
        String value = _props.getProperty("HAT.dbDriver." + hospitalName, "");
        String value1 = _props.getProperty("HAT.dbURL." + hospitalName, "");
        String value2 = _props.getProperty("HAT.dbHospital." + hospitalName, "");
        String value3 = _props.getProperty("HAT.dbUser." + hospitalName, "");
        String value4 = _props.getProperty("HAT.dbPassword." + hospitalName, "");
        
        log.debug(logPrefix + "JDBC driver: " + value);
        log.debug(logPrefix + "Connection URL: " + value1);
        log.debug(logPrefix + "User Name: " + value3);
        log.debug(logPrefix + "Database: " + value2);
        
        GUI_TEXTFIELD_DBDRIVER.setText(value);
        GUI_TEXTFIELD_DBCONNECTIONURL.setText(value1);
        GUI_TEXTFIELD_DBNAME.setText(value2);
        GUI_TEXTFIELD_DBUSER.setText(value3);
        GUI_TEXTFIELD_DBPASSWORD.setText(value4);
        
    	// If the authorisation is through the database also set the login values anc disable the
        // database user fields
    	//
        if (_authorisatinoMethod.equals("database")) {
        	
        	
        	// Login and database credentials are the same values in this mode. Any other method,
        	// including "ldap", skips this block, so the login fields keep what the user typed and
        	// the database fields stay enabled.
        	GUI_TEXTFIELD_USER.setText(value3);
        	GUI_TEXTFIELD_PASSWORD.setText(value4);
        	
            GUI_LABEL_DBUSER.setEnabled(false);
            GUI_LABEL_DBPASSWORD.setEnabled(false);

            GUI_TEXTFIELD_DBUSER.setEnabled(false);
            GUI_TEXTFIELD_DBPASSWORD.setEnabled(false);
        	
        	// This method runs on every combo change, so the check keeps each field to one
        	// HATKeyListener instead of adding another per selection.
        	if (!hasHATKeyListener(GUI_TEXTFIELD_USER)) {
        		GUI_TEXTFIELD_USER.addKeyListener(new HATKeyListener(GUI_TEXTFIELD_USER, GUI_TEXTFIELD_DBUSER));
        	}
        	if (!hasHATKeyListener(GUI_TEXTFIELD_PASSWORD)) {
        		GUI_TEXTFIELD_PASSWORD.addKeyListener(new HATKeyListener(GUI_TEXTFIELD_PASSWORD, GUI_TEXTFIELD_DBPASSWORD));
        	}
        	
        }
        
        // Records the selection under the unsuffixed key each time a hospital is loaded, directly
        // in the caller's object; an empty name from an empty list leaves any existing value
        // alone.
        if (hospitalName != null && hospitalName.length() > 0) {
        	_props.setProperty("HAT.hospitalName", hospitalName);
        }
    }

    /**
     * Tells whether the field already carries a HATKeyListener
     */
    private static boolean hasHATKeyListener(JTextField field) {
    	// Returns on the first match; a field with no key listeners gives an empty array and so
    	// false. Any HATKeyListener counts, whatever fields it was built with.
    	KeyListener[] listeners = field.getKeyListeners();
    	for (int i = 0; i < listeners.length; i++) {
    		if (listeners[i] instanceof HATKeyListener) {
    			return true;
    		}
    	}
    	return false;
    }

    /**
     * This is called within the constructor to initialise the form.
     */
    void createFrameElementsAndLayout() throws Exception {

    	String logPrefix = sClass + ".createFrameElementsAndLayout(): ";
    	
    	log.debug(logPrefix + "Initialising frame elements and layout");
    	
        // The title set here replaces the one passed to the constructor.
        setModal(true);
        setTitle("Choose a hospital");
        
        // The side panels hold the section panels by reference, which is why setupButtons and
        // setupConnectionDetails can run after setupLeftHandSide has already placed their panels;
        // setupDialog then puts both sides into the content pane.
        setupTitle();
        setupLoginDetails();
        setupLeftHandSide();
        setupButtons();
        setupConnectionDetails();
        setupRightHandSide();
        setupDialog();
        
        log.debug(logPrefix + "Initialisation complete");
    }

    /**
     * Do some basic mandatory checking
     *
     * @return true if every value is present
     */
    private boolean mandatoryCheck (
    		String driver, 
    		String url, 
    		String hospital, 
    		String dbUser, 
    		String dbPassword, 
    		String loginUser, 
    		String loginPassword) {

    	
    	String logPrefix = sClass + ".mandatoryCheck(): ";
    	
    	log.debug(logPrefix + "Checking connection properties");
    	
    	String error = "";
    	
        // Fields are checked in a fixed order and only the first missing one is reported: with
        // both driver and URL empty, the message names only the JDBC driver. Callers pass trimmed
        // text, so a field holding only spaces counts as missing.
        if (driver == null || driver.length() < 1) {
        	error = "Missing JDBC driver";
        } 
        else if (url == null || url.length() < 1) {
        	error = "Missing URL";
        } 
        else if (hospital == null || hospital.length() < 1) {
        	error = "Missing hospital name";
        } 
        else if (dbUser == null || dbUser.length() < 1) {
        	// In database mode these two fields are disabled but still checked; they hold whatever
        	// setHospitalValues loaded.
        	error = "Missing database username";
        } 
        else if (dbPassword == null || dbPassword.length() < 1) {
        	error = "Missing database password";
        } 
        else if (loginUser == null || loginUser.length() < 1) {
        	error = "Missing login username";
        } 
        else if (loginPassword == null || loginPassword.length() < 1) {
        	error = "Missing login password";
        } 
        
        if (!error.equals("")) {
        	
        	// The caller just returns on false, so the dialog stays open for the user to fill the
        	// field.
        	HATFrame.statusMessage("Property values failed: " + error, 4, logPrefix);
        	
            return(false);
        }
        
        return(true);
    }
    
    /**
     * Update the actual properties to be used by the app
     */
    private void changeProperties(
    		String driver, 
    		String url, 
    		String hospital, 
    		String dbUser, 
    		String dbPassword, 
    		String loginUser, 
    		String loginPassword) {
    	
    	String logPrefix = sClass + ".changeProperties(): ";
    	
    	log.debug(logPrefix + "Updating connection properties");
    	
        try {
        	
        	// These unsuffixed keys are separate from the per-hospital HAT.db*.<name> keys that
        	// setHospitalValues reads, so the stored hospital entries are not changed here.
        	// Passwords go in as entered, into the same object getProperties returns.
        	_props.setProperty("HAT.dbDriver", driver);
        	_props.setProperty("HAT.dbURL", url);
        	_props.setProperty("HAT.dbHospital", hospital);
        	_props.setProperty("HAT.dbUser", dbUser);
        	_props.setProperty("HAT.dbPassword", dbPassword);
        	_props.setProperty("HAT.loginUser", loginUser);
        	_props.setProperty("HAT.loginPassword", loginPassword);
        	
        	log.debug(logPrefix + "Properties updated successfully");
        	
        }
        catch (Exception e) {
        	
        	// A failure is only logged: keys set before it keep their new values, later ones keep
        	// their old ones, and the caller carries on to test or close as normal.
        	log.fatal(logPrefix + "Failed to update the properties file: " + e.getMessage());
        	            
        }
    }
    
    /**
     * Closing the window is handled the same way as pressing cancel.
     */
    protected void processWindowEvent(WindowEvent e) {
    	
        // The superclass runs first so the dialog's default close handling still applies;
        // cancelButtonPressed then hides and disposes it just like the Cancel button.
        super.processWindowEvent(e);
        
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
        	
        	cancelButtonPressed();
            
        }
        
        return;
        
    }

    /**
     * Called when the hospital combo box is changed
     */
    public void hospitalComboBoxChanged() {
    	
    	// A null selection is skipped because setHospitalValues would throw when calling trim on
    	// it.
    	if (GUI_COMBO_HOSPITALlIST.getSelectedItem() != null) 
    	{
        	setHospitalValues((String)GUI_COMBO_HOSPITALlIST.getSelectedItem());
        }
    }
    
    /**
     * On pressing cancel, reset the properties and exit the GUI
     *
     */
    public void cancelButtonPressed() {
    	
    	log.debug(sClass + ".cancelButtonPressed(): Cancel button pressed");
    	
    	// Swaps the field to the constructor's snapshot rather than undoing writes, so the
    	// caller's own object keeps any HAT.hospitalName or Connection Test values already put
    	// into it; only getProperties returns the snapshot.
    	_props = _propsOrig;
    	
        setVisible(false);
        dispose();
        
        // When no main frame is running yet, cancelling the startup choice ends the application
        // with status -1.
        if (!HATFrame.isRunning()) {
        	HAT.stopApplication(-1);
        }
    }

    /**
     * When the test button is pressed the properties are updated from the GUI, then the connection
     * is tried and, if it succeeds, the patient table is checked for.
     *
     */
    public void testButtonPressed() {
    	String logPrefix = sClass + ".testButtonPressed(): ";
    	
    	log.debug(logPrefix + "Testing conection properties");
    	
    	// Values come from the fields as shown, trimmed, not from the properties, so any edits
    	// made after choosing a hospital are what get tested.
    	String driver = GUI_TEXTFIELD_DBDRIVER.getText().trim();
    	String url = GUI_TEXTFIELD_DBCONNECTIONURL.getText().trim();
    	String hospital = GUI_TEXTFIELD_DBNAME.getText().trim();
    	String dbUser = GUI_TEXTFIELD_DBUSER.getText().trim();
    	String dbPassword = GUI_TEXTFIELD_DBPASSWORD.getText().trim();
    	String loginUser = GUI_TEXTFIELD_USER.getText().trim();
    	String loginPassword = GUI_TEXTFIELD_PASSWORD.getText().trim();
    	
    	log.debug(logPrefix + "Driver: " + driver);
    	log.debug(logPrefix + "Url: " + url);
    	log.debug(logPrefix + "Database: " + hospital);
    	// Neither password is logged.
    	log.debug(logPrefix + "User: " + dbUser);
    	
    	if (!mandatoryCheck(driver, url, hospital, dbUser, dbPassword, loginUser, loginPassword)) {
    		return;
    	}
    	
    	// The properties are updated before connecting, so a test leaves the new values in _props
    	// even if the connection then fails; Cancel afterwards swaps back to the snapshot.
    	changeProperties(driver, url, hospital, dbUser, dbPassword, loginUser, loginPassword);
    	
    	log.debug(logPrefix + "Testing database connection to: " + driver);
    	
    	// The value from the field labelled Hospital Table is passed last to HATDatabase, after
    	// the credentials.
    	HATDatabase db = new HATDatabase(driver, url, dbUser, dbPassword, hospital);
    	
    	if (db.connect()) {
    		log.debug(logPrefix + "Connected, testing for existance of the table: " + "DBusMH_Patient");
    		
    		// A negative count is taken to mean the table is missing; any count of zero or more,
    		// an empty table included, reports success.
    		int patientCount = HATFrame.getHospitalPatientCount(db, "DBusMH_Patient");
    		
    		// The connection is closed before any message is shown, whichever way the count turns
    		// out.
    		db.disconnect(false);
    		
    		if (patientCount < 0) {
            	HATFrame.statusMessage("Could not find the table: DBusMH_Patient", 4, logPrefix);
    		}
    		else {
    			HATFrame.messageBox("Connection successful...", 2);
    		}
    	}
    	else {
        	HATFrame.statusMessage("Sorry, Database Connection failed", 4, logPrefix);
    	}
    }
    
    /**
     * On OK, check and update the properties and exit the GUI
     *
     */
    public void okButtonPressed() {
    	
    	String logPrefix = sClass + ".okButtonPressed(): ";
    	
    	log.debug(logPrefix + "OK button pressed");
    	
    	String driver = GUI_TEXTFIELD_DBDRIVER.getText().trim();
    	String url = GUI_TEXTFIELD_DBCONNECTIONURL.getText().trim();
    	String hospital = GUI_TEXTFIELD_DBNAME.getText().trim();
    	String dbUser = GUI_TEXTFIELD_DBUSER.getText().trim();
    	String dbPassword = GUI_TEXTFIELD_DBPASSWORD.getText().trim();
    	String loginUser = GUI_TEXTFIELD_USER.getText().trim();
    	String loginPassword = GUI_TEXTFIELD_PASSWORD.getText().trim();
    	
    	// OK runs no connection test: passing the presence check is enough to save and close, and
    	// a failed check keeps the dialog open.
    	if (!mandatoryCheck(driver, url, hospital, dbUser, dbPassword, loginUser, loginPassword)) {
    		return;
    	}
    	
    	changeProperties(driver, url, hospital, dbUser, dbPassword, loginUser, loginPassword);
    	
        // Hiding the modal dialog releases a caller blocked in setVisible(true); unlike Cancel, OK
        // never stops the application.
        setVisible(false);
        dispose();
    }    

    /**
     * Deal wioth all elements necessary to render the button panel 
     *
     */
    private void setupButtons() {
    	
    	String logPrefix = sClass + ".setupButtons(): ";
    	
    	log.debug(logPrefix + "Initialising the buttons");
    	
        GUI_BUTTON_CANCEL.setText("Cancel");
        // Only Cancel is kept from being the default button; setupDialog makes OK the default, so
        // Enter triggers OK.
        GUI_BUTTON_CANCEL.setDefaultCapable(false);
        GUI_BUTTON_CANCEL.setBackground(HAT_COLOUR_APPLICATION);
        // All controls share HATActionListener, told apart by the number passed in: 0 for OK, 1
        // for Cancel, 2 for Connection Test, and 3 for the hospital combo in
        // setupConnectionDetails.
        GUI_BUTTON_CANCEL.addActionListener(new HATActionListener(this, 1));
        
        GUI_BUTTON_TEST.setText("Connection Test");
        GUI_BUTTON_TEST.setDefaultCapable(true);
        GUI_BUTTON_TEST.setBackground(HAT_COLOUR_APPLICATION);
        GUI_BUTTON_TEST.addActionListener(new HATActionListener(this, 2));
        
        GUI_BUTTON_OK.setText("OK");
        GUI_BUTTON_OK.setDefaultCapable(true);
        GUI_BUTTON_OK.setBackground(HAT_COLOUR_APPLICATION);
        GUI_BUTTON_OK.addActionListener(new HATActionListener(this, 0));
        
        GUI_PANEL_BUTTONS.setBackground(HAT_COLOUR_APPLICATION);
        GUI_PANEL_BUTTONS.add(GUI_BUTTON_OK, null);
        GUI_PANEL_BUTTONS.add(GUI_BUTTON_TEST, null);
        GUI_PANEL_BUTTONS.add(GUI_BUTTON_CANCEL, null);
    }

    /**
     * Deal with the title at the top of the dialog
     *
     */
    private void setupTitle() {
    
    	String logPrefix = sClass + ".setupTitle(): ";
    	
    	log.debug(logPrefix + "Initialising the title");
		
       	ImageIcon icon = null;
       		
       	// With the main frame already running, its icon is reused; otherwise the logo is loaded
       	// from the HAT.logo path, or the bundled hat.gif path when that key is absent. With
       	// neither a running frame nor properties, the label gets a null icon and shows nothing.
       	if (HATFrame.isRunning()) {
       		
            icon = HATFrame._icon;
            
        } else if (_props != null) {
        	
        	String iconLoc = _props.getProperty("HAT.logo", "org/seltetec/hospital/images/hat.gif");
				
			try {
				
				// This class's loader resolves the path from the classpath root, so it has no
				// leading slash. A missing resource gives a null URL, which ImageIcon rejects with
				// an exception. The catch then leaves the label without an icon.
				URL baseurl = getClass().getClassLoader().getResource(iconLoc);
				
				icon = new ImageIcon(baseurl);
				
				log.debug(logPrefix + "Icon loaded from file: " + iconLoc);
				
			} catch (Exception e) {
				
				log.error(logPrefix + "Failed to load icon from: " + iconLoc + ": " + e.getMessage());
				
				icon = null;
				
			}            
       	}
       
       	GUI_ICON = new JLabel(icon);
       
        JLabel title = new JLabel("Hospital Administration Tool (H.A.T.)   ");
        title.setFont(new Font("Arial", Font.BOLD, 14));
        
        GUI_PANEL_TITLE.setLayout(new BorderLayout());
        GUI_PANEL_TITLE.setBackground(HAT_COLOUR_APPLICATION);
        // The title text sits to the east and the icon to the west of the title panel.
        GUI_PANEL_TITLE.add(title, BorderLayout.EAST);
        GUI_PANEL_TITLE.add(GUI_ICON, BorderLayout.WEST);
    }

    /**
     * Deal with the login details section 
     *
     */
    private void setupLoginDetails() {
    	String logPrefix = sClass + ".setupLoginDetails(): ";
    	
    	log.debug(logPrefix + "Initialising the login details panel");
    	
        GUI_LABEL_PASSWORD.setText("Password");
        GUI_LABEL_PASSWORD.setMinimumSize(new Dimension(50, 21));
        GUI_LABEL_PASSWORD.setFont(new Font("Arial", Font.BOLD, 12));
        
        GUI_LABEL_USER.setText("User Name");
        GUI_LABEL_USER.setMinimumSize(new Dimension(50, 21));
        GUI_LABEL_USER.setFont(new Font("Arial", Font.BOLD, 12));
        
        GUI_TEXTFIELD_PASSWORD.setPreferredSize(new Dimension(100, 21));
        GUI_TEXTFIELD_PASSWORD.setText("");
        
        GUI_TEXTFIELD_USER.setPreferredSize(new Dimension(100, 21));
        GUI_TEXTFIELD_USER.setText("");
        
        String authoMethod = "Authentication method: ";
        
        // Matching is exact and case-sensitive, so a value such as "LDAP" shows as Unknown here,
        // and setHospitalValues also treats it as non-database.
        if (_authorisatinoMethod.equals("database")) {
        	authoMethod = authoMethod + "Database";
        }
        else if (_authorisatinoMethod.equals("ldap")) {
        	authoMethod = authoMethod + "LDAP";
        }
        else {
        	authoMethod = authoMethod + "Unknown";
        }
        
        JLabel method = new JLabel(authoMethod);
        method.setFont(new Font("Arial", Font.PLAIN, 10));
        
        GUI_PANEL_LOGIN.setLayout(new GridBagLayout());
        GUI_PANEL_LOGIN.setBackground(HAT_COLOUR_APPLICATION);
        
        // Column 0 holds labels and column 1 holds inputs; the method label on row 2 spans both
        // columns.
        GUI_PANEL_LOGIN.add(GUI_LABEL_USER, getComponentLayout(0, 0));
        GUI_PANEL_LOGIN.add(GUI_LABEL_PASSWORD, getComponentLayout(0, 1));
        GUI_PANEL_LOGIN.add(GUI_TEXTFIELD_USER, getComponentLayout(1, 0));
        GUI_PANEL_LOGIN.add(GUI_TEXTFIELD_PASSWORD, getComponentLayout(1, 1));
        GUI_PANEL_LOGIN.add(method, getComponentLayout(0, 2, 2));
    }

    /**
     * Deal with the connection details section
     *
     */
    private void setupConnectionDetails() {
    	String logPrefix = sClass + ".setupConenctinodetails(): ";
    	
    	log.debug(logPrefix + "Initialising the connection details panel");
    	
        GUI_LABEL_DBCONNECTIONURL.setMinimumSize(new Dimension(50, 21));
        GUI_LABEL_DBCONNECTIONURL.setText("URL");
        
        GUI_LABEL_DBDRIVER.setMinimumSize(new Dimension(50, 21));
        GUI_LABEL_DBDRIVER.setText("Driver");
        
        GUI_LABEL_DBPASSWORD.setMinimumSize(new Dimension(50, 21));
        GUI_LABEL_DBPASSWORD.setText("DB Password");
        
        GUI_LABEL_DBUSER.setMinimumSize(new Dimension(50, 21));
        GUI_LABEL_DBUSER.setText("DB User");
        
        GUI_LABEL_HOSPITALTABLENAME.setMinimumSize(new Dimension(50, 21));
        GUI_LABEL_HOSPITALTABLENAME.setText("Hospital Table");
        
        GUI_LABEL_HOSPITALNAME.setMinimumSize(new Dimension(50, 21));
        GUI_LABEL_HOSPITALNAME.setText("Hospital");
        
        GUI_COMBO_HOSPITALlIST.setMinimumSize(new Dimension(300, 21));
        GUI_COMBO_HOSPITALlIST.setPreferredSize(new Dimension(300, 21));
        GUI_COMBO_HOSPITALlIST.setToolTipText("Select a hospital to administer");
        // Registered before searchHospitals fills the combo, so any action events from that
        // filling also reach this listener.
        GUI_COMBO_HOSPITALlIST.addActionListener(new HATActionListener(this, 3));
        
        GUI_TEXTFIELD_DBDRIVER.setPreferredSize(new Dimension(300, 21));
        // These placeholders are replaced by setHospitalValues when searchHospitals runs after
        // layout; they stay only if construction fails before then.
        GUI_TEXTFIELD_DBDRIVER.setText("<<driver>>");
        
        GUI_TEXTFIELD_DBPASSWORD.setPreferredSize(new Dimension(300, 21));
        GUI_TEXTFIELD_DBPASSWORD.setText("<<password>>");
        
        GUI_TEXTFIELD_DBUSER.setPreferredSize(new Dimension(300, 21));
        GUI_TEXTFIELD_DBUSER.setText("<<user>>");
        
        GUI_TEXTFIELD_DBNAME.setPreferredSize(new Dimension(300, 21));
        GUI_TEXTFIELD_DBNAME.setText("<<tableName>>");
        
        GUI_TEXTFIELD_DBCONNECTIONURL.setPreferredSize(new Dimension(300, 21));
        GUI_TEXTFIELD_DBCONNECTIONURL.setText("<<url>>");
        
        GUI_PANEL_CONNECTIONDETAILS.setLayout(new GridBagLayout());
        GUI_PANEL_CONNECTIONDETAILS.setBackground(HAT_COLOUR_APPLICATION);
        
        // Labels and inputs share row numbers, so row 2 pairs the Hospital Table label with the
        // database-name field.
        GUI_PANEL_CONNECTIONDETAILS.add(GUI_LABEL_HOSPITALNAME, getComponentLayout(0, 0));
        GUI_PANEL_CONNECTIONDETAILS.add(GUI_LABEL_DBCONNECTIONURL, getComponentLayout(0, 1));
        GUI_PANEL_CONNECTIONDETAILS.add(GUI_LABEL_HOSPITALTABLENAME, getComponentLayout(0, 2));
        GUI_PANEL_CONNECTIONDETAILS.add(GUI_LABEL_DBDRIVER, getComponentLayout(0, 3));
        GUI_PANEL_CONNECTIONDETAILS.add(GUI_LABEL_DBUSER, getComponentLayout(0, 4));
        GUI_PANEL_CONNECTIONDETAILS.add(GUI_LABEL_DBPASSWORD, getComponentLayout(0, 5));
        GUI_PANEL_CONNECTIONDETAILS.add(GUI_COMBO_HOSPITALlIST, getComponentLayout(1, 0));
        GUI_PANEL_CONNECTIONDETAILS.add(GUI_TEXTFIELD_DBCONNECTIONURL, getComponentLayout(1, 1));
        GUI_PANEL_CONNECTIONDETAILS.add(GUI_TEXTFIELD_DBNAME, getComponentLayout(1, 2));
        GUI_PANEL_CONNECTIONDETAILS.add(GUI_TEXTFIELD_DBDRIVER, getComponentLayout(1, 3));
        GUI_PANEL_CONNECTIONDETAILS.add(GUI_TEXTFIELD_DBUSER, getComponentLayout(1, 4));
        GUI_PANEL_CONNECTIONDETAILS.add(GUI_TEXTFIELD_DBPASSWORD, getComponentLayout(1, 5));
    }

    /**
     * Lays out the panel holding the connection details and the buttons
     * (placed on the east side of the dialog)
     *
     */
    private void setupLeftHandSide() {
    	
    	log.debug(sClass + ".setupLeftHandSide(): Initialising the left hand side of the dialog");
    	
        // The connection details sit at the top and the buttons at the bottom of this panel, with
        // any extra height left empty between them.
        GUI_PANEL_RIGHT_HAND_SIDE.setLayout(new BorderLayout());
        GUI_PANEL_RIGHT_HAND_SIDE.setBackground(HAT_COLOUR_APPLICATION);
        GUI_PANEL_RIGHT_HAND_SIDE.add(GUI_PANEL_CONNECTIONDETAILS, BorderLayout.NORTH);
        GUI_PANEL_RIGHT_HAND_SIDE.add(GUI_PANEL_BUTTONS, BorderLayout.SOUTH);
    }

    /**
     * Lays out the panel holding the title, the login details and the seltetec logo
     * (placed on the west side of the dialog)
     *
     */
    private void setupRightHandSide() {
    	
    	String logPrefix = sClass + ".setupRightHandSide(): ";
    	
    	log.debug(logPrefix + "Initialising the right hand side of the dialog");
    	
      	ImageIcon icon = null;

      	// Unlike the title icon, this path is fixed and not read from the properties; a missing
      	// resource leaves the label with text only.
      	String logoFilename = "org/seltetec/hospital/images/oa.gif";
				
		try {
				
			URL baseurl = getClass().getClassLoader().getResource(logoFilename);
			
			icon = new ImageIcon(baseurl);
			
			log.debug(logPrefix + "Icon loaded from file: " + logoFilename);
				
		} catch (Exception e) {
				
			log.error(logPrefix + "Failed to load logo from: " + logoFilename + ": " + e.getMessage());
				
			icon = null;
				
		}            
       	
     	GUI_OA_LOGO = new JLabel(icon);
       
     	// The label shows the icon and this text together.
     	GUI_OA_LOGO.setText("Part of the seltetec suite of products");
     	GUI_OA_LOGO.setFont(new Font("Arial", Font.PLAIN, 10));

     	GUI_PANEL_LEFT_HAND_SIDE.setLayout(new BorderLayout());
     	GUI_PANEL_LEFT_HAND_SIDE.setBackground(HAT_COLOUR_APPLICATION);
        
     	GUI_PANEL_LEFT_HAND_SIDE.add(GUI_PANEL_TITLE, BorderLayout.NORTH);
     	GUI_PANEL_LEFT_HAND_SIDE.add(GUI_PANEL_LOGIN, BorderLayout.CENTER);
     	GUI_PANEL_LEFT_HAND_SIDE.add(GUI_OA_LOGO, BorderLayout.SOUTH);
    }
    
    /**
     * Tie all the niches together
     *
     */
    private void setupDialog() {

    	log.debug(sClass + ".setupDialog(): Initialising the dialog");

    	// Reuses the dialog's own content pane, which Swing creates as a JPanel, in place of the
    	// panel the field started with, so the components added here appear in the dialog.
    	GUI_PANEL_MAIN = (JPanel)(this.getContentPane());
        GUI_PANEL_MAIN.setLayout(new BorderLayout());
        GUI_PANEL_MAIN.setBackground(HAT_COLOUR_APPLICATION);
        GUI_PANEL_SEPERATOR.setBorder(BorderFactory.createEtchedBorder());
        GUI_PANEL_SEPERATOR.setBackground(HAT_COLOUR_APPLICATION);
        // A 2-by-2 etched panel in the centre draws the divider between the west and east halves.
        GUI_PANEL_SEPERATOR.setPreferredSize(new Dimension(2, 2));
        GUI_PANEL_MAIN.add(GUI_PANEL_LEFT_HAND_SIDE, BorderLayout.WEST);
        GUI_PANEL_MAIN.add(GUI_PANEL_SEPERATOR, BorderLayout.CENTER);
        GUI_PANEL_MAIN.add(GUI_PANEL_RIGHT_HAND_SIDE, BorderLayout.EAST);
        
        getRootPane().setDefaultButton(GUI_BUTTON_OK);
    }

    /**
     * Layout manager 
     *
     * @return constraints for a west-anchored cell at (x, y) spanning gridwidth columns
     */
    private GridBagConstraints getComponentLayout(int x, int y, int gridwidth) {
        // Gives 5 pixels above and below and 16 at each side of every cell.
        Insets insets = new Insets(5, 16, 5, 16);
        GridBagConstraints gridConstraints = new GridBagConstraints();
        gridConstraints.gridx = x;
        gridConstraints.gridy = y;
        gridConstraints.anchor = GridBagConstraints.WEST;
        gridConstraints.insets = insets;
        // Equal weight spreads extra width across the columns; fill stays at its default, so
        // components keep their preferred size and sit at the west edge of their cells.
        gridConstraints.weightx = 1d;
        gridConstraints.gridwidth = gridwidth;
        return gridConstraints;
    }

    /**
     * Layout manager 
     *
     * @return constraints for a single-column cell at (x, y)
     */
    private GridBagConstraints getComponentLayout(int x, int y) {
        // Single-column cells use the three-argument form with a width of 1.
        return getComponentLayout(x, y, 1);
    }
    
}
