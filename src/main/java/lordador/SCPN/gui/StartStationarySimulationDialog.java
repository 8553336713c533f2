/*
 * Builds a modal dialog that edits the settings of a stationary simulation run and seeds every
 * control from the shared Peng configuration. On Start it writes each value back to that
 * configuration and into a string field, which the getters return once the dialog is hidden.
 * getExitState tells whether Start was what closed it. Load and Save read and write the same
 * values as a plain text file with one value per line, so both methods must keep the same line
 * order. The three cluster controls exist only when the configuration's clustermode entry was a
 * true Boolean at construction.
 */
package lordador.SCPN.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.DefaultFormatter;

import peng.Peng;
import peng.util.ExtensionFileFilter;

/**
 * Being modal, setVisible(true) blocks the caller until Start or Cancel hides the dialog. The
 * string getters return null if Start was never pressed.
 */
public class StartStationarySimulationDialog extends JDialog implements ActionListener {
	
	private static final long serialVersionUID = 1L;
		
	protected JFormattedTextField field_starttime;
	protected JFormattedTextField field_endtime;
	protected JFormattedTextField field_serverIp;
	protected JFormattedTextField field_serverPort;
	protected JFormattedTextField field_resultServerIp;
	protected JFormattedTextField field_resultServerPort;
	/**
	 * This field and the two below are created only in cluster mode and stay null otherwise, so
	 * each use of them is guarded by clustermode.
	 */
	protected JFormattedTextField field_clusterNodes;
	protected JFormattedTextField field_statProxyIp;	
	protected JFormattedTextField field_statProxyPort;
	
	protected JFormattedTextField field_randomSeed;
	
	protected JFormattedTextField field_secmax;
	
	protected JCheckBox boxSimLog;
	
	protected JSpinner spin_confidence;
	protected JSpinner spin_epsmax;
	
	/**
	 * Disabled in the constructor, so its selection changes only through the configuration value
	 * or Load, never by the user.
	 */
	protected JComboBox combo_inittrans;
	
	/**
	 * Only Start sets these strings, each from its matching control, and the getters return them.
	 * Load and Save never touch them.
	 */
	protected String _secmax;
	protected String _confidence;
	protected String _epsmax;
	protected String _inittrans;	
	protected String _startdate;
	protected String _enddate;
	protected String _serverIp;
	protected String _serverPort;
	protected String _resultServerIp;
	protected String _resultServerPort;
	protected String _clusterNodes;
	protected String _statProxyIp;
	protected String _statProxyPort;
	
	protected String _randomSeed;

	/**
	 * True only after Start completes. Cancel resets it to false, and closing the window by other
	 * means leaves its last value.
	 */
	protected boolean _exitState;
	
	/**
	 * Read once in the constructor and not changed afterwards by this class. It decides which
	 * controls exist, whether Start stores the cluster values, and whether Save writes the cluster
	 * lines.
	 */
	protected boolean clustermode;

	/**
	 * Shared configuration holder: the constructor reads from it, Start writes to it, and both
	 * file dialogs remember their directory in it.
	 */
	protected Peng peng = Peng.getInstance();
	

	/**
	 * Parent window for the file choosers opened by Load and Save.
	 */
	protected Frame pengFrame;

