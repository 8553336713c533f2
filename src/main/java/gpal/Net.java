package gpal;

import gpal.errors.DuplicateNameError;
import gpal.errors.InvalidNameError;
import gpal.errors.NetError;
import gpal.errors.OrphanModulePinError;
import gpal.errors.UndefinedPlacenameError;
import gpal.exceptions.XMLException;
import gpal.modules.Module;
import gpal.modules.ModuleInstance;
import gpal.modules.ModulePin;
import gpal.parsers.expr.ParameterValue;
import gpal.util.XmlHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A net: places, transitions, arcs, definitions, measures, module instances and
 * their pins. The XML form is described in net-format.md beside this class.
 */
public abstract class Net extends NestedNamedEntity implements Parameterized {
	protected List<Place> places = new ArrayList<Place>();
	protected List<Transition> transitions = new ArrayList<Transition>();
	protected List<Arc> arcs = new ArrayList<Arc>();
	protected List<Measure> measures = new ArrayList<Measure>();
	protected List<Definition> definitions = new ArrayList<Definition>();
	protected List<ModuleInstance> moduleInstances = new ArrayList<ModuleInstance>();
	protected List<ModulePin> modulePins = new ArrayList<ModulePin>();
	/** Errors found while loading, reported by check. */
	protected List<NetError> loadErrors = new ArrayList<NetError>();

	public Net() {
		this.name = "";
	}

	public abstract Module findModuleById(String id);

	public abstract Module findModuleByName(String modname);

	public abstract RecordTokentype findTokentypeByName(String name);

	/** A basic type or a record tokentype of that name, or null. */
	public abstract DataType findDataTypeByName(String name);

	public abstract File getXmlFile();

	public boolean isRootNet() {
		return getParentNet() == null;
	}

	@Override
	public Net getRootNet() {
		return getParentNet() == null ? this : getParentNet().getRootNet();
	}

	@Override
	public String getDisplayTitle() {
		return "Net \"" + getName() + "\"";
	}

	// ---------------------------------------------------------------- adders

	private void adopt(NestedNamedEntity e) {
		e.setParentNet(this);
		if(e.getId() == null || e.getId().length() == 0) e.setId(SCPNet.getNewId());
	}

	public void addPlace(Place place) {
		place.setParentNet(this);
		if(place.getId() == null || place.getId().length() == 0) place.setId(SCPNet.getNewId());
		places.add(place);
	}

	public void addTransition(Transition trans) {
		trans.setParentNet(this);
		if(trans.getId() == null || trans.getId().length() == 0) trans.setId(SCPNet.getNewId());
		transitions.add(trans);
	}

	public void addArc(Arc arc) {
		adopt(arc);
		arcs.add(arc);
	}

	public void addMeasure(Measure m) {
		adopt(m);
		measures.add(m);
	}

	public void addDefinition(Definition def) {
		adopt(def);
		definitions.add(def);
	}

	public void addModuleInstance(ModuleInstance inst) {
		adopt(inst);
		moduleInstances.add(inst);
	}

	public void addModulePin(ModulePin pin) {
		adopt(pin);
		modulePins.add(pin);
	}

	// ---------------------------------------------------------------- iterators and lookups

	public Iterator<Place> iteratePlaces() {
		return places.iterator();
	}

	public Iterator<Transition> iterateTransitions() {
		return transitions.iterator();
	}

	public Iterator<Arc> iterateArcs() {
		return arcs.iterator();
	}

	public Iterator<Measure> iterateMeasures() {
		return measures.iterator();
	}

	public Iterator<Definition> iterateDefinitions() {
		return definitions.iterator();
	}

	public Iterator<ModuleInstance> iterateModuleInstances() {
		return moduleInstances.iterator();
	}

	public Iterator<ModulePin> iterateModulePins() {
		return modulePins.iterator();
	}

	/** All direct children: places, transitions, arcs, measures, definitions, instances, pins. */
	public Iterator<Entity> iterateChildren() {
		List<Entity> all = new ArrayList<Entity>();
		all.addAll(places);
		all.addAll(transitions);
		all.addAll(arcs);
		all.addAll(measures);
		all.addAll(definitions);
		all.addAll(moduleInstances);
		all.addAll(modulePins);
		return all.iterator();
	}

	public Arc[] getArcs() {
		return arcs.toArray(new Arc[arcs.size()]);
	}

