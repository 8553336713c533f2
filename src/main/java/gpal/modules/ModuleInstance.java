/*
 * Represents a use of a module inside a net, created either from an XML element that names the
 * module and implementation as strings, or directly from a Module object. For XML instances,
 * prepare resolves the module name through the parent net, parses the parameterValue children
 * once, and resolves the implementation name; check then reports whatever stayed unresolved.
 * getValues, setParameter and updateXmlElement all depend on the value container, so they need
 * prepare, or the direct constructor, to have run first. toSubstitutionTransition inlines the
 * chosen implementation by copying its contents into a new SubstitutionTransition.
 */
package gpal.modules;

import gpal.Arc;
import gpal.Definition;
import gpal.Measure;
import gpal.NestedNamedEntity;
import gpal.Parameter;
import gpal.ParameterValueContainer;
import gpal.Parameterized;
import gpal.Place;
import gpal.SCPNet;
import gpal.SubstitutionTransition;
import gpal.Transition;
import gpal.errors.ImplementationNotFoundError;
import gpal.errors.ModuleNotFoundError;
import gpal.errors.NetError;
import gpal.exceptions.XMLException;
import gpal.parsers.expr.ParameterValue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ModuleInstance extends NestedNamedEntity implements Parameterized {
	/**
	 * moduleStr and implementationStr hold the raw names from the XML attributes; they are
	 * resolved to objects only in prepare.
	 */
	protected String moduleStr;
	protected Module module = null;
	protected String implementationStr;
	protected ModuleImplementation implementation = null;
	protected List<ModulePin> outputPins = new ArrayList<ModulePin>();
	protected List<ModulePin> inputPins = new ArrayList<ModulePin>();
	private Element element = null;
	/**
	 * Stays null until prepare or the direct constructor sets it; getValues throws while it is
	 * null.
	 */
	private ParameterValueContainer parameterValues = null;
	
	public ModuleInstance(Element element) {
		setId(element.getAttribute("id"));
		this.element = element;
		moduleStr = element.getAttribute("module");
		implementationStr = element.getAttribute("implementation");
		// getElementsByTagName searches all descendants in document order, so a label nested
		// deeper can be picked if no direct one comes first.
		Element labelElem =
			(Element)element.getElementsByTagName("label").item(0);
		if(labelElem == null) {
			throw new XMLException("Missing <label> for ModuleInstance "+getId());
		}
		setName(labelElem.getAttribute("text"));
		setPos((Element)element.getElementsByTagName("graphics").item(0));
	}
	
	public ModuleInstance(Module module, String instanceName) {
		// This path gets a fresh id and leaves element null, so updateXmlElement throws for
		// instances created this way.
		super(SCPNet.getNewId(), instanceName);
		this.module = module;
		this.parameterValues = new ParameterValueContainer(module, this);
		// Takes the first implementation; a module with none makes next() throw
		// NoSuchElementException.
		this.implementation = module.iterateImplementations().next();
	}
	
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("ModuleInstance[name: ").append(getName()).append("; id: ").append(getId());
		if(module!=null) {
			buf.append("; module=").append(module.getName());
		}
		buf.append("]");
		return buf.toString();
	}

	public Module getModule() {
		return module;
	}

	public void addInputPin(ModulePin pin) {
		inputPins.add(pin);
	}
	
	public void addOutputPin(ModulePin pin) {
		outputPins.add(pin);
	}
	
	public ModulePin[] getInputPins() {
		return inputPins.toArray(new ModulePin[inputPins.size()]);
	}
	
	public Iterator<ModulePin> iterateInputPins() {
		return inputPins.iterator();
	}
	
	public ModulePin[] getOutputPins() {
		return outputPins.toArray(new ModulePin[outputPins.size()]);
	}
	
	public Iterator<ModulePin> iterateOutputPins() {
		return outputPins.iterator();
	}
	
	@Override
	public String getDisplayTitle() {
		return "Module instance \"" + name + "\"";
	}

	/**
	 * Retrieves the ModuleImplementation instance currently being used.
	 * In case no implementation is set explicitly, the first implementation
	 * instance is returned.
	 * 
	 * @return ModuleImplementation
	 */
	public ModuleImplementation getImplementation() {
		// The fallback is not stored, so implementation remains null for the caller of this
		// method.
		if(implementation != null) return implementation;
		return getModule().iterateImplementations().next();
	}
	
	public void setImplementation(ModuleImplementation implementation) {
		this.implementation = implementation;
	}
	
	@Override
	public void prepare() {
		super.prepare();
		// Resolves the module by name only once; parentNet must already be set before prepare is
		// called.
		if(module==null) {
			module = parentNet.findModuleByName(moduleStr);
		}
		if(module!=null) {
			// Values are parsed from XML only on the first prepare, and later calls reuse the
			// container. Directly constructed instances already have a container, so their null
			// element is never read here.
			if(parameterValues==null) {
				parameterValues = new ParameterValueContainer(module, this);
				NodeList nl = element.getChildNodes();
				Node node;
				for(int idx=0; idx<nl.getLength(); idx++) {
					node = nl.item(idx);
					if(node.getNodeType()==Node.ELEMENT_NODE && 
							node.getNodeName().equals("parameterValue")) 
					{
						Element elem = (Element)node;
						String rawValue = elem.getAttribute("value");
						// DOM returns an empty string for a missing attribute, so both an absent
						// value and a blank value leave the parameter unset.
						if(rawValue==null || rawValue.trim().length()==0) {
							continue;
						}
						parameterValues.set(elem.getAttribute("name"), 
								new ParameterValue(this, rawValue));
					}
				}
			}
			parameterValues.prepare();
			// If no implementation has the requested name, or the attribute was absent, this stays
			// null and check reports ImplementationNotFoundError.
			if(implementation==null) {
				implementation = module.getImplementationByName(implementationStr);
			}
		}
	}
	
	@Override
	public List<NetError> check() {
		List<NetError> errors = super.check();
		// Parameter values are checked only when the module resolved, since only then does prepare
		// create the container.
		if(module==null) {
			errors.add(new ModuleNotFoundError(this, moduleStr));
		} else {
			if(implementation==null) {
				errors.add(new ImplementationNotFoundError(this, implementationStr));
			}
			parameterValues.check(errors);
		}
		return errors;
	}
	
	/**
	 * Calls inline() on the shared implementation before copying it. Places are added to repl
	 * first; transitions, arcs, measures and definitions are copied with repl as their target.
	 */
	public SubstitutionTransition toSubstitutionTransition() {
		SubstitutionTransition subTrans = new SubstitutionTransition(getParentNet(), getName());
		InlinedImplementation repl = new InlinedImplementation(this, subTrans);
		subTrans.addReplication(repl);
		subTrans.setPos(getX(), getY());
		ModuleImplementation impl = getImplementation();
		impl.inline();
		Iterator<Place> it = impl.iteratePlaces();
		Place p, copy;
		while(it.hasNext()) {
			p = it.next();
			copy = p.getCopy();
			repl.addPlace(copy);
		}
		Iterator<Transition> it2 = impl.iterateTransitions();
		Transition t;
		while(it2.hasNext()) {
			t = it2.next();
			repl.addTransition(t.getCopy(repl));
		}
		Iterator<Arc> it3 = impl.iterateArcs();
		Arc a;
		while(it3.hasNext()) {
			a = it3.next();
			repl.addArc(a.getCopy(repl));
		}
		Iterator<Measure> it4 = impl.iterateMeasures();
		Measure m;
		while(it4.hasNext()) {
			m = it4.next();
			repl.addMeasure((Measure)m.getCopy(repl));
		}
		Iterator<Definition> it5 = impl.iterateDefinitions();
		Definition def;
		while(it5.hasNext()) {
			def = it5.next();
			repl.addDefinition(def.getCopy(repl));
		}
		// prepare runs only after every copied element has been added to the replication.
		subTrans.prepare();
		return subTrans;
	}
	
	public void updateXmlElement() {
		if(element == null) {
			throw new IllegalStateException(
				"ModuleInstance.updateXmlElement while element==null. Do not do that!");
		}
		// remove parameterValue Elements
		NodeList nl = element.getChildNodes();
		Node node;
		// Iterates backwards for the same live-NodeList reason as in Module.updateXmlElement.
		for(int idx=nl.getLength()-1; idx>=0; idx--) {
			node = nl.item(idx);
			if(node.getNodeType()==Node.ELEMENT_NODE && 
				node.getNodeName().equals("parameterValue")) 
			{
				element.removeChild(node);
			}
		}
		// add parameterValue Elements
		Document doc = element.getOwnerDocument();
		// Walks the module's declared parameters rather than the stored values, skipping
		// parameters with no value; getValues throws if prepare has not run.
		Iterator<Parameter> it = getModule().iterateParameters();
		Parameter param;
		ParameterValue value;
		Element valueElem;
		while(it.hasNext()) {
			param = it.next();
			value = getValues().get(param);
			if(value==null) continue;
			valueElem = doc.createElement("parameterValue");
			valueElem.setAttribute("name", param.getName());
			valueElem.setAttribute("value", value.getRawValue());
			element.appendChild(valueElem);
		}
	}
	
	public ParameterValueContainer getValues() {
		if(parameterValues==null) {
			throw new IllegalStateException("Called "+this+".getValues() prior to"
					+" .prepare()!");
		}
		return parameterValues;
	}
	
	/**
	 * Parent values come from the enclosing net, not from this instance's own container.
	 */
	public ParameterValueContainer getParentValues() {
		return getParentNet().getParentValues();
	}
	
	public void setParameter(String name, String value) {
		getValues().set(name, new ParameterValue(this, value));
	}
}
