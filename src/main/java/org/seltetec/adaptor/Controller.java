package org.seltetec.adaptor;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.TreeMap;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.seltetec.dataobjects.DataObject;
import org.seltetec.doxml.GenericXMLWriter;
import org.seltetec.util.SuperProperties;
import org.seltetec.util.log4j.Log4jConfig;

/**
 * The adaptor runtime. It reads an adaptor's layout from properties as the adaptor editor writes
 * them: <code>&lt;adaptor&gt;.Component&lt;N&gt;.Name=&lt;name&gt;</code>,
 * <code>&lt;adaptor&gt;.&lt;name&gt;.ClassName</code>, <code>&lt;adaptor&gt;.&lt;name&gt;.LinkTo&lt;M&gt;=&lt;child&gt;</code>
 * and the component's own <code>&lt;adaptor&gt;.&lt;name&gt;.&lt;property&gt;</code> keys. Other keys
 * (the Controller's, the Logger's, ...) are left alone. Each component is created by its class
 * name and initialised with the prefix <code>&lt;adaptor&gt;.&lt;name&gt;</code>; each Source then runs
 * in a thread of its own. The DataObjects of a transaction go through the Pipes and Sinks linked
 * to its Source; where none is linked they are logged, and the transaction commits.
 */
public class Controller {

	static Logger log = Logger.getLogger(Controller.class.getName());

	protected String _name;
	/** Component name to component, and to the Vector of the names it links to. */
	protected Hashtable _components = new Hashtable();
	protected Hashtable _links = new Hashtable();
	protected Vector _sources = new Vector();
	protected Vector _threads = new Vector();

	/**
	 * Usage: <code>Controller &lt;properties file&gt; &lt;adaptor name&gt;</code>.
	 */
	public static void main(String[] args) throws Exception {
		if (args.length != 2) {
			System.err.println("Usage: java org.seltetec.adaptor.Controller <properties file> <adaptor name>");
			System.exit(1);
		}
		SuperProperties props = new SuperProperties();
		props.load(args[0]);
		Log4jConfig.setDefaultOALogging();
		Log4jConfig.init(props);
		final Controller controller = new Controller(props, args[1]);
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				controller.stop();
			}
		});
		controller.start();
	}

	/**
	 * Creates and initialises the adaptor's components.
	 */
	public Controller(Properties props, String adaptorName) throws IbafException {
		_name = adaptorName;
		Vector names = numbered(props, adaptorName + ".Component", ".Name");
		if (names.isEmpty()) {
			throw new IbafException("No components for adaptor " + adaptorName);
		}
		for (int i = 0; i < names.size(); i++) {
			String name = (String) names.elementAt(i);
			String prefix = adaptorName + "." + name;
			String className = props.getProperty(prefix + ".ClassName");
			if (className == null) {
				throw new IbafException("No " + prefix + ".ClassName");
			}
			Object component;
			try {
				component = Class.forName(className.trim()).getDeclaredConstructor().newInstance();
			} catch (Exception e) {
				throw new IbafException("Cannot create " + name + " of class " + className + ": " + e);
			}
			if (component instanceof Source) {
				((Source) component).init(name, props, prefix, this);
				_sources.addElement(component);
			} else if (component instanceof Sink) {
				((Sink) component).init(name, props, prefix, this);
			} else if (component instanceof AbstractSimplePipe) {
				((AbstractSimplePipe) component).init(name, props, prefix, this);
			} else {
				throw new IbafException(name + ": " + className + " is not an adaptor Source, Sink or Pipe");
			}
			_components.put(name, component);
			_links.put(name, numbered(props, prefix + ".LinkTo", ""));
		}
	}

	/**
	 * The values of the keys head + number + tail, in the order of the numbers.
	 */
	private static Vector numbered(Properties props, String head, String tail) {
		TreeMap found = new TreeMap();
		for (Enumeration e = props.propertyNames(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			if (key.startsWith(head) && key.endsWith(tail) && key.length() > head.length() + tail.length()) {
				try {
					found.put(Integer.valueOf(key.substring(head.length(), key.length() - tail.length())), props.getProperty(key).trim());
				} catch (NumberFormatException nfe) {
					// another key with the same start
				}
			}
		}
		return new Vector(found.values());
	}

	/**
	 * Starts each Source in a thread of its own: start-up, the listen loop, then clean-up.
	 */
	public void start() {
		for (int i = 0; i < _sources.size(); i++) {
			final Source source = (Source) _sources.elementAt(i);
			Thread t = new Thread(_name + " source " + i) {
				public void run() {
					try {
						source.sourceStartUp();
						source.sourceListen();
					} catch (Exception e) {
						log.error(getName() + " ended: " + e);
					} finally {
						try {
							source.sourceCleanUp();
						} catch (IbafException e) {
							log.error(getName() + " clean-up: " + e.getMessage());
						}
					}
				}
			};
			_threads.addElement(t);
			t.start();
		}
		log.info("Adaptor " + _name + " started with " + _components.size() + " components");
	}

	/**
	 * Asks the Sources to stop and waits for their threads to end.
	 */
	public void stop() {
		for (int i = 0; i < _sources.size(); i++) {
			((Source) _sources.elementAt(i)).setRequestedState("Stop");
		}
		for (int i = 0; i < _threads.size(); i++) {
			try {
				((Thread) _threads.elementAt(i)).join();
			} catch (InterruptedException e) {
				return;
			}
		}
		log.info("Adaptor " + _name + " stopped");
	}

	/**
	 * Passes the DataObjects of a transaction from the named component through those linked to
	 * it, one transaction at a time. An exception rolls the transaction back.
	 */
	public synchronized void process(String from, DataObject[] data) throws IbafException {
		Vector links = (Vector) _links.get(from);
		if (links == null || links.isEmpty()) {
			log.info(from + " received " + (data == null ? "no DataObjects" : data.length + " DataObjects:\n" + new GenericXMLWriter().toXML(data)));
			return;
		}
		for (int i = 0; i < links.size(); i++) {
			Object next = _components.get(links.elementAt(i));
			if (next instanceof AbstractSimplePipe) {
				process((String) links.elementAt(i), ((AbstractSimplePipe) next).pipeTransactionProcess(data));
			} else if (next instanceof Sink) {
				((Sink) next).sinkTransactionProcess(data);
			} else {
				throw new IbafException(from + " links to " + links.elementAt(i) + ", which is not a Pipe or Sink");
			}
		}
	}
}
