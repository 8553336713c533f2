package org.seltetec.adaptor.editor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.CellEditor;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;
import org.apache.oro.text.regex.Perl5Substitution;
import org.apache.oro.text.regex.Util;
import org.seltetec.util.ConfigEntry;
import org.seltetec.util.SuperProperties;

/**
 * Class that encapsulates all interactions with the properties tables. A
 * separate instance of this class exists for each Adaptor tab in the GUI.
 */

public class Adaptor implements ChangeListener, ListSelectionListener {

  /**
   * Editor instance for this Adaptor
   */
  private AFEditor editor = null;
  
  /**
   * Component Factory instance, provides access to all config that describes the Framework components
   */
  private ComponentFactory componentFactory = null;

  /**
    * The AdaptorProperties instance used to hold the adaptor's properties
    */
  private AdaptorProperties adaptorProperties = null;
  
  /**
   * The Container instance that controls the adaptor layout
   */
  private AFContainer container = null;
  /**
   * The TabbedPane that contains all the property tables
   */
  private JTabbedPane propertyTabbedPane = null;

  /**
   * A flag that is set whenever changes are made to the adaptor, and cleared
   * when the adaptor is saved.<p>
   */
  private boolean changed = false;
  
  /**
   * Hashtable used to look up the property table corresponding to a given
   * framework component
   */
  private Hashtable tableMap = new Hashtable();
  /**
   * Hashtable used map property tabs directly onto the corresponding
   * framework component. 
   */
  private Hashtable componentMap = new Hashtable();
  /**
   * Variable used to reference the tab that was previously selected. This is
   * used to set the icon on the previously selecte tab when the selected tab
   * changes.
   */
  private Component previousTabSelected = null;

  /**
   * The default foreground colour used in the property tabs.
   * Used to revert from checkComponentForeground when consistency errors 
   * eliminated
   */
  private Color propertyTabNormalForeground = null;
 
  /**
   * The Colour to use in the property tabs to highlight tabs containing 
   * components that fail consistency checks
   */
  private Color propertyTabCheckComponentForeground = 
      Preferences.current.componentCheckColor;
  
 
  /****************************************************************************
   *
   *                            Public Methods
   *
   ***************************************************************************/

  /**
   * construction. 
   */
  
  public Adaptor(AFEditor editor) {
    this.editor = editor;
    this.componentFactory = editor.getComponentFactory();

    container = new AFContainer(editor, this);

    propertyTabbedPane = new JTabbedPane();
    // This instance listens for tab changes so that the container selection follows the selected
    // tab.
    propertyTabbedPane.addChangeListener(this);
  }

  /**
   * Retrieve the editor instance
   */ 
  public AFEditor getEditor() {
    return editor;
  }

  /**
   * The number of standard components in this Adaptor.
   */
  
  private int standardComponentCount = 0;
  
  public int getStandardComponentCount() {
    return standardComponentCount;
  }
  public void setStandardComponentCount(int i) {
    standardComponentCount = i;
  }
  public int nextStandardComponentNumber() {
    // The increment comes first, so the first number after a reset is 1.
    return ++standardComponentCount;
  }
  public void resetStandardComponentCount() {
    standardComponentCount = 0;
  }
  
  /**
   * Generates next sequential component number for manually added components
   * <P>Does NOT affect standardComponentCount.
   * @return the next component Number
   */
  
  private int userSpecifiedComponentCount = 0;
  
  public int nextUserSpecifiedComponentNumber() {
    // This counts separately from the standard component count, starting at 1 after a reset.
    return ++userSpecifiedComponentCount;
  }
  public void resetUserSpecifiedComponentCount() {
    userSpecifiedComponentCount = 0;
  }

  /**
   * The AdaptorProperties instance
   */
  public AdaptorProperties getAdaptorProperties() {
    return adaptorProperties;
  }
  
  /**
   * The AFContainer instance
   */
  public AFContainer getContainer() {
    return container;
  }

  /**
   * The JTabbedPane instance
   */
  public JTabbedPane getPropertyTabbedPane() {
    return (propertyTabbedPane);
  }

  /**
   * The JTable instance corresponding to this component
   * @param component The component whose table we want
   * @return The properties table
   */
  public JTable getPropertyTable(FrameworkComponent component) {
    // A null component returns null here, because Hashtable.get throws on a null key.
    return (component == null) ? 
        null : (JTable)tableMap.get(component);
  }

  /**
   * The PropertiesModel instance corresponding to this JTable
   * @param table The table whose model we want
   * @return The properties model
   */
  public AFPropertiesModel getPropertyModel(JTable table) {
    // Every table created here uses an AFPropertiesModel, so the cast holds for them.
    return (table == null) ? null : (AFPropertiesModel)table.getModel();
  }

  /**
   * The PropertiesModel instance corresponding to this component
   * @param component The component whose model we want
   * @return The properties model
   */
  public AFPropertiesModel getPropertyModel(FrameworkComponent component) {
    return getPropertyModel(getPropertyTable(component));
  }

  /**
   * Signal that the property values have been changed. This method will cause
   * the current values to be dispayed.
   * @param component The component whose properties we are viewing
   */
  public void setPropertiesTableChanged(FrameworkComponent component) {
    AbstractTableModel model = getPropertyModel(component);

    // Components without a table are ignored.
    if (model != null) {
      model.fireTableDataChanged();
    }
  }

  /**
   * Signal that the properties have been restructured (possibly also changed).
   * This method will cause the properties to be rebuilt using the information
   * currently held in the properties list.
   * @param component The component whose properties we are viewing
   */

  public void setPropertiesTableStructureChanged(FrameworkComponent component) {
    AbstractTableModel model = getPropertyModel(component);

    if (model != null) {
      model.fireTableStructureChanged();
    }
  }

  /**
   * Select the properties tab of the given component
   * @param component The component whose tab we want to make current
   * @param name The name of the tab if different from the component name. If
   * the component name is not found and this parameter is not null, then it
   * will be used as a reference for the tabName to select
   */
  public void selectPropertiesTable(FrameworkComponent component, String name) {
    String tabName;
    int index;

    if (component == null) {
      return;
    }

    tabName = component.getName();
    index = propertyTabbedPane.indexOfTab(tabName);

    if ((index < 0) && (name != null)) {
      tabName = name;
      index = propertyTabbedPane.indexOfTab(tabName);
    }

    // Re-selecting the current tab does nothing. The current tab must map to a component here.
    // The script gets the selection from AFContainer.setSelected.
    if (tabName.equals(getSelected().getName())) {
      return;
    }

    // If neither name matches a tab, nothing is selected.
    if (index >= 0) {
      propertyTabbedPane.setSelectedIndex(index);
      propertyTabbedPane.setIconAt(index, 
          editor.getFrameworkComponentIcon(component, false, true));
      propertyTabSetForeground(component, index);
      editor.setPropertyEditButtons(this, component);
      // This only seeds the previous-tab reference for the first selection. After that,
      // setSelectedPropertiesTab keeps it current whenever setSelectedIndex changes the tab.
      if (previousTabSelected == null) {
        previousTabSelected = propertyTabbedPane.getSelectedComponent();
      }
    }
  }

