package de.sytato.core.db;

import de.sytato.Syslog;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import oracle.jdbc.driver.OracleDriver;

/**
 *  This is a pool of JDBC Connections to a Database. It allows to register a callback function, that is called after
 *  every new connection. In it's simplest form the Pool contains a single java.sql.Connection and is similar to that.
 * <p>
 *  A profiler is kept for the statements prepared on the Connections of this Pool.
 */
public class Pool {
	protected final static Syslog log = Syslog.forClass( "de.sytato.core.db.Pool" );

	public final static String rcsid = "$Id: Pool.java,v 1.10 2003/11/16 11:51:17 devuser Exp $";

	/**
	 *  Database (i.e. JDBC driver specific) Connections that are available to the pool.
	 */
	public PooledConnection[] pool;

	/**
	 *  Time to wait for a Connection, in msec.
	 */
	public long maxWaitTime;

	/**
	 *  Time a Connection may be used, before it's closed and a new one is opened.
	 */
	public long maxUseTime;

	/**
	 *  The index in the pool array, where the next getConnection() call should search for a free connection.
	 */
	public int robin;

	/**
	 *  perform a rollback on Connections before returning them to the pool
	 */
	public boolean doRollback;

	/**
	 *  Profiler for all jdbcConnection.prepareStatment()-s of this Pool.
	 */
	public StatementProfiler profiler;

	/**
	 *  set to true, if autocommit mode should be set
	 */
	public boolean changecommit;

	/**
	 *  set to autocommit mode (is used, if changecommit is set to true)
	 */
	public boolean autocommit;

	/**
	 *  query for checking up if Connection is still open
	 */
	public String dummyStatement;

	/**
	 * Both holders are created in init() and never replaced. Registration and call() lock on them,
	 * so swapping the objects would break that locking.
	 */
	protected callback onCreation;
	protected callback onReturn;

	/**
	 *  Convenience method for creating a DatabasePool.
	 * <p>
	 *  The following things are done by this method:
	 * <ul>
	 *    <li>Register class oracle.jdbc.driver.OracleDriver with the JDBC DriverManager</li>
	 *    <li>Create a new Pool that uses JDBC Url "jdbc:oracle:thin:" + dbJdbcHost</li>
	 * </ul>
	 *
	 *@param  poolSize              The size of the Pool to create.
	 *@param  startAfterNConnections  The number of Connections to open on creation.
	 *@param  dbJdbcHost            Will be appended to string "jdbc:oracle:thin:" to build the JDBC Url, for example
	 *      "localhost:1521:orcl"
	 *@param  dbUser                Name of the database user to use
	 *@param  dbPass                Name of the database password to use
	 *@return                       The database Pool
	 *@exception  DbException  Thrown when the creation of the pool didn't work out OK.
	 */
	public static Pool createStandardOraclePool( int poolSize, int startAfterNConnections, String dbJdbcHost, String dbUser,
			String dbPass ) throws DbException {
		// Delegates with debugPool false, so this overload always builds a plain Pool.
		return createStandardOraclePool( poolSize, startAfterNConnections, dbJdbcHost, dbUser, dbPass, false );
	}

	/**
	 *  Convenience method for creating a DatabasePool.
	 * <p>
	 *  The following things are done by this method:
	 * <ul>
	 *    <li>Register class oracle.jdbc.driver.OracleDriver with the JDBC DriverManager</li>
	 *    <li>Create a new Pool that uses JDBC Url "jdbc:oracle:thin:" + dbJdbcHost</li>
	 * </ul>
	 *
	 *@param  poolSize              The size of the Pool to create.
	 *@param  startAfterNConnections  The number of Connections to open on creation.
	 *@param  dbJdbcHost            Will be appended to string "jdbc:oracle:thin:" to build the JDBC Url, for example
	 *      "localhost:1521:orcl"
	 *@param  dbUser                Name of the database user to use
	 *@param  dbPass                Name of the database password to use
	 *@param  debugPool             Create a DebugPool if true
	 *@return                       The database Pool
	 *@exception  DbException  Thrown when the creation of the pool didn't work out OK.
	 */
	public static Pool createStandardOraclePool( int poolSize, int startAfterNConnections, String dbJdbcHost, String dbUser,
			String dbPass, boolean debugPool ) throws DbException {
		final OracleDriver db_driver;

		try {
			// A new driver instance is registered with the DriverManager on every call.
			db_driver = new OracleDriver();
			DriverManager.registerDriver( db_driver );
		} catch ( java.sql.SQLException sqle ) {
			throw new DbException( sqle, "Unable to register Oracle Driver" );
		}

		if ( debugPool ) {
			// For example, dbJdbcHost "localhost:1521:orcl" gives the URL
			// "jdbc:oracle:thin:localhost:1521:orcl".
			return new DebugPool( poolSize, startAfterNConnections, new StringBuffer( "jdbc:oracle:thin:" ).append( dbJdbcHost ).toString(), dbUser,
					dbPass );
		} else {
			return new Pool( poolSize, startAfterNConnections, new StringBuffer( "jdbc:oracle:thin:" ).append( dbJdbcHost ).toString(), dbUser,
					dbPass );
		}
	}

