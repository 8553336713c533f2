/*
 * Tests a socket bridge by starting a Controller from bridge.properties, with a Collector sink
 * linked to the socket source, and talking to it over loopback through Client. The protocol is
 * line-based and each request line gets one reply line. A session opens with an empty connect
 * line. A transaction is BEGIN, then one or more MESSAGE n lines each followed by n bytes, then
 * CHECKSUM 16 followed by the 16-byte MD5 of all message bytes, then COMMIT. Collector.received is
 * static and cleared after each start, so each test compares it with the names committed in its
 * own run. The last test starts T in a separate JVM on a free port and drives it with the same
 * Client.
 */
package org.seltetec.adaptor.bridge;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.seltetec.adaptor.Controller;
import org.seltetec.adaptor.IbafException;
import org.seltetec.adaptor.Sink;
import org.seltetec.dataobjects.DataObject;
import org.seltetec.dataobjects.SDOType;
import org.seltetec.dataobjects.SimpleDataObject;
import org.seltetec.doxml.GenericXMLWriter;

/** The bridge end to end: a loopback client against the runtime started from the sample properties, and against T's sink. */
@org.junit.jupiter.api.Timeout(60)
public class BridgeTest {

	/**
	 * The port the sample properties are expected to listen on; every test except the last
	 * connects here.
	 */
	public static final int SAMPLE_PORT = 58790;
	/**
	 * 1200 copies of a character that takes two bytes in UTF-8, giving 2400 encoded bytes, more
	 * than a 2 KB buffer.
	 */
	static final String LONG = "\u00fc".repeat(1200);

	/** A Sink linked to the source: keeps the names it gets, refuses "refuse". */
	public static class Collector implements Sink {
		/**
		 * Static because the Controller creates the sink itself from its class name, so the test
		 * can see what arrived only through the class; cleared by startSample.
		 */
		static final Vector<String> received = new Vector<>();

		public void init(String id, Properties properties, String prefix, Controller c) {
		}

		/**
		 * Joins the name attribute of each data object with spaces, e.g. two objects named A and B
		 * give "A B"; a failed lookup becomes an IbafException, and a joined string containing
		 * refuse is rejected before anything is recorded.
		 */
		public void sinkTransactionProcess(DataObject[] data) throws IbafException {
			String names = "";
			for (DataObject d : data) {
				try {
					names += d.getAttributeValue("name") + " ";
				} catch (Exception e) {
					throw new IbafException(e.toString());
				}
			}
			if (names.contains("refuse")) throw new IbafException("Collector refused");
			received.add(names.trim());
		}
	}

	/** A bridge client: each request line (with its bytes) gets one reply, "FAIL_X text" for a failure. */
	public static class Client implements AutoCloseable {
		final Socket socket;
		final InputStream in;
		final OutputStream out;

		public Client(int port) throws Exception {
			// Retries for up to 30 s, 100 ms apart, while connecting throws a SocketException,
			// which covers a listener that has not yet started.
			long end = System.currentTimeMillis() + 30000;
			Socket s = null;
			while (s == null) {
				try {
					s = new Socket(InetAddress.getLoopbackAddress(), port);
				} catch (java.net.SocketException e) {
					if (System.currentTimeMillis() > end) throw e;
					Thread.sleep(100);
				}
			}
			socket = s;
			// The 20 s read timeout turns a missing reply into a SocketTimeoutException instead of
			// a hang.
			socket.setSoTimeout(20000);
			in = socket.getInputStream();
			out = socket.getOutputStream();
		}

		/** Connects and is accepted, trying again while the source restarts its listener. */
		public static Client connect(int port) throws Exception {
			// Makes up to 51 attempts, i running from 0 to 50, when the connect exchange throws a
			// SocketException; a wrong reply fails the assertion, which is not caught and ends the
			// test.
			for (int i = 0;; i++) {
				Client client = new Client(port);
				try {
					assertEquals("OK_CONNECT GenXML", client.send("", null));
					return client;
				} catch (java.net.SocketException e) {
					client.close();
					if (i == 50) throw e;
					Thread.sleep(100);
				}
			}
		}

		public String send(String line, byte[] data) throws IOException {
			// The request line is encoded as UTF-8 and ended by a newline, followed by raw bytes
			// when given, such as a MESSAGE payload or a checksum.
			out.write((line + "\n").getBytes("UTF-8"));
			if (data != null) out.write(data);
			out.flush();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			// Reads one byte at a time up to the newline, so nothing after the reply line is
			// consumed; -1 means the peer closed, and the IOException reports what had been read.
			for (int b; (b = in.read()) != '\n'; reply.write(b)) {
				if (b < 0) throw new IOException("closed after " + reply);
			}
			String text = reply.toString("UTF-8");
			// A failure reply has the form FAIL_X n followed by n bytes of UTF-8 reason text; for
			// example FAIL_COMMIT 17 followed by the 17 bytes "Collector refused" reads back as
			// "FAIL_COMMIT Collector refused".
			if (!text.startsWith("FAIL_")) return text;
			int space = text.indexOf(' ');
			// readNBytes waits for all n bytes or the end of the stream; a length that is not a
			// number throws NumberFormatException.
			byte[] why = in.readNBytes(Integer.parseInt(text.substring(space + 1)));
			return text.substring(0, space) + " " + new String(why, "UTF-8");
		}

