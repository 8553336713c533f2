package org.seltetec.util;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Logging helpers shared by the org.seltetec tools.
 */
public class LoggingUtils {

    static Logger log = Logger.getLogger(LoggingUtils.class.getName());

    /**
     * Logs an exception report through log4j.
     *
     * @param level the log4j level name, such as "ERROR" or "WARN"; an unknown name logs as ERROR
     * @param prefix the text that says where the exception happened
     * @param detail the exception's text
     */
    public static void printException(String level, String prefix, String detail) {
        log.log(Level.toLevel(level, Level.ERROR), prefix + detail);
    }
}
