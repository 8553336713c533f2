package gpal;

import gpal.errors.NetError;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A transition of a net: immediate, timed or substitution.
 */
public interface Transition extends Entity {
	String getName();

	int countArcs();

	void addInputArc(InputArc arc);

	void addOutputArc(OutputArc arc);

	Net getParentNet();

	void setParentNet(Net net);

	/** A copy with the same id that belongs to the given net, without arcs. */
	Transition getCopy(Net net);

	Element toXML(Document doc);

	void prepare();

	List<NetError> check();
}
