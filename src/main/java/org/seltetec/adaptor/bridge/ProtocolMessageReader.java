package org.seltetec.adaptor.bridge;

import java.io.IOException;
import java.io.Reader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.log4j.Logger;
import org.seltetec.dataobjects.DataObject;
import org.seltetec.dataobjects.DataObjectException;
import org.seltetec.doxml.GenericXMLReader;

/**
 * Reader to support byte size/Checksum delimited reading of DataObjects
 * This uses GenericXML parsing
 */
public class ProtocolMessageReader extends Reader {

	static Logger log = Logger.getLogger(ProtocolMessageReader.class.getName());

	protected static final String CHECKSUM_ALGORITHM_NAME = "MD5";
	protected static final String FORMAT_NAME = "GenXML";

	/**
	 * @return A list of the valid format values.
	 */
	protected static String getFormatList() {
		return FORMAT_NAME;
	}

	/**
	 * Look up, and return an instance of a ProtocolMessageReader (for the passed format).
	 */
	protected static ProtocolMessageReader getMessageReaderForFormat(String format, ProtocolReader po, InputStreamBuffer istr) {
		if (format == null) {  // No format gives no reader
			return null;
		} else if (format.equals(FORMAT_NAME)) {
			return new ProtocolMessageReader(po, istr);
		} else {
			return null;
		}
	}

	//----------------------------------------------------------------------

	private static final String MESSAGE_TOKEN = "MESSAGE";   // Message token
	private static final String CHECKSUM_TOKEN = "CHECKSUM";  // Checksum token

	protected static final int FIRST_STATE = 0;
	protected static final int IDLE = 0;
	protected static final int MESSAGE = 1;
	protected static final int COMMIT = 2;
	protected static final int END_MESSAGE = 3;
	protected static final int LAST_STATE = 3;
	protected static final String _stateNames[] = {"IDLE", "MESSAGE", "COMMIT", "END_MESSAGE"};

	protected int _state = IDLE;

	protected InputStreamBuffer _in = null;
	protected ProtocolReader _owner = null;

	/* If a message is clean, owner is replied to when the (available < 1) reporting EOF.
     * Note: doesn't need to know about Transaction tokens
     * Nor to stall - owner.sendReply()returns the last reply!
     */
	protected int _msgBytes = 0;  // 0 - need to find a message, > 0 available, -1 - message done
	protected boolean _isChecksumming = false;  // checksumming active
	protected MessageDigest _checksummer = null;    // Calculation of MessageDigest

	protected GenericXMLReader _reader = null;  // reader for message bytes


	public ProtocolMessageReader(ProtocolReader po, InputStreamBuffer istr) {
		_in = istr;
		_owner = po;
	}

	//============================================================== state

	private void setState(int newState) {
		if ((newState >= FIRST_STATE) && (newState <= LAST_STATE)) {
			_state = newState;
		} else {
			throw new BridgeException("setting illegal state value: " + newState);
		}
	}

	private int getState(){
		return _state;
	}

	private int checkState(int expected) throws BridgeException { // pretty much assertState()
		int currentState = getState();
		if (currentState != expected) {
			throw new BridgeException("Expected state [" + stateString(expected) + "] actual state [" + stateString(currentState) + "]");
		}
		return currentState;
	}

	private String stateString(int val) {
		return (val >= FIRST_STATE && val <= LAST_STATE)
				? _stateNames[val]
				: "'Illegal state value: [" + val + "]'";
	}

	protected String getStateString() {
		return stateString(_state);
	}

	//============================================================== Body

	protected void startMessage() throws IOException, BridgeException {  // Get ready to process message, if there is one
		if (getState() == END_MESSAGE) {
			setState(IDLE);
		}
		checkState(IDLE);
		_msgBytes = awaitMessage();
		if (_msgBytes < 1) {
			throw new BridgeException("Zero length Message");  // everything unwinds and we get a new MESSAGE
		}
		startChecksum();
		setState(MESSAGE);
	}

	/**
	 * Reads one message and returns the DataObjects held by its single root.
	 */
	public DataObject[] readDataObjectMessage() throws IOException, DataObjectException {

		// Typical: a GenXML _reader will return root, and read until EOF
		if (_reader == null) {
			_reader = new GenericXMLReader();
		}

		startMessage();

		//todo: does the reader do a good job of finding a fault  at the END of a valid  message ?
		DataObject[] roots;
		try {
			roots = _reader.fromReader(this);
		} catch (DataObjectException doe) {
			if (getState() == IDLE) {
				throw new IOException(doe.getMessage());  // a failure already answered: the connection ends
			}
			drainMessage();  // read on to the checksum, so that the client's COMMIT is answered next
			throw doe;
		}
		drainMessage();
		checkState(COMMIT);
		setState(END_MESSAGE);

		// Now process the top Node
		DataObject rtn[] = null;  // preset to null
		if (roots != null && roots.length == 1) {
			DataObject root = roots[0];
			rtn = (DataObject[]) root.getAttributeValue("tnld_data");
		} else {
			throw new DataObjectException("message not in standard form - expecting single root DataObject");
		}
		return rtn;
	}

