package org.seltetec.adaptor.editor;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.MatchResult;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternMatcherInput;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;
import org.apache.oro.text.regex.Perl5Substitution;
import org.apache.oro.text.regex.Util;
import org.seltetec.util.ConfigEntry;
import org.seltetec.util.IniFile;
import org.seltetec.util.SuperProperties;

/** Common behaviour and properties for all components.
 *  
 * A component has a name which is used for naming property items in the properties file. If the name
 * is blank or null, a reference by property name is assumed and the properties for the component are
 * referred to by the property name - used for referring to properties in other components.
 * 
 * The mandatory properties are for standard permanently visible properties that must be
 * specified before the component is 'consistent'.
 * The optional properties are for standard permanently visible properties that don't have to be
 * specified before the component is 'consistent'.
 * The deprecated properties are for other standard properties that are not visible by default
 * and are left in the generated properties file unchanged - if present.
 *
 * Property status bits: 1 mandatory, 2 deprecated, 4 user-added, 8 read-only, 16 default, 32 virtual.
 */

public abstract class AbstractComponent implements FrameworkComponent {
 
    public static int instanceCount = 0;
    public static final String INSTANCE_TAG = "++";
    public static final String RE_INSTANCE_TAG = "\\+\\+";

    public static final String COMMENT_TAG = "#";
    
    public static final String REGEX_PATTERN_DELIMITER = "~";
    public static final String SIMPLE_REPLACE_DELIMITER = ":";
    public static final String REGEX_REPLACE_COMMAND = "s";
    public static final String REGEX_IGNORE_CASE = "i";
    public static final String REGEX_GLOBAL_MATCH = "g";

    public static final String TEMPLATE_START = "<";
    public static final String TEMPLATE_END = ">";
    
    public static final String AdaptorPrefixVariable = "$AdaptorPrefix";
    public static final String ParentNameVariable = "$ParentName";
    public static final String ComponentNameVariable = "$ComponentName";
    public static final String DelegateNameVariable = "$DelegateName";
    
    protected Adaptor adaptor;
    protected AFEditor editor;
    protected String name;
    protected String menuName;
    protected String palettePath;
    protected String componentToolTipText;
    protected int type;
    protected boolean requestReply;

    protected String javaClassName;
    protected String comment;
    protected String patternDelimiter;
    protected String replaceDelimiter;
    protected String replaceCommand;
    protected String ignoreCaseFlag;
    protected String globalMatchFlag;
    protected String templateStart;
    protected String templateEnd;
    protected IniFile ini;
    protected Settings current = new Settings();
    protected Settings defaults = new Settings();
    protected TreeMap templateExpansions = new TreeMap();
    protected TreeMap instanceTagExpansionCounts = new TreeMap();
    protected HashMap noClearOnLoadProperties = new HashMap();
    protected HashMap alternativeOptions = new HashMap();
    protected int id;
    protected Perl5Matcher _re_matcher = new Perl5Matcher();
    protected Perl5Compiler _re_compiler = new Perl5Compiler();
    protected Perl5Substitution _re_substitution = new Perl5Substitution();

    public AbstractComponent(AFEditor editor, Adaptor adaptor) {
        init(editor, adaptor);
    }
        
    /**
     * Builds the component from its ini definition. Both property sections are registered first,
     * so every template exists before any plain property is expanded through them. The result is
     * then snapshotted as the defaults.
     */
    public AbstractComponent(AFEditor editor, Adaptor adaptor, IniFile ini, String prefix) {
        init(editor, adaptor);
        if (prefix == null) prefix = "";
        this.ini = ini;
        if (Preferences.current.debug) System.out.println("DEBUG: Generating component: "+ini.getStringValue("Component", "Name"));
        final String componentSection = "Component";
        setName(ini.getStringValue(componentSection, "Name"));
        setType(ComponentFactory.getTypeForName(ini.getStringValue(componentSection, "Type")));
        setNoClearOnLoadProperties(ini.getStringValue(componentSection, "NoClearOnLoad"));
        final String guiSection = "GUI";
        setMenuName(ini.getStringValue(guiSection, "MenuName"));
        setPalettePath(ini.getStringValue(guiSection, "PalettePath"));
        setComponentToolTipText(ini.getStringValue(guiSection, "ComponentToolTipText"));
        setJavaClassName(ini.getStringValue(componentSection, "Java"));
        final String regexSection = "Regex";
        String value = ini.getStringValue(regexSection, "RegexPatternDelimiter");
        if (value != null && value.length() > 0) patternDelimiter = value;
        value = ini.getStringValue(regexSection, "SimpleReplaceDelimiter");
        if (value != null && value.length() > 0) replaceDelimiter = value;
        value = ini.getStringValue(regexSection, "RegexReplaceCommand");
        if (value != null && value.length() > 0) replaceCommand = value;
        value = ini.getStringValue(regexSection, "RegexIgnoreCaseFlag");
        if (value != null && value.length() > 0) ignoreCaseFlag = value;
        value = ini.getStringValue(regexSection, "RegexGlobalMatchFlag");
        if (value != null && value.length() > 0) globalMatchFlag = value;
        final String templateSection = "Template";
        value = ini.getStringValue(templateSection, "TemplateStartDelimiter");
        if (value != null && value.length() > 0) templateStart = value;
        value = ini.getStringValue(templateSection, "TemplateEndDelimiter");
        if (value != null && value.length() > 0) templateEnd = value;
        String tsec = "Mandatory Properties";
        String names[] = ini.getVariables(tsec);
        // Name markers must come in this order: "-" first, then ":RO:" or ":||:", for example
        // "-:RO:Host".
        for (int i=0; i<names.length; i++) {
            String name = names[i];
            // Mandatory entries start out as mandatory (1) and default (16)
            int status = 17;
            String initialValue = ini.getStringValue(tsec, name);
            String toolTip = ini.getToolTipText(tsec, name);
            // A leading '-' marks a deprecated property
            if (name.startsWith("-")) {
                status |= 2;
                name = name.substring(1).trim();
            }
            // Read-only properties
            if (name.startsWith(":RO:")) {
                status |= 8;
                name = name.substring(4).trim();
            // Alternative properties are where at least one from a given list must be present and are
            // stored in a map indexed by the name of the alternative
            } else if (name.startsWith(":||:")) {
                // The value of an alternative is a comma-separated list of option names, read by
                // alternativeIsSet. It is not stored as a property.
                String altname = name.substring(4).trim();
                alternativeOptions.put(altname, initialValue);
                continue;
            }
            // Templates are recognised on the bare name but stored under the prefixed name.
            String fullName = prefix+name;
            if (isTemplate(name)) {
                // Flags 0 keep the default bit, so freshly read entries stay marked default.
                setTemplate(fullName, initialValue, status, 0);
                if ((status & 2) == 2) {
                    // The tooltip is set after the entry exists, because setPropertyToolTipText
                    // only changes existing entries.
                    setPropertyToolTipText(current.deprecatedTemplates, fullName, toolTip);
                } else {
                    setPropertyToolTipText(current.mandatoryTemplates, fullName, toolTip);
                }
            } else {
                setProperty(fullName, initialValue, status, 0);
                if ((status & 2) == 2) {
                    setPropertyToolTipText(current.deprecated, fullName, toolTip);
                } else {
                    setPropertyToolTipText(current.mandatory, fullName, toolTip);
                }
            }
        }
        tsec = "Optional Properties";
        names = ini.getVariables(tsec);
        for (int i=0; i<names.length; i++) {
            String name = names[i];
            int status = 16;
            String initialValue = ini.getStringValue(tsec, name);
            String toolTip = ini.getToolTipText(tsec, name);
            if (name.startsWith("-")) {
                status |= 2;
                name = name.substring(1).trim();
            }
            if (name.startsWith(":RO:")) {
                status |= 8;
                name = name.substring(4).trim();
            } else if (name.startsWith(":||:")) {
                String altname = name.substring(4).trim();
                alternativeOptions.put(altname, initialValue);
                continue;
            }
            String fullName = prefix+name;
            if (isTemplate(name)) {
                setTemplate(fullName, initialValue, status, 0);
                if ((status & 2) == 2) {
                    setPropertyToolTipText(current.deprecatedTemplates, fullName, toolTip);
                } else {
                    setPropertyToolTipText(current.optionalTemplates, fullName, toolTip);
                }
            } else {
                setProperty(fullName, initialValue, status, 0);
                if ((status & 2) == 2) {
                    setPropertyToolTipText(current.deprecated, fullName, toolTip);
                } else {
                    setPropertyToolTipText(current.optional, fullName, toolTip);
                }
            }
        }
        // Now that all entries are registered, expand the templates for the plain
        // (non-template) mandatory and optional properties
        createPropertiesList();
        names = ini.getVariables("Mandatory Properties");
        for (int i=0; i<names.length; i++) {
            String name = names[i];
            TreeMap proptree = current.mandatory;
            if (name.startsWith("-")) {
                name = name.substring(1).trim();
                proptree = current.deprecated;
            }
            if (name.startsWith(":RO:")) {
                name = name.substring(4).trim();
            }
            if (! isTemplate(name)) {
                name = prefix+name;
                // Names ending "++" are not expanded here; their numbered instances are created
                // when properties are loaded.
                if (! name.endsWith(INSTANCE_TAG)) {
                    expandPropertyTemplates(null, name, name, getPropertyValue(proptree, name));
                }
            }
        }
        names = ini.getVariables("Optional Properties");
        for (int i=0; i<names.length; i++) {
            String name = names[i];
            TreeMap proptree = current.optional;
            if (name.startsWith("-")) {
                name = name.substring(1).trim();
                proptree = current.deprecated;
            }
            if (name.startsWith(":RO:")) {
                name = name.substring(4).trim();
            }
            if (! isTemplate(name)) {
                name = prefix+name;
                if (! name.endsWith(INSTANCE_TAG)) {
                    expandPropertyTemplates(null, name, name, getPropertyValue(proptree, name));
                }
            }
        }
        createPropertiesList();
        // Finally, set the component defaults to the current settings
        defaults = new Settings(current);
    }

    public AbstractComponent(AFEditor editor, Adaptor adaptor, IniFile ini) {
        this(editor, adaptor, ini, "");
    }

    /**
     * Called by every constructor before anything else. id numbers instances from 1 in creation
     * order. The delimiters start from the class constants, and the ini constructor may override
     * them.
     */
    public void init(AFEditor editor, Adaptor adaptor) {
        this.adaptor = adaptor;
        this.editor = editor;
        id = ++instanceCount;
        type = 13;
        requestReply = false;
        patternDelimiter = REGEX_PATTERN_DELIMITER;
        replaceDelimiter = SIMPLE_REPLACE_DELIMITER;
        replaceCommand = REGEX_REPLACE_COMMAND;
        ignoreCaseFlag = REGEX_IGNORE_CASE;
        globalMatchFlag = REGEX_GLOBAL_MATCH;
        templateStart = TEMPLATE_START;
        templateEnd = TEMPLATE_END;
    }

    private int getId() {
        return id;
    }
    
    /** Returns the escaped string representation of an object, without any object id suffix.
     * 
     * @param obj The object for which the string is to be returned, or null.
     * @return The escaped string value or null.
     */
    static public String toString(Object obj) {
        // The text is escaped by convertString first. When object ids are shown, everything from
        // the first "{" is dropped, so "Sink{3}" becomes "Sink"; this also cuts any value that
        // simply contains "{".
        String value = obj==null ? null : convertString(obj.toString());
        if (Preferences.current.showObjectIds) {
            int k = value==null ? -1 : value.indexOf("{");
            if (k>=0) value = value.substring(0, k);
        }
        return value;
    }
    
    /** Gets whether or not the given property should be cleared when a file is loaded.
     * @param name Name of property to check for.
     * @return false if the given name should persist across file loads.
     */
    public boolean clearOnLoad(String name) {
        if (name != null && noClearOnLoadProperties.get(name) != null) return false;
        return true;
    }
    
    /** Sets a list of properties that should persist across loads.
     * @param names Comma separated list of property names.
     */
    protected void setNoClearOnLoadProperties(String names) {
        // Replaces any previous list. Example: " A, ,B" keeps A and B.
        noClearOnLoadProperties.clear();
        if (names != null) {
            StringTokenizer st = new StringTokenizer(names, ",");
            while (st.hasMoreTokens()) {
                String name = st.nextToken().trim();
                if (name.length() > 0) noClearOnLoadProperties.put(name, name);
            }
        }
    }
     
    /** Returns if the property name is actually a template reference.
     */
    public boolean isTemplate(String name) {
        // name must not be null.
        return name.indexOf(templateStart) != -1;
    }

    /** Sets the component name for name property storage. If the name is blank or
     * null, then the component properties must be stored by reference.
     * 
     * @param name The new component name.
     */
    public void setName(String name) {
        this.name = name;
    }
    
    /** Returns the component name.
     * 
     * @return The component name, or null/blank for property storage by reference. 
     */
    public String getName() {
        return name;
    }
    
    /** Some components require a name property that becomes their name when set up.
     * Returning null indicates normal storage by or without a name.
     * @return The name of the 'Name' property or null.
     */
    public String getNameProperty() {
        return null;    // May be overridden
    }
    
    /** Sets the component menu entry name for generic behaviour and property setting. If the name is blank or
     * null, then the component name is assumed.
     * 
     * @param name The new component menu name.
     */
    public void setMenuName(String name) {
        menuName = name;
    }
    
    /** Returns the menu entry for generic access by property name.
     */
    public String getMenuName() {
        // A blank menu name falls back to the component name.
        return menuName==null || menuName.trim().equals("") ? getName() : menuName;
    }
    
    /** Sets the palette path of the component menu entry. If the name is blank or
     * null, then the component is not accessable from a palette.
     * 
     * @param path The new component menu palette path.
     */
    public void setPalettePath(String path) {
        // A blank path is stored as null.
        palettePath = path==null || path.trim().length()==0 ? null : path;
    }
    
    /** Returns the palette path of the component menu entry. If the name is blank or
     * null, then the component is not accessable from a palette.
     */
    public String getPalettePath() {
        return palettePath==null || palettePath.trim().length()==0 ? null : palettePath;
    }
    
    /** Sets the pointer to the ini file loaded.
     */
    public void setIni(IniFile ini) {
        this.ini = ini;
    }
    
    /** Returns the ini file loaded with the component.
     */
    public IniFile getIni() {
        return ini;
    }

    /** Returns status as to whether a property by reference is actually valid for this instance.
     * @param name The name of the property.
     * @return true if it is a valid property name for this instance.
     */
    public boolean isPropertyExists(String name) {
        // Deprecated names count only while deprecated properties are shown.
        return getMandatory().containsKey(name) ||
                getOptional().containsKey(name) ||
                (Preferences.current.showDeprecatedProperties && getDeprecated().containsKey(name)) ||
                getUserAdded().containsKey(name);
    }

    /** Some components can have their property names changed by the user. This reports
     * if this component is one of those or not.
     * @param name The name of the property by reference or a special _name_ to indicate the name of the component.
     * @return result true if it is a changable property name for this instance.
     */
    public boolean isPropertyNameEditable(String name) {
        return false;        // Can be overriden
    }
    
    /** Set a new name for a property by reference or a special _name_ to indicate the name of the component.
     * @param name The old name for the property
     * @param value The new name for the property.
     */
    public void setPropertyName(String name, Object value) {
        // Can be overriden
    }
    
    /** Sets the comment to be added to the beginning of the properties string.
     *
     * @param comment The comment to be attached
     */
    public void setComment(String comment) {
        this.comment = comment;
    }
    
    /** Sets the comment for the given property by reference.
     *
     * @param name The name of the property setting to be commented
     * @param value The comment to be attached to the property
     */
    public void setComment(String name, String value) {
        // A component-valued property takes the comment itself. Unknown names are ignored.
        if (Preferences.current.debug) System.out.println("DEBUG: AbstractComponent.setComment: comp="+getName()+" key="+name+" value="+value);
        if (name != null) {
            TreeMap proptree = getMap(name);
            if (proptree != null) {
                Object obj = getPropertyValue(proptree,name);
                if (obj instanceof FrameworkComponent) {
                    ((FrameworkComponent) obj).setComment(value);
                } else {
                    putPropertyComment(proptree, name, value);
                }
            }
        }
    }
        
