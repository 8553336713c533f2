/*
 * Tests a hub and its nodes over loopback. One hub thread accepts connections on a free port, and
 * nodes a and b connect once for all tests, each putting every ping command it receives into its
 * own queue. Tests cover broadcast, unicast and call routing through the hub, the text console
 * with its admin login, refusal of wrong passwords, removal of disconnected nodes, the order of
 * registering and reading a new connection, and ClusterProtocol quoting. The hub, nodes and queues
 * are static and shared, so messages left in atA or atB would show up in a later test's polls.
 */
package de.sytato.cluster;

import de.sytato.cluster.hub.Hub;
import de.sytato.cluster.hub.NodeConnection;
import de.sytato.cluster.node.HubConnection;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

class ClusterTest {
    static ServerSocket ss;
    static Hub hub;
    static HubConnection a, b;
    static final BlockingQueue<String> atA = new LinkedBlockingQueue<>(), atB = new LinkedBlockingQueue<>();

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the system pick a free port, and binding to loopback keeps the hub local; 50
        // is the accept backlog.
        ss = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // np is the node password and cp the console password, matching the node np and admin cp
        // logins used below.
        hub = new Hub(ss, "np", "cp");
        Thread t = new Thread(hub);
        t.setDaemon(true);
        t.start();
        a = node("a", atA);
        b = node("b", atB);
        // b adds two numbers for a call
        b.registerEventHandler("add", "adds", 2, tok -> {
            int sum = Integer.parseInt(tok[4]) + Integer.parseInt(tok[5]);
            b.answerCall(tok, new String[]{"sum", String.valueOf(sum)});
            return null;
        });
        // Every test starts only after the hub lists both nodes.
        waitFor(() -> hub.getNodeClients().length == 2);
    }

    static HubConnection node(String name, BlockingQueue<String> q) {
        ClusterPorts p = new ClusterPorts();
        p.add(InetAddress.getLoopbackAddress(), ss.getLocalPort(), ss.getLocalPort());
        HubConnection c = new HubConnection("np", p, name);
        // Each ping reaching this node is joined back into one line and queued, so tests can see
        // exactly what each node received.
        c.registerEventHandler("ping", "records", -1, tok -> {
            q.add(ClusterProtocol.join(tok));
            return null;
        });
        c.start();
        return c;
    }

    @AfterAll
    static void stop() {
        hub.interrupt();
    }

    static void waitFor(java.util.function.BooleanSupplier cond) throws InterruptedException {
        // Tries up to 200 × 25 ms, about 5 s, then asserts, so a condition that never comes true
        // fails the test.
        for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) Thread.sleep(25);
        assertTrue(cond.getAsBoolean());
    }

    static String idOf(String name) {
        for (Object o : hub.getNodeClients()) {
            NodeConnection n = (NodeConnection) o;
            // Ids are assigned by the hub, so tests look them up by node name.
            if (n.nodeName.equals(name)) return n.getId_2();
        }
        return null;
    }

    static Socket client(String auth, BufferedReader[] in, PrintWriter[] out) throws Exception {
        Socket s = new Socket(InetAddress.getLoopbackAddress(), ss.getLocalPort());
        s.setSoTimeout(5000);
        in[0] = new BufferedReader(new InputStreamReader(s.getInputStream()));
        out[0] = new PrintWriter(s.getOutputStream(), true);
        // The hub greets every raw socket before reading its login line.
        assertEquals("<- Greetings stranger. Please authenticate. ->", in[0].readLine());
        out[0].println(auth);
        return s;
    }

    @Test
    void broadcastAndUnicastReachTheRightNodes() throws Exception {
        String idA = idOf("a"), idB = idOf("b");
        a.broadcast(new String[]{"ping", "all", "x y"});
        // A delivered command carries the sender's id ahead of the sent tokens, and the sender
        // receives its own broadcast as well; join quotes the token that contains a space.
        String expect = ClusterProtocol.join(new String[]{"command", idA, "ping", "all", "x y"});
        assertEquals(expect, atA.poll(5, TimeUnit.SECONDS));
        assertEquals(expect, atB.poll(5, TimeUnit.SECONDS));
        a.broadcastOthers(new String[]{"ping", "others"});
        assertTrue(atB.poll(5, TimeUnit.SECONDS).endsWith("others"));
        b.unicast(idA, new String[]{"ping", "one"});
        assertEquals("command " + idB + " ping one", atA.poll(5, TimeUnit.SECONDS));
        // The 300 ms wait on atA lets any late copy of the others broadcast arrive; by then atB
        // must already be empty.
        assertNull(atA.poll(300, TimeUnit.MILLISECONDS));
        assertNull(atB.poll(0, TimeUnit.MILLISECONDS));
    }

    @Test
    void callReturnsTheAnswerOfTheCalledNode() {
        // Runs the call under a preemptive timeout so a call that never returns fails instead of
        // hanging the run.
        String[] r = assertTimeoutPreemptively(Duration.ofSeconds(10),
            () -> a.call(idOf("b"), new String[]{"add", "2", "40"}));
        assertArrayEquals(new String[]{"sum", "42"}, r);
    }

    @Test
    void consoleListsNodesAndRelaysRequests() throws Exception {
        BufferedReader[] in = new BufferedReader[1];
        PrintWriter[] out = new PrintWriter[1];
        try (Socket s = client("admin cp", in, out)) {
            assertEquals("admin", in[0].readLine());
            out[0].println("nodes");
            List<String> lines = readList(in[0]);
            // Each node line starts with the id, the name and the word at.
            assertTrue(lines.stream().anyMatch(l -> l.startsWith(idOf("a") + " a at ")), lines.toString());
            assertTrue(lines.stream().anyMatch(l -> l.startsWith(idOf("b") + " b at ")), lines.toString());

            String idB = idOf("b");
            out[0].println("request " + idB + " help");
            lines = readList(in[0]);
            String[] first = ClusterProtocol.tokenize(lines.get(0));
            assertArrayEquals(new String[]{"response", idB, "<- This node understands the following commands: ->"}, first);
            assertTrue(lines.stream().anyMatch(l -> l.contains("add(2) - adds")), lines.toString());

            out[0].println("request -1 nosuch");
            // Request id -1 goes to every node, and each answer ends with its own end marker, so
            // two lists are read and joined.
            lines = readList(in[0]); // one answer from each node, their lines may interleave
            lines.addAll(readList(in[0]));
            assertEquals(2, lines.stream().filter(l -> l.contains("unknown command `nosuch'")).count(), lines.toString());

            out[0].println("bogus");
            assertTrue(in[0].readLine().startsWith("Error: unknown command"));
            out[0].println("quit");
            // After quit the hub closes the connection, so the next read sees end of stream.
            assertNull(in[0].readLine());
        }
    }

    /** Lines up to the end marker, which may come quoted inside a response. */
    static List<String> readList(BufferedReader in) throws Exception {
        List<String> l = new ArrayList<>();
        // The end marker may end a line either bare or followed by the closing quote of a quoted
        // token.
        for (String s; (s = in.readLine()) != null && !s.endsWith("<- end of list ->") && !s.endsWith("<- end of list ->\""); )
            l.add(s);
        return l;
    }

    @Test
    void wrongPasswordIsRefused() throws Exception {
        BufferedReader[] in = new BufferedReader[1];
        PrintWriter[] out = new PrintWriter[1];
        // Both a console login and a node login with a wrong password get the refusal line and are
        // then disconnected.
        for (String auth : new String[]{"admin wrong", "node wrong c"}) {
            try (Socket s = client(auth, in, out)) {
                assertEquals("Permission denied", in[0].readLine());
                assertNull(in[0].readLine());
            }
        }
    }

    @Test
    void aNodeGivenNoPasswordSendsTheConfiguredOne() {
        ClusterPorts p = new ClusterPorts();
        p.add(InetAddress.getLoopbackAddress(), ss.getLocalPort(), ss.getLocalPort());
        System.setProperty("cluster.hub.nodepass", "np");
        try {
            HubConnection c = new HubConnection(null, p, "nopass");
            assertTrue(c.connect());
            c.disconnect();
        } finally {
            // Cleared in finally so no later test sees a node password in the system properties.
            System.clearProperty("cluster.hub.nodepass");
        }
    }

    @Test
    void aDisconnectedNodeIsGoneFromTheHub() throws Exception {
        BufferedReader[] in = new BufferedReader[1];
        PrintWriter[] out = new PrintWriter[1];
        String id;
        try (Socket s = client("node np gone", in, out)) {
            assertEquals("node", in[0].readLine());
            waitFor(() -> idOf("gone") != null);
            id = idOf("gone");
            assertNotNull(hub.getNodeConnection(id));
        }
        // Closing the socket must remove the node from the hub, allowing up to 5 s.
        waitFor(() -> hub.getNodeConnection(id) == null);
        assertNull(idOf("gone"));
    }

    @Test
    void aNewConnectionIsInTheHubBeforeItsThreadReads() throws Exception {
        // The hub's maps stay locked while a node and a console log in, each with a line right
        // behind; neither line may be read (and traced) before the connection is in the maps.
        BlockingQueue<String> traced = new LinkedBlockingQueue<>();
        hub.setTraceFile(new PrintStream(OutputStream.nullOutputStream()) {
            public void println(String s) { traced.add(s); }
        });
        BufferedReader[] inN = new BufferedReader[1], inC = new BufferedReader[1];
        PrintWriter[] out = new PrintWriter[1];
        Socket[] s = new Socket[2];
        try {
            synchronized (hubField("nodeClients")) {
                synchronized (hubField("consoleClients")) {
                    s[0] = client("node np early\nnode -1 hi", inN, out);
                    s[1] = client("admin cp\nnodes", inC, out);
                    assertEquals("node", inN[0].readLine());
                    assertEquals("admin", inC[0].readLine());
                    // Login replies arrive even while the locks are held, yet nothing may be
                    // traced within 200 ms.
                    assertNull(traced.poll(200, TimeUnit.MILLISECONDS));
                }
            }
            // Once the locks are released the queued node -1 hi line is read and broadcast to all
            // nodes, including the sender.
            String own = inN[0].readLine(); // the node's own broadcast
            assertEquals("command " + idOf("early") + " hi", own);
        } finally {
            // Reset in finally so later tests are not traced into this queue.
            hub.setTraceFile(null);
            for (Socket x : s) if (x != null) x.close();
        }
    }

    static Object hubField(String name) throws Exception {
        Field f = Hub.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(hub);
    }

    @Test
    void protocolQuotingRoundTrip() {
        String[] x = {"response", "7", "", "two words", "say \"hi\"", "back\\slash", "<- end of list ->", "tab\there"};
        // The round trip covers an empty token, spaces, quotes, a backslash, the end marker and a
        // tab.
        assertArrayEquals(x, ClusterProtocol.tokenize(ClusterProtocol.join(x)));
        // Runs of spaces and tabs separate tokens, and leading and trailing whitespace yields no
        // empty tokens.
        assertArrayEquals(new String[]{"node", "sesame,open", "n1"}, ClusterProtocol.tokenize("  node \tsesame,open   n1 "));
        assertEquals("node 3 get 9 a", ClusterProtocol.joinCall("3", "9", new String[]{"get", "a"}));
        // An empty token is written as a pair of quotes so it survives tokenizing.
        assertEquals("node 3 calla 9 \"\"", ClusterProtocol.joinCallAnswer("3", "9", new String[]{""}));
    }
}
