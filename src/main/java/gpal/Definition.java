/*
 * Keeps a named expression both as source text, which toXML writes and getCopy reuses, and as a
 * GeneralExpression that may refer to places and definitions; prepare() and check() pass through
 * to that expression.
 */
package gpal;

import gpal.errors.NetError;
import gpal.parsers.expr.ExpressionContainer;
import gpal.parsers.expr.GeneralExpression;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A named expression: <code>&lt;definition id expression&gt;</code>.
 */
public class Definition extends NestedNamedEntity {
	protected String expression;
	protected GeneralExpression expr;

	public Definition(String name, String expression) {
		this.name = name;
		this.expression = expression;
		this.expr = new GeneralExpression(this, "expression", expression,
				ExpressionContainer.PLACE_REFS | ExpressionContainer.DEFINITION_REFS);
	}

	/**
	 * Passes a null name; loadCommon, run after the expression is built, reads the shared
	 * attributes of the element.
	 */
	public Definition(Element elem) {
		this(null, attr(elem, "expression"));
		loadCommon(elem);
	}

	public GeneralExpression getExpression() {
		return expr;
	}

	@Override
	public void prepare() {
		expr.prepare();
	}

	@Override
	public List<NetError> check() {
		List<NetError> errors = super.check();
		expr.check(errors);
		return errors;
	}

	/**
	 * Copies id and position but not the name, which the copy's constructor already received; the
	 * expression is parsed anew from its text rather than shared.
	 */
	protected <T extends Definition> T copyCommon(T copy, Net net) {
		copy.id = id;
		copy.x = x;
		copy.y = y;
		copy.hasPos = hasPos;
		copy.setParentNet(net);
		return copy;
	}

	public Definition getCopy(Net net) {
		return copyCommon(new Definition(name, expression), net);
	}

	protected String getXmlTag() {
		return "definition";
	}

	public Element toXML(Document doc) {
		Element elem = createElement(doc, getXmlTag());
		setAttr(elem, "expression", expression);
		return elem;
	}

	@Override
	public String getDisplayTitle() {
		return getClass().getSimpleName() + " \"" + getName() + "\"";
	}
}
