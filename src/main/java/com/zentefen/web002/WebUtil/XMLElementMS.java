/*
 * Implements the XML element wrapper on the Microsoft XML object model. openXML downloads the file
 * relative to the applet's media directory with caching disabled, loads it into a Document and
 * wraps the root. A zero content length, any exception or a missing root each give null after a
 * log line.
 */
package com.zentefen.web002.WebUtil;

import com.ms.xml.om.Document;
import com.ms.xml.om.Element;
import com.ms.xml.om.ElementCollection;
import com.ms.xml.util.Name;

import java.applet.Applet;
import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class XMLElementMS extends XMLElement {

  Element m_element;

  public String getAttribute(String name) {
    String result = null;
    if (m_element != null) {
      // Attribute values come back as objects and are turned into strings with toString.
      Object obj = m_element.getAttribute(name);
      if (obj != null) {
        result = obj.toString();
      }
    }
    return result;
  }

  XMLElementMS(Element elem) {
    m_element = elem;
  }

  public XMLElement getSubElem(String name) {
    XMLElementMS result = null;
    if (m_element != null) {
      // The lookup may give either a single Element or an ElementCollection; in the second case
      // the first child is used.
      Object obj = m_element.getChildren().item(name);
      if (obj instanceof Element) {
        result = new XMLElementMS((Element) obj);
      } else if (obj instanceof ElementCollection) {
        result = new XMLElementMS(((ElementCollection) obj).getChild(0));
      }
    }
    return result;
  }

  public static XMLElement openXML(Applet applet, String xmlPath) {
    Document doc = new Document();
    // A null applet fails at getCodeBase and is caught like any other exception, returning null.
    try {
      URL url = new URL(TWebUtil.getCurMediaDir(applet.getCodeBase()), xmlPath);
      URLConnection connection = url.openConnection();
      connection.setUseCaches(false);

      boolean exception = false;
      InputStream is = null;
      FilterInputStream bis = null;

      // A zero length marks the file empty. The flag then skips reading, and the exception thrown
      // below lands in the catch, returning null.
      if (connection.getContentLength() == 0) {
        exception = true;
      }//if

      if (exception == false) {
        if ((is = connection.getInputStream()) == null) {
          exception = true;
        }//if
      }//if

      if (exception == false) {
        if ((bis = new BufferedInputStream(is)) == null) {
          exception = true;
        }//if
      }//if
      if (exception == false) {
        try {
          doc.load(is);
        } finally {
          bis.close();
          is.close();
        }
      }
      if (exception == true) {
        throw new Exception("XML: " + url + " is empty");
      }
    } catch (Exception e) {
      TDebugOut.println(1, "XML: Failed to load XML File (by MS)");
      return null;
    }

    Element elemBase = doc.getRoot();
    if (elemBase == null) {
      TDebugOut.println(1, "XML: Failed to get root for " + xmlPath);
      return null;
    }

    return new XMLElementMS(elemBase);
  }

  public XMLElementCollection getSubElemList(String name) {
    // Unlike XMLElementKxml, this builds a library collection from the element and the name
    // instead of scanning children here.
    ElementCollection resultList = new ElementCollection(m_element, Name.create(name), 0);
    return new XMLElementCollectionMS(resultList);
  }

  public String getText() {
    String result = null;
    if (m_element != null) {
      result = m_element.getText();
    }
    return result;
  }
}
