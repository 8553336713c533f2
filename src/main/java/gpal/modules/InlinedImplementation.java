package gpal.modules;

import gpal.ParameterValueContainer;
import gpal.Place;
import gpal.Replication;
import gpal.SlavePlaceImpl;
import gpal.SubstitutionTransition;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * The copy of a module implementation that replaces a module instance. Its ports
 * become slaves of the instance's pins, and its parameters take the instance's values.
 */
public class InlinedImplementation extends Replication {
	private ModuleInstance instance;
	/** The slave places standing for the ports, by the ports' ids. */
	private Map<String, Place> portSlaves = new HashMap<String, Place>();

	public InlinedImplementation(ModuleInstance instance, SubstitutionTransition subTrans) {
		super(subTrans);
		this.instance = instance;
	}

	/** Loads the implementation's copy as saved, the instance read from the element before it. */
	public InlinedImplementation(ModuleInstance instance, SubstitutionTransition subTrans, Element element, int replIndex) {
		super(subTrans, element, replIndex);
		this.instance = instance;
	}

	public ModuleInstance getInstance() {
		return instance;
	}

	/**
	 * A copied port becomes a slave of the instance's pin of the same name, or a
	 * plain place if the instance has no such pin.
	 */
	@Override
	public void addPlace(Place place) {
		if(!(place instanceof ModulePort)) {
			super.addPlace(place);
			return;
		}
		ModulePort port = (ModulePort)place;
		ModulePort extPort = instance.getModule().getPortById(port.getId());
		ModulePin pin = null;
		for(ModulePin p : instance.getInputPins()) if(extPort != null && p.getName().equals(extPort.getName())) pin = p;
		for(ModulePin p : instance.getOutputPins()) if(extPort != null && p.getName().equals(extPort.getName())) pin = p;
		if(pin == null) {
			super.addPlace(port.getPlace());
			return;
		}
		SlavePlaceImpl slave = new SlavePlaceImpl(pin, null);
		if(port.hasPos()) slave.setPos(port.getX(), port.getY());
		portSlaves.put(port.getId(), slave);
		super.addPlace(slave);
	}

	@Override
	public Place findPlaceById(String id) {
		Place p = portSlaves.get(id);
		return p != null ? p : super.findPlaceById(id);
	}

	@Override
	protected Replication getEmptyCloneShell(SubstitutionTransition newSubTrans) {
		return new InlinedImplementation(instance, newSubTrans);
	}

	/** Reads the instance's values first: a loaded instance has none before. */
	@Override
	public void prepare() {
		instance.prepare();
		super.prepare();
	}

	@Override
	public ParameterValueContainer getValues() {
		return instance.getValues();
	}

	@Override
	public ParameterValueContainer getParentValues() {
		return instance.getParentValues();
	}
}