  /**
   * Method to get the name of the currently selected property.
   * [Selected row indicated by the JTable selection model]
   * @param component The component whose tab currently selected
   * @return The name of the component property at this row, or null if one of
   * the reserved rows is selected
   */
  public String getSelectedPropertyName(FrameworkComponent component) {
    JTable table = null;
    String name = null;

    if (component != null) {
      if ((table = (JTable)tableMap.get(component)) != null) {
        AFPropertiesModel model = getPropertyModel(table);
        int row = table.getSelectedRow();

        // Rows below the reserved count are not properties. With no selection, getSelectedRow
        // returns -1, which is below any reserved count, so null is returned.
        if (row >= model.getReservedRowCount()) {
          name = (String)model.getValueAt(row, 0);
        }
      }
    }

    return (name);
  }

  /**
   * Method to set the selected row of the currently selected property.
   * [Selected row indicated by the JTable selection model]
   * @param component The component whose tab currently selected
   * @param row the selected row index
   */
  public void setSelectedPropertyRow(FrameworkComponent component, int row) {
    JTable table = null;

    if (component != null) {
      if ((table = (JTable)tableMap.get(component)) != null) {
        // row is a table row, counting the reserved rows. JTable rejects an out-of-range row with
        // IllegalArgumentException.
        table.setRowSelectionInterval(row, row);
      }
    }
  }

  /**
   * Method to change the tab label. [The JTable name has already been
   * changed].
   * @param component The component whose tab currently selected
   * @param oldName The old tab name
   * @param newName The new tab name
   */
  public void setPropertiesTableName(FrameworkComponent component,
                                     String oldName,
                                     String newName) {
    int index;

    if ((component != null) && (oldName != null)) {
      if ((index = propertyTabbedPane.indexOfTab(oldName)) >= 0) {
        propertyTabbedPane.setTitleAt(index, newName);
        propertyTabbedPane.setIconAt(index, 
            editor.getFrameworkComponentIcon(component, true, true));
      }
    }
  }

  /**
   * Create the properties table and tab for a component
   * @param component The component whose tab we want to add
   * @param toolTip The component-specific tooltip text
   */
  public void addPropertiesTable(FrameworkComponent component,
                                 String toolTip) {
    if (component != null) {
      AFPropertiesModel model = new AFPropertiesModel(editor, this, component);
      JTable table = new JTable(model);
      table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
      
      tableMap.put(component, table);

      // Setup the default renderer/editor for objects; the row height is
      // taken from the renderer.

      AFTableCellRenderer aftcr = new AFTableCellRenderer(editor, this, model);
            
      // The renderer and editor are registered for Object, which covers any column class without a
      // more specific default. The Object class is loaded once and kept in the static objectClass.
      table.setDefaultRenderer((objectClass == null) ?
                               (objectClass = loadClass("java.lang.Object")) : objectClass, 
                               aftcr);
      table.setDefaultEditor((objectClass == null) ? 
                             (objectClass = loadClass("java.lang.Object")) : objectClass, 
                             aftcr);
      table.getSelectionModel().addListSelectionListener(this);
      // Rows take the renderer's height so the rendered cells fit.
      table.setRowHeight(aftcr.getHeight());

      model.fireTableDataChanged();

      JScrollPane scroll = new JScrollPane(table);
      // The minimum size is saved before addTab and restored after it, so adding tabs does not
      // change the pane's minimum size.
      Dimension propertyTabbedPaneMinimumSize = 
          propertyTabbedPane.getMinimumSize();
      propertyTabbedPane.addTab(component.getName(),
                                editor.getFrameworkComponentIcon(component, false, true),
                                scroll,
                                toolTip);
      propertyTabbedPane.setMinimumSize(propertyTabbedPaneMinimumSize);
      
      // Map the tab component back onto the framework component

      int index = propertyTabbedPane.indexOfTab(component.getName());
      // The tab's content, the scroll pane, is mapped back to the component; getSelected,
      // stateChanged and deleteComponent all go through this map. Adding the first tab makes
      // JTabbedPane select it and fire stateChanged before this entry exists. The lookup is by
      // title, so it finds the first tab with that name.
      Component cmp = propertyTabbedPane.getComponentAt(index);
      componentMap.put(cmp, component);

      setComponentName(component, component.getName(), component.getName());
      // This makes the new component's tab current. It does nothing if that tab is already
      // selected.
      selectPropertiesTable(component, null);
    }
  }

  /**
   * Method to set the foreground colour of the corresponding property tab.
   * (indicates check failure).
   * @param component The component whose tab we want to modify
   */
  public void propertyTabSetForeground(FrameworkComponent component) {
    int index = indexOfPropertiesTab(component);
    
    if (index >= 0) {
      propertyTabSetForeground(component, index);
    }
  }
  protected void propertyTabSetForeground(FrameworkComponent component, int index) {
    // The normal colour is taken from the first tab handled, before any highlighting, and is
    // reused to restore tabs that pass their checks again.
    if (propertyTabNormalForeground == null) {
      propertyTabNormalForeground = propertyTabbedPane.getForegroundAt(index);
    }
    if (component != null) {
      if (component.passAllConsistencyChecks()) {
        propertyTabbedPane.setForegroundAt(index, propertyTabNormalForeground);
      }
      else {
        propertyTabbedPane.setForegroundAt(index, propertyTabCheckComponentForeground);
      }
    }
  }
  /**
   * The index of a component's tab, found through its table: the adaptor's tab is titled
   * with its menu name, not its name.
   */
  private int indexOfPropertiesTab(FrameworkComponent component) {
    JTable table = getPropertyTable(component);
    for (int i = 0; table != null && i < propertyTabbedPane.getTabCount(); i++) {
      if (SwingUtilities.isDescendingFrom(table, propertyTabbedPane.getComponentAt(i))) return i;
    }
    return propertyTabbedPane.indexOfTab(component.getName());
  }

  /**
   * Remove the properties table and tab of a component
   * @param component The component whose tab we want to delete
   */
  public void removePropertiesTable(FrameworkComponent component) {
    if (component != null) {
      // Only tableMap and the tab are cleaned up; the componentMap entry is left for the caller to
      // remove.
      int index = indexOfPropertiesTab(component);
      tableMap.remove(component);
      if (index >= 0) {
        propertyTabbedPane.removeTabAt(index);
      }
    }
  }

  /**
   * Stop cell editor editing to allow property edits to be retrieved.
   */
  public void stopPropertiesTableEdit() {
    // Any edit in progress is committed so its value reaches the model; only the selected
    // component's table is checked.
    FrameworkComponent selected = getSelected();
    
    if (selected != null) {
      JTable table = (JTable)tableMap.get(selected);
      if (table != null) {
        CellEditor editor = null;
        if ((editor = table.getCellEditor()) != null) {
          editor.stopCellEditing();
        }
      }
    }
  }

