/*
 * Static helpers for an applet that reads its settings from applet parameters and caches many
 * derived flags in static fields on first use. These cached flags include browser and VM checks,
 * OS checks, embedded-player and audio-only settings, colors and the session mode. The directory
 * helpers build codebase-relative URLs for media, slides, thumbnails and annotations, and the
 * stored build number selects between a single "broadcast/" layout and numbered "broadcastN/"
 * folders. Network helpers probe file existence, binary-search numbered files, and perform GET and
 * threaded POST requests with a timeout. Callers are expected to have called setBuildNumber,
 * setApplet and SetPlaybackMode before the directory and mode helpers, because those read the
 * shared statics. Once m_bExit is set, script calls and URL probes stop doing work.
 */
package com.zentefen.web002.WebUtil;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;
import com.ms.util.SystemVersionManager;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Random;
import java.util.StringTokenizer;

///////////////////////////////////////////////////////////////////////////
//
// class TWebUtil
//
// Holds Public static utilities
//
////////////////////////////////////////////////////////////////////////////
public class TWebUtil
{	
	// Public Static Members
	public static Cursor s_defaultCursor = Cursor.getDefaultCursor();
	public static Cursor s_handCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
	public static Cursor s_waitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
    /**
     * Compared as a plain string against the "mrj.version" property in isMRJMinReq, so the
     * comparison is lexicographic rather than numeric.
     */
    static final String MRJ_MIN_REQ = "2.2";
    /**
     * Milliseconds (180000 = 3 minutes) that each HttpPost overload waits for its worker thread
     * before it abandons the request.
     */
    public static final int m_postTimeout = 180000;
    /**
     * Only ever switched on, through setFinishCollaborationInit; waitForCollaborationInit polls
     * it.
     */
    public static boolean m_bCollaborationInited = false;
    private static boolean m_bVoiceEnabled = false;
    public static String m_WMServer = null;
    public static String m_WMServerSR = null;
    public static boolean m_bPlaybackMode = false;
    public static int m_hExit = 0;		// exit have been "requested"
    /**
     * When true, script execution, HttpGet reads and DoesFileExist probes return without doing
     * their work.
     */
    public static boolean m_bExit = false;		// ok to exit !

	/**
	 * Null means the parameter has not been read yet; after the first read the Boolean is reused
	 * for every later call, whatever applet is passed.
	 */
	static Boolean sm_bEmbeddedPlayer = null;
	static Boolean sm_bUsingAudioOnly = null;
	/**
	 * Build numbers above 2317 (the same value as WL2BUILD) select the newer single "broadcast/"
	 * layout in every directory helper; the default 0 selects the numbered-folder layout.
	 */
	static long sm_BuildNum = 0;
	/**
	 * Filled on the first isIE call and never refreshed.
	 */
	static String sm_browserName = null;
	
	public static int m_avStreamOptions = 0;

    static final int WL2BUILD = 2317;
    /**
     * Returned by SelfWLJavaVersion and QueryWLJavaVersion.
     */
    static final int WL_JAVA_VERSION = 204;   

	// Relative path from the root of the webcahce for the broadcast files
	public static final String IMAGES_LOCATION = "/com/zentefen/web002/images";
	public static final String TARGET_ANNOT_DIR_PREFIX = "twls"; 
	public static final String TARGET_SLIDES_DIR_PREFIX = "slides"; 
	public static final String TARGET_THUMBNAILS_DIR_PREFIX = "thumbnails";
	public static final String ANNOT_DIR_PREFIX = "broadcast"; 
	public static final String MEDIA_DIR_PREFIX = "broadcast"; 
	public static final String STATUS_DIR_PREFIX = "broadcast"; 
	public static final String STFN_LOOK_IN_NEXT_DIR = "Next.dat";
	public static final String STFN_RECORDED = "Recorded.dat";
	public static final String STFN_CLOSED = "Close.dat";
	public static final String STFN_OPEN = "Open.dat";
	public static final String SESSION_BACKUP_EXTENSION = "Tmp";
	public static final String SLIDES_DIR = "slides/";
	public static final String CLASS_DIR = "class";
	public static final String BROADCAST_DIR = "Broadcast";
	public static final String SOUND_DIR = "Sounds";
	
	// Do NOT use these values in multi byte strings unless you know what you're doing.
	public static final String BROADCAST_DIR_BKSL = BROADCAST_DIR + "/";
	public static final String MS_FONT_NAME = "Arial Unicode MS";
	public static final String SUN_FONT_NAME = "Arial";
 	/**
 	 * Chosen lazily by getDefaultFontName from the VM vendor check.
 	 */
 	public static String m_fontName = null;

	//gets the current rec or live media Directory
    
	public static URL getCurMediaDir(URL codeBase)
	{
		URL mediaDir = null;
		if(sm_BuildNum > 2317)
		{
			String mediaDirName = TWebUtil.MEDIA_DIR_PREFIX + "/";
			try
			{
				mediaDir = new URL(codeBase, mediaDirName);
			}
			catch(MalformedURLException e)
			{
				TDebugOut.println(2, "Exception in GetCurAnnotationsDirName " + e);
				mediaDir = null;
			}
		}
		else
		{
			String curAnnotationsDirName = getCurAnnotationsDirNameOld(codeBase);
			if(curAnnotationsDirName != null && curAnnotationsDirName.length() > 0)
			{
				try
				{
					mediaDir = new URL(codeBase, curAnnotationsDirName);
				}
				catch(MalformedURLException e)
				{
					TDebugOut.println(2, "Exception in GetCurAnnotationsDir " + e);
					mediaDir = null;
				}
			}		
		}
		return mediaDir;
	}


	// -1 - not checked yet, 1 - Safari, 0 - other browser
	private static int m_bIsSafari = -1;
	
	public static boolean isSafari(Applet app)
	{
		if(m_bIsSafari == -1)
		{
			// A missing "BrowserVer" parameter falls back to a placeholder that lacks the token,
			// so it yields false, and that answer is cached too.
			String sBrowserVer = TWebUtil.GetSessionParam_String(app, "BrowserVer", "<UnknownBrowser>");
			int iCont = sBrowserVer.indexOf("Safari");
			m_bIsSafari = (iCont > -1) ? 1 : 0;
		}
		if(m_bIsSafari != 1)
			return false;
		return true;
	}
	
//	readFully:  
	public static byte[] readFully(InputStream in)
		throws IOException
	{
		// Reads single bytes with a blocking read() to detect end of stream. After each byte it
		// drains whatever available() reports in one bulk read. The scratch buffer is reallocated
		// only when it is null or available() exceeds five times its size; otherwise the bulk read
		// is capped at the buffer length. For example, with a 100-byte buffer, 400 available reads
		// 100 bytes, while 600 available allocates a 600-byte buffer. A null stream throws
		// IOException. Only a wrapper created here is closed; the caller's stream stays open.
		boolean bCreateTegBufferedInput = true;
		InputStream bufferedIn = in;
		if(in == null)
		{
			throw new IOException();
		}
		// Wrap with TegBufferedInputStream iff not already
		if(TegBufferedInputStream.isTegBufferedInputStream(in))
		{
			bCreateTegBufferedInput = false;
		}
		if(bCreateTegBufferedInput)
		{
			bufferedIn = TegBufferedInputStream.getTegBufferedInputStream(in);
		}
		int curRead = 0;
		int i = 0;
		byte[] buff = null;
		int numToRead = 0;
		ByteArrayOutputStream byteAOut = new ByteArrayOutputStream();
		while((curRead = bufferedIn.read()) >= 0)
		{
			byteAOut.write(curRead);
			
			numToRead = bufferedIn.available();
			if(numToRead > 0)
			{
				if(buff == null || numToRead > buff.length*5)
				{
					buff = new byte[numToRead];
				}
				i = bufferedIn.read(buff, 0, Math.min(buff.length, numToRead));
				if(i > 0)
				{
					byteAOut.write(buff, 0, i);
				}
			}
		}	
		try
		{		
			if(bufferedIn != in)
			{
				bufferedIn.close();		
			}		
		}
		catch(IOException e)
		{			
			TDebugOut.println(3, "TWebUtil.readFully IOException in closing BufferedInputStream");
		}
		return byteAOut.toByteArray();
	}

	//GetSessionStartTime
	public static int GetSessionStartTime(Applet app)
	{
		// Missing or non-numeric "TegStart" gives 0.
		return (TWebUtil.GetSessionParam_int(app, "TegStart", 0));
	}

	//GetSessionStopTime
	public static int GetSessionStopTime(Applet app)
	{
		// Missing or non-numeric "TegStop" gives -1.
		return (TWebUtil.GetSessionParam_int(app, "TegStop", -1));
	}
	
	private static boolean checkMSVMVersion()
	{
		// The "BuildIncrement" property is parsed as hex. Any failure (class absent, null
		// property, bad digits) leaves 0, which is below the hex minimum, so the check returns
		// false.
		int intVMversion = 0;
		
		try
		{
			java.lang.Class.forName("com.ms.util.SystemVersionManager");
			String buildIncrement = SystemVersionManager.getVMVersion().getProperty("BuildIncrement");
			intVMversion = Integer.parseInt(buildIncrement, 16);
		}
		catch(Throwable e)
		{
			intVMversion = 0;
		}
		
		int minVMversion = Integer.parseInt("3167", 16);
		if(intVMversion < minVMversion)
		{
			return false;
		}
		return true;
	}
	
	public static void waitForCollaborationInit()
	{
		// Blocks the calling thread with a one-second poll and no timeout. It returns only after
		// some other thread calls setFinishCollaborationInit(true); an interrupted sleep just
		// continues the loop.
		while(TWebUtil.getFinishCollaborationInit() == false) 
		{
			TWebUtil.sleep(1000);
		}
	}
	
	public static long getBuildNumber()
	{
		return sm_BuildNum;
	}
	public static void setBuildNumber(long BuildNum)
	{
		sm_BuildNum = BuildNum;
	}

    static int m_isNT4 = -1;

    public static boolean isNT()
    {
		// Cached on the first call. It is true only when os.name and os.version equal the two
		// literal strings exactly, with no prefix or case tolerance.
		if(m_isNT4 == -1)
		{
			String os = System.getProperty("os.name");
			boolean ntOs = (os.compareTo("Windows NT") == 0);
			String osVer = System.getProperty("os.version");
			boolean NT4Ver = (osVer.compareTo("4.0") == 0);
			m_isNT4 = (ntOs && NT4Ver) ? 1 : 0;			
		}
		if(m_isNT4 != 1)
			return false;
		return true;
	}

	
	public static void setWMServer(String WMServer)
	{
		// A null argument is ignored, so the previously stored server is kept.
		if(WMServer != null)
			m_WMServer = WMServer;
	}

