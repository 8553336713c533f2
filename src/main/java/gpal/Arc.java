package gpal;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * An arc between a place and a transition:
 * <code>&lt;arc id source target inscription&gt;</code>, source and target being ids.
 * The constructors do not register the arc with its ends; the caller does.
 */
public abstract class Arc extends NestedNamedEntity {
	protected Place place;
	protected Transition transition;
	protected String inscription;

	protected Arc(Net net, Place place, Transition transition, String inscription) {
		this.parentNet = net;
		this.place = place;
		this.transition = transition;
		this.inscription = inscription;
		this.name = "";
	}

	public Place getPlace() {
		return place;
	}

	public Transition getTransition() {
		return transition;
	}

	public String getInscription() {
		return inscription;
	}

	/** The distance between the two ends. */
	public double getLength() {
		return Math.hypot(place.getX() - transition.getX(), place.getY() - transition.getY());
	}

	/** A copy in the given net, between that net's place and transition of the same ids. */
	public abstract Arc getCopy(Net net);

	protected abstract Entity getSource();

	protected abstract Entity getTarget();

	public Element toXML(Document doc) {
		Element elem = doc.createElement("arc");
		setAttr(elem, "id", getId());
		elem.setAttribute("source", getSource().getId());
		elem.setAttribute("target", getTarget().getId());
		setAttr(elem, "inscription", inscription);
		return elem;
	}

	@Override
	public String getDisplayTitle() {
		return "Arc from \"" + nameOf(getSource()) + "\" to \"" + nameOf(getTarget()) + "\"";
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + nameOf(getSource()) + " -> "
			+ nameOf(getTarget()) + "; id: " + getId() + "]";
	}

	private static String nameOf(Entity e) {
		return e instanceof Place ? ((Place)e).getName() : ((Transition)e).getName();
	}
}
