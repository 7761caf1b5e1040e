package com.zentefen.web002.WebUtil;

/**
 * Receives ZentefenEvent notifications through ZentefenAction.
 */
public interface ZentefenListener extends java.util.EventListener 
{
  
  public void ZentefenAction(ZentefenEvent e);
}