    /** Sets the property to be saved by the property name.
     *
     * @param name The name of the property setting to be set
     * @param value The (optional) value for the property being set
     */
    public void setProperty(String name, Object value) {
        setProperty(name, value, 0);
    }
    
    /** Sets the property to be saved by the property name.
     *
     * @param name The name of the property setting to be set
     * @param value The (optional) value for the property being set
     * @param status The status bits for the property
     */
    public void setProperty(String name, Object value, int status) {
        setProperty(name, value, status, 48);
    }
    
    /** Sets the property to be saved by the property name.
     *
     * @param name The name of the property setting to be set
     * @param value The (optional) value for the property being set
     * @param status The status bits for the property
     * @param flags The status bits to be cleared from the stored property
     */
    public void setProperty(String name, Object value, int status, int flags) {
        // The stored status is the OR of the given bits and the bits already stored, minus the
        // bits in flags (see putPropertyValue). Deprecated wins over user-added, user-added over
        // mandatory, and everything else is optional. Example: a stored mandatory default (17) set
        // via setProperty(name, v, 0) ends as 1, unless v equals its default.
        String strValue = AbstractComponent.toString(value);
        if (Preferences.current.debug) System.out.println("DEBUG: AbstractComponent.setProperty: comp="+getName()+" key="+name+" value="+strValue);
        // Membership in a tree overrides the passed bits, so an existing mandatory, deprecated or
        // user-added name keeps its category.
        if (isMandatory(name)) status |= 1;
        if (isDeprecated(name) || (status & 2) == 2) {
            // Deprecated properties supplied with the default flag are also marked as user-added
            if ((flags & 16) == 16) {
                status |= 6;
            } else {
                status |= 2;
            }
        }
        if (isUserAdded(name)) status |= 4;
        TreeMap proptree;
        TreeMap dproptree;
        if ((status & 2) == 2) {
            proptree = current.deprecated;
            dproptree = defaults.deprecated;
        } else if ((status & 4) == 4) {
            proptree = current.useradded;
            dproptree = defaults.useradded;
        } else if ((status & 1) == 1) {
            proptree = current.mandatory;
            dproptree = defaults.mandatory;
        } else {
            proptree = current.optional;
            dproptree = defaults.optional;
        }
        // Check for and handle changing of a default for this particular component - a default
        // will either be previously set or the name will refer to a 'virtual' instance '<!>'
        // or it needs to be found and set from a property in the current set
        if (! dproptree.containsKey(name)) {
            if (proptree.containsKey(name)) {
                // Defaults are captured lazily. The first time a name is set, a current entry
                // still marked default is copied into the defaults before it is overwritten.
                if ((getPropertyStatus(proptree, name) & 16) == 16) {
                    dproptree.put(name, proptree.get(name));
                }
            } else if (name.startsWith("<!>") && name.endsWith("<!>")) {
                int tlen = ("<!>").length();
                String alternative = name.substring(tlen, name.length()-tlen);
                putPropertyValue(dproptree, name, alternative, status | 32 | 16, 0);
            }
        }
        if ((flags & 16) == 16) {
            // If this item matches the value of its matching default and configuration
            // allows then don't save with the configuration
            if (! Preferences.current.saveExplicitlySetDefaults &&
                equalPropertyValues(value, getPropertyValue(dproptree, name))) {
                // The default bit is set and removed from flags, so putPropertyValue keeps the bit
                // instead of clearing it.
                status |= 16;
                flags &= ~16;
            }
        }
        putPropertyValue(proptree, name, value, status, flags);
    }
    
    /** Returns true if the two property values match. This method puts the logic of deciding if two 
     * generic property values are 'the same' into one place.
     * 
     * @param a The 1st property object, either String or Enum.
     * @param b The 2nd proeprty object, either String or Enum.
     * @return true if the proeprty values match.
     */
    protected boolean equalPropertyValues(Object a, Object b) {
        // Strings compare with equals. Enums match when either one accepts the other's text as an
        // alias. Components compare by class name, or by menu name when the class name is blank.
        // Mixed kinds are unequal, and two nulls are equal.
        int i = 0;
        if (a != null && b != null) {
            // Both components are either Strings or Enums
            if (a instanceof String && b instanceof String) return a.equals(b);
            if (a instanceof Enum && b instanceof Enum) {
                return (((Enum) a).isAlias(b.toString()) ||
                        ((Enum) b).isAlias(a.toString()));
            }
            // Components with embedded classnames/types must have classname/type compared
            if (a instanceof AbstractComponent &&
                b instanceof AbstractComponent) {
                String aType = ((AbstractComponent) a).getJavaClassName();
                if (aType == null || aType.equals("")) {
                    aType = ((AbstractComponent) a).getMenuName();
                }
                String bType = ((AbstractComponent) b).getJavaClassName();
                if (bType == null || bType.equals("")) {
                    bType = ((AbstractComponent) b).getMenuName();
                }
                return equalPropertyValues(aType, bType);
            }
            // Other Framework Component values shouldn't occur
            return false;
        }
        return a==null && b==null;
    }
    
    /** Sets the template to be saved by the property name.
     *
     * @param name The name of the template etc that the property setting
     * @param value The value for the property being set
     * @param mandatory Pass true to mark the template as mandatory
     */
    public void setTemplate(String name, Object value, boolean mandatory) {
        setTemplate(name, value, mandatory ? 1 : 0);
    }
    
    /** Sets the template to be saved by the property name.
     *
     * @param name The name of the template etc that the property setting
     * @param value The value for the property being set
     * @param status The status bits for the template
     */
    public void setTemplate(String name, Object value, int status) {
        setTemplate(name, value, status, 16);
    }
    
    /** Sets the template to be saved by the property name.
     *
     * @param name The name of the template etc that the property setting
     * @param value The value for the property being set
     * @param status The status bits for the template
     * @param flags The status bits to be cleared from the stored template
     */
    public void setTemplate(String name, Object value, int status, int flags) {
        String strValue = AbstractComponent.toString(value);
        if (Preferences.current.debug) System.out.println("DEBUG: AbstractComponent.setTemplate: comp="+getName()+" key="+name+" value="+strValue);
        if (isMandatoryTemplate(name)) status |= 1;
        if (isDeprecatedTemplate(name)) status |= 2;
        TreeMap proptree;
        TreeMap dproptree;
        if ((status & 2) == 2) {
            proptree = current.deprecatedTemplates;
            dproptree = defaults.deprecatedTemplates;
        } else if ((status & 1) == 1) {
            proptree = current.mandatoryTemplates;
            dproptree = defaults.mandatoryTemplates;
        } else {
            proptree = current.optionalTemplates;
            dproptree = defaults.optionalTemplates;
        }
        // value must not be null when flags include the default bit, since it is compared with
        // equals.
        if ((flags & 16) == 16) {
            // If this item matches the value of its matching default and configuration
            // allows then don't save with the configuration
            if (! Preferences.current.saveExplicitlySetDefaults &&
                value.equals(getPropertyValue(dproptree, name))) {
                status |= 16;
                flags &= ~16;
            }
        }
        putPropertyValue(proptree, name, value, status, flags);
    }
    
    // If some-one has typed into a textbox, they may have changed text such that it no longer corresponds to
    // the supplied template, or the matching regular expression could have changed so that it no longer
    // fits a previously supplied value. This can orphan the existing template expansions so further examination
    // of the supplied parameter values is required to fix the entry matches
    public void updateTemplateExpansions(String templ, String key, String value) {
        // Re-runs each recorded substitution with the new value. If it still matches but gives a
        // different prefix, everything under the old prefix is renamed. If it no longer matches a
        // template entry, everything under the old prefix is removed. Several records can share
        // one prefix, so prefixes makes sure each old prefix is handled only once per call.
        if (templateExpansions.containsKey(templ)) {
            Vector vec = (Vector) getPropertyValue(templateExpansions,templ);
            Hashtable prefixes = new Hashtable();
            Iterator iter = vec.iterator();
            while (iter.hasNext()) {
                TemplateInfo te = (TemplateInfo) iter.next();
                if (te != null) {
                    TemplateSubstitution ts = templateSubstitution(te.entry, te.key, key, value, te.lastdot);
                    if (ts != null) {
                        // If the new key no longer matches the original name prefixed by a <> type in
                        // the format of the name in the properties file, then rename all properties in
                        // the instance. Also, rename all template information for other properties matching
                        // the old name replacing it with the entry key == template.
                        String templf = ts.header + ts.substitute;
                        String oldPrefix = te.prefix;
                        // prefixes holds the new prefix already chosen for oldPrefix in this call.
                        // An equal value means the renaming has already been done.
                        if (! templf.equals(prefixes.get(oldPrefix))) {
                            updateProperties(key, value, oldPrefix, templf);
                            updateTemplateInfo(te, oldPrefix, templf);
                            updateTemplateInfo(templ, oldPrefix, templf);
                        }
                        prefixes.put(oldPrefix, templf);
                    } else if (isTemplate(te.entry)) {
                        // If we cannot match the new template against the new key based on the
                        // regular expression then the earlier entries with that prefix must be
                        // removed and their other references removed as well.
                        if (prefixes.get(te.prefix) == null) {
                            removeTemplateExpansions(current.mandatory, te.prefix, "mandatory");
                            removeTemplateExpansions(current.optional, te.prefix, "optional");
                            removeTemplateExpansions(current.deprecated, te.prefix, "deprecated");
                            removeTemplateExpansions(current.mandatoryTemplates, te.prefix, "mandatoryTemplates");
                            removeTemplateExpansions(current.optionalTemplates, te.prefix, "optionalTemplates");
                            removeTemplateExpansions(current.deprecatedTemplates, te.prefix, "deprectatedTemplates");
                        }
                        // Instance expansions also lose their own property and one count.
                        if (te.key.endsWith(INSTANCE_TAG)) {
                            removeProperty(te.newKey);
                            decrementInstanceTagExpansionCount(te.key);
                        }
                        removeProperty(templateExpansions, te.newKey);
                        prefixes.put(te.prefix, te.prefix);
                    }
                }
            }
        }
    }
    
    /**
     * A count is never stored at zero: the key is removed instead. A key with no count is left
     * alone, so counts never go negative.
     */
    private void decrementInstanceTagExpansionCount(String key) {
        if (key != null) {
            Integer count = (Integer) instanceTagExpansionCounts.get(key);
            if (count != null) {
                int icount = count.intValue()-1;
                if (icount > 0) {
                    instanceTagExpansionCounts.put(key, new Integer(icount));
                } else {
                    instanceTagExpansionCounts.remove(key);
                }
            }
        }
    }
    
    private void incrementInstanceTagExpansionCount(String key) {
        if (key != null) {
            Integer count = (Integer) instanceTagExpansionCounts.get(key);
            int icount = 1;
            if (count != null) icount = count.intValue()+1;
            instanceTagExpansionCounts.put(key, new Integer(icount));
        }
    }
    
    private int getInstanceTagExpansionCount(String key) {
        if (key != null) {
            Integer count = (Integer) getInstanceTagExpansionCounts().get(key);
            if (count != null) return count.intValue();
        }
        return 0;
    }
    
    // Allows for renaming of properties in the same specified name space. Additional
    // checks are performed to determine if one or more templates require renaming as well
    public void updateProperties(String key, String value, String oldPrefix, String newPrefix) {
        if (Preferences.current.debug) System.out.println("DEBUG: AbstractComponent.updateProperties: comp="+getName()+" key="+key+" value="+value+" oldPrefix="+oldPrefix+" newPrefix="+newPrefix);
        // Nothing is renamed when either prefix is null or both are equal. Otherwise all six
        // current trees and the expansion records are renamed.
        if (newPrefix != null && oldPrefix != null && ! newPrefix.equals(oldPrefix)) {
            updateProperties(current.mandatory, oldPrefix, newPrefix, "mandatory");
            updateProperties(current.optional, oldPrefix, newPrefix, "optional");
            updateProperties(current.deprecated, oldPrefix, newPrefix, "deprecated");
            updateProperties(current.mandatoryTemplates, oldPrefix, newPrefix, "mandatoryTemplates");
            updateProperties(current.optionalTemplates, oldPrefix, newPrefix, "optionalTemplates");
            updateProperties(current.deprecatedTemplates, oldPrefix, newPrefix, "deprecatedTemplates");
            updateProperties(templateExpansions, oldPrefix, newPrefix, "templateExpansions");
        }
    }
    
    public void updateTemplateInfo(String key, String oldPrefix, String newPrefix) {
        TreeMap dtree = templateExpansions;
        Iterator iter = dtree.keySet().iterator();
        while (iter.hasNext()) {
            String tkey = (String) iter.next();
            if (key == null || ! tkey.equals(key)) {
                // Don't bother updating key == template as it is about to be deleted or renamed
                Vector vec = (Vector) getPropertyValue(dtree,tkey);
                Iterator iter2 = vec.iterator();
                while (iter2.hasNext()) {
                    TemplateInfo tinfo = (TemplateInfo) iter2.next();
                    updateTemplateInfo(tinfo, oldPrefix, newPrefix);
                }
            }
        }
    }
    
    /**
     * Rewrites each recorded name that lies under the old prefix. Example: old "A.12", new "A.34".
     * Entry "A.12.C" becomes "A.34.C", but "A.123" is left alone because only "A.12." (and, for
     * the prefix field, "A.12" itself) is matched.
     */
    protected void updateTemplateInfo(TemplateInfo ti, String oldPrefix, String newPrefix) {
        // oldPrefix must not be null.
        int len = oldPrefix.length();
        String oldentry = ti.entry;
        String oldkey = ti.key;
        String oldnewKey = ti.newKey;
        String oldprefix = ti.prefix;
        if (oldPrefix != null) {
            if (ti.entry != null && ti.entry.startsWith(oldPrefix+".")) {
                ti.entry = newPrefix + ti.entry.substring(len);
            }
            if (ti.key != null && ti.key.startsWith(oldPrefix+".")) {
                ti.key = newPrefix + ti.key.substring(len);
                
            }
            if (ti.newKey != null && ti.newKey.startsWith(oldPrefix+".")) {
                ti.newKey = newPrefix + ti.newKey.substring(len);
                
            }
            if (ti.prefix != null && (ti.prefix.equals(oldPrefix) || ti.prefix.startsWith(oldPrefix+"."))) {
                ti.prefix = newPrefix + ti.prefix.substring(len);
            }
        }
    }
    
    /**
     * Moves every entry under "oldPrefix." to the same suffix under the new prefix; an entry named
     * exactly oldPrefix stays where it is. Keys are collected first so the map is not changed while
     * its key set is iterated. Only the value and tooltip move. Status bits and comment come from
     * whatever is already stored under the new name, or are zero and null when nothing is.
     * Example: "A.12.C" becomes "A.34.C".
     */
    protected void updateProperties(TreeMap dtree, String oldPrefix, String newPrefix, String dtreeName) {
        if (Preferences.current.debug) System.out.println("DEBUG: AbstractComponent.updateProperties comp="+getName()+" map="+dtreeName);
        if (oldPrefix != null) {
            Set keys = dtree.keySet();
            Vector oldnames = new Vector();
            Iterator iter = keys.iterator();
            while (iter.hasNext()) {
                String k = (String) iter.next();
                if (k.startsWith(oldPrefix+".")) oldnames.addElement(k);
            }
            int len = oldPrefix.length();
            Enumeration enums = oldnames.elements();
            while (enums.hasMoreElements()) {
                String key = (String) enums.nextElement();;
                String dkey = newPrefix + key.substring(len);
                Object obj = getPropertyValue(dtree, key);
                String tooltip = getPropertyToolTipText(dtree, key);
                removeProperty(dtree,key);
                putPropertyValue(dtree, dkey, obj);
                setPropertyToolTipText(dtree, dkey, tooltip);
            }
        }
    }
    
