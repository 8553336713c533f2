/*
 * Holds the priority and weight of a transition as text and, when given, as parsed expressions;
 * priority may use definitions and numbers, weight also place references. prepare() and check()
 * skip an absent expression, and getCopy rebuilds both from the text.
 */
package gpal;

import gpal.errors.NetError;
import gpal.parsers.expr.ExpressionContainer;
import gpal.parsers.expr.GeneralExpression;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A transition that fires without delay:
 * <code>&lt;immediateTransition id priority weight&gt;</code>.
 */
public class ImmediateTransition extends AbstractTransition {
	private String priority;
	private String weight;
	private GeneralExpression priorityExpr;
	private GeneralExpression weightExpr;

	public ImmediateTransition(String name, String priority, String weight) {
		this.name = name;
		this.priority = priority;
		this.weight = weight;
		// An unset priority or weight leaves its expression null, so getPriority and getWeight may
		// return null.
		if(PlaceImpl.isSet(priority))
			priorityExpr = new GeneralExpression(this, "priority", priority,
					ExpressionContainer.DEFINITION_REFS | ExpressionContainer.NUMBER);
		if(PlaceImpl.isSet(weight))
			weightExpr = new GeneralExpression(this, "weight", weight, ExpressionContainer.PLACE_REFS
					| ExpressionContainer.DEFINITION_REFS | ExpressionContainer.NUMBER);
	}

	public ImmediateTransition(Element elem) {
		// The name starts as null and loadCommon then reads the common attributes from the
		// element.
		this(null, attr(elem, "priority"), attr(elem, "weight"));
		loadCommon(elem);
	}

	public GeneralExpression getPriority() {
		return priorityExpr;
	}

	public GeneralExpression getWeight() {
		return weightExpr;
	}

	@Override
	public void prepare() {
		if(priorityExpr != null) priorityExpr.prepare();
		if(weightExpr != null) weightExpr.prepare();
	}

	@Override
	public List<NetError> check() {
		List<NetError> errors = super.check();
		if(priorityExpr != null) priorityExpr.check(errors);
		if(weightExpr != null) weightExpr.check(errors);
		return errors;
	}

	public Transition getCopy(Net net) {
		return copyCommon(new ImmediateTransition(name, priority, weight), net);
	}

	protected String getXmlTag() {
		return "immediateTransition";
	}

	@Override
	public Element toXML(Document doc) {
		// The superclass creates the immediateTransition element with the common attributes;
		// priority and weight are then added from their raw text.
		Element elem = super.toXML(doc);
		setAttr(elem, "priority", priority);
		setAttr(elem, "weight", weight);
		return elem;
	}
}
