package gpal.modules;

import gpal.DataType;
import gpal.Net;
import gpal.ParameterValueContainer;
import gpal.PlaceImpl;
import gpal.RecordTokentype;
import gpal.errors.InvalidNameError;
import gpal.errors.NetError;
import gpal.exceptions.XMLException;
import gpal.util.XmlHelper;

import java.io.File;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A Net that belongs to a Module. Lookups of modules by name, token types, data types and the XML
 * file go to the net containing the parent module, while the implementation reports itself as a
 * root net.
 */
public class ModuleImplementation extends Net {
	protected Module module;
	private Element element;
	private ParameterValueContainer dummyParameterValues;
	/** The ordinal number of this ModuleImplementation among the 
	 * ModuleImplementations of the Module.
	 */
	private int implIndex;
	
	/**
	 * Keeps the element unparsed. The net contents are loaded on the first prepare.
	 */
	public ModuleImplementation(Module module, Element element, int implIndex) {
		this.element = element;
		this.module = module;
		this.implIndex = implIndex;
		dummyParameterValues = new ParameterValueContainer(module, this);
		
		Element labelElem = XmlHelper.getElement(element, "label");
		if(labelElem == null) {
			throw new XMLException("Missing <label> for ModuleImplementation "+getId());
		}
		setName(labelElem.getAttribute("text"));
	}
	
	/**
	 * Not supported for ModuleImplementations. Calling this function will
	 * throw an UnsupportedOperationException.
	 * 
	 * @throws UnsupportedOperationException
	 */
	@Override
	public Module findModuleById(String id) {
		throw new UnsupportedOperationException(this+".findModuleById(\""+id+"\")");
	}
	
	/**
	 * Searches the Module which is visible in the Net the parent Module
	 * is contained in. 
	 */
	@Override
	public Module findModuleByName(String modname) {
		return module.getParentNet().findModuleByName(modname);
	}
	
	/**
	 * Searches the Tokentype in the Net the parent Module is contained in.
	 */
	@Override
	public RecordTokentype findTokentypeByName(String toktypename) {
		return module.getParentNet().findTokentypeByName(toktypename);
	}
	
	/**
	 * Searches the DataType in the Net the parent Module is contained in.
	 */
	@Override
	public DataType findDataTypeByName(String datatypename) {
		return module.getParentNet().findDataTypeByName(datatypename);
	}
	
	@Override
	public File getXmlFile() {
		return module.getParentNet().getXmlFile();
	}

	@Override
	public void prepare() {
		// Loads the XML once, then drops the element so that a later prepare does not load the net
		// a second time.
		if(element!=null) {
			loadXml(element);
			element = null;
		}
		super.prepare();
	}
	
	@Override
	public String getDisplayTitle() {
		return "Module Implementation of \""+module.getName()+"\"";
	}
	
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("ModuleImplementation[module: ").append(module.getName())
			.append("; impl: ").append(getName()).append("]");
		return buf.toString();
	}

	public Document getXMLDocument() {
		return null;
	}
	
	/**
	 * A ModuleImplementation may contain Places of the same Id as the external
	 * Ports of the parent Module it is contained in. Such Places are
	 * instantiated as internal ModulePorts.
	 */
	@Override
	protected void addPlace(Element elem) {
		// Places whose id equals an external port id of the module become internal ports. The
		// module's ports must therefore be added before this runs, and the external port type
		// decides the internal direction.
		String id = elem.getAttribute("id");
		ModulePort extPort = module.getPortById(id);
		if(extPort==null) {
			// no external Place found with the same Id,
			// internal Place is just an ordinary Place
			// -> instantiate normally
			addPlace(new PlaceImpl(elem));
		} else {
			// internal Place is identical to an external Place
			// -> instantiate it as a ModulePort
			ModulePort intPort;
			if(extPort instanceof ExternalInputPort) {
				intPort = new InternalInputPort(this, new PlaceImpl(elem));
			} else if(extPort instanceof ExternalOutputPort) {
				intPort = new InternalOutputPort(this, new PlaceImpl(elem));
			} else {
				throw new IllegalStateException(
					"cannot handle external module port of type "+extPort.getClass().getName()
				);
			}
			addPlace(intPort);
		}
	}

	public Module getModule() {
		return module;
	}

	/**
	 * Both getValues and getParentValues return the one container created in the constructor.
	 */
	public ParameterValueContainer getValues() {
		return dummyParameterValues;
	}
	
	public ParameterValueContainer getParentValues() {
		return dummyParameterValues;
	}
	
	@Override
	public String getPath() {
		// A module path "M", index 1 and name "fast" give "M[1]fast". The index keeps paths apart
		// when two implementations share a name.
		return getModule().getPath()+"["+implIndex+"]"+getName();
	}
	
	@Override
	public Net getRootNet() {
		return this;
	}
	
	@Override
	public boolean isRootNet() {
		return true;
	}
	
	@Override
	public List<NetError> check() {
		List<NetError> errors = super.check();
		if(!isValidName(getName())) {
			errors.add(new InvalidNameError(getModule(), this, getName()));
		}
		return errors;
	}
}
