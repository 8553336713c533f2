package org.seltetec.adaptor.editor;

import org.seltetec.util.IniFile;
import org.seltetec.util.SuperProperties;

/**
 * The editor's model of the adaptor's logging settings. Like the Controller it has a fixed
 * name, given by getNameProperty(), under which its properties are saved.
 */
public class Logger extends DelegateComponent {

  public Logger(AFEditor editor, Adaptor adaptor) {
    super(editor, adaptor);
    setName(getNameProperty());
  }

  public Logger(AFEditor editor, Adaptor adaptor, IniFile ini, String iniPrefix) {
    super(editor, adaptor, ini, iniPrefix);
  }

  public FrameworkComponent newInstance(Adaptor adaptor, SuperProperties complexProperties, String iniPrefix, FrameworkComponent refComponentDelegate, String propertyName, SuperProperties adaptorProperties) {
    return newFixedNameInstance(adaptor, complexProperties, iniPrefix, adaptorProperties);
  }

  public String getNameProperty() {
    return "Logger";
  }

  public FrameworkComponent duplicate(Adaptor adaptor) {
    Logger comp = new Logger(this.editor, adaptor);
    comp.duplicate(this);
    return comp;
  }
}