  /**
   * Add a new component to the current adaptor, making the link to its parent
   * if necessary. This method is responsible for determining itself the
   * viability of the component being added given the current component
   * selection.
   * @param treeNode The tree node containing the component type to be added
   */
  public void addComponent(DefaultMutableTreeNode treeNode) {
    AFComponent treeObject = (AFComponent)treeNode.getUserObject();
    FrameworkComponent frameworkComponent = treeObject.getFrameworkComponent();
    FrameworkComponent newComponent = frameworkComponent.duplicate(this);
    // A new standard component gets its name before the embedded and add-allowed checks run.
    if (newComponent instanceof StandardComponent) {
    	((StandardComponent)newComponent).allocateName();
    }
    boolean isEmbedded = isEmbedded(newComponent);

    // Embedded components are always allowed
    if (!isEmbedded) {
        if (!editor.componentAddAllowed(this, treeNode)) {
          return;
    	}
    }
    // Signal that a component has been added to this adaptor [using absolute
    // path]

    editor.recordScript("component add " + editor.getPalettePath(treeNode));

    // Now make links as appropriate based on selected component and the new
    // component type.

    FrameworkComponent selectedComponent = container.getSelected();

    // No link is made when the new component is embedded, when nothing is selected, or when the
    // selection is embedded.
    if (isEmbedded || (selectedComponent == null) || isEmbedded(selectedComponent)) {
      switch (newComponent.getType()) {
      default:
        break;
      }
    }

    else {
      // Selection type to new type: for 1 with 2 or 3, and for 3 with 2, the selection becomes the
      // new component's child. For 2 with 1 or 3, and for 3 with 1 or 3, the new component becomes
      // the selection's child. Any other pair is added unlinked. Links are made before
      // addComponent, so the component is placed already linked.
      switch (selectedComponent.getType()) {
      case 1:
        switch (newComponent.getType()) {
        case 2:
        case 3:
          ((StandardComponent)newComponent).
            addChild((StandardComponent)selectedComponent);
          break;
        default:
          break;
        }
        break;

      case 2:
        switch (newComponent.getType()) {
        case 1:
        case 3:
          ((StandardComponent)selectedComponent).
            addChild((StandardComponent)newComponent);
          break;
        default:
          break;
        }
        break;

      case 3:
        switch (newComponent.getType()) {
        case 1:
        case 3:
          ((StandardComponent)selectedComponent).
            addChild((StandardComponent)newComponent);
          break;

        case 2:
          ((StandardComponent)newComponent).
            addChild((StandardComponent)selectedComponent);
          break;
        default:
          break;
        }
        break;

      case 4:
      case 5:
      case 6:
        switch (newComponent.getType()) {
        default:
          break;
        }
        break;
      default:
        break;
      }
    }

    addComponent(newComponent);

    // Refresh the tab colour of the previously selected component

    if (selectedComponent != null) {
      // Linking can change whether the previously selected component passes its consistency
      // checks.
      propertyTabSetForeground(selectedComponent);
    }
    setChanged(true);
  }

  /**
   * Add a new component to the current adaptor and select it
   * @param newComponent The framework component to add
   */

  public void addComponent(FrameworkComponent newComponent) {
    if (newComponent != null) {
      // Add to adaptor and make a tabbed table of its properties

      JComponent component = 
          new AFComponent(editor, container, newComponent);
      container.add(component);

      // Expect all changes to require container to be validated

      container.invalidate();
      container.validate();
      addPropertiesTable(newComponent, component.getToolTipText());
      container.setSelected(newComponent);
    }
  }

  /**
   * Add the adaptor to the manager and construct a tabbed table of its
   * porperties
   * @param properties the ConfgEntry containing adaptor properties
   * @param defaultName the name to use if the ConfigEntry does not contain a
   * name property
   * @param handledProperties properties that rhave been 'claimed' by a
   * controller/logger are added here
   */
  protected void addAdaptorProperties(SuperProperties properties,
                                      String defaultName,
                                      SuperProperties handledProperties) {

    adaptorProperties = componentFactory.adaptorProperties;
    if (adaptorProperties != null) {
      if (defaultName == null) {
        defaultName = adaptorProperties.getOriginalName();
      }
      // newInstance builds this adaptor's instance from the factory's one, reading the given
      // properties and adding the keys it handles to handledProperties.
      adaptorProperties = (AdaptorProperties)adaptorProperties.newInstance(this, properties, defaultName, 
                                                               null,
                                                               null,
                                                               handledProperties);
      adaptorProperties.setName(defaultName);
      addPropertiesTable(adaptorProperties,
                         adaptorProperties.getComponentToolTipText());
      // This relies on the pane being empty beforehand (newAdaptor and loadAdaptor call
      // removeAll), so the adaptor tab is at index 0. The tab is retitled only after
      // addPropertiesTable has found it by component name.
      propertyTabbedPane.setTitleAt(0, adaptorProperties.getMenuName());
    }
  }

  /**
   * Add the logger/controller/pipecontroller to the manager and construct a tabbed table of its
   * any cotroller/logger properties found [currently supported only].
   * @param properties the ConfgEntry containing manager properties
   * @param addController whether or not to construct a controller
   * @param addPipeController whether or not to construct a pipeline controller
   * @param addLogger whether or not to construct a logger
   * @param handledProperties properties that have been 'claimed' are added here
   */

  protected void addControllerAndLogger(SuperProperties properties,
                                        String defaultName,
                                        boolean addController,
                                        boolean addPipeController,
                                        boolean addLogger,
                                        SuperProperties handledProperties) {

    if (addController) {
      // Each part is built from the factory's generic instance, and a null one is skipped. They
      // are added in the order controller, pipeline controller, logger.
      Controller controller = componentFactory.genericController;
      if (controller != null) {
        controller = (Controller)controller.newInstance(this, properties, defaultName, 
                                             null,
	                                         null,
                                             handledProperties);
        JComponent component = 
          new AFComponent(editor, container, controller);
        container.add(component);
        addPropertiesTable(controller, component.getToolTipText());
      }
    }
    if (addPipeController) {
        PipelineController pipeController = componentFactory.genericPipelineController;
        if (pipeController != null) {
            pipeController = (PipelineController)pipeController.newInstance(this, properties, defaultName,
                    null,
                    null,
                    handledProperties);
            JComponent component =
              new AFComponent(editor, container, pipeController);
            container.add(component);
            addPropertiesTable(pipeController, component.getToolTipText());
          }
    
    }

    if (addLogger) {
      Logger logger = componentFactory.genericLogger;
      if (logger != null) {
        logger = (Logger)logger.newInstance(this, properties, defaultName, 
                                             null,
                                             null,
                                             handledProperties);
        JComponent component = 
          new AFComponent(editor, container, logger);
        container.add(component);
        addPropertiesTable(logger, component.getToolTipText());
      }
    }
  }

  /**
   * Add a fixed-name component when any key starts with "<adaptor>.<its name property>".
   */
  private void addOptionalComponent(FrameworkComponent generic, SuperProperties properties,
                                    String defaultName, SuperProperties handledProperties) {
    if (generic == null) {
      return;
    }
    for (Enumeration keys = properties.propertyNames(); keys.hasMoreElements(); ) {
      if (((String)keys.nextElement()).startsWith(defaultName + "." + generic.getNameProperty() + ".")) {
        FrameworkComponent component = generic.newInstance(this, properties, defaultName, null, null, handledProperties);
        JComponent afComponent = new AFComponent(editor, container, component);
        container.add(afComponent);
        addPropertiesTable(component, afComponent.getToolTipText());
        return;
      }
    }
  }

  /**
   * Returns the first component to have this name found by searching from the
   * top of the containment tree. Falls back to the adaptor and the other
   * properties components.
   * @param name the name to search for
   * @return the component or null if non-found
   */
  public FrameworkComponent findComponentByName(String name) {
    FrameworkComponent component = null;

    component = (container == null) ? null : container.findComponentByName(name);
    if (component == null) {
      // This is the fallback for the two tabs the container does not hold, matched on their
      // localized titles. name must not be null when the container finds nothing.
      if (name.equals(editor.resources.getString("Adaptor"))) {
        component = getAdaptorProperties();
      } else if (name.equals(editor.resources.getString("Other_Properties"))) {
        component = editor.getNonStandardProperties();
      }
    }
    return (component);
  }

