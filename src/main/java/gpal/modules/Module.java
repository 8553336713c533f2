/*
 * Models a module read from an XML element: its label, its direct parameter children, and one
 * ModuleImplementation per direct net child, with external input and output ports added afterwards
 * from places. Ports live in one combined list used for lookup by id or name, and in separate
 * input and output lists used for iteration. check and prepare walk the parameters, ports and
 * implementations and delegate to each of them. updateXmlElement writes the current parameters
 * back into the same element the constructor parsed.
 */
package gpal.modules;

import gpal.Entity;
import gpal.NestedNamedEntity;
import gpal.Parameter;
import gpal.ParameterContainer;
import gpal.Parameterizable;
import gpal.Place;
import gpal.errors.DuplicateNameError;
import gpal.errors.NetError;
import gpal.exceptions.XMLException;
import gpal.util.XmlHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** 
 * Contains a set of input and output Places and one or several Implementation(s)
 */
public class Module extends NestedNamedEntity implements Parameterizable {
	/**
	 * Holds every port in insertion order; each port added here also goes into exactly one of
	 * inputPorts or outputPorts, so the three lists must be kept in step.
	 */
	protected List<ModulePort> ports = new ArrayList<ModulePort>();
	protected List<ModulePort> inputPorts = new ArrayList<ModulePort>();
	protected List<ModulePort> outputPorts = new ArrayList<ModulePort>();
	protected List<ModuleImplementation> implementations = new ArrayList<ModuleImplementation>();
	protected ParameterContainer parameters;
	/**
	 * The source element is kept so updateXmlElement can rewrite its parameter children later.
	 */
	private Element element = null;
	
	public Module(Element element) {
		this.element = element;
		setId(element.getAttribute("id"));
		// The container must exist before the parameter loop below, because addParameter delegates
		// to it.
		this.parameters = new ParameterContainer(this); 
		Element labelElem = XmlHelper.getElement(element, "label");
		// A module without a label cannot be named, so parsing fails with an XMLException that
		// names the module id.
		if(labelElem == null) {
			throw new XMLException("Missing <label> for Module "+getId());
		}
		setName(labelElem.getAttribute("text"));
		NodeList nl = element.getChildNodes();
		Node node;
		for(int idx=0; idx<nl.getLength(); idx++) {
			node = nl.item(idx);
			// getChildNodes yields only direct children, so parameter elements nested deeper are
			// ignored.
			if(node.getNodeType()==Node.ELEMENT_NODE && node.getNodeName().equals("parameter")) {
				Parameter param = new Parameter(this, (Element)node);
				addParameter(param);
			}
		}
		// load implementations
		nl = element.getChildNodes();
		// Each implementation gets its ordinal among the net children, e.g. the third net gets
		// index 2; ModuleImplementation uses it in its path.
		int implCount = 0;
		for(int idx=0; idx<nl.getLength(); idx++) {
			node = nl.item(idx);
			if(node.getNodeType()==Node.ELEMENT_NODE && node.getNodeName().equals("net")) {
				implementations.add(new ModuleImplementation(this, (Element)node, implCount++));
			}
		}
	}
	
	/**
	 * ModuleImplementation.addPlace looks ports up by id through getPortById to decide whether a
	 * place becomes an internal port, so ports added after a place was added do not affect that
	 * place.
	 */
	public void addInputPort(Place place) {
		ModulePort port = new ExternalInputPort(this, place);
		ports.add(port);
		inputPorts.add(port);
	}
	
	public void addOutputPort(Place place) {
		ModulePort port = new ExternalOutputPort(this, place);
		ports.add(port);
		outputPorts.add(port);
	}
	
