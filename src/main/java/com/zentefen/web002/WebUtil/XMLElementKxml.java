/*
 * Implements the XML element wrapper on top of the kxml parser. The static openXML fetches the
 * file from the media directory under the applet's code base, parses it into a kxml Document and
 * wraps its root. Child lookups scan the child nodes and wrap the kxml elements they find,
 * matching element names without regard to case.
 */
package com.zentefen.web002.WebUtil;

import java.applet.Applet;
import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Vector;

import org.kxml.Attribute;
import org.kxml.kdom.Document;
import org.kxml.kdom.Element;
import org.kxml.parser.XmlParser;

public class XMLElementKxml extends XMLElement {

  Element m_element;

  public String getAttribute(String name) {
    String result = null;
    if (m_element != null) {
      Attribute attr = m_element.getAttribute(name);
      if (attr != null) {
        result = attr.getValue();
      }
    }
    return result;
  }

  XMLElementKxml(Element elem) {
    m_element = elem;
  }

  public XMLElement getSubElem(String name) {
    XMLElementKxml result = null;
    if (m_element != null) {
      for (int i = 0; i < m_element.getChildCount(); ++i) {
        Object nd = m_element.getChild(i);
        if (nd instanceof Element) {
          Element tempElement = (Element) nd;
          // Only element children count; text and other nodes are skipped, and the first
          // case-insensitive name match is returned.
          if (tempElement.getName().toLowerCase().equals(name.toLowerCase())) {
            return new XMLElementKxml(tempElement);
          }
        }
      }
    }
    return result;
  }

  public static XMLElement openXML(Applet applet, String xmlPath) {
    XMLElement result = null;
    // Each fallback runs only when the previous attempt threw IOException; any other failure has
    // already returned null, which ends the sequence.
    try {
      //I guess it is ascii
      result = openXML(applet, xmlPath, "US-ASCII");
    } catch (IOException e) {
      try {
        //Try UTF16
        result = openXML(applet, xmlPath, "UTF16");
      } catch (IOException e2) {
        // Example: actions.xml becomes actions8.xml for this last attempt; if that also fails, the
        // IOException is dropped and null is returned.
        try {
          //Try UTF8 in the "8.xml" variant of the file
          result = openXML(applet, getXmlName(xmlPath, "UTF8"), "UTF8");
        } catch (IOException e3) {
        }
      }
    }

    return result;
  }

  private static XMLElement openXML(Applet applet, String xmlPath, String encoding) throws IOException {
    if ((applet == null) || (xmlPath == null)) {
      return null;
    }//if

    InputStream is = null;
    InputStreamReader stm = null;
    FilterInputStream bis = null;
    // The path is resolved relative to the media directory derived from the applet's code base.
    try {
      is = new URL(TWebUtil.getCurMediaDir(applet.getCodeBase()), xmlPath).openConnection().getInputStream();
      bis = new BufferedInputStream(is);

      stm = new InputStreamReader(bis, encoding);
      XmlParser kp = new XmlParser(stm);
      Document doc = new Document();
      doc.parse(kp);
      return new XMLElementKxml(doc.getRootElement());
    } catch (Throwable t) {
      // IOExceptions are rethrown so the caller can retry with another encoding; other throwables
      // end here with null.
      TDebugOut.println(1, "XML: Failed to load XML File (by kxml), Exception=" + t.getClass().getName() + "encoding=" + encoding);
      // A missing file is logged without a stack trace.
      if (!(t instanceof FileNotFoundException)) {
        t.printStackTrace();
      }
      if (t instanceof IOException) {
        throw (IOException) t;
      }
      return null;
    } finally {
      // Streams are closed outermost first, each in its own try, so one failed close does not skip
      // the others.
      try {
        if (stm != null) {
          stm.close();
        }
      } catch (IOException ioe) {
      }
      try {
        if (bis != null) {
          bis.close();
        }
      } catch (IOException ioe) {
      }
      try {
        if (is != null) {
          is.close();
        }
      } catch (IOException ioe) {
      }
    }
  }

  public static String getXmlName(String xmlPath, String encoding) {
    // Renaming happens only for a UTF8 encoding and a case-insensitive .xml suffix. For example,
    // data/A.XML becomes data/A8.xml; anything else is returned unchanged.
    if (encoding != null && xmlPath != null && encoding.compareTo("UTF8") == 0 && xmlPath.toLowerCase().endsWith(".xml")) {
      String base = xmlPath.substring(0, xmlPath.length() - 4);
      base += "8.xml";
      return base;
    }
    return xmlPath;
  }

  public XMLElementCollection getSubElemList(String name) {
    // Always returns a collection, never null: it is empty when nothing matches or the element is
    // null.
    Vector resultList = new Vector();
    if (m_element != null) {
      for (int i = 0; i < m_element.getChildCount(); ++i) {
        Object nd = m_element.getChild(i);
        if (nd instanceof Element) {
          Element tempElement = (Element) nd;
          if (tempElement.getName().toLowerCase().equals(name.toLowerCase())) {
            resultList.addElement(new XMLElementKxml(tempElement));
          }
        }
      }
    }
    return new XMLElementCollectionKxml(resultList);
  }

  public String getText() {
    String result = null;
    // Exceptions from kxml text extraction are swallowed and give null.
    try {
      if (m_element != null) {
        result = m_element.getText();
      }
    } catch (Exception e) {
    }
    return result;
  }
}
