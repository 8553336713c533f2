package gpal.parsers.ast;

import gpal.Attribute;
import gpal.DataType;
import gpal.RecordTokentype;
import gpal.errors.NetError;
import gpal.errors.UndefinedAttributeError;
import gpal.errors.UnexpectedAttributeAssignmentError;

import java.util.List;

/** The assignments "a=...; b=..." after a transferred or copied token; its children. */
public class TokenAttributeAssignmentList extends AbstractExpression {

	public TokenAttributeAssignmentList(AbstractExpression parent) {
		super(parent);
	}

	/** Checks the assignments against the token's type (null: unknown). */
	public void check(DataType type, List<NetError> errors) {
		checkAssignments(this, type, errors);
	}

	/** Checks the assignments that are the children of holder against a token type. */
	static void checkAssignments(AbstractExpression holder, DataType type, List<NetError> errors) {
		if(type != null && !(type instanceof RecordTokentype)) {
			errors.add(new UnexpectedAttributeAssignmentError(holder.getEntity(), type));
			return;
		}
		for(AbstractExpression child : holder.children) {
			TokenAttributeAssignment taa = (TokenAttributeAssignment)child;
			Attribute attr = type == null ? null
				: ((RecordTokentype)type).findAttributeByName(taa.getAttributeName());
			if(type != null && attr == null)
				errors.add(new UndefinedAttributeError(holder.getEntity(), (RecordTokentype)type, taa.getAttributeName()));
			taa.getTokenDescription().check(attr == null ? null : typeOf(attr.getType()), errors);
		}
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		for(int i = 0; i < children.size(); i++)
			buf.append(i > 0 ? "; " : "").append(children.get(i));
		return buf.toString();
	}
}
