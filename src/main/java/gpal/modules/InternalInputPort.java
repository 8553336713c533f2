package gpal.modules;

import gpal.Place;

/**
 * The place of an implementation that has the id of an input port of its module.
 */
public class InternalInputPort extends ModulePort {
	private ModuleImplementation implementation;

	public InternalInputPort(ModuleImplementation implementation, Place place) {
		super(place);
		this.implementation = implementation;
	}

	public ModuleImplementation getImplementation() {
		return implementation;
	}

	public Module getModule() {
		return implementation.getModule();
	}

	public Place getCopy() {
		return new InternalInputPort(implementation, place.getCopy());
	}
}
