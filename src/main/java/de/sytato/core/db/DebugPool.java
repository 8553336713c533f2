package de.sytato.core.db;

import de.sytato.Syslog;
import de.sytato.core.RuntimeCoreException;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;

/**
 *  Debug version of the Pool class. In addition to the normal Pool it keeps count of how many Connections each
 *  Thread has allocated.
 */
public class DebugPool
		extends Pool
{
	/**
	 * Maps each Thread to the number of Connections it holds. It has its own lock, separate from
	 * the pool lock.
	 */
	private HashMap allocList = new HashMap();

	/**
	 *  Get an idle connection from the pool. If all connections are busy, wait for one to come free. Automaticly
	 *  establishes the Connection to the database, if necessary.
	 *
	 *@return                              a free connection.
	 *@exception  java.sql.SQLException    Thrown if something goes wrong while connecting to the database.
	 */
	public
	PooledConnection getConnection ()
			throws java.sql.SQLException
	{
		PooledConnection conn;
		Thread thread;
		Integer numConIntObj;
		int numCon;

		// The count changes only after the pool handed out a Connection, so a failed or timed-out
		// request leaves it unchanged.
		conn = super.getConnection ();
		thread = Thread.currentThread ();
		synchronized (allocList)
		{
			if ((numConIntObj = (Integer) allocList.get (thread)) != null)
				numCon = numConIntObj.intValue () + 1;
			else
				numCon = 1;
			allocList.put (thread, new Integer (numCon));
		}
		Syslog.println (2, "DebugPool.getConnection(): Thread '" + thread.getName () + "' has " + numCon +
				" connections");
		return conn;
	}

	public void returnConnection( Connection c ) {
		// The Connection goes back to the pool before the count is checked. A null is ignored
		// there and leaves the count untouched here.
		super.returnConnection( c );

		if ( c == null ) {
			return;
		}

		Thread thread;
		Integer numConIntObj = null;
		int numCon;

		thread = Thread.currentThread();
		synchronized ( allocList ) {
			// The count is kept per returning Thread. A Connection handed to one Thread and
			// returned by another hits this error, and by then the Connection is already back in
			// the pool.
			if ( ( numConIntObj = (java.lang.Integer)allocList.get( thread ) ) == null ) {
				throw new RuntimeCoreException( "Thread '" + thread.getName() + "' returns a Connection he never allocated!" );
			} else {
				numCon = numConIntObj.intValue() - 1;
				if ( numCon == 0 ) {
					allocList.remove( thread );
				} else {
					allocList.put( thread, new Integer( numCon ) );
				}
			}
		}
		Syslog.println( 2, "DebugPool.returnConnection(): Thread '" +
				thread.getName() + "' has " + numCon + " connections" );
	}

	public String toString() {
		StringBuffer sb = new StringBuffer( "Thread/Connection list:\n" );
		Thread t;
		Iterator itr;
		Integer num;

		synchronized ( allocList ) {
			itr = allocList.keySet().iterator();
			while ( itr.hasNext() ) {
				t = (Thread)itr.next();
				num = (Integer)allocList.get( t );
				sb.append( "        '" ).append( t.getName() ).append( "' = " ).append( num.intValue() ).append( "\n" );
			}
		}
		return sb.toString();
	}

	public void printStatus() {
		Syslog.println( 2, toString() );
	}

	public DebugPool( int poolSize, int startAfterNConnections, String dbJdbcUrl, String dbUser, String dbPass ) throws DbException {
		super( poolSize, startAfterNConnections, dbJdbcUrl, dbUser, dbPass );
	}
}