	public StartStationarySimulationDialog(Frame parent) {
		super(parent,"Configure Stationary Simulation", true);
		this.setModal(true);
		_exitState = false;
		pengFrame = parent;

		
		/*
		 * panel definitions
		 */
		JPanel panel = new JPanel();
		JPanel leftBox = new JPanel();
		JPanel centerBox = new JPanel();
		JPanel rightBox = new JPanel();
		JPanel sizedPanelTall = new JPanel();
		JPanel sizedPanelThin = new JPanel();
		
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

		leftBox.setLayout(new BoxLayout(leftBox, BoxLayout.Y_AXIS));

		centerBox.setLayout(new BoxLayout(centerBox, BoxLayout.Y_AXIS));
		
		rightBox.setLayout(new BoxLayout(rightBox, BoxLayout.Y_AXIS));

		
		// Empty panels used only for their preferred sizes. This one pads the right column below
		// the running-time field, and the thin one keeps the left column's preferred width at
		// least 230 pixels.
		sizedPanelTall.setPreferredSize(new Dimension(230,70));
		sizedPanelTall.setLayout(new GridLayout());
		
		sizedPanelThin.setPreferredSize(new Dimension(230,1));
		sizedPanelThin.setLayout(new GridLayout());
		
		panel.add(leftBox);
		panel.add(Box.createHorizontalStrut(10));
		panel.add(centerBox);
		panel.add(Box.createHorizontalStrut(10));
		panel.add(rightBox);
		
		// One formatter instance is passed to every text field, and with overwrite mode off,
		// typing inserts characters. DefaultFormatter converts committed text back to the class of
		// the current value, so a field seeded with a String keeps holding Strings, which the
		// String casts in Start and Save rely on.
		DefaultFormatter defaultFormatter = new DefaultFormatter();
		defaultFormatter.setOverwriteMode(false);
		
               
		/* Start  */
		field_starttime = new JFormattedTextField(defaultFormatter);
		// Whatever object the configuration holds becomes the field's value, and Start and Save
		// cast it back to String.
		field_starttime.setValue(peng.getConfiguration().getValue("statsimulation-start-date"));
		field_starttime.setEditable(true);
		
		Border startTimeEtched =
			BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
		Border startTimeTitled =
			BorderFactory.createTitledBorder(startTimeEtched, "Start Time ( number or hh:mm:ss@mm/dd/yyyy )");
		Border startTimeBorder =
			BorderFactory.createCompoundBorder(
					startTimeTitled, field_starttime.getBorder());
		field_starttime.setBorder(startTimeBorder);
		
		//starttime
		leftBox.add(field_starttime);
		leftBox.add(Box.createVerticalStrut(20));
		
		/* Server IP */
		field_serverIp = new JFormattedTextField(defaultFormatter);
		field_serverIp.setValue(peng.getConfiguration().getValue("statsimulation-server-IP"));
		field_serverIp.setCaretPosition(0);
		field_serverIp.setEditable(true);
		
		Border serverIpEtched =
			BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
		Border serverIpTitled =
			BorderFactory.createTitledBorder(serverIpEtched, "Simulation Server IP  ( vvv.xxx.yyy.zzz )");
		Border serverIpBorder =
			BorderFactory.createCompoundBorder(
				serverIpTitled, field_serverIp.getBorder());
		field_serverIp.setBorder(serverIpBorder);
		
		leftBox.add(field_serverIp);
		leftBox.add(Box.createVerticalStrut(20));
		
		/* Server IP Port*/
		field_serverPort = new JFormattedTextField(defaultFormatter);
		field_serverPort.setValue(peng.getConfiguration().getValue("statsimulation-server-port"));
		field_serverPort.setCaretPosition(0);
		field_serverPort.setEditable(true);
		
		Border serverPortEtched =
			BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
		Border serverPortTitled =
			BorderFactory.createTitledBorder(serverPortEtched, "Simulation Server Port Number ( xxxx )");
		Border serverPortBorder =
			BorderFactory.createCompoundBorder(
				serverPortTitled, field_serverPort.getBorder());
		field_serverPort.setBorder(serverPortBorder);
		
		leftBox.add(field_serverPort);
		leftBox.add(Box.createVerticalStrut(20));
		
		/* Result Server IP */
		field_resultServerIp = new JFormattedTextField(defaultFormatter);
		field_resultServerIp.setValue(peng.getConfiguration().getValue("statresult-server-IP"));
		field_resultServerIp.setCaretPosition(0);
		field_resultServerIp.setEditable(true);
		
		Border resultIpEtched =
			BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
		Border resultIpTitled =
			BorderFactory.createTitledBorder(resultIpEtched, "Result Server IP  ( vvv.xxx.yyy.zzz )");
		Border resultIpBorder =
			BorderFactory.createCompoundBorder(
				resultIpTitled, field_resultServerIp.getBorder());
		field_resultServerIp.setBorder(resultIpBorder);
		
		leftBox.add(field_resultServerIp);
		leftBox.add(Box.createVerticalStrut(20));
		
		/* Result Server Port */
		field_resultServerPort = new JFormattedTextField(defaultFormatter);
		field_resultServerPort.setValue(peng.getConfiguration().getValue("statresult-server-port"));
		field_resultServerPort.setCaretPosition(0);
		field_resultServerPort.setEditable(true);
		
		Border resultPortEtched =
			BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
		Border resultPortTitled =
			BorderFactory.createTitledBorder(resultPortEtched, "Result Server Port Number ( xxxx )");
		Border resultPortBorder =
			BorderFactory.createCompoundBorder(
				resultPortTitled, field_resultServerPort.getBorder());
		field_resultServerPort.setBorder(resultPortBorder);
		
		leftBox.add(field_resultServerPort);
		leftBox.add(Box.createVerticalStrut(20));
		
		
		
		/* Init Transient */
		combo_inittrans =  new JComboBox(new DefaultComboBoxModel());
		combo_inittrans.addItem("on");
		combo_inittrans.addItem("off");    
		combo_inittrans.setEnabled(false);
		// On a non-editable combo box, an item that is not in the list is ignored. A stored value
		// other than on or off therefore leaves the first-added item, on, selected.
		combo_inittrans.setSelectedItem((String)peng.getConfiguration().getValue("statinittrans"));
		
		
		Border initTransEtched =
			BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
		Border initTransTitled =
			BorderFactory.createTitledBorder(initTransEtched, "Ignore Initial Transient Phase");
		
		JPanel comboPanel = new JPanel();      
		comboPanel.setLayout(new BorderLayout(0, 0));
		comboPanel.setBackground(Color.white);
		Border initTransBorder =
			BorderFactory.createCompoundBorder(initTransTitled,comboPanel.getBorder());
		comboPanel.setBorder(initTransBorder);
		comboPanel.add(combo_inittrans);
		comboPanel.setVisible(true);
		
		leftBox.add(comboPanel);
		leftBox.add(Box.createVerticalStrut(20));

		
		/* Confidence*/
		spin_confidence = new JSpinner(new SpinnerNumberModel(Double.parseDouble((String)peng.getConfiguration().getValue("statconfidence")), 80, 99.8, 1.0));
		
		
		Border confidenceEtched =
			BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
		Border confidenceTitled =
			BorderFactory.createTitledBorder(confidenceEtched, "Confidence Interval (%)");
		
		JPanel confidencePanel = new JPanel();      
		confidencePanel.setLayout(new BorderLayout(0, 0));
		confidencePanel.setBackground(Color.white);
		Border confidenceBorder =
			BorderFactory.createCompoundBorder(confidenceTitled,confidencePanel.getBorder());
		confidencePanel.setBorder(confidenceBorder);
		confidencePanel.add(spin_confidence);
		confidencePanel.setVisible(true);
		
		rightBox.add(confidencePanel);
		rightBox.add(Box.createVerticalStrut(20));
		

		/* epsilon */
		spin_epsmax = new JSpinner(new SpinnerNumberModel(Double.parseDouble((String)peng.getConfiguration().getValue("statepsmax")), 0, 100.0, 1.0));
		
		Border epsEtched =
			BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
		Border epsTitled =
			BorderFactory.createTitledBorder(epsEtched, "Max. Relative Error (%)");
		
		JPanel epsPanel = new JPanel();      
		epsPanel.setLayout(new BorderLayout(0, 0));
		epsPanel.setBackground(Color.white);
		Border epsBorder =
			BorderFactory.createCompoundBorder(epsTitled,epsPanel.getBorder());
		epsPanel.setBorder(epsBorder);
		epsPanel.add(spin_epsmax);
		epsPanel.setVisible(true);
		
		rightBox.add(epsPanel);
		rightBox.add(Box.createVerticalStrut(20));
		
		/* Random Seed*/
		field_randomSeed = new JFormattedTextField(defaultFormatter);
		field_randomSeed.setValue(peng.getConfiguration().getValue("statrandomseed"));
		field_randomSeed.setCaretPosition(0);
		field_randomSeed.setEditable(true);
		
		Border randomSeedEtched =
			BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
		Border randomSeedTitled =
			BorderFactory.createTitledBorder(randomSeedEtched, "Random Seed Value ( 0: current ms used )");
		Border randomSeedBorder =
			BorderFactory.createCompoundBorder(
					randomSeedTitled, field_randomSeed.getBorder());
		field_randomSeed.setBorder(randomSeedBorder);
		
		rightBox.add(field_randomSeed);
		rightBox.add(Box.createVerticalStrut(20));

		/* modeltime */
		field_endtime = new JFormattedTextField(defaultFormatter);
		field_endtime.setValue(peng.getConfiguration().getValue("statsimulation-end-date"));
		field_endtime.setCaretPosition(0);
		field_endtime.setEditable(true);
		
		Border endTimeEtched =
			BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
		Border endTimeTitled =
			BorderFactory.createTitledBorder(endTimeEtched, "Max. Model Time or 0 for unlimited");
		Border endTimeBorder =
			BorderFactory.createCompoundBorder(
					endTimeTitled, field_endtime.getBorder());
		field_endtime.setBorder(endTimeBorder);
		
		rightBox.add(field_endtime);
		rightBox.add(Box.createVerticalStrut(20));
		
		/* secmax*/
		field_secmax = new JFormattedTextField(defaultFormatter);
		field_secmax.setCaretPosition(0);
		field_secmax.setEditable(true);
		field_secmax.setValue(peng.getConfiguration().getValue("statsecmax"));
		
		Border secmaxEtched =
					BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
		Border secmaxTitled =
				BorderFactory.createTitledBorder(epsEtched, "Max. Running Time (sec) or 0 for unlimited");
			
		JPanel secmaxPanel = new JPanel(new BorderLayout(0, 0));
		secmaxPanel.setBackground(Color.white);
		Border secmaxBorder =
			BorderFactory.createCompoundBorder(secmaxTitled,secmaxPanel.getBorder());
		secmaxPanel.setBorder(secmaxBorder);
		secmaxPanel.add(field_secmax);
		secmaxPanel.setVisible(true);
			
		rightBox.add(secmaxPanel);
		rightBox.add(Box.createVerticalStrut(20));
		
		rightBox.add(sizedPanelTall);
		rightBox.add(Box.createVerticalStrut(20));
		
		// The logging choice is not written to the configuration or to a file;
		// getSimulationLogging reads the checkbox directly.
		boxSimLog = new JCheckBox("Activate Simulation Logging",false);
		boxSimLog.setBackground(Color.white);
		boxSimLog.setBorderPainted(true);
		boxSimLog.setBorderPaintedFlat(true);

		leftBox.add(boxSimLog);
		leftBox.add(Box.createVerticalStrut(5));
		leftBox.add(sizedPanelThin);
		leftBox.add(Box.createVerticalStrut(20));
		
		clustermode = false;
				
		// A missing entry makes booleanValue throw a NullPointerException, and a non-Boolean one
		// throws a ClassCastException. Both are swallowed, so cluster mode stays off.
		try {
			
			Object clustermodeobj = Peng.getInstance().getConfiguration().getValue("clustermode");
			
			clustermode = ((Boolean) clustermodeobj).booleanValue();
			
		} catch (Exception e) {
			
		}
		
		/*clustermode */

		if (clustermode){
			
			/* define cluster nodes */
			Integer clusternodes = new Integer(1);
			
			// Falls back to 1 when the entry is missing, and also when it is not an Integer, since
			// the failing cast is caught.
			try {
				Object clusternodesobj = peng.getConfiguration().getValue("clusternodes");
								
				if (clusternodesobj != null)
					clusternodes = (Integer) clusternodesobj;
				
			} catch (Exception e) {
				
			}
			
			
			field_clusterNodes = new JFormattedTextField(defaultFormatter);
			// This field is seeded with an Integer, not a String, but holds text after a Load.
			field_clusterNodes.setValue(clusternodes);
			field_clusterNodes.setCaretPosition(0);
			field_clusterNodes.setEditable(true);
			
			Border clusterNodesEtched =
				BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
			Border clusterNodesTitled =
				BorderFactory.createTitledBorder(clusterNodesEtched, "Number of cluster nodes");
			Border clusterNodesBorder =
				BorderFactory.createCompoundBorder(
						clusterNodesTitled, field_clusterNodes.getBorder());
			field_clusterNodes.setBorder(clusterNodesBorder);

			//clusterNodes
			leftBox.add(field_clusterNodes);
			leftBox.add(Box.createVerticalStrut(20));
			
			/* stat proxy server IP */
			field_statProxyIp = new JFormattedTextField(defaultFormatter);
			field_statProxyIp.setValue(peng.getConfiguration().getValue("stat-proxy-IP"));
			field_statProxyIp.setCaretPosition(0);
			field_statProxyIp.setEditable(true);
			
			Border proxyIpEtched =
				BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
			Border proxyIpTitled =
				BorderFactory.createTitledBorder(proxyIpEtched, "Stat Proxy IP  ( vvv.xxx.yyy.zzz )");
			Border proxyIpBorder =
				BorderFactory.createCompoundBorder(
						proxyIpTitled, field_statProxyIp.getBorder());
			field_statProxyIp.setBorder(proxyIpBorder);
			
			leftBox.add(field_statProxyIp);
			leftBox.add(Box.createVerticalStrut(20));
			
			/* stat proxy server Port */
			field_statProxyPort = new JFormattedTextField(defaultFormatter);
			field_statProxyPort.setValue(peng.getConfiguration().getValue("stat-proxy-port"));
			field_statProxyPort.setCaretPosition(0);
			field_statProxyPort.setEditable(true);
			
			Border proxyPortEtched =
				BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
			Border proxyPortTitled =
				BorderFactory.createTitledBorder(proxyPortEtched, "Stat Proxy Port Number ( xxxx )");
			Border proxyPortBorder =
				BorderFactory.createCompoundBorder(
						proxyPortTitled, field_statProxyPort.getBorder());
			field_statProxyPort.setBorder(proxyPortBorder);

			//statProxyPort
			leftBox.add(field_statProxyPort);
			leftBox.add(Box.createVerticalStrut(20));
			
		}	

		
	     /*
	     *  buttons
	     */
	    Box buttons = new Box(BoxLayout.X_AXIS);

		// Each action command string must match one tested in actionPerformed; the dialog itself
		// listens to all four buttons.
		JButton startButton = new JButton("Start");
	    startButton.setActionCommand("startSimulation");
	    startButton.addActionListener(this);
	    buttons.add(startButton);
	    
	    buttons.add(Box.createHorizontalStrut(10));
	    
	    JButton loadButton = new JButton("Load");
	    loadButton.setActionCommand("load");
	    loadButton.addActionListener(this);
	    buttons.add(loadButton);
	    
	    buttons.add(Box.createHorizontalStrut(10));
	    
	    JButton saveButton = new JButton("Save");
	    saveButton.setActionCommand("save");
	    saveButton.addActionListener(this);
	    buttons.add(saveButton);

	    buttons.add(Box.createHorizontalStrut(10));
	    
	    JButton cancelButton = new JButton("Cancel");
	    cancelButton.setActionCommand("cancelSimulation");
	    cancelButton.addActionListener(this);
	    buttons.add(cancelButton);
	    
	    rightBox.add(buttons);
	    rightBox.add(Box.createVerticalStrut(5));

	    setContentPane(panel);
	    // pack must run before getSize so that the centering below uses the laid-out size.
	    pack();

	    /*
	     *  center window on visible screen
	     */
		Dimension size = getSize();
		Dimension screenSize = getToolkit().getScreenSize();

		// For example, a 700x500 dialog on a 1920x1080 screen is placed at (610, 290).
		setLocation((screenSize.width - size.width)/2,
						(screenSize.height - size.height)/2);
		

	}
	
