// Stand-in for the net editor Peng, the host program of the lordador simulation dialogs, which
// is not in the repository and cannot be had. It keeps the host's configuration in memory and,
// from main, only opens a dialog and prints what the dialog hands back.
package peng;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JFrame;

import lordador.SCPN.gui.StartStationarySimulationDialog;
import lordador.SCPN.gui.StartTransientSimulationDialog;

public class Peng {

	private static final Peng instance = new Peng();

	private final Configuration configuration = new Configuration();

	public static Peng getInstance() {
		return instance;
	}

	public Configuration getConfiguration() {
		return configuration;
	}

	/**
	 * The host's settings by key. The dialogs cast the values: Strings for the fields, a Boolean
	 * for "clustermode" and an Integer for "clusternodes". "file-open-dialog-path" is unset until a
	 * file is chosen.
	 */
	public static class Configuration {

		private final Map<String, Object> values = new HashMap<String, Object>();

		Configuration() {
			for (String prefix : new String[] { "stat", "trans" }) {
				values.put(prefix + "simulation-start-date", "0");
				values.put(prefix + "simulation-end-date", "0");
				values.put(prefix + "simulation-server-IP", "localhost");
				values.put(prefix + "simulation-server-port", "");
				values.put(prefix + "result-server-IP", "localhost");
				values.put(prefix + "result-server-port", "");
				values.put(prefix + "randomseed", "0");
				// the values the dialogs fall back to when a loaded file lacks them
				values.put(prefix + "secmax", "1");
				values.put(prefix + "confidence", "95.0");
				values.put(prefix + "epsmax", "5.0");
			}
			values.put("statinittrans", "on");
			values.put("nofsampling", "2");
			values.put("percentage", "on");
			values.put("defaultsecmax", "1");
			values.put("clustermode", Boolean.FALSE);
			values.put("clusternodes", Integer.valueOf(1));
			values.put("stat-proxy-IP", "localhost");
			values.put("stat-proxy-port", "");
		}

		public Object getValue(String key) {
			return values.get(key);
		}

		public void setValue(String key, Object value) {
			values.put(key, value);
		}
	}

	/**
	 * Opens the dialog named by the first argument, "stationary" or "transient", over a frame and
	 * prints the exit state and the getters' values once it is closed.
	 */
	public static void main(String[] args) throws Exception {
		String name = args.length > 0 ? args[0] : "";
		if (!name.equals("stationary") && !name.equals("transient")) {
			System.err.println("usage: peng.Peng stationary|transient");
			System.exit(2);
		}
		JFrame frame = new JFrame("Peng (stand-in)");
		frame.setSize(400, 300);
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.setVisible(true);
		JDialog dialog = name.equals("stationary") ? new StartStationarySimulationDialog(frame)
				: new StartTransientSimulationDialog(frame);
		dialog.setVisible(true);

		Method[] getters = dialog.getClass().getDeclaredMethods();
		Arrays.sort(getters, Comparator.comparing(Method::getName));
		for (Method m : getters) {
			if (m.getName().startsWith("get") && m.getParameterCount() == 0)
				System.out.println(m.getName().substring(3) + ": " + m.invoke(dialog));
		}
		dialog.dispose();
		frame.dispose();
	}
}
