/*
 * Wraps a DOM node from the JDK's DocumentBuilderFactory behind XMLElement. openXML resolves the
 * path against the applet's current media directory, parses the whole document and wraps its root.
 * getSubElem and getSubElemList then walk only direct children through getChildren, and getText
 * joins the node's own text and CDATA children. Any failure while loading is logged and returns
 * null, not an exception.
 */
package com.zentefen.web002.WebUtil;

import java.applet.Applet;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Element wrapper over the VM's own XML parser (org.w3c.dom), for VMs that have one.
 */
public class XMLElementSun extends XMLElement {

  Node m_node;

  XMLElementSun(Node nd) {
    m_node = nd;
  }

  public String getAttribute(String name) {
    // Only element nodes carry attributes, so a text or other node gives null.
    if (m_node instanceof Element) {
      Element elem = (Element) m_node;
      // hasAttribute is checked first so that a missing attribute gives null rather than whatever
      // DOM returns for an absent one.
      if (elem.hasAttribute(name)) {
        return elem.getAttribute(name);
      }
    }
    return null;
  }

  public XMLElement getSubElem(String name) {
    NodeList nl = getChildren(name);
    // Only the first matching child is wrapped; null when there is none.
    return nl.getLength() > 0 ? new XMLElementSun(nl.item(0)) : null;
  }

  public XMLElementCollection getSubElemList(String name) {
    return new XMLElementCollectionSun(getChildren(name));
  }

  /** The direct child elements of that name, matched without case, as the other parsers do. */
  private NodeList getChildren(String name) {
    final Vector found = new Vector();
    // Only siblings under this node are walked, so a deeper element of that name is not found: on
    // <a><b><c/></b></a>, asking a for "c" gives nothing.
    for (Node nd = m_node.getFirstChild(); nd != null; nd = nd.getNextSibling()) {
      if (nd instanceof Element && nd.getNodeName().equalsIgnoreCase(name)) {
        found.addElement(nd);
      }
    }
    // The list is fixed at the moment of the call; an index out of range gives null.
    return new NodeList() {
      public Node item(int index) {
        return index >= 0 && index < found.size() ? (Node) found.elementAt(index) : null;
      }

      public int getLength() {
        return found.size();
      }
    };
  }

  public String getText() {
    StringBuffer sb = new StringBuffer();
    for (Node nd = m_node.getFirstChild(); nd != null; nd = nd.getNextSibling()) {
      // Text inside child elements is skipped: on <p>a<b>x</b>c</p> the result is "ac".
      if (nd.getNodeType() == Node.TEXT_NODE || nd.getNodeType() == Node.CDATA_SECTION_NODE) {
        sb.append(nd.getNodeValue());
      }
    }
    return sb.toString();
  }

  public static XMLElement openXML(Applet applet, String xmlPath) {
    if ((applet == null) || (xmlPath == null)) {
      return null;
    }
    InputStream is = null;
    try {
      URLConnection connection = new URL(TWebUtil.getCurMediaDir(applet.getCodeBase()), xmlPath).openConnection();
      // Caches are turned off so that a changed file on the server is read afresh.
      connection.setUseCaches(false);
      is = connection.getInputStream();
      return new XMLElementSun(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is).getDocumentElement());
    } catch (Exception e) {
      TDebugOut.println(1, "XML: Failed to load XML File (by Sun), Exception=" + e.getClass().getName());
      return null;
    } finally {
      // The stream is closed whether parsing succeeded or failed; an error while closing is
      // ignored.
      try {
        if (is != null) {
          is.close();
        }
      } catch (java.io.IOException ioe) {
      }
    }
  }
}
