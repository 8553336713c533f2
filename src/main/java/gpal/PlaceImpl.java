/*
 * A place that keeps its XML attributes as raw strings and parses the capacity, watch and initial
 * marking into expression objects at construction. prepare must run after the place is in a net:
 * it resolves the tokentype name and prepares the expressions, and check then reports what is
 * still undefined. toXML and getCopy work from the raw strings, not from the parsed objects.
 */
package gpal;

import gpal.errors.NetError;
import gpal.errors.UndefinedTokentypeError;
import gpal.parsers.expr.ExpressionContainer;
import gpal.parsers.expr.GeneralExpression;
import gpal.parsers.expr.LogfileExpressionContainer;
import gpal.parsers.expr.Marking;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A place: <code>&lt;place id tokentype capacity queue watch initialMarking&gt;</code>.
 */
public class PlaceImpl extends NestedNamedEntity implements Place {
	/**
	 * These raw values are what toXML writes and getCopy passes on.
	 */
	protected String tokentypeStr;
	protected String capacity;
	protected String queue;
	protected String watch;
	protected String initialMarking;
	protected Tokentype tokentype = null;
	protected GeneralExpression capacityExpr;
	protected LogfileExpressionContainer watchExpr;
	protected Marking marking;
	/**
	 * The arcs that put tokens on this place come from transitions, so they are OutputArcs. The
	 * arcs that take tokens are InputArcs.
	 */
	protected List<OutputArc> inputArcs = new ArrayList<OutputArc>();
	protected List<InputArc> outputArcs = new ArrayList<InputArc>();

	public PlaceImpl(String name, String tokentype, String capacity, String queue,
			String watch, String initialMarking) {
		this.name = name;
		this.tokentypeStr = tokentype;
		this.capacity = capacity;
		this.queue = queue;
		this.watch = watch;
		this.initialMarking = initialMarking;
		// Each expression object exists only for a non-blank raw string. Otherwise the getter
		// returns null.
		if(isSet(capacity))
			capacityExpr = new GeneralExpression(this, "capacity", capacity,
					ExpressionContainer.DEFINITION_REFS | ExpressionContainer.NUMBER);
		if(isSet(watch))
			watchExpr = new LogfileExpressionContainer(this, "watch", watch, ExpressionContainer.PLACE_REFS);
		if(isSet(initialMarking))
			marking = new Marking(this, initialMarking);
	}

	static boolean isSet(String raw) {
		// Null, "" and "  " all count as unset.
		return raw != null && raw.trim().length() > 0;
	}

	public PlaceImpl(Element elem) {
		// The name starts as null. loadCommon then sets the id, the label text as the name and the
		// position.
		this(null, attr(elem, "tokentype"), attr(elem, "capacity"), attr(elem, "queue"),
				attr(elem, "watch"), attr(elem, "initialMarking"));
		loadCommon(elem);
	}

	public Tokentype getTokentype() {
		return tokentype;
	}

	public String getTokentypeName() {
		return tokentypeStr;
	}

	public GeneralExpression getCapacity() {
		return capacityExpr;
	}

	public LogfileExpressionContainer getWatch() {
		return watchExpr;
	}

	public Marking getInitialMarking() {
		return marking;
	}

	public void addInputArc(OutputArc arc) {
		inputArcs.add(arc);
	}

	public void addOutputArc(InputArc arc) {
		outputArcs.add(arc);
	}

	public OutputArc[] getInputArcs() {
		return inputArcs.toArray(new OutputArc[inputArcs.size()]);
	}

	public InputArc[] getOutputArcs() {
		return outputArcs.toArray(new InputArc[outputArcs.size()]);
	}

	public int countArcs() {
		return inputArcs.size() + outputArcs.size();
	}

	/** Resolves the tokentype name: a basic type or a record tokentype. */
	@Override
	public void prepare() {
		// The name is trimmed before the lookup. Without a parent net or a tokentype name, the
		// tokentype stays null.
		DataType dt = getParentNet() == null || tokentypeStr == null ? null
				: getParentNet().findDataTypeByName(tokentypeStr.trim());
		// A found type that is not a Tokentype is treated like an undefined one.
		tokentype = dt instanceof Tokentype ? (Tokentype)dt : null;
		if(capacityExpr != null) capacityExpr.prepare();
		if(watchExpr != null) watchExpr.prepare();
		if(marking != null) marking.prepare();
	}

	@Override
	public List<NetError> check() {
		List<NetError> errors = super.check();
		if(tokentype == null)
			errors.add(new UndefinedTokentypeError(this, tokentypeStr));
		if(capacityExpr != null) capacityExpr.check(errors);
		if(watchExpr != null) watchExpr.check(errors);
		// The marking is checked only against a resolved tokentype, so an undefined tokentype
		// yields a single error.
		if(marking != null && tokentype != null) marking.check(errors);
		return errors;
	}

	public Place getCopy() {
		// The copy reparses the raw strings and keeps the id and position. It gets no arcs and no
		// parent net.
		PlaceImpl copy = new PlaceImpl(name, tokentypeStr, capacity, queue, watch, initialMarking);
		copy.id = id;
		copy.x = x;
		copy.y = y;
		copy.hasPos = hasPos;
		return copy;
	}

	public Element toXML(Document doc) {
		Element elem = createElement(doc, "place");
		// An attribute is left out when its raw value is null, so an absent attribute is still
		// absent after saving.
		setAttr(elem, "tokentype", tokentypeStr);
		setAttr(elem, "capacity", capacity);
		setAttr(elem, "queue", queue);
		setAttr(elem, "watch", watch);
		setAttr(elem, "initialMarking", initialMarking);
		return elem;
	}

	@Override
	public String getDisplayTitle() {
		return "Place \"" + getName() + "\"";
	}
}
