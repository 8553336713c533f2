package gpal.parsers.ast;

/**
 * One step of a place or definition path: a substitution transition with the index of its
 * replication ("sub[2]"), or a module instance ("mod", no index).
 */
public class PathElement {

	private final String name;

	private final ConstantExpression index;

	public PathElement(String name, ConstantExpression index) {
		this.name = name;
		this.index = index;
	}

	public PathElement(String name) {
		this(name, null);
	}

	public String getName() {
		return name;
	}

	public ConstantExpression getIndex() {
		return index;
	}

	@Override
	public String toString() {
		return index == null ? name : name + "[" + index + "]";
	}
}