	/**
	 *  Convenience method for creating a DatabasePool.
	 * <p>
	 *  The following things are done by this method:
	 * <ul>
	 *    <li>Load class com.sap.dbtech.jdbc.DriverSapDB</li>
	 *    <li>Create a new Pool that uses JDBC Url "jdbc:sapdb://" + dbServer + '/' + dbName</li>
	 * </ul>
	 *
	 *@param  poolSize              The size of the Pool to create.
	 *@param  startAfterNConnections  The number of Connections to open on creation.
	 *@param  dbServer              the server part of the JDBC Url
	 *@param  dbName                the database name part of the JDBC Url
	 *@param  dbUser                Name of the database user to use
	 *@param  dbPass                Name of the database password to use
	 *@return                       The database Pool
	 *@exception  DbException  Thrown when the creation of the pool didn't work out OK.
	 */
	public static Pool createStandardSAPDBPool( int poolSize, int startAfterNConnections, String dbServer, String dbName, String dbUser,
			String dbPass ) throws DbException {
		return createStandardSAPDBPool( poolSize, startAfterNConnections, dbServer, dbName, dbUser, dbPass, false );
	}

	/**
	 *  Convenience method for creating a DatabasePool.
	 * <p>
	 *  The following things are done by this method:
	 * <ul>
	 *    <li>Load class com.sap.dbtech.jdbc.DriverSapDB</li>
	 *    <li>Create a new Pool that uses JDBC Url "jdbc:sapdb://" + dbServer + '/' + dbName</li>
	 * </ul>
	 *
	 *@param  poolSize              The size of the Pool to create.
	 *@param  startAfterNConnections  The number of Connections to open on creation.
	 *@param  dbServer              the server part of the JDBC Url
	 *@param  dbName                the database name part of the JDBC Url
	 *@param  dbUser                Name of the database user to use
	 *@param  dbPass                Name of the database password to use
	 *@param  createSinglePool      Create a DebugPool if true
	 *@return                       The database Pool
	 *@exception  DbException  Thrown when the creation of the pool didn't work out OK.
	 */
	public static Pool createStandardSAPDBPool( int poolSize, int startAfterNConnections, String dbServer, String dbName, String dbUser,
			String dbPass, boolean createSinglePool ) throws DbException {
		try {
			// Loading the class lets the driver register itself with the DriverManager; nothing
			// else is done with it.
			Class.forName( "com.sap.dbtech.jdbc.DriverSapDB" );
		} catch ( Exception e ) {
			throw new DbException( e, "Unable to register SAP-DB Driver" );
		}

		// Going by the code, true yields a DebugPool.
		if ( createSinglePool ) {
			return new DebugPool( poolSize, startAfterNConnections, new StringBuffer( "jdbc:sapdb://" ).append( dbServer ).append( '/' ).append(
					dbName ).toString(), dbUser, dbPass );
		} else {
			return new Pool( poolSize, startAfterNConnections, new StringBuffer( "jdbc:sapdb://" ).append( dbServer ).append( '/' ).append(
					dbName ).toString(), dbUser, dbPass );
		}
	}

