package gpal;

import gpal.errors.NetError;
import gpal.exceptions.XMLException;
import gpal.layout.AutoLayouter;
import gpal.modules.Module;
import gpal.util.XmlHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A root net, loaded from and saved to a net file. Besides the net contents it holds
 * record tokentypes, modules and library imports.
 */
public class SCPNet extends Net {
	private static final Pattern GENERATED_ID = Pattern.compile("id(\\d+)");
	private static int lastId = 0;

	private File xmlFile;
	private List<RecordTokentype> tokentypes = new ArrayList<RecordTokentype>();
	private List<LibImport> libImports = new ArrayList<LibImport>();
	/** The modules, each with the element it was read from. */
	private Map<Module, Element> modules = new LinkedHashMap<Module, Element>();
	private ParameterValueContainer noValues = new ParameterValueContainer(null, this);

	/**
	 * @param xml the net file
	 * @param load whether to read it; if not, the net starts empty
	 * @throws XMLException if the file cannot be read or is no SCPN net
	 */
	public SCPNet(File xml, boolean load) {
		this.xmlFile = xml;
		if(!load) return;
		Document doc;
		try {
			doc = XmlHelper.documentBuilder().parse(xml);
		} catch(Exception e) {
			throw new XMLException("Cannot read net file " + xml + ": " + e.getMessage(), e);
		}
		XmlHelper.removeWhitespace(doc);
		Element root = doc.getDocumentElement();
		if(!root.getNodeName().equals("net") || !"SCPN".equals(root.getAttribute("netclass")))
			throw new XMLException(xml + " holds no <net netclass=\"SCPN\">");
		loadXml(root);
	}

	/** A new id, different from all ids given or loaded so far. */
	public static synchronized String getNewId() {
		return "id" + (++lastId);
	}

	/** Keeps ids of the generated form, when loaded, from being given again. */
	static synchronized void noteId(String id) {
		if(id == null) return;
		Matcher m = GENERATED_ID.matcher(id);
		if(m.matches() && m.group(1).length() < 10)
			lastId = Math.max(lastId, Integer.parseInt(m.group(1)));
	}

	@Override
	protected void loadElement(Element e) {
		String tag = e.getNodeName();
		if(tag.equals("recordTokentype")) {
			addTokentype(new RecordTokentype(e));
		} else if(tag.equals("libImport")) {
			LibImport li = new LibImport(e.getAttribute("filename"));
			if(e.getAttribute("id").length() > 0) li.setId(e.getAttribute("id"));
			addLibImport(li);
		} else if(tag.equals("module")) {
			loadModule(e);
		} else {
			super.loadElement(e);
		}
	}

	/**
	 * Reads a module and its ports: <code>&lt;inputPort&gt;</code> and
	 * <code>&lt;outputPort&gt;</code> children in the form of a place.
	 */
	private void loadModule(Element e) {
		Module mod = new Module(e);
		modules.put(mod, e);
		mod.setParentNet(this);
		for(Element child : XmlHelper.getElements(e)) {
			String tag = child.getNodeName();
			if(tag.equals("inputPort") || tag.equals("outputPort")) {
				PlaceImpl place = new PlaceImpl(child);
				place.setParentNet(this);
				if(tag.equals("inputPort")) mod.addInputPort(place);
				else mod.addOutputPort(place);
			}
		}
	}

	public void addTokentype(RecordTokentype rtt) {
		rtt.setParentNet(this);
		tokentypes.add(rtt);
	}

	public void addLibImport(LibImport li) {
		li.setParentNet(this);
		libImports.add(li);
	}

	public Iterator<Module> iterateModules() {
		return modules.keySet().iterator();
	}

	public Iterator<LibImport> iterateLibImports() {
		return libImports.iterator();
	}

	/** The record tokentypes of this net and of the imported libraries. */
	public Iterator<RecordTokentype> iterateAllRecordTokentypes() {
		List<RecordTokentype> all = new ArrayList<RecordTokentype>(tokentypes);
		for(LibImport li : libImports) {
			if(li.getLibrary() == null) continue;
			Iterator<RecordTokentype> it = li.getLibrary().iterateAllRecordTokentypes();
			while(it.hasNext()) all.add(it.next());
		}
		return all.iterator();
	}