	public static String getWMServer()
	{
		return m_WMServer;
	}
	// Screen Recording playback server
	public static void setWMServerSR(String WMServerSR)
	{
		if(WMServerSR != null)
			m_WMServerSR = WMServerSR;
	}
	public static String getWMServerSR()
	{
		return m_WMServerSR;
	}
	
	
	//IsPlayerEmbedded
	public static boolean IsPlayerEmbedded(Applet app)
	{
		// Defaults to "true", so the player counts as embedded unless the parameter holds some
		// other value; any value other than a case-insensitive "true" gives false.
		if(sm_bEmbeddedPlayer == null)
		{
			String embeddedPlayer = GetSessionParam_String(app, "TegEmbeddedPlayer", "true");
			boolean embeddedPlayerFlag = embeddedPlayer.equalsIgnoreCase("true");
			sm_bEmbeddedPlayer = new Boolean(embeddedPlayerFlag);
		}
		return sm_bEmbeddedPlayer.booleanValue();
	}

	/**
	 * Hours are shown only from 3600 seconds up and are not zero-padded; minutes and seconds are
	 * always two digits. For example, 3725 gives "1:02:05", 125 gives "02:05", and 3599 gives
	 * "59:59".
	 */
	public static String parseSecToTimeString(int SecsTime)
	{
		String MinStr = "", HourStr = "";
		int Minutes,Seconds;
		if (SecsTime >= 3600)
		{
			HourStr = Integer.toString(SecsTime/3600) + ":";
			Minutes = (SecsTime/60)%60;
		}
		else
		{
			Minutes = (SecsTime/60);
		}
		Seconds = (SecsTime%60);	
		MinStr = Integer.toString(Minutes/10) + Integer.toString(Minutes%10);
		return HourStr + MinStr +":"+ Integer.toString(Seconds/10)+ Integer.toString(Seconds%10);
	}

	/**
	 * All error codes are negative, so they cannot be confused with a valid second count, which is
	 * always zero or more.
	 */
	public final static int BAD_FORMAT = -1;
	public final static int BAD_SEC_FORMAT = -2;
	public final static int BAD_MIN_FORMAT = -3;
	
	/**
	 * Accepts "m:ss" or "h:mm:ss". For example, "02:05" gives 125 and "1:02:05" gives 3725.
	 * Seconds and minutes above 59 get their own codes, hours are not range-checked, and any parse
	 * exception maps to BAD_FORMAT.
	 */
	public static int parseTimeStringToSec(String Tstr)
	{	
		try
		{
			// parse the str
			int PointPos = Tstr.lastIndexOf(":");
			if (PointPos == -1) return BAD_FORMAT;
			// More than two characters after the last colon is rejected, e.g. "1:123".
			if (Tstr.length() -1 -PointPos > 2) return BAD_FORMAT;
			// Rejecting any '-' keeps negative fields out, because Integer parsing would otherwise
			// accept them.
			if (Tstr.indexOf("-") != -1) return BAD_FORMAT; 
			Integer Time = (Integer) new Integer(Tstr.substring(PointPos+1));
			if (Time.intValue() > 59) return BAD_SEC_FORMAT;
			// Looks for a colon before the seconds colon to decide between the two- and
			// three-field forms. For ":05", the search starts at -1, the minutes substring is
			// empty, and the parse failure returns BAD_FORMAT.
			int HourAndMinPointPos = Tstr.lastIndexOf(":",PointPos-1);

			if (HourAndMinPointPos == -1) 
			{
				Integer Minutes = (Integer) new Integer(Tstr.substring(0,PointPos));
				if (Minutes.intValue() >59) return BAD_MIN_FORMAT;
				return ((Minutes.intValue()*60)+Time.intValue());
			}
			else
			{
				Integer Minutes = (Integer) new Integer(Tstr.substring(HourAndMinPointPos+1,PointPos));
				if (Minutes.intValue() > 59) return BAD_MIN_FORMAT;
				Integer Hours = (Integer) new Integer(Tstr.substring(0,HourAndMinPointPos));
				return ((Hours.intValue()*3600)+(Minutes.intValue()*60)+
						Time.intValue());

			}
		}
		catch (Exception e)
		{
			return BAD_FORMAT;
		}
	}
	
	/**
	 * The global applet used by getMode, shouldMPrefresh, SetServerType and other helpers that
	 * take no applet argument; it stays null until setApplet is called.
	 */
	static private Applet m_app = null;
    static public void setApplet(Applet app) { m_app = app; }
    static public Applet getApplet() { return m_app; }
    
    //	ExtractInt
	public static int ExtractInt(String source) throws NumberFormatException
	{
		
		// Takes the first run of digits in the string. For example, "Slide12.gif" gives 12. With
		// no digits, the index is -1, the substring call throws and is logged, numStr stays null
		// and NumberFormatException follows. A digit run too large for an int also throws
		// NumberFormatException from parseInt.
		String digitStr = "1234567890"; 
		String numStr = null; // the string from which the number will be extracted.

		int digitIndex = -1; // the index of the first position with a digit
		int nonDigitIndex = -1; // the index of the next position without a digit

		if ((source == null) || (source.length() <= 0))
		{
			throw new NumberFormatException("Null or Empty string");
		}

		digitIndex = indexOfFirstMatching(source,digitStr);
		// get the string from digitIndex
		try 
		{			
			numStr = source.substring(digitIndex);
		}
		catch (StringIndexOutOfBoundsException e)
		{
			TDebugOut.println(2, "ExtractInt: "+e);
		}

		if ((numStr == null) || (numStr.length() <= 0))
		{
			throw new NumberFormatException();
		}		

		nonDigitIndex = indexOfFirstNonMatching(numStr, digitStr);
		// the digits run to the end of the string
		if (nonDigitIndex < 0)
		{
			// A string that ends in digits yields -1 from the scan, so the whole remainder is
			// taken.
			nonDigitIndex = numStr.length();
		}

		String pureNumStr = null;
				
		try
		{
			pureNumStr = numStr.substring(0,nonDigitIndex);
		}
		catch (StringIndexOutOfBoundsException e)
		{
			TDebugOut.println(2, "ExtractInt: "+e);
		}

		if ((pureNumStr == null) || (pureNumStr.length() <= 0))
		{
			throw new NumberFormatException();
		}

		return Integer.parseInt(pureNumStr);
	}
  
	
	 static public boolean getVoiceEnabled()
     {
        return m_bVoiceEnabled;
     }

     static public void setVoiceEnabled(boolean bEnab)
     {
        m_bVoiceEnabled = bEnab;
     }
   
    static private Applet g_appWizard = null;
    static public void setWizardApplet( Applet app) 
    {         
        if( app != null)
            g_appWizard = app; 
    }
    
    /**
     * Inverts each channel as 255 minus the value, then pushes mid-range results to an extreme:
     * 111 to 122 become 0 and 124 to 134 become 255, while 123, 110 and 135 stay as they are. For
     * example, (130, 0, 255) inverts to (125, 255, 0) and becomes (255, 255, 0). A null color
     * gives white.
     */
    public static Color getNegative(Color c)
    {
        int r,g,b;
        if(c == null)
            return new Color(255,255,255);
        else {
            r = 255-c.getRed();
            if(r>110 && r<123)
                r = 0;
            else if(r>123 && r<135)
                r = 255;

            g = 255-c.getGreen();
            if(g>110 && g<123)
                g = 0;
            else if(g>123 && g<135)
                g = 255;

            b = 255-c.getBlue();
            if(b>110 && b<123)
                b = 0;
            else if(b>123 && b<135)
                b = 255;

            return new Color(r,g,b);
        }            
    }
    
    static public Applet getWizardApplet() { return g_appWizard; }


	/**
	 * Returns a codebase-relative name: "thumbnails/" for older builds, or "broadcast/thumbnails/"
	 * for builds above 2317.
	 */
	public static String GetCurThumbnailsDir(URL codeBase)
	{
		String s;
						
		s = TWebUtil.TARGET_THUMBNAILS_DIR_PREFIX+"/";
		if(sm_BuildNum > 2317)
			s = TWebUtil.MEDIA_DIR_PREFIX+"/"+s;
		return(s);
	}

    /**
     * Tries the extensions in array order, appending "." and the extension; a null or empty entry
     * probes the bare name. For example, "Slide5" with {"gif","jpg"} probes Slide5.gif, then
     * Slide5.jpg, and the first hit is returned. A null array probes only the bare name. A null
     * codeBase or an empty name with a non-null array returns null.
     */
    static public String DoesAnyFileExist(URL codeBase, String imgInMap, String[] imgExts)
    {
        String retFileName = null;
        
        if( imgExts == null)
        {
            // we have nothing to try, assume the imgInMap is ok.
           if( DoesFileExist(codeBase, imgInMap) == true)
                retFileName = imgInMap;      
        }
        else if( codeBase != null && imgInMap != null && imgInMap.length() > 0)
        {
            String   tmpImgInMap;
            URL      tmpURL = null;
            for( int i=0; i< imgExts.length; i++)
            {
                // try with extension
                tmpImgInMap = imgInMap;
                if( imgExts[i] != null && imgExts[i].length() > 0)
                {
                    tmpImgInMap = new StringBuffer().append(tmpImgInMap).append(".").append(imgExts[i]).toString();
                }
               
                if( DoesFileExist(codeBase, tmpImgInMap) == true)
                {
                    retFileName = tmpImgInMap;
                    break;      // we are done
                }                
            }
        }// else   return null
        return retFileName;
    
    
    } // end of 'DoesAnyFileExist'

    
	/**
	 * Asks the image helper for the highest "Slide" index between 1 and 200 across three
	 * extensions, then pulls the number out of the returned name. Any failure, including a null
	 * name reaching ExtractInt, gives -1.
	 */
	public static int GetHighestThumbnailNum(Applet applet)
	{
		String thumbsDirName = null;
		URL thumbsURL = null;
		try 
		{
			thumbsDirName = TWebUtil.GetCurThumbnailsDir(applet.getCodeBase());
			thumbsURL = new URL(applet.getCodeBase(), thumbsDirName);
		}
		catch(Throwable t)
		{
			thumbsURL = null;
		}
		int highNum = -1;		
		if(thumbsURL != null)
		{
			
			String[] tmpImgExts = { "gif", "jpg", "png" };
			// The image helper receives the thumbnails URL, the "Slide" prefix, the extension list
			// and the search bounds 1 to 200.
			String highThumbName = TImgUtil.FindImageWithHighestIndex(thumbsURL, "Slide", tmpImgExts, 1, 200, applet);
			try
			{
				highNum = ExtractInt(highThumbName);
			}
			catch(Throwable t)
			{
				highNum = -1;
			}
		}
		return highNum;
	}

