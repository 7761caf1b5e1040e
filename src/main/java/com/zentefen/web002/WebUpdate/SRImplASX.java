package com.zentefen.web002.WebUpdate;

import com.zentefen.web002.WebUtil.TWebUtil;

//======================================================================
// Media playback by opening an ASX file in the browser.
//

public class SRImplASX extends SRImpl
{
  /**
   * Stays true until play starts a clip. stop and close set it back to true.
   */
  boolean m_bIsFinished = true;
  Process m_WMPprocess  = null;

  void	   stop()	{ m_bIsFinished = true; showInfoPage(false);}
  void	   close()	{ m_bIsFinished = true; showInfoPage(false); }

  boolean	loadedOK() { return true; }     // assume, cause we have no way of knowing

  void	   loadSegment(LoadParams loadParams)
    {
      this.m_loadParams = loadParams;
    }

  void     setMute(boolean mute) {}
  void	   hide() 	{}
  int	    getTime()	{ return 0; }
  void	   setTime(int seconds) {}
  void	   setPlayerDefaults(){}

  void	   setVolume(int vol) {}

	// ASX file name is located in the current media directory.
        // It contatins the same file name as original ASF:
        // original ASF file:  _p0004_m0001.asf
        //         ASX file:   _p0004_m0001s.asx
        // 
        // and the same content:
	// <ASX version = "3.0" >
	//    <TITLE>Conference: _p0004_m0001.mht</TITLE>
	//      <ENTRY>
	//      <REF href = "_p0004_m0001.asf" />
	//      </ENTRY>
	//  </ASX>
        //  
        // The ASX file name is prefixed with the current media directory
        // and opened in the browser.
  
    void 	play(boolean bOn)
    {
        if (bOn && m_loadParams != null && m_loadParams.m_strFilename != null)
        {
            String strASXfileName = m_loadParams.m_strFilename;
            // Maps "clip.asf" to "clips.asx". A name without ".asf" is used unchanged.
            int    n  = strASXfileName.toLowerCase().indexOf(".asf");
            if (n >= 0)
                strASXfileName = strASXfileName.substring(0, n) + "s.asx";
            
            // Only a name containing '/' is rebased onto the current media directory. A bare name
            // is passed on as it is.
            int nPos = strASXfileName.lastIndexOf('/');
            if (nPos >= 0)
                strASXfileName = TWebUtil.getCurMediaDir(TWebUtil.getApplet().getCodeBase()) + strASXfileName.substring(nPos+1);
            TWebUtil.ShowDocument(TWebUtil.getApplet(), strASXfileName, "_top");
            m_bIsFinished = false;
		showInfoPage(true);
        }
    }
	/**
	 * Only hides the info page and leaves the finished flag unchanged.
	 */
	void	pause() { showInfoPage(false); }	
    boolean	isFinished() { return m_bIsFinished; }

  void	   show() {	}
}
