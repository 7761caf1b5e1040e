/*
 * Adapts a W3C DOM NodeList to the common collection interface. Each getChild call wraps the node
 * in a new XMLElementSun, and a null list reads as empty.
 */
package com.zentefen.web002.WebUtil;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLElementCollectionSun implements XMLElementCollection {

  public XMLElement getChild(int index) {
    XMLElementSun result = null;
    if (m_nl != null) {
      Node nd = m_nl.item(index);
      if (nd != null) {
        result = new XMLElementSun(nd);
      }
    }
    return result;
  }

  NodeList m_nl;

  XMLElementCollectionSun(NodeList nl) {
    m_nl = nl;
  }

  public int getLength() {
    int result = 0;
    if (m_nl != null) {
      result = m_nl.getLength();
    }
    return result;
  }
}
