package gpal.parsers.ast;

import gpal.Attribute;
import gpal.DataType;
import gpal.InputArc;
import gpal.RecordTokentype;
import gpal.errors.NetError;
import gpal.errors.UndefinedInscriptionError;
import gpal.errors.UndefinedPlacenameError;
import gpal.parsers.expr.ExpressionContainer;

import java.util.List;

/**
 * A token that an input arc of the transition binds. Inside a token filter the name may also be
 * an attribute of the filtered place's tokens; where token references are allowed a definition's
 * name lexes alike, so a definition is accepted too.
 */
public class TokenRef extends AbstractTokenRef {

	public TokenRef(Expression parent, String name) {
		super(parent, name);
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
		if(c.findDefinition(name) != null || filtered != null) return null;
		if(c.getTransition() != null)
			errors.add(new UndefinedInscriptionError(getEntity(), name));
		else
			errors.add(new UndefinedPlacenameError(getEntity(), name));
		return null;
	}

	/** The C++ access to the bound token (token_x) and its attributes. */
	public String toCppString() {
		StringBuilder buf = new StringBuilder("token_" + name);
		String sep = "->";
		for(AbstractExpression e = children.isEmpty() ? null : children.get(0); e != null;
				e = e.children.isEmpty() ? null : e.children.get(0)) {
			buf.append(sep).append("get_").append(((TokenAttributeRef)e).getName()).append("()");
			sep = ".";
		}
		return buf.toString();
	}
}
