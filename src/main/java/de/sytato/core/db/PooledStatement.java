/*
 * Wraps one driver PreparedStatement so that a connection pool can lend it out many times. The
 * constructor binds the SQL text, the driver statement and the owning PooledConnection, and
 * creates one Profile named after the SQL. The pool flips the public state field with markAsBusy()
 * and markAsIdle(). The parameterized execute methods run between prof.start() and prof.stop(),
 * and executeQuery() and getResultSet() record lastResultSet. close() then releases that result
 * set, clears parameters and batch, hands the profile to the parent, resets it and marks the
 * wrapper idle. Most other JDBC calls forward to the driver statement, and the newer JDBC methods
 * throw UnsupportedOperationException.
 */
package de.sytato.core.db;

import de.sytato.Syslog;
import de.sytato.profiling.Profile;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Wraps one driver PreparedStatement owned by a PooledConnection and times its parameterized
 * executions with a Profile. close() readies the wrapper for reuse and keeps the driver statement
 * open; only finish() closes the driver statement.
 */
public class PooledStatement implements PreparedStatement {
    /**
     * The two values the state field takes. STATE_IDLE is 0, which is also the default of an int
     * field, so an unassigned state already reads as idle.
     */
    public final static int STATE_IDLE = 0;
    public final static int STATE_BUSY = 1;
    public final static String rcsid = "$Id: PooledStatement.java,v 1.5 2003/11/16 11:51:17 builder Exp $";

    /**
     * Holds STATE_IDLE or STATE_BUSY. It starts idle, and close() sets it back to idle. Nothing in
     * this class sets it busy except markAsBusy().
     */
    public int state;
    /**
     * The SQL text given to the constructor, which also names the Profile. Nothing in this class
     * reads it after construction.
     */
    public String sql;
    /**
     * Every forwarding method reads this field at call time, so whatever statement it holds then
     * is the one that runs. It stays open across close() calls and is shared by every borrower of
     * this wrapper.
     */
    public PreparedStatement stmt;
    /**
     * One Profile per wrapper, reused across borrowers. close() and finish() pass it to parent and
     * then call reset(), so each use starts from a reset profile.
     */
    public Profile prof;
    /**
     * Receives the profile in close() and finish(), and is what getConnection() returns.
     */
    public PooledConnection parent;
    /**
     * Holds the most recent result set from executeQuery() or getResultSet(), so that close() can
     * release it. execute() and the String-query variants never set it.
     */
    public ResultSet lastResultSet;

    /**
     * Only sets the field. close() calls this as its last step, after the driver statement has
     * been cleared.
     */
    public void markAsIdle() {
        this.state = STATE_IDLE;
    }

    /**
     * Does not check the current state, so calling it on a busy wrapper leaves it busy. Deciding
     * when the wrapper may be lent out is left to the caller.
     */
    public void markAsBusy() {
        this.state = STATE_BUSY;
    }

    /**
     * Runs the prepared SQL with the parameters bound so far. The boolean comes straight from the
     * driver. Any result set it produces is recorded only if the caller later fetches it through
     * getResultSet().
     */
    public boolean execute()
            throws SQLException {
        // The timer stops in the finally block, so failed executions are timed and counted as
        // well. The catch rethrows the exception unchanged.
        this.prof.start();
        try {
            return this.stmt.execute();
        } catch (SQLException e) {
            throw e;
        } finally {
            this.prof.stop();
        }
    }

    /**
     * If the driver throws, the assignment never happens, so lastResultSet keeps the earlier
     * result set or null, and close() still releases that.
     */
    public ResultSet executeQuery()
            throws SQLException {
        this.prof.start();
        try {
            // Keep the result set so close() can release it if the caller does not.
            this.lastResultSet = this.stmt.executeQuery();
        } catch (SQLException e) {
            throw e;
        } finally {
            this.prof.stop();
        }
        // Returns the field, not a local. The caller and close() therefore refer to the same
        // ResultSet object.
        return this.lastResultSet;
    }

