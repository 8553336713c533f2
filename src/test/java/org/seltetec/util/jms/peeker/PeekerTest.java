/*
 * Runs the queue and topic peekers as child JVMs against an ActiveMQ broker embedded in the test,
 * and checks what they write. startBroker opens a non-persistent broker on a free loopback port
 * once for the whole class. props copies the peeker.properties resource into the per-test temp
 * folder with the broker URL swapped in. start launches a main class there with the test's
 * classpath, and finish waits for it and returns its output. The tests also produce messages and
 * hold them as competing consumers through connect, which controls what the peekers see.
 */
package org.seltetec.util.jms.peeker;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.jms.Connection;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.command.ActiveMQQueue;
import org.apache.activemq.command.ActiveMQTopic;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The peekers in a child JVM against an embedded broker on loopback. */
class PeekerTest {

    /**
     * Shared by all tests; started once in startBroker and stopped in stopBroker.
     */
    static BrokerService broker;
    /**
     * Connect URI of the broker's TCP connector, with the port the OS chose.
     */
    static String url;
    /**
     * A fresh folder for each test; child JVMs use it as working directory, so relative output
     * names such as peek.out land in it.
     */
    @TempDir Path dir;

    @BeforeAll
    static void startBroker() throws Exception {
        broker = new BrokerService();
        // Without persistence or JMX, the broker writes nothing to disk and opens no management
        // port.
        broker.setPersistent(false);
        broker.setUseJmx(false);
        // Port 0 lets the OS choose a free port; the real one is read back from the connector
        // after start.
        broker.addConnector("tcp://127.0.0.1:0");
        broker.start();
        url = broker.getTransportConnectors().get(0).getConnectUri().toString();
    }

    @AfterAll
    static void stopBroker() throws Exception {
        broker.stop();
    }

