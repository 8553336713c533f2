package org.seltetec.adaptor.editor;

import org.seltetec.util.IniFile;
import org.seltetec.util.SuperProperties;

/**
 * The adaptor's controller is similar to an adaptor component but has
 * special processing.
 * 
 * This class extends the DelegateComponent.
 * 
 * The controller's name is fixed by getNameProperty().
 * 
 */
public class Controller extends DelegateComponent {

	/**
	 * Constructor for the controller.
	 */
	public Controller(AFEditor editor, Adaptor adaptor) {
		// The fixed name replaces any name set by the superclass constructor, so this constructor
		// always yields a Controller named "Controller".
		super(editor, adaptor);
		setName(getNameProperty());
	}
	//end Controller(editor, adaptor)


	/** 
	 * Creates a controller from the given ini file.
	 */
	public Controller(AFEditor editor, Adaptor adaptor, IniFile ini, String iniPrefix) {
		// Unlike the two-argument constructor, this one does not force the fixed name.
		super(editor, adaptor, ini, iniPrefix);
	}
	//end Controller(...)


	public FrameworkComponent newInstance(Adaptor adaptor, SuperProperties complexProperties, String iniPrefix, FrameworkComponent refComponentDelegate, String propertyName, SuperProperties adaptorProperties) {
		Controller newInstance = (Controller) duplicate(adaptor);
		// For iniPrefix "A" this reads "A.Controller.Name".
		String qualifier = iniPrefix+"."+getNameProperty()+".Name";
		String name = complexProperties.getProperty(qualifier);
		SuperProperties varSub = new SuperProperties();
		this.editor.setVariableHandlingOptions(varSub);
		newInstance.setName(getNameProperty());
		if (name != null) {
			// The name is fixed. A different configured name only produces a warning, and the
			// configured value is still copied to adaptorProperties.
			if (!name.equals(newInstance.getName())) {
				this.editor.showWarning(qualifier+this.editor.resources.getString("_property_is_present,_but_component_name_is_fixed_as_")+newInstance.getName());
			}
			adaptorProperties.setProperty(qualifier,name);
		}
		newInstance.loadProperties(complexProperties, varSub, iniPrefix, newInstance, newInstance.getName(), null, adaptorProperties);
		// The keys under its prefix that are not claimed (its Name is) are its user properties
		newInstance.loadNonStandardProperties(complexProperties, adaptorProperties, iniPrefix+"."+getNameProperty(), adaptorProperties);
		return newInstance;
	}
	//end newInstance(...)


	public String getNameProperty() {
		return "Controller";
	}
	//end getNameProperty()


	/**
	 * Duplicate a controller.
	 * 
	 * This override will create a new instance of this class
	 * and then invoke the duplicate(source) method in this
	 * class
	 * 
	 * @param adaptor The adaptor the new instance belongs to.
	 */
	public FrameworkComponent duplicate(Adaptor adaptor) {
		if (Preferences.current.debug) {
			System.out.println("DEBUG: Controller.duplicate()");
		}
		// A new Controller is built first, then this one's state is copied into it through
		// duplicate(source).
		Controller comp = new Controller(this.editor, adaptor);
		comp.duplicate(this);
		return comp;
	}
	//end duplicate(adaptor)


	/**
	 * Clone an existing Controller.
	 * 
	 * 
	 * @param source A FrameworkComponent to clone
	 */
	public void duplicate(FrameworkComponent source) {
		if (Preferences.current.debug) {
			System.out.println("DEBUG: Controller.duplicate(source)");
		}
		super.duplicate(source);
	}
	//end duplicate(source)


}
//end class Controller
