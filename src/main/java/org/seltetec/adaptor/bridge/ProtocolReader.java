package org.seltetec.adaptor.bridge;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;
import org.seltetec.dataobjects.DataObject;
import org.seltetec.dataobjects.DataObjectException;

/**
 * The receiving side of the bridge protocol on one connection. Requests are lines; replies are
 * <code>OK_&lt;DIRECTIVE&gt;</code> lines, or <code>FAIL_&lt;DIRECTIVE&gt; &lt;nbytes&gt;</code>, a newline and
 * nbytes of explanation:
 * <pre>
 * (an empty line)            OK_CONNECT GenXML
 * BEGIN GenXML               OK_BEGIN
 * MESSAGE n, then n bytes    OK_MESSAGE     (repeatable: the messages' bytes make one GenXML document)
 * CHECKSUM 16, then 16 bytes OK_CHECKSUM    (the MD5 of all the messages' bytes)
 * COMMIT                     OK_COMMIT, or FAIL_COMMIT when the adaptor rolls back
 * </pre>
 */
public class ProtocolReader {

	static Logger log = Logger.getLogger(ProtocolReader.class.getName());

	public static final int DISCONNECTED = 0;
	public static final int CONNECTED = 1;   // awaiting BEGIN
	public static final int BEGIN = 2;       // BEGIN read, not yet answered
	public static final int MESSAGE = 3;     // OK_BEGIN sent, reading messages
	public static final int CHECKSUM = 4;    // messages and checksum read
	public static final int COMMIT = 5;      // COMMIT read, awaiting the adaptor's outcome

	protected InputStreamBuffer _in;
	protected OutputStream _out;
	protected ProtocolMessageReader _messageReader = null;
	protected int _state = DISCONNECTED;

	public ProtocolReader(InputStream in, OutputStream out) {
		_in = new InputStreamBuffer(in);
		_out = out;
	}

	public int getState() {
		return _state;
	}

	public void close() throws IOException {
		_in.close();
		_out.close();
		_state = DISCONNECTED;
	}

	/**
	 * Reads the connect request, an empty line.
	 * @return false when the request was refused, or could not be read
	 */
	public boolean awaitConnection() throws IOException {
		String line;
		try {
			line = _in.readLine();
		} catch (IOException e) {
			return false;  // end of stream or read timeout: the Source awaits the next client
		}
		if (line.trim().length() > 0) {
			replyWithFailure("CONNECT", "Expecting an empty line to connect, got [" + line + "]");
			return false;
		}
		replyWithSuccess("CONNECT " + ProtocolMessageReader.getFormatList());
		_state = CONNECTED;
		return true;
	}

	/**
	 * Reads <code>BEGIN &lt;format&gt;</code> and gets a message reader for the format; the reply
	 * follows in beginTransaction or rollbackTransaction.
	 * @return false when the request was refused (or blank): await the next one
	 */
	public boolean awaitBegin() throws IOException {
		String[] cmd = _in.getRequest();
		if (cmd == null) {
			return false;
		}
		if (!cmd[0].equals("BEGIN") || cmd.length < 2) {
			replyWithFailure(cmd[0], "Expecting BEGIN <format>");
			return false;
		}
		_messageReader = ProtocolMessageReader.getMessageReaderForFormat(cmd[1], this, _in);
		if (_messageReader == null) {
			replyWithFailure("BEGIN", "Unknown format [" + cmd[1] + "], expecting " + ProtocolMessageReader.getFormatList());
			return false;
		}
		_state = BEGIN;
		return true;
	}

	public void beginTransaction() throws IOException {
		replyWithSuccess("BEGIN");
		_state = MESSAGE;
	}

	/**
	 * Reads the transaction's messages, its checksum and the client's COMMIT.
	 * @return the DataObjects of the message's root
	 */
	public DataObject[] readDataObjectsMessage() throws IOException, DataObjectException {
		DataObject[] data = _messageReader.readDataObjectMessage();
		_state = CHECKSUM;
		String[] cmd = _in.getRequest();
		if (cmd == null || !cmd[0].equals("COMMIT")) {
			replyWithFailure(cmd == null ? "COMMIT" : cmd[0], "Expecting COMMIT");
			throw new IOException("Expecting COMMIT");
		}
		_state = COMMIT;
		return data;
	}

	public void commitTransaction() throws IOException {
		replyWithSuccess("COMMIT");
		_state = CONNECTED;
	}

	/**
	 * Refuses the BEGIN or the COMMIT the client is waiting on.
	 */
	public void rollbackTransaction(String reason) throws IOException {
		replyWithFailure(_state == BEGIN ? "BEGIN" : "COMMIT", reason);
		_state = CONNECTED;
	}

	public void replyWithSuccess(String directive) throws IOException {
		log.debug("OK_" + directive);
		_out.write(("OK_" + directive + "\n").getBytes("UTF-8"));
		_out.flush();
	}

	public void replyWithFailure(String directive, String msg) throws IOException {
		log.debug("FAIL_" + directive + " " + msg);
		byte[] text = msg.getBytes("UTF-8");
		_out.write(("FAIL_" + directive + " " + text.length + "\n").getBytes("UTF-8"));
		_out.write(text);
		_out.flush();
	}
}
