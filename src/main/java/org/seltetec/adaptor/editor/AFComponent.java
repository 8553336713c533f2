/*
 * Draws one component as a bordered box: the icon at the top left, the component's name on the
 * first text line and its menu name in comment colour on the second. The box is sized from the
 * property font, so both lines fit beside the icon. The fill marks whether the owning canvas has
 * it selected, and the border marks whether it passes all consistency checks.
 */
package org.seltetec.adaptor.editor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * The box that shows a framework component on the adaptor canvas; also the user object of
 * the palette tree's leaves. A click selects the component.
 */
public class AFComponent extends JComponent {

  private AFEditor editor;
  private AFContainer container;
  private FrameworkComponent frameworkComponent;

  public AFComponent(AFEditor editor, AFContainer container, FrameworkComponent frameworkComponent) {
    this.editor = editor;
    this.container = container;
    this.frameworkComponent = frameworkComponent;
    String tip = frameworkComponent.getComponentToolTipText();
    // An empty or missing tool tip falls back to the menu name.
    setToolTipText(tip == null || tip.length() == 0 ? frameworkComponent.getMenuName() : tip);
    addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        // Palette leaves have no container, so a click on them selects nothing.
        if (AFComponent.this.container != null) {
          AFComponent.this.container.setSelected(AFComponent.this.frameworkComponent);
        }
      }
    });
  }

  public FrameworkComponent getFrameworkComponent() {
    return frameworkComponent;
  }

  public Dimension getPreferredSize() {
    FontMetrics fm = getFontMetrics(Preferences.current.propertyFont);
    int w = Math.max(fm.stringWidth(String.valueOf(frameworkComponent.getName())),
                     fm.stringWidth(String.valueOf(frameworkComponent.getMenuName())));
    // Text starts at x = 26 after the icon, so 34 leaves 8 pixels on the right; the height is two
    // text lines plus 4 pixels above and below. For example, a name 60 wide and a menu name 80
    // wide give a box 114 wide.
    return new Dimension(w + 34, 2 * fm.getHeight() + 8);
  }

  protected void paintComponent(Graphics g) {
    boolean selected = container != null && container.getSelected() == frameworkComponent;
    g.setColor(selected ? Preferences.current.propertyBackgroundSelected : Preferences.current.propertyBackgroundDefault);
    // The minus one keeps the border drawn next inside the component's bounds.
    g.fillRect(0, 0, getWidth() - 1, getHeight() - 1);
    g.setColor(frameworkComponent.passAllConsistencyChecks() ? Color.black : Preferences.current.componentCheckColor);
    g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
    Icon icon = editor.getFrameworkComponentIcon(frameworkComponent, false, false);
    if (icon != null) icon.paintIcon(this, g, 4, 4);
    g.setFont(Preferences.current.propertyFont);
    FontMetrics fm = g.getFontMetrics();
    // String.valueOf prints "null" for a missing name instead of throwing.
    g.drawString(String.valueOf(frameworkComponent.getName()), 26, 4 + fm.getAscent());
    g.setColor(Preferences.current.commentForeground);
    g.drawString(String.valueOf(frameworkComponent.getMenuName()), 26, 4 + fm.getHeight() + fm.getAscent());
  }

  /**
   * The palette tree shows this text as the leaf label.
   */
  public String toString() {
    return frameworkComponent.getMenuName();
  }
}