	/** Places, transitions, module instances and pins: what a layout positions. */
	public Entity[] getPlaceableEntities() {
		List<Entity> all = new ArrayList<Entity>();
		all.addAll(places);
		all.addAll(transitions);
		all.addAll(moduleInstances);
		all.addAll(modulePins);
		return all.toArray(new Entity[all.size()]);
	}

	/** A place or module pin of this net. */
	public Place findPlaceById(String id) {
		for(Place p : places) if(id.equals(p.getId())) return p;
		for(ModulePin p : modulePins) if(id.equals(p.getId())) return p;
		return null;
	}

	public Place findPlaceByName(String name) {
		for(Place p : places) if(name.equals(p.getName())) return p;
		for(ModulePin p : modulePins) if(name.equals(p.getName())) return p;
		return null;
	}

	public Transition findTransitionById(String id) {
		for(Transition t : transitions) if(id.equals(t.getId())) return t;
		return null;
	}

	public Transition findTransitionByName(String name) {
		for(Transition t : transitions) if(name.equals(t.getName())) return t;
		return null;
	}

	public Definition findDefinitionByName(String name) {
		for(Definition d : definitions) if(name.equals(d.getName())) return d;
		return null;
	}

	public Measure findMeasureByName(String name) {
		for(Measure m : measures) if(name.equals(m.getName())) return m;
		return null;
	}

	public ModuleInstance findModuleInstanceByName(String name) {
		for(ModuleInstance mi : moduleInstances) if(name.equals(mi.getName())) return mi;
		return null;
	}

	/** This net or an entity in it, in a replication or in a module implementation. */
	@Override
	public Entity findEntityById(String id) {
		Entity e = super.findEntityById(id);
		Iterator<Entity> it = iterateChildren();
		while(e == null && it.hasNext()) {
			Entity child = it.next();
			if(child instanceof NestedNamedEntity)
				e = ((NestedNamedEntity)child).findEntityById(id);
			else if(id.equals(child.getId()))
				e = child;
		}
		return e;
	}

	/** The slave place of that name, or null. */
	public Place getSlavePlaceByName(String slavename) {
		for(Place p : places) {
			if(p instanceof SlavePlaceImpl && p.getName().equals(slavename)) return p;
		}
		return null;
	}

	// ---------------------------------------------------------------- prepare, check, inline

	@Override
	public void prepare() {
		for(Place p : places) p.prepare();
		for(ModulePin p : modulePins) p.prepare();
		for(Transition t : transitions) t.prepare();
		for(Arc a : arcs) a.prepare();
		for(Definition d : definitions) d.prepare();
		for(Measure m : measures) m.prepare();
		for(ModuleInstance mi : moduleInstances) mi.prepare();
	}

	/**
	 * The errors of the children, invalid and duplicate names (places, transitions
	 * and module instances, definitions and measures each share a name space) and
	 * orphan pins.
	 */
	@Override
	public List<NetError> check() {
		List<NetError> errors = super.check();
		errors.addAll(loadErrors);
		for(Place p : places) errors.addAll(p.check());
		for(ModulePin p : modulePins) errors.addAll(p.check());
		for(Transition t : transitions) errors.addAll(t.check());
		for(Arc a : arcs) errors.addAll(a.check());
		for(Definition d : definitions) errors.addAll(d.check());
		for(Measure m : measures) errors.addAll(m.check());
		for(ModuleInstance mi : moduleInstances) errors.addAll(mi.check());
		checkNames(places, errors);
		List<Entity> names = new ArrayList<Entity>(transitions);
		names.addAll(moduleInstances);
		checkNames(names, errors);
		names = new ArrayList<Entity>(definitions);
		names.addAll(measures);
		checkNames(names, errors);
		for(ModulePin pin : modulePins) {
			ModuleInstance inst = pin.getInstance();
			if(inst == null || !moduleInstances.contains(inst)
					|| !(Arrays.asList(inst.getInputPins()).contains(pin)
						|| Arrays.asList(inst.getOutputPins()).contains(pin)))
				errors.add(new OrphanModulePinError(pin));
		}
		return errors;
	}

