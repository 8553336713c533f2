/*
 * Acts as a scripted peer for a line-based bridge protocol, started from main as either "sink" (a
 * listening server) or "source". The sink accepts one connection and steps through CONNECT, BEGIN,
 * one or more MESSAGE blocks, CHECKSUM and COMMIT, answering each with an OK_ line. When a test
 * name given on the command line or through the oa.test1/oa.test2 properties matches a stage
 * breakpoint, it instead fails, hangs, exits or sends a malformed reply. TEST1 and TEST2 are
 * static state that main fills and EST reads, and YPE only builds text for trace messages.
 */
package org.seltetec.adaptor.bridge;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ServerSocket;
import java.net.Socket;

import org.seltetec.dataobjects.DataObject;

/**
 * Utility class for running server or client side acknowledging bridge tests.
 */
public final class T {

	public final static boolean		ON = false;

	/**
	 * Set on the first EST call, so the property lookup and its stderr lines happen only once per
	 * run.
	 */
	private static boolean			_propsChecked = false;
	/**
	 * Filled by main from positional arguments before any EST call, so command-line names take
	 * precedence over the system properties.
	 */
	public static String			TEST1 = null;
	public static String			TEST2 = null;

	/**
	 * Race hook; currently does nothing.
	 */
	public static final void RACE (String point) {
		if (!ON) return;
	}
	
	/** Checks 'breakpoint' against test names TEST1 or TEST2.
	 * On first call, TEST1/TEST2 are taken from the system properties "oa.test1"/"oa.test2" if not already set.
	 * @return true if any match.
	 */
	public static boolean EST (String breakpoint) {
		boolean rc = false;

		if (!_propsChecked) {
			_propsChecked = true;

			if (TEST1==null) {
				TEST1 = System.getProperty("oa.test1");
			}
			if (TEST1 != null) System.err.println(" TeST breakpoint on: "+ TEST1);

			if (TEST2==null) {
				TEST2 = System.getProperty("oa.test2");
			}
			if (TEST2 != null) System.err.println(" TeST breakpoint on: "+ TEST2);
		}

		// A null breakpoint never matches, but only after the one-time property load above has
		// run.
		if (breakpoint == null) return false;

		// A match echoes the matched test name to stderr.
		if ((TEST1 != null) && breakpoint.equals("" + TEST1)) {
			System.err.println("" + TEST1);
			rc = true;
		} else if ((TEST2 != null) && breakpoint.equals("" + TEST2)) {
			System.err.println("" + TEST2);
			rc = true;
		}
		return rc;
	}

	/** For creating a description string to show in trace messages.
	 */
	public static String YPE (DataObject[] data) {
		String msg = null;

		if (data == null) return "null message";
		// Counts null slots too: for three entries where data[0] is null and data[1]'s type is
		// named X, the result is "X[3]".
		int len = data.length;		// size of original
		if (data.length < 1) return "zero-sized message";
		//-- describe by the type of the first non-null object
        for (int i = 0; i < len; i++) {
	        if (data[i] != null) {
	        	msg = data[i].getType().getName() + "[" + len + "]";
	        	break;
	        }
        }
        // Reached when every entry is null.
        if (msg == null) msg = "empty message";
		return msg;
	}

	public static void main (String[] args) {
		int ii = 0;
		int port = 58789;
		int sock_timeout = 5000;

		// usage exits the JVM, so reading args[0] below only happens when at least one argument
		// exists.
		if (args.length < 1) usage();			// dies if fails

		boolean test_server = true;
		if (args[0].equalsIgnoreCase("source")) test_server = false;
		else if (!args[0].equalsIgnoreCase("sink")) usage();

		// Each -port or -timeout consumes the following argument. Other tokens fill TEST1, then
		// TEST2, and a third such token calls usage.
		for (ii=1; ii < args.length; ii++){
			String tok = args[ii];
			if (tok.equalsIgnoreCase("-port")) {
				port = Integer.parseInt(args[++ii].trim());
			} else if (tok.equalsIgnoreCase("-timeout")) {
				sock_timeout = Integer.parseInt(args[++ii].trim());
			} else if (TEST1 == null) {
				TEST1 = tok;
			} else if (TEST2 == null) {
				TEST2 = tok;
			} else {
				usage();
			}
		}
		System.err.println("ACTING AS TEST " + (test_server? "SINK":"SOURCE"));
		System.err.println("PORT # " + port);
		System.err.println("SOCKET TIMEOUT = " + sock_timeout + "");
		if (TEST1 != null) System.err.println("Testing " + TEST1);
		if (TEST2 != null) System.err.println("Testing " + TEST2);

		if (test_server) runTestServer(port, sock_timeout);
		else runTestClient(port, sock_timeout);
	}