	public void actionPerformed(ActionEvent e) {
		
		// Commands are compared one after another rather than with else-if; since the four strings
		// differ, each event runs only one branch.
		if (e.getActionCommand().equals("startSimulation")) {

			// The start date is stored as it stands, even when empty; only the end date and
			// running time below get a fallback.
			_startdate = (String)field_starttime.getValue();			
			peng.getConfiguration().setValue("statsimulation-start-date", _startdate);

			_enddate = (String)field_endtime.getValue();
			// An empty end date is replaced by the value already in the configuration, so storing
			// it again leaves that entry unchanged. For example, clearing a stored 5000 puts 5000
			// back into the field.
			if (_enddate.length() == 0) {
				field_endtime.setValue(peng.getConfiguration().getValue("statsimulation-end-date"));
				_enddate = (String)field_endtime.getValue();
			}
			peng.getConfiguration().setValue("statsimulation-end-date", _enddate);
			
			_serverIp = (String)field_serverIp.getValue();
			peng.getConfiguration().setValue("statsimulation-server-IP", _serverIp);
			
			_serverPort = (String)field_serverPort.getValue();
			peng.getConfiguration().setValue("statsimulation-server-port", _serverPort);
			
			_resultServerIp = (String)field_resultServerIp.getValue();
			peng.getConfiguration().setValue("statresult-server-IP", _resultServerIp);
			
			_resultServerPort = (String)field_resultServerPort.getValue();
			peng.getConfiguration().setValue("statresult-server-port", _resultServerPort);
			
			_randomSeed = (String)field_randomSeed.getValue();
			peng.getConfiguration().setValue("statrandomseed", _randomSeed);
			
			_secmax = (String)field_secmax.getValue();
			
			// Unlike the end date, an empty running time falls back to the separate defaultsecmax
			// entry, not to the previous statsecmax value. That default is shown in the field as
			// well.
			if (_secmax.length() == 0) {
				field_secmax.setValue(peng.getConfiguration().getValue("defaultsecmax"));
				_secmax = (String)field_secmax.getValue();
			}
			
			peng.getConfiguration().setValue("statsecmax", _secmax);
			
			// The spinner holds a Double, so concatenation gives text such as 95.0, which the
			// constructor's parseDouble reads back next time.
			_confidence = spin_confidence.getValue() + "" ;
			peng.getConfiguration().setValue("statconfidence", _confidence);
			
			_epsmax = spin_epsmax.getValue() + "";
			peng.getConfiguration().setValue("statepsmax", _epsmax);
			
			// Yields on or off. The combo box is disabled, so this is the configured or loaded
			// choice.
			_inittrans = combo_inittrans.getSelectedItem()+"";
			peng.getConfiguration().setValue("statinittrans", _inittrans);
				
			/*clustermode */

			if (clustermode){
				
				// The field holds an Integer when seeded by the constructor but a String after
				// Load, so both forms are accepted; for example, loaded text " 4 " is trimmed and
				// parsed to 4. Non-numeric text throws NumberFormatException here, after the
				// earlier keys are already written, and the dialog stays open.
				Object clusterNodesValue = field_clusterNodes.getValue();
				Integer clusterNodes = clusterNodesValue instanceof Integer ? (Integer) clusterNodesValue
						: Integer.valueOf(clusterNodesValue.toString().trim());
				_clusterNodes = clusterNodes.toString();
				// Stored as an Integer rather than text, matching the Integer cast the constructor
				// applies when reading this entry.
				peng.getConfiguration().setValue("clusternodes", clusterNodes);
				
				_statProxyIp = (String)field_statProxyIp.getValue();
				peng.getConfiguration().setValue("stat-proxy-IP", _statProxyIp);
				
				_statProxyPort = (String)field_statProxyPort.getValue();
				peng.getConfiguration().setValue("stat-proxy-port", _statProxyPort);
				
			}	
			// Set before hiding, because hiding the modal dialog returns control to whoever called
			// setVisible(true).
			_exitState = true;
			setVisible(false);
		}
		
		// Load and Save leave the dialog open and change no simulation setting in the
		// configuration, only the remembered directory.
		if (e.getActionCommand().equals("save")){
			
			saveFile();	
			
		}
		if (e.getActionCommand().equals("load")){
			
			openFile();
			
		}
		// Cancel writes nothing, so the configuration and the getter fields keep their earlier
		// values.
		if (e.getActionCommand().equals("cancelSimulation")) {
			_exitState = false;
			setVisible(false);
		}
	

	}
		
	
	/**
	 * Like the other string getters, returns the value captured by the last Start, or null if
	 * Start was never pressed.
	 */
	public String getStartdate() {
		
		return _startdate;
		
	}
	
