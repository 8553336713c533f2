package gpal.modules;

import gpal.Place;

/**
 * An input port as the module declares it, seen from the net that holds the module.
 */
public class ExternalInputPort extends ModulePort {
	private Module module;

	public ExternalInputPort(Module module, Place place) {
		super(place);
		this.module = module;
	}

	public Module getModule() {
		return module;
	}

	public Place getCopy() {
		return new ExternalInputPort(module, place.getCopy());
	}
}
