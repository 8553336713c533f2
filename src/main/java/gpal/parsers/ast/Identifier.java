package gpal.parsers.ast;

/** A named reference: a token, a token attribute, a place, a definition or a parameter. */
public abstract class Identifier extends AbstractExpression {

	protected String name;

	public Identifier(AbstractExpression parent, String name) {
		super(parent);
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
