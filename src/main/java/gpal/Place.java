package gpal;

import gpal.errors.NetError;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A place of a net: a plain place, a slave of a place in an enclosing net, a
 * module port or a module pin.
 */
public interface Place extends Entity {
	String getName();

	/** The tokentype, or null before prepare or when its name is undefined. */
	Tokentype getTokentype();

	int countArcs();

	/** Registers an arc that puts tokens on this place. */
	void addInputArc(OutputArc arc);

	/** Registers an arc that takes tokens from this place. */
	void addOutputArc(InputArc arc);

	Net getParentNet();

	void setParentNet(Net net);

	Place getCopy();

	Element toXML(Document doc);

	void prepare();

	List<NetError> check();
}