    /** The shipped sample, pointed at the test broker, with the given lines added. */
    private Path props(String... extra) throws Exception {
        String text;
        try (InputStream in = getClass().getResourceAsStream("peeker.properties")) {
            text = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
        // Points the sample at the test broker instead of its default address; the extra lines are
        // appended after the sample's own lines, one per line.
        text = text.replace("tcp://127.0.0.1:61616", url) + String.join("\n", extra) + "\n";
        Path p = dir.resolve("peeker.properties");
        Files.writeString(p, text, StandardCharsets.ISO_8859_1);
        return p;
    }

    private Process start(Class<?> main, String... args) throws Exception {
        // Uses the same java binary and classpath as the test JVM, so the child sees the same
        // classes.
        List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"),
                // ActiveMQ reads ObjectMessage payloads of trusted packages only (README).
                "-Dorg.apache.activemq.SERIALIZABLE_PACKAGES=java.lang,java.util", main.getName()));
        Collections.addAll(cmd, args);
        // Standard error is merged into standard output, so finish returns both.
        return new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
    }

    private static String finish(Process p) throws Exception {
        // Fails the test if the child is still running after 60 seconds.
        assertTrue(p.waitFor(60, TimeUnit.SECONDS), "peeker did not end");
        return new String(p.getInputStream().readAllBytes());
    }

    private static Connection connect() throws Exception {
        ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory(url);
        // Trusting all packages lets the test read ObjectMessage payloads back.
        factory.setTrustAllPackages(true);
        Connection c = factory.createConnection();
        // Consumers on this connection receive nothing until the connection is started.
        c.start();
        return c;
    }

    @Test
    void queuePeekWritesTextAndObjectAndLeavesTheMessages() throws Exception {
        Path props = props();
        // An ArrayList of a String and an Integer uses only java.util and java.lang classes, the
        // packages the child JVM accepts.
        ArrayList<Object> payload = new ArrayList<>(List.of("a", 42));
        try (Connection c = connect()) {
            Session s = c.createSession(false, Session.AUTO_ACKNOWLEDGE);
            var producer = s.createProducer(new ActiveMQQueue("PEEK.QUEUE"));
            producer.send(s.createTextMessage("héllo peek"));
            producer.send(s.createObjectMessage(payload));
        }
        // With no output name given, the peeked text lands in peek.out.
        finish(start(RunQueuePeeker.class, props.toString(), "peek", "queue"));
        assertEquals("héllo peek", Files.readString(dir.resolve("peek.out")));

        // The test holds the text message in an open transaction, so the second peek gets the
        // object message behind it.
        try (Connection c = new ActiveMQConnectionFactory(url + "?jms.prefetchPolicy.queuePrefetch=0").createConnection()) {
            c.start();
            Session held = c.createSession(true, Session.SESSION_TRANSACTED);
            // queuePrefetch=0 on this connection's URL keeps the broker from pushing more than the
            // one received message to this consumer, so the object message stays available to the
            // peeker.
            Message first = held.createConsumer(new ActiveMQQueue("PEEK.QUEUE")).receive(10000);
            assertEquals("héllo peek", ((TextMessage) first).getText());
            // The extra argument names the output file, and an object message is written in Java
            // serialization form, read back here with ObjectInputStream.
            finish(start(RunQueuePeeker.class, props.toString(), "peek", "queue", "second.out"));
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(dir.resolve("second.out").toFile()))) {
                assertEquals(payload, in.readObject());
            }
            // Rolling back returns the held text message to the queue.
            held.rollback();
        }

        try (Connection c = connect()) {
            Session s = c.createSession(false, Session.AUTO_ACKNOWLEDGE);
            // Both messages are still there; redelivery may have changed their order.
            var consumer = s.createConsumer(new ActiveMQQueue("PEEK.QUEUE"));
            List<Object> left = new ArrayList<>();
            // Waits up to 3 seconds for each message and leaves room for a third, so that any
            // extra message would fail the size check.
            for (Message m; left.size() < 3 && (m = consumer.receive(3000)) != null; )
                left.add(m instanceof TextMessage ? ((TextMessage) m).getText() : ((ObjectMessage) m).getObject());
            // Exactly two shows that the peeks neither consumed nor added messages.
            assertEquals(2, left.size());
            assertTrue(left.containsAll(List.of("héllo peek", payload)), left.toString());
        }
    }

    @Test
    void anObjectFileAppendedToReadsBackAsOneStreamWithEachObjectAsWritten() throws Exception {
        String file = dir.resolve("objects.out").toString();
        ArrayList<Object> list = new ArrayList<>(List.of("a"));
        // The second ObjectWriter appends to the same file; the reads below use one
        // ObjectInputStream for all three objects, so the appended part cannot begin with a second
        // stream header.
        ObjectWriter writer = new ObjectWriter(file, true, false);
        writer.write(list);
        list.add("b");
        // The same list is written again after a change, and the second read must give [a, b], not
        // a back-reference to the first [a].
        writer.write(list);
        writer.close();
        writer = new ObjectWriter(file, false, true);
        writer.write("c");
        writer.close();
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            assertEquals(List.of("a"), in.readObject());
            assertEquals(List.of("a", "b"), in.readObject());
            assertEquals("c", in.readObject());
        }
    }

    @Test
    void topicPeekReceivesAMessagePublishedAfterItStarted() throws Exception {
        // Started before publishing, since a topic subscriber only gets messages sent while it is
        // subscribed.
        Process p = start(RunTopicPeeker.class, props().toString(), "peek", "topic", "topic.out");
        ActiveMQTopic topic = new ActiveMQTopic("PEEK.TOPIC");
        long end = System.currentTimeMillis() + 30000;
        while (broker.getDestination(topic).getConsumers().isEmpty() && System.currentTimeMillis() < end) Thread.sleep(100);
        try (Connection c = connect()) {
            Session s = c.createSession(false, Session.AUTO_ACKNOWLEDGE);
            s.createProducer(topic).send(s.createTextMessage("news"));
        }
        finish(p);
        assertEquals("news", Files.readString(dir.resolve("topic.out")));
    }

    @Test
    void anUnknownDestinationOrAMissingBrokerEndsWithAnError() throws Exception {
        // The added line after the sample's own lines points the peeker at a queue named
        // NoSuchQueue.
        String out = finish(start(RunQueuePeeker.class, props("peek.queue.Subject=NoSuchQueue").toString(), "peek", "queue"));
        assertTrue(out.contains("Unable to start Peeker") && out.contains("NoSuchQueue"), out);
        String free = url.replaceAll(":\\d+$", ":1");
        String out2 = finish(start(RunQueuePeeker.class, props("peek.queue.ProviderURL=" + free).toString(), "peek", "queue"));
        assertTrue(out2.contains("Unable to start Peeker") && out2.contains("connection failed"), out2);
        // Neither failed run created the default output file.
        assertFalse(Files.exists(dir.resolve("peek.out")));
    }
}
