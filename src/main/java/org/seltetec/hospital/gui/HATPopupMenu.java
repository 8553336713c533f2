package org.seltetec.hospital.gui;

import javax.swing.JPopupMenu;

import org.seltetec.hospital.HATConstants;

/**
 * The context menus: type 0 holds the payload panel's actions, type 1 (patient list) and type 2
 * (patient details) the Patient menu's actions. The items share their actions, and so their
 * enabled state, with the menus they come from.
 */
public class HATPopupMenu extends JPopupMenu implements HATConstants
{
 public HATPopupMenu(int type)
  {
   setBackground(HAT_COLOUR_APPLICATION);
   if(type == 0)
    {
     add(HATPayloadPanel.GUI_MENU_PAYLOAD_SAVE);
     addSeparator();
     add(HATPayloadPanel.GUI_MENU_DATAOBJECT_ADD);
     add(HATPayloadPanel.GUI_MENU_DATAOBJECT_REMOVE);
     addSeparator();
     add(HATPayloadPanel.GUI_MENU_ATTRIBUTE_ADD);
     add(HATPayloadPanel.GUI_MENU_ATTRIBUTE_EDIT);
     add(HATPayloadPanel.GUI_MENU_ATTRIBUTE_REMOVE);
    }
   else
    {
     add(HATFrame.GUI_MENU_PATIENT_VALIDATE);
     add(HATFrame.GUI_MENU_PATIENT_VALIDATEDISCHARGE);
     addSeparator();
     add(HATFrame.GUI_MENU_PATIENT_DELETEFROMHOSPITAL);
     addSeparator();
     add(HATFrame.GUI_MENU_PATIENT_DISCHARGE);
     add(HATFrame.GUI_MENU_PATIENT_ADMIT);
     add(HATFrame.GUI_MENU_PATIENT_READMIT);
    }
  }
}
