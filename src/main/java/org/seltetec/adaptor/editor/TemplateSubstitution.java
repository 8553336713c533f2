package org.seltetec.adaptor.editor;

/**
 * The result of substituting a value into a template: the text before the template,
 * the substituted part and the text after it.
 */
public class TemplateSubstitution {
  String header;
  String substitute;
  String trailer;

  public TemplateSubstitution(String header, String substitute, String trailer) {
    this.header = header;
    this.substitute = substitute;
    this.trailer = trailer;
  }
}
