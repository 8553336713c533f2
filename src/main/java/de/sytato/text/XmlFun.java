package de.sytato.text;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * static helper functions for xml dom
 */
public final class XmlFun {
  /**
   * get text of element this pose with GetElementsByTagName
   *
   * @param root root element
   * @param tag tag to do look for, e.g. name
   * @return a String
   */
  public static final String getText(Element root, String tag) {
    // This uses the first descendant with that tag in document order, and returns null when none
    // matches.
    NodeList list = root.getElementsByTagName(tag);

    if (list.getLength() > 0) {
      return getText(list.item(0));
    } else {
      return null;
    }
  }

  /**
   * get text of Node n
   *
   * @param n Node whose text to get
   * @return a String
   */
  public static final String getText(Node n) {
    if (n == null) {
      return null;
    }

    // An element with no children gives null, not an empty string.
    if (n.getFirstChild() == null) {
      return null;
    }

    // Only the first child's value is returned. When that child is an element, DOM getNodeValue
    // gives null.
    return n.getFirstChild().getNodeValue();
  }

  /**
   *this pose with GetElementsByTagName return element
   *
   * @param root root element
   * @param tag tag to do look for, e.g. name
   * @return a Element
   */
  public static final Element getElement(Element root, String tag) {
    NodeList list = root.getElementsByTagName(tag);

    if (list.getLength() > 0) {
      Node n = list.item(0);

      if (n instanceof Element) {
        return (Element) n;
      }

      return null;
    } else {
      return null;
    }
  }
}