	private static void usage() {
		System.err.println("Usage: java org.seltetec.adaptor.bridge.T sink|source [ -port # | -timeout # ] [ Test1 [ Test2 ] ]");
		System.exit(1);
	}

	private static void runTestClient (int port, int timeout) {
		System.err.println("NOT YET IMPLEMENTED");
		return;
	}
	private static void runTestServer (int port, int timeout) {
		try {
			ServerSocket ss = new ServerSocket(port);
			Socket sock = null;
			// accept gives up after timeout milliseconds with an IOException, so the loop logs and
			// retries until a client connects.
			ss.setSoTimeout(timeout);
			for (;sock == null;) {
				try {
					sock = ss.accept();
				} catch (java.io.IOException ie) {
					System.err.println("Waiting for connection");;
				}
			}
			InputStream sis = sock.getInputStream();
			OutputStream sos = sock.getOutputStream();

			BufferedReader sr = new BufferedReader (new InputStreamReader(sis));
			BufferedWriter sw = new BufferedWriter(new OutputStreamWriter(sos));

			//-- CONNECT --
			String conn = null;
			for (; conn==null;) {
				try {
					conn = sr.readLine();
				} catch (java.io.IOException ie) { System.err.println("Awaiting CONNECT"); }
			}
			// The CONNECT request must be an empty line, and anything else exits with status 1.
			if (!conn.equals("")) {
				System.err.println("Incorrect CONNECT request: [" + conn + "]");
				System.exit(1);
			}
			// At most one fault is chosen per stage. FAIL and RUBBISH replies pass halt_after as
			// true, so _reply hangs and the OK reply below is never sent, while a BREAK exits with
			// status 0.
			if (EST("CONNECT_FAIL"))
				_reply(sw, "FAIL_CONNECT", "Testing failure on connection", true);
			else if (EST("CONNECT_NORESPONSE"))
				_pause("CONNECT");
			else if (EST("CONNECT_BREAK"))
				_halt("Testing CONNECT_BREAK - terminating");
			else if (EST("CONNECT_RUBBISH1"))
				_reply(sw, "rubbish", true);
			else if (EST("CONNECT_RUBBISH2"))
				_reply(sw, "OK_CONNECT rubbish", true);
			else if (EST("CONNECT_RUBBISH3"))
				_reply(sw, "OK_CONNECT rubbish,GenXML", true);
			// Reached only when no CONNECT breakpoint matched.
			_reply(sw, "OK_CONNECT GenXML");

			//-- BEGIN transaction --
			String begin = sr.readLine();
			if (!begin.equals("BEGIN GenXML")) {
				System.err.println("Incorrect BEGIN request: [" + begin + "]");
				System.exit(1);
			}
			if (EST("BEGIN_FAIL"))
				_reply(sw, "FAIL_BEGIN", "Testing failure on BEGIN", true);
			else if (EST("BEGIN_NORESPONSE"))
				_pause("BEGIN");
			else if (EST("BEGIN_BREAK"))
				_halt("Testing BEGIN_BREAK - terminating");
			else if (EST("BEGIN_RUBBISH1"))
				_reply(sw, "rubbish", true);
			_reply(sw, "OK_BEGIN");

			//-- MESSAGE transport/analysis --
	        String msg = sr.readLine();
			// Each header carries a decimal char count, so "MESSAGE 12" gives len 12. That many
			// chars are read as the body and acknowledged, and the loop ends at the first line not
			// starting with "MESSAGE ".
			while (msg.startsWith("MESSAGE ")) {
				if (EST("MESSAGE_FAIL"))
					_reply(sw, "FAIL_MESSAGE", "Testing failure on MESSAGE", true);
				else if (EST("MESSAGE_NORESPONSE"))
					_pause("MESSAGE");
				else if (EST("MESSAGE_BREAK"))
					_halt("Testing MESSAGE_BREAK - terminating");
				else if (EST("MESSAGE_RUBBISH1"))
					_reply(sw, "rubbish", true);
				int len = Integer.parseInt(msg.substring("MESSAGE ".length()).trim(), 10);
				if (len<1) {
					System.err.println("Incorrect MESSAGE request num-bytes: [" + msg + "]");
					System.exit(1);
				} else System.err.println("Reading " + msg + ": " + len + " bytes");
				char[] data = new char[len];
				sr.read(data);
				_reply(sw, "OK_MESSAGE");
				msg = sr.readLine();
			}
			// The line after the message blocks must be a CHECKSUM header. Its body is read and
			// discarded the same way, but no reply is sent until after this block.
			if (msg.startsWith("CHECKSUM ")) {
				if (EST("CHECKSUM_FAIL"))
					_reply(sw, "FAIL_CHECKSUM", "Testing failure on CHECKSUM", true);
				else if (EST("CHECKSUM_NORESPONSE"))
					_pause("CHECKSUM");
				else if (EST("CHECKSUM_BREAK"))
					_halt("Testing CHECKSUM_BREAK - terminating");
				else if (EST("CHECKSUM_RUBBISH1"))
					_reply(sw, "rubbish", true);
				int len = Integer.parseInt(msg.substring("CHECKSUM ".length()).trim(), 10);
				if (len<1) {
					System.err.println("Incorrect CHECKSUM request num-bytes: [" + msg + "]");
					System.exit(1);
				} else System.err.println("Reading " + msg + ": " + len + " bytes");
				char[] data = new char[len];
				sr.read(data);
			} else {
				System.err.println("Incorrect CHECKSUM request: [" + msg + "]");
				System.exit(1);
			}
			_reply(sw, "OK_CHECKSUM");

			//-- Requesting and/or reading COMMIT --
			String commit = sr.readLine();
			// Unlike earlier stages, COMMIT breakpoints are tested before the request text is
			// checked.
			if (EST("COMMIT_FAIL"))
				_reply(sw, "FAIL_COMMIT", "Testing failure on COMMIT", true);
			else if (EST("COMMIT_NORESPONSE"))
				_pause("COMMIT");
			else if (EST("COMMIT_BREAK"))
				_halt("Testing COMMIT_BREAK - terminating");
			else if (EST("COMMIT_RUBBISH1"))
				_reply(sw, "rubbish", true);

			if (!commit.equals("COMMIT")) {
				System.err.println("incorrect COMMIT request: [" + commit + "]");
				System.exit(1);
			}
			_reply(sw, "OK_COMMIT");

		} catch (IOException oie) {
			// I/O failures and unparseable lengths both end the run with status 1.
			oie.printStackTrace();
			System.exit(1);
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
			System.exit(1);
		}
	}