	//Execute script
	public static void ExecuteScript(String Script, int tryAgainTimes, int waitBetweenTime)
	{
		// Forwards with both flags true; the chain ends with isEditor false.
		TWebUtil.ExecuteScript(Script, tryAgainTimes, waitBetweenTime, true, true);
	}
	
	public static void ExecuteScript(String Script, int tryAgainTimes, int waitBetweenTime, boolean bStopAutoRerun, boolean useJSFile)
	{		
		TWebUtil.ExecuteScript(Script, tryAgainTimes, waitBetweenTime, bStopAutoRerun, useJSFile, false);
	}
	
	/**
	 * The last overload in the chain; the shorter ones fill in defaults and end here, where
	 * m_bExit decides whether the script runs.
	 */
	public static void ExecuteScript(String Script, int tryAgainTimes, int waitBetweenTime, boolean bStopAutoRerun, boolean useJSFile, boolean isEditor)
	{				
		if(m_bExit == false)
		{
			TLiveConnect.ExecuteJSScript(Script, tryAgainTimes, waitBetweenTime, bStopAutoRerun, useJSFile, isEditor);
		}
		else
		{
			TDebugOut.println(2,"LiveConnect disabled ! Cannot execute script statement : " + Script);
		}
	}
	

	//set completion collaborate
	public static void setFinishCollaborationInit(boolean b)
	{
		// OR-ing means a false argument never clears the flag once it has been set.
		m_bCollaborationInited = m_bCollaborationInited || b;
	}
	
	//get completion collaborate
	public static boolean getFinishCollaborationInit()
	{
		return m_bCollaborationInited;
	}
	
	//checkComponent
	private static boolean componentShouldRepaint(Component comp)
	{
		// Only TegButton instances are repainted by paintControls.
		if(comp == null)
			return false;
		if (comp instanceof TegButton)
		{
			return true;
		}
		return false;
	}
		
	static int m_iIsMrj = -1;
	
	/**
	 * Cached vendor-prefix check on the "java.vendor" property.
	 */
	public static boolean isMRJ()
	{
		if(m_iIsMrj == -1)
		{
			String javaVendor = System.getProperty("java.vendor");
			m_iIsMrj = (javaVendor.startsWith("Apple") ? 1 : 0);
		}
		if(m_iIsMrj != 1)
			return false;
		return true;
	}
	
	/**
	 * Returns false when the sleep is interrupted, so callers can tell a full wait from a
	 * cut-short one.
	 */
	public static boolean sleep(int sleepTime)
	{
		try { Thread.sleep(sleepTime); }
		catch(InterruptedException ie){ return false; }
		return true;
	}
	
	public static boolean shouldMPrefresh()
	{
		// Uses the global applet from setApplet rather than a parameter.
		if(TWebUtil.isIE(TWebUtil.getApplet()) == false || TWebUtil.isMRJ())
			return false;
		return true;
	}

	
	
	//GetSessionParam_int
	public static int GetSessionParam_int(Applet applet, String param, int def) 
	{
		// An absent, empty or non-numeric value returns def; a non-numeric value is also logged.
		int rInt = def;
		String ret = TWebUtil.GetSessionParam_String(applet, param, null);
		if (ret != null && ret.length() > 0) 
		{
			try 
			{
				rInt = Integer.parseInt(ret);
			}
			catch (NumberFormatException e) 
			{
				TDebugOut.println(1,"NumberFormatException in GetSessionParam_int: " + param + "=" + ret + ".");
			}
		}
		return rInt;
	}

	// reads a TShort from IS. TShort is represented as 2 bytes (little endian), where each byte
	// 	is used as an unsigned byte.
	public static short readTShort(InputStream is) throws NullPointerException, IOException
	{
		// The low byte is read first. Bytes 0x34, 0x12 give 0x1234 (4660), and 0xFF, 0xFF gives -1
		// after the cast to short. OR-ing the two reads is negative only if either returned -1,
		// because real bytes are 0 to 255.
		if(is == null)
		{
			throw new NullPointerException("TWebUtil.readTShort : Null input stream");
		}
		int ch1 = is.read(); 
		int ch2 = is.read(); 
		if ((ch1 | ch2) < 0)
		{
			throw new EOFException();
		}
		return (short)((ch1) + ((ch2) << 8));
	}

	/**
	 * The same little-endian read as readTShort but without the short cast, so 0xFF, 0xFF gives
	 * 65535.
	 */
	public static int readTUnsignedShort(InputStream is) throws NullPointerException, IOException
	{
		if(is == null)
		{
			throw new NullPointerException("TWebUtil.readTUnsignedShort : Null input stream");
		}
		int ch1 = is.read(); 
		int ch2 = is.read(); 
		if ((ch1 | ch2) < 0)
		{
			throw new EOFException();
		}
		return ((ch1) + ((ch2) << 8));
	}

	public static boolean checkAppletParam(Applet applet, String param, String value)
	{
		// A missing parameter becomes "", so it matches only an empty expected value; the
		// comparison ignores case.
		String paramVal = TWebUtil.GetSessionParam_String(applet, param, "");
		return (paramVal.equalsIgnoreCase(value));
	}
	
	//HttpPost with return string
	public static String HttpPost(byte[] data, String file, String URL, int readyState) 
	{
		// Uses isSR false and client id 0.
		return (HttpPost(data, file, URL, readyState,false,(char)0));
	}
	
	public static String HttpPost(ByteArrayInputStream data, String file, String URL, int readyState) 
	{
		// For a ByteArrayInputStream, available() is exactly the number of remaining bytes, so one
		// read copies them all and consumes the stream.
		int available = data.available();
		byte[] dataArray = new byte[available];
		try { data.read(dataArray); }
		catch(IOException e){ return null; }
		return (HttpPost(dataArray, file, URL, readyState,false,(char)0));
	}

	/**
	 * A null applet returns false without caching. Otherwise the first applet's codebase protocol
	 * decides, and that answer is kept in m_isFileProtocol for every later call.
	 */
	public static boolean isFileProtocol(Applet applet)
	{
		if(applet == null)
			return false;
		if(m_isFileProtocol == -1)
		{
			URL baseUrl = applet.getCodeBase();
			String protocol = baseUrl.getProtocol();
			m_isFileProtocol = protocol.equalsIgnoreCase("file") ? 1 : 0;
		}
		if(m_isFileProtocol != 1)
			return false;
		return true;
	}	
	
	/**
	 * Runs the request on a separate thread and polls it every 20 ms, so the caller is blocked for
	 * up to about three minutes. On timeout the thread is told via timeout() and then interrupted.
	 * The method returns the thread's m_sRet field as it stands at that moment.
	 */
	public static String HttpPost(byte[] data, String file, String URL, int readyState, boolean isSR, char clientID) 
	{
		long millisStart = System.currentTimeMillis();
		HttpPostThread hpt = new HttpPostThread(data, file, URL, readyState, isSR, clientID);
		hpt.start();	// run it
 		while(hpt.isAlive())
		{
			TWebUtil.sleep(20);
			long cur = 0, diff = 0;
			diff = (cur = System.currentTimeMillis())  - millisStart;
			boolean timeout = diff > TWebUtil.m_postTimeout;
			if(timeout)
			{
				break;	// break out and kill the thread
			}
 		}
 		// Reached after a normal finish or a timeout break; only a thread that is still running is
 		// stopped.
 		if(hpt.isAlive())
 		{
 			hpt.timeout();
 			hpt.interrupt();
 		}
		TDebugOut.println(4, "HttpPost       : file=" + file + " took " + (System.currentTimeMillis() - millisStart) + " millis");
		return hpt.m_sRet;
	}


	// Is vm sun ?
	static int m_isSunVM = -1;
	
	/**
	 * Cached vendor-prefix check; getDefaultFontName and checkBrowser depend on it.
	 */
	public static boolean isSunVM()
	{
		if(m_isSunVM == -1)
		{
			String javaVendor = System.getProperty("java.vendor");
			m_isSunVM = (javaVendor.startsWith("Sun") ? 1 : 0);
		}
		if(m_isSunVM != 1)
			return false;
		return true;
	}

	public static String HttpPost(String req, String file, String URL, int readyState) 
	{
		return (HttpPost(req, file, URL, readyState,false,(char)0));
	}
	
	/**
	 * Same wait, timeout and result handling as the byte-array version, but the request is passed
	 * as a String.
	 */
	public static String HttpPost(String req, String file, String URL, int readyState, boolean isSR, char clientID) 
	{
		long millisStart = System.currentTimeMillis();
		HttpPostThread hpt = new HttpPostThread(req, file, URL, readyState, isSR, clientID);
		hpt.start();
 		while(hpt.isAlive())
		{
			TWebUtil.sleep(20);
			long cur = 0, diff = 0;
			diff = (cur = System.currentTimeMillis())  - millisStart;
			boolean timeout = diff > TWebUtil.m_postTimeout;
			if(timeout)
			{
				break;	// break out and kill the thread
			}
 		}
 		if(hpt.isAlive())
 		{
 			hpt.timeout();
 			hpt.interrupt();
 		}
		TDebugOut.println(4, "HttpPost       : file=" + file + " took " + (System.currentTimeMillis() - millisStart) + " millis");
		return hpt.m_sRet;
	}

	/**
	 * Paints only direct children that qualify, each synchronously with its own Graphics; nested
	 * containers are not visited.
	 */
	public static void paintControls(Container c)
	{
		Component[] comps = c.getComponents();
		for (int i = 0; i < comps.length; i++)
		{
			if(TWebUtil.componentShouldRepaint(comps[i]))
			{
				Graphics g = comps[i].getGraphics();
				comps[i].paint(g);
			}
		}
	}

