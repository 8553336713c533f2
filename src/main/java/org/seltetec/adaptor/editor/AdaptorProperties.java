package org.seltetec.adaptor.editor;

import org.seltetec.util.IniFile;
import org.seltetec.util.SuperProperties;

/**
   The AdaptorProperties represents an Adaptor's Properties
   This must implement instantiation because this is part of the
   the recursive instantiation model.
*/
public class AdaptorProperties extends DelegateComponent {

  /** The name or class of the compoent on creation */
  private String _originalName = null;
  
  /**
     Constructor
   */
  public AdaptorProperties(AFEditor editor, Adaptor adaptor) {
    super(editor, adaptor);
    // Records the name given by the superclass constructor, so getOriginalName keeps it after any
    // later rename.
    setOriginalName(getName());
   }

  /**
     Constructor
   */
  public AdaptorProperties(AFEditor editor, Adaptor adaptor, String name) {
    super(editor, adaptor);
    // Saved before setName, so the original name is the one from before the rename.
    setOriginalName(getName());
    setName(name);
  }
 
  /**
     Constructor for creating a new instance of the class from an Inifile
     with the specified initialization name.
  */
  public AdaptorProperties(AFEditor editor, Adaptor adaptor, IniFile inifile, String name) {
    super(editor, adaptor, inifile, name);
    setOriginalName(getName());
  }
  
  /**
     Get the original name or class
  */
  public String getOriginalName() {
    return _originalName;
  }

  /**
     Set the original name or class
  */
  public void setOriginalName(String _originalName) {
    this._originalName = _originalName;
  }

  /**
     Create a new instance of the same component type
  */
  public FrameworkComponent newInstance(Adaptor adaptor, SuperProperties properties, String key, FrameworkComponent parentComponent, String javaClassName, SuperProperties defaultProperties) {
    // The new instance duplicates this component. A non-null javaClassName then replaces its name.
    AbstractComponent component = (AdaptorProperties)duplicate(adaptor);
    if (javaClassName != null) component.setName(javaClassName);
    return (FrameworkComponent)component;
  }

  /**
     Instantiate a logical duplicate 
   */
  public FrameworkComponent duplicate(Adaptor adaptor) {
    if (Preferences.current.debug) System.out.println("DEBUG: AdaptorProperties.duplicate()");
    // The copy's original name is set by its constructor and then overwritten from the source in
    // duplicate(source).
    AdaptorProperties component = new AdaptorProperties(this.editor, adaptor);
    component.duplicate(this);
    return component;
  }

  /**
     Complete a logical duplicate with component specific
     information
   */
  public void duplicate(FrameworkComponent source) {
    if (Preferences.current.debug) System.out.println("DEBUG: AdaptorProperties.duplicate(source)");
    // Copied before the superclass duplicate. The cast requires source to be an AdaptorProperties.
    this._originalName = ((AdaptorProperties)source)._originalName;
    super.duplicate(source);
  }

  /**
     Override getPropertiesFilePrefixTemplate
  */
  public String getPropertiesFilePrefixTemplate(String key, FrameworkComponent parentComponent, String javaClassName, String menuName) {
    // The same template is returned for every key, parent, class and menu name.
    return "$AdaptorPrefix";
  }

  /**
     Return the key as the properties file prefix
  */
  public String getPropertiesFilePrefix(String key, FrameworkComponent parentComponent, String javaClassName, String menuName) {
    // The key itself is the prefix, whatever the parent, class or menu name.
    return key;
  }
  
  /**
     Return the key as the properties file prefix
  */
  public String getPropertiesFilePrefix(String key, FrameworkComponent parentComponent, String javaClassName, String menuName, boolean isTemplate) {
    // The template flag makes no difference: the key is returned either way.
    return key;
  }


}
