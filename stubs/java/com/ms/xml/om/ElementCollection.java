// Stand-in for the Microsoft VM's XML object model: the child elements of an element,
// all of them or those of one name.
package com.ms.xml.om;

import java.util.Vector;
import com.ms.xml.util.Name;
import org.w3c.dom.Node;

public class ElementCollection {
    private final Vector m_items = new Vector();

    public ElementCollection(Element root, Name tag, int type) {
        for (Node n = root.m_node.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof org.w3c.dom.Element && (tag == null || n.getNodeName().equalsIgnoreCase(tag.toString())))
                m_items.addElement(new Element((org.w3c.dom.Element) n));
        }
    }

    private ElementCollection() {
    }

    /** One element of that name, a collection when there are several, or null. */
    public Object item(String name) {
        ElementCollection found = new ElementCollection();
        for (int i = 0; i < m_items.size(); i++) {
            Element e = (Element) m_items.elementAt(i);
            if (e.m_node.getNodeName().equalsIgnoreCase(name))
                found.m_items.addElement(e);
        }
        if (found.getLength() == 0)
            return null;
        return found.getLength() == 1 ? found.getChild(0) : found;
    }

    public Element getChild(int index) {
        return index >= 0 && index < m_items.size() ? (Element) m_items.elementAt(index) : null;
    }

    public int getLength() {
        return m_items.size();
    }
}
