/*
 * Preloads files relative to a base URL by reading each one fully and discarding the bytes. run
 * walks the file list in order through LoadFile, which resolves each URL for LoadURL. Each result
 * moves the counters that GetPercentLoaded and GetNumErrors read. AbortLoading and SpeedUp can be
 * called while run is active: the abort is checked between files, and the buffer size and sleep
 * time are reread for every chunk.
 */
package com.zentefen.web002.WebUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Vector;

public class TegDataLoader implements Runnable 
{                                                    






  
  private URL m_baseURL = null;
  private Vector m_vFileNames = null;
  private volatile boolean m_bAbort = false;


  /**
   * Starts at -1 so GetPercentLoaded reports 0 before run begins; run sets it to the list size and
   * lowers it by one for each failed file.
   */
  private int  m_filesThatCanBeLoaded = -1;

  private int  m_filesInError = 0;


  private int  m_filesDoneLoading = 0;



  public static int DEFAULT_BUFSIZE = 1024;



  private long m_sleepTime = 0;


  private int m_bufSize = DEFAULT_BUFSIZE;


  /**
   * Returns true only when the stream was read to its end without an IOException and at least as
   * many bytes came in as available() reported before the first read.
   */
  private boolean LoadURL(URL url) 
  
  {
    boolean bRes = false;
    try 
    
    {
      if (null != url)
      {
        // outside playback on a server of type 1, resolve the file through the server first
        if (!TWebUtil.GetPlaybackMode() && TWebUtil.getServerType() == 1)
        {
           // Under MRJ, a file that ASPUtils.fileExists does not report as FILE_EXISTS_RET_EXIST
           // ends the load with false before any stream is opened.
           if (TWebUtil.isMRJ()) 
              if (ASPUtils.FILE_EXISTS_RET_EXIST != ASPUtils.fileExists(url.toString(), url.getHost(), url.getPort(), null))
                return bRes;//not found

           url = ASPUtils.getFileUrl(url.toString(), url.getHost(), url.getProtocol(), url.getPort());
        }


        
        
        DataInputStream stream = new DataInputStream (url.openStream());
        byte[] buff = null;
        int iTotal = 0;
        int nRead = 0; 
        int nAvailable = 0;
        int iLen = -1;         
        try 
        {            
            nAvailable = stream.available();
            // Runs until read returns -1 at end of stream. A non-positive m_bufSize falls back to
            // DEFAULT_BUFSIZE, and the buffer is reallocated only when the size changes.
            while (nRead >= 0) {
                if (m_bufSize > 0) {
                    iLen = m_bufSize;
                } else {
                    iLen = DEFAULT_BUFSIZE;
                }

                if (null == buff || iLen != buff.length) {
                    buff = new byte[iLen];
                }

                nRead = stream.read(buff);
                if (nRead > 0) {
                    iTotal += nRead;
                }

                // m_sleepTime milliseconds pass after every read, which slows the download; an
                // interrupted sleep is logged and reading goes on.
                if (m_sleepTime > 0) 
                {
                    try {
                        Thread.sleep(m_sleepTime);
                    } 
                    catch(InterruptedException e) 
                    {
                      TDebugOut.println(3, "TegDataLoader ==> LoadURL InterruptedException");
                        // no problem.
                    }
                }
            } 

            // Example: available() reported 1024 and 3000 bytes were read, so the file counts as
            // loaded.
            if (iTotal >= nAvailable)
            {
            bRes = true;//consider the file to be succesfully loaded
            TDebugOut.println(3, "PRELOAD ANNOTATIONS ==> Succesfully loaded " + url);
        }
        }
        catch (IOException e)
        {
          TDebugOut.println(2, "Exception caught at TegDataLoader " + e);
        }
        finally
        {
          stream.close(); 
        }
      
      }
    } 
    catch (IOException e) 
    {
      // Also reached when opening or closing the stream fails, which turns even a fully read file
      // into a failure.
      TDebugOut.println(2, "Exception caught at TegDataLoader " + e);
      bRes = false;
    }

    return bRes;
  }










  private void Initialize(URL baseURL, Vector vFileNames, long sleepTime, int bufSize)
  {
      m_baseURL = baseURL;
      m_vFileNames = vFileNames;
      m_sleepTime = sleepTime;
      m_bufSize = bufSize;
  }



  public void AbortLoading()
  {
    m_bAbort = true;
  }

  public TegDataLoader(URL baseURL, String FileName, long sleepTime, int bufSize) {
      Vector vFileNames = new Vector(1);
      vFileNames.addElement(FileName);
      Initialize(baseURL, vFileNames, sleepTime, bufSize);
  }

  public TegDataLoader(URL baseURL, Vector vFileNames, long sleepTime, int bufSize)
  {
      Initialize(baseURL, vFileNames, sleepTime, bufSize);
  }


  /**
   * Example: 5 files with 1 failed and 2 done give 200 / 4 = 50. It reports 100 once done reaches
   * the lowered total or every file failed.
   */
  public short GetPercentLoaded()
  {
    short  retVal;

    if (m_filesThatCanBeLoaded < 0) 
    
  {
      retVal = 0;
    }
    else if(0 == m_filesThatCanBeLoaded || m_filesDoneLoading >=  m_filesThatCanBeLoaded)
    {
      retVal = 100;
    }
    else{
      retVal = (short)((100*m_filesDoneLoading)/m_filesThatCanBeLoaded);
    }
    return retVal;
  }



  private boolean LoadFile(URL baseURL, String fileName)
  {
    boolean bResult = false;

    if (baseURL != null  &&  fileName != null) 
    {
      try 
      
      {

        // Any failure here, including a malformed name, is returned as false rather than thrown.
        URL url = new URL(baseURL, fileName);
        bResult = LoadURL(url); 
      } 
      catch(Throwable e) 
      
      {
        bResult = false;
      }
    }

    return bResult;
  }






  private long SetSleepTime(long sleepTime)
  {
    long retVal = m_sleepTime;
    m_sleepTime = sleepTime;
    return retVal;
  }



  private int SetBufSize(int bufSize)
  {
    int retVal = m_bufSize;
    m_bufSize = bufSize;
    return retVal;
  }


  public int GetNumErrors()
  {
    return m_filesInError;
  }
  
  public void run() 
  
  {
    if (m_baseURL != null  &&  m_vFileNames != null) 
    
    {
      try 
      
      {
        int iQty = m_vFileNames.size();
        m_filesThatCanBeLoaded = iQty;

        m_filesInError = 0;
        m_filesDoneLoading = 0;


        // The abort flag is sampled once per file, so the file being loaded finishes first.
        boolean bAbort = m_bAbort;
        for( int i=0; i<iQty  &&  !bAbort; ++i)
        
      {

          String fileName = (String)m_vFileNames.elementAt(i);  

          if (LoadFile(m_baseURL, fileName))
          {
            ++m_filesDoneLoading;
          }
          else
          {
            --m_filesThatCanBeLoaded;
            ++m_filesInError;
          }
          bAbort = m_bAbort;
        }

        // Cleared after the loop so a later run starts without a stale abort.
        m_bAbort = false;

      } 
      catch (Exception e) 
      
      {
        TDebugOut.println(1, "Exception caught at TegDataLoader ");
        e.printStackTrace();
        m_bAbort = false;
      }
    }
  }

  /**
   * Switches any load in progress to 25600-byte reads with no pause, from the next chunk on;
   * always returns true.
   */
  public boolean SpeedUp() 
  {
    SetBufSize( 25600 );
    SetSleepTime( 0 );
    return true;
  }
}
