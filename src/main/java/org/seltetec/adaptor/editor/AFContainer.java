/*
 * Holds one AFComponent per framework component as a Swing child, with no layout manager; its own
 * doLayout places them. Every lookup, check and save rebuilds its list from the current children,
 * so the child list is the only record of which components exist. Pipeline order comes from each
 * StandardComponent's number and links from its children. A component is embedded when a host's
 * property holds its name. While bulk adding, selection changes skip the script and the adaptor,
 * and ending bulk add revalidates once.
 */
package org.seltetec.adaptor.editor;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JPanel;

import org.seltetec.util.ConfigEntry;
import org.seltetec.util.SuperProperties;

/**
 * The canvas of one adaptor: holds an AFComponent for each of its components, lays them
 * out (controller, logger and the like on top, the pipeline below from left to right,
 * embedded components at the bottom), draws the links and runs the checks and the saving
 * that concern all components.
 */
public class AFContainer extends JPanel {

  /**
   * Pixel spacing used for margins, between boxes in a row and, doubled, between columns and
   * sections.
   */
  private static final int GAP = 20;

  private AFEditor editor;
  private Adaptor adaptor;
  /**
   * Compared by identity when painting and deleting.
   */
  private FrameworkComponent selected = null;
  private boolean bulkAdd = false;

  public AFContainer(AFEditor editor, Adaptor adaptor) {
    // A null layout manager leaves placement to the overridden doLayout.
    super(null);
    this.editor = editor;
    this.adaptor = adaptor;
    setBackground(Preferences.current.propertyBackgroundDefault);
  }

  public FrameworkComponent getSelected() {
    return selected;
  }

  public void setSelected(FrameworkComponent component) {
    // A change of selection, by the canvas or by a property tab, is recorded in the script
    if (!bulkAdd && component != null && component != selected) editor.recordScript("component select " + component.getName());
    // The field is set even during bulk add, so the highlight is still painted. The adaptor is
    // told of a null selection too, but the properties table is only switched for a real
    // component.
    selected = component;
    if (!bulkAdd) {
      if (component != null) adaptor.selectPropertiesTable(component, null);
      adaptor.setSelected(component);
    }
    repaint();
  }

  public void setBulkAdd(boolean bulkAdd) {
    this.bulkAdd = bulkAdd;
    if (!bulkAdd) {
      // Components added during the bulk add are laid out once, here.
      revalidate();
      repaint();
    }
  }

  /** The framework components in the order they were added. */
  public FrameworkComponent[] getFrameworkComponents() {
    Component[] children = getComponents();
    Vector result = new Vector();
    for (int i = 0; i < children.length; i++) {
      // Children that are not AFComponents are skipped.
      if (children[i] instanceof AFComponent) result.addElement(((AFComponent) children[i]).getFrameworkComponent());
    }
    FrameworkComponent[] array = new FrameworkComponent[result.size()];
    result.copyInto(array);
    return array;
  }

  /** The standard components ordered by number. */
  private Vector getStandardComponents() {
    TreeMap byNumber = new TreeMap();
    FrameworkComponent[] all = getFrameworkComponents();
    for (int i = 0; i < all.length; i++) {
      if (all[i] instanceof StandardComponent) {
        // Equal numbers would overwrite each other in the map, so the child index is added as a
        // tie-breaker. Number 3 at index 5 gives key 30005, which sorts after 30002 and before
        // 40000 while the index stays below 10000.
        byNumber.put(new Integer(((StandardComponent) all[i]).getComponentNumber() * 10000 + i), all[i]);
      }
    }
    return new Vector(byNumber.values());
  }

  public FrameworkComponent findComponentByName(String name) {
    FrameworkComponent[] all = getFrameworkComponents();
    for (int i = 0; i < all.length; i++) {
      // A null name never matches; with duplicate names the first one added wins.
      if (name != null && name.equals(all[i].getName())) return all[i];
    }
    return null;
  }

  public FrameworkComponent findComponentByNumber(int number) {
    FrameworkComponent[] all = getFrameworkComponents();
    for (int i = 0; i < all.length; i++) {
      // Only StandardComponents carry a number, so other components are never returned.
      if (all[i] instanceof StandardComponent && ((StandardComponent) all[i]).getComponentNumber() == number) return all[i];
    }
    return null;
  }

  public FrameworkComponent[] findComponentByType(int type) {
    Vector result = new Vector();
    FrameworkComponent[] all = getFrameworkComponents();
    for (int i = 0; i < all.length; i++) {
      if (all[i].getType() == type) result.addElement(all[i]);
    }
    return toArray(result);
  }

