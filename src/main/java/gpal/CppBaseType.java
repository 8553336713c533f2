package gpal;

/**
 * The basic types of the C++ runtime.
 */
public enum CppBaseType {
	INT, REAL, BOOL, STRING, DATETIME
}
