/*
 * Parser-neutral base for reading an XML tree. Subclasses supply attribute, child and text lookup.
 * The two Def helpers substitute a default when the attribute or child element is missing.
 */
package com.zentefen.web002.WebUtil;

import java.applet.Applet;

public abstract class XMLElement {

  public abstract java.lang.String getAttribute(java.lang.String name);

  public java.lang.String getSubElemTextDef(java.lang.String name, java.lang.String defVal) {
    XMLElement elem = getSubElem(name);
    String result = defVal;
    if (elem != null) {
      result = elem.getText();
    }
    return result;
  }

  public abstract XMLElement getSubElem(java.lang.String name);

  /**
   * Yields null here; loaders call each subclass's own static openXML by reflection.
   */
  public static XMLElement openXML(Applet applet, String xmlPath) {
    return null;
  }

  public abstract XMLElementCollection getSubElemList(java.lang.String name);

  public java.lang.String getAttributeDef(java.lang.String name, java.lang.String defVal) {
    String result = getAttribute(name);
    if (result == null) {
      result = defVal;
    }
    return result;
  }

  public abstract String getText();
}