    /** Removes all template information for a given template entry.
     * 
     * @param key The input key to remove.
     */
    public void removeTemplateExpansions(String key) {
        if (Preferences.current.debug) System.out.println("DEBUG: AbstractComponent.removeTemplateExpansions: comp="+getName()+" key="+key);
        // For each record under key, clears every property and template under its prefix in all
        // six trees. Each prefix is cleared once, and the record list itself is removed last.
        if (templateExpansions.containsKey(key)) {
            Vector vec = (Vector) getPropertyValue(templateExpansions,key);
            Hashtable prefixes = new Hashtable();
            Iterator iter = vec.iterator();
            while (iter.hasNext()) {
                TemplateInfo te = (TemplateInfo) iter.next();
                if (te != null) {
                    if (prefixes.get(te.prefix) == null) {
                        removeTemplateExpansions(current.mandatory, te.prefix, "mandatory");
                        removeTemplateExpansions(current.optional, te.prefix, "optional");
                        removeTemplateExpansions(current.deprecated, te.prefix, "deprecated");
                        removeTemplateExpansions(current.mandatoryTemplates, te.prefix, "mandatoryTemplates");
                        removeTemplateExpansions(current.optionalTemplates, te.prefix, "optionalTemplates");
                        removeTemplateExpansions(current.deprecatedTemplates, te.prefix, "deprecatedTemplates");
                    }
                    if (te.key.endsWith(INSTANCE_TAG)) {
                        removeProperty(te.newKey);
                        decrementInstanceTagExpansionCount(te.key);
                    }
                    prefixes.put(te.prefix, te.prefix);
                }
            }
            removeProperty(templateExpansions, key);
        }
    }    

    /**
     * Removes the prefix itself and every name under "prefix.". With prefix "A.1", "A.1" and
     * "A.1.x" go but "A.10" stays.
     */
    protected void removeTemplateExpansions(TreeMap dtree, String oldkey, String dtreeName) {
        if (Preferences.current.debug) System.out.println("DEBUG: AbstractComponent.removeTemplateExpansions: comp="+getName()+" prefix="+oldkey+" map="+dtreeName);
        if (oldkey != null) {
            Set keys = dtree.keySet();
            Vector oldnames = new Vector();
            Iterator iter = keys.iterator();
            while (iter.hasNext()) {
                String k = (String) iter.next();
                if (k.startsWith(oldkey+".") || k.equals(oldkey)) oldnames.addElement(k);
            }
            Enumeration enums = oldnames.elements();
            while (enums.hasMoreElements()) {
                String key = (String) enums.nextElement();;
                removeProperty(dtree,key);
            }
        }
    }
    
    /**
     * Tries to apply one template entry to a property name at one split point. templateStart is
     * inserted into the name just after lastdot, and that form is searched for inside the entry.
     * Example: entry "A.<B:~[0-9]+~>.C", name "A.B", lastdot 1, value "x12". The search form is
     * "A.<B", the header "A.", the pattern "[0-9]+" and the trailer ".C". The substitute is "12",
     * so the expanded name is "A.12.C". Returns null when the search form is not in the entry or
     * when the substitute comes out empty.
     */
    protected TemplateSubstitution templateSubstitution(String key, String name, String addold, String obj, int lastdot) {
        TemplateSubstitution ts = null;
        String ukey = name.substring(0,lastdot+1)+templateStart+name.substring(lastdot+1);
        if (Preferences.current.debug) System.out.println("DEBUG: AbstractComponent.templateSubstitution: comp="+getName()+" entry="+key+" template_key="+ukey);
        int tklen = ukey.length();
        int tk = key.indexOf(ukey);
        if (tk != -1) {
            String pad = "";
            String ilead = "";
            if (tk > 0) ilead = key.substring(0, tk);
            String header = ilead+name.substring(0,lastdot+1);
            String rest = key.substring(tk+tklen);
            // The last templateEnd in the rest closes the entry, so a templateEnd inside the
            // pattern does not end it early.
            int rlen = templateEnd.length();
            String termstr = templateEnd;
            int k = rest.lastIndexOf(termstr);
            // Without an end marker the error is shown and parsing goes on. The end position
            // becomes the last character of the rest, and nothing is stripped after it.
            if (k == -1) {
                editor.showError(editor.resources.getString("AbstractComponent.templateSubstitution:_component=")+getName()+editor.resources.getString("_entry='")+key+editor.resources.getString("'_-_missing_")+templateEnd+editor.resources.getString("_(template_end_indicator)"));
                k = rest.length()-1;
                termstr = "";
                rlen = 0;
            }
            // A bare reference such as "<B>" takes the whole value, but only when the reference
            // starts the entry. Otherwise pad stays empty and null is returned.
            if (rest.startsWith(templateEnd) || rest.length() == 0) {
                // Replace entire string with new key string
                if (tk == 0) {
                    rest = rest.substring(termstr.length());
                    pad = obj;
                } else {
                    if (Preferences.current.debug) System.out.println("DEBUG: AbstractComponent.templateSubstitution - skipping simple template replace when replacement is template - entry="+key+", key="+name+", newKey="+addold+", value="+obj);
                }
            } else if (rest.startsWith(replaceDelimiter+patternDelimiter)
                       || rest.startsWith(replaceDelimiter+replaceCommand+patternDelimiter)) {
                // With the default delimiters there are two regex forms. ":~pattern~flags>" keeps
                // the matched text, and ":s~pattern~replacement~flags>" substitutes into the
                // value.
                boolean cmd = rest.startsWith(replaceDelimiter+replaceCommand+patternDelimiter);
                int delim = replaceDelimiter.length()+patternDelimiter.length();
                if (cmd) delim += replaceCommand.length(); 
                String regex = rest.substring(delim, k);
                rest = rest.substring(k+rlen);
                // "$0" is the whole match, so a command form with an empty replacement returns the
                // value unchanged.
                String replace = "$0";
                boolean ignorecase = false;
                boolean globalmatch = false;
                int ti = regex.indexOf(patternDelimiter);
                String flags = null;
                if (ti != -1) {
                    flags = regex.substring(ti+patternDelimiter.length());
                    regex = regex.substring(0,ti);
                }
                // Only the first two flag characters are read. Each must be the ignore-case or
                // global flag and may not repeat; anything else is reported. Valid flags among
                // those two still take effect, so "gx" still matches globally.
                if (flags != null && ! flags.equals("")) {
                    // In the command form the replacement must be followed by a pattern delimiter.
                    // In ":s~a~b>", for instance, "b" is read as the replacement and also as the
                    // flags, and it is reported as a bad flag.
                    if (cmd) {
                        replace = flags;
                        ti = replace.indexOf(patternDelimiter);
                        if (ti != -1) {
                            flags = replace.substring(ti+patternDelimiter.length());
                            replace = replace.substring(0,ti);
                        }
                    }
                    boolean error = false;
                    if (flags.length() > 2) error = true;
                    for (int i=0; i<2 && i<flags.length(); i++) {
                        String cflag = flags.substring(i,i+1);
                        if (! cflag.equals(ignoreCaseFlag) && ! cflag.equals(globalMatchFlag)) error = true;
                        else {
                            if (cflag.equals(ignoreCaseFlag)) {
                                if (ignorecase) error = true;
                                else ignorecase = true;
                            }
                            if (cflag.equals(globalMatchFlag)) {
                                if (globalmatch) error = true;
                                else globalmatch = true;
                            }
                        }
                    }
                    if (error) editor.showError(editor.resources.getString("AbstractComponent.templateSubstitution()_-_RE_Error:_bad_flags_ignored_in_")+flags);
                }
                try {
                    if (cmd) {
                        Pattern pattern = _re_compiler.compile(regex, (ignorecase ? Perl5Compiler.CASE_INSENSITIVE_MASK : 0));
                        if (_re_matcher.contains(obj, pattern)) {
                            _re_substitution.setSubstitution(replace);
                            // The result is the whole value with the replacement applied, not just
                            // the match. Without the global flag only the first match is replaced.
                            if (globalmatch) pad = Util.substitute(_re_matcher, pattern, _re_substitution, obj, Util.SUBSTITUTE_ALL);
                            else pad = Util.substitute(_re_matcher, pattern, _re_substitution, obj, 1);
                        }
                    } else {    // Simple substitute with no replace pattern
                        MatchResult result;
                        Pattern pattern = _re_compiler.compile(regex, (ignorecase ? Perl5Compiler.CASE_INSENSITIVE_MASK : 0));
                        if (_re_matcher.contains(obj, pattern)) {
                            // Example: value "a1b2" with pattern "[0-9]" gives "12" with the
                            // global flag and "1" without it.
                            if (globalmatch) {
                                // Concatenate every match found in the value
                                PatternMatcherInput input = new PatternMatcherInput(obj);
                                while (_re_matcher.contains(input, pattern)) {
                                    result = _re_matcher.getMatch();
                                    pad += result.group(0);
                                }
                            } else {
                                pad = _re_matcher.getMatch().group(0);
                            }
                        }
                    }
                } catch (MalformedPatternException e) {
                    editor.showError(editor.resources.getString("AbstractComponent.templateSubstitution()_-_RESyntaxException:_")+e);
                }
            } else if (rest.startsWith(replaceDelimiter)) {
                // Simple replacement text, with an instance tag replaced by the new key
                String replace = rest.substring(replaceDelimiter.length(), k);
                rest = rest.substring(k+rlen);
                // When an instance name (ending "++") occurs in replacement text that itself ends
                // in "++", the whole text becomes addold, because "(.*)" takes everything before
                // the final "++". If the text does not end in "++", pad stays empty.
                if (name.endsWith(INSTANCE_TAG) && replace.indexOf(name) != -1) {
                    try {
                        Pattern pattern = _re_compiler.compile("(.*)(\\+\\+)$");
                        if (_re_matcher.contains(replace, pattern)) {
                            _re_substitution.setSubstitution(addold);
                            pad = Util.substitute(_re_matcher, pattern, _re_substitution, replace, Util.SUBSTITUTE_ALL);
                        }
                    } catch (MalformedPatternException e) {
                        editor.showError(editor.resources.getString("AbstractComponent.templateSubstitution()_-_RESyntaxException:_")+e);
                    }
                } else {
                    pad = replace;
                }
            }
            // An empty substitute gives null, so an empty match or an empty value never produces a
            // property.
            if (! pad.equals("")) ts = new TemplateSubstitution(header, pad, rest);
        }
        return ts;
    }
    
    /**
     * Calls templateSubstitution at every split point of name: each dot in turn, then once with no
     * prefix. For "A.B.C" the search forms are "A.<B.C", "A.B.<C" and finally "<A.B.C". Every form
     * that matches adds its own expanded name to result.
     */
    protected void expandTemplateEntry(Hashtable result, String key, String name, String addold,
                                       String obj, TreeMap dtree, TreeMap dall, boolean mandatory) {
        int lastdot = -1;
        do {
            lastdot = name.indexOf(".", lastdot+1);
            TemplateSubstitution ts = templateSubstitution(key, name, addold, obj, lastdot);
            if (ts != null) {
                // Expand a nested template address - if it still fits the regexp
                if (isTemplate(ts.substitute)) {
                    ts.substitute = ts.substitute.substring(templateStart.length(),
                                                            ts.substitute.lastIndexOf(templateEnd));
                    if (name.endsWith(INSTANCE_TAG)) {
                        if (ts.substitute.endsWith(INSTANCE_TAG)) {
                            if (addold.startsWith(name.substring(0, name.lastIndexOf(INSTANCE_TAG)))) {
                                String suffix = addold.substring(name.lastIndexOf(INSTANCE_TAG));
                                addold = ts.substitute.substring(0,ts.substitute.lastIndexOf(INSTANCE_TAG))+suffix;
                            }
                        }
                    }
                    // When addold already starts with the header, only the part after the header
                    // is passed on, so the nested name does not repeat it. Example: header "A.",
                    // addold "A.12" passes "12".
                    if (addold.startsWith(ts.header)) {
                        _expandPropertyTemplates(null, ts.substitute, addold.substring(ts.header.length()), obj);
                    } else {
                        _expandPropertyTemplates(null, ts.substitute, addold, obj);
                    }
                } else {
                    // An entry already stored under the expanded name keeps its own Property.
                    // Otherwise the template's Property supplies the status, value and tooltip for
                    // the new name.
                    String dentry = ts.header + ts.substitute + ts.trailer;
                    Property up = null;
                    if (dtree.containsKey(dentry)) {
                        up = (Property) dtree.get(dentry);
                    } else {
                        up = (Property) dtree.get(key);
                    }
                    result.put(dentry, up);
                    // Save this template as used for this template address so that it can be removed
                    // should the control be deleted at run-time
                    Vector tvec = (Vector) getPropertyValue(templateExpansions,addold);
                    if (tvec == null) tvec = new Vector();
                    // The record keeps what updateTemplateExpansions and getTemplateToolTipText
                    // need to re-run this substitution later with another value.
                    tvec.addElement(new TemplateInfo(key, name, addold, obj, ts.header+ts.substitute, lastdot));
                    putPropertyValue(templateExpansions, addold, tvec);
                }
            }
        } while (lastdot != -1);
    }
    
     // Allows for expansion of a template with more than one expansion - which will occur if an existing
     // entry exists in the tree which matches an underlying template expansion as opposed to a template
     // itself.
    protected void expandPropertyTemplates(FrameworkComponent comp, TreeMap proptree,
                                           String key, String addold, String obj,
                                           TreeMap dtree, boolean mandatory) {
        if (Preferences.current.debug) System.out.println("DEBUG: AbstractComponent.expandPropertyTemplates(properties): comp="+getName()+" key="+key+" newKey="+addold+" value="+obj+" patternDelimiter="+patternDelimiter);
        // A null or empty value expands nothing.
        if (obj != null && ! obj.equals("")) {
            // Iterates a copy of the keys because nested expansion can add templates to dtree
            // during this loop. Iterating the live key set would then throw
            // ConcurrentModificationException.
            Set sentries = ((TreeMap) dtree.clone()).keySet();
            Iterator iter = sentries.iterator();
            Hashtable result = new Hashtable();
            while (iter.hasNext()) {
                expandTemplateEntry(result, (String) iter.next(), key, addold, obj, dtree, proptree, mandatory);
            }
            // Enter any generated properties into the global set for use later
            iter = result.keySet().iterator();
            while (iter.hasNext()) {
                String dkey;
                Property dent;
                Object value;
                String tooltip = null;
                int status;
                dkey = (String) iter.next();
                dent = (Property) result.get(dkey);
                status = dent.getStatus();
                value = dent.getValue();
                tooltip = dent.getToolTipText();
                // A value that comp already holds under the expanded name wins over the template's
                // value. It is moved here and removed from comp.
                if (comp != null) {
                    Object val2 = comp.getProperty(dkey);
                    if (val2 != null) {
                        value = val2;
                        comp.removeProperty(dkey);
                    }
                }
                TreeMap tree;
                if (mandatory) status |= 1;
                // A leading "-" on an expanded name marks it deprecated, as it does in the ini
                // sections.
                if (dkey.startsWith("-")) {
                    status |= 2;
                    dkey = dkey.substring(1).trim();
                }
                if (isTemplate(dkey)) {
                    if ((status & 2) == 2) {
                        tree = current.deprecatedTemplates;
                    } else {
                        tree = mandatory ? current.mandatoryTemplates : current.optionalTemplates;
                    }
                    // Flags 0 keep every status bit taken from the template, including the default
                    // bit.
                    setTemplate(dkey, value, status, 0);
                    setPropertyToolTipText(tree, dkey, tooltip);
                } else {
                    if ((status & 2) == 2) {
                        tree = current.deprecated;
                    } else {
                        tree = mandatory ? current.mandatory : current.optional;
                    }
                    setProperty(dkey, value, status, 0);
                    setPropertyToolTipText(tree, dkey, tooltip);
                }
            }
        }
    }
    
