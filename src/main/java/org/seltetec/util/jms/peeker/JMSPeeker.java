package org.seltetec.util.jms.peeker;

import java.io.Serializable;
import java.util.Properties;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.StreamMessage;
import javax.jms.TextMessage;

import org.apache.log4j.Logger;
import org.seltetec.adaptor.IbafException;
import org.seltetec.adaptor.jms.JMSListener;
import org.seltetec.adaptor.jms.JMSLoggingUtils;
import org.seltetec.adaptor.jms.JMSTransporter;
import org.seltetec.adaptor.transporter.AbstractTransporter;
import org.seltetec.util.LoggingUtils;

/**
 * A JMSPeeker is a JMS listener which waits for a single message, writes the
 * content of that message through a PeekerWriter and then exits.
 * With a transacted session the message is rolled back, so it is left on the
 * queue it was read from.
 */

public class JMSPeeker extends JMSListener
{
	private static final String _name = "org.seltetec.util.jms.peeker.JMSPeeker";
	static Logger log = Logger.getLogger(JMSPeeker.class.getName());

	protected String filename;
	protected boolean create = true;
	protected boolean append = true;

	public JMSPeeker(String aID) throws IbafException
	{
		super (null, aID, "<< DUMMY >>", "<< DUMMY >>");
	}

	/**
	 * Set up this object's transporter instance attributes from the supplied
	 * (Super)Properties and force a transacted session.
	 *
	 * @param props A SuperProperties object.
	 * @param propsPrefix The prefixes this transporter should use when looking up
	 *                    its properties.
	 */
	public void setFromProperties(Properties props, String[] propsPrefix) throws IbafException
	{
		super.setFromProperties(props, propsPrefix);

		setTransacted(true);
	}

	/**
	 * Override the default <code>onMessage</code> handler for ObjectMessages.
	 * Writes payload to output if it is non-null.
	 */
	protected boolean handleObjectMessage (ObjectMessage message) throws JMSException, IbafException
	{
		// Look at the payload of the message.
		long msgcount = getMessageCount() + 1;

		Serializable tempObject = message == null ? null : message.getObject();

		if (tempObject == null)
		{ log.error(_name+" ["+getID()+"="+getSubject()+"] received null ObjectMessage (discarding it)  [MessageCount="+msgcount+"]"); }
		else
		{
			log.debug(_name+" ["+getID()+"="+getSubject()+"] received ObjectMessage [MessageCount="+msgcount+" MessageID="+message.getJMSMessageID()+"]");

			PeekerWriter fileWriter = new ObjectWriter(getFilename(), isCreate(), isAppend());

			fileWriter.write(tempObject);

			fileWriter.close();
		}

		// Return a "default" response -- usually a void response -- indicating
		// that no message is to be returned.
		return false;
	}

	/**
	 * Override the default <code>onMessage</code> handler for TextMessages.
	 * Writes payload to output.
	 */
	protected boolean handleTextMessage (TextMessage message) throws JMSException, IbafException
	{
		// Look at the payload of the message.
		long msgcount = getMessageCount() + 1;

		String tempString = message == null ? null : message.getText();

		if (tempString == null)
		{ log.error(_name+" ["+getID()+"="+getSubject()+"] received null TextMessage (discarding it) [MessageCount="+msgcount+" MessageID="+message.getJMSMessageID()+"]"); }
		else
		{
			log.debug(_name+" ["+getID()+"="+getSubject()+"] received TextMessage [MessageCount="+msgcount+" MessageID="+message.getJMSMessageID()+"]");

			PeekerWriter fileWriter = new TextWriter(getFilename(), isCreate(), isAppend());

			fileWriter.write(tempString);

			fileWriter.close();
		}

		// Return a "default" response -- usually a void response -- indicating
		// that no message is to be returned.
		return false;
	}

	protected void handleMessage (Message message)
	{
		try
		{
			try
			{
				if (message instanceof TextMessage)
				{
					log.debug(_name+" ["+getID()+"="+getSubject()+"] received "+"TextMessage"+" MessageCount="+(getMessageCount()+1));
					handleTextMessage((TextMessage) message);
				}
				else if (message instanceof ObjectMessage)
				{
					log.debug(_name+" ["+getID()+"="+getSubject()+"] received "+"ObjectMessage"+" MessageCount="+(getMessageCount()+1));
					handleObjectMessage((ObjectMessage) message);
				}
				else if (message instanceof MapMessage)
				{
					log.debug(_name+" ["+getID()+"="+getSubject()+"] received "+"MapMessage"+" MessageCount="+(getMessageCount()+1));
					handleMapMessage((MapMessage) message);
				}
				else if (message instanceof BytesMessage)
				{
					log.debug(_name+" ["+getID()+"="+getSubject()+"] received "+"BytesMessage"+" MessageCount="+(getMessageCount()+1));
					handleBytesMessage ((BytesMessage) message);
				}
				else if (message instanceof StreamMessage)
				{
					log.debug(_name+" ["+getID()+"="+getSubject()+"] received "+"StreamMessage"+" MessageCount="+(getMessageCount()+1));
					handleStreamMessage((StreamMessage) message);
				}
				else
				{
					log.debug(_name+" ["+getID()+"="+getSubject()+"] received "+"UNKNOWN message type"+" MessageCount="+(getMessageCount()+1));
				}
			}
			catch (JMSException jmse)
			{
				Exception lejmse = jmse.getLinkedException();
				String tempString = lejmse == null ? "" : " ["+lejmse+"]";
				LoggingUtils.printException("ERROR", _name+" ["+getID()+"="+getSubject()+"] onMessage: JMSException: ", jmse.toString()+tempString);
			}
			catch (Throwable t)
			{ LoggingUtils.printException("ERROR", _name+" ["+getID()+"="+getSubject()+"] onMessage: Exception: ", t.toString()); }
			finally
			{ handleTransactionOrAcknowledge(message, false); }
		}
		catch (Throwable t)
		{
			LoggingUtils.printException("ERROR", _name+" ["+getID()+"="+getSubject()+"] onMessage: Exception: ", t.toString());
			t.printStackTrace();
		}

		if (getMessageCount() >= 1)
		// Stop once a message has been handled.
		{ System.exit(0); }
	}

