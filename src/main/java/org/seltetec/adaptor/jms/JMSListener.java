package org.seltetec.adaptor.jms;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.StreamMessage;

import org.apache.log4j.Logger;
import org.seltetec.adaptor.IbafException;
import org.seltetec.adaptor.transporter.TransporterManager;

/**
 * A JMS transporter that receives messages: it connects with a consumer on its destination and
 * hands each message to {@link #handleMessage(Message)}, which subclasses write. Map, bytes and
 * stream messages have default handlers that log them and handle nothing.
 */
public abstract class JMSListener extends JMSTransporter implements MessageListener {

    private static final String _name = "org.seltetec.adaptor.jms.JMSListener";
    static Logger log = Logger.getLogger(JMSListener.class.getName());

    protected MessageConsumer consumer;
    protected long messageCount = 0;
    /** How long (ms) one receive waits before the connection is checked and the wait repeated. */
    protected long connectionCheckTimeout = 10000;
    /** Whether failed messages are acknowledged away: 0 never, 1 once, anything else always. */
    protected int purgeFailedMessage = 0;

    public JMSListener(TransporterManager manager, String id, String subject, String connectionFactoryName) throws IbafException {
        super(manager, id, subject, connectionFactoryName);
    }

    /** Connects, creates the consumer on the destination and starts the delivery. */
    protected void connect() throws IbafException {
        super.connect();
        try {
            consumer = getSession().createConsumer(getDestination());
            connection.start();
        } catch (JMSException jmse) {
            disconnect();
            throw new IbafException(_name + " [" + getID() + "=" + getSubject() + "] consumer failed: " + describe(jmse));
        }
    }

    /** Receives messages through the consumer until the subclass stops. */
    public void receiveMessages() throws IbafException {
        try {
            privReceiveMessagesByListening(consumer);
        } catch (JMSException jmse) {
            throw new IbafException(_name + " [" + getID() + "=" + getSubject() + "] receive failed: " + describe(jmse));
        }
    }

    protected abstract void privReceiveMessagesByListening(MessageConsumer messageConsumer) throws JMSException, IbafException;

    public void onMessage(Message message) {
        handleMessage(message);
    }

    protected abstract void handleMessage(Message message);

    protected boolean handleMapMessage(MapMessage message) throws JMSException, IbafException {
        return notHandled(message, "MapMessage");
    }

    protected boolean handleBytesMessage(BytesMessage message) throws JMSException, IbafException {
        return notHandled(message, "BytesMessage");
    }

    protected boolean handleStreamMessage(StreamMessage message) throws JMSException, IbafException {
        return notHandled(message, "StreamMessage");
    }

    private boolean notHandled(Message message, String type) {
        log.warn(_name + " [" + getID() + "=" + getSubject() + "] has no handler for " + type + " (details follow)");
        JMSLoggingUtils.printMessage(message, "WARN", _name + " [" + getID() + "=" + getSubject() + "] [", "]");
        return false;
    }

    public long getMessageCount() {
        return messageCount;
    }

    public void incrementMessageCount() {
        messageCount++;
    }

    public long getConnectionCheckTimeout() {
        return connectionCheckTimeout;
    }

    public int getPurgeFailedMessage() {
        return purgeFailedMessage;
    }

    public void setPurgeFailedMessage(int purgeFailedMessage) {
        this.purgeFailedMessage = purgeFailedMessage;
    }
}