	/* Spin reading to _state == COMMIT, to enable checkSum validation */

	private void drainMessage() throws IOException, BridgeException {
		if (getState() == COMMIT) {
			return;  // we would expect this - ROLLBACK would be a message fault
		}
		int dummyBytes = 0;
		checkState(MESSAGE);
		char[] spare = new char[256];
		for (int n; (n = read(spare, 0, spare.length)) >= 0; ) {  // read (and checksum) up to the CHECKSUM: _state COMMIT
			dummyBytes += n;
		}
		if (dummyBytes > 0) {
			log.warn("" + dummyBytes + " spare bytes at end of message");
		}
		return; // at state COMMIT
	}

	private int awaitMessage()
			throws IOException, BridgeException {
		/*
		 *  Waits for an integer received as the message size
		 *  On receipt of a Checksum directive - validates the bytes
		 *  Fault in the integer check is replied as a failure
		 */
		if (_msgBytes > 0) {
			return _msgBytes;
		} else if (_state == MESSAGE || _state == IDLE) {
		} else {
			throw new BridgeException("awaitMessage() not in state MESSAGE or IDLE");
		}
		boolean validateCheckSum = pauseChecksumming(true);
		String appendError = "awaitMessage() internal error";
		int newBytes = 0;

		String cmd[] = _in.getRequest();
		if (cmd == null) {
			throw new BridgeException("empty request - expecting MESSAGE/COMMIT/ROLLBACK");
		}
		String directive = cmd[0];  // further words are ignored
		String param = cmd.length > 1 ? cmd[1] : null;
		String errMsg = null;

		if (directive.equals(MESSAGE_TOKEN) && param != null) {
			try {
				newBytes = Integer.parseInt(param, 10);
				pauseChecksumming(false);
			} catch (NumberFormatException nfe) {
				errMsg = "Unable to parse MESSAGE num-bytes: [" + param + "]";
			}
		} else if (directive.equals(CHECKSUM_TOKEN) && param != null) {
			int cSumNum = -1;
			try {
				cSumNum = Integer.parseInt(param, 10);
			} catch (NumberFormatException nfe) {
				errMsg = "Unable to parse CHECKSUM num-bytes: [" + param + "]";
			}
			byte[] cSumCalc = getChecksum();
			if (errMsg == null && (cSumCalc == null || cSumNum != cSumCalc.length)) {
				int cSumLen = cSumCalc == null ? 0 : cSumCalc.length;
				errMsg = "Expected " + cSumNum + " byte checksum, got " + cSumLen + " bytes";
			} else if (errMsg == null) {
				int remain = cSumNum;
				int idx = 0;
				byte[] cSumBytes = new byte[cSumNum];
				int nextChars = 0;
				while (remain > 0) {  // don't thrash when _socket is closed externally !
					nextChars = _in.read(cSumBytes, idx, remain);
					if (nextChars < 0) {
						throw new IOException("Premature EOF in checksum");
					}
					remain -= nextChars;
					idx += nextChars;
				}
				errMsg = compareBytes(cSumCalc, cSumBytes, cSumNum) ? null
						: "Checksums differ";
			}
			_state = COMMIT;
			newBytes = -1;
		} else {
			// todo would be nice to drain down in this case, to sanction a COMMIT
			errMsg = "Expecting MESSAGE <num-bytes> or CHECKSUM <num-bytes>";
		}

		if (errMsg == null) {
			_owner.replyWithSuccess(directive);
			pauseChecksumming(validateCheckSum);
			return newBytes;
		} else {
			_owner.replyWithFailure(directive, errMsg);
			setState(IDLE);
			throw new IOException(errMsg);
		}
	}

	//============================================================== Reader implementation