	/**
	 *  Convenience method for creating a DatabasePool.
	 * <p>
	 *
	 *@param  poolSize              The size of the Pool to create.
	 *@param  startAfterNConnections  The number of Connections to open on creation.
	 *@param  jdbcDriverClass       e.g. "org.postgresql.Driver".
	 *@param  dbJdbcUrl             the complete JDBC Url
	 *@param  dbUser                Name of the database user to use
	 *@param  dbPass                Name of the database password to use
	 *@return                       The database Pool
	 *@exception  DbException  Thrown when the creation of the pool didn't work out OK.
	 */
	public static Pool createPool( int poolSize, int startAfterNConnections, String jdbcDriverClass, String dbJdbcUrl, String dbUser,
			String dbPass ) throws DbException {
		try {
			// A null or unknown class name ends up here as well, wrapped in a DbException.
			Class.forName( jdbcDriverClass );
		} catch ( Exception e ) {
			throw new DbException( e, new StringBuffer( "Unable to find JDBC driver `" ).append( jdbcDriverClass ).append( '\'' ).toString() );
		}
		// This factory never builds a DebugPool.
		return new Pool( poolSize, startAfterNConnections, dbJdbcUrl, dbUser, dbPass );
	}

	/**
	 *  Set the maximum time in seconds to wait for getting a Connection. 0 means infinitely.
	 *
	 *@param  maxSeconds  Definition of maximum time to wait.
	 */
	public
	void setMaxWaitTime( long maxSeconds )
	{
		// Converts to milliseconds, so 30 becomes 30000. With 0 the timeout test in
		// getConnection() never fires.
		maxWaitTime = 1000 * maxSeconds;
	}

	/**
	 *  Set the maximum Time in seconds a connection may be used. 0 means infinitely.
	 *
	 *@param  maxSeconds  Definition of maximum time to use.
	 */
	public
	void setMaxUseTime( long maxSeconds )
	{
		// With 0 there is no limit, because both getConnection() and returnConnection() test
		// maxUseTime > 0 first.
		maxUseTime = 1000 * maxSeconds;
	}

	/**
	 *  Set the maximum Time in seconds a connection may be used. This is the maximum time you keep a Connection as
	 *  long as you do not return it to the pool. This is nice for making sure that all Connections are given back to
	 *  the pool even if a programmer forgot to do so.
	 *
	 *@param  maxSeconds  Definition of maximum time to use.
	 */
	public
	void setMaxTurnoverTime( long maxSeconds )
	{
		// Only changes the slots that already exist. The value is read when markAsUsed() restarts
		// the alarm, so it affects later checkouts only.
		for ( int i = 0; i < pool.length; ++i )
			pool[ i ].maxTurnoverTime = 1000 * maxSeconds;
	}

	/**
	 *  Should every Connection doRollback() before returning it to the pool?
	 *
	 *@param  doAutomaticRollback  Should every Connection doRollback() before returning it to the pool?
	 */
	public
	void setRollbackOnReturn( boolean doAutomaticRollback )
	{
		doRollback = doAutomaticRollback;
	}

	/**
	 *  Manually set autocommit mode
	 *
	 *@param  autocommit_mode  set the desired autocommit mode of new Connections
	 */
	public
	void setAutoCommitMode( boolean autocommit_mode )
	{
		// The mode is applied only inside connect(), so Connections that are already open keep
		// their current mode.
		changecommit = true;
		autocommit = autocommit_mode;
	}

	/**
	 *  Set an SQL Statement for use in isClosed() method of java.sql.Connection. The statement must execute without
	 *  error if the Connection is still alive. A simple one which works for Oracle databases is "select sysdate from
	 *  dual".
	 * <p>
	 *
	 *@param  sql  SQL statement for use in an isClosed() method.
	 */
	public
	void setIsClosedCheck( String sql )
	{
		dummyStatement = sql;
		for ( int i = 0; i < pool.length; ++i )
			pool[ i ].setIsClosedCheck( sql );
	}

	private final
	int count( int state )
	{
		int num_status = 0;
		int i;
		// Holds the pool lock so the count is taken from one consistent set of states.
		synchronized( pool )
		{
			for ( i = 0; i < pool.length; i++ ) {
				if ( pool[ i ].state == state ) {
					num_status++;
				}
			}
			return num_status;
		}
	}

