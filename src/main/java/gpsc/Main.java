package gpsc;

import gpsc.data.DataHandler;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

import org.seltetec.util.log4j.Log4jConfig;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.WrappedException;

/**
 * Runs a script file with Rhino, with a {@link Session} on a base folder bound to
 * the script variable <code>session</code>:
 * <code>java gpsc.Main &lt;base folder&gt; &lt;script&gt;</code>.
 */
public class Main {

	public static void main(String[] args) throws IOException {
		Log4jConfig.setDefaultOALogging();
		try {
			run(new File(args[0]), new File(args[1]), new DataHandler());
		} catch(GPSCException e) {
			System.err.println(e.getMessage());
			System.exit(1);
		}
	}

	/**
	 * Runs the script and returns the value of its last statement.
	 * @throws GPSCException if the script ends through Session.throwException
	 */
	public static Object run(File baseDir, File script, DataHandler dh) throws IOException, GPSCException {
		Context cx = Context.enter();
		try(Reader in = new FileReader(script)) {
			Scriptable scope = cx.initStandardObjects();
			ScriptableObject.putProperty(scope, "session", Context.javaToJS(new Session(baseDir, dh), scope));
			return Context.jsToJava(cx.evaluateReader(scope, in, script.getPath(), 1, null), Object.class);
		} catch(WrappedException e) {
			if(e.getWrappedException() instanceof GPSCException) throw (GPSCException)e.getWrappedException();
			throw e;
		} finally {
			Context.exit();
		}
	}
}
