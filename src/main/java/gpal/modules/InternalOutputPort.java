package gpal.modules;

import gpal.Place;

/**
 * The place of an implementation that has the id of an output port of its module.
 */
public class InternalOutputPort extends ModulePort {
	private ModuleImplementation implementation;

	public InternalOutputPort(ModuleImplementation implementation, Place place) {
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
		return new InternalOutputPort(implementation, place.getCopy());
	}
}