	private final
	int countUsed()
	{
		return count( PooledConnection.STATE_BUSY );
	}

	private final
	int countIdle()
	{
		return count( PooledConnection.STATE_FREE );
	}

	private final
	int countDead()
	{
		return count( PooledConnection.STATE_DEAD );
	}

	/**
	 *  Get an idle connection from the pool. If all connections are busy, wait for one to come free. Automaticly
	 *  establishes the Connection to the database, if necessary.
	 *
	 *@return                              a free connection.
	 *@exception  java.sql.SQLException    Thrown if something goes wrong while connecting to the database.
	 */
	public
	PooledConnection getConnection()
			throws java.sql.SQLException
	{
		PooledConnection myconn = null;
		long first_call_time = 0;
		int i, searchIndex;

		// The wait limit runs from this first call and is not reset when a pass retries after
		// dropping a dead Connection.
		first_call_time = timestamp();
		// The lock covers one pass only. A continue leaves the synchronized block and enters it
		// again, so returning Threads can get in between.
		for ( ;; )
		synchronized( pool )
		{
			myconn = null;
			for ( i = 0; i < pool.length; ++i )
			{
				// Searches round-robin from the slot after the last one handed out. With
				// pool.length 8 and robin 3 the order is 3 4 5 6 7 0 1 2.
				searchIndex = ( robin + i ) % pool.length; // e.g. if pool.length == 8   1 2 3 4 5 6 7 0 1 2
				if ( pool[ searchIndex ].state == PooledConnection.STATE_FREE )
				{
					myconn = pool[ searchIndex ];
					// robin may become pool.length. The modulo above wraps it back to 0.
					robin = searchIndex + 1;
					break;
				}
			}
			if ( myconn != null )
			{
				// maximum use time over ?
				if ( maxUseTime > 0 && timestamp() >= myconn.lastRevitalizationTime + maxUseTime )
				{
					myconn.disconnect();
					myconn.markAsDead();
					continue; // try to get a connection again ..
				}
				// connection still alive ?
				try
				{
					// When a check statement is set, this executes SQL while the pool lock is
					// held.
					if ( myconn.isClosed() )
					{
						myconn.disconnect();
						myconn.markAsDead();
						continue; // try to get a connection again ..
					}
				} catch ( java.sql.SQLException sqle )
				{
					log.warn( "While finding a dead connection in pool (ignored)", sqle );
					myconn.disconnect();
					myconn.markAsDead();
					continue; // try to get a connection again ..
				}
				// The slot is marked busy before the lock is released, so no other Thread can take
				// it.
				myconn.markAsUsed();
				return myconn;	// we've found an alive connection
			}
			else //  myconn == null
			{
				myconn = null;
				// Reached only when no slot is free. Marking a dead slot busy reserves it, so the
				// slow connect below can run without the lock.
				for ( i = 0; i < pool.length; ++i )
				{
					if ( pool[ i ].state == PooledConnection.STATE_DEAD )
					{
						myconn = pool[ i ];
						myconn.markAsUsed();
						break;
					}
				}
				if ( myconn == null )
				{
					// The timeout is checked only when no slot is free or dead. With the default
					// 10000 ms and one-second waits, a caller gives up after about 10 to 11
					// seconds.
					if ( maxWaitTime > 0 && timestamp() >= first_call_time + maxWaitTime )
						throw new ResourceException( "Unable to get a database connection for more than " + maxWaitTime / 1000 + " seconds" );
					else
						try
						{
							// wait() releases the lock. It returns when returnConnection() calls
							// notify() or after one second, so the timeout is checked again.
							pool.wait( 1000 ); // check once a second
						} catch ( InterruptedException e )
						{
							Thread.currentThread().interrupt();
							throw new ResourceException( "Interrupted while waiting for a database connection" );
						}
					continue;
				}
				break; // reserved a dead connection, connect it outside the lock
			}
		}
		try
		{
			// connect() sets the state to busy and restarts the use-time clock only if it
			// succeeds.
			myconn.connect( PooledConnection.STATE_BUSY );
		} catch ( SQLException sqle )
		{
			// give the reserved slot back so it can be reconnected later
			synchronized( pool )
			{
				// Puts the reserved slot back to dead so a later caller can try it again.
				// markAsDead() also cancels the alarm that markAsUsed() started.
				myconn.markAsDead();
			}
			throw sqle;
		}
		return myconn;
	}

