/*
 * Runs the handler that belongs to a menu label. An action built with a payload panel calls that
 * panel's methods, and one built with a frame calls the frame's methods or two static HATFrame
 * methods. The label given to the constructor is stored as the Action's NAME and read back on each
 * event. The case strings must therefore match the labels exactly, and an unknown label does
 * nothing.
 */
package org.seltetec.hospital.listeners;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.seltetec.hospital.gui.HATFrame;
import org.seltetec.hospital.gui.HATPayloadPanel;

/**
 * A menu action named by its label, which runs the frame's or the payload panel's handler for that
 * label. Being an Action, one instance can sit in the menu bar and in popup menus at once, and
 * setEnabled applies to all of them.
 */
public class HATMenuActionListener extends AbstractAction
{
 private HATFrame _frame = null;
 private HATPayloadPanel _panel = null;

 public HATMenuActionListener(HATFrame frame, String label)
  {
   super(label);
   _frame = frame;
  }

 public HATMenuActionListener(HATPayloadPanel panel, String label)
  {
   super(label);
   _panel = panel;
  }

 public void actionPerformed(ActionEvent e)
  {
   // The label is read at event time, so a later change to NAME through setValue also changes
   // which handler runs.
   String label = (String)getValue(NAME);
   // An action made with the frame constructor has _panel null, so it skips this block and falls
   // through to the frame switch.
   if(_panel != null)
    {
     switch(label)
      {
       case "Save Payload": _panel.jMenuPayloadSave_actionPerformed(e); break;
       case "Add Attribute": _panel.addAttribute(); break;
       case "Edit Attribute": _panel.editAttribute(); break;
       case "Remove Attribute": _panel.removeAttribute(); break;
       case "Add DataObject": _panel.addDataObject(); break;
       case "Remove DataObject": _panel.removeDataObject(); break;
       default:
      }
     // Returning here keeps panel labels out of the frame switch, where _frame is null for a panel
     // action.
     return;
    }
   switch(label)
    {
     case "Exit": _frame.exitApplication(); break;
     case "Load From Hospital": _frame.loadPatientsFromHospital(); break;
     // Refresh reaches the same method as Load From Hospital, passing true.
     case "Refresh": _frame.loadPatientsFromHospital(true); break;
     case "Choose Hospital": _frame.chooseHospital(); break;
     case "Clear Patient List": _frame.clearPatientList(); break;
     case "About": _frame.about(); break;
     case "Validate": _frame.validatePatient(); break;
     case "Validate + Discharge": _frame.validateAndDischargePatient(); break;
     case "Delete From Hospital": _frame.deletePatient(); break;
     case "Delete All Loaded Patients": _frame.deleteAllLoadedPatients(); break;
     case "Discharge": _frame.dischargePatient(); break;
     case "Reset Status / Admit": _frame.admitPatient(); break;
     case "Re-Admit": _frame.readmitPatient(); break;
     // These two cases call static methods, so they do not use _frame.
     case "User Roles": HATFrame.displayUserRolesFrame(); break;
     case "Editable Attributes": HATFrame.displayEditableAttributesFrame(); break;
     default:
    }
  }
}
