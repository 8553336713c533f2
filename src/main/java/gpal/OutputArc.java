/*
 * An arc from a transition to a place, whose inscription is parsed into an OutputInscription that
 * is prepared and checked with the arc. getCopy rebuilds the arc in another net by finding its
 * ends there by id.
 */
package gpal;

import gpal.errors.NetError;
import gpal.parsers.expr.OutputInscription;

import java.util.List;

/**
 * An arc from a transition to a place; its inscription says which tokens are put.
 */
public class OutputArc extends Arc {
	private OutputInscription outputInscription;

	public OutputArc(Net net, Transition transition, Place place, String inscription) {
		// The superclass takes the place before the transition, the reverse of this constructor's
		// order.
		super(net, place, transition, inscription);
		outputInscription = new OutputInscription(this, inscription);
	}

	public OutputInscription getOutputInscription() {
		return outputInscription;
	}

	@Override
	public void prepare() {
		outputInscription.prepare();
	}

	@Override
	public List<NetError> check() {
		List<NetError> errors = super.check();
		outputInscription.check(errors);
		return errors;
	}

	public Arc getCopy(Net net) {
		// Both ends must already be in the target net under the same ids. The copy registers
		// itself with both ends.
		OutputArc copy = new OutputArc(net, net.findTransitionById(transition.getId()),
				net.findPlaceById(place.getId()), inscription);
		copy.id = id;
		copy.transition.addOutputArc(copy);
		copy.place.addInputArc(copy);
		return copy;
	}

	protected Entity getSource() {
		return transition;
	}

	protected Entity getTarget() {
		return place;
	}
}
