package gpsc.util;

import org.apache.log4j.Logger;

/**
 * The log of the script sessions, over log4j.
 */
public class Syslog {
	private static final Logger log = Logger.getLogger("gpsc");

	public static void info(String msg) {
		log.info(msg);
	}

	public static void warn(String msg) {
		log.warn(msg);
	}

	public static void error(String msg) {
		log.error(msg);
	}

	/** Logs the exception with its stack trace. */
	public static void dump(Throwable t) {
		log.error(t.toString(), t);
	}
}