	/**
	 * Read chars into 'chars' at 'offset' for up to 'len' bytes remaining from the message bytes
	 * Chars should be transferred to an intermediate buffer, then decoded (allowing multibyte chars)
	 * Using EOL mechanism to prevent MESSAGE getting into the command stream
	 */
	public int read(char[] chars, int offset, int len) throws IOException {

		if (_in == null) {
			throw new IOException("Underlying input stream closed");
		}

		if (len == 0) {
			return _in.available() == -1  // to convey EOS via '-1'
					? -1
					: 0;
		}

		if (chars == null) {
			throw new IllegalArgumentException();
		}

		if ((offset < 0) ||
				(len < 0) ||
				((offset + len) > chars.length)) {
			throw new IndexOutOfBoundsException(
					"Bad array params: (char[" +
							(chars == null
							? "{null}"
							: Integer.toString(chars.length)) + "], " + offset + ", " + len + ")");
		}

		int charBytes = -1;    // needs to be initialised for while()
		int dataLen = -1;

		int bufAvail = _in.availableBytes();  // if EOS there is no more processing

		if (bufAvail == -1) {
			return -1;
		}

		int newBytesToRead = Math.min(bufAvail, len);
		// Start with the entire buffer - this is re-write/used where EOL's cut into the message
		int dataParams[] = {_in._offset, newBytesToRead};
		int bufParams[] = {offset, len};


		while (charBytes < 1) { // We need at least one char returned else the next read() call returns EOS (-1)
			if (_state == END_MESSAGE) {
				_state = IDLE;
				return -1;  // may have read buffered data, but return EOS (once only)
			} else if (_msgBytes > 0) {
				dataLen = Math.min(bufAvail, _msgBytes);
			} else if (_msgBytes == 0) {  // may have read new message bytes
				_msgBytes = awaitMessage();
				if (_msgBytes == -1) {
					_msgBytes = 0;
					return -1;
				}
				bufAvail = _in.available();
			} else if (_msgBytes == -1) {  // message done
				return -1;
			} else {
				throw new RuntimeException("Internal error, awaitMessage() < -1");
			}
			bufAvail = _in.availableBytes();
			if (bufAvail <= 0) {
				return charBytes;  // if initial 0 goes to EOS and returns -1
			}
			if (charBytes == -1) {
				charBytes = 0;
			}
			dataParams[0] = _in._offset;  // always points at the first free (non-available) byte
			// handle read() which runs over EOL !
			dataParams[1] = Math.min((_in.available()), Math.min(len, _msgBytes));

			int requested = dataParams[1];
			int tmp = Utf8Converter.bytesToChars(_in._buffer, dataParams, chars, bufParams);

			if (tmp == 0) {  // an incomplete char at the end of the buffered bytes: fetch the rest of it
				int had = _in._len;
				_in.fillBuffer();
				if (_in._len == had) {
					throw new IOException("Incomplete UTF-8 char in message");
				}
			}
			int actualBytesConverted = requested - dataParams[1];  // dataParams[1] is left with the bytes not converted
			if (actualBytesConverted > 0) {
				if (_isChecksumming) {
					_checksummer.update(_in._buffer, _in._offset, actualBytesConverted);
				}
				_in._offset += actualBytesConverted;  // reset buffer pointers
				_in._len -= actualBytesConverted;
				_msgBytes -= actualBytesConverted;
				newBytesToRead = Math.min(3, _in._len);
			}
			charBytes = tmp;
		}
		return charBytes;  // > 0
	}

	public void close() throws IOException {
		//todo: how does a Writer close a shared Reader/Writer _socket ?
	}

	//============================================================== Base class helpers

	/**
	 * Read the next character.
	 * The character is read into a new one-char array.
	 */
	public int read() throws IOException {
		char[] oneChar = new char[1];
		return read(oneChar, 0, 1) == -1
				? -1
				: (int) oneChar[0];
	}

	/**
	 * read chars in the fast way !
	 */
	public int read(char[] cbuf) throws IOException {
		return cbuf == null
				? 0
				: read(cbuf, 0, cbuf.length);
	}

	//============================================================== Checksum functions

	private void startChecksum() {
		if (_checksummer == null) {
			try {
				_checksummer = MessageDigest.getInstance(CHECKSUM_ALGORITHM_NAME);
			} catch (NoSuchAlgorithmException nsae) {
				throw new RuntimeException("Internal error - could not find checksum algorithm "
						+ CHECKSUM_ALGORITHM_NAME + ":\n" + nsae.getMessage());
			}
		}
		_checksummer.reset();
		_isChecksumming = true;
	}

	private boolean pauseChecksumming(boolean newVal) {
		if (_checksummer != null) {
			boolean oldVal = _isChecksumming;
			_isChecksumming = newVal;
			return oldVal;
		} else {
			return false;
		}
	}

	private byte[] getChecksum() {
		_isChecksumming = false;
		if (_checksummer == null) {
			return null;
		} else {
			return _checksummer.digest();
		}
	}

	private final boolean compareBytes(byte[] expectedBytes, byte[] readBytes, int remain) {
		for (int i = 0; i < remain; i++) {
			if (expectedBytes[i] != readBytes[i]) {
				return false;
			}
		}
		return true;
	}

} // ProtocolMessageReader