  private static FrameworkComponent[] toArray(Vector v) {
    // An empty result comes back as null, not as an empty array, so callers of the find and check
    // methods must test for null.
    if (v.size() == 0) return null;
    FrameworkComponent[] array = new FrameworkComponent[v.size()];
    v.copyInto(array);
    return array;
  }

  /** Components whose class is not validated (embedded components are checked apart). */
  public FrameworkComponent[] checkComponentClasses() {
    Vector result = new Vector();
    FrameworkComponent[] all = getFrameworkComponents();
    for (int i = 0; i < all.length; i++) {
      // A non-null result from checkComponentClass counts as a failure.
      if (!isEmbedded(all[i]) && all[i].checkComponentClass() != null) result.addElement(all[i]);
    }
    return toArray(result);
  }

  /** Embedded components of the wrong type or whose class is not validated. */
  public FrameworkComponent[] checkEmbeddedClasses() {
    Vector result = new Vector();
    FrameworkComponent[] all = getFrameworkComponents();
    for (int i = 0; i < all.length; i++) {
      // An embedded component fails if its type differs from the one its embedding entry expects,
      // or if its class check fails.
      if (isEmbedded(all[i]) && (!embeddedComponentTypeOK(all[i]) || all[i].checkComponentClass() != null)) result.addElement(all[i]);
    }
    return toArray(result);
  }

  public FrameworkComponent[] checkComponentProperties() {
    Vector result = new Vector();
    FrameworkComponent[] all = getFrameworkComponents();
    for (int i = 0; i < all.length; i++) {
      // This check and the link checks below run over every component, embedded and fixed-name
      // ones included.
      if (!all[i].checkComponentProperties()) result.addElement(all[i]);
    }
    return toArray(result);
  }

  public FrameworkComponent[] checkComponentLinks() {
    Vector result = new Vector();
    FrameworkComponent[] all = getFrameworkComponents();
    for (int i = 0; i < all.length; i++) {
      if (!all[i].checkComponentLinks()) result.addElement(all[i]);
    }
    return toArray(result);
  }

  public FrameworkComponent[] checkEmbeddedComponentLinks() {
    Vector result = new Vector();
    FrameworkComponent[] all = getFrameworkComponents();
    for (int i = 0; i < all.length; i++) {
      if (!all[i].checkEmbeddedComponentLinks()) result.addElement(all[i]);
    }
    return toArray(result);
  }

  /** True when every pipeline component that is not embedded can be reached from a Source. */
  public boolean checkPipelineAttachment() {
    Vector standard = getStandardComponents();
    Vector reached = new Vector();
    for (int i = 0; i < standard.size(); i++) {
      StandardComponent sc = (StandardComponent) standard.elementAt(i);
      // Components of type 2 are the starting points of the walk.
      if (sc.getType() == 2) reach(sc, reached);
    }
    for (int i = 0; i < standard.size(); i++) {
      Object sc = standard.elementAt(i);
      // Embedded components are exempt; fixed-name components are not part of this check at all.
      if (!reached.contains(sc) && !isEmbedded((FrameworkComponent) sc)) return false;
    }
    return true;
  }

  private void reach(StandardComponent sc, Vector reached) {
    // The visited test ends cycles and shared branches.
    if (reached.contains(sc)) return;
    reached.addElement(sc);
    Vector children = sc.getChildren();
    for (int i = 0; i < children.size(); i++) reach((StandardComponent) children.elementAt(i), reached);
  }

  /** Remove a component and its links. */
  public void delete(FrameworkComponent component) {
    Component[] children = getComponents();
    for (int i = 0; i < children.length; i++) {
      if (children[i] instanceof AFComponent && ((AFComponent) children[i]).getFrameworkComponent() == component) remove(children[i]);
    }
    if (component instanceof StandardComponent) {
      // Every parent drops its link to the deleted component, so no dangling link is saved or
      // drawn. The component's own links to its children are left as they are.
      Vector parents = getParents((StandardComponent) component);
      for (int i = 0; i < parents.size(); i++) ((StandardComponent) parents.elementAt(i)).removeChild((StandardComponent) component);
    }
    // The selection is cleared directly, so nothing is recorded in the script and the adaptor is
    // not notified.
    if (selected == component) selected = null;
    revalidate();
    repaint();
  }

