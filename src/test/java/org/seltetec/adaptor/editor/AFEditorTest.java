/*
 * Drives the adaptor editor through its public methods: palette loading, creating, saving and
 * reopening adaptors, importing files with several adaptors or unknown classes, editing
 * properties, recording scripts and running the result. Before each test a daemon watcher thread
 * starts polling for showing dialogs; it records their message or title in shown and presses
 * buttons so that no test blocks on a modal dialog. Tests then read shown to check which messages
 * appeared, or check that it is empty. Saved files are read back through java.util.Properties, so
 * assertions depend on keys rather than on line order, except where a test compares the raw text.
 */
package org.seltetec.adaptor.editor;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Properties;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.seltetec.adaptor.bridge.BridgeTest;
import org.seltetec.util.SuperProperties;

/** The editor under Xvfb: palette, new, open, save. */
public class AFEditorTest {

  /**
   * Fully qualified class of the bridge source; the palette, the saved files and the lookups all
   * identify the component by this name.
   */
  static final String BRIDGE = "org.seltetec.adaptor.bridge.BridgeSocketSource";

  /**
   * JUnit creates a new directory for each test and deletes it afterwards, so file names can be
   * reused across tests.
   */
  @TempDir File dir;
  /**
   * A new editor is built for each test in start.
   */
  AFEditor editor;
  /** Texts of the dialogs shown; a component-type dialog is answered with the button named by answer. */
  final Vector<String> shown = new Vector<>();
  /**
   * Volatile so that a value set on the test thread, such as "Pipe", is seen by the watcher thread
   * on its next pass.
   */
  volatile String answer = "Sink";
  /**
   * Cleared after each test to end the watcher loop; as a daemon the thread would not keep the JVM
   * alive anyway.
   */
  volatile boolean watching = true;

  @BeforeEach
  void start() throws Exception {
    // Scans all windows every 50 ms and answers each dialog that is showing.
    Thread watcher = new Thread(() -> {
      while (watching) {
        for (Window w : Window.getWindows()) {
          if (w instanceof JDialog && w.isShowing()) answer((JDialog) w);
        }
        try { Thread.sleep(50); } catch (InterruptedException e) { return; }
      }
    });
    watcher.setDaemon(true);
    watcher.start();
    // The editor is built after the watcher starts, so dialogs raised during construction are also
    // answered.
    editor = new AFEditor();
  }

  @AfterEach
  void stop() {
    watching = false;
  }

  /**
   * An option-pane dialog is recorded by its message and closed with OK. Any other dialog, such as
   * the component-type question, is recorded by its title, gets the button named by answer
   * pressed, and then gets OK. The clicks run on the event thread, and the 300 ms sleep gives the
   * dialog time to close before the watcher scans again.
   */
  private void answer(JDialog dialog) {
    JOptionPane pane = find(dialog, JOptionPane.class);
    shown.add(pane != null ? String.valueOf(pane.getMessage()) : dialog.getTitle());
    SwingUtilities.invokeLater(() -> {
      if (pane == null) click(dialog, answer);
      click(dialog, "OK");
    });
    try { Thread.sleep(300); } catch (InterruptedException e) { }
  }

