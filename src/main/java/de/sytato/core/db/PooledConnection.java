package de.sytato.core.db;

import de.sytato.Syslog;
import de.sytato.core.Alarm;
import de.sytato.core.AlarmListener;
import de.sytato.profiling.Profile;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.NClob;
import java.sql.SQLClientInfoException;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 *  This is a Database Connection, that is handled by the Database Pool.
 */
public class PooledConnection implements java.sql.Connection, AlarmListener {
	/**
	 * DEAD means no usable database connection, FREE means connected and idle, BUSY means handed
	 * out or reserved while connecting.
	 */
	public final static int STATE_DEAD = 0;
	public final static int STATE_FREE = 1;
	public final static int STATE_BUSY = 2;

	public final static String rcsid = "$Id: PooledConnection.java,v 1.7 2003/11/16 11:51:17 devuser Exp $";
	public Pool parent;
	public String dbJdbcUrl;
	public String dbUser;
	public String dbPass;
	/**
	 * Null until the first connect(). Replaced on every reconnect.
	 */
	public Connection conn;
	public int state;
	/* time the Connection was last (re)connected.
	 * Used to make sure a Connection is not
	 * used extremely long.
	 */
	public long lastRevitalizationTime;

	/*
	 * This alarm only wakes big errors up, i.e.
	 * someone does not give back a Connection
	 * at all.
	 */
	public Alarm alarm;
	/**
	 * In milliseconds. With 0, markAsUsed() does not restart the alarm.
	 */
	public long maxTurnoverTime;

	/* map of prepared SQL statements
	 * The keys are prepared SQL statements (strings) and
	 * the values are PooledStatements.
	 */
	public Map preparedStatements;
	/** set of PooledStatements that have been executed since last call of closePooledStatements() */
	public Set dirtyStatements;

	/**
	 * The alarm is restarted on every checkout, so the time limit counts from the latest checkout.
	 */
	public void markAsUsed() {
		state = STATE_BUSY;
		if ( maxTurnoverTime > 0 ) {
			alarm.restart( maxTurnoverTime );
		}
	}

	/**
	 * The alarm is cancelled first so it cannot fire on a Connection that is idle again.
	 */
	public void markAsFree() {
		alarm.cancel();
		state = STATE_FREE;
	}

	/**
	 * The alarm is cancelled so it cannot fire on a slot that is already dead.
	 */
	public void markAsDead() {
		alarm.cancel();
		state = STATE_DEAD;
	}

	/**
	 * Runs when the alarm fires. disconnect() marks the slot dead, so getConnection() may
	 * reconnect it while the old holder still has this object. The pool lock is not taken and no
	 * waiter is notified.
	 */
	public void wakeup( Object context ) {
		Syslog.println( 1, new StringBuffer( "DatabasePool: Someone did not give back a connection for more than " ).append( maxTurnoverTime / 1000 ).append( " seconds. Violently getting it back and closing." ).toString() );
		this.disconnect();
	}

	/**
	 * State and lastRevitalizationTime change only on success. On failure the caller decides what
	 * state the slot gets.
	 */
	public void connect( int stateToGetIn ) throws java.sql.SQLException {
		try {
			conn = DriverManager.getConnection( dbJdbcUrl, dbUser, dbPass );
			dummyPs = null; // the check statement belonged to the previous connection
			// Autocommit is set before the creation callback, so the callback sees the final mode.
			if ( parent.changecommit ) {
				conn.setAutoCommit( parent.autocommit );
			}
			// The result is ignored. An SQLException from the callback makes the whole connect
			// fail.
			parent.onCreation.call( this );
		} catch ( java.sql.SQLException e ) {
			Pool.log.error( new StringBuffer( "Unable to get a connection to " ).append( dbJdbcUrl ).append( " as " ).append( dbUser ).toString() );
			throw e;
		}
		state = stateToGetIn;
		// The maximum use time is measured from this moment.
		lastRevitalizationTime = Pool.timestamp();
	}

	public
	void addProfilingInfo( Profile p )
	{
		parent.profiler.add( p );
	}

