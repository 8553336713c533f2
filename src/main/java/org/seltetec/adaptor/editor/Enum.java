package org.seltetec.adaptor.editor;

import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.TreeMap;

import org.seltetec.util.ConfigEntry;
import org.seltetec.util.IniFile;
import org.seltetec.util.SuperProperties;

/**
 * This class is similar to the Component object but is used to
 * represent an enumeration.
 * 
 * An enumeration is a set of aliases (user-friendly labels) that
 * are associated with a single component name. Its name, type,
 * aliases and menu name are read from an INI.
 */
public class Enum implements FrameworkComponent {

	/** The adaptor this enumeration belongs to. */
	protected Adaptor adaptor;

	/** The name of the enumeration. */
	protected String name;

	/** Shown on menu options. */
	protected String menuName;

	/** The component type. */
	protected int type;

	/**
	 * This is a list of aliases that used to denote an enumeration.
	 * It is a set of possible values for a conditional in terms of
	 * the user-friendly labels that describe the value.
	 */
	protected HashMap aliases;

	/**
	 * The INI that has details of this enum.
	 */
	protected IniFile ini;

	/**
	 * Remember our editor instance.
	 */
	protected AFEditor editor;

	/**
	 * @param editor. The AFEditor
	 * @param adaptor. an Adaptor
	 */
	public Enum(AFEditor editor, Adaptor adaptor) {
		// Gives name "Enum", type 12 and an empty alias map; ini and menu name stay unset.
		init(editor, adaptor);
	}
	//end Enum()


	/**
	 * @param editor. The AFEditor
	 * @param adaptor. an Adaptor
	 * @param ini. the IniFile
	 */
	public Enum(AFEditor editor, Adaptor adaptor, IniFile ini) {
		// Same as the four-argument form with an empty package name.
		this(editor, adaptor, ini, "");
	}
	//end Enum()


	/**
	 * @param editor. The AFEditor
	 * @param adaptor. an Adaptor
	 * @param ini. the IniFile
	 */
	public Enum(AFEditor editor, Adaptor adaptor, IniFile ini, String packageName) {

		// init runs first so the INI values below overwrite its defaults, and so that the alias
		// map exists before setAliases clears it.
		init(editor, adaptor);
		if (packageName == null) packageName = "";
		this.ini = ini;

		if (Preferences.current.debug) {
			System.out.println("DEBUG: Generating enumeration: " + ini.getStringValue("Component", "Name"));
		}

		//
		// The enumeration details are read from the Component section of the INI.
		//
		String iniSection = "Component";
		// ini must not be null; name, type and aliases all come from its Component section.
		setName(ini.getStringValue(iniSection, "Name"));
		setType(ComponentFactory.getTypeForName(ini.getStringValue(iniSection, "Type")));
		setAliases(ini.getStringValue(iniSection, "Aliases"));

		// The menu name comes from the GUI section; if it is blank, getMenuName falls back to the
		// name.
		setMenuName(ini.getStringValue("GUI", "MenuName"));

	}
	//end Enum(...)


	/**
	 * The common stuff for all constructors.
	 */
	public void init(AFEditor editor, Adaptor adaptor) {
		this.adaptor = adaptor;
		this.editor = editor;
		setName("Enum");
		setType(12);
		this.aliases = new HashMap();
	}
	//end init()


	/**
	 * Whether the value matches the menu name or one of the aliases, ignoring case.
	 * 
	 * @param value
	 */
	public boolean isAlias(String value) {
		boolean enumeration = false;
		String selectedAlias = getMenuName();
		// A value matches the menu label ignoring case, or an alias through its lower-case key.
		// For example, aliases "Yes, Y" give keys "yes" and "y", so isAlias("YES") is true. A null
		// value never matches.
		if (value != null && (value.equalsIgnoreCase(selectedAlias) || aliases.get(value.toLowerCase()) != null)) {
			enumeration = true;
		}
		return enumeration;
	}
	//end isAlias(...)


	/**
	 * Set the aliases
	 * @param aliases. A comma separated string containing the aliases.
	 */
	protected void setAliases(String aliases) {
		// Clears first, so a null list leaves no aliases at all.
		this.aliases.clear();
		StringTokenizer st;
		if (aliases != null) {
			st = new StringTokenizer(aliases,",");
		} else {
			return;
		}
		while (st.hasMoreTokens()) {
			String alias = st.nextToken().trim();
			// Empty entries such as the middle of "a,,b" and whitespace-only entries are skipped.
			if (alias.length() > 0) {
				// The key is lower case for case-insensitive lookup, and the value keeps the
				// original spelling. A later alias that differs only in case replaces the earlier
				// spelling.
				this.aliases.put(alias.toLowerCase(),alias);
			}
		}
	}
	//end setAliases()


