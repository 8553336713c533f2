package gpsc.util;

import java.io.File;

public class SessionUtils {

	/**
	 * The file of that name as given if it exists, else the one relative to
	 * {@code dir} if that exists, else null.
	 */
	public static File getValidFile(File dir, String name) {
		if(name == null) return null;
		File file = new File(name);
		if(file.exists()) return file;
		file = new File(dir, name);
		return file.exists() ? file : null;
	}
}
