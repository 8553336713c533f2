package org.seltetec.adaptor.editor;

import org.seltetec.util.IniFile;

/**
 * A component the user named that is on no palette: a pipeline component without a
 * class name, or a delegate value typed in by the user.
 */
public class UserSpecifiedComponent extends StandardComponent {

  public UserSpecifiedComponent(AFEditor editor, Adaptor adaptor) {
    super(editor, adaptor);
  }

  public UserSpecifiedComponent(AFEditor editor, Adaptor adaptor, IniFile ini, int type) {
    super(editor, adaptor);
    setIni(ini);
    setType(type);
    setName("UserSpecified" + adaptor.nextUserSpecifiedComponentNumber());
    setOriginalName(getName());
  }

  public FrameworkComponent duplicate(Adaptor adaptor) {
    UserSpecifiedComponent component = new UserSpecifiedComponent(editor, adaptor);
    component.duplicate(this);
    return component;
  }
}