	/**
	 * Reports invalid names and, for each repeated name, the entity against the first.
	 * Slave places (their master's name) and pins (their port's name) are left out.
	 */
	protected void checkNames(List<? extends Entity> entities, List<NetError> errors) {
		Map<String, Entity> seen = new HashMap<String, Entity>();
		for(Entity e : entities) {
			if(e instanceof SlavePlaceImpl || e instanceof ModulePin) continue;
			String n = nameOf(e);
			if(!isValidName(n))
				errors.add(new InvalidNameError(this, e, n));
			else if(seen.containsKey(n))
				errors.add(new DuplicateNameError(this, e, seen.get(n)));
			else
				seen.put(n, e);
		}
	}

	protected static String nameOf(Entity e) {
		if(e instanceof NestedNamedEntity) return ((NestedNamedEntity)e).getName();
		if(e instanceof Place) return ((Place)e).getName();
		return ((Transition)e).getName();
	}

	/**
	 * Replaces each module instance, here and in the replications, by a
	 * substitution transition of the instance's id holding a copy of its
	 * implementation, with new ids; its pins become places of this net.
	 */
	public void inline() {
		for(Transition t : new ArrayList<Transition>(transitions)) {
			if(t instanceof SubstitutionTransition) ((SubstitutionTransition)t).inline();
		}
		for(ModuleInstance inst : new ArrayList<ModuleInstance>(moduleInstances)) {
			SubstitutionTransition st = inst.toSubstitutionTransition();
			st.setId(inst.getId());
			st.fixEntityIds();
			moduleInstances.remove(inst);
			addTransition(st);
			for(ModulePin pin : new ArrayList<ModulePin>(modulePins)) {
				if(pin.getInstance() == inst) {
					modulePins.remove(pin);
					pin.setInlined();
					places.add(pin);
				}
			}
		}
	}

	/** Gives every child a new id, slave places their master's again. */
	public void fixEntityIds() {
		Iterator<Entity> it = iterateChildren();
		while(it.hasNext()) it.next().setId(SCPNet.getNewId());
		for(Place p : places) {
			if(p instanceof SlavePlaceImpl && ((SlavePlaceImpl)p).getMaster() != null)
				p.setId(((SlavePlaceImpl)p).getMaster().getId());
		}
		for(Transition t : transitions) {
			if(t instanceof SubstitutionTransition) ((SubstitutionTransition)t).fixEntityIds();
		}
	}

	// ---------------------------------------------------------------- XML

	/**
	 * Reads the contents of a <code>&lt;net&gt;</code> element: first everything
	 * but pins and arcs, then the pins, then the arcs, so that these find their ends.
	 */
	protected void loadXml(Element netElem) {
		if(netElem.getAttribute("id").length() > 0) setId(netElem.getAttribute("id"));
		Element label = XmlHelper.getElement(netElem, "label");
		if(label != null && (getName() == null || getName().length() == 0))
			setName(label.getAttribute("text"));
		List<Element> children = XmlHelper.getElements(netElem);
		for(Element e : children) loadElement(e);
		for(Element e : children) {
			if(e.getNodeName().equals("pin")) loadPin(e);
		}
		for(Element e : children) {
			if(e.getNodeName().equals("arc")) loadArc(e);
		}
	}

	/** Loads one child element of a net other than a pin or an arc. */
	protected void loadElement(Element e) {
		String tag = e.getNodeName();
		if(tag.equals("place")) addPlace(e);
		else if(tag.equals("immediateTransition")) addTransition(new ImmediateTransition(e));
		else if(tag.equals("timedTransition")) addTransition(new TimedTransition(e));
		else if(tag.equals("substitutionTransition")) addTransition(new SubstitutionTransition(this, e));
		else if(tag.equals("definition")) addDefinition(new Definition(e));
		else if(tag.equals("measure")) addMeasure(new Measure(e));
		else if(tag.equals("moduleInstance")) addModuleInstance(new ModuleInstance(e));
	}

	/** Adds the place that the element describes. */
	protected void addPlace(Element elem) {
		addPlace(new PlaceImpl(elem));
	}

	private void loadPin(Element e) {
		ModuleInstance inst = null;
		for(ModuleInstance mi : moduleInstances) {
			if(mi.getId().equals(e.getAttribute("instance"))) inst = mi;
		}
		Element label = XmlHelper.getElement(e, "label");
		ModulePin pin = new ModulePin(label == null ? null : label.getAttribute("text"), inst);
		if(e.getAttribute("id").length() > 0) pin.setId(e.getAttribute("id"));
		pin.setPos(XmlHelper.getElement(e, "graphics"));
		if(inst != null) {
			if("out".equals(e.getAttribute("direction"))) inst.addOutputPin(pin);
			else inst.addInputPin(pin);
		}
		addModulePin(pin);
	}

