package org.seltetec.adaptor.editor;

import org.seltetec.util.IniFile;
import org.seltetec.util.SuperProperties;

/**
 * The editor's model of the optional pipeline controller. Like the Controller it has a fixed
 * name, given by getNameProperty(), under which its properties are saved.
 */
public class PipelineController extends DelegateComponent {

  public PipelineController(AFEditor editor, Adaptor adaptor) {
    super(editor, adaptor);
    setName(getNameProperty());
  }

  public PipelineController(AFEditor editor, Adaptor adaptor, IniFile ini, String iniPrefix) {
    super(editor, adaptor, ini, iniPrefix);
  }

  public FrameworkComponent newInstance(Adaptor adaptor, SuperProperties complexProperties, String iniPrefix, FrameworkComponent refComponentDelegate, String propertyName, SuperProperties adaptorProperties) {
    return newFixedNameInstance(adaptor, complexProperties, iniPrefix, adaptorProperties);
  }

  public String getNameProperty() {
    return "PipelineController";
  }

  public FrameworkComponent duplicate(Adaptor adaptor) {
    PipelineController comp = new PipelineController(this.editor, adaptor);
    comp.duplicate(this);
    return comp;
  }
}
