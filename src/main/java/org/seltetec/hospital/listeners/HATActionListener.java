package org.seltetec.hospital.listeners;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.seltetec.hospital.gui.HATLoginDialog;

/**
 * Hands the login dialog's button and combo box events to the dialog:
 * 0 OK, 1 Cancel, 2 Connection Test, 3 hospital chosen.
 */
public class HATActionListener implements ActionListener
{
 private HATLoginDialog _dialog;
 private int _action;

 public HATActionListener(HATLoginDialog dialog, int action)
  {
   _dialog = dialog;
   _action = action;
  }

 public void actionPerformed(ActionEvent e)
  {
   switch(_action)
    {
     case 0: _dialog.okButtonPressed(); break;
     case 1: _dialog.cancelButtonPressed(); break;
     case 2: _dialog.testButtonPressed(); break;
     case 3: _dialog.hospitalComboBoxChanged(); break;
     default:
    }
  }
}
