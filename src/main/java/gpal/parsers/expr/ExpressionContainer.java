package gpal.parsers.expr;

import gpal.AbstractTransition;
import gpal.Arc;
import gpal.DataType;
import gpal.Definition;
import gpal.InputArc;
import gpal.NestedNamedEntity;
import gpal.Net;
import gpal.Parameter;
import gpal.ParameterValueContainer;
import gpal.errors.NetError;
import gpal.errors.SyntaxError;
import gpal.parsers.SCPNLexer;
import gpal.parsers.SCPNParser;

import java.io.StringReader;
import java.util.List;

import antlr.ANTLRException;
import antlr.RecognitionException;

/**
 * Holds an expression of a net entity as written. prepare() parses it with the rule its kind
 * needs and keeps a syntax error, if any (an ANTLR exception or a literal out of range); check()
 * reports that error, or else what the tree's check finds wrong.
 */
public abstract class ExpressionContainer {

	/**
	 * Options: which references the expression may hold, whether it may be empty and whether its
	 * value must be a number.
	 */
	public static final int TOKEN_REFS = 1, PLACE_REFS = 2, DEFINITION_REFS = 4, OPTIONAL = 8, NUMBER = 16;

	protected final NestedNamedEntity entity;

	protected final String attribute;

	protected final String raw;

	protected final int options;

	protected ANTLRException syntaxError = null;

	private DataType filterType = null;

	public ExpressionContainer(NestedNamedEntity entity, String attribute, String raw, int options) {
		this.entity = entity;
		this.attribute = attribute;
		this.raw = raw == null ? "" : raw;
		this.options = options;
	}

	public NestedNamedEntity getEntity() {
		return entity;
	}

	public String getRawInscription() {
		return raw;
	}

	public boolean tokenRefsAllowed() {
		return (options & TOKEN_REFS) != 0;
	}

	public boolean placeRefsAllowed() {
		return (options & PLACE_REFS) != 0;
	}

	public boolean definitionRefsAllowed() {
		return (options & DEFINITION_REFS) != 0;
	}

	public ANTLRException getSyntaxError() {
		return syntaxError;
	}

	/** Parses the raw text afresh. */
	public void prepare() {
		syntaxError = null;
		reset();
		try {
			parse(new SCPNParser(new SCPNLexer(new StringReader(raw))));
		} catch(ANTLRException e) {
			syntaxError = e;
		} catch(NumberFormatException e) {
			syntaxError = new RecognitionException(e.getMessage());
		}
	}

	/** Forgets the result of an earlier parse. */
	protected abstract void reset();

	protected abstract void parse(SCPNParser parser) throws ANTLRException;

	/** Checks the parsed tree; called only when there was no syntax error. */
	protected abstract void checkExpression(List<NetError> errors);

	public void check(List<NetError> errors) {
		int first = errors.size();
		if(syntaxError != null)
			errors.add(syntaxError());
		else
			checkExpression(errors);
		for(NetError e : errors.subList(first, errors.size()))
			if(e.getAttribute() == null && attribute != null)
				e.setAttribute(attribute);
	}

	protected NetError syntaxError() {
		return new SyntaxError(entity, raw, syntaxError);
	}

	/** The net that names in the expression are looked up in. */
	public Net getNet() {
		return entity == null ? null : entity.getParentNet();
	}

	/** The transition whose tokens the expression may name: the owner or the owner arc's. */
	public AbstractTransition getTransition() {
		if(entity instanceof AbstractTransition) return (AbstractTransition)entity;
		if(entity instanceof Arc && ((Arc)entity).getTransition() instanceof AbstractTransition)
			return (AbstractTransition)((Arc)entity).getTransition();
		return null;
	}

	/** The input arc that binds a token of this name, or null. */
	public InputArc findInputArc(String varname) {
		AbstractTransition t = getTransition();
		if(t == null) return null;
		for(InputArc arc : t.getInputArcs()) {
			InputInscription ii = arc.getInputInscription();
			if(ii != null && varname.equals(ii.getVarname())) return arc;
		}
		return null;
	}

	public Definition findDefinition(String name) {
		return getNet() == null ? null : getNet().findDefinitionByName(name);
	}

	public Parameter findParameter(String name) {
		ParameterValueContainer values = getNet() == null ? null : getNet().getValues();
		return values == null ? null : values.getParameter(name);
	}

	/** In a token filter, the tokentype of the filtered place. */
	public DataType getFilterType() {
		return filterType;
	}

	public void setFilterType(DataType filterType) {
		this.filterType = filterType;
	}
}