		/** A transaction of the document split into parts; spoil sends a wrong checksum. */
		public String transaction(byte[] doc, int parts, boolean spoil) throws Exception {
			assertEquals("OK_BEGIN", send("BEGIN GenXML", null));
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			for (int i = 0; i < parts; i++) {
				// Integer division makes the parts cover the document exactly: 10 bytes in 3 parts
				// gives the ranges 0-3, 3-6 and 6-10.
				byte[] part = Arrays.copyOfRange(doc, doc.length * i / parts, doc.length * (i + 1) / parts);
				// Updating with the parts in sending order yields the same digest as the MD5 of
				// the whole document.
				md5.update(part);
				assertEquals("OK_MESSAGE", send("MESSAGE " + part.length, part));
			}
			byte[] sum = md5.digest();
			// Changing one byte of the 16-byte digest is enough to make the checksums differ.
			if (spoil) sum[3]++;
			String reply = send("CHECKSUM 16", sum);
			// COMMIT is sent only after OK_CHECKSUM; any other checksum reply becomes the result
			// as it is.
			return reply.equals("OK_CHECKSUM") ? send("COMMIT", null) : reply;
		}

		public void close() throws IOException {
			socket.close();
		}
	}

	/** A message: the root's tnld_data holds one Patient per name. */
	public static byte[] message(String... names) throws Exception {
		// Each Patient carries one string name; the array goes under tnld_data with type Patient,
		// and the single Message root is written as generic XML and encoded as UTF-8.
		SimpleDataObject[] patients = new SimpleDataObject[names.length];
		for (int i = 0; i < names.length; i++) {
			patients[i] = new SimpleDataObject("Patient");
			patients[i].addAttributeValue("name", names[i], SDOType.STRING);
		}
		SimpleDataObject root = new SimpleDataObject("Message");
		root.addAttributeValue("tnld_data", patients, new SDOType("Patient"));
		return new GenericXMLWriter().toXML(new DataObject[] { root }).getBytes("UTF-8");
	}

	private static Controller startSample(String... keyValues) throws Exception {
		Properties props = new Properties();
		props.load(BridgeTest.class.getResourceAsStream("bridge.properties"));
		// Pairs override the loaded sample values, so keyValues must have even length, or the last
		// key's missing value throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < keyValues.length; i += 2) props.setProperty(keyValues[i], keyValues[i + 1]);
		// Adds the Collector as a second component named Collect and links the socket source to
		// it.
		props.setProperty("bridge.Component2.Name", "Collect");
		props.setProperty("bridge.Collect.ClassName", Collector.class.getName());
		props.setProperty("bridge.BridgeSocketSource1.LinkTo1", "Collect");
		Controller controller = new Controller(props, "bridge");
		controller.start();
		// Cleared after start, so entries left by an earlier test cannot appear in this one.
		Collector.received.clear();
		return controller;
	}

	@Test
	void transactionsCommitAndReachTheRuntime() throws Exception {
		Controller controller = startSample();
		try (Client client = Client.connect(SAMPLE_PORT)) {
			// One part and then two parts; two names in one message arrive as a single joined
			// entry.
			assertEquals("OK_COMMIT", client.transaction(message("Smith"), 1, false));
			assertEquals("OK_COMMIT", client.transaction(message("Jones", "Brown"), 2, false));
			// past the reader's 2 KB buffer, one of these has a char cut at its end
			assertEquals("OK_COMMIT", client.transaction(message(LONG), 1, false));
			// The extra one-byte x shifts every two-byte character, so the two documents end their
			// 2 KB blocks at different byte offsets.
			assertEquals("OK_COMMIT", client.transaction(message("x" + LONG), 1, false));
		} finally {
			controller.stop();
		}
		assertEquals(Arrays.asList("Smith", "Jones Brown", LONG, "x" + LONG), Collector.received);
	}

