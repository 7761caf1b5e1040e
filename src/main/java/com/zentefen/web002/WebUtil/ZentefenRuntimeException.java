/*
 * Unchecked exception holding only a message, passed on to RuntimeException.
 */
package com.zentefen.web002.WebUtil;

public class ZentefenRuntimeException extends RuntimeException
{
  public ZentefenRuntimeException(String s)
  {
    super(s);  
  }  
}