    /**
     * Timed the same way as execute(). It uses the no-argument stop(), unlike executeBatch(),
     * which passes an explicit count.
     */
    public int executeUpdate()
            throws SQLException {
        this.prof.start();
        try {
            return this.stmt.executeUpdate();
        } catch (SQLException e) {
            throw e;
        } finally {
            this.prof.stop();
        }
    }

    /**
     * Runs the commands queued by addBatch() and addBatch(String). close() clears the batch, so
     * queued commands never carry over to the next borrower.
     */
    public int[] executeBatch()
            throws SQLException {
        // Starts as null so the finally block can tell whether the driver returned an array.
        int[] updateCounts = null;
        this.prof.start();
        try {
            updateCounts = this.stmt.executeBatch();
        } catch (SQLException e) {
            throw e;
        } finally {
            // Counts one unit per batched command: a batch returning 3 update counts calls
            // stop(3). If executeBatch() threw, updateCounts is still null and the failed run
            // counts as 1. An empty result array counts as 0.
            Profile localProfile = this.prof;
            int count = 1;
            if (updateCounts != null) {
                count = updateCounts.length;
            }
            localProfile.stop(count);
        }
        return updateCounts;
    }

    /**
     * The String-query variants bypass the profiler and do not track their result set.
     */
    public boolean execute(String query)
            throws SQLException {
        // Runs the given text directly on the driver statement, apart from its prepared SQL and
        // bound parameters.
        return this.stmt.execute(query);
    }

    /**
     * The returned result set is never stored, so lastResultSet keeps whatever it held before. The
     * caller is the only one who can close this result set.
     */
    public ResultSet executeQuery(String query)
            throws SQLException {
        return this.stmt.executeQuery(query);
    }

    public int executeUpdate(String query)
            throws SQLException {
        return this.stmt.executeUpdate(query);
    }

    /**
     * Resets the statement for the next borrower rather than closing the driver statement. A
     * failure closing the old result set is logged and ignored, so the rest of the reset still
     * runs.
     */
    public void close()
            throws SQLException {
        // Releasing the last result set comes first, before the statement is cleared for the next
        // borrower.
        try {
            if (this.lastResultSet != null)
                this.lastResultSet.close();
        } catch (SQLException e) {
            Syslog.dump("PooledStatement: While freeing an old ResultSet (ignored)", e);
        }
        // Cleared even when closing failed, so a later close() does not retry the same result set.
        this.lastResultSet = null;
        // Drops bound values and queued commands. If either call throws, the profile hand-off and
        // reset below are skipped as well.
        this.stmt.clearParameters();
        this.stmt.clearBatch();
        /*
         * signal the system that we are done.
         */
        this.parent.addProfilingInfo(this.prof);
        this.prof.reset();
        // Marking idle comes last. A SQLException from clearParameters() or clearBatch()
        // propagates and leaves the state unchanged.
        this.markAsIdle();
    }

    /**
     * Permanently retires the statement. Each step logs and swallows its own error so that the
     * driver statement still gets closed.
     */
    public void finish() {
        // Runs the full reset first. Its SQLException is logged here and not rethrown, so finish()
        // itself declares no exception.
        try {
            this.close();
        } catch (SQLException e) {
            Syslog.dump("ignored", e);
        }
        this.parent.addProfilingInfo(this.prof);
        this.prof.reset();
        // Runs even when close() failed, because that failure was caught above.
        try {
            // This is the only place in the class where the wrapped driver statement is closed.
            this.stmt.close();
        } catch (SQLException e) {
            Syslog.dump("ignored", e);
        }
    }

    public Connection getConnection()
            throws SQLException {
        // Returns the pooling wrapper, not the driver connection.
        return this.parent;
    }

    /**
     * Queues the currently bound parameters as one command for executeBatch(). Each queued command
     * adds one to the count passed to stop() when the batch succeeds.
     */
    public final void addBatch()
            throws SQLException {
        this.stmt.addBatch();
    }

    /**
     * Forwards to the driver without touching lastResultSet or the batch. close() calls the
     * driver's clearParameters() directly rather than this method.
     */
    public final void clearParameters()
            throws SQLException {
        this.stmt.clearParameters();
    }

