/*
 * Checks the stationary and transient simulation start dialogs, built without a parent frame, by
 * reading and setting their component fields through reflection and calling their getters by name.
 * The helpers set or read a component's value according to its field name, find buttons by their
 * label anywhere in the component tree, and click them. clickAndChoose clicks on the event thread
 * and answers the file chooser that opens from the test thread. Both dialogs read and write the
 * one static configuration, so each test first sets the keys it relies on, and values written by
 * earlier tests stay in place.
 */
package lordador.SCPN.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.util.concurrent.CountDownLatch;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import peng.Peng;

/**
 * Both dialogs under Xvfb, each named by the prefix of its configuration keys: "stat" for the
 * stationary and "trans" for the transient one. Buttons are clicked and files chosen as a user would.
 */
class SimulationDialogsTest {

	/**
	 * Holds keys made of the dialog prefix plus a name, such as statsecmax, next to shared keys
	 * such as clustermode, clusternodes and defaultsecmax.
	 */
	static final Peng.Configuration config = Peng.getInstance().getConfiguration();

	@TempDir
	File dir;

	/**
	 * Writes the two cluster keys before building the dialog, with the node count fixed at 4; any
	 * prefix other than stat gives the transient dialog.
	 */
	static JDialog open(String prefix, boolean clustermode) {
		config.setValue("clustermode", clustermode);
		config.setValue("clusternodes", 4);
		return prefix.equals("stat") ? new StartStationarySimulationDialog((Frame) null)
				: new StartTransientSimulationDialog((Frame) null);
	}

	@SuppressWarnings("unchecked")
	static <T> T field(JDialog d, String name) throws Exception {
		return (T) d.getClass().getDeclaredField(name).get(d);
	}

	static void set(JDialog d, String name, Object value) throws Exception {
		// The type is chosen from the name alone: spin_ names are treated as JSpinners and every
		// other name as a JFormattedTextField, which receives the value object as given, e.g. the
		// String "42".
		if (name.startsWith("spin"))
			((JSpinner) field(d, name)).setValue(value);
		else
			((JFormattedTextField) field(d, name)).setValue(value);
	}

	static Object value(JDialog d, String name) throws Exception {
		Object f = field(d, name);
		// Spinner values come back as their model's objects, such as the Double 12.0, while
		// formatted fields return what was set or loaded, here Strings.
		return f instanceof JSpinner ? ((JSpinner) f).getValue() : ((JFormattedTextField) f).getValue();
	}

	static Object get(JDialog d, String getter) throws Exception {
		// getMethod finds only public no-argument methods, so a renamed getter fails at run time
		// with NoSuchMethodException.
		return d.getClass().getMethod(getter).invoke(d);
	}

