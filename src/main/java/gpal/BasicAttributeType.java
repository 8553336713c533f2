/*
 * Defines the five basic attribute types as constants, each carrying the C++ type name, member
 * initializer and SQL C type used when generating code; lookup goes by name or by CppBaseType.
 */
package gpal;

/**
 * One of the basic types (int, real, bool, string, datetime). There is one instance
 * per type, so types compare by identity.
 */
public class BasicAttributeType implements Tokentype {
	public static final BasicAttributeType INT =
		new BasicAttributeType(CppBaseType.INT, "int", "long", "(0)", "SQL_C_LONG");
	public static final BasicAttributeType REAL =
		new BasicAttributeType(CppBaseType.REAL, "real", "double", "(0.0)", "SQL_C_DOUBLE");
	public static final BasicAttributeType BOOL =
		new BasicAttributeType(CppBaseType.BOOL, "bool", "bool", "(false)", "SQL_C_BIT");
	public static final BasicAttributeType STRING =
		new BasicAttributeType(CppBaseType.STRING, "string", "string", "(\"\")", "SQL_C_CHAR");
	public static final BasicAttributeType DATETIME =
		new BasicAttributeType(CppBaseType.DATETIME, "datetime", "DateTime", "()", "SQL_C_TIMESTAMP");

	/**
	 * The order matches the declaration order of CppBaseType, so forCppType can index this array
	 * by ordinal; a new enum constant needs an entry at the same position here.
	 */
	private static final BasicAttributeType[] ALL = {INT, REAL, BOOL, STRING, DATETIME};

	private final CppBaseType cppType;
	private final String name;
	private final String cppTypename;
	private final String defaultConstructor;
	private final String sqlType;

	private BasicAttributeType(CppBaseType cppType, String name, String cppTypename,
			String defaultConstructor, String sqlType) {
		this.cppType = cppType;
		this.name = name;
		this.cppTypename = cppTypename;
		this.defaultConstructor = defaultConstructor;
		this.sqlType = sqlType;
	}

	/** The basic type of that name, or null. */
	public static BasicAttributeType forName(String name) {
		// Compares with the lowercase names such as "int" or "datetime", case sensitive, so "Int"
		// gives null.
		for(BasicAttributeType t : ALL) {
			if(t.name.equals(name)) return t;
		}
		return null;
	}

	public static BasicAttributeType forCppType(CppBaseType cppType) {
		return ALL[cppType.ordinal()];
	}

	public CppBaseType getCppType() {
		return cppType;
	}

	public String getName() {
		return name;
	}

	public String getCppTypename() {
		return cppTypename;
	}

	public String getDefaultConstructor() {
		return defaultConstructor;
	}

	public String getSqlType() {
		return sqlType;
	}

	public boolean isNumeric() {
		return cppType == CppBaseType.INT || cppType == CppBaseType.REAL;
	}

	/**
	 * A basic type also equals its CppBaseType, so that
	 * <code>type.equals(CppBaseType.STRING)</code> tells whether a type is string.
	 */
	@Override
	public boolean equals(Object o) {
		// Equality is one-sided: STRING.equals(CppBaseType.STRING) is true, while the enum's own
		// equals gives false the other way round.
		if(o instanceof CppBaseType) return o == cppType;
		return o == this;
	}

	@Override
	public int hashCode() {
		// Equal objects get equal hashes, since each instance has its own cppType and a basic type
		// equals only itself or that enum constant.
		return cppType.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
