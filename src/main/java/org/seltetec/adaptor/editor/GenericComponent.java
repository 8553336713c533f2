package org.seltetec.adaptor.editor;

import org.seltetec.util.IniFile;

/**
 * A Source, Pipe or Sink whose class is not on the palette; its properties are all
 * user-added.
 */
public class GenericComponent extends StandardComponent {

  public GenericComponent(AFEditor editor, Adaptor adaptor) {
    super(editor, adaptor);
  }

  public GenericComponent(AFEditor editor, Adaptor adaptor, IniFile ini, String prefix) {
    super(editor, adaptor, ini, prefix);
  }

  public FrameworkComponent duplicate(Adaptor adaptor) {
    GenericComponent component = new GenericComponent(editor, adaptor);
    component.duplicate(this);
    return component;
  }
}
