/*
 * ComponentFactory builds an in-memory palette of component templates from ini files and turns
 * adaptor properties into component instances. loadPalette must run before findComponent,
 * newInstance or getTemplate, because it creates templateVector, templateMap and
 * embeddedComponents and loads the generic templates that newInstance duplicates. createFromProp
 * reads a [Components] section, where each entry names another section that lists template ini
 * base names, and an [EmbeddedComponents] section of typed class lists. newInstance first looks
 * for the class on the palette. Otherwise it classifies the class as Pipe, Source or Sink by
 * reflection, or failing that by its name or its links, and confirms the choice with the user in
 * the modal dialog of the inner GUI class, which the constructor builds once and reuses.
 */
package org.seltetec.adaptor.editor;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.seltetec.util.IniFile;
import org.seltetec.util.SuperProperties;

/**
 * This class provides the repository of templates to use for creating adaptors and components.
 * It reads the template definitions from a set of properties files, placing the information in memory
 * as FrameworkComponent instances.
 * It can also create a new instance of a component from adaptor properties.
 */
public class ComponentFactory
{
  /**
   * Default search location for ini files; loadPalette and createFromProp always put it last in a
   * colon-separated search path.
   */
  public String PATH = "org/seltetec/adaptor/editor/config/";
  /**
   * Appended to base names such as "Components" or a palette entry to form the ini filename.
   */
  public String SUFFIX = ".ini";

  /**
   * Generic templates filled by loadPalette; a template whose ini fails to load keeps its previous
   * value, which is null on the first load.
   */
  public AdaptorProperties adaptorProperties;
  public Controller genericController;
  public PipelineController genericPipelineController;
  public Logger genericLogger;
  public RemoteControl genericRemoteControl;
  public JMXAdaptor genericJMXAdaptor;
  public StandardComponent genericSource;
  public StandardComponent genericPipe;
  public StandardComponent genericSink;
  /**
   * Palette templates in load order, enumerated by getTemplate.
   */
  public Vector templateVector;
  /**
   * Maps each template's IniFile to the template, so lookups by ini depend on IniFile key
   * equality.
   */
  public HashMap templateMap;
  /**
   * Maps each [EmbeddedComponents] entry name to its array of EmbeddedComponent.
   */
  public HashMap embeddedComponents;

  private AFEditor editor;
  private GUI gui;

  /**
   * Creates a new component factory and initialises its GUI.
   */
  public ComponentFactory(AFEditor editor) {
    this.editor = editor;
    // Must be assigned before createDialog runs, because createDialog reaches its fields through
    // the outer gui field.
    gui = new GUI();
    gui.createDialog(editor.getMainWindow());
  }