  /**
   * Returns the component with this number found by searching from the top of
   * the containment tree.
   * @param componentNo the unique component number
   * @return the component or null if non-found
   */
  public FrameworkComponent findComponentByNumber(int componentNo) {
    return ((container == null) ? 
            null : container.findComponentByNumber(componentNo));

  }

  /**
   * Returns all components within this adaptor whose type matchers the supplied
   * parameter.
   * @param type The framework component type. See {{@link FrameworkComponent}}
   * for values
   * @return the array of components that matched
   */
  public FrameworkComponent[] findComponentByType(int type) {
    FrameworkComponent[] components = 
      (container == null) ? null : container.findComponentByType(type);

    // For type 0 with no container match, the adaptor properties are returned; for any other type
    // the result may be null.
    if ((components == null) && (type == 0)) {
      components = new FrameworkComponent[] {getAdaptorProperties()};
    }
    return (components);
  }

  /**
   * Add the supplied standard components to the current adaptor and construct a
   * tabbed table of its porperties
   * @param properties the ConfgEntry containing components properties
   * @param defaultName name to use for adaptor when adding components
   * @param handledProperties properties that rhave been 'claimed' by a
   * controller/logger are added here
   */

  protected void addStandardComponents(SuperProperties properties,
                                       String defaultName, 
                                       SuperProperties handledProperties) {
    TreeMap componentNumberMap = new TreeMap();
    TreeMap componentNameMap = new TreeMap();
    FrameworkComponent component = null, component2 = null;
    String propertyName, componentName = null;
    Enumeration keys;
    int componentNumber = 0;

    // Local substitution required for name since if name contains special RE
    // char '.' then match won't work

    String adaptorName = defaultName;
    Pattern nameRE = null;
    
    try {
      // The adaptor name is spliced into later patterns, so every '.' in it is replaced with the
      // substitution text "\." to match a literal dot, e.g. "my.adaptor" becomes "my\.adaptor".
      // The -1 limit substitutes all occurrences. If compiling fails, the error is shown and the
      // name is used unescaped.
      nameRE = _re_compiler.compile("\\.");
      if (_re_matcher.contains(adaptorName, nameRE)) {
    	_re_substitution.setSubstitution("\\.");
        adaptorName = 
        	Util.substitute(_re_matcher, nameRE, _re_substitution, adaptorName, -1);
      }
    }
    catch (MalformedPatternException e) {
      editor.showError(editor.resources.getString("Adaptor.addStandardComponents()_-_RESyntaxException:_") +
                       e);
    }

    // Embedded component types, keyed by host component name
    HashMap embeddedComponents = 
        AFEditor.getComponentFactory().getEmbeddedComponents();
    HashMap allEmbeddedComponents = new HashMap();

    // Get all components from the properties first
    keys = properties.propertyNames();
    while (keys.hasMoreElements()) {
      propertyName = (String)keys.nextElement();
      try {
        // This matches keys "<adaptor>.Component<N>.Name", where N is at least 1 with no
        // leading zero; group 2 is N. For "adaptor.Component12.Name" the component name becomes
        // "Component12". The pattern is anchored, so another adaptor's keys do not match.
        Pattern pattern = 
          _re_compiler.compile("^(" + adaptorName +
                      "\\.Component)([1-9][0-9]*)(\\.Name)$");

        // OK - check that property path valid
        if (_re_matcher.contains(propertyName, pattern)) {
          try {
            componentName = "Component" + 
                _re_matcher.getMatch().group(2);
            component = componentFactory.newInstance(this, 
                                                 properties,
                                                 defaultName, 
                                                 componentName,
                                                 handledProperties);

            if (component != null) {
              
              // The number is recovered from the name, e.g. "Component12" gives 12. The number map
              // is a TreeMap keyed by Integer, so every later pass visits components in ascending
              // numeric order, Component2 before Component10.
              componentNumber = 
                Integer.parseInt(componentName.substring("Component".length()));
              ((StandardComponent)component).setComponentNumber(componentNumber);

              componentNumberMap.put(new Integer(componentNumber), component);
              if (component instanceof StandardComponent) {
                componentNameMap.put(component.getName(), component);
                if (embeddedComponents != null) {
                  StandardComponent parent = (StandardComponent)component;

                  // Check to see if expected list of embedded components for
                  // this type
                  EmbeddedComponent[] children = null;
                  // Hosts are looked up by their original name. Each child entry names a host
                  // property whose value is the embedded component's name. Unset or empty values
                  // are skipped, and a name already in the name map is not created again, so two
                  // hosts naming the same embedded component share one instance.
                  if ((children = (EmbeddedComponent[])embeddedComponents.get(parent.getOriginalName())) != null) {
                    for (int i = 0; i < children.length; i++) {
                      String embeddedComponentName = 
                          (String)parent.getProperty(children[i].getPropertyName());
                      if (embeddedComponentName != null && embeddedComponentName.length() > 0) {
                        // Only create the embedded component if not seen before
                        if (componentNameMap.get(embeddedComponentName) == null) {
                          component2 = componentFactory.newInstance(this, 
                                                                    properties,
                                                                    defaultName, 
                                                                    embeddedComponentName,
                                                                    handledProperties);
                          if (component2 != null) {
                            allEmbeddedComponents.put(embeddedComponentName, component2);
                            if (component2 instanceof StandardComponent) {
                              componentNameMap.put(embeddedComponentName, component2);
                            }
                          }
                        }
                      }
                    }
                  }
                }
              }
              // Only a component that was created claims its Name key. Failures are reported and
              // their key stays unclaimed.
              handledProperties.put(propertyName, 
                                    properties.getProperty(propertyName));
            }
          }
          catch (Exception e) {
            editor.showError(editor.resources.getString("Failed_to_create_component_") + 
                             propertyName + "=" + 
                             properties.getProperty(propertyName) +
                             "\n\n" + e);
          }
        }
      }
      catch (MalformedPatternException e) {
        editor.showError(editor.resources.getString("Adaptor.addStandardComponents()_-_RESyntaxException:_") +
                         e);
      }

    }
    // Number the embedded components found and add them to the number map
    for (Object key : allEmbeddedComponents.keySet()) {
        component = (FrameworkComponent)allEmbeddedComponents.get(key);
        if (component instanceof StandardComponent) {
          StandardComponent standardComponent = (StandardComponent)component;
          // Embedded components still numbered 0 take the next standard number. loadAdaptor resets
          // the counter just before this, so the first number allocated is 1.
          if (standardComponent.getComponentNumber() == 0) {
        	  standardComponent.setComponentNumber(nextStandardComponentNumber());            
          }
          componentNumberMap.put(new Integer(standardComponent.getComponentNumber()), component);
        }
    }

    TreeMap links = null;
    HashMap linkMap = new HashMap();
    for (Integer componentRef : (Set<Integer>)componentNumberMap.keySet()) {
    	component = (FrameworkComponent) componentNumberMap.get(componentRef);
    if (component instanceof StandardComponent) {
      StandardComponent parent = (StandardComponent)component;
      linkMap.put(parent, new TreeMap());
      links = (TreeMap)linkMap.get(parent);
      keys = properties.propertyNames();
      while (keys.hasMoreElements()) {
        propertyName = (String)keys.nextElement();
        try {
          // Check for '$name' or '$COMPONENTn'
          Pattern pattern = 
            _re_compiler.compile("^(" + adaptorName + "\\.(" + parent.getName() + "|" + 
                        "Component" + componentRef + ")\\.LinkTo)([1-9][0-9]*)$");

          // OK - check that property name valid
          if (_re_matcher.contains(propertyName, pattern)) {
            String linkName = properties.getProperty(propertyName);
            if (linkName != null) {
              // A link is recorded only if it names a known component, is not a self-link, is not
              // already an existing parent-child pair and passes componentAddAsChildAllowed. Every
              // other case gets a warning, and its key stays out of handledProperties.
              if ((component2 = (StandardComponent)componentNameMap.get(linkName)) != null) {
                if (parent == component2) {
                  editor.showWarning(editor.resources.getString("Cannot_link_component_to_itself_-_") +
                                     propertyName + "=" + linkName);
                } else if (parent.isParentOf((StandardComponent)component2)) {
                  editor.showWarning(editor.resources.getString("Duplicate_link_-_") +
                                     propertyName + "=" + linkName);
                }
                else if (componentAddAsChildAllowed(parent, component2)) {
                  String linkNumber = _re_matcher.getMatch().group(3);
                  // Links are keyed by Integer link number, so children are added in numeric
                  // order, LinkTo2 before LinkTo10. If a parent has two keys with the same number,
                  // one by name and one by ComponentN, only the last one seen is kept.
                  links.put(Integer.valueOf(linkNumber), component2);
                  handledProperties.put(propertyName, linkName);
                }
                else {
                  editor.showWarning(editor.resources.getString("Component_types_not_compatible_for_link_-_") +
                                     propertyName + "=" + linkName);

                }
              }
              else {
                editor.showWarning(editor.resources.getString("Link_to_non-existent_component_-_") +
                                   propertyName + "=" + linkName);
              }
            }
          }
        }
        catch (MalformedPatternException e) {
          editor.showError(editor.resources.getString("AFEditor.addStandardComponents()_-_RESyntaxException:_") +
                           e);
        }
      }
    }
    }
    
    // Add the links to each component

    for (Integer componentRef : (Set<Integer>)componentNumberMap.keySet()) {
      // Links are applied only after all of them have been checked, in component-number order and
      // then link-number order. The isParentOf check above therefore never sees links made during
      // this load.
      component = (FrameworkComponent) componentNumberMap.get(componentRef);
      if (component instanceof StandardComponent) {
        StandardComponent parent = (StandardComponent)component;
        links = (TreeMap)linkMap.get(parent);
        for (Object link : links.keySet()) {
            parent.addChild((StandardComponent)links.get(link));
        }
      }
    }

    // Final stage is to rename duplicates and add component to containers for layout

    for (Integer componentRef : (Set<Integer>)componentNumberMap.keySet()) {
    	component = (FrameworkComponent) componentNumberMap.get(componentRef);        
      // findComponentByName searches the components already added to the container, including the
      // controller and logger, and then the adaptor and other-properties tab names. A later
      // component whose name is already taken is renamed by allocateName and reported. Its
      // original name is put back, because it keys the embedded-component lookup.
      if (findComponentByName(component.getName()) != null) {
        StandardComponent standardComponent = (StandardComponent)component;
        String oldName = standardComponent.getName();
        String originalName = standardComponent.getOriginalName();
        
        standardComponent.allocateName();
        standardComponent.setOriginalName(originalName);
        
        editor.showError(
                         editor.resources.getString("Component_name_'") + oldName +
                         editor.resources.getString("'_already_in_use.\nRenamed_to_'") +
                         standardComponent.getName() + editor.resources.getString("'"));
      }

      JComponent afComponent = 
          new AFComponent(editor, container, component);
      container.add(afComponent);
      addPropertiesTable(component,
                         afComponent.getToolTipText());
    }
  }

