package de.sytato;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * The logging front end of de.sytato, built on log4j 1.2.
 * Levels of println(int, String): 0 error, 1 warning, 2 info.
 * println(String) logs at debug level on the category "de.sytato.Syslog.debug",
 * which is off unless a log4j configuration gives that category a level.
 * When log4j has no configuration, messages go to the console.
 */
public class Syslog {
    private static final Logger sys;
    private static final Logger debug;

    static {
        Logger root = Logger.getRootLogger();
        if (!root.getAllAppenders().hasMoreElements())
            BasicConfigurator.configure();
        sys = Logger.getLogger("de.sytato.Syslog");
        debug = Logger.getLogger("de.sytato.Syslog.debug");
        if (debug.getLevel() == null)
            debug.setLevel(Level.INFO);
    }

    private final Logger logger;

    private Syslog(Logger logger) {
        this.logger = logger;
    }

    public static Syslog forClass(String category) {
        return new Syslog(Logger.getLogger(category));
    }

    public void info(String msg) {
        logger.info(msg);
    }

    public void warn(String msg) {
        logger.warn(msg);
    }

    public void warn(String msg, Throwable t) {
        logger.warn(msg, t);
    }

    public void error(String msg) {
        logger.error(msg);
    }

    public void error(String msg, Throwable t) {
        logger.error(msg, t);
    }

    /** level 0 error, 1 warning, 2 (or more) info */
    public static void println(int level, String msg) {
        sys.log(level <= 0 ? Level.ERROR : level == 1 ? Level.WARN : Level.INFO, msg);
    }

    /** debug output, off by default */
    public static void println(String msg) {
        if (debug.isDebugEnabled())
            debug.debug(msg);
    }

    public static void dump(String msg, Throwable t) {
        sys.error(msg, t);
    }

    public static void dump(Throwable t) {
        sys.error(String.valueOf(t), t);
    }

    /** logs the message and the cause, then ends the program with exit code 1 */
    public static void die(String msg, Throwable t) {
        sys.fatal(msg, t);
        System.exit(1);
    }
}