  /**
   * Write all components: the fixed-name ones first, then the pipeline components in
   * number order with their Component&lt;N&gt;.Name, ClassName and LinkTo&lt;M&gt; keys.
   */
  public void getAsProperties(SuperProperties properties, ConfigEntry entry, String adaptorName, SuperProperties handledProperties) {
    FrameworkComponent[] all = getFrameworkComponents();
    for (int i = 0; i < all.length; i++) {
      if (!(all[i] instanceof StandardComponent)) {
        // The fixed name is written so that opening the file finds the component again
        if (all[i].getNameProperty() != null) {
          properties.setProperty(adaptorName + "." + all[i].getNameProperty() + ".Name", all[i].getName(), entry, 0, false);
        }
        // Fixed-name components pass no original name.
        all[i].getAsProperties(properties, entry, adaptorName, all[i], all[i].getName(), null, handledProperties);
      }
    }
    Vector standard = getStandardComponents();
    for (int i = 0; i < standard.size(); i++) {
      StandardComponent sc = (StandardComponent) standard.elementAt(i);
      String prefix = adaptorName + "." + sc.getName();
      // The Controller only creates components listed under Component<N>.Name, so embedded
      // components are written out but not started by it on their own.
      if (!isEmbedded(sc)) {
        properties.setProperty(adaptorName + ".Component" + sc.getComponentNumber() + ".Name", sc.getName(), entry, 0, false);
      }
      String className = sc.getJavaClassName();
      // An empty class name writes no ClassName key.
      if (className != null && className.length() > 0) {
        properties.setProperty(prefix + ".ClassName", className, entry, 0, false);
      }
      Vector children = sc.getChildren();
      for (int j = 0; j < children.size(); j++) {
        // LinkTo keys are numbered from 1 in child order; the Controller orders links by that
        // number.
        properties.setProperty(prefix + ".LinkTo" + (j + 1), ((StandardComponent) children.elementAt(j)).getName(), entry, 0, false);
      }
      sc.getAsProperties(properties, entry, adaptorName, sc, sc.getName(), sc.getOriginalName(), handledProperties);
    }
  }

  public String getNameProperty(FrameworkComponent component) {
    return component.getNameProperty();
  }

  public Vector getParents(StandardComponent component) {
    Vector parents = new Vector();
    Vector standard = getStandardComponents();
    for (int i = 0; i < standard.size(); i++) {
      StandardComponent sc = (StandardComponent) standard.elementAt(i);
      // Parents are found by scanning every standard component for a link to this one.
      if (sc.isParentOf(component)) parents.addElement(sc);
    }
    return parents;
  }

  public boolean hasParents(StandardComponent component) {
    return getParents(component).size() > 0;
  }

  /** The embedded-component entry that names this component from a host's property, or null. */
  private EmbeddedComponent findEmbedding(FrameworkComponent component) {
    ComponentFactory factory = AFEditor.getComponentFactory();
    HashMap embedded = factory == null ? null : factory.getEmbeddedComponents();
    // Without a factory or a name, nothing counts as embedded.
    if (embedded == null || component == null || component.getName() == null) return null;
    Vector standard = getStandardComponents();
    for (int i = 0; i < standard.size(); i++) {
      StandardComponent host = (StandardComponent) standard.elementAt(i);
      // Embedding entries are keyed by the host's original name, and each entry names the host
      // property whose value is the embedded component's name.
      EmbeddedComponent[] entries = (EmbeddedComponent[]) embedded.get(host.getOriginalName());
      for (int j = 0; entries != null && j < entries.length; j++) {
        // A host whose property names itself does not make it embedded. The first matching entry
        // is returned.
        if (host != component && component.getName().equals(host.getProperty(entries[j].getPropertyName()))) return entries[j];
      }
    }
    return null;
  }

  public boolean isEmbedded(FrameworkComponent component) {
    return findEmbedding(component) != null;
  }

  public boolean embeddedComponentTypeOK(FrameworkComponent component) {
    EmbeddedComponent entry = findEmbedding(component);
    // A component that is not embedded always passes.
    return entry == null || entry.getComponentType() == component.getType();
  }

