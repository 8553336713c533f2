package org.seltetec.adaptor.editor;

/**
 * A class to hold information regarding the links held by a component.
 */

public class EmbeddedComponent {
	/**
	 * Name of the property that holds the link.
	 */
	protected String propertyName;
	/**
	 * Type of the linked component; both fields are set only by the constructor.
	 */
	protected int componentType;

	/**
	 * Maintain details of the links used by an adaptor component.
	 */

	public EmbeddedComponent(String propertyName, int componentType) {
		this.propertyName = propertyName;
		this.componentType = componentType;
	}
	//end EmbeddedComponent()


	public String getPropertyName() {
		return propertyName;
	}
	//end getPropertyName()


	public int getComponentType() {
		return componentType;
	}
	//end getComponentType()


}
//end class EmbeddedComponent
