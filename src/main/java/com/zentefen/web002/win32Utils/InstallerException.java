/*
 * Checked exception for DLL install failures, carrying a fatal flag that starts false.
 */
package com.zentefen.web002.win32Utils;

public class InstallerException extends Exception
{
  private boolean m_bFatal = false;

  public InstallerException(String errStr)
  {
    super(errStr);
  }

  public void setFatal(boolean bFatal)
  {
    m_bFatal = bFatal;
  }

  public boolean getFatal()
  {
    return m_bFatal;
  }
}