	/**
	 * The name may be relative ("broadcastN/") or a full URL string from the newer layout;
	 * URL(context, spec) accepts both, because an absolute spec ignores the context. An empty or
	 * null name returns null.
	 */
	public static URL getCurAnnotationsDir(URL codeBase, TargetViews.TargetContainer container)
	{
		URL tmpURL = null;				
		String curAnnotationsDirName = TWebUtil.getCurAnnotationsDirName(codeBase, container);
		if(curAnnotationsDirName != null && curAnnotationsDirName.length() > 0)
		{
			try
			{
				tmpURL = new URL(codeBase, curAnnotationsDirName);
			}
			catch(MalformedURLException e)
			{
				TDebugOut.println(2, "Exception in GetCurAnnotationsDir " + e);
				tmpURL = null;
			}
		}
		return tmpURL;
	}

	public static URL getCurSlidesDir(URL codeBase, TargetViews.TargetContainer container)
		throws MalformedURLException
	{
		// The default is codeBase plus "slides/". In the newer layout, a null media directory
		// makes the whole result null.
		URL slidesDir = new URL(codeBase, TWebUtil.SLIDES_DIR);
		if(sm_BuildNum > 2317 && container != null)
		{
			slidesDir = getCurMediaDir(codeBase);
			if(slidesDir != null)
			{
				slidesDir = new URL(slidesDir, (TWebUtil.TARGET_SLIDES_DIR_PREFIX+container.m_strFolderSuffix)+"/");
			}
		}
		return slidesDir;
	}

	
	//GetSessionPosTime
	public static int GetSessionPosTime(Applet app)
	{
		// Missing or non-numeric "TegPos" gives -1.
		return (TWebUtil.GetSessionParam_int(app, "TegPos", -1));
	}

	/**
	 * Copies in 1024-byte chunks until read returns 0 or -1, then closes both streams, so callers
	 * must not reuse them.
	 */
	private static void copyFile(InputStream in, OutputStream out) throws IOException 
	{
		byte[] buffer = new byte[1024];
		int len;

		while((len = in.read(buffer)) > 0)
		{
			out.write(buffer,0, len);
		}
		out.close();
		in.close();
	}

	/**
	 * Probes broadcast1/, broadcast2/ and so on; the first folder that lacks the "look in next"
	 * marker file is current. For example, if broadcast1/ and broadcast2/ hold the marker, the
	 * result is "broadcast3/". A null codeBase, a malformed URL, or 200 folders that all hold the
	 * marker gives null.
	 */
	public static String getCurAnnotationsDirNameOld(URL codeBase)
	{
		int annotsDirNum = 1;
		URL annotsDir = null;
		
		String curAnnotDirName = null;
		if(codeBase != null)
		{
			boolean done = false;
			while(done == false) 
			{
				String annotsDirName = TWebUtil.ANNOT_DIR_PREFIX+ annotsDirNum + "/";
				annotsDir = null;
				try 
				{
					annotsDir = new URL(codeBase, annotsDirName);
				}
				catch(MalformedURLException mue) 
				{
					TDebugOut.println(2, "Exception in GetCurAnnotationsDirName " + mue);
					annotsDir = null;
				}
				if(annotsDir == null)
				{
					done = true;	// can't recover
				}
				else 
				{
					if(DoesFileExist(annotsDir, TWebUtil.STFN_LOOK_IN_NEXT_DIR) == false)
					{
						curAnnotDirName = annotsDirName;
						break;	// have curAnnotation Dir 
					}
				}
				annotsDirNum ++;
				//Should never check more than 200 dirs
				if(annotsDirNum > 200)
				{
					break;
				}
			}
		}
		return curAnnotDirName;
	}
	
	public static int SelfWLJavaVersion()
	{
		return (TWebUtil.WL_JAVA_VERSION);
	}

	public static int QueryWLJavaVersion(Integer numProcessors, String capsOS)
	{
		// For now !
		return (SelfWLJavaVersion());
	}
	
//	HttpGet
	public static boolean HttpGet(URL url, String[] retStr) 
	{
		// Reads the whole body one byte at a time, mapping each byte directly to a char with no
		// charset decoding. retStr[0] receives the body on success or an error text on failure, so
		// the array needs at least one slot. The method returns true once a stream was obtained
		// and no exception occurred, even if m_bExit cut the read short. If m_bExit is already
		// set, it returns false with an empty string.
		boolean ret = false;
		String s = "";
		InputStream in = null;
		InputStream bin = null;
		Throwable err = null;
		try 
		{		
			URLConnection con = url.openConnection();
			if(con != null && TWebUtil.m_bExit == false)
			{
				con.setUseCaches(false);
				in = con.getInputStream();
				if(in != null)
				{
					bin = TegBufferedInputStream.getTegBufferedInputStream(in);
				}
				if(bin != null)
				{
					int i = 0;
					ret = true;
					// Get the message
					while( (i=bin.read()) >= 0 && TWebUtil.m_bExit == false) 
					{
						s = s + (char)i;
					}
				}
				else
				{
					s = "connection returned null InputStream ";
				}
				// Records the server type from this response's headers, which DoesFileExist
				// consults later.
				SetServerType(con);
			}
			else if(TWebUtil.m_bExit == false)
			{
				// con == null
				s = "URLConnection is null ";
			}
		}
		catch(IOException ioe) 
		{  
			err = ioe;
			s = "IO Exception, msg=" + ioe.getMessage();
			ret = false;
		}
		catch(SecurityException se) 
		{
			err = se;
			s = "Security Exception, msg=" + se.getMessage();
			ret = false;
		}
		catch(Throwable e) 
		{				
			err = e;
			s = "Exception " + e.getClass().getName() + ", msg=" + e.getMessage();
			ret = false;
		}
		finally
		{			
			try 
			{
				// The wrapper is closed first and the original stream second; each close has its
				// own catch so one failure cannot skip the other.
				if(bin != in && bin != null)
				{
					bin.close();
				}
			}
			catch(IOException ioe){}
			try 
			{
				if(in != null)
				{
					in.close();
				}
			}
			catch(IOException ioe){}
		}
		
		retStr[0] = s;
		if(ret == false)
		{
			TDebugOut.println(0,"HttpGet: " + s + " [url=" + url.toString() + "]");
			if(err != null)
			{
				err.printStackTrace();
			}
		}
		return ret;
	}

	//SetPlaybackMode
	public static void SetPlaybackMode(boolean mode)
	{
		TWebUtil.m_bPlaybackMode = mode;
	}
	
	/**
	 * -1 until getMode computes it once; after that it never changes.
	 */
	private static int m_mode = -1;
	
	private static void setMode(int mode)
	{
		m_mode = mode;
	}
	
	/**
	 * Derives the mode once from the playback flag and the "Collaboration" parameter, then caches
	 * it. Playback with Collaboration=1 gives MODE_RECORDED_COLLABORATION (3) and plain playback
	 * gives MODE_RECORDED (0). Live with 1 gives MODE_LIVE_COLLABORATION (2) and plain live gives
	 * MODE_LIVE (1). With no global applet it returns -1 uncached, so setApplet and
	 * SetPlaybackMode must precede the first successful call.
	 */
	public static int getMode()
	{
		if(m_mode >= 0)
		{
			return m_mode;
		}
		// Get the collaboration mode from the session
		Applet app = TWebUtil.getApplet();
		if(app != null)
		{
			int collaboration = TWebUtil.GetSessionParam_int(app, "Collaboration", 0);
			if(GetPlaybackMode())
			{
				if(collaboration == 1)
				{
					setMode(MODE_RECORDED_COLLABORATION);
				}
				else
				{
					setMode(MODE_RECORDED);
				}
			}
			else // not playback
			{
				if(collaboration == 1)
				{
					setMode(MODE_LIVE_COLLABORATION);
				}
				else
				{
					setMode(MODE_LIVE);
				}
			}
		}
		return m_mode;
	}

	//UsingAudioOnly
	public static boolean UsingAudioOnly(Applet applet)
	{
		// Defaults to false; this parameter-based flag is separate from m_bAudioOnly, which
		// setAudioOnly sets.
		if(sm_bUsingAudioOnly == null)
		{
			String usingAudioOnly = GetSessionParam_String(applet, "TegUsingAudioOnly", "false");
			boolean audioOnlyFlag = usingAudioOnly.equalsIgnoreCase("true");
			sm_bUsingAudioOnly = new Boolean(audioOnlyFlag);
		}
		return sm_bUsingAudioOnly.booleanValue();
	}

	// Find file with highest index (uses binary search)
	public static String FindFileWithHighestIndex(URL searchDir, String prefix, String[] encs, int low, int high)
	{
		// Binary search that assumes the files exist contiguously upward from low. A hit raises
		// startLow and a miss lowers endHigh; the search stops when they are adjacent, and
		// startLow is probed once more. For example, with low=1, high=8 and files 1 to 5 present,
		// it probes 8 (miss), 4 (hit), 6 (miss), 5 (hit), then returns the name for 5. If nothing
		// exists, the final probe of low returns null.
		String ret = null;
		if(searchDir != null)
		{
			String p = "";
			if(prefix != null)
			{
				p = prefix;
			}
			int startLow = low;
			int endHigh = high;
			int cur = endHigh;
			do
			{
				String curIdxStr = p+cur;
				String curName = DoesAnyFileExist(searchDir, curIdxStr, encs);
				if(curName == null || curName.length() <= 0)
				{
					endHigh = cur;
				}
				else
				{
					startLow = cur;
				}
				cur = (endHigh+startLow)/2;
			}while(endHigh > startLow+1);
			String endHighName = p+startLow;
			ret = DoesAnyFileExist(searchDir, endHighName, encs);
		}
		return ret;
	}

	/**
	 * The first matching runtime branch decides. The MRJ check uses the version string, the
	 * IE-plus-vendor pair uses the hex build check, and the Sun-vendor branch requires a Java
	 * sub-version of at least 3, so "1.2.2" is rejected while "1.4.2" passes. Any other runtime is
	 * accepted.
	 */
	public static boolean checkBrowser(Applet applet)
	{
		boolean isBrowserOk = true;
		if(TWebUtil.isMRJ())
		{
			return(TWebUtil.isMRJMinReq());
		}
	    else if((TWebUtil.isIE(applet)) && (TWebUtil.isMsVM()))
	    {
	    	return (TWebUtil.checkMSVMVersion());
	    }
	    else if(TWebUtil.isSunVM())
	    {
	    	if(TWebUtil.getJavaSubVer() < 3)
	    	{
				return(false);
	    	}
	    }
	    return(isBrowserOk);
	}