    /**
     * Forwards without profiling. Like every plain forwarder below, it does not look at state, so
     * it also works on an idle wrapper.
     */
    public final ResultSetMetaData getMetaData()
            throws SQLException {
        return this.stmt.getMetaData();
    }

    /**
     * The parameter setters from here on forward straight to the driver. Indexes are 1-based as in
     * JDBC and are checked only by the driver. They are declared final, so a subclass cannot
     * intercept parameter binding.
     */
    public final void setArray(int parameterIndex, Array x)
            throws SQLException {
        this.stmt.setArray(parameterIndex, x);
    }

    /**
     * This int-length stream setter forwards. The length-less and long-length forms further down
     * throw instead.
     */
    public final void setAsciiStream(int parameterIndex, InputStream x, int length)
            throws SQLException {
        this.stmt.setAsciiStream(parameterIndex, x, length);
    }

    public final void setBigDecimal(int parameterIndex, BigDecimal x)
            throws SQLException {
        this.stmt.setBigDecimal(parameterIndex, x);
    }

    public final void setBinaryStream(int parameterIndex, InputStream x, int length)
            throws SQLException {
        this.stmt.setBinaryStream(parameterIndex, x, length);
    }

    public final void setBlob(int parameterIndex, Blob x)
            throws SQLException {
        this.stmt.setBlob(parameterIndex, x);
    }

    public final void setBoolean(int parameterIndex, boolean x)
            throws SQLException {
        this.stmt.setBoolean(parameterIndex, x);
    }

    public final void setByte(int parameterIndex, byte x)
            throws SQLException {
        this.stmt.setByte(parameterIndex, x);
    }

    public final void setBytes(int parameterIndex, byte[] x)
            throws SQLException {
        this.stmt.setBytes(parameterIndex, x);
    }

    public final void setCharacterStream(int parameterIndex, Reader reader, int length)
            throws SQLException {
        this.stmt.setCharacterStream(parameterIndex, reader, length);
    }

    public final void setClob(int parameterIndex, Clob x)
            throws SQLException {
        this.stmt.setClob(parameterIndex, x);
    }

    public final void setDate(int parameterIndex, Date x)
            throws SQLException {
        this.stmt.setDate(parameterIndex, x);
    }

    public final void setDate(int parameterIndex, Date x, Calendar cal)
            throws SQLException {
        this.stmt.setDate(parameterIndex, x, cal);
    }

    public final void setDouble(int parameterIndex, double x)
            throws SQLException {
        this.stmt.setDouble(parameterIndex, x);
    }

    public final void setFloat(int parameterIndex, float x)
            throws SQLException {
        this.stmt.setFloat(parameterIndex, x);
    }

    public final void setInt(int parameterIndex, int x)
            throws SQLException {
        this.stmt.setInt(parameterIndex, x);
    }

    public final void setLong(int parameterIndex, long x)
            throws SQLException {
        this.stmt.setLong(parameterIndex, x);
    }

    /**
     * Binds SQL NULL with the java.sql.Types code given in sqlType. The value is passed to the
     * driver unchanged.
     */
    public final void setNull(int parameterIndex, int sqlType)
            throws SQLException {
        this.stmt.setNull(parameterIndex, sqlType);
    }

    public final void setNull(int parameterIndex, int sqlType, String typeName)
            throws SQLException {
        this.stmt.setNull(parameterIndex, sqlType, typeName);
    }

    /**
     * The driver picks the SQL type from the Java type of x. The overloads below let the caller
     * name the type and scale instead.
     */
    public final void setObject(int parameterIndex, Object x)
            throws SQLException {
        this.stmt.setObject(parameterIndex, x);
    }

    public final void setObject(int parameterIndex, Object x, int targetSqlType)
            throws SQLException {
        this.stmt.setObject(parameterIndex, x, targetSqlType);
    }

    public final void setObject(int parameterIndex, Object x, int targetSqlType, int scale)
            throws SQLException {
        this.stmt.setObject(parameterIndex, x, targetSqlType, scale);
    }

    public final void setRef(int parameterIndex, Ref x)
            throws SQLException {
        this.stmt.setRef(parameterIndex, x);
    }