	public String getEnddate() {
		
		return _enddate;
		
	}
	
	public String getServerIp() {
		
		return _serverIp;
		
	}
	
	public String getServerPort() {
		
		return _serverPort;
		
	}
	
	public String getResultServerIp() {
		
		return _resultServerIp;
		
	}
	
	public String getResultServerPort() {
		
		return _resultServerPort;
		
	}
	
	/**
	 * Decimal text of the node count; it stays null when cluster mode is off, since Start fills it
	 * only then.
	 */
	public String getClusterNodes() {
		
		return _clusterNodes;
		
	}
	
	public String getStatProxyIp() {
		
		return _statProxyIp ;
		
	}
	
	public String getStatProxyPort() {
		
		return _statProxyPort;
		
	}
	
	public String getRandomSeed() {
		
		return _randomSeed;
		
	}
	//simlog
	public boolean getSimulationLogging(){
		// Read live from the checkbox rather than captured at Start, so the choice is returned
		// even after Cancel.
		boolean simlog = boxSimLog.isSelected();
		return simlog;
	}
	
	

	
	/**
	 * False means Cancel was pressed, or that Start never was.
	 */
	public boolean getExitState() {
		
		return _exitState;
		
	}
	
	/**
	 * May hold the defaultsecmax value when the field was left empty at Start.
	 */
	public String getSecMax() {
		
		return _secmax;
		
	}
	