	@Override
	public Module findModuleById(String id) {
		for(Module m : modules.keySet()) if(id.equals(m.getId())) return m;
		return null;
	}

	@Override
	public Module findModuleByName(String modname) {
		for(Module m : modules.keySet()) if(modname.equals(m.getName())) return m;
		for(LibImport li : libImports) {
			Module m = li.findModuleByName(modname);
			if(m != null) return m;
		}
		return null;
	}

	@Override
	public RecordTokentype findTokentypeByName(String name) {
		for(RecordTokentype t : tokentypes) if(name.equals(t.getName())) return t;
		for(LibImport li : libImports) {
			RecordTokentype t = li.findTokentypeByName(name);
			if(t != null) return t;
		}
		return null;
	}

	@Override
	public DataType findDataTypeByName(String name) {
		DataType dt = BasicAttributeType.forName(name);
		return dt != null ? dt : findTokentypeByName(name);
	}

	@Override
	public File getXmlFile() {
		return xmlFile;
	}

	/** A root net has no parameters. */
	public ParameterValueContainer getValues() {
		return noValues;
	}

	public ParameterValueContainer getParentValues() {
		return noValues;
	}

	@Override
	public String getPath() {
		return "";
	}

	@Override
	public Entity findEntityById(String id) {
		Entity e = super.findEntityById(id);
		Iterator<Module> it = modules.keySet().iterator();
		while(e == null && it.hasNext()) e = it.next().findEntityById(id);
		return e;
	}

	@Override
	public void prepare() {
		for(LibImport li : libImports) li.prepare();
		for(RecordTokentype t : tokentypes) t.prepare();
		for(Module m : modules.keySet()) m.prepare();
		super.prepare();
	}

	/** Adds the errors of imports, tokentypes and modules and their duplicate names. */
	@Override
	public List<NetError> check() {
		List<NetError> errors = super.check();
		for(LibImport li : libImports) errors.addAll(li.check());
		for(RecordTokentype t : tokentypes) errors.addAll(t.check());
		for(Module m : modules.keySet()) errors.addAll(m.check());
		checkNames(tokentypes, errors);
		checkNames(new ArrayList<Module>(modules.keySet()), errors);
		return errors;
	}

	/** Positions whatever has no position yet, here and in the replications. */
	public void layout() {
		layout(this);
	}

	private static void layout(Net net) {
		new AutoLayouter(net).run();
		Iterator<Transition> it = net.iterateTransitions();
		while(it.hasNext()) {
			Transition t = it.next();
			if(!(t instanceof SubstitutionTransition)) continue;
			Iterator<Replication> repls = ((SubstitutionTransition)t).iterateReplications();
			while(repls.hasNext()) layout(repls.next());
		}
	}

	/**
	 * The net file: the root <code>&lt;net&gt;</code> with the library imports,
	 * tokentypes and modules first, then the net contents.
	 */
	@Override
	public Document getXMLDocument() {
		Document doc = XmlHelper.documentBuilder().newDocument();
		Element root = doc.createElement("net");
		doc.appendChild(root);
		root.setAttribute("id", getId() == null ? getNewId() : getId());
		root.setAttribute("netclass", "SCPN");
		if(getName() != null && getName().length() > 0) {
			Element label = doc.createElement("label");
			label.setAttribute("text", getName());
			root.appendChild(label);
		}
		for(LibImport li : libImports) root.appendChild(li.toXML(doc));
		for(RecordTokentype t : tokentypes) root.appendChild(t.toXML(doc));
		for(Map.Entry<Module, Element> e : modules.entrySet()) {
			if(e.getValue() == null) continue;
			e.getKey().updateXmlElement();
			root.appendChild(doc.importNode(e.getValue(), true));
		}
		writeContents(doc, root);
		return doc;
	}

	@Override
	public String toString() {
		return "SCPNet[" + (xmlFile == null ? getName() : xmlFile.getName()) + "]";
	}
}