    public final void setShort(int parameterIndex, short x)
            throws SQLException {
        this.stmt.setShort(parameterIndex, x);
    }

    public final void setString(int parameterIndex, String x)
            throws SQLException {
        this.stmt.setString(parameterIndex, x);
    }

    public final void setTime(int parameterIndex, Time x)
            throws SQLException {
        this.stmt.setTime(parameterIndex, x);
    }

    public final void setTime(int parameterIndex, Time x, Calendar cal)
            throws SQLException {
        this.stmt.setTime(parameterIndex, x, cal);
    }

    public final void setTimestamp(int parameterIndex, Timestamp x)
            throws SQLException {
        this.stmt.setTimestamp(parameterIndex, x);
    }

    public final void setTimestamp(int parameterIndex, Timestamp x, Calendar cal)
            throws SQLException {
        this.stmt.setTimestamp(parameterIndex, x, cal);
    }

    public final void setUnicodeStream(int parameterIndex, InputStream x, int length)
            throws SQLException {
        this.stmt.setUnicodeStream(parameterIndex, x, length);
    }

    /**
     * Adds raw SQL to the same batch that executeBatch() runs. It counts toward the batch's
     * stop(count) just like a parameterized addBatch().
     */
    public final void addBatch(String query)
            throws SQLException {
        this.stmt.addBatch(query);
    }

    /**
     * Forwards the cancel to the driver statement and changes no field of this wrapper.
     */
    public final void cancel()
            throws SQLException {
        this.stmt.cancel();
    }

    /**
     * Same driver call that close() makes while resetting.
     */
    public final void clearBatch()
            throws SQLException {
        this.stmt.clearBatch();
    }

    public final void clearWarnings()
            throws SQLException {
        this.stmt.clearWarnings();
    }

    public final int getFetchDirection()
            throws SQLException {
        return this.stmt.getFetchDirection();
    }

    public final int getFetchSize()
            throws SQLException {
        return this.stmt.getFetchSize();
    }

    public final int getMaxFieldSize()
            throws SQLException {
        return this.stmt.getMaxFieldSize();
    }

    public final int getMaxRows()
            throws SQLException {
        return this.stmt.getMaxRows();
    }

    /**
     * Does not update lastResultSet. A result set reached this way is recorded only when
     * getResultSet() is called afterwards.
     */
    public final boolean getMoreResults()
            throws SQLException {
        return this.stmt.getMoreResults();
    }

    public final int getQueryTimeout()
            throws SQLException {
        return this.stmt.getQueryTimeout();
    }

    public final ResultSet getResultSet()
            throws SQLException {
        // Recorded here too, so a result set fetched after execute() is also released by close().
        this.lastResultSet = this.stmt.getResultSet();
        return this.lastResultSet;
    }

    public final int getResultSetConcurrency()
            throws SQLException {
        return this.stmt.getResultSetConcurrency();
    }

    public final int getResultSetType()
            throws SQLException {
        return this.stmt.getResultSetType();
    }

    /**
     * Forwards to the driver. The value is read from the driver statement and is not cached in
     * this wrapper.
     */
    public final int getUpdateCount()
            throws SQLException {
        return this.stmt.getUpdateCount();
    }

    public final SQLWarning getWarnings()
            throws SQLException {
        return this.stmt.getWarnings();
    }

    /**
     * Statement settings such as this one are not undone by close(), which only clears parameters,
     * batch and the last result set. They stay on the shared driver statement for the next
     * borrower.
     */
    public final void setCursorName(String name)
            throws SQLException {
        this.stmt.setCursorName(name);
    }

    public final void setEscapeProcessing(boolean enable)
            throws SQLException {
        this.stmt.setEscapeProcessing(enable);
    }

    public final void setFetchDirection(int direction)
            throws SQLException {
        this.stmt.setFetchDirection(direction);
    }

    /**
     * A fetch size set here persists across borrowers, for the same reason.
     */
    public final void setFetchSize(int rows)
            throws SQLException {
        this.stmt.setFetchSize(rows);
    }

    public final void setMaxFieldSize(int max)
            throws SQLException {
        this.stmt.setMaxFieldSize(max);
    }

