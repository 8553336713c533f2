package org.seltetec.adaptor.editor;

import java.util.HashMap;
import java.util.Vector;

import org.seltetec.util.IniFile;
import org.seltetec.util.SuperProperties;

/**
 * A component whose properties may hold other components (delegates) as values.
 * The delegates offered for a property are kept per property key; a delegate typed in
 * by the user is looked up on the palette by its class name.
 */
public abstract class DelegateComponent extends AbstractComponent {

  /** Delegate choices by property key (Vector of FrameworkComponent). */
  protected HashMap delegates = new HashMap();

  public DelegateComponent(AFEditor editor, Adaptor adaptor) {
    super(editor, adaptor);
  }

  public DelegateComponent(AFEditor editor, Adaptor adaptor, IniFile ini, String prefix) {
    super(editor, adaptor, ini, prefix);
  }

  /** The choices for a component-valued property, never null. */
  public FrameworkComponent[] getDelegateProperties(String key) {
    Vector choices = (Vector) delegates.get(key);
    FrameworkComponent[] result = new FrameworkComponent[choices == null ? 0 : choices.size()];
    if (choices != null) choices.copyInto(result);
    return result;
  }

  /** The value shown for a component-valued property that is not set. */
  public Object getUnsetDelegate(String key) {
    return new NullComponent(editor, adaptor);
  }

  /** A copy of the palette component whose class name is text, or null. */
  public FrameworkComponent loadDelegate(String key, String text) {
    ComponentFactory factory = AFEditor.getComponentFactory();
    FrameworkComponent template = factory == null ? null : factory.findComponent(text);
    return template == null ? null : template.duplicate(adaptor);
  }

  public void addDelegate(String key, FrameworkComponent delegate) {
    Vector choices = (Vector) delegates.get(key);
    if (choices == null) delegates.put(key, choices = new Vector());
    if (!choices.contains(delegate)) choices.addElement(delegate);
  }

  /**
   * A copy of a component with a fixed name (see getNameProperty()), loaded from the properties
   * under &lt;adaptor&gt;.&lt;name property&gt;.
   */
  protected FrameworkComponent newFixedNameInstance(Adaptor adaptor, SuperProperties complexProperties, String iniPrefix, SuperProperties adaptorProperties) {
    DelegateComponent newInstance = (DelegateComponent) duplicate(adaptor);
    newInstance.setName(getNameProperty());
    // The saved file names the fixed name under <adaptor>.<name property>.Name
    String qualifier = iniPrefix + "." + getNameProperty() + ".Name";
    if (complexProperties.getProperty(qualifier) != null) {
      adaptorProperties.setProperty(qualifier, complexProperties.getProperty(qualifier));
    }
    newInstance.loadProperties(complexProperties, null, iniPrefix, newInstance, newInstance.getName(), null, adaptorProperties);
    // The keys under its prefix that are not claimed (its Name is) are its user properties
    newInstance.loadNonStandardProperties(complexProperties, adaptorProperties, iniPrefix + "." + getNameProperty(), adaptorProperties);
    return newInstance;
  }

  public void duplicate(FrameworkComponent source) {
    super.duplicate(source);
    DelegateComponent dsource = (DelegateComponent) source;
    javaClassName = dsource.javaClassName;
    requestReply = dsource.requestReply;
    delegates = new HashMap();
    for (Object key : dsource.delegates.keySet()) {
      delegates.put(key, ((Vector) dsource.delegates.get(key)).clone());
    }
  }
}
