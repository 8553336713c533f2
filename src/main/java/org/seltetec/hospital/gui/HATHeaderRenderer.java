/*
 * Draws table column headings as centred, opaque labels on the application colour with an etched
 * border, in a bold form of the table's font; the editable attributes frame gives every column a
 * new one each time it sets a table model.
 */
package org.seltetec.hospital.gui;

import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

import org.seltetec.hospital.HATConstants;

/**
 * Renderer for the table headings.
 *
 */
public class HATHeaderRenderer extends JLabel implements TableCellRenderer, HATConstants {

  public HATHeaderRenderer() {

    setOpaque(true);
    setBackground(HAT_COLOUR_APPLICATION);
    setBorder(BorderFactory.createEtchedBorder());
    setHorizontalAlignment(SwingConstants.CENTER);
  }

  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                 boolean hasFocus, int row, int column) {
    // Inherit the font from the source table.
    setFont(table.getFont().deriveFont(Font.BOLD));

    // A null heading keeps whatever text this label last showed.
    if (value != null) {
      setText(value.toString());
    }

    // The same label is returned on every call.
    return this;
  }
}