    public final void setMaxRows(int max)
            throws SQLException {
        this.stmt.setMaxRows(max);
    }

    /**
     * The timeout also persists across borrowers, since close() leaves the driver statement's
     * settings alone.
     */
    public final void setQueryTimeout(int seconds)
            throws SQLException {
        this.stmt.setQueryTimeout(seconds);
    }

    /**
     * The JDBC 3 methods from here on throw the unchecked UnsupportedOperationException, not
     * SQLException. A caller that catches only SQLException will not catch them.
     */
    public void setURL(int parameterIndex, URL x)
            throws SQLException {
        throw new UnsupportedOperationException("PooledStatement.setURL() added for JDK1.4 compatibility");
    }

    public ParameterMetaData getParameterMetaData()
            throws SQLException {
        throw new UnsupportedOperationException(
                "PooledStatement.getParameterMetaData() added for JDK1.4 compatibility");
    }

    /**
     * Unlike the no-argument getMoreResults(), this overload never reaches the driver.
     */
    public boolean getMoreResults(int current)
            throws SQLException {
        throw new UnsupportedOperationException("PooledStatement.getMoreResults() added for JDK1.4 compatibility");
    }

    /**
     * Throws, so the keys generated by an insert cannot be read through this wrapper.
     */
    public ResultSet getGeneratedKeys()
            throws SQLException {
        throw new UnsupportedOperationException("PooledStatement.getGeneratedKeys() added for JDK1.4 compatibility");
    }

    /**
     * Every overload that asks for generated keys or names key columns throws. Only the plain
     * String forms above reach the driver.
     */
    public int executeUpdate(String query, int autoGeneratedKeys)
            throws SQLException {
        throw new UnsupportedOperationException("PooledStatement.executeUpdate() added for JDK1.4 compatibility");
    }

    public boolean execute(String query, int autoGeneratedKeys)
            throws SQLException {
        throw new UnsupportedOperationException("PooledStatement.execute() added for JDK1.4 compatibility");
    }

    public boolean execute(String query, int[] columnIndexes)
            throws SQLException {
        throw new UnsupportedOperationException("PooledStatement.execute() added for JDK1.4 compatibility");
    }

    public boolean execute(String query, String[] columnNames)
            throws SQLException {
        throw new UnsupportedOperationException("PooledStatement.execute() added for JDK1.4 compatibility");
    }

    public int getResultSetHoldability()
            throws SQLException {
        throw new UnsupportedOperationException(
                "PooledStatement.getResultSetHoldability() added for JDK1.4 compatibility");
    }

    public int executeUpdate(String query, String[] columnNames)
            throws SQLException {
        throw new UnsupportedOperationException("PooledStatement.executeUpdate() added for JDK1.4 compatibility");
    }

    public int executeUpdate(String query, int[] columnIndexes)
            throws SQLException {
        throw new UnsupportedOperationException("PooledStatement.executeUpdate() added for JDK1.4 compatibility");
    }

