package org.seltetec.hospital.gui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;
import org.seltetec.hospital.HATConstants;
import org.seltetec.hospital.listeners.HATMouseListener;

/**
 * Class to hold the visual representation of any DataObject
 * currently stored in a Resource
 *
 */
public class HATPatientDetailsPanel extends JPanel implements HATConstants {
	
	/** Literal identifier for the class used in trace statements */
	static String							sClass = "HATPatientDetailsPanel";

	/** Class used for log entries */
	static Logger						  	log = Logger.getLogger(HATPatientDetailsPanel.class.getName());
  
	JLabel 							GUI_LABEL_REJECTIONREASON			= new JLabel();
	JLabel 							GUI_LABEL_APPLICATIONNAME			= new JLabel();
	JLabel 							GUI_LABEL_SUBJECT					= new JLabel();
	JLabel							GUI_LABEL_STATUS					= new JLabel();
	
	/**
	 * These fields are static, so every panel instance shares them and the static setters below
	 * need no instance. A Swing component has one parent, so they appear only in the panel that
	 * added them last.
	 */
	static JTextField 				GUI_TEXTFIELD_APPLICATIONNAME		= new JTextField();
	static JTextField 				GUI_TEXTFIELD_SUBJECT				= new JTextField();
	static JTextField 				GUI_TEXTFIELD_STATUS				= new JTextField();	
	static JTextArea				GUI_TEXTAREA_REJECTIONREASON		= new JTextArea();

	JScrollPane 					GUI_REJECTIONREASON_SCROLLER		= new JScrollPane();	

	HATPopupMenu					GUI_POPUP_MENU						= null;
  
	/** Handle to the main frame components */
	HATFrame 						_frame								= null;
	

	/**
	 * Class constructor
	 * 
	 * @param hatFrame Handle to the main GUI
	 */
	public HATPatientDetailsPanel(HATFrame hatFrame) {
		/** Literal that identifies this method. Used for trace statements. */
		final String sTHIS = sClass + "(): ";

		log.debug(sTHIS + "Initialising the Patient Details Panel");
	
		_frame = hatFrame;
		setupPatientDetailsPanel();
		setupPopupMenu();
	}
  
	/**
	 * This method creates all the panels and GUI Components for the panels 
	 * used to display general information about the selected patient
	 * currently being worked on
	 */
    private void setupPatientDetailsPanel() {
      
      log.debug("HATPatientDetailsPanel.setupPatientDetailsPanel(): " + "Creating the Top panel to hold the patient details");
      
      this.GUI_LABEL_REJECTIONREASON.setText("Reject Reason:");
	  this.GUI_LABEL_REJECTIONREASON.setVerticalAlignment(SwingConstants.TOP);
      this.GUI_TEXTAREA_REJECTIONREASON.setEditable(false);
      this.GUI_TEXTAREA_REJECTIONREASON.setLineWrap(true);
      this.GUI_TEXTAREA_REJECTIONREASON.setWrapStyleWord(true);
      this.GUI_TEXTAREA_REJECTIONREASON.setOpaque(true);
      this.GUI_TEXTAREA_REJECTIONREASON.setAlignmentY(0.0F);
      this.GUI_TEXTAREA_REJECTIONREASON.setBackground(HAT_COLOUR_PATIENTDETAILS);
      this.GUI_REJECTIONREASON_SCROLLER.setBorder(BorderFactory.createLoweredBevelBorder());
      this.GUI_REJECTIONREASON_SCROLLER.setPreferredSize(new Dimension(100, 100));
      // The text area sits inside the scroller's viewport. The 100x100 preferred size bounds it,
      // and longer reasons scroll.
      this.GUI_REJECTIONREASON_SCROLLER.getViewport().add(GUI_TEXTAREA_REJECTIONREASON, null);

      this.GUI_LABEL_APPLICATIONNAME.setText("Application:");
      GUI_TEXTFIELD_APPLICATIONNAME.setEditable(false);
      GUI_TEXTFIELD_APPLICATIONNAME.setBackground(HAT_COLOUR_PATIENTDETAILS);

      GUI_LABEL_SUBJECT.setText("Subject:");
      GUI_TEXTFIELD_SUBJECT.setEditable(false);
      GUI_TEXTFIELD_SUBJECT.setBackground(HAT_COLOUR_PATIENTDETAILS);

      GUI_LABEL_STATUS.setText("Status");
      GUI_TEXTFIELD_STATUS.setEditable(false);
      GUI_TEXTFIELD_STATUS.setBackground(HAT_COLOUR_PATIENTDETAILS);

      this.setLayout(new GridBagLayout());
      
      // Labels go in column 0 and fields in column 1. The reject reason label is in column 2, and
      // its scroller starts at column 3.
      this.add(this.GUI_LABEL_STATUS, getComponentLayout(0, 0, 1, 1, 0.0));
      this.add(GUI_TEXTFIELD_STATUS, getComponentLayout(1, 0, 1, 1, 0.0));

      this.add(this.GUI_LABEL_REJECTIONREASON, getComponentLayout(2, 0, 1, 1, 0.0));
      // Height 3 lets the scroller span the status, application and subject rows.
      // getComponentLayout also gives it weighty 1, so it takes spare height.
      this.add(this.GUI_REJECTIONREASON_SCROLLER, getComponentLayout(3, 0, 3, 3, 1.0));

      this.add(this.GUI_LABEL_APPLICATIONNAME, getComponentLayout(0, 1, 1, 1, 0.0));
      // GridBagLayout uses the largest weightx in a column, so column 1 grows even though the
      // status field has 0.0. Horizontal fill stretches that field too.
      this.add(GUI_TEXTFIELD_APPLICATIONNAME, getComponentLayout(1, 1, 1, 1, 1.0));
    
      this.add(this.GUI_LABEL_SUBJECT, getComponentLayout(0, 2, 1, 1, 0.0));
      this.add(GUI_TEXTFIELD_SUBJECT, getComponentLayout(1, 2, 1, 1, 1.0));
  }
  
