/*
 * An input arc whose inscription text is parsed into an InputInscription at construction;
 * prepare() and check() pass through to it.
 */
package gpal;

import gpal.errors.NetError;
import gpal.parsers.expr.InputInscription;

import java.util.List;

/**
 * An arc from a place to a transition; its inscription binds the tokens taken.
 */
public class InputArc extends Arc {
	private InputInscription inputInscription;

	public InputArc(Net net, Place place, Transition transition, String inscription) {
		super(net, place, transition, inscription);
		inputInscription = new InputInscription(this, inscription);
	}

	public InputInscription getInputInscription() {
		return inputInscription;
	}

	@Override
	public void prepare() {
		inputInscription.prepare();
	}

	@Override
	public List<NetError> check() {
		List<NetError> errors = super.check();
		inputInscription.check(errors);
		return errors;
	}

	public Arc getCopy(Net net) {
		// The ends are looked up by id in the target net, so that net must already hold the copied
		// place and transition; unlike the constructor, the copy registers itself with both ends.
		InputArc copy = new InputArc(net, net.findPlaceById(place.getId()),
				net.findTransitionById(transition.getId()), inscription);
		copy.id = id;
		copy.transition.addInputArc(copy);
		copy.place.addOutputArc(copy);
		return copy;
	}

	protected Entity getSource() {
		return place;
	}

	protected Entity getTarget() {
		return transition;
	}
}