	public boolean isTemplate(String varName) {
		//
		// Never a template.
		//
		return false;
	}
	//end isTemplate()


	public void setName(String name) {
		this.name = name;
	}
	//end setName()


	public String getName() {
		return name;
	}
	//end getName()


	public String getNameProperty() {
		// Unlike Controller, an enumeration has no fixed name property, so this returns null.
		return null;
	}
	//end getNameProperty()


	public void setMenuName(String name) {
		this.menuName = name;
	}
	//end setMenuName()


	public String getMenuName() {
		// A null, empty or whitespace-only menu name falls back to the name.
		if (this.menuName == null || this.menuName.trim().equals("")) {
			return getName();
		} else {
			return this.menuName;
		}
	}
	//end getMenuName()


	public void setPalettePath(String palettePath) {
		// Not needed.
	}
	//end setPalettePath()


	public String getPalettePath() {
		// Enumerations have no palette path; setPalettePath discards its argument.
		return "";
	}
	//end getPalettePath()


	public void setIni(IniFile ini) {
		this.ini = ini;
	}
	//end setIni()


	public IniFile getIni() {
		return ini;
	}
	//end getIni()


	public boolean isPropertyExists(String propertyName) {
		// An enumeration has no properties, so none exist and none are editable.
		return false;
	}
	//end isPropertyExists()


	public boolean isPropertyNameEditable(String propertyName) {
		return false;
	}
	//end isPropertyNameEditable()


	/**
	 * Set the name of the property.
	 * 
	 * @param property The property that needs its name to be set.
	 * @param newName The new property name.
	 */
	public void setPropertyName(String property, Object newName) {
		//
		// Not used.
		//
	}


	/**
	 * Set the comment of an unspecified property.
	 * 
	 * @param comment The new comment.
	 */
	public void setComment(String comment) {
		//
		// Not used.
		//
	}


	/**
	 * Set the comment of a given property.
	 * 
	 * @param property The property for which the comment needs to be set.
	 * @param comment The new comment.
	 */
	public void setComment(String property, String comment) {
		//
		// Not used.
		//
	}
	//end setComment(...)


	/**
	 * To set the value of a given property.
	 * 
	 * @param name The property that needs its value to be set.
	 * @param value The value to be assigned to the property.
	 */
	public void setProperty(String name, Object value) {
		//
		// Not used.
		//
	}
	//end setProperty(String, Object)


	/**
	 * To set the value of a given property in a given context.
	 * 
	 * @param name The property that needs its value to be set.
	 * @param value The value to be assigned to the property.
	 * @param context The context in which the property is to be set.
	 */
	public void setProperty(String name, Object value, int context) {
		//
		// Not used.
		//
	}
	//end setProperty(String, Object, int)


	public void updateTemplateExpansions(String option, String oldValue, String newValue) {
		//
		// Not used.
		//
	}
	//end updateTemplateExpansions()


	public void updateProperties(String option, String oldValue, String newValue, String name) {
		//
		// Not used.
		//
	}
	//end updateProperties()


	public void updateTemplateInfo(String option, String oldValue, String newValue) {
		//
		// Not used.
		//
	}
	//end updateTemplateInfo(...)


	public void removeTemplateExpansions(String option) {
		//
		// Not used.
		//
	}
	//end removeTemplateExpansions()


	public void expandPropertyTemplates(FrameworkComponent currentComponent, String option, String existing, Object newProperty) {
		//
		//
		// Not used.
		//
		//
	}
	//end expandPropertyTemplates(...)


	/**
	 * An enumeration is never reported as in use.
	 * 
	 * @param name. The name of the component
	 * @return null
	 */
	public String inUse(String name) {
		return null;
	}
	//end inUse()


	/**
	 * To return the value of a property of this component.
	 * 
	 * @param property The property whose value is requested.
	 */
	public Object getProperty(String property) {
		//
		// Not used.
		//
		return null;
	}
	//end getProperty(String)


	public String getComment() {
		//
		// Not used.
		//
		return "";
	}
	//end getComment()


	/**
	 * To return the comment of the given property if any exists.
	 * 
	 * @param property The property whose comment is requested.
	 */
	public String getComment(String property) {
		//
		// Not used.
		//
		return null;
	}
	//end getComment(String)


	/**
	 * To remove a property if it exists.
	 * 
	 * @param property The property to be removed.
	 */
	public void removeProperty(String property) {
		//
		// Not used.
		//
	}
	//end removeProperty(String)