	public String getConfidence() {
		
		return _confidence;
		
	}
	
	public String getEpsMax() {
		
		return _epsmax;
		
	}

	public String getInitTrans() {
		
		return _inittrans;
		
	}
	


	private void openFile() {	

		// The last directory used by Load or Save; when none is stored, the chooser opens in its
		// default directory.
		String defaultPath = (String)peng.getConfiguration().getValue("file-open-dialog-path");

		JFileChooser chooser = null;

		if(defaultPath == null){
			chooser = new JFileChooser();
		}
		else {
			chooser = new JFileChooser(new File(defaultPath));	
		}

		// The .scf filter is added to the list, but the accept-all filter is selected again, so
		// all files are shown at first.
		FileFilter defaultFilter = chooser.getFileFilter();

		ExtensionFileFilter simulationFilter = new ExtensionFileFilter(".scf", "simulation configure files (*.scf)");
		chooser.addChoosableFileFilter(simulationFilter);

		chooser.setFileFilter(defaultFilter);

		// open dialog


		int returnVal = chooser.showOpenDialog(pengFrame);
		BufferedReader br = null;

		if (returnVal == 	JFileChooser.APPROVE_OPTION) {

			File selectedFile = chooser.getSelectedFile();

			// The directory of the chosen file is remembered for the next dialog; a chosen name
			// that is not an existing file is stored as it is.
			if (selectedFile.isFile())
				selectedFile = selectedFile.getParentFile();

			peng.getConfiguration().setValue("file-open-dialog-path", selectedFile.getAbsolutePath());

			// Re-read, because selectedFile was replaced by its parent directory above.
			selectedFile = chooser.getSelectedFile();

			try{

				// Expected layout, one value per line: start time, end time, server IP, server
				// port, result server IP, result server port, a Clustermode line, three cluster
				// lines only when that line says true, and the random seed. Four optional lines
				// follow: running time, confidence, relative error and initial-transient choice.
				br = new BufferedReader( new FileReader(selectedFile));

				/* core */
				field_starttime.setValue(br.readLine());
	
				field_endtime.setValue(br.readLine());
			
				field_serverIp.setValue(br.readLine());
				
				field_serverPort.setValue(br.readLine());
				
				field_resultServerIp.setValue(br.readLine());
				
				field_resultServerPort.setValue(br.readLine());
				
				// The seventh line is consumed as the mode line whether or not it carries the
				// marker, so the seed is read from the line after it. A file that ends earlier
				// makes modeLine null, and the load stops in the catch block.
				String modeLine = br.readLine();
				
				if (modeLine.contains("Clustermode:")) {
					
					// For example, Clustermode:true splits into Clustermode and true. A bare
					// Clustermode: leaves one element, and the resulting index exception ends the
					// load.
					String clusterModeString = modeLine.split(":")[1];
				
					if (clusterModeString.equals("true")){
						
						// All three lines are read even when the dialog is not in cluster mode, so
						// the seed and later lines stay aligned.
						String clusterNodes = br.readLine();
						String statProxyIp = br.readLine();
						String statProxyPort = br.readLine();
						
						// without cluster mode the dialog has no cluster fields: the lines are skipped
						if (clustermode) {
							field_clusterNodes.setValue(clusterNodes);
							
							field_statProxyIp.setValue(statProxyIp);
							
							field_statProxyPort.setValue(statProxyPort);
						}
						
					}
					
				}
				
				field_randomSeed.setValue(br.readLine());
				// files without the statistics lines get default values
				String l1 = br.readLine();
				
				// A null here means the file ended right after the seed line, as a file without
				// the four statistics lines does. Those controls then get fixed defaults rather
				// than the configured ones.
				if (l1 != null)
				{
					field_secmax.setValue(l1);
				
					// A missing or non-numeric line throws and ends the load. Controls set before
					// that keep their loaded values, and the rest keep their earlier ones.
					spin_confidence.setValue(Double.parseDouble(br.readLine()));
				
					spin_epsmax.setValue(Double.parseDouble(br.readLine()));
					
					// Text other than on or off is ignored by the combo box, which keeps its
					// current selection.
					combo_inittrans.setSelectedItem(br.readLine());
				}
				else
				{
					field_secmax.setValue("1");
					spin_confidence.setValue(Double.parseDouble("95.0"));
					spin_epsmax.setValue(Double.parseDouble("5.0"));
					combo_inittrans.setSelectedItem("on");
				}
				
				br.close();
			
					
			} catch(Exception e) {
			
				// Read errors are only printed to standard output; unlike Save, no message is
				// shown to the user.
				System.out.println("Cannot read file in StartStationarySimulationDialog, " + e);
				if (br != null) try { br.close(); } catch (Exception ex) { }
			
			}
		}
	
	}

