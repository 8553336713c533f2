package gpal;

/**
 * A type of attributes, parameters and expressions.
 */
public interface DataType {
	String getName();

	/** The C++ type name of values of this type. */
	String getCppTypename();

	/** The C++ initializer of a member of this type, e.g. "(0)". */
	String getDefaultConstructor();

	/** The SQL C type constant of a database column of this type. */
	String getSqlType();
}
