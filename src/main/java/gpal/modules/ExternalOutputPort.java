package gpal.modules;

import gpal.Place;

/**
 * An output port as the module declares it, seen from the net that holds the module.
 */
public class ExternalOutputPort extends ModulePort {
	private Module module;

	public ExternalOutputPort(Module module, Place place) {
		super(place);
		this.module = module;
	}

	public Module getModule() {
		return module;
	}

	public Place getCopy() {
		return new ExternalOutputPort(module, place.getCopy());
	}
}