	/**
	 *  Frees a connection and returns it to the pool.
	 */

	public
	void returnConnection( Connection c )
	{
		PooledConnection myconn;

		// A null is ignored, so close paths may pass null.
		if ( c == null )
			return;
		// Only PooledConnections are accepted here. Any other Connection fails the cast with a
		// ClassCastException.
		myconn = (PooledConnection)c;
		synchronized ( pool ) // Many statements in one synchronized block
		{
			try {
				// With false the prepared statements stay cached for the next user, and only the
				// set of dirty statements is cleared.
				myconn.closePooledStatements( false ); // close all dirty statements, not really closing
				boolean bad = false;
				// The checks run in this order: use time, then liveness, then the callback. The
				// callback only sees Connections that passed the first two.
				if ( maxUseTime > 0 && timestamp() >= myconn.lastRevitalizationTime + maxUseTime ) {
					bad = true; // maximum use time over....
				} else if ( myconn.isClosed() ) {
					bad = true; // Darn, getting back a connection that is closed
					log.warn( "Getting back a connection that is closed already" );
				} else if ( ! onReturn.call( myconn ) ) {
					bad = true; // Callback function returned false
				}
				// Only a Connection that is kept gets rolled back. If the rollback fails, the
				// catch below drops the Connection.
				if ( !bad && doRollback ) {
					myconn.rollback();
				}

				if ( bad ) {
					myconn.disconnect();
					myconn.markAsDead();
				} else {
					myconn.markAsFree();
				}
			} catch ( java.sql.SQLException sqle ) {
				// An SQLException from the statements, the checks, the callback or the rollback
				// kills the Connection instead of freeing it.
				log.warn( "While getting back a connection (ignored)", sqle );
				myconn.disconnect();
				myconn.markAsDead();
			} finally {
				// This is in finally so a waiting Thread is woken even when the Connection was
				// dropped; that Thread can then reconnect the dead slot. notify() wakes only one
				// waiter.
				pool.notify(); // wake up a waiting thread
			}
		}
	}

	/**
	 *  Get the SQL profiler of this database Pool.
	 *
	 *@return    the SQL profiler of this database Pool.
	 */
	public
	StatementProfiler getStatementProfile()
	{
		return profiler;
	}

	/**
	 *  Close all connections to the database. Connections which are currently used by somebody will be closed, too, if
	 *  the second argument is true.
	 *
	 *@param  forceCloseBusy  Close Connections in use, too ?
	 */
	public
	void closeAll( boolean forceCloseBusy )
	{
		// Dead slots are skipped. Busy ones are closed only when forced. The slots end up dead, so
		// getConnection() reconnects them on demand.
		synchronized( pool )
		{
		for ( int i = 0; i < pool.length; ++i )
		{
			if ( pool[ i ].state == PooledConnection.STATE_FREE )
			{
				pool[ i ].disconnect();
				continue;
			}
			if ( forceCloseBusy && pool[ i ].state == PooledConnection.STATE_BUSY )
			{
				pool[ i ].disconnect();
				continue;
			}
		}
		}
	}

	public
	void finalize()
			throws Throwable
	{
		// Forces busy Connections closed as well.
		closeAll( true ); // close all connections
		super.finalize();
	}

	/**
	 *  current Time in msec. This method is here only to have something nice to use in expressions like 'currentTime =
	 *  timestamp()'. Instead of System.currentTimeMillis().
	 *
	 *@return    The current time in milliseconds
	 */
	public final
	static long timestamp()
	{
		return System.currentTimeMillis();
	}

	/**
	 *  Callback that is called when a new Connection is created or when a Connection is returned to the pool.
	 *
	 *@param  conn     the Connection
	 *@param  context  A pointer to a variable that helps the callback method to get some useful information.
	 *@return          false if the Connection shall not be reused, true otherwise.
	 */
	public
	interface Callback
	{
		/**
		 * On return, false makes the pool drop the Connection. On creation the result is ignored,
		 * and an exception makes connect() fail.
		 */
		public boolean handleConnection( Connection conn, Object context )
				throws SQLException;
	}