	/**
	 * Turns every "%2F" or "%2f" back into "/", e.g. "a%2fb%2Fc" gives "a/b/c". Null or empty
	 * input is returned unchanged. The match is found on an upper-cased copy, and slicing uses
	 * those indices.
	 */
	static String unescapeSlashes(String in)
	{
		String result = in;
		if(in != null && in.length() > 0)
		{
			String s = "%2F";
			int i,p1 = 0,len = s.length();
			result = "";
			String tmpIn = in;
			do
			{
				i = tmpIn.toUpperCase().indexOf(s);
				if(i >= 0)
				{
					result = result + tmpIn.substring(0,i);
					result = result + "/";
					p1 = i+len;
					if(p1 == tmpIn.length())
					{
						tmpIn = "";
					}
					else
					{
						tmpIn = tmpIn.substring(p1);
					}
				}
				else
				{
					result = result + tmpIn;
				}
			}while(i >= 0);
		}
		return result;
	}
	
	// Server types (NT4, NT5, etc...)
	public static final int SERVER_TYPE_UNKNOWN = 0; 
	/**
	 * The values are consecutive, so SetServerType can map list position ii to SERVER_TYPE_NT4 +
	 * ii.
	 */
	public static final int SERVER_TYPE_NT4 = 1; 
	public static final int SERVER_TYPE_NT5 = 2; 
	public static final int SERVER_TYPE_NT6 = 3; 
	
	// What type of server are we talking to (according to the server tag in the conn header)
	private static int m_serverType = SERVER_TYPE_UNKNOWN;
	/**
	 * Runs only until a type has been recorded and never for a file codebase. It searches the
	 * "Server" header for "4.0", "5.0" and "6.0" in that order, past index 0; the first one found
	 * wins, so "X/5.0" gives SERVER_TYPE_NT5. A missing header throws inside the try and leaves
	 * the type unknown.
	 */
	private static void SetServerType(URLConnection con)
	{
		try
		{
			if(isServerTypeSet() == false && isFileProtocol(getApplet()) == false && con != null)
			{
				String serverTagStr = con.getHeaderField("Server");
				int i = -1;
				String NT4 = "4.0";
				String NT5 = "5.0";
				String NT6 = "6.0";
				String GotOne[] = {NT4,NT5,NT6};
				int LenOne = GotOne.length;
				for (int ii=0;ii<LenOne;ii++)
				{
					if ((i=serverTagStr.indexOf(GotOne[ii]))>0) 
					{
						setServerType(SERVER_TYPE_NT4+ii);
						return;
					}
				}
			}
		}
		catch(Exception e){}
	}
	
	public static boolean isServerTypeSet()
	{
		if(m_serverType == SERVER_TYPE_UNKNOWN)
			return false;
		return true;
	}
	
	public static int getStringWidth(Font f, String s)
	{
		// Uses the default toolkit's metrics, so no displayed component is needed.
		FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(f);
		int w = fm.stringWidth(s);
		return w;
	}

	public static String getDefaultFontName()
	{
		if(m_fontName == null)
		{
			m_fontName = isSunVM() ? SUN_FONT_NAME : MS_FONT_NAME;
		}
		return m_fontName;
	}

	
	// returns Relative path from codebase to the current annotation dir
	// codeBase - the applet codebase
	public static String getCurAnnotationsDirName(URL codeBase, TargetViews.TargetContainer container)
	{
		String result = "";
		if(sm_BuildNum > 2317 && container != null)
		{
			URL mediaDir = getCurMediaDir(codeBase);
			if(mediaDir != null)
			{
				result = mediaDir.toString().concat(((TWebUtil.TARGET_ANNOT_DIR_PREFIX+container.m_strFolderSuffix)+"/"));
			}
		}
		else
		{
			result = TWebUtil.getCurAnnotationsDirNameOld(codeBase);
		}
		return result;
	}

	
	public static String getCurSlidesDirName(TargetViews.TargetContainer container)
	{
		// Returns "slides/", or "broadcast/slides" plus the container suffix and "/" for builds
		// above 2317.
		String result = TWebUtil.SLIDES_DIR;
		if(sm_BuildNum > 2317 && container != null)
		{
			result = TWebUtil.MEDIA_DIR_PREFIX + "/";
			result += TWebUtil.TARGET_SLIDES_DIR_PREFIX + container.m_strFolderSuffix + "/";
		}	
		return result;
	}

	public static void ExecuteJSFunction(Applet applet, String functionName, Object[] args, int tryAgainTimes, int waitBetweenTime)
	{
		if(m_bExit == false)
		{
			// This applet-taking variant always passes bStopAutoRerun true, useJSFile true and
			// isEditor false.
			TLiveConnect.ExecuteJSFunction(applet, functionName, args, tryAgainTimes, waitBetweenTime, true, true, false);
		}
		else
		{
			TDebugOut.println(2,"LiveConnect disabled ! Cannot execute script statement : " + functionName);
		}
	}
	
	
	public static void ExecuteJSFunction(String functionName, Object[] args, int tryAgainTimes, int waitBetweenTime)
	{
		TWebUtil.ExecuteJSFunction(functionName, args, tryAgainTimes, waitBetweenTime, true, true);
	}
	
	public static void ExecuteJSFunction(String functionName, Object[] args, int tryAgainTimes, int waitBetweenTime, boolean bStopAutoRerun, boolean useJSFile)
	{		
		TWebUtil.ExecuteJSFunction(functionName, args, tryAgainTimes, waitBetweenTime, bStopAutoRerun, useJSFile, false);
	}
	
	/**
	 * The last overload in this chain; as with ExecuteScript, m_bExit decides whether the call is
	 * forwarded.
	 */
	public static void ExecuteJSFunction(String functionName, Object[] args, int tryAgainTimes, int waitBetweenTime, boolean bStopAutoRerun, boolean useJSFile, boolean isEditor)
	{		
		if(m_bExit == false)
		{
			TLiveConnect.ExecuteJSFunction(functionName, args, tryAgainTimes, waitBetweenTime, bStopAutoRerun, useJSFile, isEditor);
		}
		else
		{
			TDebugOut.println(2,"LiveConnect disabled ! Cannot execute script statement : " + functionName);
		}
	}
	
   /**
    * Returns the first stack frame line containing "at com/zentefen" plus a trailing space, or ""
    * if none matches.
    */
   public static String getExceptionLocation(Throwable e)
   {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintWriter writer = new PrintWriter(bytes);
        e.printStackTrace(writer);
        // Closing the writer flushes it, so the byte buffer holds the full trace before it is
        // converted to a string.
        writer.close();
        String str = bytes.toString();        
        String searchStr = "at com/zentefen";        
        int tegPos = str.indexOf(searchStr);
        if(tegPos != -1)
        {
	       	int EndingPos;
	       	if((EndingPos = str.indexOf("\n",tegPos)) != -1)
	        {
	        	return str.substring(tegPos,EndingPos)+" ";
	        }
	       	else
	       		return str.substring(tegPos)+" ";
        }
        return "";
    }
	
	public static void JustShowTheDamnDocument(Applet app, String URL)
	{
		Object[] args = new Object[1];
		args[0] = URL;
		// Calls the page function "TShowDocument" with the URL, -1 for both retry settings and
		// both flags false.
		ExecuteJSFunction("TShowDocument", args, -1, -1, false, false);
	}
	
	
		
	//ShowDocument
	public static boolean ShowDocument(Applet app, String aurl, String target) 
	{
		boolean rBool = false;
		if(app != null && aurl != null && aurl.length() > 0)
		{
			AppletContext context = app.getAppletContext();
			URL codebase = app.getCodeBase();
			boolean isFileProtocol = codebase.getProtocol().equalsIgnoreCase("file");
			if(context != null)
			{
				if(aurl != null)
				{
					URL newURL = null;
					try 
					{
						if(aurl.startsWith("www."))	// "www." alone is not a valid URL, make it one
							aurl = "http://" + aurl;
						if(aurl.indexOf(':') >= 0)
						{
							newURL = new URL(aurl);
						}
						else if(!isMRJ() && isFileProtocol)
						{
							newURL = new URL(codebase, aurl);
						}
						else
						{
							String appendY = aurl;
							String appendQuery = null;
							int indexQuery = appendY.indexOf('?');
							if(indexQuery >= 0)
							{
								appendQuery = appendY.substring(indexQuery);
								appendY = appendY.substring(0, indexQuery);
							}
							String escaped = TWebUtil.escapeUrl(appendY);
							// escapeUrl encodes "/" as %2F, so slashes are restored here to keep
							// the path structure.
							escaped = TWebUtil.unescapeSlashes(escaped);
							if(appendQuery != null)
							{
								escaped = escaped+appendQuery;
							}
							newURL = new URL(codebase, escaped);
						}
						// On a file codebase, a path starting with "/\" has the first "/\" in the
						// URL text replaced by two backslashes.
						if(isFileProtocol)
						{
							String slashes = "/\\";
							if(newURL.getFile().startsWith(slashes))
							{
								String newURLStr = newURL.toString();
								int index = newURLStr.indexOf(slashes);
								if(index >= 0)
								{
									newURLStr = newURLStr.substring(0,index) + "\\\\" + newURLStr.substring(index+slashes.length());
									newURL = new URL(newURLStr);
								}
							}
						}
					}
					catch(MalformedURLException mue){ newURL = null; TDebugOut.println(1,"MalformedURLException in ShowDocument."); }
					if(newURL != null)
					{
						// For file URLs on isOSX outside the isIE check, the URL is passed to an
						// "open" command with spaces escaped instead of going through the applet
						// context; failures are only printed.
						if(isFileProtocol && TWebUtil.isOSX() && TWebUtil.isIE(TWebUtil.getApplet()) == false && newURL.getProtocol().toLowerCase().startsWith("file"))
						{
							try
							{
								String args[] = new String[2];
								args[0] = "open";
								args[1] = escapeOpenUrl(newURL.toString());
								String cmd = args[0];
								SecurityManager sm = System.getSecurityManager();
								sm.checkExec(cmd);
								Runtime r = Runtime.getRuntime();
								Process ps = r.exec(args);
							}
							catch(Throwable t)
							{
								t.printStackTrace();
							}
						}
						else if(target != null && target.length() > 0)
							context.showDocument(newURL, target);
						else
						{
							context.showDocument(newURL);
						}
						rBool = true;
					}	
				}
			}
		}
		return rBool;
	}
	
