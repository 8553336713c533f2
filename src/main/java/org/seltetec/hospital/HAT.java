package org.seltetec.hospital;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.seltetec.hospital.gui.HATFrame;

/**
 * Starts the Hospital Administration Tool: java org.seltetec.hospital.HAT [properties file].
 * The properties file names the hospitals (databases) to choose from and holds the log4j settings.
 */
public class HAT implements HATConstants
{
 static Logger log = Logger.getLogger(HAT.class.getName());

 /** The properties file used when none is named on the command line */
 private static String _propsFileName = "HAT.properties";

 /** The main frame, once built */
 private static HATFrame _frame = null;

 public static void main(String[] args)
  {
   if(args.length > 0) _propsFileName = args[0];
   Properties props = new Properties();
   try(FileInputStream in = new FileInputStream(_propsFileName))
    {
     props.load(in);
    }
   catch(IOException e)
    {
     System.err.println("Unable to read the properties file " + _propsFileName + ": " + e.getMessage());
     stopApplication(-1);
    }
   PropertyConfigurator.configure(props);
   log.info("Starting HAT with " + _propsFileName);
   _frame = new HATFrame(props);
   centreWindow(_frame);
  }

 public static String getPropsFileName()
  {
   return _propsFileName;
  }

 /**
  * Centres the window on the screen and shows it (a modal dialog returns once it is closed).
  */
 public static void centreWindow(Window window)
  {
   Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
   Dimension size = window.getSize();
   window.setLocation(Math.max(0, (screen.width - size.width) / 2), Math.max(0, (screen.height - size.height) / 2));
   window.setVisible(true);
  }

 /**
  * Stops the loading and closes the database of the main frame, if it is built, and exits.
  */
 public static void stopApplication(int code)
  {
   log.info("Stopping HAT: " + code);
   if(_frame != null) _frame.terminate();
   System.exit(code);
  }
}
