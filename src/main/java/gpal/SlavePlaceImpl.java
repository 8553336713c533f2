package gpal;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A place in a replication that stands for a place of the enclosing net (its
 * master): it has the master's id, name and tokentype, and its own position and arcs.
 */
public class SlavePlaceImpl extends NestedNamedEntity implements Place {
	private Place master;
	private List<OutputArc> inputArcs = new ArrayList<OutputArc>();
	private List<InputArc> outputArcs = new ArrayList<InputArc>();

	public SlavePlaceImpl(Place master, Element graphics) {
		this.master = master;
		this.id = master.getId();
		setPos(graphics);
	}

	public Place getMaster() {
		return master;
	}

	public void setMaster(Place master) {
		this.master = master;
	}

	@Override
	public String getName() {
		return master.getName();
	}

	public Tokentype getTokentype() {
		return master.getTokentype();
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

	public Place getCopy() {
		SlavePlaceImpl copy = new SlavePlaceImpl(master, null);
		copy.id = id;
		copy.x = x;
		copy.y = y;
		copy.hasPos = hasPos;
		return copy;
	}

	/** Written as a place with the master's id, which makes it a slave again on loading. */
	public Element toXML(Document doc) {
		return createElement(doc, "place");
	}

	@Override
	public String getDisplayTitle() {
		return "Place \"" + getName() + "\"";
	}
}