	/**
	 *  close all PooledStatements in set of dirty Statements
	 *
	 *@param  forceClose  if true, underlying PreparedStatements are closed, too, else only PooledStatements
	 */
	public void closePooledStatements( boolean forceClose ) throws java.sql.SQLException {
		// With forceClose, finish() is called on each dirty statement and the cache is emptied.
		// Otherwise close() is called on cached statements, finish() on uncached ones, and the
		// cache is kept for reuse.
		Iterator i = dirtyStatements.iterator();
		while(i.hasNext())
		{
			PooledStatement ps = (PooledStatement)i.next();
			if(forceClose || !preparedStatements.containsValue( ps )) {
				ps.finish();
			} else {
				ps.close();
			}
		}
		if(forceClose) {
			preparedStatements.clear();
		}
		dirtyStatements.clear();
		// Unprepared counts move into the pool profiler and are then reset, so each count is added
		// only once.
		parent.profiler.add( profileUnprepared );
		profileUnprepared.reset();
	}

	public
	void disconnect() {
		// The alarm is cancelled first so it cannot fire again while the Connection is closed.
		alarm.cancel();
		try {
			closePooledStatements( true );
			if(!conn.isClosed())
				conn.close();
		} catch( java.sql.SQLException sqle ) {
			Syslog.dump( "While disconnecting a Database Connection (ignored)", sqle );
		}
		// The slot is marked dead even when closing failed.
		state = STATE_DEAD;
	}


	// implementation of java.sql.Connection methods

	/**
	 *  @see  java.sql.Connection#prepareStatement(String)
	 */
	public synchronized
	PreparedStatement prepareStatement( String sql_statement )
			throws java.sql.SQLException
	{
		// Synchronized on this Connection. The cache is keyed by the exact SQL text, and only the
		// first statement for each text is cached.
		PooledStatement pstmt = (PooledStatement)preparedStatements.get( sql_statement );
		if ( pstmt == null )
		{
			pstmt = new PooledStatement( sql_statement, conn.prepareStatement( sql_statement ), this );
			pstmt.markAsBusy();
			preparedStatements.put( sql_statement, pstmt );
		}
		else if ( pstmt.state == PooledStatement.STATE_BUSY )
		{
			// the cached statement is busy, so create a new one
			pstmt = new PooledStatement( sql_statement, conn.prepareStatement( sql_statement ), this );
			pstmt.markAsBusy();
			Syslog.println( 1, "PooledConnection.prepareStatement: Statement in use, allocating new" );
		}
		else
			pstmt.markAsBusy();
		// Every statement handed out is recorded, so closePooledStatements() releases it when the
		// Connection is returned.
		dirtyStatements.add( pstmt );
		return pstmt;
	}


	/**
	 *  @see  java.sql.Connection#prepareStatement(String,int,int)
	 */
	public
	PreparedStatement prepareStatement( String sql_parametrized_statement, int resultSetType, int resultSetConcurrency )
			throws java.sql.SQLException
	{
		Syslog.println( 1,
				"PooledConnection.prepareStatement() with 3 arguments called. Last 2 arguments ignored" );
		// The result set type and concurrency are dropped, so the statement is prepared with the
		// driver defaults.
		return prepareStatement( sql_parametrized_statement );
	}

	/**
	 *  If no isClosedCheck is set, rely on the underlying Connection's isClosed() implementation.
	 * <p>
	 *  If isClosedCheck was set by setIsClosedCheck(), try if the connection is still usable by executing the set SQL
	 *  Statement.
	 */
	public
	boolean isClosed()
			throws java.sql.SQLException
	{
		if ( dummyStatement == null )
		{
			// Without a check statement, only the driver's own flag is consulted, which may not
			// notice a broken link.
			return conn.isClosed();
		}
		try
		{
			if ( dummyPs == null )
			{
				// Prepared once and reused on later checks. Any SQLException, including one from
				// preparing, counts as closed.
				dummyPs = conn.prepareStatement( dummyStatement );
			}
			dummyPs.execute();
			return false;
		}
		catch ( java.sql.SQLException sqle )
		{
			return true;
		}
	}

	private
	String dummyStatement; // Test a connection with that statement, if isClosed() is called
	private
	PreparedStatement dummyPs;

	/**
	 *  Set an SQL Statement for use in isClosed() method of java.sql.Connection. The statement must execute without
	 *  error if the Connection is still alive. A simple one which works for Oracle databases is "select sysdate from
	 *  dual".
	 *
	 *@param  sql  SQL statement for use in an isClosed() method.
	 */
	public
	void setIsClosedCheck( String sql )
	{
		dummyStatement = sql;
		// Clearing the cached statement forces the new SQL to be prepared on the next check.
		dummyPs = null;
	}

