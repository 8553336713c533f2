package org.seltetec.adaptor.editor;

/**
 * The value of an enumeration property that is not set.
 */
public class UnsetEnum extends Enum {

  public UnsetEnum(AFEditor editor, Adaptor adaptor) {
    super(editor, adaptor);
    setMenuName(editor.resources.getString("Not_Set"));
  }
}
