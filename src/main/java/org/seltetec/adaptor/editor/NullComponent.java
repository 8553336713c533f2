/*
 * Represents "no component" for a delegate property: an empty name and the localized "None" menu
 * label, and duplicate copies nothing.
 */
package org.seltetec.adaptor.editor;

/**
 * The "None" value of a component-valued property.
 */
public class NullComponent extends AbstractComponent {

  public NullComponent(AFEditor editor, Adaptor adaptor) {
    super(editor, adaptor);
    setName("");
    setMenuName(editor.resources.getString("None"));
  }

  public FrameworkComponent duplicate(Adaptor adaptor) {
    return new NullComponent(editor, adaptor);
  }
}
