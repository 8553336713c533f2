package gpal.parsers.ast;

/** "name = description": the value of one attribute of a record token (its one child). */
public class TokenAttributeAssignment extends AbstractExpression {

	private String attribute;

	public TokenAttributeAssignment(AbstractExpression parent) {
		super(parent);
	}

	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}

	public String getAttributeName() {
		return attribute;
	}

	public TokenDescription getTokenDescription() {
		return (TokenDescription)children.get(0);
	}

	@Override
	public String toString() {
		return attribute + "=" + getTokenDescription();
	}
}
