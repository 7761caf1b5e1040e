/*
 * Loads the actions XML once and keeps its root in a static field for use across the applet. The
 * parser implementation is chosen by VM type. Its static openXML(Applet, String) method is then
 * looked up and invoked by reflection. When the Sun-based parser yields nothing, the kxml one is
 * tried instead. Every loading failure is logged and becomes a null result.
 */
package com.zentefen.web002.WebUtil;

import java.applet.Applet;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A class for getting resources.
 */
public class XMLDOMUtils {

  public static final String XML_FILENAME = "actions.xml";
  static XMLElement m_ElementXMLRoot = null;

  /**
   * Reads the XML file and parses its content.
   */
  public static void openXML(Applet applet) {
    m_ElementXMLRoot = openXML(applet, XML_FILENAME);
  }//openXML

  public static XMLElement openXML(Applet applet, String fileName) {
    XMLElement element = openXML(applet, fileName, getXmlClassName());
    // The fallback applies only to the Sun choice; an MS or kxml failure returns null directly.
    if (element == null && getXmlClassName().endsWith("Sun")) {
      element = openXML(applet, fileName, "com.zentefen.web002.WebUtil.XMLElementKxml");
    }
    return element;
  }

  private static XMLElement openXML(Applet applet, String fileName, String xmlClassName) {
    if ((applet == null) || (fileName == null)) {
      return null;
    }//if

    // The parameter types are resolved on first use and kept in the static fields below, then
    // reused on every later call.
    final Class[] paramTypes = { 
      appletClass != null ? appletClass : (appletClass = loadClass("java.applet.Applet")),
      stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")) 
    };
    final Object arglist[] = {applet, fileName};
    XMLElement tempXMLOM = null;

    try {
      // The implementation class is loaded by name so that it does not
      // have to be imported here.
      Class oClass = Class.forName(xmlClassName);
      if (oClass == null) {
        TDebugOut.println(1, "openXML no such class " + xmlClassName);
      } else {
        Method method = oClass.getMethod("openXML", paramTypes);
        // A null target is passed because the method looked up is static.
        tempXMLOM = (XMLElement) method.invoke(null, arglist);
      }
    } catch (InvocationTargetException e) {
      TDebugOut.println(0, "openXML : InvocationTargetException - " + e.getTargetException().getClass().getName());
      e.getTargetException().printStackTrace();
    } catch (SecurityException e) {
      TDebugOut.println(0, "openXML : SecurityException");
    } catch (NoSuchMethodException e) {
      TDebugOut.println(0, "openXML : NoSuchMethodException");
    } catch (IllegalAccessException e) {
      TDebugOut.println(0, "openXML : IllegalAccessException");
    } catch (IllegalArgumentException e) {
      TDebugOut.println(0, "openXML : IllegalArgumentException");
    } catch (Throwable t) {
      // Covers anything else, including ClassNotFoundException when the named implementation class
      // is absent.
      TDebugOut.println(0, "openXML caught Throwable:");
      t.printStackTrace();
    }
    return tempXMLOM;
  }//openXML

  public static String getXmlClassName() {
    // The MS VM check comes first, so it wins even if the VM also reports XML support.
    if (TWebUtil.isMsVM()) {
      return "com.zentefen.web002.WebUtil.XMLElementMS";
    } else if (TWebUtil.VMSupportsXML()) {
      return "com.zentefen.web002.WebUtil.XMLElementSun";
    } else {
      return "com.zentefen.web002.WebUtil.XMLElementKxml";
    }
  }

  private static Class appletClass;
  private static Class stringClass;

  /**
   * Turns a missing class into an error, so the failure surfaces as NoClassDefFoundError rather
   * than a checked exception.
   */
  private static Class loadClass(String app) {
    try {
      return Class.forName(app);
    } catch (ClassNotFoundException cnf) {
      throw new NoClassDefFoundError(cnf.getMessage());
    }
  }

  /**
   * Returns the root element of the actions XML, loading it on first use.
   */
  public static XMLElement getXMLRoot() {
    // A failed load leaves the root null, so each later call retries the load.
    if (m_ElementXMLRoot == null) {
      openXML(TWebUtil.getApplet());
    }//if

    return m_ElementXMLRoot;
  }//getXMLRoot
}