  /**
   * Loads the palette of components using one or more properties files.<br>
   * First, the standard 'system' components files are loaded from this package.
   * Next, an optional 'custom.component' filename can be specified.
   * Optionally, 'custom.path' can be specified to search for this file before using the default search path.
   */
  public void loadPalette(Adaptor adaptor) {
    // Each call replaces all three collections, so templates from an earlier load or added through
    // addComponent are dropped.
    templateVector = new Vector();
    templateMap = new HashMap();
    embeddedComponents = new HashMap();

    try {
      // Standard components are searched for only under PATH, not custom.path; a failure is
      // reported and loading carries on.
      createFromProp(adaptor, new IniFile("Components"+SUFFIX, false, false, true, PATH));
    } catch(Exception x) {
      editor.showError(editor.resources.getString("Can't_process_standard_components_-_Exception:_")+x);
      if(Preferences.current.debug) {
        x.printStackTrace();
      }
    }

    String custom = System.getProperty("custom.component");
    String custompath = System.getProperty("custom.path");
    String path = PATH;
    // custom.path is put first, e.g. custom.path "/opt/x" gives "/opt/x:" followed by PATH.
    if(custompath != null) { path = custompath+":"+path; }
    // The custom file is read only when custom.component is set, and its templates are appended
    // after the standard ones.
    if(custom != null) {
      try {
        createFromProp(adaptor, new IniFile(custom, false, false, true, path));
      } catch(Exception x) {
        editor.showError(editor.resources.getString("Unable_to_process_file:_")+custom+editor.resources.getString("_-_Exception:_")+x);
        if(Preferences.current.debug) {
          x.printStackTrace();
        }
      }
    }

    // Load 'generic' components.
    try {
      // Each generic template has its own try, so one missing or broken ini does not stop the
      // others from loading; these use the combined path, so custom.path locations come first.
      adaptorProperties = new AdaptorProperties(editor, adaptor, new IniFile("Adaptor"+SUFFIX, false, false, true, path), null);
    } catch(Exception x) {
      editor.showError(editor.resources.getString("Failed_to_create_GenericAdaptor_-_Exception:_")+x);
      if(Preferences.current.debug) {
        x.printStackTrace();
      }
    }
    try {
      genericController = new Controller(editor, adaptor, new IniFile("Controller"+SUFFIX, false, false, true, path), null);
    } catch(Exception x) {
      editor.showError(editor.resources.getString("Failed_to_create_GenericController_-_Exception:_")+x);
      if(Preferences.current.debug) {
        x.printStackTrace();
      }
    }
    try {
      genericPipelineController = new PipelineController(editor, adaptor, new IniFile("PipelineController"+SUFFIX, false, false, true, path), null);
    } catch(Exception x) {
      editor.showError(editor.resources.getString("Failed_to_create_GenericPipelineController_-_Exception:_")+x);
      if(Preferences.current.debug) {
        x.printStackTrace();
      }
    }
    try {
      genericLogger = new Logger(editor, adaptor, new IniFile("Logging"+SUFFIX, false, false, true, path), null);
    } catch(Exception x) {
      editor.showError(editor.resources.getString("Failed_to_create_GenericLogger_-_Exception:_")+x);
      if(Preferences.current.debug) {
        x.printStackTrace();
      }
    }
    try {
      genericRemoteControl = new RemoteControl(editor, adaptor, new IniFile("RemoteControl"+SUFFIX, false, false, true, path), null);
    } catch(Exception x) {
      editor.showError(editor.resources.getString("Failed_to_create_GenericRemoteControl_-_Exception:_")+x);
      if(Preferences.current.debug) {
        x.printStackTrace();
      }
    }
    try {
      genericJMXAdaptor = new JMXAdaptor(editor, adaptor, new IniFile("JMXAdaptor"+SUFFIX, false, false, true, path), null);
    } catch(Exception x) {
      editor.showError(editor.resources.getString("Failed_to_create_GenericJMXAdaptor_-_Exception:_")+x);
      if(Preferences.current.debug) {
        x.printStackTrace();
      }
    }

    try {
      // Sources, pipes and sinks use GenericComponent; these three are the templates newInstance
      // duplicates for classes not on the palette.
      genericSource = new GenericComponent(editor, adaptor, new IniFile("GenericSource"+SUFFIX, false, false, true, path), null);
    } catch(Exception x) {
      editor.showError(editor.resources.getString("Failed_to_create_GenericSource_-_Exception:_")+x);
      if(Preferences.current.debug) {
        x.printStackTrace();
      }
    }
    try {
      genericPipe = new GenericComponent(editor, adaptor, new IniFile("GenericPipe"+SUFFIX, false, false, true, path), null);
    } catch(Exception x) {
      editor.showError(editor.resources.getString("Failed_to_create_GenericPipe_-_Exception:_")+x);
      if(Preferences.current.debug) {
        x.printStackTrace();
      }
    }
    try {
      genericSink = new GenericComponent(editor, adaptor, new IniFile("GenericSink"+SUFFIX, false, false, true, path), null);
    } catch(Exception x) {
      editor.showError(editor.resources.getString("Failed_to_create_GenericSink_-_Exception:_")+x);
      if(Preferences.current.debug) {
        x.printStackTrace();
      }
    }
  }

