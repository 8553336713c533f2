package gpal;

import gpal.errors.LibFileNotFoundError;
import gpal.errors.NetError;
import gpal.modules.Module;

import java.io.File;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Imports the modules and record tokentypes of another net file, found relative
 * to the directory of the importing net's file.
 */
public class LibImport extends NestedNamedEntity {
	private String filename;
	private SCPNet lib = null;
	private boolean notFound = false;

	public LibImport(String filename) {
		this.filename = filename;
		this.name = filename;
	}

	public String getFilename() {
		return filename;
	}

	/** The imported net, or null before prepare or if the file is missing. */
	public SCPNet getLibrary() {
		return lib;
	}

	/** Loads and prepares the imported net once. */
	@Override
	public void prepare() {
		if(lib != null) {
			lib.prepare();
			return;
		}
		File file = new File(filename);
		File netFile = getParentNet() == null ? null : getParentNet().getXmlFile();
		if(!file.isAbsolute() && netFile != null)
			file = new File(netFile.getAbsoluteFile().getParentFile(), filename);
		notFound = !file.isFile();
		if(!notFound) {
			lib = new SCPNet(file, true);
			lib.prepare();
		}
	}

	@Override
	public List<NetError> check() {
		List<NetError> errors = super.check();
		if(notFound)
			errors.add(new LibFileNotFoundError(this, filename));
		else if(lib != null)
			errors.addAll(lib.check());
		return errors;
	}

	public Module findModuleByName(String modname) {
		return lib == null ? null : lib.findModuleByName(modname);
	}

	public RecordTokentype findTokentypeByName(String name) {
		return lib == null ? null : lib.findTokentypeByName(name);
	}

	@Override
	public String getDisplayTitle() {
		return "Library import \"" + filename + "\"";
	}

	public Element toXML(Document doc) {
		Element elem = doc.createElement("libImport");
		setAttr(elem, "id", getId());
		elem.setAttribute("filename", filename);
		return elem;
	}
}
