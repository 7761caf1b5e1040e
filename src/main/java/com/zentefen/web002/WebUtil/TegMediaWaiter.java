/*
 * Blocks the calling thread until a MediaTracker has finished loading either all its media or the
 * media under one ID. An interrupt ends the wait early only if SignalAbortUponInterrupt was called
 * beforehand; otherwise the wait restarts.
 */
package com.zentefen.web002.WebUtil;

import java.awt.MediaTracker;

public class TegMediaWaiter implements Runnable 
{                                                    


  MediaTracker m_mediaTracker = null;
  boolean      m_bWaitForAll  = true;
  int          m_indexToWaitFor = 0;

  boolean      m_bAbort = false;

  public TegMediaWaiter(MediaTracker mediaTracker)
  {
    m_mediaTracker = mediaTracker;
    m_indexToWaitFor = 0;
    m_bWaitForAll = true;
  }

  public TegMediaWaiter(MediaTracker mediaTracker, int indexToWaitFor)
  {
    m_mediaTracker = mediaTracker;
    m_indexToWaitFor = indexToWaitFor;
    m_bWaitForAll = false;
  }

  public void SignalAbortUponInterrupt()
  {
    m_bAbort = true;
  }


  public void run() 
  
  {
    boolean bDone = false;
    while (!bDone) 
    
    {
      try 
      
      {
        if ( m_mediaTracker != null ) 
        
        {
          if ( m_bWaitForAll ) 
          {
            m_mediaTracker.waitForAll();
          }
          else 
          {
            m_mediaTracker.waitForID(m_indexToWaitFor);
          }
        }
        bDone = true;
      }
      catch (InterruptedException e) 
      
      {
        // The abort flag is cleared when it ends a wait, so a later interrupt needs a new signal.
        if ( m_bAbort ) 
        {
          m_bAbort = false;
          bDone = true;
        }
      }
      catch (Exception e) 
      {
        // Other exceptions are logged and the wait is tried again.
        TDebugOut.println(1, "Exception caught at TegMediaWaiter " + e);
      }
    }
  }
}