  /**
   * Creates the components listed in the [Components] section of the ini
   * and records the components listed in its [EmbeddedComponents] section.
   */
  private void createFromProp(Adaptor adaptor, IniFile ini) {
    if(Preferences.current.debug) {
      System.out.println("DEBUG: ComponentFactory.createFromProp() - ini="+ini);
    }
    // A null ini, no subjects or no [Components] section ends processing quietly, which also skips
    // [EmbeddedComponents].
    if(ini == null) {
      return;
    }
    String [] subjects = ini.getSubjects();
    if(Preferences.current.debug && subjects != null) {
      for(int i=0; i<subjects.length; i++) {
        System.out.println("DEBUG: ComponentFactory.createFromProp() - subjects["+i+"]="+subjects[i]);
      }
    }
    if(subjects == null) {
      return;
    }
    // The optional [File] section can add a search directory and override the template file
    // suffix.
    String path = ini.getStringValue("File", "Path");
    String suffix = ini.getStringValue("File", "Suffix");
    String custompath = System.getProperty("custom.path");

    // Example: Path "a/b" and custom.path "c" give "c:a/b:" followed by PATH; an empty Path is
    // treated like a missing one.
    if((path != null) && (!path.equals(""))) {
      path = path+":"+PATH;
    } else {
      path = PATH;
    }
    if(custompath != null) { path = custompath+":"+path; }
    if(suffix == null) {
      suffix = SUFFIX;
    }

    // Create all the components declared in the Components section.
    String [] components1 = ini.getVariables("Components");
    if(Preferences.current.debug && components1 != null) {
      for(int i=0; i<components1.length; i++) {
        System.out.println("DEBUG: ComponentFactory.createFromProp() - componentTypes["+i+"]="+components1[i]);
      }
    }
    if(components1 == null) {
      return;
    }
    // Two-level lookup: a [Components] entry "Sources" names a section [Sources] whose entries,
    // e.g. "FileSource", are loaded as "FileSource" plus the suffix.
    for(int i=0; i<components1.length; i++) {
      String [] components2 = ini.getVariables(components1[i]);
      if(components2 != null) {
        for(int j=0; j<components2.length; j++) {
          try {
            if(Preferences.current.debug) {
              System.out.println("DEBUG: createFromProp - "+components1[i]+"."+components2[j]);
            }
            // A failing template is reported with its section and entry name, and the remaining
            // entries are still loaded.
            IniFile newIni = new IniFile(components2[j]+suffix, false, false, true, path);
            StandardComponent newComponent = new StandardComponent(editor, adaptor, newIni, null);
            templateVector.addElement(newComponent);
            // The template goes into both collections, so it is listed by getTemplate and found by
            // findComponent.
            templateMap.put(newIni, newComponent);
          } catch(Exception x) {
            editor.showError(editor.resources.getString("Unable_to_create_component_")+components1[i]+"."+components2[j]+editor.resources.getString("_-_Exception:_")+x);
            if(Preferences.current.debug) {
              x.printStackTrace();
            }
          }
        }
      }
    }

    // Get the lists of embedded components; each entry is a comma-separated list of class names,
    // each optionally followed by '=Source', '=Pipe' or '=Sink'.
    String embeddedComponentsName = "EmbeddedComponents";
    String [] components = ini.getVariables(embeddedComponentsName);
    if(Preferences.current.debug && components != null) {
      for(int i=0; i<components.length; i++) {
        System.out.println("DEBUG: ComponentFactory.createFromProp() - embeddedComponents["+i+"]="+components[i]);
      }
    }
    if(components == null) {
      return;
    }
    for(int i=0; i<components.length; i++) {
      String value = ini.getStringValue(embeddedComponentsName, components[i]);
      if(value != null) {
        // Each entry's value is split on commas; an empty value yields zero tokens and records
        // nothing for that entry.
        StringTokenizer tokens = new StringTokenizer(value, ",");
        int count = tokens.countTokens();
        if(count > 0) {
          EmbeddedComponent [] embeddedComponents = new EmbeddedComponent[count];
          for(int j=0; j<count; j++) {
            String component = tokens.nextToken().trim();
            // 1 = Sink, 2 = Source, 3 = Pipe
            int type;
            int offset = component.indexOf("=");
            // If no component type is defined (e.g. Source, Pipe or Sink), attempt to guess this from the FQN, deferring to Sink.
            if(offset == -1) {
              // The checks are case-sensitive and made in this order, so "x.SourcePipe" counts as
              // a Source.
              if(component.indexOf("Source") != -1) {
                type = 2;
              } else if(component.indexOf("Pipe") != -1) {
                type = 3;
              } else {
                type = 1;
              }
              // The FQN contains a specified component type (i.e. Source, Pipe or Sink) after an equals (=) sign.
            } else {
              // Example: "x.y.Foo = pipe" splits into class "x.y.Foo" and type "pipe", which
              // equalsIgnoreCase maps to 3.
              String compType = component.substring(offset + 1).trim();
              component = component.substring(0, offset).trim();
              if(compType.equalsIgnoreCase("Source")) {
                type = 2;
              } else if(compType.equalsIgnoreCase("Pipe")) {
                type = 3;
              } else if(compType.equalsIgnoreCase("Sink")) {
                type = 1;
              } else {
                // An invalid type is treated as a Sink.
                type = 1;
                // Written to standard error even when debug is off.
                System.err.println("DEBUG: ComponentFactory.createFromProp() - illegal type specified for embedded component "+components[i]+"="+component+"="+compType);
              }
            }
            EmbeddedComponent comp = new EmbeddedComponent(component, type);
            embeddedComponents[j] = comp;
          }
          // Keyed by entry name, so a later file with the same entry name replaces the earlier
          // array.
          this.embeddedComponents.put(components[i], embeddedComponents);
        }
      }
    }
  }

