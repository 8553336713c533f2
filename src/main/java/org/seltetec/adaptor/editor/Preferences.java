package org.seltetec.adaptor.editor;

import java.awt.Color;
import java.awt.Font;
import java.io.File;

/**
 * The editor's settings. <code>defaults</code> holds the built-in values and
 * <code>current</code> the values in use; both exist from class load on.
 * The runner defaults start the adaptor runtime's Controller with the running JVM and
 * the editor's own class path, passing the saved properties path and the adaptor name.
 */
public class Preferences {

  public static Preferences defaults = new Preferences();
  public static Preferences current = new Preferences();

  public boolean debug = false;
  public boolean showObjectIds = false;
  public boolean showDeprecatedProperties = false;
  public boolean showDefaultValues = true;
  public boolean showUnsetProperties = true;
  public boolean saveExplicitlySetDefaults = false;
  public boolean saveAsXML = false;
  public boolean saveUnsetProperties = false;
  public boolean saveDefaultValues = false;
  public boolean saveToolTipsInComments = false;
  public boolean skipClassValidationChecks = false;
  public boolean enableUserComments = true;
  public boolean javaClassParametersPropertiesPath = true;
  public boolean javaClassParametersAdaptorName = true;

  public String javaCmd = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
  public String javaOptions = "";
  public String javaClasspath = System.getProperty("java.class.path");
  public String javaMainClass = "org.seltetec.adaptor.Controller";
  public String javaClassParameters = "";
  public String javaWorkingDir = null;

  public Color componentCheckColor = Color.red;
  public Color commentForeground = Color.darkGray;
  public Color propertyForegroundMandatory = Color.blue;
  public Color propertyForegroundOptional = Color.black;
  public Color propertyForegroundUserAdded = new Color(0, 128, 0);
  public Color propertyBackgroundDefault = Color.white;
  public Color propertyBackgroundDeprecated = new Color(240, 240, 240);
  public Color propertyBackgroundReserved = new Color(224, 224, 255);
  public Color propertyBackgroundSelected = new Color(255, 255, 192);

  public Font commentFont = new Font("Dialog", Font.ITALIC, 12);
  public Font propertyFont = new Font("Dialog", Font.PLAIN, 12);
}