	private void saveFile() {
		
		// Same chooser setup as Load and the same remembered directory, so both dialogs open where
		// the last one finished.
		String defaultPath = (String)peng.getConfiguration().getValue("file-open-dialog-path");

		JFileChooser chooser = null;

		if(defaultPath == null){
			chooser = new JFileChooser();
		}
		else {
			chooser = new JFileChooser(new File(defaultPath));	
		}

		FileFilter defaultFilter = chooser.getFileFilter();

		ExtensionFileFilter simulationFilter = new ExtensionFileFilter(".scf", "simulation configure files (*.scf)");
		chooser.addChoosableFileFilter(simulationFilter);

		chooser.setFileFilter(defaultFilter);

		// save dialog


		int returnVal = chooser.showSaveDialog(pengFrame);
		BufferedWriter br = null;

		if (returnVal == 	JFileChooser.APPROVE_OPTION) {

			File selectedFile = chooser.getSelectedFile();

			if (selectedFile.isFile())
				selectedFile = selectedFile.getParentFile();

			peng.getConfiguration().setValue("file-open-dialog-path", selectedFile.getAbsolutePath());

			selectedFile = chooser.getSelectedFile();

			try{

				// FileWriter creates the file or truncates an existing one. No .scf extension is
				// added, so the name is used as chosen.
				br = new BufferedWriter( new FileWriter(selectedFile));

				/*core*/
				br.write((String)field_starttime.getValue());
				br.newLine();
				br.write((String)field_endtime.getValue());
				br.newLine();
				br.write((String)field_serverIp.getValue());
				br.newLine();
				br.write((String)field_serverPort.getValue());
				br.newLine();
				br.write((String)field_resultServerIp.getValue());
				br.newLine();
				br.write((String)field_resultServerPort.getValue());
				br.newLine();
				// Written as Clustermode:true or Clustermode:false, exactly the text openFile
				// splits and compares, and it decides whether the three cluster lines follow.
				br.write("Clustermode:"+clustermode);
				br.newLine();
				
				if (clustermode) {
					
					// Concatenation writes the node count whether the field holds the seeded
					// Integer or loaded text.
					br.write("" + field_clusterNodes.getValue());
					br.newLine();
					br.write((String)field_statProxyIp.getValue());
					br.newLine();
					br.write((String)field_statProxyPort.getValue());
					br.newLine();					
					
				}
								
				// From here on the values are concatenated rather than cast, so each is written in
				// its string form. The spinners' Doubles come out as text like 95.0, which Load
				// parses back.
				br.write(field_randomSeed.getValue() + "");
				br.newLine();
				
				br.write(field_secmax.getValue()+"");
				br.newLine();

				br.write(spin_confidence.getValue()+"");
				br.newLine();
				
				br.write(spin_epsmax.getValue() + "");
				br.newLine();
				
				br.write(combo_inittrans.getSelectedItem() + "");
				br.newLine();
				// Reached only when every write succeeded; any exception skips to the catch block,
				// which closes the writer itself.
				br.flush();
				br.close();
							
			} catch(Exception e) {
			
				// Write errors go both to standard output and to an error message box naming the
				// file.
				System.out.println("Cannot write file in StartStationarySimulationDialog, " + e);
				JOptionPane.showMessageDialog(this, "Cannot write file " + selectedFile + ": " + e,
						"Save", JOptionPane.ERROR_MESSAGE);
				if (br != null) try { br.close(); } catch (Exception ex) { }
			
			}
		}
	
	}


}