  /**
   * Set the adaptor name fixed on save of new adaptor
   * @param adaptorName the new adaptor name
   */
  public void setAdaptorName(String adaptorName) {
    adaptorProperties.setName(adaptorName);
  }

  /**
   * Set the adaptor changed flag and signal change to editor
   * @param changed If true, adaptor changed since last save
   */
  public void setChanged(boolean changed) {
    // The editor is notified on every call, including when the flag is cleared.
    this.changed = changed;
    editor.setChanged();
  }

  /**
   * Flag a component as having been changed and signal change to editor. Used
   * when interactively changing component properties.
   */
  public void setChanged(FrameworkComponent component) {
    // The tab colour is refreshed because a property change can alter the consistency-check
    // result.
    propertyTabSetForeground(component);
    container.repaint();
    setChanged(true);
  }

  /**
   * Record a component rename and rename its properties tab.
   */
  public void setComponentName(FrameworkComponent component,
                               String name, String value) {
    // Equal names do nothing, so the call from addPropertiesTable with the same name twice records
    // nothing. name must not be null.
    if (!name.equals(value)) {
      editor.recordScript("component rename " + name + " " + value);
      setPropertiesTableName(component, name, value);
      container.repaint();
    }
  }

  /**
   * Check the Layout to ensure that is is fully validated. This includes:<p>
   * o All components must have been validated.<p>
   * o All mandatory properties must be set.<p>
   * o All mandatory linkTo's must be set.<p>
   * o All embedded components must be linked to the same parent as the host component
   * If an error is found a warning dialog is invoked and false is returned.
   * @param prefix The prefix text to include in the pop-up. Used to indicate
   * context such as on save
   * @param reportOK If true, pop-up dialog if no failures found.
   * @return true if fully validated
   */
  public boolean checkLayout(String prefix, boolean reportOK) {
    String message = null;
    FrameworkComponent[] components = null;
    editor.recordScript("layout check");
    // Prefix is (potential) leadin message
    if (prefix == null) {
      prefix = "";
    }

    String componentsMessage = null, embeddedMessage = null, propertiesMessage = null, linkMessage = null, embeddedLinkMessage = null, layoutMessage = null;

    if ((components = container.checkComponentClasses()) != null) {
      // The plural suffix from the "s" resource is added when more than one component is listed,
      // e.g. failures in A and B give the suffix followed by " A B".
      componentsMessage = (components.length == 1 ? "" : 
                           editor.resources.getString("s"));
      for (int i = 0; i < components.length; i++) {
        componentsMessage = componentsMessage + " " + components[i].getName();
      }
    }

    // Then check embeddeds
    if ((components = container.checkEmbeddedClasses()) != null) {
      embeddedMessage = (components.length == 1 ? "" : 
                           editor.resources.getString("s"));
      for (int i = 0; i < components.length; i++) {
        embeddedMessage = embeddedMessage + " " + components[i].getName();
      }
    }

    if ((components = container.checkComponentProperties()) != null) {
      propertiesMessage = (components.length == 1 ? "" : 
                           editor.resources.getString("s"));
      for (int i = 0; i < components.length; i++) {
        propertiesMessage = propertiesMessage + " " + components[i].getName();
      }
    }

    if ((components = container.checkComponentLinks()) != null) {
      linkMessage = (components.length == 1 ? "" : editor.resources.getString("s"));
      for (int i = 0; i < components.length; i++) {
        linkMessage = linkMessage + " " + components[i].getName();
      }
    }

    // Check links for embedded components
    if ((components = container.checkEmbeddedComponentLinks()) != null) {
      embeddedLinkMessage = (components.length == 1 ? "" : editor.resources.getString("s"));
      for (int i = 0; i < components.length; i++) {
        embeddedLinkMessage = embeddedLinkMessage + " " + components[i].getName();
      }
    }

    message = "";
    String leadin = null;
    // Sections are joined in a fixed order, separated by the "\n\n" resource. The prefix appears
    // once, before the first section only.
    if (componentsMessage != null) {
      if (prefix.length() > 0) {
        message = prefix + editor.resources.getString("\n\n");
      }
      componentsMessage =
          editor.resources.getString("Some_component_classes_are_not_validated.\nCheck_component") +
          componentsMessage;
      message =  message + componentsMessage;
    }

    if (embeddedMessage != null) {
        if (message.length() > 0) {
          message = message + editor.resources.getString("\n\n");
        } else if (prefix.length() > 0) {
          message = prefix + editor.resources.getString("\n\n");
        }
        embeddedMessage =
            editor.resources.getString("Some_embedded_components_are_not_the_correct_type.\nCheck_embedded_component") +
            embeddedMessage;
        message =  message + embeddedMessage;
      }
    
    if (propertiesMessage != null) {
      leadin = (message.length() > 0 ? (message + editor.resources.getString("\n\n")) : 
                (prefix + editor.resources.getString("\n\n")));
      propertiesMessage =
          editor.resources.getString("Some_mandatory_properties_are_not_set.\nCheck_component") +
          propertiesMessage;
      message = leadin + propertiesMessage;
    }
    if (linkMessage != null) {
      leadin = (message.length() > 0 ? (message + editor.resources.getString("\n\n")) : 
                (prefix + editor.resources.getString("\n\n")));
      linkMessage = editor.resources.getString("Some_links_are_missing.\nCheck_component") + linkMessage;
      message = leadin + linkMessage;
    }
    if (embeddedLinkMessage != null) {
        leadin = (message.length() > 0 ? (message + editor.resources.getString("\n\n")) : 
                  (prefix + editor.resources.getString("\n\n")));
        embeddedLinkMessage = editor.resources.getString("Some_embedded_components_are_also_linked_directly_to_the_Pipeline.\nCheck_component") + embeddedLinkMessage;
        message = leadin + embeddedLinkMessage;
    }
    // A detachment failure adds a message that lists no components.
    if (!container.checkPipelineAttachment()) {
      leadin = (message.length() > 0 ? (message + editor.resources.getString("\n\n")) : 
                (prefix + editor.resources.getString("\n\n")));
      layoutMessage =  editor.resources.getString("There_are_detached_Components_or_detached_Pipelines.");
      message = leadin + layoutMessage;
    }

    // Any section makes the check fail with a warning. With reportOK and no failures, an info
    // dialog lists the passed checks, headed by the prefix or, if there is none, by the "All
    // checks passed" text.
    boolean ok = true;
    if (message.length() > 0) {
      editor.showWarning(message);
      ok = false;
    } else if (reportOK) {
      leadin = prefix.length() > 0 ? prefix + editor.resources.getString("\n\n") : 
               editor.resources.getString("All_checks_passed:\n\n");

      message = leadin + editor.resources.getString("-_All_class_names_validated.\n");
      message += editor.resources.getString("-_All_mandatory_properties_are_set.\n");
      message += editor.resources.getString("-_No_links_are_missing.\n");
      message += editor.resources.getString("-_There_are_no_detached_Components_or_detached_Pipelines.");
      editor.showInfo(message);
    }
    return (ok);
  }

