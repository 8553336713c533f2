/*
 * Builds and runs the Swing window of an adaptor editor, with a palette tree of component
 * templates on the left and one tab per open adaptor on the right. The vector of adaptors and the
 * tabbed pane are kept in the same order, so a tab index is also an adaptor index. Opening a file
 * splits its properties among the adaptors found by key pattern, and the keys none of them claims
 * go to one shared NonStandardProperties. Saving merges all adaptors and those other keys back
 * into one file, and running first saves and then hands the path and adaptor name to
 * AdaptorRunner. While a script file is open, editing commands are written to it line by line.
 */
package org.seltetec.adaptor.editor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;
import org.seltetec.util.ConfigEntry;
import org.seltetec.util.SuperProperties;

/**
 * The adaptor editor: a window with the component palette on the left and one tab per open
 * adaptor on the right (its canvas above its property tables). All adaptors of a window are
 * kept in one properties file.
 * <p>
 * Start: <code>java org.seltetec.adaptor.editor.AFEditor [adaptor.properties]</code>
 */
public class AFEditor implements ActionListener {

  /** The editor's texts. */
  public ResourceBundle resources = ResourceBundle.getBundle("org.seltetec.adaptor.editor.AFEditor");

  /**
   * Static and reassigned by each AFEditor constructor, so the getter returns the factory of the
   * editor built last.
   */
  private static ComponentFactory componentFactory;

  /** Error texts by the codes the table and adaptor use. */
  private static final String[] ERRORS = {
    "Component_name_must_not_be_empty", "Component_name_already_in_use:_", null, null, null, null,
    "Adaptor_name_must_not_be_empty", "Adaptor_name_already_in_use:_",
    "Property_name_already_in_use:_", "Property_name_is_a_template:_",
    "Component_name_must_not_contain_a_dot:_", "Component_number_must_not_be_empty",
    "Component_number_already_in_use:_", "Component_number_must_be_a_positive_whole_number:_"};

  /**
   * Its title is rebuilt by setChanged from the file name and a " *" mark for unsaved changes.
   */
  private JFrame mainWindow;
  private JTree paletteTree;
  private JTabbedPane adaptorTabs = new JTabbedPane();
  /**
   * Holds the adaptors in the same order as the tabs of adaptorTabs; addAdaptorTab appends to both
   * and open clears both, which getCurrentAdaptor and setAdaptorName rely on.
   */
  private Vector adaptors = new Vector();
  /**
   * Stays null unless the last opened file had keys that no adaptor claimed and that were counted
   * as user-added.
   */
  private NonStandardProperties nonStandardProperties = null;
  /**
   * Null until a file is opened, saved, or chosen for a run; Save with a null file falls through
   * to the Save As dialog.
   */
  private File file = null;
  /**
   * Null until Record Script picks a file; while null, recordScript(String) writes nothing.
   */
  private PrintStream scriptStream = null;
  private AdaptorRunner runner;
  /**
   * Caches icons by type name, so each icon file is loaded once however many components are drawn.
   */
  private HashMap icons = new HashMap();
  private JMenuItem saveItem, deleteComponentItem, addPropertyItem, deletePropertyItem;

