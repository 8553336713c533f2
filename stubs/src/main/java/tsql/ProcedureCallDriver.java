// Stand-in for SQL Server, the database of the hospital administration tool, which cannot be had
// here: a JDBC driver that hands on to PostgreSQL and rewrites SQL Server's procedure-call form.
package tsql;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for a SQL Server database: a JDBC driver for URLs jdbc:tsql:postgresql://... that
 * hands on to the PostgreSQL driver (the URL without "tsql:") and rewrites one form of SQL Server
 * SQL, the procedure call "Name @a=v, @b=w", into "SELECT * FROM Name(a => v, b => w)", so that
 * the procedures can be PostgreSQL functions with named, defaulted parameters. Any other SQL passes
 * unchanged.
 */
public class ProcedureCallDriver implements Driver
{
 private static final String PREFIX = "jdbc:tsql:";

 /** A procedure name alone or followed by @-parameters; SQL keywords that stand alone are not procedures */
 private static final Pattern CALL = Pattern.compile("\\s*([A-Za-z_][A-Za-z0-9_.]*)\\s*(@.*)?", Pattern.DOTALL);
 private static final Pattern KEYWORD = Pattern.compile("(?i)begin|commit|rollback|end|abort|checkpoint|vacuum|analyze|reset|discard|listen|unlisten|show");
 /** The methods that take SQL */
 private static final Pattern SQL_METHOD = Pattern.compile("prepare.*|nativeSQL|execute.*|addBatch");
 /** A parameter name: "@name =" */
 private static final Pattern PARAM = Pattern.compile("@([A-Za-z_][A-Za-z0-9_]*)\\s*=\\s*");

 static
  {
   try
    {
     DriverManager.registerDriver(new ProcedureCallDriver());
    }
   catch(SQLException e)
    {
     throw new ExceptionInInitializerError(e);
    }
  }

 /**
  * @return the SQL, with a procedure call rewritten into a function call
  */
 public static String rewrite(String sql)
  {
   Matcher m = CALL.matcher(sql);
   if(!m.matches() || KEYWORD.matcher(m.group(1)).matches()) return sql;
   StringBuilder args = new StringBuilder();
   String params = (m.group(2) == null) ? "" : m.group(2).trim();
   int from = 0;
   boolean quoted = false;
   for(int i = 0; i < params.length(); i++)
    {
     char c = params.charAt(i);
     if(c == '\'') quoted = !quoted;
     else if(c == '@' && !quoted)
      {
       Matcher p = PARAM.matcher(params).region(i, params.length());
       if(p.lookingAt())
        {
         args.append(params, from, i).append(p.group(1)).append(" => ");
         from = p.end();
         i = from - 1;
        }
      }
    }
   args.append(params.substring(from));
   return "SELECT * FROM " + m.group(1) + "(" + args + ")";
  }

 public Connection connect(String url, Properties info) throws SQLException
  {
   if(!acceptsURL(url)) return null;
   Connection conn = DriverManager.getConnection("jdbc:" + url.substring(PREFIX.length()), info);
   return (Connection)wrap(conn, Connection.class);
  }

 /**
  * Wraps a connection or statement so that the SQL handed to it is rewritten first; statements made
  * by a wrapped connection are wrapped too.
  */
 private static Object wrap(final Object target, Class type)
  {
   return Proxy.newProxyInstance(ProcedureCallDriver.class.getClassLoader(), new Class[] { type }, new InvocationHandler()
    {
     public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
      {
       if(args != null && args.length > 0 && args[0] instanceof String && SQL_METHOD.matcher(method.getName()).matches())
        {
         args[0] = rewrite((String)args[0]);
        }
       try
        {
         Object result = method.invoke(target, args);
         if(method.getName().equals("createStatement")) return wrap(result, Statement.class);
         return result;
        }
       catch(InvocationTargetException e)
        {
         throw e.getCause();
        }
      }
    });
  }

 public boolean acceptsURL(String url)
  {
   return url != null && url.startsWith(PREFIX);
  }

 public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
  {
   return new DriverPropertyInfo[0];
  }

 public int getMajorVersion() { return 1; }

 public int getMinorVersion() { return 0; }

 public boolean jdbcCompliant() { return false; }

 public Logger getParentLogger() throws SQLFeatureNotSupportedException
  {
   throw new SQLFeatureNotSupportedException();
  }
}
