package gpal.parsers.ast;

import gpal.BasicAttributeType;
import gpal.DataType;
import gpal.Definition;
import gpal.Net;
import gpal.Place;
import gpal.Replication;
import gpal.SubstitutionTransition;
import gpal.Transition;
import gpal.errors.InvalidContextForTokennameError;
import gpal.errors.NetError;
import gpal.errors.NotAPublicDefinitionError;
import gpal.errors.UndefinedPlacenameError;
import gpal.modules.ModuleInstance;
import gpal.parsers.expr.BooleanExpression;
import gpal.parsers.expr.ExpressionContainer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * "#p" (the number of tokens in place p, optionally only those that pass a filter in braces) or
 * a definition's name. A path leads to another net: "/" starts at the root net, "sub[2]." enters
 * replication 2 of a substitution transition, "mod." a module instance (whose definition must be
 * in every implementation of its module).
 */
public class PlaceOrDefinitionRef extends Identifier {

	public static final int TOKEN_FILTER_EXPRESSION_OPTIONS =
		ExpressionContainer.TOKEN_REFS | ExpressionContainer.DEFINITION_REFS;

	public static final int BINDING_FILTER_EXPRESSION_OPTIONS =
		ExpressionContainer.TOKEN_REFS | ExpressionContainer.PLACE_REFS | ExpressionContainer.DEFINITION_REFS;

	private final boolean isDefinition;

	private boolean isAbsolute = false;

	private final List<PathElement> path = new ArrayList<PathElement>();

	private BooleanExpression filter = null;

	/** The net that the last check found the name in. */
	private Net resolved = null;

	public PlaceOrDefinitionRef(Expression parent) {
		this(parent, false);
	}

	public PlaceOrDefinitionRef(Expression parent, boolean isDefinition) {
		super(parent, null);
		this.isDefinition = isDefinition;
	}

	public void setIsAbsolute() {
		isAbsolute = true;
	}

	public void addPathElement(PathElement pe) {
		path.add(pe);
	}

	public List<PathElement> getPath() {
		return path;
	}

	public boolean isPlaceRef() {
		return !isDefinition;
	}

	public void setFilter(BooleanExpression filter) {
		this.filter = filter;
	}

	public BooleanExpression getFilter() {
		return filter;
	}

	/** The place that the last check found, or null. */
	public Place getPlace() {
		return resolved == null || isDefinition ? null : resolved.findPlaceByName(name);
	}

	/** The definition that the last check found, or null. */
	public Definition getDefinition() {
		return resolved == null || !isDefinition ? null : resolved.findDefinitionByName(name);
	}

	@Override
	public DataType check(List<NetError> errors) {
		ExpressionContainer c = getContainer();
		Net net = isAbsolute ? c.getEntity().getRootNet() : c.getNet();
		for(PathElement pe : path) {
			if(net == null) break;
			if(pe.getIndex() == null) {
				// a module instance: only its module's public definitions are known here
				ModuleInstance mi = net.findModuleInstanceByName(pe.getName());
				if(mi == null) {
					errors.add(new UndefinedPlacenameError(getEntity(), fullName()));
				} else if(isDefinition && mi.getModule() != null && !mi.getModule().hasDefinition(name)) {
					errors.add(new NotAPublicDefinitionError(getEntity(), mi.getModule(), name));
				}
				return isDefinition ? null : BasicAttributeType.INT;
			}
			Transition t = net.findTransitionByName(pe.getName());
			int idx = ((Number)pe.getIndex().getValue()).intValue();
			Replication r = null;
			if(t instanceof SubstitutionTransition) {
				// replications count from 0, in the order of the file
				Iterator<Replication> it = ((SubstitutionTransition)t).iterateReplications();
				for(int i = 0; i <= idx && it.hasNext(); i++) {
					Replication next = it.next();
					if(i == idx) r = next;
				}
			}
			if(r == null) {
				errors.add(new UndefinedPlacenameError(getEntity(), fullName()));
				return isDefinition ? null : BasicAttributeType.INT;
			}
			net = r;
		}
		resolved = net;
		if(isDefinition) {
			if(net != null && net.findDefinitionByName(name) == null) {
				if(path.isEmpty() && c.findInputArc(name) != null)
					errors.add(new InvalidContextForTokennameError(getEntity(), name));
				else
					errors.add(new UndefinedPlacenameError(getEntity(), fullName()));
			}
			return null;
		}
		Place p = net == null ? null : net.findPlaceByName(name);
		if(net != null && p == null)
			errors.add(new UndefinedPlacenameError(getEntity(), fullName()));
		if(filter != null && p != null) {
			filter.setFilterType(p.getTokentype());
			filter.check(errors);
		}
		return BasicAttributeType.INT;
	}

	private String fullName() {
		StringBuilder buf = new StringBuilder(isAbsolute ? "/" : "");
		for(PathElement pe : path)
			buf.append(pe).append('.');
		return buf.append(name).toString();
	}

	@Override
	public String toString() {
		String s = (isDefinition ? "" : "#") + fullName();
		return filter == null ? s : s + "{" + filter.getExpression() + "}";
	}
}