     // Allows for expansion of a template with more than one expansion - which will occur if an existing
     // entry exists in the tree which matches an underlying template expansion as opposed to a template
     // itself.
    public void expandPropertyTemplates(FrameworkComponent comp, String key, String addold, Object value) {
        _expandPropertyTemplates(comp, key, addold, value);
    }

     // Allows for expansion of a template with more than one expansion - which will occur if an existing
     // entry exists in the tree which matches an underlying template expansion as opposed to a template
     // itself.
    private void _expandPropertyTemplates(FrameworkComponent comp, String key, String addold, Object value) {
        Vector vec = (Vector) getPropertyValue(templateExpansions,addold);
        String strValue = AbstractComponent.toString(value);
        if (Preferences.current.debug) System.out.println("DEBUG: AbstractComponent.expandPropertyTemplates: comp="+getName()+" key="+key+" newKey="+addold+" value="+strValue);
        if (vec != null) {              // Key already exists in expansion table, template expansion already done
            // An unset value drops every property and record made for addold.
            if (isUnset(value)) {
                removeTemplateExpansions(addold);
            } else {
                // Update the regular expressions and pass them on. If the regular expressions no longer match
                // the instance found then the existing vector entry for this instance is removed
                updateTemplateExpansions(key, addold, strValue);
            }
        } else {                        // First time expansion of the addold entry
            expandPropertyTemplates(comp, current.mandatory, key, addold, strValue, current.mandatoryTemplates,
                                    true);
            expandPropertyTemplates(comp, current.optional, key, addold, strValue, current.optionalTemplates,
                                    false);
            expandPropertyTemplates(comp, current.deprecated, key, addold, strValue, current.deprecatedTemplates,
                                    false);
            // A numbered instance of an instance template gets a record of its own and a count.
            // This lets optionIsSet see that key has at least one instance. Example: key
            // "Field++", addold "Field2".
            if (key.endsWith(INSTANCE_TAG) && ! key.equals(addold)) {
                vec = (Vector) getPropertyValue(templateExpansions,addold);
                if (vec == null) vec = new Vector();
                vec.addElement(new TemplateInfo(key, key, addold, strValue, addold, -1));
                putPropertyValue(templateExpansions, addold, vec);
                incrementInstanceTagExpansionCount(key);
            }
        }
    }
    
    /** Attempts to match a given name against delegates for a particular instance.
     * 
     * @param name The instance property name to match.
     * @return null component type assume or the user name if a match was obtained.
     */
    public String inUse(String name) {
        // Returns this component's name when it holds a value for name, and null otherwise.
        String result = null;
        if (getProperty(name) != null) result = getName();
        return result;
    }
    
    /** Returns an associated property by handle.
     *
     *  @param name the Property value
     *  @return The assigned value as false/true or an object for linked objects.
     */
    public Object getProperty(String name) {
        Object obj = null;
        if (name != null) {
            // Lookup order is deprecated, user-added, mandatory, then optional. getMap uses
            // mandatory, optional, deprecated, user-added, so a name held in more than one tree
            // can resolve differently in the two methods. An unknown name falls through to
            // optional and yields null.
            if (current.deprecated.containsKey(name)) {
                obj = getPropertyValue(current.deprecated, name);
            } else if (current.useradded.containsKey(name)) {
                obj = getPropertyValue(current.useradded, name);
            } else if (current.mandatory.containsKey(name)) {
                obj = getPropertyValue(current.mandatory, name);
            } else {
                obj = getPropertyValue(current.optional, name);
            }
        }
        return obj;
    }
    
    /** Gets the comment to be added to the beginning of the properties string.
     *
     * @return The component comment
     */
    public String getComment() {
        return comment;
    }
    
    /** Gets the comment for the given property by reference.
     *
     * @param name The name of the property setting to be commented
     * @return result The comment attached to the property
     */
    public String getComment(String name) {
        String result = null;
        if (name != null) {
            if (current.deprecated.containsKey(name)) {
                Object obj = getPropertyValue(current.deprecated,name);
                if (obj instanceof FrameworkComponent) {
                    result = ((FrameworkComponent) obj).getComment();
                } else {
                    result = getPropertyComment(current.deprecated,name);
                }
            } else if (current.useradded.containsKey(name)) {
                Object obj = getPropertyValue(current.useradded,name);
                if (obj instanceof FrameworkComponent) {
                    result = ((FrameworkComponent) obj).getComment();
                } else {
                    result = getPropertyComment(current.useradded,name);
                }
            } else if (current.mandatory.containsKey(name)) {
                Object obj = getPropertyValue(current.mandatory,name);
                if (obj instanceof FrameworkComponent) {
                    result = ((FrameworkComponent) obj).getComment();
                } else {
                    result = getPropertyComment(current.mandatory,name);
                }
            } else {
                Object obj = getPropertyValue(current.optional,name);
                if (obj instanceof FrameworkComponent) {
                    result = ((FrameworkComponent) obj).getComment();
                } else {
                    result = getPropertyComment(current.optional,name);
                }
            }
        }
        return result;
    }
    
    /** Removes the property item by the property name.
     *
     * @param name The name of the property to be removed
     */
    public void removeProperty(String name) {
        if (Preferences.current.debug) System.out.println("DEBUG: AbstractComponent.removeProperty: comp="+getName()+" key="+name);
        if (name != null) {
            if (current.deprecated.containsKey(name)) {
                removeProperty(current.deprecated, name);
            } else if (current.useradded.containsKey(name)) {
                removeProperty(current.useradded, name);
            } else if (current.mandatory.containsKey(name)) {
                removeProperty(current.mandatory,name);
            } else {
                removeProperty(current.optional,name);
            }
        }
    }
    
    /** Gets a list of delegates associated with an instance property if available.
     * 
     * @param name Instance name property to check for delegates.
     * @return FrameworkComponent [] representing delegate entries or null.
     */
    public FrameworkComponent[] getDelegateProperties(String name) {
        if (Preferences.current.debug) System.out.println("DEBUG: AbstractComponent.getDelegateProperties comp="+getName()+" key="+name);
        return null;
    }
    
    /** Sets the component type.
     * @param type The new component type.
     */
    public void setType(int type) {
        this.type = type;
    }
    
    /** Returns the component type.
     * @return type The component type.
     */
    public int getType() {
        return this.type;
    }
    
    public boolean isRequestReply() {
        return this.requestReply;
    }
    
    /** Sets the mandatory properties TreeMap, should only be called by the component during setup.
     * @param mandatory The new mandatory properties tree.
     */
    public void setMandatory(TreeMap mandatory) {
        this.current.mandatory = mandatory;
    }
    
    /** Sets the optional properties TreeMap, should only be called by the component during setup.
     * @param optional The new optional properties tree.
     */
    public void setOptional(TreeMap optional) {
        this.current.optional = optional;
    }
    
    /** Sets the deprecated properties TreeMap, should only be called by the component during setup.
     * @param deprecated The new deprecated properties tree.
     */
    public void setDeprecated(TreeMap deprecated) {
        this.current.deprecated = deprecated;
    }
    
    /** Sets the user-added properties TreeMap, should only be called by the component during setup.
     * @param useradded The new user-added properties tree.
     */
    public void setUserAdded(TreeMap useradded) {
        this.current.useradded = useradded;
    }
    
    /** Returns the mandatory properties TreeMap.
     * @return mandatory The mandatory properties tree.
     */
    public TreeMap getMandatory() {
        return this.current.mandatory;
    }
    
    /** Returns the optional properties TreeMap.
     * @return optional The optional properties tree.
     */
    public TreeMap getOptional() {
        return this.current.optional;
    }
    
    /** Returns the deprecated properties TreeMap.
     * @return deprecated The deprecated properties tree.
     */
    public TreeMap getDeprecated() {
        return this.current.deprecated;
    }
    
    /** Returns the user-added properties TreeMap.
     * @return useradded The useradded properties tree.
     */
    public TreeMap getUserAdded() {
        return this.current.useradded;
    }
    
    /** Returns the counts of instances where instance properties have been replicated.
     * @return instanceTagExpansionCounts The current set of counts for each <?>++ property currently instantiated.
     */
    public TreeMap getInstanceTagExpansionCounts() {
        return instanceTagExpansionCounts;
    }
    
    /** Sets the optional templates TreeMap.
     * @param optionalTemplates The new optional templates properties tree.
     */
    public void setOptionalTemplates(TreeMap optionalTemplates) {
        this.current.optionalTemplates = optionalTemplates;
    }
    
    /** Sets the mandatory templates TreeMap.
     * @param mandatoryTemplates The new mandatory templates properties tree.
     */
    public void setMandatoryTemplates(TreeMap mandatoryTemplates) {
        this.current.mandatoryTemplates = mandatoryTemplates;
    }
    
    /** Sets the deprecated templates TreeMap.
     * @param deprecatedTemplates The new deprecated templates properties tree.
     */
    public void setDeprecatedTemplates(TreeMap deprecatedTemplates) {
        this.current.deprecatedTemplates = deprecatedTemplates;
    }
    
    /** Returns the optional templates TreeMap.
     * @return optionalTemplates The optional templates properties tree.
     */
    public TreeMap getOptionalTemplates() {
        return this.current.optionalTemplates;
    }
    
    /** Returns the mandatory templates TreeMap.
     * @return mandatoryTemplates The mandatory templates properties tree.
     */
    public TreeMap getMandatoryTemplates() {
        return this.current.mandatoryTemplates;
    }
    
    /** Returns the deprecated templates TreeMap.
     * @return deprecatedTemplates The deprecated templates properties tree.
     */
    public TreeMap getDeprecatedTemplates() {
        return this.current.deprecatedTemplates;
    }
    
    /** Escapes tab, newline, form feed and carriage return, and writes characters outside
     * printable ASCII as unicode escapes.
     */
    static public String convertString(String string) {
        if (string == null) return null;
        StringBuffer sb = new StringBuffer("");
        final int wordBufferLen = string.length();
        final String hexDigits = "0123456789ABCDEF";
        for (int i = 0; i < wordBufferLen; i++) {
            final char c0;
            final char c1;
            boolean addAnEscape = false;
            c0 = string.charAt(i);

            switch (c0) {
                case '\n':
                    addAnEscape = true;
                    c1 = 'n';
                    break;
                case '\r':
                    addAnEscape = true;
                    c1 = 'r';
                    break;
                case '\t':
                    addAnEscape = true;
                    c1 = 't';
                    break;
                case '\f':
                    addAnEscape = true;
                    c1 = 'f';
                    break;
                // A backslash is copied as is and not doubled, because addAnEscape stays false.
                case '\\':
                    c1 = c0;
                    break;
                default:
                    if (c0 < 32 || c0 > 126) {
                        sb.append('\\');
                        sb.append('u');
                        // Takes the 16-bit char one nibble at a time, most significant first.
                        sb.append(hexDigits.charAt((c0 >> 12) & 0xf));
                        sb.append(hexDigits.charAt((c0 >> 8) & 0xf));
                        sb.append(hexDigits.charAt((c0 >> 4) & 0xf));
                        sb.append(hexDigits.charAt(c0 & 0xf));
                        continue;
                    } else {
                        c1 = c0;
                        break;
                    }
            }
            if (addAnEscape) sb.append('\\');
            sb.append(c1);
        }
        return sb.toString();
    }

    /** Returns the value unchanged.
     */
    static public String setCharEscapesInValue(String value) {
        return value;
    }