    // added to be compatible with java 6 and 7 drivers
    @Override
    public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
        // Unlike the int-length stream setters above, which forward, the length-less and
        // long-length stream setters throw.
        throw new UnsupportedOperationException("PooledStatement.setAsciiStream() added for JDK6 compatibility");
    }

    @Override
    public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
        throw new UnsupportedOperationException("PooledStatement.setAsciiStream() added for JDK6 compatibility");
    }

    @Override
    public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
        throw new UnsupportedOperationException("PooledStatement.setBinaryStream() added for JDK6 compatibility");
    }

    @Override
    public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
        throw new UnsupportedOperationException("PooledStatement.setBinaryStream() added for JDK6 compatibility");
    }

    @Override
    public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
        throw new UnsupportedOperationException("PooledStatement.setCharacterStream() added for JDK6 compatibility");
    }

    @Override
    public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
        throw new UnsupportedOperationException("PooledStatement.setCharacterStream() added for JDK6 compatibility");
    }

    @Override
    public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {
        throw new UnsupportedOperationException("PooledStatement.setNCharacterStream() added for JDK6 compatibility");
    }

    @Override
    public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {
        throw new UnsupportedOperationException("PooledStatement.setNCharacterStream() added for JDK6 compatibility");
    }

    @Override
    public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
        throw new UnsupportedOperationException("PooledStatement.setBlob() added for JDK6 compatibility");
    }

    @Override
    public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
        throw new UnsupportedOperationException("PooledStatement.setBlob() added for JDK6 compatibility");
    }

    @Override
    public void setClob(int parameterIndex, Reader reader) throws SQLException {
        throw new UnsupportedOperationException("PooledStatement.setClob() added for JDK6 compatibility");
    }

    @Override
    public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
        throw new UnsupportedOperationException("PooledStatement.setClob() added for JDK6 compatibility");
    }

    @Override
    public void setNClob(int parameterIndex, Reader reader) throws SQLException {
        throw new UnsupportedOperationException("PooledStatement.setNClob() added for JDK6 compatibility");
    }

    @Override
    public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
        throw new UnsupportedOperationException("PooledStatement.setNClob() added for JDK6 compatibility");
    }

    @Override
    public void setNClob(int parameterIndex, NClob value) throws SQLException {
        throw new UnsupportedOperationException("PooledStatement.setNClob() added for JDK6 compatibility");
    }

    @Override
    public void setNString(int parameterIndex, String value) throws SQLException {
        throw new UnsupportedOperationException("PooledStatement.setNString() added for JDK6 compatibility");
    }

    @Override
    public void setRowId(int parameterIndex, RowId x) throws SQLException {
        throw new UnsupportedOperationException("PooledStatement.setRowId() added for JDK6 compatibility");
    }

    @Override
    public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException {
        throw new UnsupportedOperationException("PooledStatement.setSQLXML() added for JDK6 compatibility");
    }

    /**
     * Throws, so JDBC code cannot ask whether this wrapper is closed. The public state field shows
     * idle or busy instead.
     */
    @Override
    public boolean isClosed() throws SQLException {
        throw new UnsupportedOperationException("PooledStatement.isClosed() added for JDK6 compatibility");
    }

    /**
     * Throws, and so does isPoolable(), so the JDBC poolable hint is neither settable nor readable
     * here.
     */
    @Override
    public void setPoolable(boolean poolable) throws SQLException {
        throw new UnsupportedOperationException("PooledStatement.setPoolable() added for JDK6 compatibility");
    }

    @Override
    public boolean isPoolable() throws SQLException {
        throw new UnsupportedOperationException("PooledStatement.isPoolable() added for JDK6 compatibility");
    }

    /**
     * Throws together with isCloseOnCompletion(). close() stays the only way to reset the wrapper.
     */
    @Override
    public void closeOnCompletion() throws SQLException {
        throw new UnsupportedOperationException("PooledStatement.closeOnCompletion() added for JDK7 compatibility");
    }

    @Override
    public boolean isCloseOnCompletion() throws SQLException {
        throw new UnsupportedOperationException("PooledStatement.isCloseOnCompletion() added for JDK7 compatibility");
    }

    /**
     * Throws, and so does isWrapperFor(), so the driver statement cannot be reached through
     * unwrap(). The public stmt field is the only way to it.
     */
    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        throw new UnsupportedOperationException("PooledStatement.unwrap() added for JDK6 compatibility");
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        throw new UnsupportedOperationException("PooledStatement.isWrapperFor() added for JDK6 compatibility");
    }

    /**
     * constructor.
     */
    public PooledStatement(String sqlCode, PreparedStatement statement, PooledConnection parentConnection) {
        // No argument is checked. A null parentConnection surfaces as a NullPointerException at
        // the first close(), and a null statement at the first forwarded call.
        this.sql = sqlCode;
        this.stmt = statement;
        this.parent = parentConnection;
        // The profile id is the SQL text, so the profiler merges the timings of all statements
        // with identical SQL.
        this.prof = new Profile(sqlCode);
        // Both this assignment and the next restate the field defaults, so a new wrapper starts
        // idle with nothing to release.
        this.lastResultSet = null;
        this.state = STATE_IDLE;
    }
}