	/**
	 * Holds a function and its context. call() reads both under this object's lock, so a
	 * concurrent registration cannot pair a new function with the old context.
	 */
	protected
	static class callback
	{
		public Callback function;
		public Object context;
		public final
		boolean call( Connection conn )
				throws SQLException
		{
			Callback fct;
			Object ctxt;
			synchronized( this )
			{
				fct = function;
				ctxt = context;
			}
			// With no function registered every Connection is accepted.
			if ( fct != null )
				return fct.handleConnection( conn, ctxt );
			else
				return true;
		}
		private void init()
		{
			function = null;
			context = null;
		}
		protected callback()
		{
			init();
		}
	}

	/**
	 *  Register a callback function. This callback gets called every time a new Connection is created. Its return
	 *  value is ignored.
	 *
	 *@param  callbackFunction  Pointer to the callback function to be used on every new Connection.
	 *@param  context           A pointer to a variable that helps the callback method to get some useful information.
	 */
	public
	void registerOnCreationCallback( Callback callbackFunction, Object context )
	{
		// Locks on the holder, the same lock call() takes.
		synchronized( onCreation ) // Lock on this object for modification of callback function
		{
			onCreation.function = callbackFunction;
			onCreation.context = context;
		}
	}

	/**
	 *  Register a callback function that is called every time a Connection is returned to the pool. If you return false
	 *  in your method, the Connection is dumped and a new one is established later.
	 * <p>
	 *  The callback function is called while holding the lock on the pool.
	 *
	 *@param  callbackFunction  Pointer to the callback function to be used on every returned Connection.
	 *@param  context           A pointer to a variable that helps the callback method to get some useful information.
	 */
	public
	void registerOnReturnCallback( Callback callbackFunction, Object context )
	{
		synchronized( onReturn ) // Lock on this object for modification of callback function
		{
			onReturn.function = callbackFunction;
			onReturn.context = context;
		}
	}

	/**
	 * Defaults are a 10 s wait, no use-time limit and no rollback on return. The driver's
	 * autocommit mode is left untouched.
	 */
	private final void init() {
		maxWaitTime = 10 * 1000;
		maxUseTime = 0;
		robin = 0;
		doRollback = false;
		changecommit = false;
		autocommit = false;
		dummyStatement = null;
		onCreation = new callback();
		onReturn = new callback();
	}

	/**
	 *  Creates the pool.
	 *
	 *@param  poolSize              the number of Connections this pool should contain.
	 *@param  startAfterNConnections  the number of initial Connections for the pool, at most 'poolSize'. This
	 *      parameter allows to start the program even if the database is not available at this moment.
	 *@param  dbJdbcUrl             the complete JDBC URL to the database driver, for example
	 *      "jdbc:oracle:thin:localhost:1521:orcl"
	 *@param  dbUser                the name of the user to be used for the Connections.
	 *@param  dbPass                the password to be used for the Connections.
	 */

	public Pool( int poolSize, int startAfterNConnections, String dbJdbcUrl, String dbUser, String dbPass ) throws DbException {

		int i;

		init();

		// Every slot is created dead with no database connection. Only the first
		// startAfterNConnections are connected below.
		pool = new PooledConnection[ poolSize ];
		for ( i = 0; i < pool.length; ++i ) {
			pool[ i ] = new PooledConnection( this, dbJdbcUrl, dbUser, dbPass );
		}

		// Clamped to the pool size, so 5 with poolSize 3 becomes 3. A value of 0 or less opens
		// nothing, and the pool starts even without a database.
		if ( startAfterNConnections > poolSize ) {
			startAfterNConnections = poolSize;
		}

		profiler = new StatementProfiler();
		try {
			for ( i = 0; i < startAfterNConnections; ++i ) {
				// These are opened as free so getConnection() hands them out without reconnecting.
				// A failure on any of them aborts construction. No creation callback can be
				// registered yet, so none runs for these.
				pool[ i ].connect( PooledConnection.STATE_FREE );
			}
		} catch ( java.sql.SQLException sqle ) {
			for ( int j = 0; j < i; ++j ) {
				pool[ j ].disconnect();
			}
			throw new DbException( sqle, "While getting initial connections" );
		}
	}

}
