package gpal;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Arcs, XML and copying common to all transitions.
 */
public abstract class AbstractTransition extends NestedNamedEntity implements Transition {
	protected List<InputArc> inputArcs = new ArrayList<InputArc>();
	protected List<OutputArc> outputArcs = new ArrayList<OutputArc>();

	public void addInputArc(InputArc arc) {
		inputArcs.add(arc);
	}

	public void addOutputArc(OutputArc arc) {
		outputArcs.add(arc);
	}

	public InputArc[] getInputArcs() {
		return inputArcs.toArray(new InputArc[inputArcs.size()]);
	}

	public OutputArc[] getOutputArcs() {
		return outputArcs.toArray(new OutputArc[outputArcs.size()]);
	}

	public int countArcs() {
		return inputArcs.size() + outputArcs.size();
	}

	/** A suffix for the generated C++ class, unique in the net: name and id. */
	public String getClassname() {
		return (getName() + "_" + getId()).replaceAll("[^A-Za-z0-9_]", "_");
	}

	/** Copies id, name and position into the copy. */
	protected <T extends AbstractTransition> T copyCommon(T copy, Net net) {
		copy.id = id;
		copy.name = name;
		copy.x = x;
		copy.y = y;
		copy.hasPos = hasPos;
		copy.setParentNet(net);
		return copy;
	}

	/** The element name of this kind of transition. */
	protected abstract String getXmlTag();

	public Element toXML(Document doc) {
		return createElement(doc, getXmlTag());
	}

	@Override
	public String getDisplayTitle() {
		return "Transition \"" + getName() + "\"";
	}
}