	/**
	 * Tri-state cache for isFileProtocol: -1 unknown, 1 file codebase, 0 anything else.
	 */
	static int m_isFileProtocol = -1;

	public static void fixHttpGet(URL url)
	{
		// Runs only under the MRJ check, when the OS name does not start with "mac os x" and the
		// codebase is not a file codebase; it opens the URL and closes it at once, ignoring any
		// error.
		if(isMRJ() && !System.getProperty("os.name").toLowerCase().startsWith("mac os x") && !isFileProtocol(getApplet()))
		{
			try
			{
				URLConnection con = url.openConnection();
				InputStream in = con.getInputStream();
				in.close();
			}
			catch(Throwable t){}
		}
		return;			
	}
	
	public static final Color m_defaultInactivePanelColor = new Color(0x30959f);
	public static Color m_InactivePanelColor = null;
	
	/**
	 * Cached after the first call, even one made with a null applet. The "PanelBgColor" parameter
	 * is parsed as hex RGB; a missing value makes parseInt throw NumberFormatException, which
	 * leaves the default.
	 */
	public static Color getInactivePanelBgColor(Applet app)
	{
		if(m_InactivePanelColor != null)
			return m_InactivePanelColor;
		m_InactivePanelColor = m_defaultInactivePanelColor;
		if(app != null)
		{
			String backgroundColor = app.getParameter("PanelBgColor");
			try
			{
				int c = Integer.parseInt(backgroundColor,16);				
				m_InactivePanelColor = new Color(c);
			}
			catch(NumberFormatException e)
			{
				TDebugOut.println(1,"NumberFormatException in getBgColor.");
			}
		}
		return m_InactivePanelColor;
	}
	
	public static final Color m_defaultPanelColor = new Color(0x57aaae);
	
	static Color m_PanelBgColor = null;
	
	/**
	 * Reads the same "PanelBgColor" parameter as getInactivePanelBgColor but keeps its own cache
	 * and its own default.
	 */
	public static Color getPanelBgColor(Applet app)
	{
		if(m_PanelBgColor != null)
			return m_PanelBgColor;
		m_PanelBgColor = m_defaultPanelColor;
		if(app != null)
		{
			String backgroundColor = app.getParameter("PanelBgColor");
			try
			{
				int c = Integer.parseInt(backgroundColor,16);				
				m_PanelBgColor = new Color(c);
			}
			catch(NumberFormatException e)
			{
				TDebugOut.println(1,"NumberFormatException in getBgColor.");
			}
		}
		return m_PanelBgColor;
	}
	
	public static final Color m_defaultBgColor = new Color(0x7f8f);	
	
	static Color m_bgColor = null;
	
	/**
	 * Unlike the panel colors, this one is recomputed from the "color" parameter on every call.
	 */
	public static Color getBgColor(Applet app)
	{
		m_bgColor = m_defaultBgColor;
		if(app != null)
		{
			String backgroundColor = app.getParameter("color");
			try
			{
				int c = Integer.parseInt(backgroundColor,16);				
				m_bgColor = new Color(c);
			}
			catch(NumberFormatException e)
			{
				TDebugOut.println(1,"NumberFormatException in getBgColor.");
			}
		}
		return m_bgColor;
	}

	// Compute the xth sub version 
	// context - String to retreive the subversion from
	// idx - 1 based index of subversion too retreive. Valid values: 1, 2, 3
	static int getSubVer(String context, int idx)
	{
		// Returns the idx-th numeric part after the first dot, accepting '.' or '_' as separators;
		// -1 means no dot, too few parts or non-numeric text. For "1.4.2_03", idx 1 gives 4, idx 2
		// gives 2 and idx 3 gives 3. For "10.4", idx 1 gives 4.
		int pVerInt = -1;
		int idx1 = 0, idx2 = -1;
		// assume we can't parse it unless our test below proves otherwise
		boolean cantGetIt = true;
		
		// parse out the 1st part
		idx2 = context.indexOf(".");
		if(idx2 != -1)
		{
			// assume we can parse it at first
			cantGetIt = false;
			int i;
			for(i = 0 ; i < idx ; i++)
			{
				if(idx2 == -1)
				{
					cantGetIt = true;
					break;
				}
				idx1 = idx2+1;
				idx2 = context.indexOf(".",idx1);
				if(idx2 < 0)
				{
					// try '_'
					idx2 = context.indexOf("_",idx1);
				}
			}
		}
		if(cantGetIt == false)
		{
			String vStr;
			if(idx2<0)
			{
				vStr = context.substring(idx1);
			}
			else
			{
				vStr = context.substring(idx1, idx2);
			}
			try
			{
				pVerInt = Integer.parseInt(vStr);
			}
			catch(NumberFormatException e)
			{
				pVerInt = -1;
			}
		}
			return pVerInt;
	}

	// returns the first sub version of the os version
	public static int getOSXSubVer(int idx)
	{
		int result = -1;
		return getSubVer(System.getProperty("os.version"), 1);
	}
	
	/**
	 * Utility method for "neutering" a URL of browser-caching - this forces
	 * the browser to retrieve the latest version of the URL.
	 * Use carefully !! Use only for WM objects etc...
	 */
	public static URL getUncachedURL(URL url)
	{		
		// Applies only outside playback mode. It adds "?" when there is no query, or "&" when the
		// query already has "=", then a random "unCacheN=1" pair. For example, "/a/x.asx" becomes
		// "/a/x.asx?unCache123=1" and "/a?p=1" becomes "/a?p=1&unCache123=1". A malformed rebuild
		// returns the original URL.
		if(!TWebUtil.GetPlaybackMode() && url != null)
		{
			String file = url.getFile();
			int indexQuestion = file.indexOf('?');
			int indexEquals = file.indexOf('=',indexQuestion+1);
			//If there isnt alrady a query string, then make one. 
			if(indexQuestion == -1)
			{
				file = file+"?";
			}
			//if there is already a parameter in the query string, add to it
			if(indexEquals != -1)
			{
				file = file+"&";
			}
			Random rand = new Random();
			file = file+"unCache"+Math.abs(rand.nextInt())+"=1";
			try
			{
				URL newURL = new URL(url.getProtocol(), url.getHost(), url.getPort(), file);
				return newURL;
			}
			catch(MalformedURLException e)
			{
			}
			return url;
		}
		else
		{
			return url;
		}
	}

	// returns the first sub version of the os version
	public static int getOSXSubVer()
	{
		return getSubVer(System.getProperty("os.version"), 1);
	}
	/**
	 * Tri-state cache for pantherRefresh; -1 means not yet computed.
	 */
	static int m_pantherRefresh = -1;
	public static boolean pantherRefresh() 
	{ 
		if(m_pantherRefresh == -1)
		{
			// True only on isOSX with Java sub-version 4; addAtZorder, paintMe and VMSupportsPNG
			// switch behavior on it.
			m_pantherRefresh = (isOSX() && getJavaSubVer() == 4) ? 1 : 0;
		}
		if(m_pantherRefresh != 1)
			return false;
		return true;
	}
	
	// returns -1 if not found
	public static int indexOfFirstNonMatching(String origStr, String nonMatched)
	{
		// Index of the first character not in the set, e.g. ("123ab", digits) gives 3; -1 for null
		// or empty arguments or when every character is in the set.
		int ret = -1;
		if(origStr != null && origStr.length() > 0)
		{
			if(nonMatched != null && nonMatched.length() > 0)
			{
				for(int i = 0; i < origStr.length(); i++)
				{
					if(nonMatched.indexOf(origStr.charAt(i)) < 0)
					{
						ret = i;
						break;
					}
				}
			}
		}
		return ret;
	}

	
	/**
	 * Copies ASCII letters and digits and writes every other byte as '%' plus two lowercase hex
	 * digits, starting at callOffset. A space becomes "%20" and 0x0A becomes "%0a". A negative
	 * byte's hex form such as "ffffffe9" is cut to its last two digits, "e9". An IOException stops
	 * output partway, silently.
	 */
	public static void escape(byte[] s, DataOutputStream o, int callOffset) {
		try 
		{
			for (int i = callOffset; i < s.length; i++) 
			{
				byte c = s[i];
				if (((c >= '0') && (c <= '9')) || ((c >= 'A') && (c <= 'Z'))
						|| ((c >= 'a') && (c <= 'z'))) 
				{
					o.writeByte(c);
					continue;
				}

				String cm = Integer.toHexString(c);
				int cmLen = cm.length();
				if(cmLen > 2)
				{
					cm = cm.substring(cmLen-2);
				}
				o.writeByte('%');
				if (cmLen < 2)
					o.writeByte('0');
				o.writeBytes(cm);
			}
		}
		catch(IOException e)
		{
			//don't handle exception
		}
	}

	public static byte[] escape(byte[] s, int callOffset) 
	{
		// Empty input gives null; an offset at or past the end gives an empty array.
		if(s.length == 0)
			return null;
		ByteArrayOutputStream bout = new ByteArrayOutputStream(s.length);
		DataOutputStream dout = new DataOutputStream(bout);
		TWebUtil.escape(s, dout, callOffset);
		byte[] ret = bout.toByteArray();
		try
		{
			dout.close();
			bout.close();
		}
		catch(IOException e)
		{
			//meaningless
		}
		return ret;
	}

	// Is vm ms ?
	static int m_isMsVM = -1;

	/**
	 * Cached vendor-prefix check used by checkBrowser, VMSupportsPNG and copyFileFromUrl.
	 */
	public static boolean isMsVM()
	{
		if(m_isMsVM == -1)
		{
			String javaVendor = System.getProperty("java.vendor");
			m_isMsVM = (javaVendor.startsWith("Microsoft") ? 1 : 0);
		}
		if(m_isMsVM != 1)
			return false;
		return true;
	}


	/**
	 * def is returned only for a null applet or name or an absent parameter; an empty parameter
	 * value is returned as the empty string.
	 */
	public static String GetSessionParam_String(Applet app, String param, String def) 
	{
		String rString = def;
		if(app != null && param != null)
		{
			String str = app.getParameter(param);
			if (str != null) 
			{
				rString = str;
			}
		}
		return rString;
	}