  /**
   * Process JTable tab change
   * @param event The new propertyTabbedPane tab selection
   */
  public void stateChanged(ChangeEvent event) {
    Object source = event.getSource();

    if (source instanceof JTabbedPane) {
      JTabbedPane pane = (JTabbedPane)source;
      setSelectedPropertiesTab(pane, pane.getSelectedComponent());
    }
  }

  /**
   * The properties tab selection has been changed. Reset the icon of the
   * previous selection and select the component of the current one.
   * @param pane The tabbed pane
   * @param selectedComponent The newly selected tab component
   */
  public void setSelectedPropertiesTab(JTabbedPane pane,
                                       Component selectedComponent) {
    if (pane != null) {
      // Tabs with no entry in componentMap are ignored. This covers the change event fired while a
      // tab is being added, before its entry exists, and the event fired after deleteComponent has
      // unmapped a tab.
      if ((selectedComponent != null) && (componentMap.get(selectedComponent) != null)) {
        FrameworkComponent component = null;

        // Remove indication from previous table

        if (previousTabSelected != null) {
          // The previous tab may already have been removed, hence the index check.
          int index = pane.indexOfComponent(previousTabSelected);
          if ((index >= 0) && 
              ((component = (FrameworkComponent)componentMap.get(previousTabSelected)) != null)) {
            pane.setIconAt(index, 
                editor.getFrameworkComponentIcon(component, true, true));
          }
        }

        // Select the component of the newly selected table

        if ((previousTabSelected == null) ||
            ((selectedComponent != previousTabSelected) &&
             (componentMap.get(previousTabSelected) != null))) {
          component = (FrameworkComponent)componentMap.get(selectedComponent);
          container.setSelected(component);
          setPropertiesTableStructureChanged(component);
          propertyTabSetForeground(component);
        }
        // This is updated on every mapped selection, so the next change can reset this tab's icon.
        previousTabSelected = pane.getSelectedComponent();
      }
    }
  }

  /**
   * Update the edit buttons when the property row selection changes
   * @param event The selection event
   */
  
  public void valueChanged(ListSelectionEvent event) {
    setPropertyEditButtons();
  }
  
  /**
   * Set the states of the buttons/menu items based on selection status of
   * components and properties
   */
  public void setPropertyEditButtons() {
    editor.setPropertyEditButtons(this, getSelected());
  }

  /**
   * Get the currently selected component
   * @return The currently selected component - being the current tab
   */
  public FrameworkComponent getSelected() {
    Component selectedComponent = propertyTabbedPane.getSelectedComponent();
    return (selectedComponent ==  null ? 
            null : (FrameworkComponent)componentMap.get(selectedComponent));
  }

  /**
   * Sets the property value for the nth visible property in the selected table.
   * "Visible" means excluding any reserved rows
   * @param component The component whose property to change
   * @param rowNumber The row number to set, zero-based
   * @param value The object to set
   */
  public void setPropertyValueAt(FrameworkComponent component,
                                 int rowNumber,
                                 Object value) {
    JTable table = null;
    if (component != null) {
      // rowNumber counts visible properties from 0; values outside 0 to getPropertiesCount - 1 are
      // ignored. With 2 reserved rows, rowNumber 0 is written to table row 2, column 1; column 0
      // holds the name.
      if ((rowNumber >= 0) && 
          (rowNumber < component.getPropertiesCount())) {
        if ((table = (JTable)tableMap.get(component)) != null) {
          AFPropertiesModel pm = getPropertyModel(table);
          pm.setValueAt(value, rowNumber + pm.getReservedRowCount(), 1);
          setPropertiesTableChanged(component);
        }
      }
    }
  }

  /**
   * Create new adaptor - just a case of ensuring presence of an adaptor and a
   * manager
   * @param adaptorName If non-null, this becomes the adaptor NAME,
   * otherwise a default is used.
   */
  