  /**
   * Depth-first search that presses every button whose text matches, not only the first one found.
   */
  private static void click(Container c, String text) {
    for (Component child : c.getComponents()) {
      if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) ((AbstractButton) child).doClick();
      else if (child instanceof Container) click((Container) child, text);
    }
  }

  /**
   * Returns the first component of the type in depth-first order, or null when none exists.
   */
  private static <T> T find(Container c, Class<T> type) {
    for (Component child : c.getComponents()) {
      if (type.isInstance(child)) return type.cast(child);
      if (child instanceof Container && find((Container) child, type) != null) return find((Container) child, type);
    }
    return null;
  }

  /** The palette tree's leaf of the bridge source. */
  private DefaultMutableTreeNode paletteLeaf() {
    // Relies on the palette being the first JTree in the main window and the bridge source being
    // its first leaf; the assertion fails at once if either stops being true.
    JTree tree = find(editor.getMainWindow().getContentPane(), JTree.class);
    DefaultMutableTreeNode leaf = ((DefaultMutableTreeNode) tree.getModel().getRoot()).getFirstLeaf();
    assertEquals(BRIDGE, ((AFComponent) leaf.getUserObject()).getFrameworkComponent().getJavaClassName());
    return leaf;
  }

  private File write(String text) throws Exception {
    // Every call overwrites the same in.properties file in the temporary directory.
    File f = new File(dir, "in.properties");
    try (FileWriter w = new FileWriter(f)) { w.write(text); }
    return f;
  }

  private static Properties read(File f) throws Exception {
    Properties p = new Properties();
    try (FileInputStream in = new FileInputStream(f)) { p.load(in); }
    return p;
  }

  @Test
  void paletteLoadsFromTheShippedInis() {
    ComponentFactory factory = AFEditor.getComponentFactory();
    FrameworkComponent bridge = factory.findComponent(BRIDGE);
    assertNotNull(bridge);
    assertEquals(2, bridge.getType());
    assertEquals("Sources/Bridge", bridge.getPalettePath());
    // Port is mandatory for the bridge source, while ClientHostName and SocketTimeout are
    // optional.
    assertTrue(bridge.isMandatory("Port"));
    assertTrue(bridge.isOptional("ClientHostName") && bridge.isOptional("SocketTimeout"));
    // The factory keeps a generic instance of each fixed component, which other tests pass to
    // addFixedComponent.
    assertNotNull(factory.genericController);
    assertNotNull(factory.genericLogger);
    assertNotNull(factory.genericPipelineController);
    assertNotNull(factory.genericSink);
    // Loading the palette must not raise any dialog.
    assertTrue(shown.isEmpty(), shown.toString());
  }

  @Test
  void newAdaptorIsSavedAndReopenedUnchanged() throws Exception {
    Adaptor adaptor = editor.getCurrentAdaptor();
    // A new adaptor already holds a Controller and a Logger.
    assertNotNull(adaptor.findComponentByName("Controller"));
    assertNotNull(adaptor.findComponentByName("Logger"));
    // The added component is named after the class's short name plus a counter, starting at 1.
    editor.addComponent(paletteLeaf());
    FrameworkComponent source = adaptor.findComponentByName("BridgeSocketSource1");
    assertNotNull(source);
    source.setProperty("Port", "4711");
    editor.addFixedComponent(adaptor, AFEditor.getComponentFactory().genericRemoteControl);
    File saved = new File(dir, "a.properties");
    editor.save(saved);
    Properties p = read(saved);
    // The saved keys show the layout of the file: adaptor.ComponentN.Name lists the components in
    // order, and adaptor.<name>.<key> holds each component's class and properties under the
    // adaptor's name, here "adaptor".
    assertEquals("BridgeSocketSource1", p.getProperty("adaptor.Component1.Name"));
    assertEquals(BRIDGE, p.getProperty("adaptor.BridgeSocketSource1.ClassName"));
    assertEquals("4711", p.getProperty("adaptor.BridgeSocketSource1.Port"));

    editor.open(saved);
    Adaptor reopened = editor.getCurrentAdaptor();
    // Opening replaces the current adaptors instead of adding to them.
    assertEquals(1, editor.getAdaptors().length);
    assertTrue(reopened.findComponentByName("Controller") instanceof Controller);
    assertTrue(reopened.findComponentByName("Logger") instanceof Logger);
    assertTrue(reopened.findComponentByName("RemoteControl") instanceof RemoteControl);
    FrameworkComponent again = reopened.findComponentByName("BridgeSocketSource1");
    assertEquals("4711", again.getProperty("Port"));
    assertEquals(BRIDGE, again.getJavaClassName());
    // Null when the file has no keys outside its adaptors.
    assertNull(editor.getNonStandardProperties());
    File second = new File(dir, "b.properties");
    editor.save(second);
    // The second save must match the first byte for byte, which shows that reopening loses nothing
    // and that saving is repeatable.
    assertEquals(new String(Files.readAllBytes(saved.toPath())), new String(Files.readAllBytes(second.toPath())));
    assertTrue(shown.isEmpty(), shown.toString());
  }

  @Test
  void twoAdaptorsOpenAndSaveWithTheirOtherProperties() throws Exception {
    // Two adaptors are told apart by key prefix. ad has a property Extra that the palette doesn't
    // define; myad links Src to Out and names a Logger; misc.key belongs to no adaptor.
    editor.open(write("ad.Component1.Name=In\nad.In.ClassName=" + BRIDGE + "\nad.In.Port=1\nad.In.Extra=x\n"
        + "myad.Component1.Name=Src\nmyad.Component2.Name=Out\nmyad.Src.ClassName=" + BRIDGE + "\nmyad.Src.Port=2\n"
        + "myad.Src.LinkTo1=Out\nmyad.Out.Path=/tmp\nmyad.Logger.Name=Logger\nmisc.key=1\n"));
    Adaptor[] adaptors = editor.getAdaptors();
    assertEquals(2, adaptors.length);
    Adaptor ad = editor.findAdaptorByName("ad"), myad = editor.findAdaptorByName("myad");
    assertNotNull(ad.findComponentByName("In"));
    assertNull(ad.findComponentByName("Src"));
    // No default Logger is added to ad, because only myad lists one through myad.Logger.Name.
    assertNull(ad.findComponentByName("Logger"));
    assertTrue(myad.findComponentByName("Logger") instanceof Logger);
    assertEquals("x", ad.findComponentByName("In").getProperty("Extra"));
    StandardComponent src = (StandardComponent) myad.findComponentByName("Src");
    // LinkTo1=Out makes Src the parent of Out.
    assertTrue(src.isParentOf((StandardComponent) myad.findComponentByName("Out")));
    // The key outside all adaptors is kept aside and written back on save, as checked further
    // below.
    assertEquals("1", editor.getNonStandardProperties().getProperty("misc.key"));

    File saved = new File(dir, "two.properties");
    editor.save(saved);
    Properties p = read(saved);
    assertEquals("1", p.getProperty("ad.In.Port"));
    assertEquals("x", p.getProperty("ad.In.Extra"));
    assertEquals("2", p.getProperty("myad.Src.Port"));
    assertEquals("Out", p.getProperty("myad.Src.LinkTo1"));
    assertEquals("/tmp", p.getProperty("myad.Out.Path"));
    assertEquals("1", p.getProperty("misc.key"));
    // ad listed only one component, so saving adds no second entry.
    assertNull(p.getProperty("ad.Component2.Name"));
  }

  @Test
  void aClassNotOnThePaletteAsksForItsType() throws Exception {
    // The type dialog for the unknown class will be answered with the Pipe button.
    answer = "Pipe";
    // com.example.FileSource isn't on the palette, so opening asks for the component's type.
    editor.open(write("ad.Component1.Name=Reader\nad.Reader.ClassName=com.example.FileSource\nad.Reader.Dir=/in\n"));
    FrameworkComponent reader = editor.getCurrentAdaptor().findComponentByName("Reader");
    // Answering Pipe gives type code 3.
    assertEquals(3, reader.getType());
    assertEquals("com.example.FileSource", reader.getJavaClassName());
    // The type question is a custom dialog, so shown holds its title rather than a message.
    assertTrue(shown.contains("Confirm component type"), shown.toString());
    File saved = new File(dir, "c.properties");
    editor.save(saved);
    Properties p = read(saved);
    assertEquals("com.example.FileSource", p.getProperty("ad.Reader.ClassName"));
    assertEquals("/in", p.getProperty("ad.Reader.Dir"));
  }

  @Test
  void editCheckAndRecord() throws Exception {
    File script = new File(dir, "script.txt");
    // From here on the editor's actions are written to the script file as text commands.
    editor.recordScript(script);
    Adaptor adaptor = editor.getCurrentAdaptor();
    editor.addComponent(paletteLeaf());
    FrameworkComponent source = adaptor.findComponentByName("BridgeSocketSource1");
    AFPropertiesModel model = adaptor.getPropertyModel(source);
    // Port is still unset, so the check fails and names the component.
    assertFalse(adaptor.checkLayout(null, false));
    assertTrue(shown.lastElement().contains("Some mandatory properties are not set.\nCheck component BridgeSocketSource1"), shown.toString());
    // getReservedRowCount is the first row after the reserved rows, which here is Port; column 1
    // holds the value.
    model.setValueAt("4711", model.getReservedRowCount(), 1);
    assertEquals("4711", source.getProperty("Port"));
    assertTrue(adaptor.checkLayout(null, true));
    assertTrue(shown.lastElement().startsWith("All checks passed"), shown.toString());
    // Row 0 holds the name; renaming to a name already in use is refused with a message, and the
    // name stays as it was.
    model.setValueAt("Controller", 0, 1);
    assertEquals("Component name already in use: Controller", shown.lastElement());
    assertEquals("BridgeSocketSource1", source.getName());
    adaptor.addProperty("Extra");
    // A new property starts with this placeholder value.
    assertEquals("Edit New Property Value", source.getProperty("Extra"));
    adaptor.addProperty("Port");
    assertEquals("Property name already in use: Port [BridgeSocketSource1]", shown.lastElement());
    // Deletes the selected component, which is the one just added.
    adaptor.deleteComponent();
    assertNull(adaptor.findComponentByName("BridgeSocketSource1"));
    int tabs = adaptor.getPropertyTabbedPane().getTabCount();
    // Removing the adaptor's own properties table removes one tab.
    adaptor.removePropertiesTable(adaptor.getAdaptorProperties());
    assertEquals(tabs - 1, adaptor.getPropertyTabbedPane().getTabCount());
    String recorded = new String(Files.readAllBytes(script.toPath()));
    // A component add is recorded by its palette path followed by its display name.
    assertTrue(recorded.contains("component add Sources/Bridge/Bridge Socket Source\n"), recorded);
    assertTrue(recorded.contains("property set Port 4711\nlayout check\n"), recorded);
  }

  @Test
  void aTabSelectionAndAFixedComponentAddAreRecorded() throws Exception {
    File script = new File(dir, "script.txt");
    editor.recordScript(script);
    Adaptor adaptor = editor.getCurrentAdaptor();
    editor.addComponent(paletteLeaf());
    javax.swing.JTabbedPane tabs = adaptor.getPropertyTabbedPane();
    tabs.setSelectedIndex(tabs.indexOfTab("Controller"));
    editor.addFixedComponent(adaptor, AFEditor.getComponentFactory().genericPipelineController);
    String recorded = new String(Files.readAllBytes(script.toPath()));
    // The first select comes from addComponent, which selects the component it adds.
    assertTrue(recorded.endsWith("component select BridgeSocketSource1\ncomponent select Controller\n"
        + "component add Pipeline Controller\ncomponent select PipelineController\n"), recorded);
  }

  @Test
  void userPropertiesOfTheAdaptorAndTheControllerComeBackOnReopen() throws Exception {
    Adaptor adaptor = editor.getCurrentAdaptor();
    javax.swing.JTabbedPane tabs = adaptor.getPropertyTabbedPane();
    tabs.setSelectedIndex(0);
    adaptor.addProperty("Owner");
    tabs.setSelectedIndex(tabs.indexOfTab("Controller"));
    adaptor.addProperty("Owner");
    File saved = new File(dir, "u.properties");
    editor.save(saved);
    editor.open(saved);
    Adaptor reopened = editor.getCurrentAdaptor();
    assertEquals("Edit New Property Value", reopened.getAdaptorProperties().getProperty("Owner"));
    assertEquals("Edit New Property Value", reopened.findComponentByName("Controller").getProperty("Owner"));
    assertNull(editor.getNonStandardProperties());
  }

  @Test
  void aPropertyIsEditableAfterTheControllersNameWasEdited() throws Exception {
    Adaptor adaptor = editor.getCurrentAdaptor();
    javax.swing.JTabbedPane tabs = adaptor.getPropertyTabbedPane();
    tabs.setSelectedIndex(tabs.indexOfTab("Controller"));
    adaptor.addProperty("Owner");
    javax.swing.JTable table = adaptor.getPropertyTable(adaptor.findComponentByName("Controller"));
    boolean[] editable = new boolean[2];
    // Cell editing must run on the event thread, and the editor component must be read right after
    // each editCellAt, before another edit replaces it.
    SwingUtilities.invokeAndWait(() -> {
      table.editCellAt(0, AFPropertiesModel.PROPERTY_VALUE);
      editable[0] = ((javax.swing.JTextField) table.getEditorComponent()).isEditable();
      table.editCellAt(1, AFPropertiesModel.PROPERTY_VALUE);
      editable[1] = ((javax.swing.JTextField) table.getEditorComponent()).isEditable();
    });
    assertFalse(editable[0]);
    assertTrue(editable[1]);
  }

  @Test
  void aCommentIsSavedWithOneHash() throws Exception {
    Adaptor adaptor = editor.getCurrentAdaptor();
    editor.addComponent(paletteLeaf());
    AFPropertiesModel model = adaptor.getPropertyModel(adaptor.findComponentByName("BridgeSocketSource1"));
    model.setValueAt("4711", model.getReservedRowCount(), AFPropertiesModel.PROPERTY_VALUE);
    model.setValueAt("five seconds", model.getReservedRowCount(), AFPropertiesModel.PROPERTY_COMMENT);
    File saved = new File(dir, "c.properties");
    editor.save(saved);
    String text = new String(Files.readAllBytes(saved.toPath()));
    assertTrue(text.contains("\n# five seconds\n"), text);
  }

  @Test
  void theSampleBridgeFileOpensAndSavesAFileTheRuntimeStartsFrom() throws Exception {
    // Loads the sample bridge file from test resources, checks its layout, and saves it to the
    // temporary directory.
    editor.open(new File(getClass().getResource("/org/seltetec/adaptor/bridge/bridge.properties").toURI()));
    Adaptor bridge = editor.findAdaptorByName("bridge");
    FrameworkComponent source = bridge.findComponentByName("BridgeSocketSource1");
    assertEquals(2, source.getType());
    assertTrue(bridge.checkLayout(null, false), shown.toString());
    File saved = new File(dir, "bridge.properties");
    editor.save(saved);
    // The runtime Controller starts from the saved file; a transaction answered with OK_COMMIT
    // shows that the saved file can be run as it is.
    SuperProperties props = new SuperProperties();
    props.load(saved.getPath());
    org.seltetec.adaptor.Controller runtime = new org.seltetec.adaptor.Controller(props, "bridge");
    runtime.start();
    try (BridgeTest.Client client = BridgeTest.Client.connect(BridgeTest.SAMPLE_PORT)) {
      assertEquals("OK_COMMIT", client.transaction(BridgeTest.message("Smith"), 1, false));
    } finally {
      // Stopping in finally releases the sample port even when the assertion fails.
      runtime.stop();
    }
  }

  @Test
  void runStartsTheRuntimeInAJvmOfItsOwnAndStopEndsIt() throws Exception {
    Adaptor adaptor = editor.getCurrentAdaptor();
    editor.addComponent(paletteLeaf());
    int port;
    // Binding to port 0 lets the system pick a free loopback port; the socket is closed again
    // before the adaptor binds that port.
    try (java.net.ServerSocket free = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
      port = free.getLocalPort();
    }
    adaptor.findComponentByName("BridgeSocketSource1").setProperty("Port", "" + port);
    assertTrue(adaptor.checkLayout(null, false), shown.toString());
    editor.save(new File(dir, "run.properties"));
    editor.run(adaptor);
    AdaptorRunner runner = editor.getRunner();
    assertTrue(runner.isRunning());
    try (BridgeTest.Client client = BridgeTest.Client.connect(port)) {
      assertEquals("OK_COMMIT", client.transaction(BridgeTest.message("Smith"), 1, false));
    } finally {
      runner.stopAdaptor();
    }
    // Waits up to 200 × 100 ms = 20 s for the runner to stop.
    for (int i = 0; i < 200 && runner.isRunning(); i++) Thread.sleep(100);
    assertFalse(runner.isRunning());
    String log = "";
    // The runner's output is collected from the text areas of any dialogs that are open.
    for (Window w : Window.getWindows()) {
      javax.swing.JTextArea area = w instanceof JDialog ? find((JDialog) w, javax.swing.JTextArea.class) : null;
      if (area != null) log += area.getText();
    }
    assertTrue(log.contains("BridgeSocketSource1 received 1 DataObjects"), log);
  }
}
