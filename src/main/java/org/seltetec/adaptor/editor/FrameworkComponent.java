/*
 * Declares what the editor needs from every component, so adaptor parts of any kind can be copied,
 * loaded, shown and checked through one type. Copying takes two steps: duplicate(Adaptor) builds a
 * new object of the same class for the target adaptor, then duplicate(FrameworkComponent) copies
 * the source's state into it. newInstance relies on that copy and then fills it through
 * loadProperties. Type numbers index typeString.
 */
package org.seltetec.adaptor.editor;

import java.util.TreeMap;

import org.seltetec.util.ConfigEntry;
import org.seltetec.util.IniFile;
import org.seltetec.util.SuperProperties;

/**
 * A component of an adaptor as the editor sees it: the adaptor's own properties, its
 * controller, logger and pipeline components, enumerations and other property holders.
 */
public interface FrameworkComponent {

	/**
	 * Type names used by the ini files ([Component] Type=), indexed by type number:
	 * 0 adaptor, 1 Sink, 2 Source, 3 Pipe, 4-8 controller, logger, pipeline controller, remote
	 * control and JMX adaptor, 12 enumeration, 13 plain component, 14 user-specified,
	 * 15 choice, 16 other properties.
	 */
	String[] typeString = {"Adaptor", "Sink", "Source", "Pipe", "Controller", "Logger",
		"PipelineController", "RemoteControl", "JMXAdaptor", "", "", "", "Enum", "Component",
		"UserSpecified", "Choice", "Other"};

	boolean isTemplate(String varName);
	void setName(String name);
	String getName();
	/**
	 * For fixed-name components this is also the key segment, so Controller with prefix "A" reads
	 * its name from "A.Controller.Name".
	 */
	String getNameProperty();
	void setMenuName(String name);
	String getMenuName();
	void setPalettePath(String palettePath);
	String getPalettePath();
	void setIni(IniFile ini);
	IniFile getIni();
	boolean isPropertyExists(String propertyName);
	boolean isPropertyNameEditable(String propertyName);
	void setPropertyName(String property, Object newName);
	void setComment(String comment);
	void setComment(String property, String comment);
	void setProperty(String name, Object value);
	void setProperty(String name, Object value, int status);
	void updateTemplateExpansions(String templ, String key, String value);
	void updateProperties(String key, String value, String oldPrefix, String newPrefix);
	void updateTemplateInfo(String key, String oldPrefix, String newPrefix);
	void removeTemplateExpansions(String option);
	void expandPropertyTemplates(FrameworkComponent currentComponent, String option, String existing, Object newProperty);
	String inUse(String name);
	Object getProperty(String property);
	String getComment();
	String getComment(String property);
	void removeProperty(String property);
	/**
	 * DelegateComponent never returns null here; a key without choices gives an empty array.
	 */
	FrameworkComponent[] getDelegateProperties(String name);
	/**
	 * The number indexes typeString, so 16 gives "Other", the type NonStandardProperties sets.
	 */
	void setType(int type);
	int getType();
	boolean isRequestReply();
	TreeMap getMandatory();
	TreeMap getOptional();
	TreeMap getDeprecated();
	TreeMap getUserAdded();
	TreeMap getInstanceTagExpansionCounts();
	TreeMap getOptionalTemplates();
	TreeMap getMandatoryTemplates();
	TreeMap getDeprecatedTemplates();
	boolean includeComponent(SuperProperties unsetTree);
	void getAsProperties(SuperProperties properties, ConfigEntry s, String prefix, FrameworkComponent comp, String name, String oldname, SuperProperties unsetTree);
	boolean userPropertiesPermitted();
	boolean isMandatory(String property);
	boolean isOptional(String property);
	boolean isDeprecated(String property);
	boolean isMandatory(int row);
	boolean isDeprecated(int row);
	boolean isUserAdded(int row);
	boolean isReadonly(int row);
	String getPropertyToolTipText(int n);
	void setJavaClassName(String name);
	String getJavaClassName();
	int getPropertyStatus(String property);
	String getPropertyToolTipText(String property);
	void setPropertyToolTipText(String property, String tip);
	FrameworkComponent getPropertyComponent(String property);
	int getPropertiesCount();
	int getPropertiesCountUserAdded();
	Object getPropertyAt(int row, int column);
	int getStatusAt(int row);
	void createPropertiesList();
	String getComponentToolTipText();
	void setComponentToolTipText(String tip);
	/**
	 * The new object is built for the given adaptor, not for the source's adaptor.
	 */
	FrameworkComponent duplicate(Adaptor adaptor);
	void clearPropertyValues();
	/**
	 * Overrides call super first and then copy their own fields; DelegateComponent clones each
	 * delegate list, so adding a choice to the copy leaves the source's lists unchanged.
	 */
	void duplicate(FrameworkComponent source);
	FrameworkComponent newInstance(Adaptor adaptor, SuperProperties allStandardProperties, String aprefix, FrameworkComponent parentComponent, String name, SuperProperties unsetTree);
	String getPropertiesFilePrefixTemplate(String adaptorPrefixScope, FrameworkComponent parentComponentScope, String componentNameScope, String delegateNameScope, boolean parentDataSpaces);
	/**
	 * NonStandardProperties returns an empty prefix, so its keys are saved under their full names.
	 */
	String getPropertiesFilePrefix(String adaptorPrefixScope, FrameworkComponent parentComponentScope, String componentNameScope, String delegateNameScope, boolean parentDataSpaces);
	String getPropertiesFilePrefix(String adaptorPrefixScope, FrameworkComponent parentComponentScope, String componentNameScope, String delegateNameScope);
	/**
	 * The fixed-name loaders pass null as the delegate prefix scope.
	 */
	void loadProperties(SuperProperties allStandardProperties, SuperProperties loadedProperties, String adaptorPrefix, FrameworkComponent parentComponent, String prefixScope, String delegatePrefixScope, SuperProperties alteredProperties);
	String checkComponentClass();
	boolean checkComponentProperties();
	/**
	 * An embedded StandardComponent passes only when it has no children and no parents.
	 */
	boolean checkEmbeddedComponentLinks();
	/**
	 * In StandardComponent a Sink (type 1) needs a parent and a Pipe (type 3) needs a parent and a
	 * child; other types and embedded components pass.
	 */
	boolean checkComponentLinks();
	boolean passAllConsistencyChecks();
}