    /**
     * Creates the property items required to save properties together with their specified
     * status and tooltip for inclusion in a store-file.
     *
     */
    protected int getAsProperties(TreeMap proptree, SuperProperties properties, ConfigEntry s, String aprefix, FrameworkComponent comp, String name, Vector delcomps, boolean hidectdel, SuperProperties unsetTree) {
        // Writes the entries of one tree and returns how many were counted as written. With
        // properties null nothing is written, and only the count and delcomps are produced, as
        // includeComponent uses it. Names ending "++" are skipped. Component values are written as
        // their class name under the component's own prefix and collected into delcomps for the
        // caller. hidectdel hides entries without the user-added bit.
        int result = 0;
        int status;
        Object obj;
        String comment;
        String tooltip;
        String strValue;
        FrameworkComponent objcomp;
        String key;
        String objname = getName();
        if (objname == null || objname.length() == 0) objname = name;
        // Example: aprefix "ad" and a comp named "P" give "ad.P", so "Host" is saved as
        // "ad.P.Host".
        String prefix = getPropertiesFilePrefix(aprefix, comp, name, objname, true);
        if (prefix == null || prefix.length() == 0) {
            prefix = "";
        } else if (! prefix.endsWith(".")) prefix += ".";
        // nprefix is the prefix without its trailing dot and anchors the comments.
        String nprefix = prefix.endsWith(".") ? prefix.substring(0, prefix.length()-1) : prefix;
        Iterator iter = proptree.keySet().iterator();
        while (iter.hasNext()) {
            key = (String) iter.next();
            if (! key.endsWith(INSTANCE_TAG)) {
                status = getPropertyStatus(proptree, key);
                obj = getPropertyValue(proptree, key);
                comment = getPropertyComment(proptree, key);
                tooltip = getPropertyToolTipText(proptree, key);
                if (tooltip != null && tooltip.length() > 0) {
                    // A tooltip gets a leading space, and a trailing space as well for XML output.
                    tooltip = " "+tooltip+(Preferences.current.saveAsXML ? " " : "");
                } else tooltip = null;
                if (obj != null || Preferences.current.saveUnsetProperties) {
                    objcomp = null;
                    if (obj != null && obj instanceof FrameworkComponent) {
                        objcomp = (FrameworkComponent) obj;
                        // An unset Enum is written as an empty value only when unset properties
                        // are saved, and is skipped otherwise. Other Enums are written as plain
                        // values. An unset component is skipped unless it has content or unset
                        // properties are saved.
                        if (objcomp instanceof Enum) {
                            if (objcomp instanceof UnsetEnum) {
                                if (Preferences.current.saveUnsetProperties) {
                                    obj = ""; objcomp=null;
                                } else continue;
                            } else objcomp = null;
                        } else if (isUnset(objcomp) && ! objcomp.includeComponent(unsetTree) &&
                                   ! Preferences.current.saveUnsetProperties) continue;
                    }
                    if (objcomp != null) {
                        boolean accumulate = false;
                        String type = objcomp.getJavaClassName();
                        if (type == null || type.equals("")) {
                            type = objcomp.getMenuName();
                            if (type == null || type.equals("") || isUnset(objcomp)) type = null;
                        }
                        // If unset then save absence of class as a property
                        if (Preferences.current.saveUnsetProperties && isUnset(objcomp)) type = "";
                        String comprefix = objcomp.getPropertiesFilePrefix(aprefix, comp, name.equals(comp.getName()) ? getName() : name, objcomp.getName(), true);
                        if (comprefix == null || comprefix.length() == 0) {
                            comprefix = "";
                        } else comprefix += ".";
                        // A component held under "ClassName" is not written as a class entry, but
                        // it is still considered for delcomps below.
                        if (! key.equals("ClassName") && type != null) {
                            boolean process = true;
                            // Virtual entries and components of type 15 are never written
                            // themselves. They are still passed on in delcomps when they have
                            // content of their own.
                            if ((status & 32) == 32
                                || objcomp.getType() == 15) {
                                // Don't save virtual components or components of type 15
                                process = false;
                                accumulate = objcomp.includeComponent(unsetTree);
                            } else {
                                // When default values are not saved, a default-marked component is
                                // written only if it has content.
                                if ((status & 16) == 16
                                    && ! Preferences.current.saveDefaultValues) {
                                    process = accumulate = objcomp.includeComponent(unsetTree);
                                } else if ((status & 4) == 4 || ! hidectdel) {
                                    // Only this branch adds to the result, so a default component
                                    // written because of its content is not counted.
                                    result += 1;
                                    process = accumulate = true;
                                }
                            }
                            if (properties != null && process) {
                                String fullKey = comprefix+key;
                                // Do this to allow user-selected filter of properties etc.
                                if (editor.includeProperty(unsetTree, fullKey, type)) {
                                    if (Preferences.current.saveToolTipsInComments
                                        && tooltip != null) {
                                        String ks = "";
                                        int ti = key.lastIndexOf(".");
                                        // The comment anchor is nprefix plus the key's parent
                                        // path. Example: key "a.b.c" under "ad.P" anchors at
                                        // "ad.P.a.b".
                                        if (ti != -1) ks = "."+key.substring(0,ti);
                                        properties.setComment(s, 0, tooltip, nprefix+ks);
                                    }
                                    properties.setProperty(fullKey, type, s, 0, false);
                                }
                            }
                        }
                        if (! accumulate) accumulate = objcomp.includeComponent(unsetTree);
                        if (accumulate && obj != null && delcomps != null) delcomps.addElement(obj);
                    } else if (((status & 16) != 16 || Preferences.current.saveDefaultValues)
                               && (status & 32) != 32
                               && ! (hidectdel && (status & 4) != 4)) {
                        // Plain values reach here only when they are not default (or defaults are
                        // saved), not virtual, and not hidden by hidectdel. An empty value is
                        // written only when unset properties are saved.
                        strValue = obj != null ? obj.toString() : "";
                        if (strValue.length() > 0 || Preferences.current.saveUnsetProperties) {
                            String fullKey = prefix+key;
                            // Do this to allow user-selected filter of properties etc.
                            if (editor.includeProperty(unsetTree, fullKey, strValue)) {
                                result += 1;
                                if (properties != null) {
                                    if (Preferences.current.saveToolTipsInComments
                                        && tooltip != null) {
                                        String ks = "";
                                        int ti = key.lastIndexOf(".");
                                        if (ti != -1) ks = "."+key.substring(0,ti);
                                        properties.setComment(s, 0, tooltip, nprefix+ks);
                                    }
                                    // A property comment is written after a blank; SuperProperties adds the '#'.
                                    String comm = (comment == null || comment.equals("")) ? null : " "+comment;
                                    if (comm != null) properties.setComment(s, 0, comm, nprefix);
                                    properties.setProperty(fullKey, strValue, s, 0, false);
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }
    
    /** Determines if the component or any of its subcomponents or child properties contains information.
     * Should be used to see if the given component should appear as a properties file or not.
     * 
     * @param unsetTree The set of unset properties to ignore.
     * @return True if one or more sub-properties or sub-components are set.
     */
    public boolean includeComponent(SuperProperties unsetTree) {
        // Runs getAsProperties over all four trees without writing anything. Returns whether any
        // entry would be written or any sub-component collected. Deprecated entries are limited to
        // user-added ones when deprecated properties are hidden, and user-added entries count only
        // with the user-added bit.
        int result = 0;
        Vector subcomps = new Vector();
        String dummy = "dummy";
        result += getAsProperties(current.mandatory, null, null, dummy, this, dummy, subcomps, false, unsetTree);
        result += getAsProperties(current.optional, null, null, dummy, this, dummy, subcomps, false, unsetTree);
        if (Preferences.current.showDeprecatedProperties)
            result += getAsProperties(current.deprecated, null, null, dummy, this, dummy, subcomps, false, unsetTree);
        else result += getAsProperties(current.deprecated, null, null, dummy, this, dummy, subcomps, true, unsetTree);
        result += getAsProperties(current.useradded, null, null, dummy, this, dummy, subcomps, true, unsetTree);
        return (result > 0 || subcomps.size() > 0);
    }
    
    /** Adds the required component to the properties list for saving so as to component instances make themselves
     * known regardless of how deeply embedded they are.
     */
    public void getAsProperties(SuperProperties properties, ConfigEntry s, String prefix, FrameworkComponent comp, String name, String oldname, SuperProperties unsetTree) {
        // If there is nothing to be saved, then don't write the property block for this component
        if (current.mandatory.size() == 0 &&
            current.optional.size() == 0 &&
            current.deprecated.size() == 0 &&
            current.useradded.size() == 0) return;
        // Writes this component's block in order: the header comment, mandatory and optional
        // entries, the collected sub-components recursively, then a deprecated block and a
        // user-added block, each under its own header.
        Vector subcomps = null;
        String name2 = null;
        switch (type) {
            case 0:
                name2 = editor.resources.getString("_Adaptor_")+prefix+editor.resources.getString("_-_Adaptor_Properties");
                break;
            case 16:
                name2 = editor.resources.getString("_")+getName();
                break;
            default:
                if (name != null && ! name.equals("") && ! name.equals(getName())) {
                    name2 = editor.resources.getString("_Adaptor_")+prefix+editor.resources.getString("_-_Component_")+name+editor.resources.getString("_")+getName();
                } else {
                    name2 = editor.resources.getString("_Adaptor_")+prefix+editor.resources.getString("_-_Component_")+getName();
                }
                break;
        }
        if (oldname != null && ! oldname.equals("") && ! oldname.equals(getName())) name2 += editor.resources.getString("_")+oldname; 
        Vector cln = new Vector();
        cln.addElement(null);
        cln.addElement(name2+editor.resources.getString("_"));
        String prefix0 = prefix;
        String componentComment = getComment();
        if (name != null && ! name.equals("")) prefix0 += "."+name;
        // getName() must not be null here. The first dotted part of the name is added to the
        // comment anchor, so prefix "ad", name "C" and component name "X.Y" give "ad.C.X".
        int ti = getName().indexOf(".");
        if (ti != -1) prefix0 += "."+getName().substring(0,ti);
        boolean accumulate = includeComponent(unsetTree);
        // The header is written for a top-level named component, a component with content, or one
        // with a comment, even when no entries follow.
        if ((comp == null || comp == this) && name.length() > 0 ||
            accumulate || (componentComment != null && ! componentComment.equals(""))) {
            properties.setComment(s, 0, cln, prefix0);
            if (Preferences.current.saveToolTipsInComments) {
                // Make sure the tooltip for the component itself is present, mainly for use in
                // recreating empty components that were present when the save was done
                String toolTipText = getComponentToolTipText();
                if (toolTipText != null && toolTipText.length() > 0) {
                    properties.setComment(s, 0, " "+toolTipText+(Preferences.current.saveAsXML ? " " : ""), prefix0);
                }
            }
        }
        if (componentComment != null && ! componentComment.equals("")) {
            componentComment = " "+componentComment;
            properties.setComment(s, 0, componentComment, prefix0);
        }
        // A component without content gets only its header and comment.
        if (! accumulate) return;

        // Get the basic, mandatory and optional properties for this component
        subcomps = new Vector();
        getAsProperties(current.mandatory, properties, s, prefix, comp, name, subcomps, false, unsetTree);
        getAsProperties(current.optional, properties, s, prefix, comp, name, subcomps, false, unsetTree);
        // Now get and save any other components used by this one
        Iterator iter = subcomps.iterator();
        while (iter.hasNext()) {
            Object obj = iter.next();
            if (obj instanceof FrameworkComponent) {
                FrameworkComponent ecomp = (FrameworkComponent) obj;
                String oname = getName();
                if (oname == null || oname.length() == 0) oname = name;
                if (ecomp instanceof StandardComponent) {
                    ecomp.getAsProperties(properties, s, prefix, comp, oname, ((StandardComponent) ecomp).getOriginalName(), unsetTree);
                } else {
                    ecomp.getAsProperties(properties, s, prefix, comp, oname, null, unsetTree);
                }
            }
        }

        // Deprecated properties are written in their own comment block
        subcomps = new Vector();
        // The deprecated entries are first counted without writing, so that the deprecated header
        // appears only when something follows it.
        int dcount = 0;
        if (Preferences.current.showDeprecatedProperties)
            dcount += getAsProperties(current.deprecated, null, s, prefix, comp, name, subcomps, false, unsetTree);
        else dcount += getAsProperties(current.deprecated, null, s, prefix, comp, name, subcomps, true, unsetTree);
        if (dcount > 0 || subcomps.size() > 0) {
            if (name2 != null && ! name2.equals("")) {
                cln = new Vector();
                cln.addElement(null);
                cln.addElement(name2+editor.resources.getString("_-_Deprecated_Properties_"));
                properties.setComment(s, 0, cln, prefix0);
            }
            subcomps = new Vector();
            if (Preferences.current.showDeprecatedProperties)
                getAsProperties(current.deprecated, properties, s, prefix, comp, name, subcomps, false, unsetTree);
            else getAsProperties(current.deprecated, properties, s, prefix, comp, name, subcomps, true, unsetTree);
            iter = subcomps.iterator();
            while (iter.hasNext()) {
                Object obj = iter.next();
                if (obj instanceof FrameworkComponent) {
                    FrameworkComponent ecomp = (FrameworkComponent) obj;
                    String oname = getName();
                    if (oname == null || oname.length() == 0) oname = name;
                    if (ecomp instanceof StandardComponent) {
                        ecomp.getAsProperties(properties, s, prefix, comp, oname, ((StandardComponent) ecomp).getOriginalName(), unsetTree);
                    } else {
                        ecomp.getAsProperties(properties, s, prefix, comp, oname, null, unsetTree);
                    }
                }
            }
        }

        // Now obtain any non-standard properties that we do not use but decide that they should be saved
        // in the properties file written by the GUI.
        if (getPropertiesCountUserAdded(current.useradded) > 0) {
            if (name2 != null && ! name2.equals("")) {
                cln = new Vector();
                cln.addElement(null);
                cln.addElement(name2+editor.resources.getString("_-_User-added_Properties_"));
                properties.setComment(s, 0, cln, prefix0);
            }
            subcomps = new Vector();
            getAsProperties(current.useradded, properties, s, prefix, comp, name, subcomps, true, unsetTree);
            iter = subcomps.iterator();
            while (iter.hasNext()) {
                Object obj = iter.next();
                if (obj instanceof FrameworkComponent) {
                    FrameworkComponent ecomp = (FrameworkComponent) obj;
                    String oname = getName();
                    if (oname == null || oname.length() == 0) oname = name;
                    if (ecomp instanceof StandardComponent) {
                        ecomp.getAsProperties(properties, s, prefix, comp, oname, ((StandardComponent) ecomp).getOriginalName(), unsetTree);
                    } else {
                        ecomp.getAsProperties(properties, s, prefix, comp, oname, null, unsetTree);
                    }
                }
            }
        }
    }
    
    /**
     * Null or empty text counts as unset. Components go to the overload below.
     */
    public boolean isUnset(Object obj) {
        if (obj instanceof FrameworkComponent) return isUnset((FrameworkComponent) obj);
        return obj == null || obj.toString().length() == 0;
    }
    
    /**
     * A component is also unset when it has no class name and its menu name is empty or equals the
     * "None" or "Not_Set" resource text.
     */
    public boolean isUnset(FrameworkComponent obj) {
        boolean result = obj == null || obj instanceof NullComponent || obj instanceof UnsetEnum;
        if (! result) {
            String type = obj.getJavaClassName();
            if (type == null || type.length() == 0) {
                String t2 = obj.getMenuName();
                result = t2 == null || t2.length() == 0 ||
                    t2.equals(editor.resources.getString("None")) ||
                    t2.equals(editor.resources.getString("Not_Set"));
            }
        }
        return result;
    }

    // Returns true to allow linked objects to use the user properties
    public boolean userPropertiesPermitted() {
        return true;
    }
    
    /** Gets the property map in which a property with a given name exists.
     * 
     * @param name The name of the property to check.
     * @return The tree that the name is present in, null if not.
     */
    public TreeMap getMap(String name) {
        TreeMap map = null;
        if (current.mandatory.containsKey(name)) {
            map = current.mandatory;
        } else if (current.optional.containsKey(name)) {
            map = current.optional;
        } else if (current.deprecated.containsKey(name)) {
            map = current.deprecated;
        } else if (current.useradded.containsKey(name)) {
            map = current.useradded;
        }
        return map;
    }
    
    /** @param name The name of the property to check for.
     * @return true if the property is a mandatory property.
     */
    public boolean isMandatory(String name) {
        return current.mandatory.containsKey(name);
    }
    
    /** @param name The name of the property to check for.
     * @return true if the property is an optional property.
     */
    public boolean isOptional(String name) {
        return current.optional.containsKey(name);
    }
    
    /** @param name The name of the property to check for.
     * @return true if the property is a deprecated property.
     */
    public boolean isDeprecated(String name) {
        return current.deprecated.containsKey(name);
    }
    
    /** @param name The name of the property to check for.
     * @return true if the property is a user-added property.
     */
    public boolean isUserAdded(String name) {
        return current.useradded.containsKey(name);
    }
    
    /** @param ind The entry number of the property to check for.
     * @return true if the property is a mandatory property.
     */
    public boolean isMandatory(int ind) {
        int status = getStatusAt(ind);
        return (status & 1) == 1 &&
            (status & 2) != 2;
    }
    
    /** @param ind The entry number of the property to check for.
     * @return true if the property is a deprecated property.
     */
    public boolean isDeprecated(int ind) {
        return (getStatusAt(ind) & 2) == 2;
    }
    
    /** @param ind The entry number of the property to check for.
     * @return true if the property is a user-added property.
     */
    public boolean isUserAdded(int ind) {
        return (getStatusAt(ind) & 4) == 4;
    }
    
    /** @param ind The entry number of the property to check for.
     * @return true if the property is a read-only property.
     */
    public boolean isReadonly(int ind) {
        return (getStatusAt(ind) & 8) == 8;
    }
    
    /** @param name The name of the property template to check for.
     * @return true if the name entry is a mandatory template property.
     */
    public boolean isMandatoryTemplate(String name) {
        return current.mandatoryTemplates.containsKey(name);
    }
    /** @param name The name of the property template to check for.
     * @return true if the name entry is an optional template property.
     */
    public boolean isOptionalTemplate(String name) {
        return current.optionalTemplates.containsKey(name);
    }
    /** @param name The name of the property template to check for.
     * @return true if the name entry is a deprecated template property.
     */
    public boolean isDeprecatedTemplate(String name) {
        return current.deprecatedTemplates.containsKey(name);
    }
    
    /** Sets the class name of the current component.
     * @param name The name of the java class this component defines.
     */
    public void setJavaClassName(String name) {
        // A ClassName property, where present, is updated with the status bit of its tree.
        if (current.optional.containsKey("ClassName")) {
            putPropertyValue(current.optional, "ClassName", name, 0, 0);
        } else if (current.mandatory.containsKey("ClassName")) {
            putPropertyValue(current.mandatory, "ClassName", name, 1, 0);
        } else if (current.deprecated.containsKey("ClassName")) {
            putPropertyValue(current.deprecated, "ClassName", name, 2, 0);
        }
        this.javaClassName = name;
        // requestReply becomes true only when the class loads and extends
        // AbstractSimpleSourceSink. Any failure, including a null name, leaves it false.
        requestReply = false;
        try {
            Class claz = Class.forName(javaClassName);
            if ((abstractSimpleSourceSinkClass==null ? 
            		abstractSimpleSourceSinkClass=classForName("org.seltetec.adaptor.AbstractSimpleSourceSink") :
            			abstractSimpleSourceSinkClass).isAssignableFrom(claz)) {
                requestReply = true;
            }
        } catch (Throwable e){}
    }
    
    /** Gets the class name of the current component. Used by the editor to set the property file entry
     * for the component.
     * @return name The name of the java class this component defines.
     */
    public String getJavaClassName() {
        // A ClassName property takes precedence over the field, searched in the order optional,
        // mandatory, deprecated, user-added. A null ClassName value gives "".
        Object className = null;
        if (current.optional.containsKey("ClassName")) {
            className = getPropertyValue(current.optional, "ClassName");
        } else if (current.mandatory.containsKey("ClassName")) {
            className = getPropertyValue(current.mandatory, "ClassName");
        } else if (current.deprecated.containsKey("ClassName")) {
            className = getPropertyValue(current.deprecated, "ClassName");
        } else if (current.useradded.containsKey("ClassName")) {
            className = getPropertyValue(current.useradded, "ClassName");
        } else return javaClassName;
        return className!=null ?
                className instanceof FrameworkComponent ?
                        ((FrameworkComponent) className).getJavaClassName() :
                            AbstractComponent.toString(className) 
                            : "";
    }
    
    protected void putPropertyValue(TreeMap t, String k, Object p) {
        putPropertyValue(t, k, p, 0, 0);
    }
    
    /**
     * Replaces the Property under k and keeps its comment and tooltip. The status is s OR the
     * stored status, with the bits in f cleared. Example: stored 17, s 0, f 48 gives 1. For
     * templateExpansions the value must be a Vector; anything else is reported but still stored.
     */
    protected void putPropertyValue(TreeMap t, String k, Object p, int s, int f) {
        if (t == templateExpansions && ! (p instanceof Vector)) editor.showError(editor.resources.getString("putPropertyValue:_unexpected_value_type_for_template_expansions"));
        String com = getPropertyComment(t, k);
        String rtt = getPropertyToolTipText(t, k);
        int status = s | getPropertyStatus(t, k);
        // User-added properties never keep the default bit
        if ((status & 4) == 4) f |= 16;
        t.put(k, new Property(this, k, p, com, (status & ~f), rtt));
    }
    
    protected void putPropertyComment(TreeMap t, String k, String com) {
        // Comments are not kept for the expansion records.
        if (t != templateExpansions) {
            Object obj = getPropertyValue(t, k);
            String rtt = getPropertyToolTipText(t, k);
            int status = getPropertyStatus(t, k);
            t.put(k, new Property(this, k, obj, com, status, rtt));
        }
    }
    
    protected Object getPropertyValue(TreeMap t, String k) {
        Object obj = t.get(k);
        if (obj != null && obj instanceof Property) obj = ((Property) obj).getValue();
        return obj;
    }

    protected int getPropertyStatus(TreeMap t, String k) {
        Object obj = t.get(k);
        int result = 0;
        if (obj != null && obj instanceof Property) result = ((Property) obj).getStatus();
        return result;
    }

    /** Returns the set status for a given name if present.
     * @param name The name of the property.
     * @return The status bits of the property, or 0 if not present.
     */
    public int getPropertyStatus(String name) {
        int result = 0;
        if (name != null) {
            TreeMap proptree = getMap(name);
            if (proptree != null) {
                result = getPropertyStatus(proptree, name);
            }
        }
        return result;
    }

    protected String getPropertyToolTipText(TreeMap t, String k) {
        Object obj = t.get(k);
        String result = null;
        if (obj != null && obj instanceof Property) result = ((Property) obj).getToolTipText();
        return result;
    }

    public String getPropertyToolTipText(String name) {
        String result = null;
        if (name != null) {
            TreeMap proptree = getMap(name);
            if (proptree != null) {
                result = getPropertyToolTipText(proptree, name);
            }
        }
        return result;
    }
    
    /**
     * For an expanded name such as "A.12.C", the records under "A.12" are re-run to find the
     * template that produced the name, and that template's tooltip is returned.
     */
    public String getTemplateToolTipText(String name) {
        String result = null;
        TreeMap tree;
        if (isTemplate(name)) {
            if (isMandatoryTemplate(name)) tree = current.mandatoryTemplates;
            else if (isOptionalTemplate(name)) tree = current.optionalTemplates;
            else if (isDeprecatedTemplate(name)) tree = current.deprecatedTemplates;
            else tree = null;
            if (tree != null) result = getPropertyToolTipText(tree, name);
        } else {
            // Find the tooltip text from the key of an expanded key into its template
            int dp = name.lastIndexOf(".");
            String prefix = (dp == -1) ? null : name.substring(0,dp);
            TreeMap dtree = templateExpansions;
            if (prefix != null && dtree.containsKey(prefix)) {
                Vector vec = (Vector) getPropertyValue(dtree,prefix);
                Iterator iter = vec.iterator();
                while (iter.hasNext() && result == null) {
                    TemplateInfo te = (TemplateInfo) iter.next();
                    if (te != null) {
                        TemplateSubstitution ts = templateSubstitution(te.entry, te.key, prefix, te.value, te.lastdot);
                        if (ts != null) {
                            String tenewKey = ts.header + ts.substitute + ts.trailer;
                            if (name.equals(tenewKey)) {
                                if (isMandatoryTemplate(te.entry)) result = getPropertyToolTipText(current.mandatoryTemplates, te.entry);
                                else if (isOptionalTemplate(te.entry)) result = getPropertyToolTipText(current.optionalTemplates, te.entry);
                                else if (isDeprecatedTemplate(te.entry)) result = getPropertyToolTipText(current.deprecatedTemplates, te.entry);
                            }
                        }
                    }
                }
            }
        }
        return result;
    }
    
    protected void setPropertyToolTipText(TreeMap t, String k, String com) {
        Object obj = t.get(k);
        if (obj != null && obj instanceof Property) ((Property) obj).setToolTipText(com);
    }

    /** Sets the tooltip property value for an existing property value by reference.
     * 
     * @param k Property name refering to the property for which a tooltip value is to be set.
     * @param com The new tooltip value or null.
     */
    public void setPropertyToolTipText(String k, String com) {
        if (k != null) {
            TreeMap proptree = getMap(k);
            if (proptree != null) {
                setPropertyToolTipText(proptree, k, com);
            }
        }
    }
    
    /**
     * An unknown template name is ignored.
     */
    public void setTemplateToolTipText(String k, String com) {
        TreeMap tree;
        if (isMandatoryTemplate(k)) tree = current.mandatoryTemplates;
        else if (isOptionalTemplate(k)) tree = current.optionalTemplates;
        else if (isDeprecatedTemplate(k)) tree = current.deprecatedTemplates;
        else tree = null;
        if (tree != null) setPropertyToolTipText(tree, k, com);
    }
    
    protected String getPropertyComment(TreeMap t, String k) {
        Object obj = t.get(k);
        if (obj != null && obj instanceof Property) obj = ((Property) obj).getComment();
        return obj == null ? null : obj.toString();
    }

    protected FrameworkComponent getPropertyComponent(TreeMap t, String k) {
        Object obj = t.get(k);
        FrameworkComponent result = null;
        if (obj != null && obj instanceof Property) result = ((Property) obj).getComponent();
        return result;
    }
    
    /** Returns the component owning the property referred to by name.
     *
     *  @param name the Property name
     *  @return the property FrameworkComponent
     */
    public FrameworkComponent getPropertyComponent(String name) {
        FrameworkComponent result = null;
        if (name != null) {
            TreeMap tree = getMap(name);
            if (tree != null) result = getPropertyComponent(tree, name);
        }
        return result;
    }
    
    /** Removes the property associated with the handle.
     *
     *  @param tree tree representing the set of properties for a component
     *  @param name the name of the property entry to be removed
     */
    public void removeProperty(TreeMap tree, String name) {
        tree.remove(name);
    }
    
    /** Returns an integer form of the properties counts associated with an instance. Used for fast access to the
     * property items so that the 'current property' can be determined, eg for updating the status line.
     * @return int containing the currect count of deprecation properties selected for viewing.
     */
    public int getDeprecatedPropertiesCount() {
        return getDeprecatedPropertiesCount(current.deprecated);
    }
    
    /** Returns an integer form of the properties counts associated with an instance. Used for fast access to the
     * property items so that the 'current property' can be determined, eg for updating the status line.
     * @param proptree The tree of properties used to count the number of deprecated properties based on user preferences.
     * @return int containing the currect count of deprecation properties selected for viewing.
     */
    public int getDeprecatedPropertiesCount(TreeMap proptree) {
        // With deprecated properties hidden, only visible entries with the user-added bit count.
        // Otherwise every visible entry counts.
        int result;
        if (! Preferences.current.showDeprecatedProperties) {
            result = 0;
            Iterator iter = proptree.keySet().iterator();
            while (iter.hasNext()) {
                String key = (String) iter.next();
                Property property = (Property) proptree.get(key);
                int status = property.getStatus();
                Object value = property.getValue();
                if (! Preferences.current.showDefaultValues &&
                    (status & 16) == 16) {
                    FrameworkComponent objcomp = property.getComponent();
                    if (value instanceof FrameworkComponent &&
                        objcomp instanceof DelegateComponent) {
                        value = ((DelegateComponent) objcomp).getUnsetDelegate(key);
                    } else value = "";
                }
                if (Preferences.current.showUnsetProperties ||
                    key.endsWith(INSTANCE_TAG) ||
                    ! isUnset(value)) {
                    if ((status & 4) == 4) result += 1;
                }
            }
        } else {
            result = getPropertiesCount(proptree);
        }
        return result;
    }
    
    /** Returns an integer form of the properties counts associated with an instance. Used for fast access to the
     * property items so that the 'current property' can be determined, eg for updating the status line.
     * @return int containing the currect count of all property items.
     */
    public int getPropertiesCount() {
        int result = getPropertiesCount(current.mandatory);
        result += getPropertiesCount(current.optional);
        result += getDeprecatedPropertiesCount();
        result += getPropertiesCountUserAdded(current.useradded);
        return result;
    }
    
    /** Returns an integer form of the properties counts associated with an instance. Used for fast access to the
     * property items so that the 'current property' can be determined, eg for updating the status line.
     * @param proptree The tree of properties used to count the number of properties based on user preferences.
     * @return int containing the currect count of properties selected for viewing.
     */
    protected int getPropertiesCount(TreeMap proptree) {
        // Names ending "++" always count. Other entries count unless they are unset while unset
        // properties are hidden.
        int result = 0;
        Iterator iter = proptree.keySet().iterator();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            boolean isInstanceTemplate = key.endsWith(INSTANCE_TAG);
            Property property = (Property) proptree.get(key);
            if (! isInstanceTemplate) {
                int status = property.getStatus();
                Object value = property.getValue();
                if (! Preferences.current.showDefaultValues &&
                    (status & 16) == 16) {
                    FrameworkComponent objcomp = property.getComponent();
                    if (value instanceof FrameworkComponent &&
                        objcomp instanceof DelegateComponent) {
                        value = ((DelegateComponent) objcomp).getUnsetDelegate(key);
                    } else value = "";
                }
                if (! Preferences.current.showUnsetProperties &&
                    isUnset(value)) continue;
            }
            result += 1;
        }
        return result;
    }
    
    /** Returns an integer form of the properties counts associated with an instance. Used for fast access to the
     * property items so that the 'current property' can be determined, eg for updating the status line.
     * @return int containing the currect count of user-added property items.
     */
    public int getPropertiesCountUserAdded() {
        return getPropertiesCountUserAdded(current.useradded);
    }
    
    /** Returns an integer form of the properties counts associated with an instance. Used for fast access to the
     * property items so that the 'current property' can be determined, eg for updating the status line.
     * @param proptree The tree of properties used to count the number of properties based on user preferences.
     * @return int containing the currect count of properties selected for viewing.
     */
    protected int getPropertiesCountUserAdded(TreeMap proptree) {
        // Only entries with the user-added bit count, and names ending "++" never do.
        int result = 0;
        Iterator iter = proptree.keySet().iterator();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            boolean isInstanceTemplate = key.endsWith(INSTANCE_TAG);
            Property property = (Property) proptree.get(key);
            if (! isInstanceTemplate) {
                int status = property.getStatus();
                Object value = property.getValue();
                if ((status & 4) == 4) {
                    if  (Preferences.current.showUnsetProperties ||
                         ! isUnset(value)) result += 1;
                }
            }
        }
        return result;
    }
    
    /** Returns the property detail for a particular property entry.
     *
     * @param n The ordinal of the entry to return.
     * @param field
     * - 0 for the name
     * - 1 for the value
     * - 2 for the comment
     * @return As specified
     */
    public Object getPropertyAt(int n, int field) {
        // n indexes the visible list in the order mandatory, optional, deprecated, user-added,
        // using the same visibility rules as the counting methods. Example: with 3 visible
        // mandatory and 2 visible optional entries, n 4 is the second optional entry. Returns null
        // past the end or for a field outside 0 to 2.
        int status = 0;
        TreeMap proptree = current.mandatory;
        int k;
        k = getPropertiesCount(current.mandatory);
        if (n >= k) {
            proptree = current.optional;
            n -= k;
            k = getPropertiesCount(current.optional);
            if (n >= k) {
                proptree = current.deprecated;
                n -= k;
                k = getDeprecatedPropertiesCount(current.deprecated);
                if (n >= k) {
                    proptree = current.useradded;
                    n -= k;
                }
            }
        }
        Iterator iter = proptree.keySet().iterator();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            Property property = (Property) proptree.get(key);
            status = property.getStatus();
            Object value = property.getValue();
            if (Preferences.current.showDeprecatedProperties ||
                proptree != current.deprecated ||
                (status & 4) == 4) {
                // Names ending "++" always take a position, as they do in getPropertiesCount.
                if (! key.endsWith(INSTANCE_TAG)) {
                    // With defaults hidden, a default-marked entry is judged by its unset form.
                    // That is the delegate's unset value for a component under a
                    // DelegateComponent, and "" otherwise; field 1 returns this form.
                    if (! Preferences.current.showDefaultValues &&
                        (status & 16) == 16) {
                        FrameworkComponent objcomp = property.getComponent();
                        if (value instanceof FrameworkComponent &&
                            objcomp instanceof DelegateComponent) {
                            value = ((DelegateComponent) objcomp).getUnsetDelegate(key); 
                        } else value = "";
                    }
                    if (Preferences.current.showUnsetProperties ||
                        ! isUnset(value)) n -= 1;
                } else n -= 1;
                if (n < 0) {
                    switch (field) {
                        case 0:
                            return key;
                        case 1:
                            return value;
                        case 2:
                            // For a component value, the comment is the component's own.
                            Object oval = property.getValue();
                            return oval instanceof FrameworkComponent ? ((FrameworkComponent) oval).getComment() : property.getComment();
                    }
                }
            }
        }
        return null;
    }
    
    /** Returns the property status for a given property index.
     *
     * @param n The property index to get the status for.
     * @return Status code for the property or 0 if not set.
     */
    public int getStatusAt(int n) {
        // Same walk as getPropertyAt, returning 0 past the end.
        TreeMap proptree = current.mandatory;
        int k;
        k = getPropertiesCount(current.mandatory);
        if (n >= k) {
            proptree = current.optional;
            n -= k;
            k = getPropertiesCount(current.optional);
            if (n >= k) {
                proptree = current.deprecated;
                n -= k;
                k = getDeprecatedPropertiesCount(current.deprecated);
                if (n >= k) {
                    proptree = current.useradded;
                    n -= k;
                }
            }
        }
        Iterator iter = proptree.keySet().iterator();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            Property property = (Property) proptree.get(key);
            int status = property.getStatus();
            Object value = property.getValue();
            if (Preferences.current.showDeprecatedProperties ||
                    proptree != current.deprecated ||
                    (status & 4) == 4) {
                if (! key.endsWith(INSTANCE_TAG)) {
                    if (! Preferences.current.showDefaultValues &&
                            (status & 16) == 16) {
                        FrameworkComponent objcomp = property.getComponent();
                        if (value instanceof FrameworkComponent &&
                                objcomp instanceof DelegateComponent) {
                            value = ((DelegateComponent) objcomp).getUnsetDelegate(key); 
                        } else value = "";
                    }
                    if (Preferences.current.showUnsetProperties ||
                            ! isUnset(value)) n -= 1;
                } else n -= 1;
                if (n < 0) {
                    return getPropertyStatus(proptree, key);
                }
            }
        }
        return 0;
    }

    /** Returns the property tooltip text for a given property index.
     *
     * @param n The property index to get the status for.
     * @return Tooltip text or null.
     */
    public String getPropertyToolTipText(int n) {
        TreeMap proptree = current.mandatory;
        int k;
        k = getPropertiesCount(current.mandatory);
        if (n >= k) {
            proptree = current.optional;
            n -= k;
            k = getPropertiesCount(current.optional);
            if (n >= k) {
                proptree = current.deprecated;
                n -= k;
                k = getDeprecatedPropertiesCount(current.deprecated);
                if (n >= k) {
                    proptree = current.useradded;
                    n -= k;
                }
            }
        }
        Iterator iter = proptree.keySet().iterator();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            Property property = (Property) proptree.get(key);
            int status = property.getStatus();
            Object value = property.getValue();
            if (Preferences.current.showDeprecatedProperties ||
                proptree != current.deprecated ||
                (status & 4) == 4) {
                if (! key.endsWith(INSTANCE_TAG)) {
                    if (! Preferences.current.showDefaultValues && (status & 16) == 16) {
                        FrameworkComponent objcomp = property.getComponent();
                        if (value instanceof FrameworkComponent &&
                            objcomp instanceof DelegateComponent) {
                            value = ((DelegateComponent) objcomp).getUnsetDelegate(key); 
                        } else value = "";
                    }
                    if (Preferences.current.showUnsetProperties ||
                        ! isUnset(value)) n -= 1;
                } else n -= 1;
                if (n < 0) {
                    return getPropertyToolTipText(proptree, key);
                }
            }
        }
        return null;
    }

    /** Hook for subclasses to build their property lists; does nothing by default.
     */
    public void createPropertiesList() {}

    public String getComponentToolTipText() {
        return componentToolTipText;
    }

    public void setComponentToolTipText(String text) {
        componentToolTipText = text;
    }

    public void clearPropertyValues() {
        clearPropertyValues(current.mandatory);
        clearPropertyValues(current.optional);
        clearPropertyValues(current.deprecated);
        clearPropertyValues(current.useradded);
    }

    /**
     * String values become "" and other values null; key, comment, status and tooltip stay. Names
     * in the NoClearOnLoad list are left untouched. Putting a value under an existing key is not a
     * structural change, so the key-set iteration stays valid.
     */
    protected void clearPropertyValues(TreeMap proptree) {
        Iterator iter = proptree.keySet().iterator();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            if (clearOnLoad(key)) {
                Property prop = (Property) proptree.get(key);
                Object val = prop.getValue();
                if (val instanceof String) {
                    val = "";
                } else val = null;
                proptree.put(key, new Property(prop.getComponent(), prop.getKey(), val, prop.getComment(),
                                               prop.getStatus(), prop.getToolTipText()));
            }
        }
    }
    
    /**
     * source must be an AbstractComponent. current, the expansion records and the counts are
     * rebuilt, so changing those maps here does not touch the source.
     */
    public void duplicate(FrameworkComponent source) {
        if (Preferences.current.debug) System.out.println("DEBUG: AbstractComponent.duplicate(source)  comp="+source.getName()+" type="+source.getType());
        setName(source.getName());
        setComponentToolTipText(source.getComponentToolTipText());
        setType(source.getType());
        AbstractComponent asource = (AbstractComponent) source;
        menuName = asource.menuName;
        palettePath = asource.palettePath;
        ini = asource.ini;
        // The defaults object is shared with source, not copied.
        defaults = asource.defaults;
        current = new Settings(asource.current);
        templateExpansions = duplicate(asource.templateExpansions);
        instanceTagExpansionCounts = duplicate(asource.instanceTagExpansionCounts);
        noClearOnLoadProperties = (HashMap) asource.noClearOnLoadProperties.clone();
        alternativeOptions = (HashMap) asource.alternativeOptions.clone();
        patternDelimiter = asource.patternDelimiter;
        replaceDelimiter = asource.replaceDelimiter;
        replaceCommand = asource.replaceCommand;
        ignoreCaseFlag = asource.ignoreCaseFlag;
        globalMatchFlag = asource.globalMatchFlag;
        templateStart = asource.templateStart;
        templateEnd = asource.templateEnd;
    }
        
    /**
     * Integers are copied, and Vectors of TemplateInfo are copied element by element. Anything
     * else is reported and shared.
     */
    protected TreeMap duplicate(TreeMap t) {
        TreeMap result = new TreeMap();
        Set sentries = t.keySet();
        Iterator iter = sentries.iterator();
        while (iter.hasNext()) {
            Object obj = iter.next();
            String key = (String) obj;
            obj = t.get(key);
            if (obj instanceof Integer) {
                result.put(key, new Integer(((Integer) obj).intValue()));
            } else if (obj instanceof Property) {
                // Re-creating the Property through putPropertyValue binds it to this component. It
                // keeps the value, comment, status and tooltip, except that user-added entries
                // lose the default bit.
                result.put(key, obj);
                Object value = ((Property) obj).getValue();
                putPropertyValue(result, key, value instanceof Vector ? duplicate((Vector) value) : value);
            } else if (obj instanceof Vector) {
                result.put(key, duplicate((Vector) obj));
            } else {
                editor.showError(editor.resources.getString("AbstractComponent.duplicate(TreeMap)_-_unexpected_value_type_for_key_")+key);
                result.put(key, obj);
            }
        }
        return result;
    }

    protected Vector duplicate(Vector v) {
        Vector result = new Vector();
        int size = v.size();
        for (int i=0; i<size; i++) {
            Object obj = v.elementAt(i);;
            if (obj instanceof TemplateInfo) {
                result.addElement(new TemplateInfo((TemplateInfo) obj));
            } else {
                editor.showError(editor.resources.getString("AbstractComponent.duplicate(Vector)_-_unexpected_value_type_for_index_")+i);
                result.addElement(obj);
            }
        }
        return result;
    }
    
    /**
     * With object ids shown, "{id}" is appended, as in "Sink{3}". The static toString strips it
     * again.
     */
    public String toString() {
        return Preferences.current.showObjectIds ? getMenuName()+"{"+getId()+"}" : getMenuName();
    }
    
    abstract public FrameworkComponent duplicate(Adaptor adaptor);
    
    /**
     * Copies this component via duplicate, then loads values under the given scope into a fresh
     * record of loaded properties.
     */
    public FrameworkComponent newInstance(Adaptor adaptor, SuperProperties allStandardProperties, String aprefix, FrameworkComponent parentComponent, String name, SuperProperties unsetTree) {
        AbstractComponent newInstance = (AbstractComponent) duplicate(adaptor);
        if (name != null) newInstance.setName(name);
        newInstance.loadProperties(allStandardProperties, null, aprefix, parentComponent, name, null, unsetTree);
        return newInstance;
    }

    /**
     * Builds the variable form of the prefix, and never returns null. With an adaptor prefix and a
     * component name, and parentDataSpaces false, it gives "$AdaptorPrefix.$ComponentName". With
     * an adaptor prefix and a parent, and parentDataSpaces true, it gives
     * "$AdaptorPrefix.$ParentName". With no scopes it gives "".
     */
    public String getPropertiesFilePrefixTemplate(String adaptorPrefixScope, FrameworkComponent parentComponentScope, String componentNameScope, String delegateNameScope, boolean parentDataSpaces) {
        String pre = null;
        if (adaptorPrefixScope != null) pre = AdaptorPrefixVariable;                // "$AdaptorPrefix"
        if (parentDataSpaces) {
            // Use the name of the parent component, not the scoping name for the pipeline
            if (parentComponentScope != null) {
                if (pre != null) pre += "."; else pre = "";
                pre += ParentNameVariable;                                          // "$ParentName";
            }
        } else {                                                                // Use the name of this component itself to define the prefix
            if (componentNameScope != null) {
                if (pre != null) pre += "."; else pre = "";
                pre += ComponentNameVariable;                                       // "$ComponentName";
            }
        }
        if (pre == null) pre = "";
        return pre;
    }
    
    public String getPropertiesFilePrefix(String adaptorPrefixScope, FrameworkComponent parentComponentScope, String componentNameScope, String delegateNameScope) {
        return getPropertiesFilePrefix(adaptorPrefixScope, parentComponentScope, componentNameScope, delegateNameScope, false);
    }
        
    /**
     * Fills in the variables in order. Example: "$AdaptorPrefix.$ComponentName" with adaptor "ad"
     * and component "C" gives "ad.C"; with no adaptor prefix the template is just
     * "$ComponentName", giving "C".
     */
    public String getPropertiesFilePrefix(String adaptorPrefixScope, FrameworkComponent parentComponentScope, String componentNameScope, String delegateNameScope, boolean parentDataSpaces) {
        String variable = null;
        int i = 0;
        String pre = getPropertiesFilePrefixTemplate(adaptorPrefixScope, parentComponentScope, componentNameScope, delegateNameScope, parentDataSpaces);
        if (pre == null) {
            pre = AdaptorPrefixVariable+"."+ComponentNameVariable;              // $AdaptorPrefix.$ComponentName
        }
        final String adaptorPrefix;
        final String parentName;
        if (adaptorPrefixScope != null) adaptorPrefix = adaptorPrefixScope; else adaptorPrefix = "";
        if (parentComponentScope != null) parentName = parentComponentScope.getName(); else parentName = null;
        try {
            Pattern pattern = _re_compiler.compile("\\$AdaptorPrefix");
            if (_re_matcher.contains(pre, pattern)) {                           // "$AdaptorPrefix"
                _re_substitution.setSubstitution(adaptorPrefix);
                pre = Util.substitute(_re_matcher, pattern, _re_substitution, pre, Util.SUBSTITUTE_ALL);
            }
            if (parentName != null) {
                pattern = _re_compiler.compile("\\$ParentName");
                if (_re_matcher.contains(pre, pattern)) {                       // "$ParentName";
                    _re_substitution.setSubstitution(parentName);
                    pre = Util.substitute(_re_matcher, pattern, _re_substitution, pre, Util.SUBSTITUTE_ALL);
                }
            }
            if (componentNameScope != null) {
                pattern = _re_compiler.compile("\\$ComponentName");
                if (_re_matcher.contains(pre, pattern)) {                       // "$ComponentName";
                    _re_substitution.setSubstitution(componentNameScope);
                    pre = Util.substitute(_re_matcher, pattern, _re_substitution, pre, Util.SUBSTITUTE_ALL);
                }
            }
            // This replaces $ComponentName only if some is still present. With templates built
            // above it has already been replaced whenever componentNameScope is non-null.
            if (delegateNameScope != null) {
                pattern = _re_compiler.compile("\\$ComponentName");
                if (_re_matcher.contains(pre, pattern)) {           // Set to the delegate name if present
                    _re_substitution.setSubstitution(delegateNameScope);
                    pre = Util.substitute(_re_matcher, pattern, _re_substitution, pre, Util.SUBSTITUTE_ALL);
                }
            }
        } catch (MalformedPatternException e) {
            editor.showError(editor.resources.getString("AbstractComponent.getPropertiesFilePrefix()_-_RESyntaxException:_")+e);
        }
        return pre;
    }
    
    /**
     * Every property under the prefix that is not loaded yet and does not start with "LinkTo"
     * becomes a user-added entry, or a deprecated one if the name is known as deprecated.
     * Component-valued names are skipped. Example: with prefix "ad.C", "ad.C.Extra" loads as
     * "Extra", while "ad.C.LinkTo" and "ad.C.LinkToX" are skipped. A value equal to the stored
     * default is marked default.
     */
    protected void loadNonStandardProperties(SuperProperties allStandardProperties, SuperProperties loadedProperties, String prefix, SuperProperties alteredProperties) {
        String prefix2 = prefix;
        if (prefix2 == null || prefix2.length() == 0) {
            prefix2 = "";
        } else if (! prefix2.endsWith(".")) prefix2 += ".";
        // Get all the unknown properties this component uses from the complete set that were loaded
        String exclude = prefix2+"LinkTo";
        Enumeration enums = allStandardProperties.propertyNames();
        while (enums.hasMoreElements()) {
            String fullKey0 = (String) enums.nextElement();
            // Skip this if it has already been loaded as a simple property
            if (loadedProperties != null && loadedProperties.getProperty(fullKey0) != null) continue;
            if (! fullKey0.startsWith(exclude) && fullKey0.startsWith(prefix2)) {
                if (! (getProperty(fullKey0.substring(prefix2.length())) instanceof FrameworkComponent)) {
                    final String value = allStandardProperties.getProperty(fullKey0);
                    final String shortKey = fullKey0.substring(prefix2.length());
                    alteredProperties.setProperty(prefix2+shortKey, value);
                    TreeMap valueTree;
                    TreeMap defaultTree;
                    if (isDeprecated(shortKey)) {
                        valueTree = current.deprecated;
                        defaultTree = defaults.deprecated;
                    } else {
                        valueTree = current.useradded;
                        defaultTree = defaults.useradded;
                    }
                    int status = 4;
                    int flags = 16;
                    if (! Preferences.current.saveExplicitlySetDefaults &&
                        value.equals(getPropertyValue(defaultTree, shortKey))) {
                        status |= 16;
                        flags &= ~16;
                    }
                    putPropertyValue(valueTree, shortKey, value, status, flags);
                }
            }
        }
    }
    
    /*
     * Checks whether a property name is a numbered instance of an instance template
     * (a template name ending in ++) under the given prefix.
     */
    protected boolean instanceMatch(String varName, String prefix, String varTemplate) {
        // Tests whether varName is a numbered instance of an "++" template under prefix. Example:
        // prefix "ad.C." and template "Field++" give "(ad\.C\.Field)([1-9][0-9]*)$". This matches
        // "ad.C.Field3" and "ad.C.Field12", but not "ad.C.Field0" or "ad.C.Field". Only dots are
        // escaped, and the pattern is anchored only at the end.
        if (varName == null || prefix == null || varTemplate == null || ! varTemplate.endsWith(INSTANCE_TAG)) return false;
        String template = varTemplate.substring(0,varTemplate.length()-INSTANCE_TAG.length());
        try {
            String flagged = prefix+template;
            Pattern pattern = _re_compiler.compile("\\.");
            if (_re_matcher.contains(flagged, pattern)) {
                _re_substitution.setSubstitution("\\.");
                flagged = Util.substitute(_re_matcher, pattern, _re_substitution, flagged, Util.SUBSTITUTE_ALL);
            }
            pattern = _re_compiler.compile("("+flagged+")([1-9][0-9]*)$");
            return _re_matcher.contains(varName, pattern);
        } catch (MalformedPatternException e) {
            editor.showError(editor.resources.getString("AbstractComponent.instanceMatch()_-_RESyntaxException:_")+e);
            return false;
        }
    }
    
    /** This function loads values into the object from a a loadedProperties list within the given prefix.
     */
    protected void loadProperties(TreeMap proptree, SuperProperties allStandardProperties, SuperProperties loadedProperties, String prefix, SuperProperties alteredProperties) {
        // Iterates a copy, because setProperty and template expansion add names to the live trees.
        // Names already in loadedProperties are skipped, and each value read is recorded in
        // alteredProperties.
        TreeMap clonedProptree = (TreeMap) proptree.clone();
        Iterator iter = clonedProptree.keySet().iterator();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            // Entries held as raw Enum objects rather than Property are not loaded.
            if (clonedProptree.get(key) instanceof Enum) continue;
            String fullKey = key;
            int status = getPropertyStatus(clonedProptree,key);
            if (key.endsWith(INSTANCE_TAG)) {
                Enumeration enums = allStandardProperties.propertyNames();
                while (enums.hasMoreElements()) {
                    String fullKey0 = (String) enums.nextElement();
                    // Skip this if it has been loaded already
                    if (loadedProperties != null && loadedProperties.getProperty(fullKey0) != null) continue;
                    // Template matches
                    if (! instanceMatch(fullKey0, prefix, key)) continue;
                    // Only accept the value of this instance      
                    String value0 = allStandardProperties.getProperty(fullKey0);
                    // A blank instance value creates no instance.
                    if (value0 == null || value0.trim().equals("")) continue;
                    // Example: prefix "ad.C." and "ad.C.Field2" give "Field2".
                    fullKey = fullKey0.substring(prefix.length());
                    if (allStandardProperties.containsKey(prefix+fullKey)) alteredProperties.setProperty(fullKey0, value0);
                    // Save the entry with the instance number but set the corresponding template
                    setProperty(fullKey, value0, status);                    
                    String tooltip = getPropertyToolTipText(key);
                    if (tooltip == null) tooltip = getTemplateToolTipText(key);
                    setPropertyToolTipText(fullKey, tooltip);
                    // If the first call recorded expansions for fullKey, the second call finds
                    // them and goes through updateTemplateExpansions instead of expanding again.
                    expandPropertyTemplates(null, key, fullKey, value0);
                    expandPropertyTemplates(null, key, fullKey, value0);
                }
            } else if (loadedProperties == null || loadedProperties.getProperty(prefix+key) == null) {
                String value = allStandardProperties.getProperty(prefix+key);
                if (value != null) {
                    setProperty(key, value, status);
                    expandPropertyTemplates(null, key, key, value);
                    expandPropertyTemplates(null, key, key, value);
                    alteredProperties.setProperty(prefix+key, value);
                }
            }
        }
    }

