package org.seltetec.dataobjects;

/**
 * An object of a DOType, holding one value per attribute of its type.
 */
public interface DataObject {
	public DOType getType();

	/**
	 * @throws InvalidParameterException if the type has no attribute of that name
	 */
	public Object getAttributeValue(String name) throws InvalidParameterException;

	/**
	 * @throws InvalidParameterException if the type has no attribute of that name
	 */
	public void setAttributeValue(String name, Object value) throws InvalidParameterException;
}
