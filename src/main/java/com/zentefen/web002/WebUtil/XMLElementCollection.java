/*
 * Indexed, read-only view over a list of wrapped XML elements.
 */
package com.zentefen.web002.WebUtil;

public interface XMLElementCollection {
  public  int getLength();
  
  public XMLElement getChild(int index);
}
