package org.seltetec.adaptor.editor;

/**
 * One property of a component: its owner, key, value, comment, status bits and tooltip.
 * Status bits: 1 mandatory, 2 deprecated, 4 user-added, 8 read-only, 16 default, 32 virtual.
 */
public class Property {
  private FrameworkComponent component;
  private String key;
  private Object value;
  private String comment;
  private int status;
  private String toolTipText;

  public Property(FrameworkComponent component, String key, Object value, String comment, int status, String toolTipText) {
    this.component = component;
    this.key = key;
    this.value = value;
    this.comment = comment;
    this.status = status;
    this.toolTipText = toolTipText;
  }

  public FrameworkComponent getComponent() { return component; }
  public String getKey() { return key; }
  public Object getValue() { return value; }
  public String getComment() { return comment; }
  public int getStatus() { return status; }
  public String getToolTipText() { return toolTipText; }
  public void setToolTipText(String toolTipText) { this.toolTipText = toolTipText; }
  public boolean isReadOnly() { return (status & 8) == 8; }
}