	/**
	 * Spins forever to mimic a peer that stops answering, so the process has to be killed from
	 * outside.
	 */
	private static void _pause() {
		System.err.println("Pausing (hanging)");
		for (;;) {}		// hang
	}
	private static void _pause(String stage) {
		System.err.println("Pausing after " + stage);
		for (;;) {}		// hang
	}
	/**
	 * Exits with status 0, so the socket closes without any reply.
	 */
	private static void _halt(String stage) {
		System.err.println("Pausing after " + stage);
		System.exit(0);
	}

	private static void _reply(BufferedWriter sw, String reply) {
		// The cast picks the String overload; every short form ends in the four-argument version.
		_reply(sw, reply, (String)null);
	}
	private static void _reply(BufferedWriter sw, String reply, boolean halt_after) {
		_reply(sw, reply, null, halt_after);
	}
	private static void _reply(BufferedWriter sw, String reply, String details) {
		_reply(sw, reply, details, false);
	}
	private static void _reply(BufferedWriter sw, String reply, String details, boolean halt_after) {
		try {
			sw.write(reply);
			// With details, the line is the reply, a space and the details' byte length, then a
			// newline and the raw details with no trailing newline. For example, "FAIL_BEGIN" with
			// "Testing failure on BEGIN" sends "FAIL_BEGIN 24\n" followed by those 24 bytes.
			if (details != null) {
				int len = details.getBytes().length;
				sw.write(" " + len + '\n');
				if (len > 0) sw.write(details);
				System.err.println("(Replying) " + reply + " " + len + "" + details);
			} else {
				sw.write('\n');
				System.err.println("(Replying) " + reply);
			}
			// Flushes so the peer sees the reply before any hang or exit that follows.
			sw.flush();
		} catch (java.io.IOException ie) {
			// A write failure is only logged, and halt_after is still honoured afterwards.
			System.err.println("IO Exception writing reply ["+ reply + ": " + ie);
		}
		if (halt_after) _pause();
	}
}
