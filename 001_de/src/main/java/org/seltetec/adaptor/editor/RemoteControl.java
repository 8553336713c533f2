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
    RemoteControl newInstance = (RemoteControl) duplicate(adaptor);
    newInstance.setName(getNameProperty());
    // The saved file names the fixed name under <adaptor>.<name property>.Name
    String qualifier = iniPrefix + "." + getNameProperty() + ".Name";
    if (complexProperties.getProperty(qualifier) != null) {
      adaptorProperties.setProperty(qualifier, complexProperties.getProperty(qualifier));
    }
    newInstance.loadProperties(complexProperties, null, iniPrefix, newInstance, newInstance.getName(), null, adaptorProperties);
    return newInstance;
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
