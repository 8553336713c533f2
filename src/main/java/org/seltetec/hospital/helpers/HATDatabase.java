package org.seltetec.hospital.helpers;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.log4j.Logger;

/**
 * The tool's database: one JDBC connection, opened with the driver, URL and login given to the
 * constructor. No method throws a checked exception: a failure is logged, rolled back and kept for
 * getError(), and the method returns false or null. Queries return their result set already on its
 * first row, or null when there is no row.
 */
public class HATDatabase
{
 static Logger log = Logger.getLogger(HATDatabase.class.getName());
 static String sClass = "HATDatabase";

 private String _driver;
 private String _url;
 private String _user;
 private String _password;
 /** The database (catalog) of the hospital */
 private String _dbName;
 private Connection _conn = null;
 private String _error = "";

 public HATDatabase(String driver, String url, String user, String password, String dbName)
  {
   _driver = driver;
   _url = url;
   _user = user;
   _password = password;
   _dbName = dbName;
  }

 /**
  * Opens the connection, without transactions committing on their own. Does nothing when connected.
  */
 public synchronized boolean connect()
  {
   if(isConnected()) return true;
   try
    {
     log.debug(sClass + ".connect(): Connecting to " + _url);
     Class.forName(_driver);
     _conn = DriverManager.getConnection(_url, _user, _password);
     _conn.setAutoCommit(false);
     if(_dbName != null && _dbName.length() > 0) _conn.setCatalog(_dbName);
     _error = "";
     return true;
    }
   catch(Exception e)
    {
     return failed("connect", e);
    }
  }

 public synchronized boolean isConnected()
  {
   try
    {
     return _conn != null && !_conn.isClosed();
    }
   catch(Exception e)
    {
     return false;
    }
  }

 /**
  * Connects if the connection is not open.
  */
 public boolean checkForConnection()
  {
   return isConnected() || connect();
  }

 /**
  * Closes the connection. With deleteConnections the connection details are dropped too, so the
  * object cannot connect again.
  */
 public synchronized void disconnect(boolean deleteConnections)
  {
   try
    {
     if(_conn != null) _conn.close();
    }
   catch(Exception e)
    {
     log.warn(sClass + ".disconnect(): " + e.getMessage());
    }
   _conn = null;
   if(deleteConnections) _url = null;
  }

 public String getError()
  {
   return _error;
  }

 public Statement getStmt()
  {
   try
    {
     checkForConnection();
     return _conn.createStatement();
    }
   catch(Exception e)
    {
     failed("getStmt", e);
     return null;
    }
  }

 public PreparedStatement getPrepStmt(String sql)
  {
   try
    {
     checkForConnection();
     return _conn.prepareStatement(sql);
    }
   catch(Exception e)
    {
     failed("getPrepStmt", e);
     return null;
    }
  }

 public ResultSet sqlQuery(PreparedStatement stmt)
  {
   try
    {
     return firstRow(stmt.executeQuery());
    }
   catch(Exception e)
    {
     failed("sqlQuery", e);
     return null;
    }
  }

 public ResultSet sqlQuery(Statement stmt, String sql)
  {
   return sqlQuery(stmt, sql, 0);
  }

 /**
  * @param maxRows the most rows to return, 0 for all
  */
 public ResultSet sqlQuery(Statement stmt, String sql, int maxRows)
  {
   try
    {
     log.debug(sClass + ".sqlQuery(): " + sql);
     stmt.setMaxRows(maxRows);
     return firstRow(stmt.executeQuery(sql));
    }
   catch(Exception e)
    {
     failed("sqlQuery", e);
     return null;
    }
  }

 /**
  * Runs a statement that changes data (a procedure call may also return a row, which is ignored).
  */
 public boolean sqlUpdate(PreparedStatement stmt, boolean commit)
  {
   try
    {
     stmt.execute();
     if(commit) _conn.commit();
     return true;
    }
   catch(Exception e)
    {
     return failed("sqlUpdate", e);
    }
  }

 public boolean sqlUpdate(Statement stmt, String sql, boolean commit)
  {
   try
    {
     log.debug(sClass + ".sqlUpdate(): " + sql);
     stmt.execute(sql);
     if(commit) _conn.commit();
     return true;
    }
   catch(Exception e)
    {
     return failed("sqlUpdate", e);
    }
  }

 /**
  * Commits the statements run without commit; a failure rolls them back.
  */
 public boolean commit()
  {
   try
    {
     _conn.commit();
     return true;
    }
   catch(Exception e)
    {
     return failed("commit", e);
    }
  }

 /**
  * Undoes the statements run without commit.
  */
 public void rollback()
  {
   try
    {
     if(_conn != null && !_conn.isClosed()) _conn.rollback();
    }
   catch(Exception re)
    {
     log.warn(sClass + ".rollback(): " + re.getMessage());
    }
  }

 private ResultSet firstRow(ResultSet rs) throws Exception
  {
   if(rs.next()) return rs;
   rs.close();
   return null;
  }

 private boolean failed(String method, Exception e)
  {
   _error = e.getMessage();
   log.error(sClass + "." + method + "(): " + _error);
   rollback();
   return false;
  }
}
