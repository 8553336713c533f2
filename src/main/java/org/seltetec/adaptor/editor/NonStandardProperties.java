package org.seltetec.adaptor.editor;

/**
 * Holds the keys of an opened file that no adaptor component claims, under their full
 * names, so that saving writes them back unchanged. Shown as the "Other Properties" tab.
 */
public class NonStandardProperties extends AbstractComponent {

  public NonStandardProperties(AFEditor editor, Adaptor adaptor) {
    super(editor, adaptor);
    setType(16);
    setName(editor.resources.getString("Other_Properties"));
  }

  public String getPropertiesFilePrefixTemplate(String adaptorPrefixScope, FrameworkComponent parentComponentScope, String componentNameScope, String delegateNameScope, boolean parentDataSpaces) {
    return "";
  }

  public String getPropertiesFilePrefix(String adaptorPrefixScope, FrameworkComponent parentComponentScope, String componentNameScope, String delegateNameScope, boolean parentDataSpaces) {
    return "";
  }

  public FrameworkComponent duplicate(Adaptor adaptor) {
    NonStandardProperties component = new NonStandardProperties(editor, adaptor);
    component.duplicate(this);
    return component;
  }
}