	/**
	 * Depth-first search that returns the first match or null; when text is given, each match is
	 * cast to AbstractButton to compare its label, so text only works with button types.
	 */
	static <T extends Component> T find(Container c, Class<T> type, String text) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText())))
				return type.cast(child);
			if (child instanceof Container) {
				T found = find((Container) child, type, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	static void click(JDialog d, String button) {
		// An unknown label makes find return null and this line throw a NullPointerException;
		// doClick runs the button's listeners on the calling thread.
		find(d, AbstractButton.class, button).doClick();
	}

	/** Clicks Save or Load and picks the file in the chooser that opens. */
	static void clickAndChoose(JDialog d, String button, File file) throws Exception {
		// The latch is released once doClick returns on the event thread, and the await at the end
		// keeps the test waiting until the Save or Load handling has finished.
		CountDownLatch done = new CountDownLatch(1);
		SwingUtilities.invokeLater(() -> {
			click(d, button);
			done.countDown();
		});
		JFileChooser chooser = null;
		// Polls every 20 ms for a showing window, other than the dialog itself, that contains a
		// JFileChooser; the loop keeps going until one appears.
		while (chooser == null) {
			Thread.sleep(20);
			for (Window w : Window.getWindows())
				if (w.isShowing() && w != d && find(w, JFileChooser.class, null) != null)
					chooser = find(w, JFileChooser.class, null);
		}
		JFileChooser c = chooser;
		// invokeAndWait selects and approves the file on the event thread and returns only when
		// that is done, which lets the pending click go on with the chosen file.
		SwingUtilities.invokeAndWait(() -> {
			c.setSelectedFile(file);
			c.approveSelection();
		});
		done.await();
	}

	@ParameterizedTest
	@ValueSource(strings = { "stat", "trans" })
	void startWritesTheChangedFieldsToTheConfigurationAndTheGetters(String p) throws Exception {
		// Five fields are changed; after Start each one must appear both in the configuration
		// under the prefix and in its getter, with the spinner's 90.0 stored as "90.0".
		JDialog d = open(p, false);
		set(d, "field_starttime", "12:00:00@01/31/2008");
		set(d, "field_serverIp", "simhost");
		set(d, "field_randomSeed", "42");
		set(d, "field_secmax", "600");
		set(d, "spin_confidence", 90.0);
		click(d, "Start");

		assertEquals(true, get(d, "getExitState"));
		assertEquals("12:00:00@01/31/2008", config.getValue(p + "simulation-start-date"));
		assertEquals("simhost", config.getValue(p + "simulation-server-IP"));
		assertEquals("42", config.getValue(p + "randomseed"));
		assertEquals("600", config.getValue(p + "secmax"));
		assertEquals("90.0", config.getValue(p + "confidence"));
		assertEquals("12:00:00@01/31/2008", get(d, "getStartdate"));
		assertEquals("simhost", get(d, "getServerIp"));
		assertEquals("42", get(d, "getRandomSeed"));
		assertEquals("600", get(d, "getSecMax"));
		assertEquals("90.0", get(d, "getConfidence"));
	}

	/**
	 * Writes values that differ from the saved ones into every field assertLoaded checks, so a
	 * passing assertLoaded shows that Load restored them.
	 */
	static void scramble(JDialog d) throws Exception {
		set(d, "field_serverPort", "1");
		set(d, "field_randomSeed", "1");
		set(d, "field_secmax", "1");
		set(d, "spin_epsmax", 1.0);
	}

	static void assertLoaded(JDialog d) throws Exception {
		assertEquals("7000", value(d, "field_serverPort"));
		assertEquals("42", value(d, "field_randomSeed"));
		assertEquals("600", value(d, "field_secmax"));
		assertEquals(12.0, value(d, "spin_epsmax"));
	}

	@ParameterizedTest
	@ValueSource(strings = { "stat", "trans" })
	void saveThenLoadGivesBackTheFieldsInAndOutOfClusterMode(String p) throws Exception {
		// Both files live in the same temporary directory, so the cluster file saved in the first
		// pass is still there for the second pass to load.
		File clusterFile = new File(dir, "cluster.scf");
		File plainFile = new File(dir, "plain.scf");
		// Cluster mode must run first, because the non-cluster pass loads the file that pass
		// saved.
		for (boolean clustermode : new boolean[] { true, false }) {
			JDialog d = open(p, clustermode);
			set(d, "field_serverPort", "7000");
			set(d, "field_randomSeed", "42");
			set(d, "field_secmax", "600");
			set(d, "spin_epsmax", 12.0);
			if (clustermode)
				set(d, "field_statProxyPort", "7100");
			clickAndChoose(d, "Save", clustermode ? clusterFile : plainFile);
			scramble(d);
			// In cluster mode the cluster-only fields are scrambled as well, with the node count
			// set as the Integer 1.
			if (clustermode) {
				set(d, "field_clusterNodes", 1);
				set(d, "field_statProxyPort", "1");
			}
			clickAndChoose(d, "Load", clustermode ? clusterFile : plainFile);
			assertLoaded(d);
			if (clustermode) {
				assertEquals("7100", value(d, "field_statProxyPort"));
				click(d, "Start");
				// After Load, Start yields "4" from the getter rather than the 1 set before Load,
				// and stores the Integer 4 under clusternodes.
				assertEquals("4", get(d, "getClusterNodes"));
				assertEquals(4, config.getValue("clusternodes"));
				assertEquals("7100", get(d, "getStatProxyPort"));
			} else {
				// a file saved in cluster mode loads whole without it
				scramble(d);
				clickAndChoose(d, "Load", clusterFile);
				assertLoaded(d);
			}
		}
	}

	@ParameterizedTest
	@ValueSource(strings = { "stat", "trans" })
	void cancelLeavesTheConfigurationAsItWas(String p) throws Exception {
		// Known values are seeded before the dialog opens so they can be compared after Cancel.
		config.setValue(p + "secmax", "5");
		config.setValue(p + "randomseed", "3");
		JDialog d = open(p, false);
		set(d, "field_secmax", "999");
		set(d, "field_randomSeed", "77");
		click(d, "Cancel");

		// Cancel gives exit state false, both keys keep their seeded values, and getSecMax stays
		// null.
		assertFalse((Boolean) get(d, "getExitState"));
		assertEquals("5", config.getValue(p + "secmax"));
		assertEquals(null, get(d, "getSecMax"));
		assertEquals("3", config.getValue(p + "randomseed"));
	}

	@ParameterizedTest
	@ValueSource(strings = { "stat", "trans" })
	void anEmptiedRunningTimeFallsBackToDefaultsecmax(String p) throws Exception {
		// An empty running-time field is replaced at Start by defaultsecmax: 3600 appears in the
		// getter, in the prefixed secmax key and in the field itself.
		config.setValue("defaultsecmax", "3600");
		JDialog d = open(p, false);
		set(d, "field_secmax", "");
		click(d, "Start");

		assertEquals("3600", get(d, "getSecMax"));
		assertEquals("3600", config.getValue(p + "secmax"));
		assertEquals("3600", value(d, "field_secmax"));
	}

	@Test
	void anEmptiedModelTimeKeepsTheConfiguredOne() throws Exception {
		// Unlike the running time, an empty end time keeps the configured value of 500;
		// defaultsecmax is set so the test shows that it is not used here.
		config.setValue("statsimulation-end-date", "500");
		config.setValue("defaultsecmax", "3600");
		JDialog d = open("stat", false);
		set(d, "field_endtime", "");
		click(d, "Start");

		assertEquals("500", get(d, "getEnddate"));
		assertEquals("500", config.getValue("statsimulation-end-date"));
	}

	@ParameterizedTest
	@ValueSource(strings = { "stat", "trans" })
	void clusterModeWithoutConfiguredNodesStartsWithOne(String p) throws Exception {
		config.setValue("clustermode", true);
		// With clusternodes null and the dialog built directly rather than through open, Start
		// falls back to one node: "1" from the getter and the Integer 1 in the configuration.
		config.setValue("clusternodes", null);
		JDialog d = p.equals("stat") ? new StartStationarySimulationDialog((Frame) null)
				: new StartTransientSimulationDialog((Frame) null);
		click(d, "Start");

		assertEquals("1", get(d, "getClusterNodes"));
		assertEquals(1, config.getValue("clusternodes"));
	}
}