	/**
	 * Connects a place (or pin) and a transition; the direction follows from which
	 * end is the transition. An unknown place is reported as undefined.
	 */
	private void loadArc(Element e) {
		String source = e.getAttribute("source");
		String target = e.getAttribute("target");
		String inscr = attr(e, "inscription");
		Transition ts = findTransitionById(source);
		Transition tt = findTransitionById(target);
		if(ts == null && tt == null)
			throw new XMLException("Arc " + e.getAttribute("id") + " connects no transition");
		Place p = findPlaceById(ts == null ? source : target);
		if(p == null) {
			loadErrors.add(new UndefinedPlacenameError(this, ts == null ? source : target));
			return;
		}
		Arc arc;
		if(tt != null) {
			InputArc in = new InputArc(this, p, tt, inscr);
			tt.addInputArc(in);
			p.addOutputArc(in);
			arc = in;
		} else {
			OutputArc out = new OutputArc(this, ts, p, inscr);
			ts.addOutputArc(out);
			p.addInputArc(out);
			arc = out;
		}
		if(e.getAttribute("id").length() > 0) arc.setId(e.getAttribute("id"));
		addArc(arc);
	}

	/** A document with this net as its root element. */
	public Document getXMLDocument() {
		Document doc = XmlHelper.documentBuilder().newDocument();
		doc.appendChild(toNetElement(doc));
		return doc;
	}

	/**
	 * This net as a <code>&lt;net id netclass="SCPN"&gt;</code> element: places,
	 * transitions, arcs, measures, definitions, module instances, pins.
	 */
	public Element toNetElement(Document doc) {
		Element elem = doc.createElement("net");
		setAttr(elem, "id", getId());
		elem.setAttribute("netclass", "SCPN");
		if(getName() != null && getName().length() > 0) {
			Element label = doc.createElement("label");
			label.setAttribute("text", getName());
			elem.appendChild(label);
		}
		writeContents(doc, elem);
		return elem;
	}

	protected void writeContents(Document doc, Element elem) {
		for(Place p : places) elem.appendChild(p.toXML(doc));
		for(Transition t : transitions) elem.appendChild(t.toXML(doc));
		for(Arc a : arcs) elem.appendChild(a.toXML(doc));
		for(Measure m : measures) elem.appendChild(m.toXML(doc));
		for(Definition d : definitions) elem.appendChild(d.toXML(doc));
		for(ModuleInstance mi : moduleInstances) elem.appendChild(instanceToXML(doc, mi));
		for(ModulePin pin : modulePins) elem.appendChild(pin.toXML(doc));
	}

	/**
	 * <code>&lt;moduleInstance id module implementation&gt;</code> with label,
	 * graphics and a <code>&lt;parameterValue name value&gt;</code> per value given.
	 */
	static Element instanceToXML(Document doc, ModuleInstance mi) {
		Element elem = doc.createElement("moduleInstance");
		elem.setAttribute("id", mi.getId());
		if(mi.getModule() != null) {
			elem.setAttribute("module", mi.getModule().getName());
			if(mi.getModule().iterateImplementations().hasNext())
				elem.setAttribute("implementation", mi.getImplementation().getName());
		}
		Element label = doc.createElement("label");
		label.setAttribute("text", mi.getName());
		elem.appendChild(label);
		if(mi.hasPos()) {
			Element g = doc.createElement("graphics");
			g.setAttribute("x", String.valueOf(mi.getX()));
			g.setAttribute("y", String.valueOf(mi.getY()));
			elem.appendChild(g);
		}
		if(mi.getModule() != null) {
			Iterator<Parameter> it = mi.getModule().iterateParameters();
			while(it.hasNext()) {
				Parameter param = it.next();
				ParameterValue value = mi.getValues().get(param);
				if(value == null) continue;
				Element ve = doc.createElement("parameterValue");
				ve.setAttribute("name", param.getName());
				ve.setAttribute("value", value.getRawValue());
				elem.appendChild(ve);
			}
		}
		return elem;
	}
}