    /**
     * Handles template entries of the form "</search/:replace>". A loaded key matching prefix,
     * name and search gives a key built from replace. If that key is not loaded yet, it is added
     * with the template's value substituted the same way and wrapped in "<!>" markers. Existing
     * keys are never overwritten.
     */
    protected void loadVirtualProperties(TreeMap dtree, SuperProperties allStandardProperties, String prefix, String key, String name) {
        Set sentries = dtree.keySet();
        Iterator iter = sentries.iterator();
        while (iter.hasNext()) {
            String entry = (String) iter.next();          // Save the key entry <xxx>
            if (entry.startsWith("</")) {               // VirtualProperty search expression
                try {
                    // Get search expression part of template
                    int spos = entry.indexOf("/:");
                    // An entry without "/:" makes substring throw; the error is shown and that
                    // entry is skipped.
                    String foundE = prefix+"\\."+name+"\\."+entry.substring(2,spos); 
                    Pattern searchPattern = _re_compiler.compile(foundE);
                    if (_re_matcher.contains(key, searchPattern)) {
                        int epos = entry.length()-1;
                        String foundR = prefix+"."+name+"."+entry.substring(spos+2,epos); 
                        _re_substitution.setSubstitution(foundR);
                        String dkey = Util.substitute(_re_matcher, searchPattern, _re_substitution, key, Util.SUBSTITUTE_ALL);
                        if (allStandardProperties.getProperty(dkey) == null) {
                            String repkey = (String) getPropertyValue(dtree, entry);
                            _re_substitution.setSubstitution(repkey);
                            String dval = Util.substitute(_re_matcher, searchPattern, _re_substitution, key, Util.SUBSTITUTE_ALL);
                            allStandardProperties.setProperty(dkey, "<!>"+dval+"<!>");
                        }
                    }
                } catch (Exception e) {
                    editor.showError(editor.resources.getString("AbstractComponent.loadVirtualProperties()_-_Exception:_")+e);
                }
            }
        }
    }
    
