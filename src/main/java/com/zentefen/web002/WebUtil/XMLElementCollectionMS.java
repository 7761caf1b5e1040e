/*
 * Adapts a Microsoft XML element collection to the common collection interface, wrapping children
 * on demand. A null backing collection yields length zero and null children.
 */
package com.zentefen.web002.WebUtil;

import com.ms.xml.om.Element;
import com.ms.xml.om.ElementCollection;

public class XMLElementCollectionMS implements XMLElementCollection {

  public XMLElement getChild(int index) {
    XMLElementMS result = null;
    if (m_ec != null) {
      Element elem = m_ec.getChild(index);
      if (elem != null) {
        // A fresh wrapper is created on each call.
        result = new XMLElementMS(elem);
      }
    }
    return result;
  }

  ElementCollection m_ec;

  XMLElementCollectionMS(ElementCollection ec) {
    m_ec = ec;
  }

  public int getLength() {
    int result = 0;
    if (m_ec != null) {
      result = m_ec.getLength();
    }
    return result;
  }
}
