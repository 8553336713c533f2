package gpal;

import org.w3c.dom.Element;

/**
 * A named expression whose value the simulation records:
 * <code>&lt;measure id expression&gt;</code>.
 */
public class Measure extends Definition {

	public Measure(String name, String expression) {
		super(name, expression);
	}

	public Measure(Element elem) {
		super(elem);
	}

	@Override
	public Definition getCopy(Net net) {
		return copyCommon(new Measure(name, expression), net);
	}

	@Override
	protected String getXmlTag() {
		return "measure";
	}
}