  public static void main(final String[] args) {
    // The window is built and shown on the Swing event thread; a file given as the first argument
    // is opened before the window appears.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        AFEditor editor = new AFEditor();
        if (args.length > 0) editor.open(new File(args[0]));
        editor.getMainWindow().setVisible(true);
      }
    });
  }

  public AFEditor() {
    mainWindow = new JFrame(resources.getString("Adaptor_Editor"));
    // Closing the window only calls quit(), which may ask about unsaved changes and can cancel the
    // close.
    mainWindow.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    mainWindow.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        quit();
      }
    });
    componentFactory = new ComponentFactory(this);
    // Loads the factory's templates before buildPalette runs, because buildPalette enumerates
    // those templates.
    componentFactory.loadPalette(new Adaptor(this));
    paletteTree = new JTree(buildPalette());
    paletteTree.setRootVisible(false);
    paletteTree.setEditable(true);
    AFTreeCellRenderer renderer = new AFTreeCellRenderer(paletteTree, this);
    paletteTree.setCellRenderer(renderer);
    paletteTree.setCellEditor(new AFTreeCellEditor(paletteTree, this));
    javax.swing.ToolTipManager.sharedInstance().registerComponent(paletteTree);
    // expandRow grows the row count while the loop runs, so rows of folders opened by earlier
    // passes are expanded as well.
    for (int i = 0; i < paletteTree.getRowCount(); i++) paletteTree.expandRow(i);

    // The menu items must exist before newAdaptor below, because selecting the first tab fires the
    // change listener, which enables or disables these items.
    JMenuBar menuBar = new JMenuBar();
    JMenu fileMenu = new JMenu(resources.getString("File"));
    addItem(fileMenu, "New");
    addItem(fileMenu, "Open...");
    saveItem = addItem(fileMenu, "Save");
    addItem(fileMenu, "Save_As...");
    fileMenu.addSeparator();
    addItem(fileMenu, "Quit");
    menuBar.add(fileMenu);
    JMenu componentMenu = new JMenu(resources.getString("Component"));
    deleteComponentItem = addItem(componentMenu, "Delete_Component");
    addItem(componentMenu, "Add_Pipeline_Controller");
    addItem(componentMenu, "Add_Remote_Control");
    addItem(componentMenu, "Add_JMX_Adaptor");
    componentMenu.addSeparator();
    addItem(componentMenu, "Check_Layout");
    menuBar.add(componentMenu);
    JMenu propertyMenu = new JMenu(resources.getString("Property"));
    addPropertyItem = addItem(propertyMenu, "Add_Property");
    deletePropertyItem = addItem(propertyMenu, "Delete_Property");
    menuBar.add(propertyMenu);
    JMenu runMenu = new JMenu(resources.getString("Run"));
    addItem(runMenu, "Run_Adaptor");
    addItem(runMenu, "Stop");
    runMenu.addSeparator();
    addItem(runMenu, "Record_Script...");
    menuBar.add(runMenu);
    mainWindow.setJMenuBar(menuBar);

    JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(paletteTree), adaptorTabs);
    split.setDividerLocation(220);
    mainWindow.getContentPane().add(split, BorderLayout.CENTER);
    mainWindow.setSize(1000, 700);
    runner = new AdaptorRunner(this, mainWindow);
    // Whenever another tab is chosen, the menu items are reset from that adaptor's own selection.
    adaptorTabs.addChangeListener(new javax.swing.event.ChangeListener() {
      public void stateChanged(javax.swing.event.ChangeEvent e) {
        Adaptor adaptor = getCurrentAdaptor();
        if (adaptor != null) setPropertyEditButtons(adaptor, adaptor.getSelected());
      }
    });
    newAdaptor();
  }

  /**
   * The resource key doubles as the action command, which actionPerformed compares with.
   */
  private JMenuItem addItem(JMenu menu, String key) {
    JMenuItem item = new JMenuItem(resources.getString(key));
    item.setActionCommand(key);
    item.addActionListener(this);
    menu.add(item);
    return item;
  }

  /** The palette tree: one branch per PalettePath folder, one leaf per component. */
  private DefaultTreeModel buildPalette() {
    // A PalettePath such as "Sources/Bridge" puts the component under the folder "Sources" and
    // then "Bridge", and folders that already exist are reused by comparing their user object with
    // the trimmed token.
    DefaultMutableTreeNode root = new DefaultMutableTreeNode(resources.getString("Palette"));
    for (Enumeration e = componentFactory.getTemplate(); e.hasMoreElements(); ) {
      FrameworkComponent fc = (FrameworkComponent) e.nextElement();
      String path = fc.getPalettePath();
      // Templates without a palette path get no leaf.
      if (path == null) continue;
      DefaultMutableTreeNode node = root;
      StringTokenizer st = new StringTokenizer(path, "/");
      while (st.hasMoreTokens()) {
        String folder = st.nextToken().trim();
        DefaultMutableTreeNode child = null;
        for (int i = 0; i < node.getChildCount() && child == null; i++) {
          DefaultMutableTreeNode c = (DefaultMutableTreeNode) node.getChildAt(i);
          if (folder.equals(c.getUserObject())) child = c;
        }
        if (child == null) node.add(child = new DefaultMutableTreeNode(folder));
        node = child;
      }
      // The leaf is created with allowsChildren false, and the model is built to ask
      // allowsChildren, so a folder node is shown as a folder even when it holds no leaf yet.
      node.add(new DefaultMutableTreeNode(new AFComponent(this, null, fc), false));
    }
    return new DefaultTreeModel(root, true);
  }

  public void actionPerformed(ActionEvent event) {
    String command = event.getActionCommand();
    // File commands come first and run without an open adaptor; the second chain below runs only
    // when a tab is selected.
    if (command.equals("New")) {
      newAdaptor();
    } else if (command.equals("Open...")) {
      JFileChooser chooser = new JFileChooser(file);
      if (chooser.showOpenDialog(mainWindow) == JFileChooser.APPROVE_OPTION) open(chooser.getSelectedFile());
    } else if (command.equals("Save") && file != null) {
      save(file);
    } else if (command.equals("Save_As...") || command.equals("Save")) {
      JFileChooser chooser = new JFileChooser(file);
      if (chooser.showSaveDialog(mainWindow) == JFileChooser.APPROVE_OPTION) save(chooser.getSelectedFile());
    } else if (command.equals("Quit")) {
      quit();
    } else if (command.equals("Record_Script...")) {
      JFileChooser chooser = new JFileChooser(file);
      if (chooser.showSaveDialog(mainWindow) == JFileChooser.APPROVE_OPTION) recordScript(chooser.getSelectedFile());
    }
    // The file commands above end here as well, but none of them matches a command in the chain
    // below.
    Adaptor adaptor = getCurrentAdaptor();
    if (adaptor == null) return;
    if (command.equals("Delete_Component")) {
      adaptor.deleteComponent();
    } else if (command.equals("Add_Pipeline_Controller")) {
      addFixedComponent(adaptor, componentFactory.genericPipelineController);
    } else if (command.equals("Add_Remote_Control")) {
      addFixedComponent(adaptor, componentFactory.genericRemoteControl);
    } else if (command.equals("Add_JMX_Adaptor")) {
      addFixedComponent(adaptor, componentFactory.genericJMXAdaptor);
    } else if (command.equals("Check_Layout")) {
      adaptor.checkLayout(null, true);
    } else if (command.equals("Add_Property")) {
      adaptor.addProperty(null);
    } else if (command.equals("Delete_Property")) {
      adaptor.deleteProperty();
    } else if (command.equals("Run_Adaptor")) {
      run(adaptor);
    } else if (command.equals("Stop")) {
      runner.stopAdaptor();
    }
  }

  /** Add the adaptor's pipeline controller, remote control or JMX adaptor, if it has none yet. */
  public void addFixedComponent(Adaptor adaptor, FrameworkComponent generic) {
    // Each fixed component is added at most once per adaptor, detected by its name property; a
    // null template is ignored.
    if (generic == null || adaptor.findComponentByName(generic.getNameProperty()) != null) return;
    SuperProperties none = new SuperProperties();
    // Recorded as a palette add is; the component has no palette folder, so its path is its menu name
    recordScript("component add " + generic.getMenuName());
    // The new instance gets empty properties, and setChanged marks the adaptor as unsaved.
    adaptor.addComponent(generic.newInstance(adaptor, none, adaptor.getName(), null, null, new SuperProperties()));
    adaptor.setChanged(true);
  }

  /** Run: save the file, then start the adaptor in a JVM of its own. */
  public void run(Adaptor adaptor) {
    // Only one adaptor runs at a time; a second run request is ignored while the runner is busy.
    if (runner.isRunning()) return;
    adaptor.stopPropertiesTableEdit();
    // Without a file the user picks one, and it is kept as the editor's file even if the save that
    // follows fails.
    if (file == null) {
      JFileChooser chooser = new JFileChooser();
      if (chooser.showSaveDialog(mainWindow) != JFileChooser.APPROVE_OPTION) return;
      file = chooser.getSelectedFile();
    }
    // The runner is given a file path, so it sees only what has just been written; when saving
    // fails nothing is started.
    if (!save(file)) return;
    runner.run(file.getPath(), adaptor.getName());
  }

  public AdaptorRunner getRunner() {
    return runner;
  }

  /** Start writing the commands of the editing that follows to a script file. */
  public void recordScript(File script) {
    try {
      // A script already being recorded is closed before the new one is opened.
      if (scriptStream != null) scriptStream.close();
      // The stream is opened with autoflush, so each command line is written as it is printed.
      scriptStream = new PrintStream(new java.io.FileOutputStream(script), true);
    } catch (IOException e) {
      showError(resources.getString("Unable_to_save_file:_") + script + "\n\n" + e);
    }
  }

  public static ComponentFactory getComponentFactory() {
    return componentFactory;
  }

  public JFrame getMainWindow() {
    return mainWindow;
  }

  /** The open adaptors. */
  public Adaptor[] getAdaptors() {
    Adaptor[] result = new Adaptor[adaptors.size()];
    adaptors.copyInto(result);
    return result;
  }

  /** The adaptor of the selected tab, or null. */
  public Adaptor getCurrentAdaptor() {
    int index = adaptorTabs.getSelectedIndex();
    // Relies on the tab index and the adaptor index matching.
    return index < 0 ? null : (Adaptor) adaptors.elementAt(index);
  }

  /** Add a tab for an adaptor. */
  private Adaptor addAdaptorTab(Adaptor adaptor) {
    // The adaptor's canvas, which can scroll, goes above its property tabs.
    JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(adaptor.getContainer()), adaptor.getPropertyTabbedPane());
    split.setDividerLocation(300);
    adaptors.addElement(adaptor);
    adaptorTabs.addTab(adaptor.getName(), split);
    // A new tab is always selected, which triggers the tab change listener.
    adaptorTabs.setSelectedIndex(adaptors.size() - 1);
    return adaptor;
  }

  /** File &gt; New: a new adaptor with its Controller and Logger in a new tab. */
  public Adaptor newAdaptor() {
    String name = "adaptor";
    // The name is the first free one in the sequence "adaptor", "adaptor2", "adaptor3", and so on;
    // for example, with "adaptor" and "adaptor2" open, i reaches 3 and the new adaptor is
    // "adaptor3".
    for (int i = 2; findAdaptorByName(name) != null; i++) name = "adaptor" + i;
    Adaptor adaptor = new Adaptor(this);
    adaptor.newAdaptor(name);
    return addAdaptorTab(adaptor);
  }

  /**
   * File &gt; Open: every adaptor of the file in a tab of its own; keys that no adaptor
   * claims go to the "Other Properties" tab.
   */
  public void open(File file) {
    SuperProperties properties = new SuperProperties();
    setVariableHandlingOptions(properties);
    try {
      // When loading fails the method returns here, before any open tab is removed, so the current
      // adaptors stay as they were.
      properties.load(file.getPath());
    } catch (IOException e) {
      showError(resources.getString("Unable_to_open_file:_") + file + "\n\n" + e);
      return;
    }
    adaptors.removeAllElements();
    adaptorTabs.removeAll();
    this.file = file;
    nonStandardProperties = null;
    // Each adaptor records in handled the keys it takes from the file, and these decide below
    // which keys count as unclaimed.
    SuperProperties handled = new SuperProperties();
    setVariableHandlingOptions(handled);
    Vector names = findAdaptorNames(properties);
    for (int i = 0; i < names.size(); i++) {
      Adaptor adaptor = new Adaptor(this);
      adaptor.loadAdaptor(properties, (String) names.elementAt(i), handled);
      addAdaptorTab(adaptor);
    }
    // Keys a component took out of the properties (its ClassName) count as claimed
    NonStandardProperties other = new NonStandardProperties(this, null);
    for (Enumeration e = properties.propertyNames(); e.hasMoreElements(); ) {
      String key = (String) e.nextElement();
      // Every key that no adaptor recorded as handled is copied into the shared other-properties
      // set.
      if (!handled.containsKey(key)) other.setProperty(key, properties.getProperty(key), 4);
    }
    // The other-properties set is kept and handed to every adaptor only if it counts at least one
    // user-added property; otherwise nonStandardProperties stays null.
    if (other.getPropertiesCountUserAdded() > 0) {
      nonStandardProperties = other;
      for (int i = 0; i < adaptors.size(); i++) ((Adaptor) adaptors.elementAt(i)).setNonStandardProperties(other);
    }
    if (adaptors.size() > 0) adaptorTabs.setSelectedIndex(0);
    // Refreshes the title with the new file name and the adaptors' changed flags.
    setChanged();
  }

  /** The adaptor names of a file, in file order: the prefixes of Component&lt;N&gt;.Name and Controller keys. */
  private Vector findAdaptorNames(SuperProperties properties) {
    Vector names = new Vector();
    try {
      Perl5Matcher matcher = new Perl5Matcher();
      // The greedy group takes everything before the last matching suffix, so
      // "a.b.Component12.Name" gives "a.b" and "pipe.Controller.Port" gives "pipe"; "Component0"
      // and "Component07" do not match.
      Pattern pattern = new Perl5Compiler().compile("^(.+)\\.(Component[1-9][0-9]*\\.Name|Controller\\..+)$");
      for (Enumeration e = properties.propertyNames(); e.hasMoreElements(); ) {
        String key = (String) e.nextElement();
        if (matcher.matches(key, pattern)) {
          String name = matcher.getMatch().group(1);
          // A name found under several keys is listed once, in the order it was first met while
          // enumerating.
          if (!names.contains(name)) names.addElement(name);
        }
      }
    } catch (MalformedPatternException e) {
      showError(e.toString());
    }
    return names;
  }

  /** File &gt; Save: all adaptors of the window, then the other properties, to one file; false when writing failed. */
  public boolean save(File file) {
    SuperProperties properties = new SuperProperties();
    setVariableHandlingOptions(properties);
    SuperProperties handled = new SuperProperties();
    // The entry carries the target path and whether the preferences ask for XML output.
    ConfigEntry entry = new ConfigEntry(file.getPath(), Preferences.current.saveAsXML);
    for (int i = 0; i < adaptors.size(); i++) {
      Adaptor adaptor = (Adaptor) adaptors.elementAt(i);
      // Any table edit still open is ended before the adaptor's values are read.
      adaptor.stopPropertiesTableEdit();
      adaptor.getAsProperties(properties, entry, handled);
    }
    if (nonStandardProperties != null) {
      // The unclaimed keys from the opened file are written after the adaptors, and the shared
      // handled set is passed along as well.
      nonStandardProperties.getAsProperties(properties, entry, "", nonStandardProperties, "", null, handled);
    }
    boolean saved = false;
    try {
      properties.save(entry);
      // The editor's file is changed only after a successful write, so a failed Save As keeps the
      // old file.
      this.file = file;
      saved = true;
    } catch (IOException e) {
      showError(resources.getString("Unable_to_save_file:_") + file + "\n\n" + e);
    }
    // Called whether or not the write succeeded, so the title always shows the current file and
    // changed flags.
    setChanged();
    return saved;
  }

  /** Quit: the adaptor runner's thread would keep the JVM alive. */
  public void quit() {
    boolean changed = false;
    // The |= visits every adaptor and is true if any adaptor has unsaved changes.
    for (int i = 0; i < adaptors.size(); i++) changed |= ((Adaptor) adaptors.elementAt(i)).getChanged();
    if (changed && JOptionPane.showConfirmDialog(mainWindow, resources.getString("Quit_without_saving_the_changes?"),
        resources.getString("Adaptor_Editor"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) return;
    // A running adaptor is stopped before the JVM exits.
    runner.stopAdaptor();
    System.exit(0);
  }

  public AFEditor getHelp() {
    return this;
  }

  /** No About window is kept open; nothing to hide. */
  public void hideAbout(Component reference) {
  }

  public void recordScript(String command) {
    if (scriptStream != null) scriptStream.println(command);
  }

  public PrintStream getScriptStream() {
    return scriptStream;
  }

  public void showError(String message) {
    JOptionPane.showMessageDialog(mainWindow, message, resources.getString("Error"), JOptionPane.ERROR_MESSAGE);
  }

  public void showWarning(String message) {
    JOptionPane.showMessageDialog(mainWindow, message, resources.getString("Warning"), JOptionPane.WARNING_MESSAGE);
  }

  public void showInfo(String message) {
    JOptionPane.showMessageDialog(mainWindow, message, resources.getString("Information"), JOptionPane.INFORMATION_MESSAGE);
  }

  /** Report an editing error by its code, with the value that caused it. */
  public void error(int code, Object context) {
    // Codes outside the table, and the null entries at codes 2 to 5, show the generic "Error" text
    // with the code, such as "Error 3: " followed by the context; code 1 shows the "already in
    // use" text followed by the name.
    String key = code >= 0 && code < ERRORS.length ? ERRORS[code] : null;
    showError((key == null ? resources.getString("Error") + " " + code + ": " : resources.getString(key))
              + (context == null ? "" : context.toString()));
  }

  /** Put a value that holds blanks or quotes in quotes, for the script. */
  public String quoteString(String value) {
    // A non-empty value with no blank and no double quote is returned as it stands; anything else
    // is wrapped in quotes after backslashes are doubled and quotes escaped, so say "hi" becomes
    // "say \"hi\"" and the empty string becomes "".
    if (value.indexOf(' ') == -1 && value.indexOf('"') == -1 && value.length() > 0) return value;
    return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
  }

  /** The editor's properties take their values as written: nothing to switch. */
  public void setVariableHandlingOptions(SuperProperties properties) {
  }

  /** Every property is saved. */
  public boolean includeProperty(SuperProperties handledProperties, String key, String value) {
    return true;
  }

  /** The icon of a component's type from icons/&lt;type&gt;.png, or icons/Component.png. */
  public Icon getFrameworkComponentIcon(FrameworkComponent component, boolean dimmed, boolean tab) {
    int type = component == null ? 13 : component.getType();
    // A type outside typeString gives the empty name, so the lookup falls back to Component.png
    // and is cached under "".
    String name = type >= 0 && type < FrameworkComponent.typeString.length ? FrameworkComponent.typeString[type] : "";
    Icon icon = (Icon) icons.get(name);
    if (icon == null) {
      URL url = AFEditor.class.getResource("icons/" + name + ".png");
      if (url == null) url = AFEditor.class.getResource("icons/Component.png");
      icons.put(name, icon = new ImageIcon(url));
    }
    return icon;
  }

  /** Enable the component and property menu items that apply to the selection. */
  public void setPropertyEditButtons(Adaptor adaptor, FrameworkComponent component) {
    // Calls for an adaptor other than the selected one are ignored, so a tab in the background
    // cannot change the menu state.
    if (adaptor == null || (getCurrentAdaptor() != null && adaptor != getCurrentAdaptor())) return;
    String property = adaptor == null ? null : adaptor.getSelectedPropertyName(component);
    // Delete is enabled only when the selected component is the very instance registered under its
    // name in the adaptor's container.
    deleteComponentItem.setEnabled(component != null && adaptor.getContainer().findComponentByName(component.getName()) == component);
    addPropertyItem.setEnabled(component != null && component.userPropertiesPermitted());
    // A property can be deleted only when one is selected and the component does not mark it as
    // mandatory.
    deletePropertyItem.setEnabled(property != null && !component.isMandatory(property));
  }

  /** A palette leaf can be added while an adaptor is open. */
  public boolean componentAddAllowed(DefaultMutableTreeNode treeNode) {
    return componentAddAllowed(getCurrentAdaptor(), treeNode);
  }

  public boolean componentAddAllowed(Adaptor adaptor, DefaultMutableTreeNode treeNode) {
    // Folder nodes hold plain strings as user objects, so only leaves that hold an AFComponent can
    // be added, and only while some adaptor tab is open.
    return adaptor != null && treeNode.getUserObject() instanceof AFComponent;
  }

  public void addComponent(DefaultMutableTreeNode treeNode) {
    Adaptor adaptor = getCurrentAdaptor();
    if (adaptor != null) adaptor.addComponent(treeNode);
  }

  /** The node's path in the palette, e.g. "Sources/Bridge/Bridge Socket Source". */
  public String getPalettePath(DefaultMutableTreeNode treeNode) {
    TreeNode[] path = treeNode.getPath();
    String result = "";
    // Starts at index 1 to leave out the root "Palette" node, and joins the remaining user objects
    // with "/".
    for (int i = 1; i < path.length; i++) {
      result += (i > 1 ? "/" : "") + ((DefaultMutableTreeNode) path[i]).getUserObject();
    }
    return result;
  }

  public NonStandardProperties getNonStandardProperties() {
    return nonStandardProperties;
  }

  /** Show in the title whether any adaptor has unsaved changes. */
  public void setChanged() {
    boolean changed = false;
    for (int i = 0; i < adaptors.size(); i++) changed |= ((Adaptor) adaptors.elementAt(i)).getChanged();
    // For example, with file "a.properties" and one adaptor changed, the title is the editor
    // title, then " - a.properties", then " *".
    mainWindow.setTitle(resources.getString("Adaptor_Editor") + (file == null ? "" : " - " + file.getName()) + (changed ? " *" : ""));
  }

  public void buildLinkMenus(Adaptor adaptor) {
    adaptor.getContainer().repaint();
  }

  public void setSelected(Adaptor adaptor, FrameworkComponent component) {
    setPropertyEditButtons(adaptor, component);
  }

  public void setLinkChanged(Adaptor adaptor, FrameworkComponent parent, FrameworkComponent child) {
    adaptor.getContainer().revalidate();
    adaptor.getContainer().repaint();
  }

  /**
   * Data flows from Sources and Pipes into Pipes and Sinks; a component of unknown type may
   * take either place. No component is linked to itself or to one it feeds.
   */
  public boolean componentAddAsChildAllowed(Adaptor adaptor, FrameworkComponent parent, FrameworkComponent child) {
    // A component is never linked to itself, and both ends must be standard components.
    if (!(parent instanceof StandardComponent) || !(child instanceof StandardComponent) || parent == child) return false;
    int p = parent.getType(), c = child.getType();
    // The parent type must be 2, 3 or 14 and the child type 1, 3 or 14; the link is then refused
    // if the child already feeds the parent, since adding it would close a loop.
    return (p == 2 || p == 3 || p == 14) && (c == 1 || c == 3 || c == 14)
        && !feeds((StandardComponent) child, (StandardComponent) parent, 0);
  }

  /**
   * Searches depth-first through the children of from for to; below depth 100 no more children are
   * visited, which also bounds the search when the links loop.
   */
  private boolean feeds(StandardComponent from, StandardComponent to, int depth) {
    if (from == to) return true;
    Vector children = from.getChildren();
    for (int i = 0; i < children.size() && depth < 100; i++) {
      if (feeds((StandardComponent) children.elementAt(i), to, depth + 1)) return true;
    }
    return false;
  }

  public Adaptor findAdaptorByName(String name) {
    for (int i = 0; i < adaptors.size(); i++) {
      Adaptor adaptor = (Adaptor) adaptors.elementAt(i);
      // A null name never matches, so the result is then null.
      if (name != null && name.equals(adaptor.getName())) return adaptor;
    }
    return null;
  }

  /** The adaptor's tab follows its name. */
  public void setAdaptorName(AdaptorProperties component, String oldName, String newName) {
    for (int i = 0; i < adaptors.size(); i++) {
      // Tabs are matched by the identity of the AdaptorProperties instance, not by the old name,
      // so two adaptors that share a name are told apart.
      if (((Adaptor) adaptors.elementAt(i)).getAdaptorProperties() == component) adaptorTabs.setTitleAt(i, newName);
    }
  }
}
