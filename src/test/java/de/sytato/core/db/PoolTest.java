/*
 * Exercises the database connection pool against in-memory H2 databases. It covers checking a
 * connection out with getConnection and back in with close, and the per-connection statement
 * cache. It also covers the statement profile that counts executions by SQL text, the check query
 * run when a connection comes back, the wait limit when every connection is busy, and factory
 * failures. Each test that opens a database names its own, so tables created in one test never
 * meet another's.
 */
package de.sytato.core.db;

import static org.junit.jupiter.api.Assertions.*;

import java.net.ServerSocket;
import java.time.Duration;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import org.junit.jupiter.api.Test;

class PoolTest {

    /**
     * DB_CLOSE_DELAY=-1 keeps the named in-memory database alive while no connection is open, so
     * the table made through one checkout is still there after the connection is returned.
     */
    private static Pool h2Pool(String name) throws Exception {
        return Pool.createPool(2, 1, "org.h2.Driver", "jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1", "sa", "");
    }

    @Test
    void cachedStatementRunsTwiceAndIsProfiled() throws Exception {
        Pool pool = h2Pool("pool");
        PooledConnection c = pool.getConnection();
        try (Statement st = c.createStatement()) {
            st.execute("CREATE TABLE t (n INT)");
            st.execute("INSERT INTO t VALUES (1), (2)");
        }
        String sql = "SELECT COUNT(*) FROM t WHERE n > ?";
        // Runs one SQL text twice with parameters 0 and 1. Both rows exceed 0 but only the row 2
        // exceeds 1, so the counts are 2, then 1.
        for (int i = 0; i < 2; i++) {
            PreparedStatement ps = c.prepareStatement(sql);
            ps.setInt(1, i);
            ResultSet rs = ps.executeQuery();
            assertTrue(rs.next());
            assertEquals(2 - i, rs.getInt(1));
            ps.close();
        }
        // Preparing again after the loop returns the cached statement. It is left open here, so
        // returning the connection, not closing the statement, is what must free it for reuse.
        PreparedStatement first = c.prepareStatement(sql);
        c.close();
        // Closing a pooled connection hands it back to the pool instead of closing it: the state
        // reads FREE and the next getConnection returns this same object.
        assertEquals(PooledConnection.STATE_FREE, c.state);
        PooledConnection again = pool.getConnection();
        assertSame(c, again);
        assertSame(first, again.prepareStatement(sql));
        again.close();
        // The profile counts executions, not prepares: two executeQuery calls, though the SQL was
        // prepared four times.
        assertEquals(2, pool.getStatementProfile().get(sql).getExecutions());
        assertEquals(sql, pool.getStatementProfile().getSortedByExecutions()[0].id);
        pool.closeAll(true);
    }

    @Test
    void openStatementsWithSameSqlAreDistinct() throws Exception {
        PooledConnection c = h2Pool("busy").getConnection();
        String sql = "SELECT 1";
        PreparedStatement a = c.prepareStatement(sql);
        // While a is still open, the same SQL text gets a second, separate statement.
        assertNotSame(a, c.prepareStatement(sql));
        a.close();
        PreparedStatement reused = c.prepareStatement(sql);
        // Once a is closed the cache hands it out again, and with it busy the next prepare is once
        // more a new statement.
        assertSame(a, reused);
        assertNotSame(reused, c.prepareStatement(sql));
        c.close();
    }

    @Test
    void poolIsClosedCheckDropsDeadConnections() throws Exception {
        Pool pool = h2Pool("check");
        // A check query that fails makes the pool mark the returned connection DEAD instead of
        // FREE.
        pool.setIsClosedCheck("SELECT 1 FROM no_such_table");
        PooledConnection c = pool.getConnection();
        c.close();
        assertEquals(PooledConnection.STATE_DEAD, c.state);
        // With a working check query, the next connection taken and returned goes back FREE.
        pool.setIsClosedCheck("SELECT 1");
        c = pool.getConnection();
        c.close();
        assertEquals(PooledConnection.STATE_FREE, c.state);
    }

    @Test
    void waitsThenGivesUpWhenAllAreBusy() throws Exception {
        Pool pool = Pool.createPool(1, 1, "org.h2.Driver", "jdbc:h2:mem:wait", "sa", "");
        // The single connection is already taken, so the second getConnection gives up after the
        // wait limit of 1 with ResourceException.
        pool.setMaxWaitTime(1);
        pool.getConnection();
        assertThrows(ResourceException.class, pool::getConnection);
    }

    @Test
    void interruptEndsAnEndlessWait() throws Exception {
        Pool pool = Pool.createPool(1, 1, "org.h2.Driver", "jdbc:h2:mem:interrupt", "sa", "");
        // With a wait time of 0, the interrupt is the only way out. It must raise
        // ResourceException and leave the thread's interrupt flag set, and
        // assertTimeoutPreemptively ends the test after five seconds if the wait ignores it.
        pool.setMaxWaitTime(0);
        pool.getConnection();
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> {
            Thread.currentThread().interrupt();
            assertThrows(ResourceException.class, pool::getConnection);
            assertTrue(Thread.interrupted());
        });
    }

    @Test
    void factoriesFailCleanly() throws Exception {
        int port;
        // Binding port 0 and closing at once yields a local port nobody listens on, so the
        // connection attempt fails instead of reaching a database.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        assertThrows(DbException.class,
            () -> Pool.createStandardOraclePool(1, 1, "@localhost:" + port + ":XE", "u", "p"));
        // An unknown driver class must also come out as DbException.
        assertThrows(DbException.class, () -> Pool.createPool(1, 0, "no.such.Driver", "jdbc:x", "u", "p"));
    }
}
