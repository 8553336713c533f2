package org.seltetec.hospital.plugins;

import java.util.Properties;

import javax.swing.JMenuBar;

import org.seltetec.hospital.gui.HATFrame;
import org.seltetec.hospital.gui.HATPatientPanel;
import org.seltetec.hospital.gui.HATPayloadPanel;

/**
 * An extension of the tool, named in the comma list of the property HAT.plugIn and created through
 * its no-argument constructor once the main frame is built.
 */
public interface HATPluginIF
{
 public void initialize(Properties props, JMenuBar menuBar, HATFrame frame, HATPatientPanel patientPanel, HATPayloadPanel payloadPanel);
}