	public FrameworkComponent[] getDelegateProperties(String condition) {
		//
		// Not used.
		//
		return null;
	}
	//end getDelegateProperties(condition)


	public void setType(int type) {
		this.type = type;
	}
	//end setType()


	public int getType() {
		return type;
	}
	//end getType()


	public boolean isRequestReply() {
		return false;
	}
	//end isRequestReply()


	public TreeMap getMandatory() {
		//
		// Not used.
		//
		return null;
	}
	//end getMandatory()


	public TreeMap getOptional() {
		//
		// Not used.
		//
		return null;
	}
	//end getOptional()


	public TreeMap getDeprecated() {
		//
		// Not used.
		//
		return null;
	}
	//end getDeprecated()


	public TreeMap getUserAdded() {
		//
		// Not used.
		//
		return null;
	}
	//end getUserAdded()


	public TreeMap getInstanceTagExpansionCounts() {
		//
		// Not used.
		//
		return null;
	}
	//end getInstanceTagExpansionCounts()


	// templates


	public TreeMap getOptionalTemplates() {
		//
		//
		// Not used.
		//
		//
		return null;
	}
	//end getOptionalTemplates()


	public TreeMap getMandatoryTemplates() {
		//
		//
		// Not used.
		//
		//
		return null;
	}
	//end getMandatoryTemplates()


	public TreeMap getDeprecatedTemplates() {
		//
		//
		// Not used.
		//
		//
		return null;
	}
	//end getDeprecatedTemplates()


	// generating properties


	public boolean includeComponent(SuperProperties javaClassParameters) {
		//
		// Not used.
		//
		return false;
	}
	//end includeComponent(...)


	public void getAsProperties(
		SuperProperties complexProperties,
		ConfigEntry configEntry,
		String property,
		FrameworkComponent adaptorComponent,
		String adaptorName,
		String propertiesPath,
		SuperProperties javaClassParameters) {
		//
		// Not used.
		//
	}
	//end getAsProperties(...)


	public boolean userPropertiesPermitted() {
		//
		// Not used
		//
		return false;
	}
	//end userPropertiesPermitted()


	public boolean isMandatory(String property) {
		//
		// Not used.
		//
		return false;
	}
	//end isMandatory(String)


	public boolean isOptional(String property) {
		//
		// Not used.
		//
		return false;
	}
	//end isOptional(String)


	public boolean isDeprecated(String property) {
		//
		// Not used.
		//
		return false;
	}
	//end isDeprecated(String)


	public boolean isMandatory(int row) {
		//
		// Not used.
		//
		return false;
	}
	//end isMandatory(int)


	public boolean isDeprecated(int row) {
		//
		// Not used.
		//
		return false;
	}
	//end isDeprecated(int)


	public boolean isUserAdded(int row) {
		//
		// Not used.
		//
		return false;
	}
	//end isUserAdded(int)


	public boolean isReadonly(int row) {
		//
		// Not used.
		//
		return false;
	}
	//end isReadonly(int)


	/**
	 * To return the tool tip text.
	 */
	public String getPropertyToolTipText(int column) {
		//
		// Not used.
		//
		return null;
	}
	//end getPropertyToolTipText(int)


	public void setJavaClassName(String name) {
		//
		// Not used.
		//
	}
	//end setJavaClassName()


	public String getJavaClassName() {
		//
		// Not used.
		//
		return "";
	}
	//end getJavaClassName()


	public int getPropertyStatus(String property) {
		//
		//
		// Not used.
		//
		//
		return 0;
	}
	//end getPropertyStatus(String)


	public String getPropertyToolTipText(String property) {
		//
		//
		// Not used.
		//
		//
		return null;
	}
	//end getPropertyToolTipText(String)


	public void setPropertyToolTipText(String property, String tip) {
		//
		//
		// Not used.
		//
		//
	}
	//end setPropertyToolTipText(String, String)


	/**
	 * To get the component of a given property.
	 * 
	 * @param property The property whose value is requested.
	 */
	public FrameworkComponent getPropertyComponent(String property) {
		//
		// Not used.
		//
		return null;
	}
	//end getPropertyComponent(String)


	public int getPropertiesCount() {
		//
		// Not used.
		//
		return 0;
	}
	//end getPropertiesCount()


	public int getPropertiesCountUserAdded() {
		//
		// Not used.
		//
		return 0;
	}
	//end getPropertiesCountUserAdded()


	public Object getPropertyAt(int row, int column) {
		//
		// Not used.
		//
		return null;
	}
	//end getPropertyAt(int, int)


	public int getStatusAt(int row) {
		//
		// Not used.
		//
		return 0;
	}
	//end getStatusAt(int)


