/*
 * Models a transition with a delay kept both as the written text and as a TimeFunction built from
 * it. prepare and check go to the TimeFunction, while copying and toXML use the text.
 */
package gpal;

import gpal.errors.NetError;
import gpal.parsers.expr.TimeFunction;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A transition that fires after a delay: <code>&lt;timedTransition id delay&gt;</code>.
 */
public class TimedTransition extends AbstractTransition {
	private String delay;
	private TimeFunction delayExpr;

	public TimedTransition(String name, String delay) {
		this.name = name;
		this.delay = delay;
		delayExpr = new TimeFunction(this, delay);
	}

	public TimedTransition(Element elem) {
		// The delay attribute is read first and no name is passed, then loadCommon runs on the
		// element.
		this(null, attr(elem, "delay"));
		loadCommon(elem);
	}

	public TimeFunction getDelay() {
		return delayExpr;
	}

	@Override
	public void prepare() {
		delayExpr.prepare();
	}

	@Override
	public List<NetError> check() {
		List<NetError> errors = super.check();
		delayExpr.check(errors);
		return errors;
	}

	public Transition getCopy(Net net) {
		// Built from the delay text, so the copy gets its own TimeFunction.
		return copyCommon(new TimedTransition(name, delay), net);
	}

	protected String getXmlTag() {
		return "timedTransition";
	}

	@Override
	public Element toXML(Document doc) {
		Element elem = super.toXML(doc);
		setAttr(elem, "delay", delay);
		return elem;
	}
}