    /** This function loads values into the object from a a loadedProperties list within the given prefix.
     */
    protected void loadProperties(SuperProperties allStandardProperties, SuperProperties loadedProperties, String prefix, SuperProperties alteredProperties) {
        String prefix2 = prefix;
        if (Preferences.current.debug) System.out.println("DEBUG: AbstractComponent.loadProperties: comp="+getName()+" prefix="+prefix2);
        int count = 0;
        // Pattern match resource mandatory property template addresses against their values and check assigned to templates
        Enumeration enums = allStandardProperties.propertyNames();
        while (enums.hasMoreElements()) {
            String key = (String) enums.nextElement();          // Save the key entry <xxx>
            if (key.startsWith(prefix)) {
                String name = getName();
                // Expand info for VirtualProperty source entries within prefix
                loadVirtualProperties(current.mandatoryTemplates, allStandardProperties, prefix, key, name);
                loadVirtualProperties(current.optionalTemplates, allStandardProperties, prefix, key, name);
                loadVirtualProperties(current.deprecatedTemplates, allStandardProperties, prefix, key, name);
            }
        }
        // Template expansion during a pass adds new names to the trees, and those names are only
        // read in the next pass. Each pass records its reads in loadedProperties so later passes
        // skip them. The loop ends after a pass that reads nothing new.
        while (true) {
            SuperProperties allStandardProperties2 = new SuperProperties();
            editor.setVariableHandlingOptions(allStandardProperties2);
            loadProperties(current.mandatory, allStandardProperties, loadedProperties, prefix2, allStandardProperties2);
            loadProperties(current.optional, allStandardProperties, loadedProperties, prefix2, allStandardProperties2);
            loadProperties(current.deprecated, allStandardProperties, loadedProperties, prefix2, allStandardProperties2);
            // Keep looping until there are no changes to the object
            boolean newprops = false;
            Enumeration enum2 = allStandardProperties2.propertyNames();
            while (enum2.hasMoreElements()) {
                newprops = true;
                String key = (String) enum2.nextElement();
                String value = allStandardProperties2.getProperty(key);
                loadedProperties.setProperty(key, value);
                alteredProperties.setProperty(key, value);
            }
            if (! newprops) break;
        }
    }
    
