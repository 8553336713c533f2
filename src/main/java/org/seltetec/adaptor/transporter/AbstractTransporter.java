package org.seltetec.adaptor.transporter;

import java.util.Properties;

import org.seltetec.adaptor.IbafException;

/**
 * The base of the adaptor's transporters: a named connection to a message subject (a queue,
 * a topic), set up from properties and run by {@link #startTransporter()}.
 */
public abstract class AbstractTransporter {

    protected TransporterManager manager;
    protected String id;
    protected String subject;
    protected boolean transacted = false;

    /**
     * @param manager the manager; null gives the default {@link TransporterManager}
     * @param id the transporter's ID, used in log messages
     * @param subject the name of the destination, which the properties may replace
     */
    public AbstractTransporter(TransporterManager manager, String id, String subject) {
        this.manager = manager == null ? new TransporterManager() : manager;
        this.id = id;
        this.subject = subject;
    }

    /**
     * Reads the transporter's settings from the properties under the given prefixes: for each
     * setting "prefix.Name" the first prefix that holds it wins.
     */
    public abstract void setFromProperties(Properties props, String[] propsPrefix) throws IbafException;

    /** Reads the settings under one prefix, through {@link #setFromProperties(Properties, String[])}. */
    public void setFromProperties(Properties props, String propsPrefix) throws IbafException {
        setFromProperties(props, new String[] { propsPrefix });
    }

    /** Connects, runs {@link #processMessages()} and disconnects. */
    public abstract void startTransporter() throws IbafException;

    /** The work done while connected; subclasses override it. */
    public void processMessages() throws IbafException {
    }

    public abstract void txnBegin() throws IbafException;

    public abstract void txnRollback() throws IbafException;

    /** Looks a setting up under the prefixes; the first prefix that holds it wins. */
    protected static String getSetting(Properties props, String[] prefixes, String name) {
        for (int i = 0; i < prefixes.length; i++) {
            String value = props.getProperty(prefixes[i] + "." + name);
            if (value != null) return value.trim();
        }
        return null;
    }

    public TransporterManager getManager() {
        return manager;
    }

    public String getID() {
        return id;
    }

    public String getSubject() {
        return subject;
    }

    public boolean getTransacted() {
        return transacted;
    }

    public void setTransacted(boolean transacted) {
        this.transacted = transacted;
    }
}
