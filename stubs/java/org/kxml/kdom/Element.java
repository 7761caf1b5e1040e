// Stand-in for kXML 1: an element whose children are Elements and Strings (text), as in kXML.
package org.kxml.kdom;

import java.util.Vector;
import org.kxml.Attribute;
import org.w3c.dom.Node;

public class Element {
    private final org.w3c.dom.Element m_node;
    private final Vector m_children = new Vector();

    Element(org.w3c.dom.Element node) {
        m_node = node;
        for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof org.w3c.dom.Element)
                m_children.addElement(new Element((org.w3c.dom.Element) n));
            else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE)
                m_children.addElement(n.getNodeValue());
        }
    }

    public String getName() {
        return m_node.getTagName();
    }

    /** Case-sensitive, as in kXML; null when absent. */
    public Attribute getAttribute(String name) {
        return m_node.hasAttribute(name) ? new Attribute(name, m_node.getAttribute(name)) : null;
    }

    public int getChildCount() {
        return m_children.size();
    }

    public Object getChild(int index) {
        return m_children.elementAt(index);
    }

    /** The text of a text-only element; mixed content is an error, as in kXML. */
    public String getText() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < m_children.size(); i++) {
            Object c = m_children.elementAt(i);
            if (c instanceof Element)
                throw new RuntimeException("not text-only: " + getName());
            sb.append(c);
        }
        return sb.toString();
    }
}
