// Stand-in for the Microsoft VM's XML object model: an element over a DOM element.
package com.ms.xml.om;

import org.w3c.dom.Node;

public class Element {
    final org.w3c.dom.Element m_node;

    Element(org.w3c.dom.Element node) {
        m_node = node;
    }

    public Object getAttribute(String name) {
        return m_node.hasAttribute(name) ? m_node.getAttribute(name) : null;
    }

    public ElementCollection getChildren() {
        return new ElementCollection(this, null, 0);
    }

    public String getText() {
        StringBuffer sb = new StringBuffer();
        for (Node n = m_node.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE)
                sb.append(n.getNodeValue());
        }
        return sb.toString();
    }
}
