package org.seltetec.adaptor.editor;

/**
 * Records one template expansion: the template entry, the key that triggered it, the
 * key it produced, the value used, the expanded prefix and the position of its last dot.
 */
public class TemplateInfo {
  String entry;
  String key;
  String newKey;
  String value;
  String prefix;
  int lastdot;

  public TemplateInfo(String entry, String key, String newKey, String value, String prefix, int lastdot) {
    this.entry = entry;
    this.key = key;
    this.newKey = newKey;
    this.value = value;
    this.prefix = prefix;
    this.lastdot = lastdot;
  }

  public TemplateInfo(TemplateInfo source) {
    this(source.entry, source.key, source.newKey, source.value, source.prefix, source.lastdot);
  }
}