	/**
	 * @see java.sql.Connection#clearWarnings
	 */
	public
	void clearWarnings()
			throws java.sql.SQLException
	{
		conn.clearWarnings();
	}
	/**
	 * @see java.sql.Connection#close
	 */
	public
	void close()
	{
		// This does not close the driver connection. It hands this object back to the pool.
		parent.returnConnection( this );
	}
	/**
	 * @see java.sql.Connection#commit
	 */
	public
	void commit()
			throws java.sql.SQLException
	{
		conn.commit();
	}

	/**
	 * @see java.sql.Connection#createStatement
	 */
	public
	Statement createStatement()
			throws java.sql.SQLException
	{
		// Counted for the profiler, which adds the counts to the pool profiler on the next
		// closePooledStatements().
		profileUnprepared.count();
		return conn.createStatement();
	}
	/**
	 * @see java.sql.Connection#createStatement(int,int)
	 */
	public
	Statement createStatement( int resultSetType, int resultSetConcurrency )
			throws java.sql.SQLException
	{
		profileUnprepared.count();
		return conn.createStatement( resultSetType, resultSetConcurrency );
	}
	/**
	 * @see java.sql.Connection#getAutoCommit
	 */
	public
	boolean getAutoCommit()
			throws java.sql.SQLException
	{
		return conn.getAutoCommit();
	}
	/**
	 * @see java.sql.Connection#getCatalog
	 */
	public
	String getCatalog()
			throws java.sql.SQLException
	{
		return conn.getCatalog();
	}
	/**
	 * @see java.sql.Connection#getMetaData
	 */
	public
	DatabaseMetaData getMetaData()
			throws java.sql.SQLException
	{
		return conn.getMetaData();
	}
	/**
	 * @see java.sql.Connection#getTransactionIsolation
	 */
	public
	int getTransactionIsolation()
			throws java.sql.SQLException
	{
		return conn.getTransactionIsolation();
	}
	/**
	 * @see java.sql.Connection#getTypeMap
	 */
	public
	Map getTypeMap()
			throws java.sql.SQLException
	{
		return conn.getTypeMap();
	}
	/**
	 * @see java.sql.Connection#getWarnings
	 */
	public
	SQLWarning getWarnings()
			throws java.sql.SQLException
	{
		return conn.getWarnings();
	}
	/**
	 * @see java.sql.Connection#isReadOnly
	 */
	public
	boolean isReadOnly()
			throws java.sql.SQLException
	{
		return conn.isReadOnly();
	}
	/**
	 * @see java.sql.Connection#nativeSQL
	 */
	public
	String nativeSQL( String sql_statement )
			throws java.sql.SQLException
	{
		return conn.nativeSQL( sql_statement );
	}
	/**
	 * @see java.sql.Connection#prepareCall(String)
	 */
	public
	CallableStatement prepareCall( String sql_statement )
			throws java.sql.SQLException
	{
		return conn.prepareCall( sql_statement );
	}
	/**
	 * @see java.sql.Connection#prepareCall(String,int,int)
	 */
	public
	CallableStatement prepareCall( String sql_statement, int resultSetType, int resultSetConcurrency )
			throws java.sql.SQLException
	{
		return conn.prepareCall( sql_statement, resultSetType, resultSetConcurrency );
	}
	/**
	 * @see java.sql.Connection#rollback
	 */
	public
	void rollback()
			throws java.sql.SQLException
	{
		conn.rollback();
	}
	/**
	 * @see java.sql.Connection#setAutoCommit
	 */
	public
	void setAutoCommit( boolean autoCommit )
			throws java.sql.SQLException
	{
		conn.setAutoCommit( autoCommit );
	}
	/**
	 * @see java.sql.Connection#setCatalog
	 */
	public
	void setCatalog( String catalog )
			throws java.sql.SQLException
	{
		conn.setCatalog( catalog );
	}
	/**
	 * @see java.sql.Connection#setReadOnly
	 */
	public
	void setReadOnly( boolean readOnly
	)			throws java.sql.SQLException
	{
		conn.setReadOnly( readOnly );
	}
	/**
	 * @see java.sql.Connection#setTransactionIsolation(int)
	 */
	public
	void setTransactionIsolation( int level
	)			throws java.sql.SQLException
	{
		conn.setTransactionIsolation( level );
	}
	/**
	 * @see java.sql.Connection#setTypeMap(Map)
	 */
	public
	void setTypeMap( Map map )
			throws java.sql.SQLException
	{
		conn.setTypeMap( map );
	}

