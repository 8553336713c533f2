/*
 * Shows a modal dialog that gathers the settings for a transient simulation run and keeps them in
 * step with the shared Peng configuration. The constructor fills each input except the logging
 * checkbox from configuration values. Pressing Start writes the inputs back into the configuration
 * and into string fields, which the getters return after the modal call ends. Load and Save move
 * the same values through a line-based .scf text file, so the line order in openFile and saveFile
 * must stay identical. The cluster-mode inputs exist only when the configuration's clustermode
 * flag is true at construction.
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
 * Class StartTransientSimulationDialog represents the GUI interface to configure a transient simulation.
 */
public class StartTransientSimulationDialog extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Holds the start time as text. The title names a number or hh:mm:ss@mm/dd/yyyy, but the plain
	 * DefaultFormatter does not check the text against either form.
	 */
	protected JFormattedTextField field_starttime;

	protected JFormattedTextField field_endtime;

	protected JFormattedTextField field_serverIp;

	protected JFormattedTextField field_serverPort;

	protected JFormattedTextField field_resultServerIp;

	protected JFormattedTextField field_resultServerPort;

	/**
	 * Created only in cluster mode and null otherwise, so every use must sit behind a clustermode
	 * check.
	 */
	protected JFormattedTextField field_clusterNodes;

	/**
	 * Null unless cluster mode is on, like field_clusterNodes.
	 */
	protected JFormattedTextField field_statProxyIp;

	/**
	 * Null unless cluster mode is on, like field_clusterNodes.
	 */
	protected JFormattedTextField field_statProxyPort;

	protected JFormattedTextField field_randomSeed;

	protected JFormattedTextField field_secmax;

	/**
	 * The getter reads this box directly. Its state is not written to the configuration or to .scf
	 * files, and it starts unchecked in each new dialog.
	 */
	protected JCheckBox boxSimLog;

	protected JSpinner spin_confidence;

	protected JSpinner spin_epsmax;

	protected JSpinner spin_nofsampling;

	/**
	 * Lists only "on" and "off", so the stored percentage rule is one of these two strings.
	 */
	protected JComboBox combo_percentage;

	/**
	 * The underscore string fields from here to _randomSeed are set only in the startSimulation
	 * branch, and the cluster ones only in cluster mode. Until then they are null.
	 */
	protected String _secmax;

	protected String _confidence;

	protected String _epsmax;

	protected String _nofsampling;

	protected String _percentage;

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
	 * True only after Start. Cancel resets it to false, and closing the window any other way
	 * leaves it unchanged.
	 */
	protected boolean _exitState;

	/**
	 * Fixed once in the constructor. It decides whether the cluster fields exist, which lines
	 * saveFile writes and which fields openFile may fill.
	 */
	protected boolean clustermode;

	/**
	 * The singleton is read when the dialog is built and written on Start and on each file-chooser
	 * approval (file-open-dialog-path).
	 */
	protected Peng peng = Peng.getInstance();

	/**
	 * Owner window for the file choosers opened by Load and Save.
	 */
	protected Frame pengFrame;

	/**
	 * Creates a new start simulation dialog.
	 * 
	 * @param parent
	 */
	public StartTransientSimulationDialog(Frame parent) {
		super(parent, "Configure Transient Simulation", true);
		setModal(true);
		// A dialog closed without pressing a button therefore reports that no simulation should
		// start.
		_exitState = false;

		pengFrame = parent;
		JPanel contentPane = new JPanel();
		JPanel panel_1 = new JPanel();
		JPanel panel_2 = new JPanel();
		JPanel panel_3 = new JPanel();
		JPanel panel_3_1 = new JPanel();
		JPanel panel_4 = new JPanel();
		// Three columns laid out left to right: panel_1 holds the time and server inputs, panel_2
		// the statistical settings, and panel_3 the buttons.
		contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.X_AXIS));
		panel_1.setLayout(new BoxLayout(panel_1, BoxLayout.Y_AXIS));
		panel_2.setLayout(new BoxLayout(panel_2, BoxLayout.Y_AXIS));
		panel_3.setLayout(new BoxLayout(panel_3, BoxLayout.Y_AXIS));
		// panel_3_1 and panel_4 stay empty. Their preferred width of 230 pixels widens the column
		// they are placed in, because a vertical BoxLayout takes the widest child's preferred
		// width.
		panel_3_1.setPreferredSize(new Dimension(230, 0));
		panel_3_1.setLayout(new GridLayout());
		panel_4.setPreferredSize(new Dimension(230, 0));
		panel_4.setLayout(new GridLayout());

		contentPane.add(panel_1);
		contentPane.add(Box.createHorizontalStrut(10));
		contentPane.add(panel_2);
		contentPane.add(Box.createHorizontalStrut(10));
		contentPane.add(panel_3);

		// --
		// START DATE
		// --
		DefaultFormatter starttimeformatter = new DefaultFormatter();
		// With overwrite mode off, typing inserts characters instead of replacing them. This one
		// formatter instance is given to every text field in the dialog.
		starttimeformatter.setOverwriteMode(false);
		field_starttime = new JFormattedTextField(starttimeformatter);
		// The configuration value is used as it is. actionPerformed and saveFile later cast it to
		// String, so this key is expected to hold text.
		field_starttime.setValue(peng.getConfiguration().getValue(
				"transsimulation-start-date"));
		field_starttime.setEditable(true);
		Border border_starttime_1 = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
		Border border_starttime_2 = BorderFactory.createTitledBorder(border_starttime_1,
				"Start Time ( number or hh:mm:ss@mm/dd/yyyy )");

		// The titled etched frame goes outside and the field's own border inside, so the field
		// keeps its normal look within the caption.
		Border starttime_border = BorderFactory.createCompoundBorder(border_starttime_2,
				field_starttime.getBorder());
		field_starttime.setBorder(starttime_border);

		panel_1.add(field_starttime);
		panel_1.add(Box.createVerticalStrut(20));

		// --
		// END DATE
		// --
		field_endtime = new JFormattedTextField(starttimeformatter);
		field_endtime.setValue(peng.getConfiguration().getValue("transsimulation-end-date"));
		// Moves the caret to the start so that a long value shows its beginning.
		field_endtime.setCaretPosition(0);
		field_endtime.setEditable(true);
		Border border_endtime_1 = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
		Border border_endtime_2 = BorderFactory.createTitledBorder(border_endtime_1,
				"End Time  ( number or hh:mm:ss@mm/dd/yyyy )");

		Border endtime_border = BorderFactory.createCompoundBorder(border_endtime_2,
				field_endtime.getBorder());
		field_endtime.setBorder(endtime_border);

		panel_1.add(field_endtime);
		panel_1.add(Box.createVerticalStrut(20));

		// --
		// SERVER IP
		// --
		field_serverIp = new JFormattedTextField(starttimeformatter);
		field_serverIp.setValue(peng.getConfiguration().getValue(
				"transsimulation-server-IP"));
		field_serverIp.setCaretPosition(0);
		field_serverIp.setEditable(true);
		Border border_serverIp_1 = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
		Border border_serverIp_2 = BorderFactory.createTitledBorder(border_serverIp_1,
				"Simulation Server IP  ( vvv.xxx.yyy.zzz )");

		Border serverIp_border = BorderFactory.createCompoundBorder(border_serverIp_2,
				field_serverIp.getBorder());
		field_serverIp.setBorder(serverIp_border);

		panel_1.add(field_serverIp);
		panel_1.add(Box.createVerticalStrut(20));

		// --
		// SERVER PORT
		// --
		field_serverPort = new JFormattedTextField(starttimeformatter);
		field_serverPort.setValue(peng.getConfiguration().getValue(
				"transsimulation-server-port"));
		field_serverPort.setCaretPosition(0);
		field_serverPort.setEditable(true);
		Border border_serverPort_1 = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
		Border border_serverPort_2 = BorderFactory.createTitledBorder(border_serverPort_1,
				"Simulation Server Port Number ( xxxx )");

		Border serverPort_border = BorderFactory.createCompoundBorder(border_serverPort_2,
				field_serverPort.getBorder());
		field_serverPort.setBorder(serverPort_border);

		panel_1.add(field_serverPort);
		panel_1.add(Box.createVerticalStrut(20));

		// --
		// RESULT SERVER IP
		// --
		field_resultServerIp = new JFormattedTextField(starttimeformatter);
		field_resultServerIp.setValue(peng.getConfiguration().getValue(
				"transresult-server-IP"));
		field_resultServerIp.setCaretPosition(0);
		field_resultServerIp.setEditable(true);
		Border border_resultServerIp_1 = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
		Border border_resultServerIp_2 = BorderFactory.createTitledBorder(border_resultServerIp_1,
				"Result Server IP  ( vvv.xxx.yyy.zzz )");

		Border resultServerIp_border = BorderFactory.createCompoundBorder(border_resultServerIp_2,
				field_resultServerIp.getBorder());
		field_resultServerIp.setBorder(resultServerIp_border);

		panel_1.add(field_resultServerIp);
		panel_1.add(Box.createVerticalStrut(20));

		// --
		// RESULT SERVER PORT
		// --
		field_resultServerPort = new JFormattedTextField(starttimeformatter);
		field_resultServerPort.setValue(peng.getConfiguration().getValue(
				"transresult-server-port"));
		field_resultServerPort.setCaretPosition(0);
		field_resultServerPort.setEditable(true);
		Border border_resultServerPort_1 = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
		Border border_resultServerPort_2 = BorderFactory.createTitledBorder(
				border_resultServerPort_1, "Result Server Port Number ( xxxx )");

		Border resultServerPort_border = BorderFactory.createCompoundBorder(
				border_resultServerPort_2, field_resultServerPort.getBorder());
		field_resultServerPort.setBorder(resultServerPort_border);

		panel_1.add(field_resultServerPort);
		panel_1.add(Box.createVerticalStrut(20));

		// --
		// NUMBER OF SAMPLING POINTS
		// --
		spin_nofsampling = new JSpinner(new SpinnerNumberModel(Integer.parseInt((String) peng
				.getConfiguration().getValue("nofsampling")), 2, 1000, 1));

		Border nofsampling_border = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
		Border nofsampling_title = BorderFactory.createTitledBorder(nofsampling_border,
				"Number of Sampling Points");

		JPanel nofsamplingPanel = new JPanel();
		nofsamplingPanel.setLayout(new BorderLayout(0, 0));
		nofsamplingPanel.setBackground(Color.white);

		Border border_nofsampling = BorderFactory.createCompoundBorder(nofsampling_title,
				nofsamplingPanel.getBorder());
		nofsamplingPanel.setBorder(border_nofsampling);
		nofsamplingPanel.add(spin_nofsampling);
		nofsamplingPanel.setVisible(true);
		
		panel_2.add(nofsamplingPanel);
		panel_2.add(Box.createVerticalStrut(20));
		
		// --
		// PERCENTAGE
		// --
		combo_percentage=new JComboBox(new DefaultComboBoxModel());
		combo_percentage.addItem("on");
		combo_percentage.addItem("off");
		// If the stored value is neither "on" nor "off", the selection stays on "on".
		// DefaultComboBoxModel selects the first added item, and a non-editable combo ignores
		// unknown items.
		combo_percentage.setSelectedItem((String) peng.getConfiguration().getValue("percentage"));
		
		Border percentage_border = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
		percentage_border = BorderFactory.createTitledBorder(percentage_border,
				"Percentage Rule");

		JPanel percentagePanel = new JPanel();
		percentagePanel.setLayout(new BorderLayout(0, 0));
		percentagePanel.setBackground(Color.white);

		Border border_percentage = BorderFactory.createCompoundBorder(percentage_border,
				percentagePanel.getBorder());
		percentagePanel.setBorder(border_percentage);
		percentagePanel.add(combo_percentage);
		percentagePanel.setVisible(true);
		
		panel_2.add(percentagePanel);
		panel_2.add(Box.createVerticalStrut(20));

		// --
		// COFIDENCE
		// --
		spin_confidence = new JSpinner(new SpinnerNumberModel(Double.parseDouble((String) peng
				.getConfiguration().getValue("transconfidence")), 80.0, 99.8, 1.0));

		Border cofidence_border = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
		cofidence_border = BorderFactory.createTitledBorder(cofidence_border,
				"Confidence Interval (%)");

		JPanel cofidencePanel = new JPanel();
		cofidencePanel.setLayout(new BorderLayout(0, 0));
		cofidencePanel.setBackground(Color.white);

		Border border_cofidence = BorderFactory.createCompoundBorder(cofidence_border,
				cofidencePanel.getBorder());
		cofidencePanel.setBorder(border_cofidence);
		cofidencePanel.add(spin_confidence);
		cofidencePanel.setVisible(true);

		panel_2.add(cofidencePanel);
		panel_2.add(Box.createVerticalStrut(20));

		// --
		// EPSMAX
		// --
		spin_epsmax = new JSpinner(new SpinnerNumberModel(Double.parseDouble((String) peng
				.getConfiguration().getValue("transepsmax")), 0.0, 100.0, 1.0));

		Border epsmax_border = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
		epsmax_border = BorderFactory.createTitledBorder(nofsampling_border,
				"Max. Relative Error (%)");

		JPanel epsmaxPanel = new JPanel();
		epsmaxPanel.setLayout(new BorderLayout(0, 0));
		epsmaxPanel.setBackground(Color.white);

		Border border_epsmax = BorderFactory.createCompoundBorder(epsmax_border,
				epsmaxPanel.getBorder());
		epsmaxPanel.setBorder(border_epsmax);
		epsmaxPanel.add(spin_epsmax);
		epsmaxPanel.setVisible(true);

		panel_2.add(epsmaxPanel);
		panel_2.add(Box.createVerticalStrut(20));

		// --
		// RANDOM SEED
		// --
		field_randomSeed = new JFormattedTextField(starttimeformatter);
		// The text goes to the configuration unchanged. Any meaning of 0 described in the title is
		// left to whatever code reads the seed.
		field_randomSeed.setValue(peng.getConfiguration().getValue("transrandomseed"));
		field_randomSeed.setCaretPosition(0);
		field_randomSeed.setEditable(true);
		Border border_randomSeed_1 = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
		Border border_randomSeed_2 = BorderFactory.createTitledBorder(border_randomSeed_1,
				"Random Seed Value ( 0: current ms used )");

		Border randomSeed_border = BorderFactory.createCompoundBorder(border_randomSeed_2,
				field_randomSeed.getBorder());
		field_randomSeed.setBorder(randomSeed_border);

		panel_2.add(field_randomSeed);
		panel_2.add(Box.createVerticalStrut(20));

		// --
		// MAXIMAL RUNNING TIME
		// --
		field_secmax = new JFormattedTextField(starttimeformatter);
		// Unlike the other text fields, this one is wrapped in its own white panel. If it is left
		// empty, Start replaces it with defaultsecmax.
		field_secmax.setCaretPosition(0);
		field_secmax.setEditable(true);
		field_secmax.setValue(peng.getConfiguration().getValue("transsecmax"));
		Border border_secmax_1 = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
		Border border_secmax_2 = BorderFactory.createTitledBorder(border_secmax_1,
				"Max. Running Time (sec) or 0 for unlimited");

		JPanel panel_secmax = new JPanel(new BorderLayout(0, 0));
		panel_secmax.setBackground(Color.white);

		Border secmax_border = BorderFactory.createCompoundBorder(border_secmax_2,
				panel_secmax.getBorder());
		panel_secmax.setBorder(secmax_border);
		panel_secmax.add(field_secmax);
		panel_secmax.setVisible(true);

		panel_2.add(panel_secmax);
		panel_2.add(Box.createVerticalStrut(20));

		panel_2.add(panel_4);
		panel_2.add(Box.createVerticalStrut(20));

		boxSimLog = new JCheckBox("Activate Simulation Logging", false);
		boxSimLog.setBackground(Color.white);
		boxSimLog.setBorderPainted(true);
		boxSimLog.setBorderPaintedFlat(true);

		panel_1.add(boxSimLog);
		panel_1.add(Box.createVerticalStrut(5));
		panel_1.add(panel_3_1);
		panel_1.add(Box.createVerticalStrut(20));

		clustermode = false;
		// A missing value (unboxing null) or a value that is not a Boolean throws inside the try.
		// The exception is swallowed, which leaves cluster mode off.
		try {
			Object clustermodeobj = Peng.getInstance().getConfiguration()
					.getValue("clustermode");
			clustermode = ((Boolean) clustermodeobj).booleanValue();
		} catch (Exception e) {

		}
		if (clustermode) {

			/* PARALLEL SIMULATION */
			Integer clusternodes = new Integer(1);
			try {
				Object clusternodesobj = peng.getConfiguration().getValue("clusternodes");
				if (clusternodesobj != null)
					clusternodes = (Integer) clusternodesobj;
			} catch (Exception e) {

			}

			field_clusterNodes = new JFormattedTextField(starttimeformatter);
			// Unlike the other fields this one starts with an Integer value, while a loaded file
			// puts text into it. actionPerformed accepts both.
			field_clusterNodes.setValue(clusternodes);
			field_clusterNodes.setCaretPosition(0);
			field_clusterNodes.setEditable(true);
			Border border_clusterNodes_1 = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
			Border border_clusterNodes_2 = BorderFactory.createTitledBorder(border_clusterNodes_1,
					"Number of cluster nodes");

			Border clusterNodes_border = BorderFactory.createCompoundBorder(border_clusterNodes_2,
					field_clusterNodes.getBorder());
			field_clusterNodes.setBorder(clusterNodes_border);

			panel_1.add(field_clusterNodes);
			panel_1.add(Box.createVerticalStrut(20));

			// --
			// STAT PROXY IP
			// --
			field_statProxyIp = new JFormattedTextField(starttimeformatter);
			field_statProxyIp.setValue(peng.getConfiguration().getValue("stat-proxy-IP"));
			field_statProxyIp.setCaretPosition(0);
			field_statProxyIp.setEditable(true);
			Border border_statProxyIp_1 = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
			Border border_statProxyIp_2 = BorderFactory.createTitledBorder(border_statProxyIp_1,
					"Stat Proxy IP  ( vvv.xxx.yyy.zzz )");

			Border statProxyIp_border = BorderFactory.createCompoundBorder(border_statProxyIp_2,
					field_statProxyIp.getBorder());
			field_statProxyIp.setBorder(statProxyIp_border);

			panel_1.add(field_statProxyIp);
			panel_1.add(Box.createVerticalStrut(20));

			// --
			// STAT PROXY PORT
			// --
			field_statProxyPort = new JFormattedTextField(starttimeformatter);
			field_statProxyPort.setValue(peng.getConfiguration().getValue(
					"stat-proxy-port"));
			field_statProxyPort.setCaretPosition(0);
			field_statProxyPort.setEditable(true);
			Border border_statProxyPort_1 = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
			Border border_statProxyPort_2 = BorderFactory.createTitledBorder(border_statProxyPort_1,
					"Stat Proxy Port Number ( xxxx )");

			Border statProxyPort_border = BorderFactory.createCompoundBorder(border_statProxyPort_2,
					field_statProxyPort.getBorder());
			field_statProxyPort.setBorder(statProxyPort_border);

			panel_1.add(field_statProxyPort);
			panel_1.add(Box.createVerticalStrut(20));

			/* PARALLEL SIMULATION -- END */
		}

		// Each button sends its action command to this dialog's actionPerformed, which picks the
		// branch by that string.
		Box panel_5 = new Box(BoxLayout.X_AXIS);

		JButton button_start = new JButton("Start");
		button_start.setActionCommand("startSimulation");
		button_start.addActionListener(this);
		panel_5.add(button_start);
		panel_5.add(Box.createHorizontalStrut(10));

		JButton button_load = new JButton("Load");
		button_load.setActionCommand("load");
		button_load.addActionListener(this);
		panel_5.add(button_load);
		panel_5.add(Box.createHorizontalStrut(10));

		JButton button_save = new JButton("Save");
		button_save.setActionCommand("save");
		button_save.addActionListener(this);
		panel_5.add(button_save);
		panel_5.add(Box.createHorizontalStrut(10));

		JButton button_cancel = new JButton("Cancel");
		button_cancel.setActionCommand("cancelSimulation");
		button_cancel.addActionListener(this);
		panel_5.add(button_cancel);

		panel_3.add(panel_5);
		panel_3.add(Box.createVerticalStrut(5));

		setContentPane(contentPane);
		pack();

		// Centers the packed dialog on the screen. For example, an 800x600 dialog on a 1920x1080
		// screen is placed at (560, 240).
		Dimension dlgSize = this.getSize();
		Dimension frmSize = this.getToolkit().getScreenSize();

		setLocation((frmSize.width - dlgSize.width) / 2, (frmSize.height - dlgSize.height) / 2);

	}

	/**
	 * Checks the action command against each of the four commands in turn. Start and Cancel hide
	 * the dialog, while Load and Save leave it open.
	 */
	public void actionPerformed(ActionEvent e) {

		if (e.getActionCommand().equals("startSimulation")) {

			// Each value is kept in a field for its getter and also written to the configuration,
			// so the next dialog opens with it.
			_startdate = (String) field_starttime.getValue();
			peng.getConfiguration().setValue("transsimulation-start-date", _startdate);

			_enddate = (String) field_endtime.getValue();
			peng.getConfiguration().setValue("transsimulation-end-date", _enddate);

			_serverIp = (String) field_serverIp.getValue();
			peng.getConfiguration().setValue("transsimulation-server-IP", _serverIp);

			_serverPort = (String) field_serverPort.getValue();
			peng.getConfiguration().setValue("transsimulation-server-port", _serverPort);

			_resultServerIp = (String) field_resultServerIp.getValue();
			peng.getConfiguration().setValue("transresult-server-IP", _resultServerIp);

			_resultServerPort = (String) field_resultServerPort.getValue();
			peng.getConfiguration().setValue("transresult-server-port", _resultServerPort);

			_randomSeed = (String) field_randomSeed.getValue();
			peng.getConfiguration().setValue("transrandomseed", _randomSeed);

			_secmax = (String) field_secmax.getValue();
			// Empty running-time text is replaced by the configured defaultsecmax before it is
			// stored. The field is refilled as well, so the user sees the value that was used.
			if (_secmax.length() == 0) {
				field_secmax.setValue(peng.getConfiguration().getValue("defaultsecmax"));
				_secmax = (String) field_secmax.getValue();
			}
			peng.getConfiguration().setValue("transsecmax", _secmax);

			// Spinner values become text by concatenation. Confidence 95.0 becomes "95.0", and 10
			// sampling points become "10".
			_confidence = "" + spin_confidence.getValue();
			peng.getConfiguration().setValue("transconfidence", _confidence);

			_epsmax = "" + spin_epsmax.getValue();
			peng.getConfiguration().setValue("transepsmax", _epsmax);

			_nofsampling = "" + spin_nofsampling.getValue();
			peng.getConfiguration().setValue("nofsampling", _nofsampling);

			_percentage = "" + combo_percentage.getSelectedItem();
			peng.getConfiguration().setValue("percentage", _percentage);
			
			if (clustermode) {

				/* PARALLEL SIMULATION */
				// a value loaded from a file is held as text
				Object clusterNodesValue = field_clusterNodes.getValue();
				// For example, the loaded text " 4 " is trimmed and parsed to 4. Text that is not
				// numeric throws out of this handler before _exitState is set, so the dialog stays
				// open, and the keys already written keep their new values.
				Integer clusterNodes = clusterNodesValue instanceof Integer ? (Integer) clusterNodesValue
						: Integer.valueOf(clusterNodesValue.toString().trim());
				_clusterNodes = clusterNodes.toString();
				// Stored as an Integer, the type the constructor expects when it reads
				// clusternodes back. Only _clusterNodes holds the string form.
				peng.getConfiguration().setValue("clusternodes", clusterNodes);

				_statProxyIp = (String) field_statProxyIp.getValue();
				peng.getConfiguration().setValue("stat-proxy-IP", _statProxyIp);

				_statProxyPort = (String) field_statProxyPort.getValue();
				peng.getConfiguration().setValue("stat-proxy-port", _statProxyPort);
				/* PARALLEL SIMULATION -- END */
			}
			_exitState = true;
			// Hiding the modal dialog ends the blocking setVisible(true) that showed it. The
			// shower can then read getExitState and the getters.
			this.setVisible(false);
		}

		if (e.getActionCommand().equals("save")) {
			this.saveFile();
		}

		if (e.getActionCommand().equals("load")) {
			this.openFile();
		}

		if (e.getActionCommand().equals("cancelSimulation")) {

			// Cancel leaves the configuration unchanged. The underscore fields keep any values
			// from an earlier Start in this dialog.
			_exitState = false;
			this.setVisible(false);
		}
	}

	/**
	 * This getter and the ones below return what was captured at the last Start, or null if Start
	 * was never pressed.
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
	 * Stays null when the dialog was built outside cluster mode.
	 */
	public String getClusterNodes() {
		return _clusterNodes;
	}

	public String getStatProxyIp() {
		return _statProxyIp;
	}

	public String getStatProxyPort() {
		return _statProxyPort;
	}

	public String getRandomSeed() {
		return _randomSeed;
	}

	/**
	 * Reads the checkbox live, so the result reflects its current state, not its state at the
	 * moment Start was pressed.
	 */
	public boolean getSimulationLogging() {
		return boxSimLog.isSelected();
	}

	public boolean getExitState() {
		return _exitState;
	}

	public String getSecMax() {
		return _secmax;
	}

	public String getConfidence(){
		return _confidence;
	}

	public String getEpsMax(){
		return _epsmax;
	}

	public String getNofSampling() {
		return _nofsampling;
	}

	public String getPercentage() {
		return _percentage;
	}
	
	
	/**
	 * Lets the user pick a file and fills the inputs from its lines, in the order saveFile writes
	 * them. Apart from the remembered directory, the configuration is not changed until Start.
	 */
	private void openFile() {

		String defaultPath = (String) peng.getConfiguration().getValue("file-open-dialog-path");

		JFileChooser fc = null;
		// With no remembered path, the chooser opens in its default directory.
		if (defaultPath == null)
			fc = new JFileChooser();
		else
			fc = new JFileChooser(new File(defaultPath));

		// Adding the .scf filter makes it the current one, so the previous filter is restored
		// afterwards. The chooser opens showing all files, and .scf is offered in the filter list.
		FileFilter defaultFilter = fc.getFileFilter();

		ExtensionFileFilter snoopFilter = new ExtensionFileFilter(".scf",
				"simulation configure files (*.scf)");
		fc.addChoosableFileFilter(snoopFilter);

		fc.setFileFilter(defaultFilter);

		int returnVal = fc.showOpenDialog(pengFrame);

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File file = fc.getSelectedFile();

			// The folder that contains a chosen existing file is remembered as the next starting
			// folder. The chosen file itself is taken again just below for reading.
			if (file.isFile())
				file = file.getParentFile();

			peng.getConfiguration().setValue("file-open-dialog-path", file.getAbsolutePath());

			file = fc.getSelectedFile();

			BufferedReader br = null;
			try {
				br = new BufferedReader(new FileReader(file));

				field_starttime.setValue(br.readLine());
				field_endtime.setValue(br.readLine());
				field_serverIp.setValue(br.readLine());
				field_serverPort.setValue(br.readLine());
				field_resultServerIp.setValue(br.readLine());
				field_resultServerPort.setValue(br.readLine());

				// Expected in the form "Clustermode:true" or "Clustermode:false", where
				// split(":")[1] gives the flag. A line without the marker is read and dropped. A
				// missing line gives null, and the resulting exception lands in the catch after
				// the earlier fields have already changed.
				String modeLine = br.readLine();

				if (modeLine.contains("Clustermode:")) {
					if(modeLine.split(":")[1].equals("true")){
						// All three lines are read whenever the file says true, so the reader
						// reaches the random seed line even if this dialog is not in cluster mode.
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
				
				// A file that ends after the seed line gets fixed values: running time "1",
				// confidence 95.0, relative error 5.0, 2 sampling points and the percentage rule
				// "on".
				String line = br.readLine();
				if(line!=null){
					field_secmax.setValue(line);
					// Any of these lines that fails to parse, or is missing, throws into the
					// catch. The inputs already set keep their loaded values.
					spin_confidence.setValue(Double.parseDouble(br.readLine()));
					spin_epsmax.setValue(Double.parseDouble(br.readLine()));
					spin_nofsampling.setValue(Integer.parseInt(br.readLine()));
					combo_percentage.setSelectedItem(br.readLine());
				}
					
				else{
					field_secmax.setValue("1");
					spin_confidence.setValue(Double.parseDouble("95.0"));
					spin_epsmax.setValue(Double.parseDouble("5.0"));
					spin_nofsampling.setValue(Integer.parseInt("2"));
					combo_percentage.setSelectedItem("on");
				}
					
				
				// The finally block closes the reader again, and on paths where this line was
				// skipped. A second close of an already closed reader has no effect.
				br.close();

			} catch (Exception e) {

				// Read failures are only printed to the console. Unlike saveFile, no message box
				// is shown.
				System.out.println("Cannot read file in StartTransientSimulationDialog, " + e);
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (Exception ex) {
					}
				}
			}

		}
	}

	/**
	 * Writes the current inputs, not the configuration, one value per line in the layout that
	 * openFile expects. It then records the chosen location as the next starting folder.
	 */
	private void saveFile() {

		String defaultPath = (String) peng.getConfiguration().getValue("file-open-dialog-path");

		JFileChooser fc = null;
		if (defaultPath == null)
			fc = new JFileChooser();
		else
			fc = new JFileChooser(new File(defaultPath));

		FileFilter defaultFilter = fc.getFileFilter();

		ExtensionFileFilter snoopFilter = new ExtensionFileFilter(".scf",
				"simulation configure files (*.scf)");
		fc.addChoosableFileFilter(snoopFilter);

		fc.setFileFilter(defaultFilter);

		int returnVal = fc.showSaveDialog(pengFrame);

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File file = fc.getSelectedFile();

			// Same folder handling as in openFile. The selected file is restored just below as the
			// write target.
			if (file.isFile())
				file = file.getParentFile();

			peng.getConfiguration().setValue("file-open-dialog-path", file.getAbsolutePath());

			file = fc.getSelectedFile();

			BufferedWriter br = null;
			try {
				br = new BufferedWriter(new FileWriter(file));

				// These six fields are cast to String, so each must hold text, whether it came
				// from the configuration or from a loaded file.
				br.write((String) field_starttime.getValue());
				br.newLine();
				br.write((String) field_endtime.getValue());
				br.newLine();
				br.write((String) field_serverIp.getValue());
				br.newLine();
				br.write((String) field_serverPort.getValue());
				br.newLine();
				br.write((String) field_resultServerIp.getValue());
				br.newLine();
				br.write((String) field_resultServerPort.getValue());
				br.newLine();

				// The marker line is always written. The three cluster lines follow only when it
				// says true, which matches the branch in openFile.
				br.write("Clustermode:" + clustermode);
				br
						.newLine();
				if (clustermode) {
					// Concatenation writes the cluster node count the same way whether the field
					// holds an Integer or loaded text.
					br.write("" + field_clusterNodes.getValue());
					br.newLine();
					br.write((String) field_statProxyIp.getValue());
					br.newLine();
					br.write((String) field_statProxyPort.getValue());
					br.newLine();
				}
				br.write("" + field_randomSeed.getValue());
				br.newLine();
				br.write("" + field_secmax.getValue());
				br.newLine();
				// toString output such as "95.0" for the spinners is what openFile parses back
				// with parseDouble and parseInt.
				br.write("" + spin_confidence.getValue());
				br.newLine();
				br.write("" + spin_epsmax.getValue());
				br.newLine();
				br.write("" + spin_nofsampling.getValue());
				br.newLine();
				br.write("" + combo_percentage.getSelectedItem());
				br.newLine();
				// Flushing before close pushes the buffered lines to the file. The finally block
				// repeats the close on every path.
				br.flush();
				br.close();

			} catch (Exception e) {

				System.out.println("Cannot write file in StartTransientSimulationDialog, " + e);
				// Write failures are printed to the console and also shown to the user in an error
				// dialog owned by this dialog.
				JOptionPane.showMessageDialog(this, "Cannot write file " + file + ": " + e,
						"Save", JOptionPane.ERROR_MESSAGE);
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (Exception ex) {
					}
				}
			}

		}
	}

}