	@Override
	public String getDisplayTitle() {
		return "Module \""+name+"\"";
	}
	
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("Module[name: ").append(name);
		// Empty sections are left out, e.g. "Module[name: M; IN: a, b; OUT: c; parameters: p]", or
		// just "Module[name: M]" with no ports or parameters.
		if(inputPorts.size()>0) {
			buf.append("; IN: ");
			for(int idx=0; idx<inputPorts.size(); idx++) {
				if(idx>0) buf.append(", ");
				buf.append(inputPorts.get(idx).getName());
			}
		}
		if(outputPorts.size()>0) {
			buf.append("; OUT: ");
			for(int idx=0; idx<outputPorts.size(); idx++) {
				if(idx>0) buf.append(", ");
				buf.append(outputPorts.get(idx).getName());
			}
		}
		if(!parameters.isEmpty()) {
			buf.append("; parameters: ");
			Iterator<Parameter> it = parameters.iterateParameters();
			Parameter param;
			while(it.hasNext()) {
				param = it.next();
				buf.append(param.getName());
				if(it.hasNext()) buf.append(", ");
			}
		}
		buf.append("]");
		return buf.toString();
	}
	
	public Iterator<ModulePort> iteratePorts() {
		return ports.iterator();
	}
	
	public Iterator<ModulePort> iterateInputPorts() {
		return inputPorts.iterator();
	}
	
	public Iterator<ModulePort> iterateOutputPorts() {
		return outputPorts.iterator();
	}
	
	/**
	 * Linear scan over all ports that returns the first id match, or null if none matches.
	 */
	public ModulePort getPortById(String id) {
		Iterator<ModulePort> it = iteratePorts();
		ModulePort port;
		while(it.hasNext()) {
			port = it.next();
			if(port.getId().equals(id)) return port;
		}
		return null;
	}
	
	/**
	 * Same scan as getPortById but compares names; if two ports share a name, the earlier-added
	 * one wins.
	 */
	public ModulePort getPortByName(String portname) {
		Iterator<ModulePort> it = iteratePorts();
		ModulePort port;
		while(it.hasNext()) {
			port = it.next();
			if(port.getName().equals(portname)) return port;
		}
		return null;
	}
	
	/**
	 * Returns the ModuleImplementation with the given name, or null if no such
	 * implementation is found.
	 */
	public ModuleImplementation getImplementationByName(String implname) {
		Iterator<ModuleImplementation> it = iterateImplementations();
		ModuleImplementation impl;
		while(it.hasNext()) {
			impl = it.next();
			if(impl.getName().equals(implname)) return impl;
		}
		return null;
	}

	public Iterator<ModuleImplementation> iterateImplementations() {
		return implementations.iterator();
	}
	
	public void addParameter(Parameter param) {
		parameters.addParameter(param);
	}
	
	public void removeParameter(int n) {
		parameters.removeParameter(n);
	}
	
	public Iterator<Parameter> iterateParameters() {
		return parameters.iterateParameters();
	}

	public Parameter[] getParameters() {
		return parameters.getParameters();
	}
	
	public Parameter getParameter(String paramname) {
		return parameters.getParameter(paramname);
	}

	/**
	 * Replaces all existing parameter children with one element per current parameter, in
	 * container order, so added and removed parameters are both reflected.
	 */
	public void updateXmlElement() {
		if(element == null) {
			throw new IllegalStateException(
				"Module.updateXmlElement while element==null. Do not do that!");
		}
		// remove parameter Elements
		NodeList nl = element.getChildNodes();
		Node node;
		// Iterates backwards because the NodeList is live: removing while going forward would
		// shift the next node into the current index and skip it.
		for(int idx=nl.getLength()-1; idx>=0; idx--) {
			node = nl.item(idx);
			if(node.getNodeType()==Node.ELEMENT_NODE && node.getNodeName().equals("parameter")) {
				element.removeChild(node);
			}
		}
		// add parameter Elements
		Document doc = element.getOwnerDocument();
		Iterator<Parameter> it = iterateParameters();
		Parameter param;
		Element paramElem;
		while(it.hasNext()) {
			param = it.next();
			paramElem = doc.createElement("parameter");
			paramElem.setAttribute("name", param.getName());
			// These attributes are written so that the Parameter(Module, Element) constructor can
			// read them back on the next load.
			paramElem.setAttribute("dataType", param.getType().getName());
			paramElem.setAttribute("description", param.getDescription());
			paramElem.setAttribute("defaultValue", param.getDefaultValueStr());
			element.appendChild(paramElem);
		}
	}
	
	@Override
	public List<NetError> check() {
		List<NetError> errors = super.check();
		Iterator<ModulePort> it = iterateInputPorts();
		ModulePort port;
		while(it.hasNext()) {
			port = it.next();
			errors.addAll(port.check());
		}
		it = iterateOutputPorts();
		while(it.hasNext()) {
			port = it.next();
			errors.addAll(port.check());
		}
		// The first implementation seen with a name is remembered, and each later one with the
		// same name adds a DuplicateNameError paired with that first one. For example, names A, B,
		// A produce one error, for the third against the first.
		Iterator<ModuleImplementation> it2 = iterateImplementations();
		ModuleImplementation impl, impl2;
		Map<String, ModuleImplementation> hash
			= new HashMap<String, ModuleImplementation>();
		while(it2.hasNext()) {
			impl = it2.next();
			errors.addAll(impl.check());
			impl2 = hash.get(impl.getName());
			if(impl2==null) {
				hash.put(impl.getName(), impl);
			} else {
				errors.add(new DuplicateNameError(this, impl, hash.get(impl.getName())));
			}
		}
		// check parameters last
		parameters.check(errors);
		return errors;
	}
	
	@Override
	public void prepare() {
		// Order is superclass, then parameters, input ports, output ports, and finally
		// implementations.
		super.prepare();
		Iterator<Parameter> it = iterateParameters();
		while(it.hasNext()) {
			it.next().prepare();
		}
		Iterator<ModulePort> it2 = iterateInputPorts();
		while(it2.hasNext()) {
			it2.next().prepare();
		}
		it2 = iterateOutputPorts();
		while(it2.hasNext()) {
			it2.next().prepare();
		}
		Iterator<ModuleImplementation> it3 = iterateImplementations();
		while(it3.hasNext()) {
			it3.next().prepare();
		}
	}
	
	@Override
	public Entity findEntityById(String id) {
		// Checks this module's own id first, then searches each implementation in list order;
		// ports are not searched here.
		if(getId()!=null && getId().equals(id)) return this;
		for(int idx = 0; idx < implementations.size(); idx++) {
			ModuleImplementation impl = implementations.get(idx);
			Entity child = impl.findEntityById(id); 
			if(child!=null) return child;
		}
		return null;
	}
	
	/**
	 * The ModuleInstance(Module, String) constructor picks the first implementation, so calling
	 * this on a module with no implementations throws NoSuchElementException.
	 */
	public ModuleInstance createInstance(String instanceName) {
		ModuleInstance instance = new ModuleInstance(this, instanceName);
		return instance;
	}

	/**
	 * Returns true if every ModuleImplementation contains a Definition with
	 * the given name.
	 */
	public boolean hasDefinition(String defname) {
		// With no implementations the loop never runs and the result is true.
		Iterator<ModuleImplementation> it = iterateImplementations();
		ModuleImplementation impl;
		while(it.hasNext()) {
			impl = it.next();
			if(impl.findDefinitionByName(defname)==null) return false;
		}
		return true;
	}
}