  /**
   * Returns the grid bag constraints for a given component.
   * <P>
   * Sets up the component parameters.
   * @param x           X position within the grid bag
   * @param y           Y position within the grid bag
   * @param width       Width of the component
   * @param height      Height of the component
   * @param weightx     X weighting for the component
   * @return Constraints for the component
   */
  private GridBagConstraints getComponentLayout(int x, int y, int width, int height, double weightx) {
    
    // Example: 5 pixels above and below, and 16 at each side of every component.
    Insets componentInsets                       = new Insets(5, 16, 5, 16);
    GridBagConstraints constraints = new GridBagConstraints();
    
    constraints.gridx                              = x;
    constraints.gridy                              = y;
    constraints.gridwidth                          = width;
    constraints.gridheight                         = height;
    constraints.weightx                            = weightx;
    constraints.anchor                             = GridBagConstraints.WEST;
    constraints.fill                               = GridBagConstraints.HORIZONTAL;
    constraints.insets                             = componentInsets;

    // Only components spanning more than one row get vertical weight. All others keep their
    // preferred height.
    if(height > 1) constraints.weighty             = 1;
    
    return constraints;
  }  

  ///////////////////////////////////////////////////////////////////////////
  // Patient Details Panel Methods
  ///////////////////////////////////////////////////////////////////////////
  
  /**
   * Sets the reason for rejection of the currently selected 
   * <em>DataObject</em>.
   * @param reason      Cause of rejection
   */
  public static void setRejectReason(String reason) {
    // The reason is trimmed, and null shows as an empty area.
    GUI_TEXTAREA_REJECTIONREASON.setText(reason != null ? reason.trim() : "");
	// Moving the caret to 0 scrolls the area back to the start of a long reason.
	GUI_TEXTAREA_REJECTIONREASON.setCaretPosition(0);
  }

  /**
   * Set the name of the application whose error is being dealt with.
   * @param appName		  Application name
   */
  public static void setApplication(String appName) {
    // Null shows as an empty field, as in the other setters.
    GUI_TEXTFIELD_APPLICATIONNAME.setText(appName != null ? appName : "");
  }

  /**
   * Set the status of the application.
   *
   * @param appName		  Status value
   */
  public static void setStatus(String appName) {
	  GUI_TEXTFIELD_STATUS.setText(appName != null ? appName : "");
  }

  /** 
   * Sets the <em>DataObject</em>'s subject value.
   * <P>
   * Specifies the unique identifier for the <em>DataObject</em> which has
   * caused the application to fail.
   * 
   * @param value		  Subject's value
   */
  public static void setSubject(String value) {
    GUI_TEXTFIELD_SUBJECT.setText(value != null ? value : "");
  }

  /**
   * Create context-sensitive popup menu for the HAT Patient Details panel
   */
  private void setupPopupMenu() {
	  /** Literal that identifies this method. Used for trace statements. */
	  final String sTHIS = sClass + ".setupPopupMenu(): ";
	  
	  log.debug(sTHIS + "Creating the popup menu");

	  GUI_POPUP_MENU = new HATPopupMenu(2);
	  GUI_POPUP_MENU.setInvoker(this);
	  // The listener is on the panel itself. Clicks on the text fields go to those fields and do
	  // not reach it.
	  this.addMouseListener(new HATMouseListener(GUI_POPUP_MENU));
  }  
  
}