	public void createPropertiesList() {
		//
		// Not used.
		//
	}
	//end createPropertiesList()


	public String getComponentToolTipText() {
		//
		// Not used.
		//
		return null;
	}
	//end getComponentToolTipText()


	public void setComponentToolTipText(String tip) {
		//
		//
		// Not used.
		//
		//
	}
	//end setComponentToolTipText(String)


	/**
	 * Returns this enumeration itself rather than a copy.
	 *
	 */
	public FrameworkComponent duplicate(Adaptor adaptor) {
		if (Preferences.current.debug) {
			System.out.println("DEBUG: Enum.duplicate comp=" + getName());
		}
		// All holders share this one instance, so changes made through any of them are seen by
		// all.
		return this; 
	}
	//end duplicate(adaptor)


	/**
	 * To clear values of all properties.
	 */
	public void clearPropertyValues() {
		//
		//
		// Not used.
		//
		//
	}
	//end clearPropertyValues()


	/**
	 * Clone an existing component.
	 * 
	 * @param source.
	 */
	public void duplicate(FrameworkComponent source) {
		if (Preferences.current.debug) {
			System.out.println("DEBUG: Enum.duplicate(source)  comp=" + source.getName() + " type=" + source.getType());
		}
		setName(source.getName());
		setType(source.getType());
		// source must be an Enum, otherwise the cast throws ClassCastException.
		Enum sourceEnum = (Enum) source;
		this.menuName = sourceEnum.menuName;
		// The map is cloned because setAliases clears it in place; sharing it would also wipe the
		// source's aliases. The ini is shared by reference.
		this.aliases = (HashMap) sourceEnum.aliases.clone();
		this.ini = sourceEnum.ini;
	}
	//end duplicate(source)


	/**
	 * To get a string representation of the component.
	 *
	 */
	public String toString() {
		// The display text is the menu name, falling back to the name.
		return getMenuName();
	}
	//end toString()


	/**
	 * To return the Enum for a new instance, renamed if a property name is given.
	 * 
	 * @param adaptor Reference to the adaptor that this component is created for.
	 * @param propertyName The new name, if not null.
	 * @return The enumeration.
	 */
	public FrameworkComponent newInstance(Adaptor adaptor, SuperProperties subsection, String prefix, FrameworkComponent adaptorComponent, String propertyName, SuperProperties properties) {
		// duplicate returns this shared object, so a rename is applied to a separate copy instead.
		Enum comp = (Enum) duplicate(adaptor);
		if (propertyName != null) {
			comp = new Enum(editor, adaptor);
			comp.duplicate((FrameworkComponent) this);
			comp.setName(propertyName);
		}
		return comp;
	}
	//end newInstance(...)


	public String getPropertiesFilePrefixTemplate(String linkSource, FrameworkComponent linkSourceWorkingCopy, String iniPropertiesPrefix, String tagName, boolean returnAll) {
		//
		// Not used.
		//
		return "";
	}
	//end getPropertiesFilePrefixTemplate(...)


	public String getPropertiesFilePrefix(String linkSource, FrameworkComponent linkSourceWorkingCopy, String iniPropertiesPrefix, String tagName, boolean returnAll) {
		//
		// Not used.
		//
		return "";
	}
	//end getPropertiesFilePrefix(...)


	public String getPropertiesFilePrefix(String linkSource, FrameworkComponent linkSourceWorkingCopy, String prefix, String tagName) {
		return "";
	}


	/**
	 * Does nothing; an enumeration's state comes only from its INI.
	 */
	public void loadProperties(
		SuperProperties rawProperties,
		SuperProperties rawInheritableSubset,
		String prefix,
		FrameworkComponent component,
		String componentName,
		String tagValue,
		SuperProperties inheritableSubset) {
		//
		// Not used.
		//
	}
	//end loadProperties(...)


	public String checkComponentClass() {
		//
		// Not used.
		//
		return null;
	}
	//end checkComponentClass()


	/**
	 * Check the properties of a component for consistency.
	 * @return Whether or not the component properties are consistent.
	 */
	public boolean checkComponentProperties() {
		//
		// Not used.
		//
		return true;
	}
	//end checkComponentProperties()


	public boolean checkEmbeddedComponentLinks() {
		//
		// Not used.
		//
		return true;
	}
	//end checkEmbeddedComponentLinks()


	public boolean checkComponentLinks() {
		//
		// Not used.
		//
		return true;
	}
	//end checkComponentLinks()


	public boolean passAllConsistencyChecks() {
		// An enumeration always passes the consistency checks.
		return true;
	}
	//end passAllConsistencyChecks()


}
//end class Enum
