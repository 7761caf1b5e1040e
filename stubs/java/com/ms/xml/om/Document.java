// Stand-in for the Microsoft VM's XML object model (com.ms.xml.om), parsing with the JDK's parser.
package com.ms.xml.om;

import java.io.InputStream;
import javax.xml.parsers.DocumentBuilderFactory;

public class Document {
    private Element m_root;

    public void load(InputStream in) throws Exception {
        m_root = new Element(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement());
    }

    public Element getRoot() {
        return m_root;
    }
}
