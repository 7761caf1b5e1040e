// Stand-in for kXML 1: a parsed document.
package org.kxml.kdom;

import java.io.IOException;
import org.kxml.parser.XmlParser;

public class Document {
    private Element m_root;

    public void parse(XmlParser parser) throws IOException {
        m_root = new Element(parser.parseRoot());
    }

    public Element getRootElement() {
        return m_root;
    }
}