  /**
   * Controller, PipelineController, Logger and RemoteControl components map to the generic
   * instance of their kind; any other component is matched on its IniFile.
   */
  public FrameworkComponent findComponent(FrameworkComponent component) {
    if(component instanceof Controller) {
      return genericController;
    } else if(component instanceof PipelineController) {
      return genericPipelineController;
    } else if(component instanceof Logger) {
      return genericLogger;
    } else if(component instanceof RemoteControl) {
      return genericRemoteControl;
    }
    return findComponent(component.getIni());
  }

  /**
   * Returns null for a null ini and for an ini not on the palette.
   */
  private FrameworkComponent findComponent(IniFile ini) {
    if(ini != null) {
      return (FrameworkComponent) templateMap.get(ini);
    } else {
      return null;
    }
  }

  /**
   * Linear scan over the map values; if two templates share a class name, which one is returned
   * depends on HashMap iteration order.
   */
  public FrameworkComponent findComponent(String classname) {
    if(classname == null || classname.length() <= 0) {
      return null;
    }
    Collection c = templateMap.values();
    Iterator iterator = c.iterator();
    while(iterator.hasNext()) {
      FrameworkComponent component = (FrameworkComponent) iterator.next();
      if(classname.equals(component.getJavaClassName())) {
        return component;
      }
    }
    return null;
  }

