package gpal;

/**
 * A type that tokens on a place may have: a basic type or a record tokentype.
 */
public interface Tokentype extends DataType {
}
