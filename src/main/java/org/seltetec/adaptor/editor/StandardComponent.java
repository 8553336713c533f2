package org.seltetec.adaptor.editor;

import java.util.Vector;

import org.seltetec.util.IniFile;
import org.seltetec.util.SuperProperties;

/**
 * A pipeline component of an adaptor: a Source, Pipe or Sink. It has a unique name and
 * number within its adaptor and links to its children, which follow the data flow
 * (Source to Pipe to Sink).
 */
public class StandardComponent extends DelegateComponent {

  private int componentNumber = 0;
  private String originalName = null;
  protected Vector children = new Vector();

  public StandardComponent(AFEditor editor, Adaptor adaptor) {
    super(editor, adaptor);
  }

  public StandardComponent(AFEditor editor, Adaptor adaptor, IniFile ini, String prefix) {
    super(editor, adaptor, ini, prefix);
    originalName = getName();
  }

  public int getComponentNumber() {
    return componentNumber;
  }

  public void setComponentNumber(int componentNumber) {
    this.componentNumber = componentNumber;
  }

  public String getOriginalName() {
    return originalName;
  }

  public void setOriginalName(String originalName) {
    this.originalName = originalName;
  }

  /**
   * Give the component a number and a name that no other component of the adaptor uses.
   * The name is the original name followed by a number.
   */
  public void allocateName() {
    FrameworkComponent other = adaptor.findComponentByNumber(componentNumber);
    if (componentNumber <= 0 || (other != null && other != this)) {
      do {
        componentNumber = adaptor.nextStandardComponentNumber();
        other = adaptor.findComponentByNumber(componentNumber);
      } while (other != null && other != this);
    }
    String base = originalName == null ? getName() : originalName;
    int i = componentNumber;
    String newName = base + i;
    while ((other = adaptor.findComponentByName(newName)) != null && other != this) {
      newName = base + (++i);
    }
    setName(newName);
  }

  /** Link a child after this component (data flows from this to the child). */
  public void addChild(StandardComponent child) {
    if (child != null && !children.contains(child)) {
      children.addElement(child);
      adaptor.setLinkChanged(this, child);
    }
  }

  public void removeChild(StandardComponent child) {
    if (children.removeElement(child)) adaptor.setLinkChanged(this, child);
  }

  public boolean isParentOf(StandardComponent child) {
    return children.contains(child);
  }

  public Vector getChildren() {
    return children;
  }

  /** Unknown keys under the component's prefix become user-added properties. */
  protected void loadProperties(SuperProperties allStandardProperties, SuperProperties loadedProperties, String prefix, SuperProperties alteredProperties) {
    super.loadProperties(allStandardProperties, loadedProperties, prefix, alteredProperties);
    loadNonStandardProperties(allStandardProperties, loadedProperties, prefix, alteredProperties);
    // The class name is kept by the component itself
    current.useradded.remove("ClassName");
  }

  /**
   * A Sink needs a parent and a Pipe a parent and a child; a Source may stand alone (the
   * runtime then ends its transactions itself). Embedded components need no links.
   */
  public boolean checkComponentLinks() {
    if (adaptor == null || adaptor.isEmbedded(this)) return true;
    switch (getType()) {
      case 1: return adaptor.hasParents(this);
      case 3: return children.size() > 0 && adaptor.hasParents(this);
      default: return true;
    }
  }

  /** An embedded component is used through its host and is not linked into the pipeline. */
  public boolean checkEmbeddedComponentLinks() {
    if (adaptor == null || !adaptor.isEmbedded(this)) return true;
    return children.size() == 0 && !adaptor.hasParents(this);
  }

  public FrameworkComponent duplicate(Adaptor adaptor) {
    StandardComponent component = new StandardComponent(editor, adaptor);
    component.duplicate(this);
    return component;
  }

  public void duplicate(FrameworkComponent source) {
    super.duplicate(source);
    originalName = ((StandardComponent) source).originalName;
    componentNumber = ((StandardComponent) source).componentNumber;
  }
}
