package org.seltetec.hospital.listeners;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

/**
 * Copies what is typed in one text field into another, e.g. the login user into the database user.
 */
public class HATKeyListener extends KeyAdapter
{
 private JTextField _source;
 private JTextField _target;

 public HATKeyListener(JTextField source, JTextField target)
  {
   _source = source;
   _target = target;
  }

 public void keyReleased(KeyEvent e)
  {
   _target.setText(_source.getText());
  }
}
