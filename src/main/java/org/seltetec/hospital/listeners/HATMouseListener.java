package org.seltetec.hospital.listeners;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import org.seltetec.hospital.gui.HATPayloadPanel;
import org.seltetec.hospital.gui.HATPopupMenu;

/**
 * Shows a popup menu on the platform's popup trigger. With a payload panel it also hands clicks on
 * its DataObject list (source 0) and double-clicks on its attribute table (source 1) to the panel.
 */
public class HATMouseListener extends MouseAdapter
{
 private HATPayloadPanel _panel = null;
 private HATPopupMenu _popup;
 private int _source = -1;

 public HATMouseListener(HATPopupMenu popup)
  {
   _popup = popup;
  }

 public HATMouseListener(HATPayloadPanel panel, HATPopupMenu popup, int source)
  {
   _panel = panel;
   _popup = popup;
   _source = source;
  }

 public void mousePressed(MouseEvent e)
  {
   showPopup(e);
  }

 public void mouseReleased(MouseEvent e)
  {
   showPopup(e);
  }

 public void mouseClicked(MouseEvent e)
  {
   if(_panel == null || e.isPopupTrigger()) return;
   if(_source == 0) _panel.listClicked(e);
   else if(_source == 1 && e.getClickCount() == 2) _panel.attributeTableClicked(e);
  }

 private void showPopup(MouseEvent e)
  {
   if(_popup != null && e.isPopupTrigger()) _popup.show(e.getComponent(), e.getX(), e.getY());
  }
}