	/**
	 * Calls receive on the provided MessageConsumer until a message has been handled.
	 * Opens a transaction, if necessary, and then calls onMessage with the returned Message, if non-null.
	 * Catches, logs and discards any IbafExceptions from starting the transaction.
	 */
	protected  void  privReceiveMessagesByListening (MessageConsumer messageConsumer) throws JMSException, IbafException
	{
		do
		{
			log.debug(_name+" ["+getID()+"="+getSubject()+"] receiveMessagesByListening - listening for message");

			Message message = messageConsumer.receive(getConnectionCheckTimeout());

			if (message != null)
			{
				if (getManager().shouldBeginTransaction(this))
				{
					try
					{ txnBegin(); }
					catch (IbafException ie)
					{ log.info ("Unable to start transaction ["+ie+"]"); }
				}

				// Call the custom message extract interface.
				onMessage (message);
			}
		} while (getMessageCount() < 1);
	}

	public void setWriter (String newFileName, boolean newCreate, boolean newAppend) throws IbafException
	{
		setFilename(newFileName);
		setCreate(newCreate);
		setAppend(newAppend);
	}

	public void processMessages () throws IbafException
	{ receiveMessages(); }

	/**
	 * Override rollback definition to add a <code>messageCount</code> increment.
	 */
	public void txnRollback() throws IbafException
	{
		super.txnRollback();
		incrementMessageCount();
	}

	protected String getFilename()
	{ return filename; }

	protected void setFilename(String newFilename)
	{ filename = newFilename; }

	protected boolean isCreate()
	{ return create; }

	protected void setCreate(boolean newCreate)
	{ create = newCreate; }

	protected boolean isAppend()
	{ return append; }

	protected void setAppend(boolean newAppend)
	{ append = newAppend; }

	/**
	 * Handles how transactions and/or acknowledgments are handled when an
	 * attempt at message extraction has been made.
	 */
	protected void handleTransactionOrAcknowledge (Message message, boolean extractionSucceeded)
	{
		try
		{
			log.info (_name+" ["+getID()+"="+getSubject()+"] Peeker processing of message [JMSMessageId="+message.getJMSMessageID()+"] succeeded");

			if (getTransacted())
			{
				log.info (_name+" ["+getID()+"="+getSubject()+"] has a transacted session, so calling rollback for message [JMSMessageId="+message.getJMSMessageID()+"]");

				txnRollback();
			}
			else if (getAcknowledgeMode() == Session.CLIENT_ACKNOWLEDGE)
			{
				if (extractionSucceeded)
				{
					log.info (_name+" ["+getID()+"="+getSubject()+"] has non-transacted session with CLIENT_ACKNOWLEDGE, so acknowledgimg message [JMSMessageId="+message.getJMSMessageID()+"]");

					message.acknowledge();

					incrementMessageCount();
				}
				else
				{
					log.error(_name+" ["+getID()+"="+getSubject()+"] Unhandled Message (details follow):");
					JMSLoggingUtils.printMessage(message, "ERROR", _name+" ["+getID()+"="+getSubject()+"] [", "]");

					// Can we "purge" the failed message?
					if (getPurgeFailedMessage() != 0)
					{
						log.info (_name+" ["+getID()+"="+getSubject()+"] has non-transacted session with CLIENT_ACKNOWLEDGE and PurgeFailedMessage set, so acknowledgimg message [JMSMessageId="+message.getJMSMessageID()+"]");

						// So purge it!
						message.acknowledge();

						incrementMessageCount();

						// But one-shot if set to 1
						if (getPurgeFailedMessage() == 1)
						{ setPurgeFailedMessage(0); }
					}
				}
			}
			else
			{
				incrementMessageCount();
			}
		}
		catch (JMSException jmse)
		{
			Exception lejmse = jmse.getLinkedException();
			String tempString = lejmse == null ? "" : " ["+lejmse+"]";
			LoggingUtils.printException("ERROR", _name+" ["+getID()+"="+getSubject()+"] handleTransactionOrAcknowledge: JMSException: ", jmse.toString()+tempString);
		}
		catch (Exception e)
		{ LoggingUtils.printException("ERROR", _name+" ["+getID()+"="+getSubject()+"] handleTransactionOrAcknowledge: Exception: ", e.toString()); }
	}
}
