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
	void setProperty(String name, Object value, int context);
	void updateTemplateExpansions(String option, String oldValue, String newValue);
	void updateProperties(String option, String oldValue, String newValue, String name);
	void updateTemplateInfo(String option, String oldValue, String newValue);
	void removeTemplateExpansions(String option);
	void expandPropertyTemplates(FrameworkComponent currentComponent, String option, String existing, Object newProperty);
	String inUse(String name);
	Object getProperty(String property);
	String getComment();
	String getComment(String property);
	void removeProperty(String property);
	FrameworkComponent[] getDelegateProperties(String condition);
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
	boolean includeComponent(SuperProperties javaClassParameters);
	void getAsProperties(SuperProperties complexProperties, ConfigEntry configEntry, String property, FrameworkComponent adaptorComponent, String adaptorName, String propertiesPath, SuperProperties javaClassParameters);
	boolean userPropertiesPermitted();
	boolean isMandatory(String property);
	boolean isOptional(String property);
	boolean isDeprecated(String property);
	boolean isMandatory(int row);
	boolean isDeprecated(int row);
	boolean isUserAdded(int row);
	boolean isReadonly(int row);
	String getPropertyToolTipText(int column);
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
	FrameworkComponent duplicate(Adaptor adaptor);
	void clearPropertyValues();
	void duplicate(FrameworkComponent source);
	FrameworkComponent newInstance(Adaptor adaptor, SuperProperties subsection, String prefix, FrameworkComponent adaptorComponent, String propertyName, SuperProperties properties);
	String getPropertiesFilePrefixTemplate(String linkSource, FrameworkComponent linkSourceWorkingCopy, String iniPropertiesPrefix, String tagName, boolean returnAll);
	String getPropertiesFilePrefix(String linkSource, FrameworkComponent linkSourceWorkingCopy, String iniPropertiesPrefix, String tagName, boolean returnAll);
	String getPropertiesFilePrefix(String linkSource, FrameworkComponent linkSourceWorkingCopy, String prefix, String tagName);
	void loadProperties(SuperProperties rawProperties, SuperProperties rawInheritableSubset, String prefix, FrameworkComponent component, String componentName, String tagValue, SuperProperties inheritableSubset);
	String checkComponentClass();
	boolean checkComponentProperties();
	boolean checkEmbeddedComponentLinks();
	boolean checkComponentLinks();
	boolean passAllConsistencyChecks();
}