	/* Methods introduced with JDK1.4. They are not supported.
	 */

	public
	void setHoldability( int holdability )
    throws java.sql.SQLException
    {
	    // These JDBC methods throw the unchecked UnsupportedOperationException rather than
	    // SQLException. Callers that catch only SQLException will not catch it.
	    throw new UnsupportedOperationException( "PooledConnection.setHoldabilty() added for JDK1.4 compatibility" );
	}
	public
	int getHoldability()
    throws java.sql.SQLException
    {
		throw new UnsupportedOperationException( "PooledConnection.getHoldabilty() added for JDK1.4 compatibility" );
	}
	public
	Savepoint setSavepoint()
    throws java.sql.SQLException
    {
	    throw new UnsupportedOperationException( "PooledConnection.setSavepoint() added for JDK1.4 compatibility" );
	}
	public
	Savepoint setSavepoint( String name )
    throws java.sql.SQLException
    {
	    throw new UnsupportedOperationException( "PooledConnection.setSavepoint() added for JDK1.4 compatibility" );
	}
	public
	void rollback( Savepoint savepoint )
    throws java.sql.SQLException {
        throw new UnsupportedOperationException( "PooledConnection.rollback() added for JDK1.4 compatibility" );
    }

	public
	void releaseSavepoint( Savepoint savepoint )
    throws java.sql.SQLException
	{
	    throw new UnsupportedOperationException( "PooledConnection.releaseSavepoint() added for JDK1.4 compatibility" );
	}

	public
	Statement createStatement( int resultSetType, int resultSetConcurrency, int resultSetHoldability )
    throws java.sql.SQLException
	{
		throw new UnsupportedOperationException( "PooledConnection.createStatement() added for JDK1.4 compatibility" );
	}
	public
	PreparedStatement prepareStatement( String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability )
    throws java.sql.SQLException
	{
		throw new UnsupportedOperationException( "PooledConnection.prepareStatement() added for JDK1.4 compatibility" );
	}
	public
	PreparedStatement prepareStatement( String sql, int autoGeneratedKeys )
    throws java.sql.SQLException
	{
		throw new UnsupportedOperationException( "PooledConnection.prepareStatement() added for JDK1.4 compatibility" );
	}
	public
	PreparedStatement prepareStatement( String sql, int[] columnIndexes )
    throws java.sql.SQLException
	{
		throw new UnsupportedOperationException( "PooledConnection.prepareStatement() added for JDK1.4 compatibility" );
	}
	public
	PreparedStatement prepareStatement( String sql, String[] columnNames )
    throws java.sql.SQLException
	{
		throw new UnsupportedOperationException( "PooledConnection.prepareStatement() added for JDK1.4 compatibility" );
	}
	public
	CallableStatement prepareCall( String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability )
    throws java.sql.SQLException
	{
		throw new UnsupportedOperationException( "PooledConnection.prepareCall() added for JDK1.4 compatibility" );
	}

// end of java 1.4

	// added to be compatible with java 6 driver
	@Override
	public Properties getClientInfo() throws SQLException {
		throw new UnsupportedOperationException( "PooledConnection.getClientInfo() added for JDK6 compatibility" );
	}

	@Override
	public String getClientInfo( String name ) throws SQLException {
		throw new UnsupportedOperationException( "PooledConnection.getClientInfo() added for JDK6 compatibility" );
	}

	@Override
	public boolean isValid( int timeout ) throws SQLException {
		// Callers that probe liveness through isValid() get a runtime exception here. isClosed()
		// is the supported check.
		throw new UnsupportedOperationException( "PooledConnection.isValid() added for JDK6 compatibility" );
	}

	@Override
	public void setClientInfo( Properties properties ) throws SQLClientInfoException {
		throw new UnsupportedOperationException( "PooledConnection.setClientInfo() added for JDK6 compatibility" );
	}