  public void newAdaptor(String adaptorName) {
    
    // Both counters restart so new components are numbered from 1.
    resetStandardComponentCount();
    resetUserSpecifiedComponentCount();
    // Disable property tab update until everything loaded
    propertyTabbedPane.setVisible(false);
    // The pane stays hidden, and the container stays in bulk-add mode, until all parts are added.
    propertyTabbedPane.removeAll();

    container.setBulkAdd(true);
    container.removeAll();

    // Local - not returned
    SuperProperties handledProperties = new SuperProperties();
  	editor.setVariableHandlingOptions(handledProperties);    
    addAdaptorProperties(new SuperProperties(), adaptorName, handledProperties);

    // A new adaptor gets a controller and a logger but no pipeline controller.
    addControllerAndLogger(new SuperProperties(),
                           adaptorName,
                           true,
                           false,
                           true,
                           handledProperties);

    // Enable property tab update again and end the bulk add
    propertyTabbedPane.setVisible(true);

    container.setBulkAdd(false);

    // Always set adaptor selected at this point in order to initialise editor
    // buttons/menus
    AFComponent afComponent = 
        (container.getComponentCount() == 0) ? 
         null : (AFComponent)container.getComponent(0);
    if (afComponent != null) {
      container.setSelected(afComponent.getFrameworkComponent());
    }
    // A freshly built adaptor counts as unchanged.
    setChanged(false);
  }

  /**
   * Load the supplied properties into the editor.
   * @param properties The properties to load
   * @param defaultName If not null, use as the adaptor name, otherwise the
   * current adaptor name (or a default) is used
   * @param handledProperties properties that rhave been 'claimed' by a
   * controller/logger are added here
   */
  public void loadAdaptor(SuperProperties properties, String defaultName, 
                          SuperProperties handledProperties) {
    Enumeration keys;
    String propertyName;
    boolean controller = false,pipeController = false,  logger = false;

    // Disable property tab update until everything loaded
    propertyTabbedPane.setVisible(false);
    propertyTabbedPane.removeAll();
    container.setBulkAdd(true);
    container.removeAll();

    if (defaultName == null) {
      // Without a name, the current adaptor's name is reused, or "adaptor" if there is no adaptor
      // yet.
      defaultName = (adaptorProperties == null ? 
                         "adaptor" :
                         adaptorProperties.getName());
    }

    SuperProperties props = new SuperProperties();
    // The adaptor tab is added first, so it sits at index 0. It is built from empty properties;
    // its values are loaded from the full properties after the standard components.
    addAdaptorProperties(props, defaultName, handledProperties);

    // Find out whether a logger, controller and pipeline controller are configured
    keys = properties.propertyNames();
    // Stop once all three have been found

    while (keys.hasMoreElements() && (!logger || !controller || !pipeController)) {
      propertyName = (String)keys.nextElement();
      // A part counts as configured when any key starts with "<adaptor>." followed by its name
      // property. For adaptor "a" and name property X, that is any key beginning "a.X". The scan
      // stops as soon as all three parts are found.
      if (!logger &&
          (componentFactory.genericLogger != null) && 
          propertyName.startsWith(defaultName +
                                  "." +
                                  componentFactory.genericLogger.getNameProperty())) {
        logger = true;
      }
      if (!controller &&
          (componentFactory.genericController != null) && 
          propertyName.startsWith(defaultName +
                                  "." +
                                  componentFactory.genericController.getNameProperty())) {
        controller = true;
      }
      if (!pipeController &&
              (componentFactory.genericPipelineController != null) && 
              propertyName.startsWith(defaultName +
                                      "." +
                                      componentFactory.genericPipelineController.getNameProperty())) {
        pipeController = true;
      }
    }
    addControllerAndLogger(properties, 
                           defaultName,
                           controller,
                           pipeController,
                           logger,
                           handledProperties);
    // The remote control and the JMX adaptor are found the same way
    addOptionalComponent(componentFactory.genericRemoteControl, properties, defaultName, handledProperties);
    addOptionalComponent(componentFactory.genericJMXAdaptor, properties, defaultName, handledProperties);

    // The counters are reset before the standard components are read, so embedded components
    // without a number are numbered from 1.
    resetStandardComponentCount();
    resetUserSpecifiedComponentCount();
    addStandardComponents(properties, defaultName, handledProperties);

    // The adaptor's values are loaded only after the standard components have claimed their keys
    // into handledProperties.
    adaptorProperties.loadProperties(properties, 
                                   handledProperties, 
                                   adaptorProperties.getName(),
                                   null,
                                   null, 
                                   null,
                                   handledProperties);
    // The keys under the adaptor's prefix that no component has claimed are its user properties
    adaptorProperties.loadNonStandardProperties(properties, handledProperties, adaptorProperties.getName(), handledProperties);

    // Enable property tab update again and end the bulk add
    propertyTabbedPane.setVisible(true);

    container.setBulkAdd(false);

    // Always set adaptor selected at this point in order to initialise editor
    // buttons/menus

    int k = container.getComponentCount();
    AFComponent afComponent = (k == 0) ? 
                               null : (AFComponent)container.getComponent(0);
    if (afComponent != null) {
      container.setSelected(afComponent.getFrameworkComponent());
    }
    
    // Set any errors onto the appropriate tabs
    for (int i = 0; i < k; i++) {
      // Tab colours are refreshed for every container component only once all components and links
      // exist.
      FrameworkComponent fc = ((AFComponent)container.getComponent(i)).getFrameworkComponent();
      propertyTabSetForeground(fc);
    }
    
    // Loading is not an edit, so the changed flag is cleared; the editor is still notified.
    setChanged(false);
  }

  /**
   * Add a properties tab for the non-standard properties if this adaptor
   * does not have one yet, keeping the current tab selected.
   * @param nonStandardProperties The non-standard properties component
   */
  public void setNonStandardProperties(NonStandardProperties nonStandardProperties) {
    int selectedTab = -1;
    // This tab is added at most once per adaptor, detected by its title.
    if (nonStandardProperties != null && propertyTabbedPane.indexOfTab(nonStandardProperties.getName()) == -1) {
      // Adding the tab selects it, so the previous index is restored afterwards. If no tab was
      // selected (-1), no tab is left selected.
      selectedTab  = propertyTabbedPane.getSelectedIndex();      
      addPropertiesTable(nonStandardProperties, editor.resources.getString("Other_properties_not_recognised_as_adaptor_component_properties"));
      setPropertiesTableChanged(nonStandardProperties);
      propertyTabbedPane.setSelectedIndex(selectedTab);
    }
  }

  /**
   * Delete selected property from selected component
   */
  public void deleteProperty() {
    Component selectedComponent = propertyTabbedPane.getSelectedComponent();
    // Unlike addProperty, this uses the selected tab's component, not the container selection.
    FrameworkComponent component = selectedComponent == null ? null : (FrameworkComponent)componentMap.get(selectedComponent);
    deleteProperty(component, getSelectedPropertyName(component));
  }
  
