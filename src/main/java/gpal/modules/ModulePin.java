package gpal.modules;

import gpal.InputArc;
import gpal.NestedNamedEntity;
import gpal.OutputArc;
import gpal.Place;
import gpal.PlaceImpl;
import gpal.Tokentype;
import gpal.errors.InvalidPinNameError;
import gpal.errors.NetError;
import gpal.errors.NotAnInputPortError;
import gpal.errors.NotAnOutputPortError;
import gpal.errors.TokentypeMismatchError;
import gpal.errors.TooManyInputArcsError;
import gpal.errors.TooManyOutputArcsError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The place in the enclosing net that connects to the port of a module instance of
 * the same name: <code>&lt;pin id instance direction="in|out"&gt;</code> with the
 * port name as label. After inlining it is a plain place of that net.
 */
public class ModulePin extends NestedNamedEntity implements Place {
	private ModuleInstance instance;
	private List<OutputArc> inputArcs = new ArrayList<OutputArc>();
	private List<InputArc> outputArcs = new ArrayList<InputArc>();
	private boolean inlined = false;

	public ModulePin(String name, ModuleInstance instance) {
		this.name = name;
		this.instance = instance;
	}

	public ModuleInstance getInstance() {
		return instance;
	}

	public boolean isInputPin() {
		return instance != null && Arrays.asList(instance.getInputPins()).contains(this);
	}

	/** The port of the instance's module that this pin connects to, or null. */
	public ModulePort getPort() {
		if(instance == null || instance.getModule() == null) return null;
		return instance.getModule().getPortByName(getName());
	}

	/** Marks the pin as a place of its net, after its instance was inlined. */
	public void setInlined() {
		inlined = true;
	}

	public Tokentype getTokentype() {
		ModulePort port = getPort();
		return port == null ? null : port.getTokentype();
	}

	public void addInputArc(OutputArc arc) {
		inputArcs.add(arc);
	}

	public void addOutputArc(InputArc arc) {
		outputArcs.add(arc);
	}

	public int countArcs() {
		return inputArcs.size() + outputArcs.size();
	}

	/**
	 * The port must exist, have the pin's direction and, in the chosen
	 * implementation, the same tokentype; at most one arc may lead to the pin and
	 * one from it.
	 */
	@Override
	public List<NetError> check() {
		List<NetError> errors = super.check();
		if(instance == null || instance.getModule() == null) return errors;
		ModulePort port = getPort();
		if(port == null) {
			errors.add(new InvalidPinNameError(instance, this));
		} else {
			if(isInputPin() && !(port instanceof ExternalInputPort))
				errors.add(new NotAnInputPortError(instance, this));
			if(!isInputPin() && !(port instanceof ExternalOutputPort))
				errors.add(new NotAnOutputPortError(instance, this));
			if(instance.getModule().iterateImplementations().hasNext()) {
				Place internal = instance.getImplementation().findPlaceById(port.getId());
				if(internal != null && internal.getTokentype() != null && port.getTokentype() != null
						&& internal.getTokentype() != port.getTokentype())
					errors.add(new TokentypeMismatchError(instance, this,
							internal.getTokentype(), port.getTokentype()));
			}
		}
		if(inputArcs.size() > 1)
			errors.add(new TooManyInputArcsError(instance, this));
		if(outputArcs.size() > 1)
			errors.add(new TooManyOutputArcsError(instance, this));
		return errors;
	}

	/** A copy is a plain place, as pins are copied only once inlined. */
	public Place getCopy() {
		Tokentype tt = getTokentype();
		PlaceImpl copy = new PlaceImpl(getName(), tt == null ? null : tt.getName(), null, null, null, null);
		copy.setId(getId());
		if(hasPos()) copy.setPos(getX(), getY());
		return copy;
	}

	public Element toXML(Document doc) {
		if(inlined) {
			Element elem = createElement(doc, "place");
			Tokentype tt = getTokentype();
			if(tt != null) elem.setAttribute("tokentype", tt.getName());
			return elem;
		}
		Element elem = createElement(doc, "pin");
		if(instance != null) elem.setAttribute("instance", instance.getId());
		elem.setAttribute("direction", isInputPin() ? "in" : "out");
		return elem;
	}

	@Override
	public String getDisplayTitle() {
		return "Pin \"" + getName() + "\"";
	}
}
