/*
 * Writes a JMS message to the log at a chosen level, one line per item: the standard header
 * fields, then every property, then the body if it is text, an object or a map. Each line is
 * wrapped in the caller's prefix and suffix. Nothing is logged for a null message or a disabled
 * level.
 */
package org.seltetec.adaptor.jms;

import java.util.Enumeration;

import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.TextMessage;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Logging helpers for JMS messages.
 */
public class JMSLoggingUtils {

    static Logger log = Logger.getLogger(JMSLoggingUtils.class.getName());

    /**
     * Logs a message's headers, properties and body, one line each, every line between prefix
     * and suffix.
     *
     * @param level the log4j level name; an unknown name logs as INFO
     */
    public static void printMessage(Message message, String level, String prefix, String suffix) {
        // Level.toLevel falls back to INFO for a null or unrecognised name, so a misspelt level
        // such as "DEBG" still logs, at INFO.
        Level lvl = Level.toLevel(level, Level.INFO);
        // The enabled check comes before any getter, so a disabled level reads nothing from the
        // message and builds no strings.
        if (message == null || ! log.isEnabledFor(lvl)) return;
        try {
            log.log(lvl, prefix + "JMSMessageID=" + message.getJMSMessageID() + suffix);
            log.log(lvl, prefix + "JMSCorrelationID=" + message.getJMSCorrelationID() + suffix);
            log.log(lvl, prefix + "JMSDestination=" + message.getJMSDestination() + suffix);
            log.log(lvl, prefix + "JMSReplyTo=" + message.getJMSReplyTo() + suffix);
            log.log(lvl, prefix + "JMSType=" + message.getJMSType() + suffix);
            log.log(lvl, prefix + "JMSDeliveryMode=" + message.getJMSDeliveryMode() + suffix);
            log.log(lvl, prefix + "JMSPriority=" + message.getJMSPriority() + suffix);
            log.log(lvl, prefix + "JMSTimestamp=" + message.getJMSTimestamp() + suffix);
            log.log(lvl, prefix + "JMSExpiration=" + message.getJMSExpiration() + suffix);
            log.log(lvl, prefix + "JMSRedelivered=" + message.getJMSRedelivered() + suffix);
            // Each property value is fetched as an object, so numbers and booleans print through
            // their toString.
            Enumeration names = message.getPropertyNames();
            while (names.hasMoreElements()) {
                String name = (String) names.nextElement();
                log.log(lvl, prefix + "Property " + name + "=" + message.getObjectProperty(name) + suffix);
            }
            // Only these three body kinds are printed; any other message type gets headers and
            // properties only.
            if (message instanceof TextMessage) {
                log.log(lvl, prefix + "Text=" + ((TextMessage) message).getText() + suffix);
            } else if (message instanceof ObjectMessage) {
                log.log(lvl, prefix + "Object=" + ((ObjectMessage) message).getObject() + suffix);
            } else if (message instanceof MapMessage) {
                MapMessage map = (MapMessage) message;
                // The property enumeration is used up by now, so the variable is reused for the
                // map's entry names.
                names = map.getMapNames();
                while (names.hasMoreElements()) {
                    String name = (String) names.nextElement();
                    log.log(lvl, prefix + "Map " + name + "=" + map.getObject(name) + suffix);
                }
            }
        } catch (JMSException jmse) {
            // A JMSException stops the listing; lines already written stay in the log and this
            // line marks where reading failed.
            log.log(lvl, prefix + "message details not readable: " + jmse + suffix);
        }
    }
}
