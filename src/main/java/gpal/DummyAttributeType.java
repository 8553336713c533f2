package gpal;

/**
 * A type known only by name until the net is prepared (see Attribute.prepare).
 */
public class DummyAttributeType implements DataType {
	private String typeName;

	public DummyAttributeType(String typeName) {
		this.typeName = typeName;
	}

	public String getName() {
		return typeName;
	}

	public String getCppTypename() {
		return typeName;
	}

	public String getDefaultConstructor() {
		return "()";
	}

	public String getSqlType() {
		return null;
	}

	@Override
	public String toString() {
		return typeName;
	}
}
