package org.seltetec.adaptor.jms;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Session;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;
import org.seltetec.adaptor.IbafException;
import org.seltetec.adaptor.transporter.AbstractTransporter;
import org.seltetec.adaptor.transporter.TransporterManager;

/**
 * A transporter on a JMS destination. The connection factory and the destination are looked up
 * through JNDI, so the JMS provider is chosen by the properties alone. Settings, each read as
 * "prefix.Name":
 * <ul>
 * <li>InitialContextFactory: the JNDI initial context factory class</li>
 * <li>ProviderURL: the JNDI provider URL, for most providers the broker's URL</li>
 * <li>ConnectionFactory: the JNDI name of the connection factory</li>
 * <li>Subject: the JNDI name of the destination, a queue or a topic</li>
 * <li>JNDI.*: further entries of the JNDI environment, given without "prefix.JNDI.", such as
 *     the provider's binding of a queue or topic name</li>
 * </ul>
 */
public class JMSTransporter extends AbstractTransporter {

    private static final String _name = "org.seltetec.adaptor.jms.JMSTransporter";
    static Logger log = Logger.getLogger(JMSTransporter.class.getName());

    protected String connectionFactoryName;
    protected Hashtable jndiEnvironment = new Hashtable();
    protected int acknowledgeMode = Session.AUTO_ACKNOWLEDGE;

    protected Connection connection;
    protected Session session;
    protected Destination destination;

    public JMSTransporter(TransporterManager manager, String id, String subject, String connectionFactoryName) {
        super(manager, id, subject);
        this.connectionFactoryName = connectionFactoryName;
    }

    public void setFromProperties(Properties props, String[] propsPrefix) throws IbafException {
        String value = getSetting(props, propsPrefix, "InitialContextFactory");
        if (value != null) jndiEnvironment.put(Context.INITIAL_CONTEXT_FACTORY, value);
        value = getSetting(props, propsPrefix, "ProviderURL");
        if (value != null) jndiEnvironment.put(Context.PROVIDER_URL, value);
        value = getSetting(props, propsPrefix, "ConnectionFactory");
        if (value != null) connectionFactoryName = value;
        value = getSetting(props, propsPrefix, "Subject");
        if (value != null) subject = value;
        // Later prefixes first, so that the first prefix holding an entry wins.
        for (int i = propsPrefix.length - 1; i >= 0; i--) {
            String jndiPrefix = propsPrefix[i] + ".JNDI.";
            Enumeration names = props.propertyNames();
            while (names.hasMoreElements()) {
                String name = (String) names.nextElement();
                if (name.startsWith(jndiPrefix)) {
                    jndiEnvironment.put(name.substring(jndiPrefix.length()), props.getProperty(name).trim());
                }
            }
        }
    }

    /**
     * Looks up the connection factory and the destination, connects and opens the session
     * (transacted or with the acknowledge mode).
     */
    protected void connect() throws IbafException {
        try {
            Context context = new InitialContext(jndiEnvironment);
            ConnectionFactory factory;
            try {
                factory = (ConnectionFactory) context.lookup(connectionFactoryName);
                destination = (Destination) context.lookup(getSubject());
            } finally {
                context.close();
            }
            log.info(_name + " [" + getID() + "=" + getSubject() + "] connecting to " + destination);
            connection = factory.createConnection();
            session = connection.createSession(getTransacted(), acknowledgeMode);
        } catch (NamingException ne) {
            throw new IbafException(_name + " [" + getID() + "=" + getSubject() + "] JNDI lookup failed: " + ne);
        } catch (JMSException jmse) {
            throw new IbafException(_name + " [" + getID() + "=" + getSubject() + "] connection failed: " + describe(jmse));
        }
    }

    /** Closes the connection, with its session and consumers. */
    protected void disconnect() {
        if (connection != null) {
            try {
                connection.close();
            } catch (JMSException jmse) {
                log.warn(_name + " [" + getID() + "=" + getSubject() + "] close failed: " + describe(jmse));
            }
            connection = null;
        }
    }

    public void startTransporter() throws IbafException {
        try {
            connect();
            processMessages();
        } finally {
            disconnect();
        }
    }

    /** A transacted JMS session begins its next transaction by itself, so there is nothing to do. */
    public void txnBegin() throws IbafException {
    }

    /** Rolls the session's transaction back, so the messages it received are delivered again. */
    public void txnRollback() throws IbafException {
        try {
            session.rollback();
        } catch (JMSException jmse) {
            throw new IbafException(_name + " [" + getID() + "=" + getSubject() + "] rollback failed: " + describe(jmse));
        }
    }

    /** A JMSException's text with that of its linked exception. */
    protected static String describe(JMSException jmse) {
        Exception linked = jmse.getLinkedException();
        return linked == null ? jmse.toString() : jmse + " [" + linked + "]";
    }

    public int getAcknowledgeMode() {
        return acknowledgeMode;
    }

    public Session getSession() {
        return session;
    }

    public Destination getDestination() {
        return destination;
    }
}
