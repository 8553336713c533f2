// Stand-in for the file filter of the net editor Peng (see peng.Peng), which is not in the
// repository.
package peng.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Accepts folders and the files whose names end in the given extension, such as ".scf".
 */
public class ExtensionFileFilter extends FileFilter {

	private final String ext;

	private final String description;

	public ExtensionFileFilter(String ext, String description) {
		this.ext = ext;
		this.description = description;
	}

	public boolean accept(File f) {
		return f.isDirectory() || f.getName().endsWith(ext);
	}

	public String getDescription() {
		return description;
	}
}
