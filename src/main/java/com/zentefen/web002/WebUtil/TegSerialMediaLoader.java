/*
 * Preloads images relative to a base URL in groups of m_groupSize, each group with its own new
 * MediaTracker. For every group it creates the images, waits for them, and counts those that were
 * null or in error. It then updates the progress counters read by GetPercentLoaded and
 * GetNumErrors and removes the images from the tracker. AbortLoading takes effect only between
 * groups.
 */
package com.zentefen.web002.WebUtil;

import java.applet.Applet;
import java.awt.Image;
import java.awt.MediaTracker;
import java.net.URL;
import java.util.Vector;

public class TegSerialMediaLoader implements Runnable 
{                                                    






  
  private URL m_baseURL = null;
  private Vector m_vFileNames = null;
  private int m_groupSize = 1;
  private Applet m_applt = null;
  private volatile boolean m_bAbort = false;


  private int  m_filesThatCanBeLoaded = -1;

  private int  m_filesInError = 0;


  private int  m_filesDoneLoading = 0;


  public void AbortLoading()
  {
    m_bAbort = true;
  }


  public TegSerialMediaLoader(URL baseURL, Vector vFileNames, int groupSize, Applet applt)
  {
    m_baseURL = baseURL;
    m_vFileNames = vFileNames;
    // Sizes below 1 become 1, so each group holds at least one image.
    m_groupSize = Math.max( groupSize, 1 );
    m_applt = applt;
  }


  public short GetPercentLoaded()
  {
    short  retVal;

    if (m_filesThatCanBeLoaded < 0) 
    
  {
      retVal = 0;
    }
  else if ( 0 == m_filesThatCanBeLoaded || 
      m_filesDoneLoading >=  m_filesThatCanBeLoaded) 
  {
      retVal = 100;
    }
    else {
      retVal = (short)((100*m_filesDoneLoading)/m_filesThatCanBeLoaded);
    }
    return retVal;
  }



  public int GetNumErrors()
  {
    return m_filesInError;
  }


  public void run() 
  
  {

    if ( m_baseURL         == null  ||  
         m_vFileNames      == null  ||  
         m_groupSize        < 1     ||  
         m_applt            == null ) 
    
  {
      return;
    }
    
    try 
    
    {

        int iQty = m_vFileNames.size();
        m_filesThatCanBeLoaded = iQty;

        m_filesInError = 0;
        m_filesDoneLoading = 0;

        boolean bAbort = m_bAbort;
        int iIndex = 0;
        while ( iIndex < iQty && !bAbort ) 
    {

        MediaTracker mediaTracker = new MediaTracker(m_applt);

          int mediaTrackerID = 0;
          int nImages = 0;
          Image[]  images = new Image [ m_groupSize ];
          
          
          for (mediaTrackerID = 0; mediaTrackerID < m_groupSize  &&  
               ( mediaTrackerID + iIndex  < iQty )      ; ++mediaTrackerID) 
      {

            String FileName = (String)m_vFileNames.elementAt(mediaTrackerID + iIndex);

            images [ mediaTrackerID ] = TImgUtil.getImage(m_baseURL, FileName, true, m_applt);

            if ( images [ mediaTrackerID ] != null ) 
        {
                // The tracker ID equals the slot in the group, so isErrorID(slot) below checks
                // exactly that image.
                mediaTracker.addImage(images [ mediaTrackerID ], mediaTrackerID);
                ++nImages;
            }
          }

          

          // Number of slots used in this group; with 7 files and groups of 3 it is 3, 3 and then
          // 1.
          int maxIndex = mediaTrackerID;     

          
        // When no image in a group could be created, every slot of the group counts as failed.
        if (nImages > 0)
        {
            // Under MRJ the wait is skipped, so the error check reads the tracker's state as it
            // stands.
            if (!TWebUtil.isMRJ()) 
              mediaTracker.waitForAll();


          int wrongImagesCount = 0;
          for (mediaTrackerID = 0; mediaTrackerID < maxIndex; ++mediaTrackerID) 
          {
              if( images [ mediaTrackerID ] == null ||
                  mediaTracker.isErrorID( mediaTrackerID ) 
                ) 
          {
                  ++wrongImagesCount;
            }
          }

          // Example: a group of 3 with one null image adds 2 done and 1 error, and lowers the
          // loadable total by 1.
          m_filesDoneLoading += maxIndex - wrongImagesCount;
          m_filesThatCanBeLoaded -= wrongImagesCount;
          m_filesInError += wrongImagesCount;


          
          for (mediaTrackerID = 0; mediaTrackerID < maxIndex ; ++mediaTrackerID) 
          {
            if ( images [ mediaTrackerID ] != null ) 
        {
                mediaTracker.removeImage ( images [ mediaTrackerID ] );
            }
          }
        }
        else
        {
          m_filesThatCanBeLoaded -= maxIndex;
          m_filesInError += maxIndex;
        }

      iIndex += m_groupSize;

        bAbort = m_bAbort;
    } 
    m_bAbort = false;

  } 
    catch (Throwable e) 
  {
    // On any failure the files not yet done are all counted as errors, and the loadable total
    // drops to the done count. With 10 files, 9 loadable and 4 done, that adds 5 errors and
    // GetPercentLoaded then reports 100.
    if (m_filesThatCanBeLoaded > m_filesDoneLoading)
    {
      m_filesInError += m_filesThatCanBeLoaded - m_filesDoneLoading;
      m_filesThatCanBeLoaded = m_filesDoneLoading;
    }
    m_bAbort = false;
  }
  }

}
