package org.seltetec.util.log4j;

import java.util.Enumeration;
import java.util.Properties;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.PropertyConfigurator;

/**
 * Sets up log4j for the command-line tools.
 */
public class Log4jConfig {

    /** The layout of the default console output. */
    public static final String DEFAULT_PATTERN = "%d{ISO8601} %-5p %c{1} - %m%n";

    /**
     * The default set-up: everything from INFO up goes to the console.
     */
    public static void setDefaultOALogging() {
        Logger root = Logger.getRootLogger();
        root.removeAllAppenders();
        root.addAppender(new ConsoleAppender(new PatternLayout(DEFAULT_PATTERN)));
        root.setLevel(Level.INFO);
    }

    /**
     * Applies the log4j settings among the given properties, those whose keys start with
     * "log4j.". Without any such key the configuration stays as it is.
     */
    public static void init(Properties props) {
        if (props == null) return;
        Enumeration names = props.propertyNames();
        while (names.hasMoreElements()) {
            if (((String) names.nextElement()).startsWith("log4j.")) {
                PropertyConfigurator.configure(props);
                return;
            }
        }
    }
}