  /**
   * Delete the named property from the selected component. If the property was
   * inherited then check for expression templates within the component that use
   * the property and remove the substitutions if necessary.
   * @param component The component whose property to remove
   * @param propertyName The name of the property to remove
   */
  public void deleteProperty(FrameworkComponent component,
                             String propertyName) {
    if (component != null && propertyName != null) {
      // Mandatory properties are never deleted.
      if (!component.isMandatory(propertyName)) {
        editor.recordScript("property delete " + propertyName);

        // Get the component where the property was set and clear it.
        // If not found then assume local to this component

        FrameworkComponent propertyComponent =
            component.getPropertyComponent(propertyName);

        // The property may be set on a different component from the one shown; it is removed from
        // that component.
        if (propertyComponent == null) {
          propertyComponent = component;
        }

        propertyComponent.removeProperty(propertyName);

        // Remove any templates for this property

        propertyComponent.expandPropertyTemplates(component,
                                                  propertyName,
                                                  propertyName,
                                                  null);

        // Delete row entry from properies list

        component.createPropertiesList();

        setPropertiesTableChanged(component);
        setChanged(true);
      }
    }
  }

  /**
   * Delete the selected component and its properties table, then select the
   * component of the tab that is selected afterwards.
   */
  public void deleteComponent() {
    FrameworkComponent component = container.getSelected();

    if (component != null) {
      editor.recordScript("component delete " + component.getName());
      // This must happen before removePropertiesTable. Removing the tab fires stateChanged, and
      // the missing entry stops setSelectedPropertiesTab from changing the selection. It assumes
      // the selected tab belongs to the container's selected component. removePropertiesTable
      // itself leaves componentMap untouched.
      componentMap.remove(propertyTabbedPane.getSelectedComponent());
      removePropertiesTable(component);
      container.delete(component);

      // Whichever tab is selected after the removal decides the new selection. If no tab is left,
      // or the tab is unmapped, null is passed.
      component = (FrameworkComponent)componentMap.get(propertyTabbedPane.getSelectedComponent());
      
      container.setSelected(component);
      setChanged(true);
    }
  }

  /**
   * Add a user property to the selected component.
   * @param propertyName The property name; if null the user is prompted for one
   */
  public void addProperty(String propertyName) {
    // The container selection is preferred; the selected tab's component is used only when nothing
    // is selected.
    FrameworkComponent selected = container.getSelected();
    

    // Fall back to the component of the selected tab

    if (selected == null) {
      Component selectedComponent = propertyTabbedPane.getSelectedComponent();
      selected = (selectedComponent == null ? 
                   null : (FrameworkComponent)componentMap.get(selectedComponent));
    }

    // Nothing is added unless the component permits user properties. A cancelled prompt or a name
    // that is blank after trimming also adds nothing.
    if (selected == null || (!selected.userPropertiesPermitted())) {
      return;
    }

    if (propertyName == null) {
      propertyName = JOptionPane.showInputDialog(editor.resources.getString("Enter_New_Property_Name"));
    }
    if (propertyName == null) {
      return;
    }
    propertyName = propertyName.trim();
    if (propertyName.length() == 0) {
      return;
    }
    
    // Names already in use or used as templates are rejected with an editor error before anything
    // is recorded.
    String inUseMessage = selected.inUse(propertyName);
    if (inUseMessage != null) {
      editor.error(8, propertyName + " [" + inUseMessage + "]");
      return;
    }

    if (selected.isTemplate(propertyName)) {
      editor.error(9, propertyName);
      return;
    }

    editor.recordScript("property add " + propertyName);
    String value = editor.resources.getString("Edit_New_Property_Value");
    selected.setProperty(propertyName, value, 4);
    selected.createPropertiesList();
    setPropertiesTableChanged(selected);
    setChanged(true);
  }

  /**
   * Access to saved state
   * @return True if adaptor needs to be saved
   */
  public boolean getChanged() {
    return (changed);
  }

  /**
   * Get the adaptor name (required by editor controls)
   * @return The adaptor name taken from the adaptor properties
   */
  public String getName() {
    return ((adaptorProperties == null) ? null : adaptorProperties.getName());
  }

  /**
   * Write the adaptor and all its components to the provided properties and
   * ConfigEntry instance
   * @param properties The properties to write to
   * @param entry The ConfigEntry to write to
   * @param handledProperties properties that rhave been 'claimed' by a
   * controller/logger are added here
   */
  public void
    getAsProperties(SuperProperties properties, ConfigEntry entry, SuperProperties handledProperties) {
    String defaultName = adaptorProperties.getName();

    // The adaptor's own properties are written before the container's components, using the
    // adaptor name.
    adaptorProperties.getAsProperties(properties, 
                                      entry, 
                                      defaultName,
                                      null,
                                      "", 
                                      "", 
                                      handledProperties);
    container.getAsProperties(properties, entry, defaultName, handledProperties);
    // Writing the adaptor out counts as a save, so the changed flag is cleared.
    setChanged(false);
  }

  /**
   * Simply return the name property - regardless of if this is has been set (or its
   * value)
   * @param component The FrameworkComponent whose name is to be returned
   */
  public String getNameProperty(FrameworkComponent component) {
    return (container.getNameProperty(component));
  }

  /**
  * Method called to obtain the parents for this component
  */
 public Vector getParents(StandardComponent component) {
   return (container.getParents(component));
 }

 /**
   * See Container comment
   */
  public boolean hasParents(StandardComponent component) {
    return (container.hasParents(component));
  }

  /**
   * See Container comment
   */
  public boolean isEmbedded(FrameworkComponent component) {
    return (container.isEmbedded(component));
  }   

  /**
   * Common interface to AFEditor buildLinkMenus method
   */
  public void buildLinkMenus() {
    editor.buildLinkMenus(this);
  }

  /**
   * Common interface to AFEditor setSelected method
   */
  public void setSelected(FrameworkComponent component) {
    editor.setSelected(this, component);
  }

  /**
   * Common interface to AFEditor setLinkChanged method
   */
  public void setLinkChanged(FrameworkComponent parent, FrameworkComponent child) {
    editor.setLinkChanged(this, parent, child);
  }
  
  /**
   * Common interface to AFEditor componentAddAsChildAllowed method
   */
  public boolean componentAddAsChildAllowed(FrameworkComponent parent, FrameworkComponent child) {
    return (editor.componentAddAsChildAllowed(this, parent, child));
  }

  /**
   * Simple cast interface to AFEditor findAdaptorByName method
   */
  public Adaptor findAdaptorByName(String name) {
    return (editor.findAdaptorByName(name));
  }

  /**
   * Common interface to AFEditor error with context method
   */
  public void error(int type, Object context) {
    editor.error(type, context);
  }

  /**
   * Common interface to AFEditor setAdaptorName method
   */
  public void setAdaptorName(AdaptorProperties component, String oldName, String newName) {
    editor.setAdaptorName(component, oldName, newName);
  }

/**
 * Load a class by name
 * @param className The class name to retrieve
 * @return The Class instance
 */

  static Class loadClass(String className) {
      try {
          return Class.forName(className);
      }
      catch(ClassNotFoundException cnf) {
          // The checked exception is rethrown as NoClassDefFoundError, keeping only its message.
          throw new NoClassDefFoundError(cnf.getMessage());
      }
  }
static Class objectClass = null;

  /**
   * Regex support used to escape the '.' in the adaptor name before it is
   * used in patterns.
   */
  
  protected Perl5Matcher _re_matcher = new Perl5Matcher();
  protected Perl5Compiler _re_compiler = new Perl5Compiler();  
  protected Perl5Substitution _re_substitution = new Perl5Substitution();  
}
