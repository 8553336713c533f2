/*
 * Exercises the networking helpers over loopback sockets. Inetd accepts connections and runs the
 * ClientConnection its factory returns for each. TransportCenter accepts Transporter connections
 * on a port and hands them to connect callers. Transporter sends objects both ways. Calls that
 * block on the accepting side run as CompletableFuture tasks so the test thread can open the other
 * end, and every future is read with a ten-second limit.
 */
package de.sytato.net;

import static org.junit.jupiter.api.Assertions.*;

import de.sytato.core.CoreException;
import de.sytato.util.TransportCenter;
import de.sytato.util.Transporter;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

class NetTest {

    /**
     * Binding port 0 lets the system choose a free port, which is released at once so a test can
     * listen or connect on it.
     */
    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @Test
    void inetdRunsEchoConnection() throws Exception {
        // The factory accepts every socket. Its connection reads one line and writes it back
        // prefixed with "echo ", and try (s) closes the socket afterwards.
        ClientConnectionFactory echo = new ClientConnectionFactory() {
            public boolean doAcceptConnection(Socket s) {
                return true;
            }
            public ClientConnection acceptConnection(Socket s, InputStream in, OutputStream out) {
                return () -> {
                    try (s) {
                        String line = new BufferedReader(new InputStreamReader(in)).readLine();
                        out.write(("echo " + line + "\n").getBytes());
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                };
            }
        };
        ServerSocket ss = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Inetd inetd = new Inetd(ss, echo);
        try (Socket s = new Socket(InetAddress.getLoopbackAddress(), ss.getLocalPort())) {
            // println on an auto-flushing writer sends "hello" and its newline at once, which the
            // echo side's readLine needs before it can return.
            new PrintWriter(s.getOutputStream(), true).println("hello");
            assertEquals("echo hello", new BufferedReader(new InputStreamReader(s.getInputStream())).readLine());
        }
        inetd.stop();
    }

    @Test
    void transportCenterAndTransporterSendBothWays() throws Exception {
        int port = freePort();
        TransportCenter center = new TransportCenter(port);
        // connect blocks until a Transporter reaches the center's port, so it runs on another
        // thread while this one creates the client.
        CompletableFuture<Transporter> server = CompletableFuture.supplyAsync(() -> {
            try {
                return center.connect("127.0.0.1", 5000);
            } catch (CoreException e) {
                throw new RuntimeException(e);
            }
        });
        Transporter client = new Transporter("127.0.0.1", port, 5000);
        Transporter srv = server.get(10, TimeUnit.SECONDS);
        // send reports success as true. The string arrives unchanged, and an Integer sent back the
        // other way shows the channel works in both directions.
        assertTrue(client.send("ping"));
        assertEquals("ping", srv.receive());
        srv.send(Integer.valueOf(42));
        assertEquals(42, client.receive());
        // a type outside the JDK and this project is not read
        client.send(org.apache.log4j.Level.WARN);
        // The rejected object surfaces on the receiving side as a CoreException from receive.
        assertThrows(CoreException.class, srv::receive);
    }

    @Test
    void transportCenterKeepsAcceptingAfterAnUnclaimedConnection() throws Exception {
        int port = freePort();
        TransportCenter center = new TransportCenter(port);
        CompletableFuture<Transporter> first = CompletableFuture.supplyAsync(() -> {
            try {
                return center.connect("127.0.0.1", 5000);
            } catch (CoreException e) {
                throw new RuntimeException(e);
            }
        });
        // This Transporter is never used; it only gives the first connect a connection to return.
        new Transporter("127.0.0.1", port, 5000);
        first.get(10, TimeUnit.SECONDS);
        // this one arrives while nobody waits in connect
        CompletableFuture<Transporter> client = CompletableFuture.supplyAsync(() -> {
            try {
                return new Transporter("127.0.0.1", port, 5000);
            } catch (CoreException e) {
                throw new RuntimeException(e);
            }
        });
        // The pause lets the late client reach the center before second calls connect.
        Thread.sleep(300);
        CompletableFuture<Transporter> second = CompletableFuture.supplyAsync(() -> {
            try {
                return center.connect("127.0.0.1", 5000);
            } catch (CoreException e) {
                throw new RuntimeException(e);
            }
        });
        client.get(10, TimeUnit.SECONDS).send("late");
        // The second connect must hand over the connection made earlier, as shown by the string
        // sent on it arriving there.
        assertEquals("late", second.get(10, TimeUnit.SECONDS).receive());
    }

    @Test
    void transporterWaitsForItsPeerOnlyWhenAsked() throws Exception {
        int port = freePort();
        // Given false and nothing listening on the port, the constructor fails within its timeout.
        assertThrows(CoreException.class, () -> new Transporter("127.0.0.1", port, false, 1000));
        CompletableFuture<Transporter> waiting = CompletableFuture.supplyAsync(() -> {
            try {
                // Given true, this side waits up to its timeout for the peer to show up.
                return new Transporter("127.0.0.1", port, true, 10000);
            } catch (CoreException e) {
                throw new RuntimeException(e);
            }
        });
        Transporter peer = null;
        // Tries up to 100 times, 50 ms apart, until the waiting side can be reached. After each
        // failure it also checks that the waiting side has not given up.
        for (int i = 0; peer == null && i < 100; i++) {
            try {
                peer = new Transporter("127.0.0.1", port, 1000);
            } catch (CoreException e) {
                assertFalse(waiting.isDone(), "the waiting side gave up");
                Thread.sleep(50);
            }
        }
        assertNotNull(peer);
        peer.send("hi");
        assertEquals("hi", waiting.get(10, TimeUnit.SECONDS).receive());
    }
}