	// checks that the MRJ version meets the minimum requirement (always true on mac os x)
	public static boolean isMRJMinReq()
	{
		// Always true under isOSX. Otherwise the "mrj.version" property must compare at or above
		// "2.2" as a string, e.g. "2.2.5" passes and "2.1" fails; a null property throws and is
		// caught, giving false.
		try
		{
			if(TWebUtil.isOSX())
			{
				return true;
			}
			String mrjVer = System.getProperty("mrj.version");
			String minReq = TWebUtil.MRJ_MIN_REQ;
			if(mrjVer.compareTo(minReq) >= 0)
			{
				return true;
			}			
		}
		catch(Exception e){}
	    return false;
	}

	public static boolean getQTJInstalled()
	{
		try
		{
			// Succeeds only if the QuickTime session class can be loaded by name.
			Class.forName("quicktime.QTSession");
			return true;
		}
		catch(Throwable e)
		{
			return false;
		}
	}

	private static boolean Editor = false;

	// IsEditor
	public static boolean IsEditor()
	{
		return Editor;
	}

	// SetEditor
	public static void SetEditor(boolean editor)
	{
		Editor = editor;
	}
	
	/**
	 * Unescapes existing %XX first so already-escaped input is not encoded twice, then URL-encodes
	 * and turns each '+' into "%20". For example, "a%20b c" becomes "a b c", then "a+b+c", then
	 * "a%20b%20c". Slashes come out as %2F, which ShowDocument puts back.
	 */
	public static String escapeUrl(String in)
	{
		String result = in;
		if(in != null && in.length() > 0)
		{	
			in = TWebUtil.unescape(in);
			in = URLEncoder.encode(in);
			result = "";
			String s = "+";
			int i = 0;
			do
			{
				i = in.indexOf(s);
				if(i >= 0)
				{
					result = result + in.substring(0,i);
					result = result + "%20";
					if(i == in.length()-1)
					{
						in = "";
					}
					else
					{
						in = in.substring(i+1);
					}
				}
				else
				{
					result = result + in;
				}
			}while(i >= 0);
		}
		return result;
	}

	public static String escapeOpenUrl(String in)
	{
		String result = "";
		int i;
		int begIndex = 0;
		// Only spaces are changed, e.g. "file:/a b/c d" becomes "file:/a%20b/c%20d"; every other
		// character is kept.
		while(((i=in.indexOf(' ', begIndex)) > 0))
		{
			result = result + in.substring(begIndex,i);
			result = result + "%20";
			begIndex = i+1;
		}
		if(begIndex < in.length())
			result = result + in.substring(begIndex);
		return result;
	}
	
	//entire path + file name, without escaping.
	public static String getFullStreamName(Applet app, String fileName, String baseURL) throws ZentefenRuntimeException
	{
		String strEditPath = null;
		
		if(fileName == null || app == null)
			return null;
		
		if(TWebUtil.isFileProtocol(app))
		{
			strEditPath = TWebUtil.MEDIA_DIR_PREFIX + "/" + fileName;			
		}
		else if( baseURL != null )
		{
				if(TWebUtil.GetPlaybackMode())
				{			
					if(baseURL.length() == 0)
						throw new ZentefenRuntimeException("");
						
					if(baseURL.charAt(baseURL.length()-1) != '/')
					{
						strEditPath = baseURL;
					}
					else
						strEditPath = baseURL.substring(0,baseURL.length()-1);
					strEditPath += "/" + TWebUtil.MEDIA_DIR_PREFIX + "/";
					strEditPath += fileName;
				}
				else
				{
					strEditPath = baseURL;				
				}			
		}
									
		return strEditPath;
	}
	

	public static boolean isIE(Applet applet)
	{
		// The name is read once; if the first caller passes a null applet, the placeholder is
		// cached and every later call returns false.
		if(sm_browserName == null)
		{
			sm_browserName = GetSessionParam_String(applet, "BrowserName", "<UnknownBrowser>");
		}
		boolean isIE = sm_browserName.startsWith("Microsoft");
		return isIE;
	}
	
	public static boolean isOSX()
	{
		// Not cached; the property is read on each call.
		return System.getProperty("os.name").toLowerCase().startsWith("mac os x");
	}
	
	
	
	public static String GetImagesLocation(boolean append)
	{
		String imagesLoc = TWebUtil.IMAGES_LOCATION;
		if(append)
		{
			imagesLoc = imagesLoc + "/";
		}
		return imagesLoc;
	}

	public static Object CallScriptFunction(String Expr)
	{
		Object retObj = null;
		
		if(m_bExit == false)
		{
			// The returned object comes straight from the LiveConnect call; when m_bExit is set
			// the result is null.
			retObj = TLiveConnect.CallJavaScriptCommand(Expr);
		}
		else
		{
			TDebugOut.println(2,"LiveConnect disabled ! Cannot execute script function : " + Expr);
		}
		return retObj;
	}
	
	public static Object CallScriptFunction(String functionName, Object[] args)
	{
		Object retObj = null;
		
		if(m_bExit == false)
		{
			retObj = TLiveConnect.CallJavaScriptCommand(functionName,args);
		}
		else
		{
			TDebugOut.println(2,"LiveConnect disabled ! Cannot execute script function : " + functionName);
		}
		return retObj;
	}
	
    /**
     * With pantherRefresh, the container is rebuilt instead of using indexed add. comp is removed,
     * the others are snapshotted, all are removed, and they are re-added with comp placed before
     * index pos. For example, children A,B,C with pos 1 give A,X,B,C. A pos outside 0 to count-1
     * appends comp at the end, and pos counts children after comp's own removal.
     */
    static public void addAtZorder(Container con, Component comp, int pos)
    {
    	if(con != null && comp != null)
		{
			if(TWebUtil.pantherRefresh())
			{
				con.remove(comp);
				if(con.getComponentCount() == 0)
				{
					con.add(comp);
					return;
				}
				Component[] comps = new Component[con.getComponentCount()];
				int i;
				for(i = 0; i < comps.length ; i++)
				{
					comps[i] = con.getComponent(i);
				}
				con.removeAll();
				for(i = 0 ; i < comps.length ; i++)
				{
					if(i == pos)
					{
						con.add(comp);
					}
					con.add(comps[i]);
				}
				if(pos < 0 || pos >= comps.length)
				{
					con.add(comp);
				}
			}
			else
			{
				con.add(comp, pos);
			}
		}
    }

	// Breaks the text into lines that fit in the given width
	public static String wrapText(String text, int width, Font font)
	{
		// Greedy wrapping: each word is measured with a leading space, and a newline starts when
		// adding it would exceed width. A word wider than width still goes on a line of its own.
		// Whitespace runs in the input collapse to single spaces or newlines.
		StringTokenizer tokenizer = new StringTokenizer(text);
		String result = "";
		int lineWidth = 0;
		while(tokenizer.hasMoreTokens())
		{
			String word = tokenizer.nextToken();
			int wordWidth = getStringWidth(font, " " + word);
			if(lineWidth + wordWidth <= width)
			{
				if(result.length() != 0)
				{
					result = result + " ";
				}
				lineWidth += wordWidth;
			}
			else
			{
				result = result + "\n";
				lineWidth = wordWidth;
			}
			result = result + word;
		}
		return result;
	}
	
     /**
      * Only CODEC_SR_9 is actually checked, through the page function "WMP9OrAbove", which must
      * answer "true" ignoring case; a null answer counts as false. Every other id is reported as
      * installed.
      */
     static public boolean isCodecInstalled(String str_codec_id)
     {
		if(str_codec_id.compareTo(TWebUtil.CODEC_SR_9) == 0)
		{
			Object obj = TWebUtil.CallScriptFunction("WMP9OrAbove");
			String strRet = (obj != null ? obj.toString() : "");
			if((strRet != null) && (strRet.toString().toLowerCase().compareTo("true") == 0))
				return true;
			else
				return false;
		}		
		return true;
     }
     
 	public final static String CODEC_SR_7 = "MSS1";
	public final static String CODEC_SR_9 = "MSS2";
 	
	static public int getJavaSubVer()
	{
		// A negative result is not cached, so an unparsable version string is re-read on every
		// call.
		if(m_javaSubVersion < 0)
		{
			m_javaSubVersion = getJavaSubVer(1);
		}
		return m_javaSubVersion;
	}
	static int m_javaSubVersion = -1;

	/**
	 * Reads the idx-th part of "java.version", e.g. idx 1 of "1.4.2" gives 4.
	 */
	static public int getJavaSubVer(int idx)
	{
		String version = System.getProperty("java.version");
		return(getSubVer(version, idx));		
	}

	/**
	 * Little-endian: bytes 01 00 00 00 give 1, and four 0xFF bytes give -1 because the top byte
	 * shifts into the sign bit.
	 */
	public static int readTInt(InputStream is) throws NullPointerException, IOException
	{
		if(is == null)
		{
			throw new NullPointerException("TWebUtil.readTInt : Null input stream");
		}
		int ch1 = is.read(); 
		int ch2 = is.read(); 
		int ch3 = is.read(); 
		int ch4 = is.read(); 
		if ((ch1 | ch2 | ch3 | ch4) < 0)
		{
			throw new EOFException();
		}
		return ((ch4 << 24) + (ch3 << 16) + (ch2 << 8) + (ch1));
	}

	public static void setAudioOnly(boolean bFlag)
	{
		TWebUtil.m_bAudioOnly = bFlag;
	}
	
	public static boolean getAudioOnly()
	{
		return TWebUtil.m_bAudioOnly;
	}
	
	/**
	 * Set only through setAudioOnly; independent of the UsingAudioOnly parameter cache.
	 */
	private static boolean m_bAudioOnly = false;
	
	public static int getServerType()
	{
		return m_serverType;
	}
	
	public static void setServerType(int typ)
	{
		m_serverType = typ;
	}

