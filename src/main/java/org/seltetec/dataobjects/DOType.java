package org.seltetec.dataobjects;

/**
 * A data type: a name, a primitive flag and an ordered set of attributes.
 */
public interface DOType {
	public String getName();

	public boolean isPrimitive();

	public boolean isCollection();

	public DOType getRealType();

	/**
	 * @return The attributes in the order they were added; may be null when there are none.
	 */
	public DOAttribute[] getAttributes();

	/**
	 * @return The attribute names in the order they were added.
	 */
	public String[] getAttributeNames();

	/**
	 * @throws InvalidParameterException if the type has no attribute of that name
	 */
	public DOAttribute getAttribute(String name) throws InvalidParameterException;

	public void addAttribute(String name, DOType type) throws DuplicateAttributeException, InvalidParameterException;

	/**
	 * Compares two types. Plain types are equal when their names are equal.
	 */
	public boolean equals(DOType type);
}
