/*
 * Provides the shared base for media playback back ends. One back end per class load is created
 * lazily, chosen by operating system and platform checks, and subclasses supply the load, play,
 * pause and status calls. setWebUpdate must run before createInfoPage or showInfoPage, because
 * both do nothing while the static applet reference is null. On MRJ, ASF names are resolved
 * through a companion ASX file whose ENTRY/REF HREF gives the remote name, which is then rebased
 * onto the local media directory.
 */
package com.zentefen.web002.WebUpdate;

import com.zentefen.web002.WebUtil.InfoPage;
import com.zentefen.web002.WebUtil.TWebUtil;
import com.zentefen.web002.WebUtil.XMLDOMUtils;
import com.zentefen.web002.WebUtil.XMLElement;

import java.awt.Color;
import java.awt.Font;

//======================================================================
// General media player control.
//

public abstract class SRImpl
{
	/**
	 * Cached back end returned by getSRImpl; only getSRImpl assigns it, so the first choice stays
	 * for the life of the class.
	 */
	private static SRImpl g_srImpl = null;
	/**
	 * Static, so every back end shares the same applet reference.
	 */
	protected static WebUpdate m_wuApplet = null;
	protected LoadParams m_loadParams = null;

       InfoPage m_infoPage = null;

        static final Font    g_plainFont = new Font(TWebUtil.getDefaultFontName(),Font.PLAIN,16);
        static final Font    g_boldFont = new Font(TWebUtil.getDefaultFontName(),Font.BOLD,16);

	private boolean m_firstShow = true;

	abstract void loadSegment(LoadParams loadParams);
	abstract void	hide();

	abstract void	show();
	abstract void	setVolume(int vol);
	abstract void setMute(boolean mute);
	abstract void	setTime(int timeSec);
	abstract int getTime();
	abstract void	setPlayerDefaults();
	abstract void	play(boolean bPlay);      // false = resume
	abstract void	pause();
	abstract void	stop();
	abstract boolean	loadedOK();                 // true on success
	abstract boolean isFinished();                 // for segment
	abstract void	close();
	boolean	canGetPlayerStatus(){return false;}
	boolean	checkSRPermissions(){return true;}

	/**
	 * Creates the back end on the first call and returns that same object on later calls.
	 */
	static SRImpl getSRImpl()
	{
		if (g_srImpl == null)
			g_srImpl = createSRImpl();
		return g_srImpl;
	}

        // Saves a media file name, plus flags instructing
        // how to play it.
        void setFilename(String filename)
        {
           // Replaces any earlier parameters, with pause and new-window both false and no stream
           // base.
           m_loadParams = new LoadParams(filename, false, false, null);
        }


	/**
	 * Each call builds a new page, replacing the previous reference. The page is added at index -1
	 * and then sized to the canvas bounds.
	 */
	public void createInfoPage()
	{
           if (m_wuApplet != null)
              {
                 m_infoPage=new InfoPage();
		 m_wuApplet.addOnSlideArea(m_infoPage,-1,"m_infoPage");
		 m_infoPage.setBounds(m_wuApplet.getSCCanvas().getBounds());
		 m_infoPage.addText("A media clip is about to begin in a separate window.", g_plainFont, Color.black);
		 m_infoPage.addText("When the clip ends, close Windows Media Player and click the 'PLAY' button below to continue with the session.",
				    g_boldFont, Color.black);
		 m_infoPage.addText("If the media clip doesn\u2019t play, click the 'HELP' button for more information or click 'PLAY' to skip the media clip.", g_plainFont, Color.black);
              }
	}
	static void setWebUpdate(WebUpdate wuApplet)
        {
           m_wuApplet = wuApplet;
        }
	
	protected void showInfoPage(boolean bShow)
	{
	  if (m_wuApplet != null && m_infoPage !=null)
	  {
		   if (bShow == true)
		   {
			// When pantherRefresh holds, showing is left to showAccordingToMode and hiding does
			// nothing here.
			if (TWebUtil.pantherRefresh())
				m_wuApplet.showAccordingToMode();
			else
			{
			     m_wuApplet.addOnSlideArea(m_infoPage,0,"m_infoPage");
			     m_infoPage.setVisible(true);
			 }
		   }
		   else
		   {
			   if (!TWebUtil.pantherRefresh())
			   {
				m_wuApplet.getSCCanvas().setVisible(true);
				m_infoPage.setVisible(false);
			   }
		   }
		}
     	}

