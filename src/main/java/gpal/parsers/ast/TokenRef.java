package gpal.parsers.ast;

import gpal.Attribute;
import gpal.DataType;
import gpal.Definition;
import gpal.InputArc;
import gpal.RecordTokentype;
import gpal.errors.NetError;
import gpal.errors.UndefinedInscriptionError;
import gpal.errors.UndefinedPlacenameError;
import gpal.parsers.expr.ExpressionContainer;

import java.util.List;
import java.util.function.Function;

/**
 * A token that an input arc of the transition binds. Inside a token filter the name may also be
 * an attribute of the filtered place's tokens; where token references are allowed a definition's
 * name lexes alike, so a definition is accepted too.
 */
public class TokenRef extends AbstractTokenRef {

	public TokenRef(Expression parent, String name) {
		super(parent, name);
	}

	/** In a token filter, the attribute of the filtered token that the name stands for, or null. */
	private Attribute filterAttribute() {
		DataType filtered = getContainer().getFilterType();
		return filtered instanceof RecordTokentype ? ((RecordTokentype)filtered).findAttributeByName(name) : null;
	}

	/** The definition that the name stands for, or null if it names an attribute or a token. */
	public Definition getDefinition() {
		ExpressionContainer c = getContainer();
		return filterAttribute() != null || c.findInputArc(name) != null ? null : c.findDefinition(name);
	}

	@Override
	protected DataType checkOwn(List<NetError> errors) {
		ExpressionContainer c = getContainer();
		DataType filtered = c.getFilterType();
		if(filtered instanceof RecordTokentype) {
			Attribute attr = ((RecordTokentype)filtered).findAttributeByName(name);
			if(attr != null) return typeOf(attr.getType());
		}
		InputArc arc = c.findInputArc(name);
		if(arc != null) return typeOf(arc.getPlace().getTokentype());
		if(c.findDefinition(name) != null) return null;
		if(c.getTransition() != null)
			errors.add(new UndefinedInscriptionError(getEntity(), name));
		else
			errors.add(new UndefinedPlacenameError(getEntity(), name));
		return null;
	}

	/**
	 * The C++ access to the bound token (token_x) and its attributes; in a token filter, to the
	 * filtered token's attribute (token->get_a()).
	 */
	public String toCppString() {
		boolean attr = filterAttribute() != null;
		StringBuilder buf = new StringBuilder(attr ? "token->get_" + name + "()" : "token_" + name);
		String sep = attr ? "." : "->";
		for(AbstractExpression e = children.isEmpty() ? null : children.get(0); e != null;
				e = e.children.isEmpty() ? null : e.children.get(0)) {
			buf.append(sep).append("get_").append(((TokenAttributeRef)e).getName()).append("()");
			sep = ".";
		}
		return buf.toString();
	}

	@Override
	public String toCppString(Function<AbstractExpression, String> cppOf) {
		return toCppString();
	}
}