	/**
	 * Resolves fileName against u and probes the result; a null or empty argument or any exception
	 * gives false.
	 */
	public static boolean DoesFileExist(URL u, String fileName)
	{
		boolean ret = false;
		if(u != null && fileName != null && fileName.length() > 0)
		{
			try
			{
				ret = TWebUtil.DoesFileExist(new URL(u, fileName));
			}
			catch(Throwable t)
			{
				ret = false;
			}
		}
		return ret;
	}

//	DoesFileExist
	public synchronized static boolean DoesFileExist(URL urlIn) 
	{
		// Synchronized on the class, so probes run one at a time. In live mode against a server
		// recorded as NT4, the MRJ check asks the helper for a verdict, and other runtimes probe a
		// rewritten URL. Otherwise existence means only that the input stream opened without
		// throwing, and the byte read does not change the result. Any exception gives false.
		boolean ret = false;
		if(urlIn != null && TWebUtil.m_bExit == false)
		{
			URLConnection con = null;
			try
			{			
				URL url = urlIn;
				if(TWebUtil.GetPlaybackMode() == false && getServerType() == SERVER_TYPE_NT4)
				{
					if(isMRJ())
					{
						int fileResp = ASPUtils.fileExists(url.toString(), url.getHost(), url.getPort(), null);
						if(fileResp != ASPUtils.FILE_EXISTS_RET_EXIST)
						{
							return false;
						}
						return true;
					}
					url = ASPUtils.getFileUrl(url.toString(), url.getHost(), url.getProtocol(), url.getPort());
				}
				con = url.openConnection();
				if(con != null && TWebUtil.m_bExit == false)
				{
					con.setUseCaches(false);
					InputStream is = con.getInputStream();
					if(is != null)
					{
						int chkByte = is.read();
						boolean existBool = (chkByte > 0);
						//file exists
						is.close();
					}
					ret = true;
				}
			}
			catch(Throwable t)
			{
				ret = false;
			}
		}
		return ret;
	}
	
	// paints a component right away (or requests a repaint where needed)
	public static void paintMe(Component comp)
	{
		// Under pantherRefresh only a repaint is requested; otherwise painting happens
		// synchronously when a Graphics is available.
		if(comp == null)
			return;
		if(TWebUtil.pantherRefresh())
		{
			comp.repaint();
		}
		else
		{
			Graphics g = comp.getGraphics();
			if(g != null)
			{
				comp.paint(g);
			}
		}
	}

	public static byte readTByte(InputStream is) throws NullPointerException, IOException
	{
		if(is == null)
		{
			throw new NullPointerException("TWebUtil.readTByte : Null input stream");
		}
		// End of stream (-1) and a 0xFF byte both come back as -1 after the cast.
		return (byte)is.read(); 
	}

	//copyFileFromUrl - copies a file from src-url to dest file
	public static boolean copyFileFromUrl(URL src, String dest)
	{
		// Opens the source first and returns false on any failure there. Then, under the vendor
		// check, it asserts file permission and returns false if that is refused. It overwrites
		// dest (append is false) and copies; copyFile closes both streams, and the finally block
		// closes the input again. IOExceptions are logged and give false.
		InputStream incomingIS = null;
		FileOutputStream fileOS = null;
		//Open stream for reading the incoming file
		try
		{
			if(src == null || dest == null || dest.length() == 0)
			{
				return false;
			}
	// Open a cnnection to the target file
			URLConnection con = src.openConnection();
			if(con == null)
			{
				return false;
			}
			incomingIS = con.getInputStream();
			if(incomingIS == null)
			{
				return false;
			}
			incomingIS = new BufferedInputStream(incomingIS);
		}
		catch(IOException e)
		{
			TDebugOut.println(0, "copyFileFromUrl: IOException getting inputStream from src " + src.getFile() + ". " + e.getClass().getName() + " msg=" + e.getMessage());
			return false;
		}
		try
		{
			if(isMsVM())
			{
				try
				{
					if(Class.forName("com.ms.security.PolicyEngine") != null)
					{
						PolicyEngine.assertPermission(PermissionID.FILEIO);
					}
				}
				catch(Throwable t)
				{
					TDebugOut.println(0, "copyFileFromUrl: not enough permissions to open destination file for writting. dest=" + dest);
					return false;
				}
			}
			fileOS = new FileOutputStream(dest, false);
			if(fileOS == null)
			{
				TDebugOut.println(0, "copyFileFromUrl: could not open dest for writting. dest=" + dest);
				return false;
			}
			TWebUtil.copyFile(incomingIS, fileOS);
			return true;
		}
		catch(IOException e)
		{
			TDebugOut.println(0, "copyFileFromUrl: IOException while copying file=" + dest + ". " + e.getClass().getName() + " msg=" + e.getMessage());
			return false;
		}
		finally
		{
			try { incomingIS.close(); }
			catch(IOException e){}
		}
	}

	public static boolean VMSupportsXML()
	{
		// Requires a Java sub-version of at least 4.
		return (getJavaSubVer() < 4) ? false : true;	  
	}

	public static boolean VMSupportsPNG()
	{
		// Requires a non-matching VM vendor, a Java sub-version above 2, and no pantherRefresh.
		return ((TWebUtil.isMsVM() == false) && (getJavaSubVer() > 2) && 
			(TWebUtil.pantherRefresh() == false));
	}
	

	//indexOfFirstMatching - returns -1 if not found
	public static int indexOfFirstMatching(String origStr, String FindStr)
	{
		// Index of the first character that is in the set, e.g. ("Slide12", digits) gives 5; -1
		// for null or empty arguments or when nothing matches.
		int ret = -1;
		if(origStr != null && origStr.length() > 0)
		{
			if(FindStr != null && FindStr.length() > 0)
			{
				for(int i = 0; i < origStr.length(); i++)
				{
					if(FindStr.indexOf(origStr.charAt(i)) >= 0)
					{
						ret = i;
						break;
					}
				}
			}
		}
		return ret;
	}			

	// GetPlaybackMode
	public static boolean GetPlaybackMode()
	{
		return TWebUtil.m_bPlaybackMode;
	}

	/**
	 * Repaints the qualifying siblings through paintControls, comp itself included.
	 */
	public static void paintParentControls(Component comp)
	{
		if(comp == null)
			return;
		Container parent = comp.getParent();
		if(parent != null)
		{
			TWebUtil.paintControls(parent);
		}

		return;
	}
	
	/**
	 * The values getMode caches and returns.
	 */
	public final static int MODE_RECORDED = 0;
	public final static int MODE_LIVE = 1;
	public final static int MODE_LIVE_COLLABORATION = 2;
	public final static int MODE_RECORDED_COLLABORATION = 3;

    
	// 	getCurAnnotationsDirNameShort - returns short path name to the current annotation dir
	public static String getCurAnnotationsDirNameShort(URL codeBase, TargetViews.TargetContainer container)
	{
		// Strips the codeBase string when the full name starts with it. Example: codeBase +
		// "broadcast/twlsX/" becomes "class\broadcast\twlsX". Leading and trailing backslashes are
		// trimmed before CLASS_DIR is prefixed.
		String annotDir = TWebUtil.getCurAnnotationsDirName(codeBase, container);
		if(annotDir == null)
		{
			annotDir = "";
		}
		// Relative names from the older layout do not start with the codebase, so they are kept
		// whole, e.g. "broadcast3/" becomes "class\broadcast3".
		if(annotDir.startsWith(codeBase.toString()))
		{
			annotDir = annotDir.substring(codeBase.toString().length());
		}
		annotDir = annotDir.replace('/', '\\');
		if(annotDir.length() > 0)
		{
			int start = 0;
			int end = annotDir.length();
			if(annotDir.charAt(0) == '\\')
			{
				start = 1;
			}
			if(annotDir.charAt(annotDir.length()-1) == '\\')
			{
				end = end - 1;
			}
			annotDir = annotDir.substring(start, end);
			annotDir = TWebUtil.CLASS_DIR + "\\" + annotDir;
		}
		return annotDir;
	}
	
	// escapeStr - the function URLEncoder.encode doesn't do what i want. so let's make it do it
	public static String escapeStr(String in)
	{
		// Like escapeUrl but without unescaping first, so an existing '%' is encoded again: "50%
		// off" becomes "50%25+off", then "50%25%20off".
		String result = in;
		if(in != null && in.length() > 0)
		{
			in = URLEncoder.encode(in);
			result = "";
			String s = "+";
			int i = 0;
			do
			{
				i = in.indexOf(s);
				if(i >= 0)
				{
					result = result + in.substring(0,i);
					result = result + "%20";
					if(i == in.length()-1)
					{
						in = "";
					}
					else
					{
						in = in.substring(i+1);
					}
				}
				else
				{
					result = result + in;
				}
			}while(i >= 0);
		}
		return result;
	}

	// unescape
	// Unescape each %XX sequence as a single byte char
	public static String unescape(String src)
	{
		// Each %XX becomes one byte, turned into a String with the platform default charset, e.g.
		// "a%41b" gives "aAb". Bad hex such as "%zz" keeps the '%' and continues after it. A
		// truncated "%4" at the end stops the loop and appends the rest raw. Null gives "".
		String tmp = "";
		if(src == null)
			return tmp;
		String dest = "";
		String s = "";
		int end = -1;
		for(end = src.indexOf('%'); end >= 0; end = src.indexOf('%'))
		{
			try
			{
				tmp = src.substring(0,end);
				dest = dest + tmp;
				String val = src.substring(end+1,end+3);			
				byte[] bU2 = new byte[1];
				bU2[0] = (byte)Short.parseShort(val,16);
				src = src.substring(end+3);
				s = new String(bU2);		
				dest = dest + s;
			}
			catch(StringIndexOutOfBoundsException e){ TDebugOut.println(1,"StringIndexOutOfBoundsException in unescape."); src = src.substring(end); break; }	
			catch(NumberFormatException e){ dest = dest + "%"; src = src.substring(end+1); }
		}
		dest = dest + src;
		return dest;
	}

		  
	/**
	 * Creates a file name from a given directory, name, and extension.
	 * You can provide / to seperate directories within the Name
	 */
	public static String composeFileName(String sDir, String sName, String sExt)
	{
	    // For example, ("dir", "a", "txt") gives "dir" plus the separator plus "a.txt". An
	    // extension that already starts with '.', or a name ending in '.', gets no extra dot, and
	    // a name already ending with the extension is left alone. A null directory gives just the
	    // name.
	    String sFullDir = sDir;
	    String sFullName = sName;

		if (sFullDir != null)
		{
			if(!sFullDir.endsWith("" + File.separatorChar))
			{
				sFullDir += File.separatorChar;
			}
	    }

	    if (sFullDir == null)
		{
   			sFullDir = "";
	    }
	    
	    // Leading separator check; the name itself is left unchanged
	    if(sFullName.startsWith("" + File.separatorChar))
	    {
	    	sFullName.substring(1);
	    }

		if (sExt != null)
		{
		    if (!sFullName.endsWith(sExt))
			{
				if((!sFullName.endsWith(".")) && (!sExt.startsWith(".")))
				{
					sFullName += ".";
				}
		        sFullName += sExt;
		    }
		}

		return sFullDir + sFullName;
	}
}