        static SRImpl createSRImpl()
        {
           SRImpl impl=null;
	   // Windows is checked first. OS X gets SRImplExec for file-protocol applets and
	   // SRImplExecURL otherwise. Every other system falls back to SRImplDll.
	   if (System.getProperty("os.name").toLowerCase().startsWith("win"))
		impl=new SRImplJS();
	   else if (TWebUtil.isOSX())
              {
            	 if (TWebUtil.isFileProtocol(TWebUtil.getApplet()))
                    impl=new SRImplExec();
		 else
                    impl=new SRImplExecURL();
	     }
           else
              impl=new SRImplDll();                // unsupported OS
           return impl;
        }

	public class LoadParams
	{
           public LoadParams(String strFilename, boolean bPause, boolean bOpenNewWindow, String strStreamBase)
	   {
              m_strFilename=strFilename;
              m_bPause=bPause;
              m_bOpenNewWindow=bOpenNewWindow;
              m_strStreamBase=strStreamBase;
	   }
           protected String m_strFilename;
           protected boolean m_bPause;
           protected boolean m_bOpenNewWindow;
	   protected String m_strStreamBase;
	}
	
	protected String GetASFName(String strFilename)
	{
           if (!TWebUtil.isMRJ() || strFilename == null || strFilename.length() == 0)
              return strFilename;

           String strRemoteName = ReadASFRemoteName(strFilename);
           // An empty result, from a missing ASX, ENTRY, REF or HREF, is returned as "" rather
           // than as the input name.
           if (strRemoteName.length() > 0)
              {
                 String strLocalPath = TWebUtil.getCurMediaDir(TWebUtil.getApplet().getCodeBase()).getFile();
                 // For file-protocol applets the URL path is unescaped so it can be used as a
                 // local path.
                 if (TWebUtil.isFileProtocol(TWebUtil.getApplet()))
                    strLocalPath = TWebUtil.unescape(strLocalPath);
                 int n = strRemoteName.lastIndexOf('/');
                 // Only the part after the last slash of the remote name is kept.
                 if (n >= 0)
                    strRemoteName = strLocalPath + strRemoteName.substring(n+1);
                 else
                    strRemoteName = strLocalPath + strRemoteName;
              }

           return strRemoteName;
	}

        // Gets the REF HREF entry from the ASX file
        // that replaces this ASF file.

	protected String ReadASFRemoteName(String strFilename)
	{
           if (!TWebUtil.isMRJ() || strFilename == null || strFilename.length() == 0)
              return strFilename;
					  
           String strFullPathAndName = strFilename;
           String strRemoteRef = "";

	   // The match ignores case, so ".ASF" is also found. A name with no ".asf" yields "".
	   int n = strFullPathAndName.toLowerCase().indexOf(".asf");
	   if (n < 0)
              return "";

	   // Everything from ".asf" on is dropped. For example, "x/clip.asf" becomes "x/clips.asx" and
	   // then media dir + "clips.asx".
	   String strASXName = strFullPathAndName.substring(0, n) + "s.asx";
	   n = strASXName.lastIndexOf('/');
	   if (n >= 0)
              strASXName = TWebUtil.getCurMediaDir(TWebUtil.getApplet().getCodeBase()) + strASXName.substring(n+1);
	   else
              strASXName = TWebUtil.getCurMediaDir(TWebUtil.getApplet().getCodeBase()) + strASXName;

           // If the file fails to open or any element is absent, strRemoteRef stays "".
           XMLElement rootElem = XMLDOMUtils.openXML(TWebUtil.getApplet(), strASXName);
	   if (rootElem != null)
	   {
              XMLElement	elemEntry = rootElem.getSubElem("ENTRY");
              if (elemEntry != null)
              {
                 XMLElement	elemRef = elemEntry.getSubElem("REF");
                 if (elemRef != null)
                    strRemoteRef = elemRef.getAttributeDef("HREF", "");
              }
           }

           return strRemoteRef;
	}
}
