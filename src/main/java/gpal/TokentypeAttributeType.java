package gpal;

/**
 * The type of an attribute that holds a token of a record tokentype.
 */
public class TokentypeAttributeType implements DataType {
	private RecordTokentype tokentype;

	public TokentypeAttributeType(RecordTokentype tokentype) {
		this.tokentype = tokentype;
	}

	public RecordTokentype getTokentype() {
		return tokentype;
	}

	public String getName() {
		return tokentype.getName();
	}

	public String getCppTypename() {
		return tokentype.getName();
	}

	public String getDefaultConstructor() {
		return "()";
	}

	/** A reference is stored as the referenced token's numeric key. */
	public String getSqlType() {
		return "SQL_C_LONG";
	}

	@Override
	public String toString() {
		return getName();
	}
}