	@Test
	void failuresAreAnsweredAndTheSourceGoesOn() throws Exception {
		Controller controller = startSample();
		try {
			try (Client client = new Client(SAMPLE_PORT)) {
				// Any non-empty first line is refused, and the line itself is quoted in the
				// reason.
				assertEquals("FAIL_CONNECT Expecting an empty line to connect, got [HELLO]", client.send("HELLO", null));
			}
			try (Client client = Client.connect(SAMPLE_PORT)) {
				// A refused commit leaves the connection open for the next transaction; a checksum
				// mismatch is answered and the connection then closes, as the read of -1 shows.
				assertEquals("FAIL_COMMIT Collector refused", client.transaction(message("refuse"), 1, false));
				assertEquals("FAIL_CHECKSUM Checksums differ", client.transaction(message("Lost"), 1, true));
				assertEquals(-1, client.in.read());
			}
			try (Client client = Client.connect(SAMPLE_PORT)) {
				// This client disconnects after BEGIN; the next connection shows that the source
				// still accepts clients.
				assertEquals("OK_BEGIN", client.send("BEGIN GenXML", null));
			}
			try (Client client = Client.connect(SAMPLE_PORT)) {
				assertEquals("OK_COMMIT", client.transaction(message("Next"), 1, false));
			}
		} finally {
			controller.stop();
		}
		// Only Next is recorded: refuse was rejected by the Collector, Lost failed its checksum,
		// and the transaction left after BEGIN never committed.
		assertEquals(Arrays.asList("Next"), Collector.received);
	}

	@Test
	void malformedTransactionsAreAnsweredAndTheSourceGoesOn() throws Exception {
		Controller controller = startSample();
		try {
			try (Client client = Client.connect(SAMPLE_PORT)) {
				// A well-formed transaction whose XML is not a Message gets FAIL_COMMIT, yet the
				// same connection then commits normally.
				assertTrue(client.transaction("<foo/>".getBytes("UTF-8"), 1, false).startsWith("FAIL_COMMIT "));
				assertEquals("OK_COMMIT", client.transaction(message("After"), 1, false));
				assertEquals("OK_BEGIN", client.send("BEGIN GenXML", null));
				byte[] doc = message("Lost");
				assertEquals("OK_MESSAGE", client.send("MESSAGE " + doc.length, doc));
				// A CHECKSUM length that is not a number is answered, and the connection is then
				// closed.
				assertEquals("FAIL_CHECKSUM Unable to parse CHECKSUM num-bytes: [x]", client.send("CHECKSUM x", null));
				assertEquals(-1, client.in.read());
			}
			try (Client client = Client.connect(SAMPLE_PORT)) {
				assertEquals("OK_COMMIT", client.transaction(message("Next"), 1, false));
			}
		} finally {
			controller.stop();
		}
		assertEquals(Arrays.asList("After", "Next"), Collector.received);
	}

	@Test
	void clientsFromAnotherHostAreRefusedAndTheSourceGoesOn() throws Exception {
		Controller controller = startSample();
		try {
			Socket other = null;
			for (int i = 0; other == null; i++) {
				try {
					other = new Socket(InetAddress.getLoopbackAddress(), SAMPLE_PORT, InetAddress.getByName("127.0.0.2"), 0);
				} catch (java.net.ConnectException e) {
					if (i == 100) throw e;
					Thread.sleep(100);
				}
			}
			try (Socket s = other) {
				s.setSoTimeout(20000);
				assertEquals(-1, s.getInputStream().read());  // not localhost, the sample's ClientHostName
			}
			try (Client client = Client.connect(SAMPLE_PORT)) {
				assertEquals("OK_COMMIT", client.transaction(message("Local"), 1, false));
			}
		} finally {
			controller.stop();
		}
	}

	@Test
	void clientsLeavingOrSilentBeforeTheirConnectLineAreDropped() throws Exception {
		// A 1 s SocketTimeout replaces the sample's value so that a silent client is dropped
		// quickly.
		Controller controller = startSample("bridge.BridgeSocketSource1.SocketTimeout", "1000");
		try {
			// A client that closes before sending its connect line.
			new Client(SAMPLE_PORT).close();
			try (Client client = new Client(SAMPLE_PORT)) {
				assertEquals(-1, client.in.read());  // dropped after the SocketTimeout
			}
			try (Client client = Client.connect(SAMPLE_PORT)) {
				assertEquals("OK_COMMIT", client.transaction(message("Last"), 1, false));
			}
		} finally {
			controller.stop();
		}
	}

	@Test
	void tSinkAnswersAWellFormedClient() throws Exception {
		int port;
		// Binding port 0 picks a free port, which is closed again before T is started on it.
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = free.getLocalPort();
		}
		// The child uses the test's own java executable and classpath, with its output merged and
		// discarded.
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// T reads the checksum's bytes as chars: a one-byte charset keeps them 16
		Process t = new ProcessBuilder(java, "-Dfile.encoding=ISO-8859-1", "-cp", System.getProperty("java.class.path"),
				T.class.getName(), "sink", "-port", "" + port).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		try (Client client = Client.connect(port)) {
			assertEquals("OK_COMMIT", client.transaction(message("Smith", "Jones"), 2, false));
			// The child must exit by itself with status 0 within 20 s of the commit; destroy in
			// finally ends it otherwise.
			assertTrue(t.waitFor(20, TimeUnit.SECONDS));
			assertEquals(0, t.exitValue());
		} finally {
			t.destroy();
		}
	}
}