	@Override
	public void setClientInfo( String name, String value ) throws SQLClientInfoException {
		throw new UnsupportedOperationException( "PooledConnection.setClientInfo() added for JDK6 compatibility" );
	}

	@Override
	public Array createArrayOf( String typeName, Object[] elements ) throws SQLException {
		throw new UnsupportedOperationException( "PooledConnection.createArrayOf() added for JDK6 compatibility" );
	}

	@Override
	public Blob createBlob() throws SQLException {
		throw new UnsupportedOperationException( "PooledConnection.createBlob() added for JDK6 compatibility" );
	}

	@Override
	public Clob createClob() throws SQLException {
		throw new UnsupportedOperationException( "PooledConnection.createClob() added for JDK6 compatibility" );
	}

	@Override
	public NClob createNClob() throws SQLException {
		throw new UnsupportedOperationException( "PooledConnection.createNClob() added for JDK6 compatibility" );
	}

	@Override
	public SQLXML createSQLXML() throws SQLException {
		throw new UnsupportedOperationException( "PooledConnection.createSQLXML() added for JDK6 compatibility" );
	}

	@Override
	public Struct createStruct( String typeName, Object[] attributes ) throws SQLException {
		throw new UnsupportedOperationException( "PooledConnection.createStruct() added for JDK6 compatibility" );
	}

	@Override
	public boolean isWrapperFor( Class<?> iface ) throws SQLException {
		throw new UnsupportedOperationException( "PooledConnection.isWrapperFor() added for JDK6 compatibility" );
	}

	@Override
	public <T> T unwrap( Class<T> iface ) throws SQLException {
		// Unwrapping is not supported, so the driver connection is reachable only through the
		// public conn field.
		throw new UnsupportedOperationException( "PooledConnection.unwrap() added for JDK6 compatibility" );
	}

	// added to be compatible with java 7 driver
	@Override
	public void setSchema( String schema ) throws SQLException {
		throw new UnsupportedOperationException( "PooledConnection.setSchema() added for JDK7 compatibility" );
	}

	@Override
	public String getSchema() throws SQLException {
		throw new UnsupportedOperationException( "PooledConnection.getSchema() added for JDK7 compatibility" );
	}

	@Override
	public void abort( Executor executor ) throws SQLException {
		throw new UnsupportedOperationException( "PooledConnection.abort() added for JDK7 compatibility" );
	}

	@Override
	public void setNetworkTimeout( Executor executor, int milliseconds ) throws SQLException {
		throw new UnsupportedOperationException( "PooledConnection.setNetworkTimeout() added for JDK7 compatibility" );
	}

	@Override
	public int getNetworkTimeout() throws SQLException {
		throw new UnsupportedOperationException( "PooledConnection.getNetworkTimeout() added for JDK7 compatibility" );
	}

	private final void init() {
		dummyStatement = null;
		dummyPs = null;
		// Created before the constructor sets any other fields. It is reset, not replaced, after
		// each flush.
		profileUnprepared = new Profile( "(Execution of SQL Statement that was not prepared)" );
	}

	/**
	 *  Creates a new PooledConnection. This will only setup the datastructures, but not open a real connection. The
	 *  parameters can be seen in the Pool constructor.
	 */
	public PooledConnection( Pool parent, String dbJdbcUrl, String dbUser, String dbPass ) {
		init();

		this.parent = parent;
		// A new slot is dead with no connection. The Pool must call connect() before handing it
		// out.
		this.state = PooledConnection.STATE_DEAD;
		this.dbJdbcUrl = dbJdbcUrl;
		this.dbUser = dbUser;
		this.dbPass = dbPass;
		this.conn = null;
		this.lastRevitalizationTime = 0;
		this.maxTurnoverTime = 0;
		// This object is the alarm's listener, and wakeup() is its callback. The time given here
		// is 0, and markAsUsed() later restarts the alarm with maxTurnoverTime.
		this.alarm = new Alarm( this, maxTurnoverTime, false );
		// Cached statements are keyed by SQL text. The dirty set holds each PooledStatement handed
		// out since the last flush.
		preparedStatements = new HashMap();
		dirtyStatements = new HashSet();

	}

	/** Profiler for unprepared SQL statements executed by this connection */
	public Profile profileUnprepared;
}