  /**
   * Translates a component type name into its index in FrameworkComponent.typeString, or -1 if unknown.
   */
  public static int getTypeForName(String typeName) {
    // typeName must not be null, since equals is called on it; the result is the first matching
    // index.
    for(int i=0; i<FrameworkComponent.typeString.length; i++) {
      if(typeName.equals(FrameworkComponent.typeString[i])) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Creates a new component from information in the properties.
   */
  public FrameworkComponent newInstance(Adaptor adaptor, SuperProperties prop, String subject, String name, SuperProperties externalProp) throws Exception {
    // Gets the class name from prop and either delegates to a matching palette template or builds
    // a generic Pipe, Source or Sink, asking the user when the kind cannot be worked out from the
    // class.
    Class clazz = null;
    // 1 = Sink, 2 = Source, 3 = Pipe, 14 = unknown
    int type = 14;
    String guess = null;
    FrameworkComponent newComponent = null;
    // Example: subject "Adaptor", name "c1" and "Adaptor.c1.Name=reader" give instanceName
    // "reader"; without a Name key it stays "c1".
    String instanceName = prop.getProperty(subject+"."+name+".Name");
    if(instanceName == null) {
      instanceName = name;
    }
    // The class key is tried under the instance name first, then under the original name, e.g.
    // "Adaptor.reader.ClassName" then "Adaptor.c1.ClassName".
    String instanceName_classKey = subject+"."+instanceName+".ClassName";
    String class_classKey = subject+"."+name+".ClassName";
    String classname = prop.getProperty(instanceName_classKey);
    if(classname == null) {
      classname = prop.getProperty(class_classKey);
    }
    if(classname != null) {
      if(Preferences.current.debug) {
        System.out.println("DEBUG: Creating new instance of "+classname);
      }
      newComponent = findComponent(classname);
      if(newComponent != null) {
        // Both class keys are removed from the caller's prop in place before the template reads
        // it.
        prop.removeProperty(instanceName_classKey);
        prop.removeProperty(class_classKey);
        newComponent = newComponent.newInstance(adaptor, prop, subject, null, instanceName, externalProp);
      } else {
        if(Preferences.current.debug) {
          System.out.println("DEBUG: This component is not on the palette, using generic representation");
        }
        try {
          String error = null;
          try {
            // Any Throwable while loading the class is swallowed; clazz stays null and the
            // class-not-found message is set.
            clazz = Class.forName(classname);
          } catch(Throwable t) {
          }
          if(clazz == null) {
            error = editor.resources.getString("Class_not_found_Check_your_classpath_setting_please");
          } else {
            // The class objects are loaded once and cached. Pipe is tested first, then Source,
            // then Sink, so a class that matches more than one takes the first match.
            if(abstractSimplePipeClass == null) abstractSimplePipeClass = classForName("org.seltetec.adaptor.AbstractSimplePipe");
            if(abstractSimplePipeClass.isAssignableFrom(clazz)) {
              type = 3;
            } else {
              if(sourceClass == null) sourceClass = classForName("org.seltetec.adaptor.Source");
              if(sourceClass.isAssignableFrom(clazz)) {
                type = 2;
              } else {
                if(sinkClass == null) sinkClass = classForName("org.seltetec.adaptor.Sink");
                if(sinkClass.isAssignableFrom(clazz)) {
                  type = 1;
                } else {
                  error = editor.resources.getString("Class_is_not_an_adaptor_Source,_Sink_or_Pipe");
                }
              }
            }
          }
          // Reached only when the class is missing or matches none of the three; a class
          // classified by reflection never opens the dialog.
          if(type == 14) {
            int offset = classname.lastIndexOf(".");
            if(offset == -1) {
              offset = 0;
            }
            // The text from the last dot, dot included, is lowercased and tested for pipe, source,
            // sink in that order, e.g. "x.y.LogSink" gives ".logsink" and type 1.
            String fqn = classname.substring(offset).toLowerCase();
            boolean fromLinks = false;
            if(fqn.indexOf("pipe") != -1) {
              type = 3;
            } else if(fqn.indexOf("source") != -1) {
              type = 2;
            } else if(fqn.indexOf("sink") != -1) {
              type = 1;
            } else {
              boolean haveIncomingLink = false;
              boolean haveOutgoingLink = false;
              fromLinks = true;
              // The scan stops early once both an incoming and an outgoing link have been found.
              for(Enumeration e=prop.propertyNames(); (e.hasMoreElements()) && (! haveIncomingLink || ! haveOutgoingLink); ) {
                String key = (String) e.nextElement();
                String value = prop.getProperty(key);
                Pattern pattern = null;
                int NUM_GROUPS = 0;
                try {
                  // Outgoing links have keys of the form "<subject>.<name>.LinkToN" where N>0
                  pattern = adaptor._re_compiler.compile("("+subject+"\\.("+instanceName+"|"+name+")\\.LinkTo)([1-9][0-9]*)$");
                  if(adaptor._re_matcher.contains(key, pattern)) {
                    haveOutgoingLink = true;
                  } else {
                    // Incoming link: any LinkToN key under the subject whose value is exactly this
                    // component's instance name or name.
                    pattern = adaptor._re_compiler.compile("("+subject+"\\..*\\.LinkTo)([1-9][0-9]*)$");
                    if(adaptor._re_matcher.contains(key, pattern)) {
                      pattern = adaptor._re_compiler.compile("^("+instanceName+"|"+name+")$");
                      if(adaptor._re_matcher.contains(value, pattern)) {
                        haveIncomingLink = true;
                      }
                    }
                  }
                } catch(MalformedPatternException x) {
                  // drop through
                }
              }

              // Links both ways give Pipe, outgoing only gives Source, incoming only gives Sink;
              // with no links the type stays 14.
              if(haveOutgoingLink) {
                if(haveIncomingLink) {
                  type = 3;
                } else {
                  type = 2;
                }
              } else {
                if(haveIncomingLink) {
                  type = 1;
                }
              }
            }
            // The dialog is modal, so this blocks until the user closes it, and the user's choice
            // replaces the guess.
            type = gui.confirmComponentType(instanceName, classname, error, type, fromLinks);
          }
          // The chosen kind picks which generic template is duplicated.
          switch(type) {
            case 3:
              newComponent = genericPipe.duplicate(adaptor);
              break;
            case 2:
              newComponent = genericSource.duplicate(adaptor);
              break;
            case 1:
              newComponent = genericSink.duplicate(adaptor);
              break;
          }
          if(newComponent != null) {
            ((StandardComponent) newComponent).setOriginalName(newComponent.getName());
            // The template's own name is kept as the original name before the copy takes the
            // instance name and loads its properties under it.
            newComponent.setName(instanceName);
            newComponent.loadProperties(prop, null, subject, null, newComponent.getName(), null, externalProp);
            // Records the real class name, since the copy came from a generic template.
            newComponent.setJavaClassName(classname);
          }
        } catch(Exception x) {
          throw x;
        }
      }
    } else {
      // Without any class name the component is a UserSpecifiedComponent created with type 14, and
      // it loads its properties the same way.
      newComponent = new UserSpecifiedComponent(editor, adaptor, null, 14);
      ((StandardComponent) newComponent).setOriginalName(newComponent.getName());
      newComponent.setName(instanceName);
      newComponent.loadProperties(prop, null, subject, null, newComponent.getName(), null, externalProp);
    }
    return newComponent;
  }

  /**
   * Returns the factory's own map, so changes made by the caller affect later lookups.
   */
  public HashMap getEmbeddedComponents() {
    return embeddedComponents;
  }

  /**
   * loadPalette must have run first, or templateVector is null.
   */
  public Enumeration getTemplate() {
    return templateVector.elements();
  }

  /**
   * Adds only to templateMap, so the component can be found by ini or class name but is not
   * enumerated by getTemplate; an existing entry for the same ini is kept.
   */
  public void addComponent(FrameworkComponent component) {
    if(component != null) {
      IniFile ini = component.getIni();
      if((ini != null) && (! templateMap.containsKey(ini))) {
        templateMap.put(ini, component);
      }
    }
  }

  /**
   * Static caches for newInstance's reflection checks, shared by every factory and filled on first
   * use.
   */
  static private Class abstractSimplePipeClass;
  static private Class sourceClass;
  static private Class sinkClass;
  /**
   * Turns the checked ClassNotFoundException into NoClassDefFoundError, so callers need no throws
   * clause.
   */
  static Class classForName(String s) {
    try {
      return Class.forName(s);
    } catch(ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * Modal dialog that shows a component's name, class, error and guessed kind and lets the user
   * pick Source, Pipe or Sink.
   */
  protected class GUI implements ActionListener, WindowListener
  {
    public JDialog dialogWindow;
    public JLabel componentLabel;
    public JLabel classLabel;
    public JLabel errorLabel;
    public JLabel guessLabel;
    public JLabel confirmLabel;
    public JRadioButton sourceButton;
    public JRadioButton pipeButton;
    public JRadioButton sinkButton;
    public JButton okButton;
    public ButtonGroup buttonGroup;
    public int type;

    public GUI() {
      // Do nothing
    }

    public void createDialog(JFrame parent) {
      // The third argument makes the dialog modal, so showDialog blocks the caller until the
      // dialog is hidden.
      gui.dialogWindow = new JDialog(parent,editor.resources.getString("AFEditor_ConfirmComponentType"),true);
      Container contentPane = gui.dialogWindow.getContentPane();

      // Create and add labels.
      componentLabel = new JLabel("");
      classLabel = new JLabel("");
      errorLabel = new JLabel("");
      guessLabel = new JLabel("");
      confirmLabel = new JLabel(editor.resources.getString("ConfirmComponentType_Confirm_Label"));
      sourceButton = new JRadioButton(editor.resources.getString("ConfirmComponentType_Source_Button_Label"));
      pipeButton = new JRadioButton(editor.resources.getString("ConfirmComponentType_Pipe_Button_Label"));
      sinkButton = new JRadioButton(editor.resources.getString("ConfirmComponentType_Sink_Button_Label"));
      buttonGroup = new ButtonGroup();
      buttonGroup.add(sourceButton);
      buttonGroup.add(pipeButton);
      buttonGroup.add(sinkButton);

      // Create a panel with its layout manager.
      GridBagLayout gbl = new GridBagLayout();
      // Rows 0 to 4 hold the five labels, each spanning three columns; row 5 holds the three radio
      // buttons side by side.
      GridBagConstraints gbc = new GridBagConstraints();
      JPanel componentEntryPanel = new JPanel();
      componentEntryPanel.setBorder(new TitledBorder(editor.resources.getString("ConfirmComponentType_Title")));
      componentEntryPanel.setLayout(gbl);

      // Start laying out the GUI.
      gbc.gridx = 0; gbc.gridy = 0; gbc.gridwidth = 3;
      gbc.ipady = 4;
      gbc.anchor = GridBagConstraints.WEST;
      gbl.setConstraints(componentLabel, gbc);
      componentEntryPanel.add(componentLabel);
      gbc.gridx = 0; gbc.gridy = 1; gbc.gridwidth = 3;
      gbc.ipady = 4;
      gbc.anchor = GridBagConstraints.WEST;
      gbl.setConstraints(classLabel, gbc);
      componentEntryPanel.add(classLabel);
      gbc.gridx = 0; gbc.gridy = 2; gbc.gridwidth = 3;
      gbc.ipady = 4;
      gbc.anchor = GridBagConstraints.WEST;
      gbl.setConstraints(errorLabel, gbc);
      componentEntryPanel.add(errorLabel);
      gbc.gridx = 0; gbc.gridy = 3; gbc.gridwidth = 3;
      gbc.ipady = 4;
      gbc.anchor = GridBagConstraints.WEST;
      gbl.setConstraints(guessLabel, gbc);
      componentEntryPanel.add(guessLabel);
      gbc.gridx = 0; gbc.gridy = 4; gbc.gridwidth = 3;
      gbc.ipady = 4;
      gbc.anchor = GridBagConstraints.WEST;
      gbl.setConstraints(confirmLabel, gbc);
      componentEntryPanel.add(confirmLabel);

      // ipady is reset, so only the label rows get the extra vertical padding.
      gbc.gridx = 0; gbc.gridy = 5; gbc.gridwidth = 1;
      gbc.ipady = 0;
      gbc.anchor = GridBagConstraints.WEST;
      gbl.setConstraints(sourceButton, gbc);
      componentEntryPanel.add(sourceButton);
      gbc.gridx = 1; gbc.gridy = 5; gbc.gridwidth = 1;
      gbc.ipady = 0;
      gbc.anchor = GridBagConstraints.WEST;
      gbl.setConstraints(pipeButton, gbc);
      componentEntryPanel.add(pipeButton);
      gbc.gridx = 2; gbc.gridy = 5; gbc.gridwidth = 1;
      gbc.ipady = 0;
      gbc.anchor = GridBagConstraints.WEST;
      gbl.setConstraints(sinkButton, gbc);
      componentEntryPanel.add(sinkButton);

      // Add the panel to the contentPane.
      contentPane.add(componentEntryPanel, BorderLayout.NORTH);

      // Create and add buttons for the contentPane.
      Container buttonPanel = new JPanel();
      okButton = new JButton(editor.resources.getString("ConfirmComponentType_OK_Button_Label"));
      okButton.setToolTipText(editor.resources.getString("ConfirmComponentType_OK_Button_Tooltip"));
      // actionPerformed matches this command string.
      okButton.setActionCommand("OK");
      buttonPanel.add(gui.okButton);
      contentPane.add(buttonPanel, BorderLayout.SOUTH);

      // Register the listeners for the buttons.
      gui.dialogWindow.addWindowListener(this);
      okButton.addActionListener(this);

      // Adjust to pack everything in nice and neat.
      gui.dialogWindow.pack();
    }

    /**
     * Example: with type 14 the Pipe button is preselected, so 3 comes back unless the user picks
     * another button; the passed type is returned only when no button is selected.
     */
    protected int confirmComponentType(String name, String classname, String error, int type, boolean fromLinks) {
      editor.getHelp().hideAbout(null);
      updateDialog(name, classname, error, type, fromLinks);
      showDialog();
      if(gui.sourceButton.isSelected()) {
        return 2;
      } else if(gui.pipeButton.isSelected()) {
        return 3;
      } else if(gui.sinkButton.isSelected()) {
        return 1;
      } else {
        return type;
      }
    }

    /**
     * The guess text is put together from resource fragments, and fromLinks picks whether it cites
     * the adaptor links or the class name.
     */
    protected void updateDialog(String name, String classname, String error, int type, boolean fromLinks) {
      String guess = null;
      if(type == 14) {
        guess = editor.resources.getString("Unable_to_guess_whether_component_is_Source,_Sink_or_Pipe");
        gui.pipeButton.setSelected(true);
      } else {
        guess = editor.resources.getString(fromLinks ? "Based_on_adaptor_links," :"Based_on_the_class_name,");
        guess += editor.resources.getString("_the_component_appears_intended_to_be_a_");
        switch(type) {
          case 3:
            guess += editor.resources.getString("ConfirmComponentType_Pipe_Button_Label");
            gui.pipeButton.setSelected(true);
            break;
          case 2:
            guess += editor.resources.getString("ConfirmComponentType_Source_Button_Label");
            gui.sourceButton.setSelected(true);
            break;
          case 1:
            guess += editor.resources.getString("ConfirmComponentType_Sink_Button_Label");
            gui.sinkButton.setSelected(true);
            break;
        }
      }
      gui.componentLabel.setText(editor.resources.getString("Component:_")+name);
      gui.classLabel.setText(editor.resources.getString("Class:_")+classname);
      gui.errorLabel.setText(error);
      gui.guessLabel.setText(guess);
      // Packs again so the dialog resizes to the new label texts.
      gui.dialogWindow.pack();
    }

    protected void showDialog() {
      Dimension containerSize = editor.getMainWindow().getSize();
      Dimension dialogSize = gui.dialogWindow.getSize();
      Point location = new Point();
      // Uses only the main window's size, not its position. Example: an 800x600 window and a
      // 300x200 dialog give location (250, 200).
      location.x = (containerSize.width / 2) - (dialogSize.width / 2);
      location.y = (containerSize.height / 2) - (dialogSize.height / 2);
      gui.dialogWindow.setLocation(location);
      gui.dialogWindow.setResizable(false);
      // Blocks here until hideDialog runs or the window is closed.
      gui.dialogWindow.show();
    }

    protected void hideDialog() {
      gui.dialogWindow.setVisible(false);
    }

    protected void apply() {
      // Do nothing.
    }

    protected void dismiss() {
      hideDialog();
    }

    // Implementation of java.awt.event.WindowListener
    public void windowOpened(WindowEvent evt) {
      // Puts focus on OK, so the user can accept the preselected type at once.
      gui.okButton.requestFocus();
    }
    /**
     * With JDialog's default close operation the window is simply hidden, so the current radio
     * selection is returned as if OK had been pressed.
     */
    public void windowClosing(WindowEvent evt) {
      // do nothing
    }
    public void windowClosed(WindowEvent evt) {
      // do nothing
    }
    public void windowIconified(WindowEvent evt) {
      // do nothing
    }
    public void windowDeiconified(WindowEvent evt) {
      // do nothing
    }
    public void windowActivated(WindowEvent evt) {
      // do nothing
    }
    public void windowDeactivated(WindowEvent evt) {
      // do nothing
    }

    // implementation of java.awt.event.ActionListener
    public void actionPerformed(ActionEvent evt) {
      String command = evt.getActionCommand();
      // Only "OK" is handled: apply does nothing, and dismiss hides the dialog, which lets the
      // blocked show() return.
      if (command.equals("OK"))
      {
        apply();
        dismiss();
        return;
      }
    }

  }

}
