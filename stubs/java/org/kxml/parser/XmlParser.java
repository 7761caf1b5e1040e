// Stand-in for kXML 1: the parser over a character stream. It parses with the JDK's XML parser.
package org.kxml.parser;

import java.io.IOException;
import java.io.Reader;
import javax.xml.parsers.DocumentBuilderFactory;
import org.xml.sax.InputSource;

public class XmlParser {
    private final Reader m_reader;

    public XmlParser(Reader reader) throws IOException {
        m_reader = reader;
    }

    /** The whole document as a DOM tree. */
    public org.w3c.dom.Element parseRoot() throws IOException {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            return f.newDocumentBuilder().parse(new InputSource(m_reader)).getDocumentElement();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }
}
