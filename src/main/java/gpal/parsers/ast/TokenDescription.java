package gpal.parsers.ast;

import gpal.BasicAttributeType;
import gpal.DataType;
import gpal.RecordTokentype;
import gpal.errors.BasicTokentypeExpectedError;
import gpal.errors.NetError;
import gpal.errors.TypemismatchError;
import gpal.parsers.expr.ExpressionContainer;
import gpal.parsers.expr.SimpleExpression;

import java.util.List;

/**
 * The value of a token: an expression (a basic token, or a record token given by reference) or,
 * in braces, assignments to the attributes of a record token, which are its children.
 */
public class TokenDescription extends AbstractExpression {

	public static final int TOKEN_DESCRIPTION_EXPRESSION_OPTIONS =
		ExpressionContainer.TOKEN_REFS | ExpressionContainer.PLACE_REFS | ExpressionContainer.DEFINITION_REFS;

	private SimpleExpression expression = null;

	public TokenDescription(AbstractExpression parent) {
		super(parent);
	}

	public void setExpression(SimpleExpression expression) {
		this.expression = expression;
	}

	/** The expression's tree, or null in the brace form. */
	public Expression getBaseTypeExpression() {
		return expression == null ? null : expression.getExpression();
	}

	public boolean isBasicTokentype() {
		return expression != null;
	}

	/** Checks the description as a token of the given type (null: unknown, nothing to compare). */
	public void check(DataType expected, List<NetError> errors) {
		if(expression != null) {
			DataType t = expression.getExpression().check(errors);
			if(expected == null || t == null) return;
			if(expected instanceof BasicAttributeType && t instanceof RecordTokentype)
				errors.add(new BasicTokentypeExpectedError(getEntity(), expected));
			else if(!compatible(expected, t))
				errors.add(new TypemismatchError(getEntity(), expected, t));
			return;
		}
		TokenAttributeAssignmentList.checkAssignments(this, expected, errors);
	}

	@Override
	public DataType check(List<NetError> errors) {
		check(null, errors);
		return null;
	}

	@Override
	public String toString() {
		if(expression != null) return String.valueOf(expression.getExpression());
		StringBuilder buf = new StringBuilder("{");
		for(int i = 0; i < children.size(); i++)
			buf.append(i > 0 ? "; " : "").append(children.get(i));
		return buf.append('}').toString();
	}
}
