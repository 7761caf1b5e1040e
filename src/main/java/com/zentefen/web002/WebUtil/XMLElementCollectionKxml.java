/*
 * Wraps a Vector of already-wrapped kxml elements as an indexed collection; a null Vector behaves
 * as empty.
 */
package com.zentefen.web002.WebUtil;

import java.util.Vector;

public class XMLElementCollectionKxml implements XMLElementCollection {

  public XMLElement getChild(int index) {
    if (m_elementCollection == null) {
      return null;
    } else {
      // Out-of-range indices give null rather than an exception from the Vector.
      if (index < 0 || index >= this.getLength()) {
        return null;
      }
    }

    return (XMLElement) m_elementCollection.elementAt(index);
  }
  Vector m_elementCollection;

  XMLElementCollectionKxml(Vector elemCol) {
    m_elementCollection = elemCol;
  }

  public int getLength() {
    if (m_elementCollection == null) {
      return 0;
    }
    return m_elementCollection.size();
  }
}