  /** Place the components: a top row, the pipeline by depth, then embedded components. */
  public void doLayout() {
    HashMap depth = new HashMap();
    Vector standard = getStandardComponents();
    for (int i = 0; i < standard.size(); i++) {
      StandardComponent sc = (StandardComponent) standard.elementAt(i);
      // Depths spread from each root, and setDepth only ever raises a depth. So a component
      // reached by several paths takes the longest one: with A→B and A→C→B, B gets depth 2.
      if (!hasParents(sc)) setDepth(sc, 0, depth, 0);
    }
    // Counts the boxes already placed in each column; column indices are clamped into this array.
    int[] rows = new int[standard.size() + 2];
    int x = GAP, rowHeight = 0, embeddedX = GAP, maxY = 0;
    Component[] children = getComponents();
    for (int i = 0; i < children.length; i++) {
      Dimension size = children[i].getPreferredSize();
      // The tallest and widest preferred sizes of all children form a uniform grid.
      rowHeight = Math.max(rowHeight, size.height);
    }
    int columnWidth = 0;
    for (int i = 0; i < children.length; i++) {
      columnWidth = Math.max(columnWidth, children[i].getPreferredSize().width);
    }
    for (int i = 0; i < children.length; i++) {
      if (!(children[i] instanceof AFComponent)) continue;
      FrameworkComponent fc = ((AFComponent) children[i]).getFrameworkComponent();
      Dimension size = children[i].getPreferredSize();
      Rectangle r;
      if (!(fc instanceof StandardComponent)) {
        // Fixed-name components fill the top row from left to right.
        r = new Rectangle(x, GAP, size.width, size.height);
        x += size.width + GAP;
      } else if (isEmbedded(fc)) {
        // Embedded components are placed after the others, below the lowest box.
        r = null;
      } else {
        Integer d = (Integer) depth.get(fc);
        // A component with no depth, such as one in a cycle with no root, goes to column 0.
        int column = d == null ? 0 : Math.min(d.intValue(), rows.length - 1);
        // With rowHeight 40 and columnWidth 100, the second box in column 1 lands at x = 20 + 1 ×
        // 140 = 160 and y = 40 + 40 + 1 × 60 = 140.
        r = new Rectangle(GAP + column * (columnWidth + 2 * GAP), 2 * GAP + rowHeight + rows[column]++ * (rowHeight + GAP), size.width, size.height);
      }
      if (r != null) {
        children[i].setBounds(r);
        maxY = Math.max(maxY, r.y + r.height);
      }
    }
    for (int i = 0; i < children.length; i++) {
      if (children[i] instanceof AFComponent && isEmbedded(((AFComponent) children[i]).getFrameworkComponent())) {
        Dimension size = children[i].getPreferredSize();
        // Starts 2 × GAP below the lowest placed box, or at 40 when no box was placed.
        children[i].setBounds(embeddedX, maxY + 2 * GAP, size.width, size.height);
        embeddedX += size.width + GAP;
      }
    }
  }

  private void setDepth(StandardComponent sc, int d, HashMap depth, int guard) {
    Integer old = (Integer) depth.get(sc);
    // The walk stops where an equal or greater depth is already known, and after 100 levels, so
    // cycles end.
    if ((old != null && old.intValue() >= d) || guard > 100) return;
    depth.put(sc, new Integer(d));
    Vector children = sc.getChildren();
    for (int i = 0; i < children.size(); i++) setDepth((StandardComponent) children.elementAt(i), d + 1, depth, guard + 1);
  }

  public Dimension getPreferredSize() {
    // Bounds are recomputed on every call, so the size reflects the current layout: the furthest
    // right and bottom edges, plus one GAP.
    doLayout();
    int w = 0, h = 0;
    Component[] children = getComponents();
    for (int i = 0; i < children.length; i++) {
      Rectangle r = children[i].getBounds();
      w = Math.max(w, r.x + r.width);
      h = Math.max(h, r.y + r.height);
    }
    return new Dimension(w + GAP, h + GAP);
  }

  /** Draw a line from each component to each of its children. */
  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    Component[] children = getComponents();
    HashMap bounds = new HashMap();
    for (int i = 0; i < children.length; i++) {
      if (children[i] instanceof AFComponent) bounds.put(((AFComponent) children[i]).getFrameworkComponent(), children[i].getBounds());
    }
    Vector standard = getStandardComponents();
    for (int i = 0; i < standard.size(); i++) {
      StandardComponent sc = (StandardComponent) standard.elementAt(i);
      Rectangle from = (Rectangle) bounds.get(sc);
      Vector links = sc.getChildren();
      for (int j = 0; j < links.size(); j++) {
        Rectangle to = (Rectangle) bounds.get(links.elementAt(j));
        // Links to or from a component without a box on this canvas are not drawn.
        if (from != null && to != null) {
          // Runs from the middle of the parent's right edge to the middle of the child's left
          // edge.
          g.drawLine(from.x + from.width, from.y + from.height / 2, to.x, to.y + to.height / 2);
        }
      }
    }
  }
}
