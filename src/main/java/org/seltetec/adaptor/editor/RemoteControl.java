package org.seltetec.adaptor.editor;

import org.seltetec.util.IniFile;
import org.seltetec.util.SuperProperties;

/**
 * The editor's model of the adaptor's remote control. Like the Controller it has a fixed
 * name, given by getNameProperty(), under which its properties are saved.
 */
public class RemoteControl extends DelegateComponent {

  public RemoteControl(AFEditor editor, Adaptor adaptor) {
    super(editor, adaptor);
    setName(getNameProperty());
  }

  public RemoteControl(AFEditor editor, Adaptor adaptor, IniFile ini, String iniPrefix) {
    super(editor, adaptor, ini, iniPrefix);
  }

  public FrameworkComponent newInstance(Adaptor adaptor, SuperProperties complexProperties, String iniPrefix, FrameworkComponent refComponentDelegate, String propertyName, SuperProperties adaptorProperties) {
    return newFixedNameInstance(adaptor, complexProperties, iniPrefix, adaptorProperties);
  }

  public String getNameProperty() {
    return "RemoteControl";
  }

  public FrameworkComponent duplicate(Adaptor adaptor) {
    RemoteControl comp = new RemoteControl(this.editor, adaptor);
    comp.duplicate(this);
    return comp;
  }
}