    /** This function loads values into the object from a a loadedProperties list within the given prefix.
     */
    public void loadProperties(SuperProperties allStandardProperties, SuperProperties loadedProperties, String adaptorPrefix, FrameworkComponent parentComponent, String prefixScope, String delegatePrefixScope, SuperProperties alteredProperties) {
        // Gets a trailing dot ("ad.C" becomes "ad.C."), so keys are matched as prefix plus name.
        String prefix = getPropertiesFilePrefix(adaptorPrefix, parentComponent, prefixScope, delegatePrefixScope);
        if (prefix == null || prefix.length() == 0) {
            prefix = "";
        } else if (! prefix.endsWith(".")) prefix += ".";
        // A null loadedProperties starts a fresh record of what has been read.
        if (loadedProperties == null) { 
            loadedProperties = new SuperProperties();
            editor.setVariableHandlingOptions(loadedProperties);
        }
        // Collect the properties loaded for this component, then record them as loaded and altered
        SuperProperties nonStandardProperties = new SuperProperties();
        editor.setVariableHandlingOptions(nonStandardProperties);
        loadProperties(allStandardProperties, loadedProperties, prefix, nonStandardProperties);
        Enumeration enums = nonStandardProperties.propertyNames();
        while (enums.hasMoreElements()) {
            String key = (String) enums.nextElement();
            String value = nonStandardProperties.getProperty(key);
            loadedProperties.setProperty(key, value);
            alteredProperties.setProperty(key, value);
        }
    }

    /**
     * Every name in proptree must be set in one of the four trees, or be covered by an
     * alternative: its own group, or any group whose name, read as a template, matches it. Stops
     * at the first name that fails, and any exception makes the check fail.
     */
    protected boolean checkComponentProperties(TreeMap proptree) {
        boolean result = true;
        try {
            Iterator iter = proptree.keySet().iterator();
            while (iter.hasNext() && result) {
                String key = (String) iter.next();
                result = optionIsSet(getMandatory(), key) ||
                optionIsSet(getOptional(), key) ||
                optionIsSet(getDeprecated(), key) ||
                optionIsSet(getUserAdded(), key);
                if (! result) {
                    result = alternativeIsSet(key);
                    Iterator iter2 = alternativeOptions.keySet().iterator();
                    while (iter2.hasNext() && ! result) {
                        String altName = (String) iter2.next();
                        if (optionTemplateMatch(altName, key)) {
                            result = alternativeIsSet(altName);
                        }
                    }
                }
            }
        } catch (Exception e) {
            if (Preferences.current.debug) System.out.println("DEBUG: AbstractComponent.checkComponentProperties - Exception: "+e);
            result = false;
        }
        return result;
    }
    
    /**
     * Returns null when valid, and otherwise a short message. Only types 1, 2 and 3 are checked:
     * the class must load and be assignable to Sink, Source or AbstractSimplePipe respectively.
     */
    public String checkComponentClass() {
        if (Preferences.current.skipClassValidationChecks) return null;
        int type = getType();
        Class actualClass;
        switch (type) {
            case 1:
            case 2:
            case 3:
                try {
                    actualClass = Class.forName(getJavaClassName());
                } catch (Throwable e) {
                    // Cuts the package off the exception name: "java.lang.ClassNotFoundException:
                    // com.x.Foo" becomes "ClassNotFoundException: com.x.Foo". Without a colon the
                    // whole text is kept.
                    String errstr = e.toString();
                    int lpos = errstr.indexOf(":");
                    if (lpos == -1) lpos = 0;
                    lpos = errstr.substring(0,lpos).lastIndexOf(".");
                    if (lpos == -1) {
                        lpos = 0;
                    } else lpos++;
                    return errstr.substring(lpos);
                }
                switch (type) {
                    case 1:
                        // Outside the try, so a base class that fails to load surfaces as
                        // NoClassDefFoundError.
                        return (sinkClass==null ? sinkClass=classForName("org.seltetec.adaptor.Sink") : sinkClass).isAssignableFrom(actualClass)
                            ? null : editor.resources.getString("not_a_Sink");
                    case 2:
                        return (sourceClass==null ? sourceClass=classForName("org.seltetec.adaptor.Source") : sourceClass).isAssignableFrom(actualClass)
                            ? null : editor.resources.getString("not_a_Source");
                    case 3:
                        return (abstractSimplePipeClass==null ? abstractSimplePipeClass=classForName("org.seltetec.adaptor.AbstractSimplePipe") : abstractSimplePipeClass).isAssignableFrom(actualClass)
                            ? null : editor.resources.getString("not_a_Pipe");
                }
                return null;
        }
        return null;
    }
    
    public boolean checkComponentProperties() {
        return checkComponentProperties(current.mandatory);
    }
    
    public boolean checkComponentLinks() {
        return true;
    }
    
    public boolean checkEmbeddedComponentLinks() {
        return true;
    }
    
    /**
     * Stops at the first failing check. The container check runs last, and only when there is an
     * adaptor with a container.
     */
    public boolean passAllConsistencyChecks() {
        boolean ok = true;
        if (checkComponentClass() != null) {
            ok = false;
        } else if (! checkComponentProperties()) {
            ok = false;
        } else if (! checkComponentLinks()) {
            ok = false;
        } else if (! checkEmbeddedComponentLinks()) {
            ok = false;
        } else {
            if (adaptor != null) {
                AFContainer container = adaptor.getContainer();
                if (container != null &&
                    ! container.embeddedComponentTypeOK(this)) {
                    ok = false;
                }
            }
        }
        return ok;
    }

    /**
     * A template name is set when any matching name in proptree is set. A plain name is set by a
     * set component, a non-empty string, any other non-null value, or existing instances of
     * name++. An "++" name is set when it has instances or its base name has a value.
     */
    protected boolean optionIsSet(TreeMap proptree, String name) {
        boolean result = false;
        if (isTemplate(name)) {
            Iterator iter = proptree.keySet().iterator();
            while (iter.hasNext() && ! result) {
                String key = (String) iter.next();
                if (optionTemplateMatch(name, key)) {
                    result = optionIsSet(proptree, key);
                }
            }
        } else if (! name.endsWith(INSTANCE_TAG)) {
            Object obj = getPropertyValue(proptree, name);
            if (obj != null) {
                if (obj instanceof FrameworkComponent) {
                    result = ! isUnset((FrameworkComponent) obj);
                } else if (obj instanceof String) {
                    result = toString(obj).length() > 0;
                } else result = true;
            }
            if (! result) result = getInstanceTagExpansionCount(name+INSTANCE_TAG) > 0;
        } else {
            result = getInstanceTagExpansionCount(name) > 0;
            if (! result) {
                Object obj = getPropertyValue(proptree, name.substring(0,
                                                                       name.length()-INSTANCE_TAG.length()));
                if (obj != null) {
                    if (obj instanceof FrameworkComponent) {
                        result = ! isUnset((FrameworkComponent) obj);
                    } else if (obj instanceof String) {
                        result = toString(obj).length() > 0;
                    } else result = true;
                }
            }
        }
        return result;
    }

    /**
     * The group value is a comma-separated list, and any one set option is enough. An unknown
     * group name gives false.
     */
    protected boolean alternativeIsSet(String name) {
        boolean result = false;
        String options = (String) alternativeOptions.get(name);
        if (options != null) {
            StringTokenizer st = new StringTokenizer(options, ",");
            while (! result && st.hasMoreTokens()) {
                String option = st.nextToken().trim();
                result = optionIsSet(getMandatory(), option) ||
                         optionIsSet(getOptional(), option) ||
                         optionIsSet(getDeprecated(), option) ||
                         optionIsSet(getUserAdded(), option);
            }
        }
        return result;
    }

    /** Attempts to match a wildcard template address onto an existing instance name.
     * 
     * @param template Template represented as a pattern match.
     * @param existingName Name from existing list of properties to compare against the template.
     * @return true if the existing name matches the template.
     */
    protected boolean optionTemplateMatch(String template, String existingName) {
        // Turns a template into a regex and tests existingName with it. Example: "A.<Field++>.B"
        // becomes "A\.Field[1-9][0-9]*\.B", which matches "A.Field2.B". The +1 offsets assume
        // one-character template delimiters, and the text between them is used as regex. Once the
        // template holds a dot, every dot in the pattern is escaped, including those in that text.
        // The match is not anchored.
        boolean result = false;
        Pattern pattern;
        int i = template.indexOf(templateStart);
        if (i != -1) {
            int j = template.lastIndexOf(templateEnd);
            String pat1 = template.substring(i+1, j);
            try {
                pattern = _re_compiler.compile(RE_INSTANCE_TAG);
                result = _re_matcher.contains(pat1, pattern);
                if (result) {
                    _re_substitution.setSubstitution("[1-9][0-9]*");
                    pat1 = Util.substitute(_re_matcher, pattern, _re_substitution, pat1, Util.SUBSTITUTE_ALL);
                }
            } catch (MalformedPatternException e) {}
            // Replace the template parts into a pattern expression and do a 'match'
            pat1 = template.substring(0,i)+pat1+template.substring(j+1);
            try {
                pattern = _re_compiler.compile("\\.");
                result = _re_matcher.contains(template, pattern);
                if (result) {
                    _re_substitution.setSubstitution("\\.");
                    pat1 = Util.substitute(_re_matcher, pattern, _re_substitution, pat1, Util.SUBSTITUTE_ALL);
                }
            } catch (MalformedPatternException e) {}
            try { 
                pattern = _re_compiler.compile(pat1);
                result = _re_matcher.contains(existingName, pattern);
            } catch (MalformedPatternException e) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Seven trees keyed by property name, holding Property objects. The copy constructor rebuilds
     * each tree through duplicate, so the copy owns its own maps.
     */
    protected class Settings {
        protected TreeMap mandatory;
        protected TreeMap optional;
        protected TreeMap deprecated;
        protected TreeMap useradded;
        protected TreeMap optionalTemplates;
        protected TreeMap mandatoryTemplates;
        protected TreeMap deprecatedTemplates;
        
        public Settings() {
            mandatory = new TreeMap();
            optional = new TreeMap();
            deprecated = new TreeMap();
            useradded = new TreeMap();
            mandatoryTemplates =  new TreeMap();
            optionalTemplates = new TreeMap();
            deprecatedTemplates = new TreeMap();
        }
        
        public Settings(Settings s) {
            mandatory = duplicate(s.mandatory);
            optional = duplicate(s.optional);
            deprecated = duplicate(s.deprecated);
            useradded = duplicate(s.useradded);
            mandatoryTemplates = duplicate(s.mandatoryTemplates);
            optionalTemplates = duplicate(s.optionalTemplates);
            deprecatedTemplates = duplicate(s.deprecatedTemplates);
        }
    }
    
	/**
	 * Each class is loaded on first use and then cached for all instances.
	 */
	static Class abstractSimpleSourceSinkClass;
	static Class abstractSimplePipeClass;
    static Class sourceClass;
    static Class sinkClass;

	
	/**
	 * Turns the checked ClassNotFoundException into NoClassDefFoundError, so it can be called
	 * inside expressions.
	 */
	static Class classForName(String name) {
		try	{
			return Class.forName(name);
		}  catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
}
