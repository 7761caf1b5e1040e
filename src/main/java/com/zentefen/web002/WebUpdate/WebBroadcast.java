/*
 * Runs the waiting phase before a session is attended. It reads session parameters and the XML
 * stream and WMS entries, places a first-time-user panel and an attend panel inside the bookmark
 * control, and preloads slide backgrounds and annotation files on background threads. run() polls
 * every 4 seconds through DoPreload. DoPreload starts background preloading first and starts
 * annotation preloading only once that reaches 100. It blends the two percentages 3:1 into the
 * progress shown on the attend panel. Once preloading is complete and the class status is 2 or 4,
 * the stream buttons are set up through setAVbuttons and the panel switches to mode 2. The loop
 * ends when AttendClass sets m_bShouldStop or TWebUtil.m_bExit is raised, and then both panels are
 * removed.
 */
package com.zentefen.web002.WebUpdate;

import com.zentefen.web002.WebUtil.ASPUtils;
import com.zentefen.web002.WebUtil.ActiveStatus;
import com.zentefen.web002.WebUtil.BackgroundFile;
import com.zentefen.web002.WebUtil.ClassStatus;
import com.zentefen.web002.WebUtil.ImgDiffFile;
import com.zentefen.web002.WebUtil.RleFile;
import com.zentefen.web002.WebUtil.RleInputStream;
import com.zentefen.web002.WebUtil.TDebugOut;
import com.zentefen.web002.WebUtil.TSessionIndexer;
import com.zentefen.web002.WebUtil.TWebUtil;
import com.zentefen.web002.WebUtil.TegDataLoader;
import com.zentefen.web002.WebUtil.TegSerialMediaLoader;
import com.zentefen.web002.WebUtil.ZentefenRuntimeException;
import com.zentefen.web002.WebUtil.XMLDOMUtils;
import com.zentefen.web002.WebUtil.XMLElement;
import com.zentefen.web002.WebUtil.XMLElementCollection;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Vector;

///////////////////////////////////////////////////////////
//here keeps class-specific fields 
///////////////////////////////////////////////////////////
public class WebBroadcast {

	///////////////////////////////////////////////////////////
	//AttendPanel
	///////////////////////////////////////////////////////////
	private AttendPanel 	m_attendPanel = null;
	/**
	 * Created in run() only when a bookmark control was given, together with the attend panel.
	 */
	private FirstTimeUser 	m_firstTimeUserPanel = null;
	/**
	 * Layout: the first-time-user panel sits at y=5 with height 70, so the attend panel starts at
	 * 5+70+5 = 80 and is 160 wide by 230 high, centred horizontally.
	 */
	static final int 		FIRST_USER_MARGINS = 5;
	static final int 		FIRST_USER_HEIGHT = 70;
	static final int 		ATTEND_Y = 0;
	static final int 		ATTEND_HEIGHT = 230;
	static final int 		ATTEND_WIDTH = 160;
	
	///////////////////////////////////////////////////////////
	//WMS & streams info
	///////////////////////////////////////////////////////////
	static final long 		STRMS_TO_XML_BLD  	= 2318;
	/**
	 * The QT element names are used only when TPlayer.isQT() is true and the mode is not live
	 * collaboration; otherwise the plain names apply.
	 */
	static final String 	STREAM_ELEMENT  	= "STRM";
	static final String 	STREAM_ELEMENT_QT  	= "STRMQT";
	static final String		NAME_ATT        	= "NAME";
	static final String		STREAM_BANDWIDTH_ATT= "BW";
	static final String		STREAM_OPTION_ATT	= "OPT";
	static final String		STREAM_ONE_VIEW_ATT	= "OV";
	static final String 	WMS_ELEMENT 	    = "WMS";
	static final String 	WMS_ELEMENTQT 	    = "QTS";
	/**
	 * 5*1000*60 = 300000 ms. An expedite time at or above this makes isLiveSyncMode() true.
	 */
	static final int		NETSHOW_LIVE_EXPEDITE_TIME_NO_DELAY = 5 * 1000 * 60; // 5 minutes
	/**
	 * 6*1000*60*1000 = 360000000 ms, which still fits in an int. RetrieveSessionParams substitutes
	 * it when live sync mode is detected.
	 */
	static final int		EXPEDITE_NO_DELAY = 6 * 1000 * 60 * 1000; // 100 hours
	
	/**
	 * Indexed by stream: 0 audio, 1 video, 2 video2, matching option bits 1, 2 and 4 (2 to the
	 * power of the index). Outside playback mode the XML path stores "Enter" here instead of a
	 * bandwidth.
	 */
	String 					m_sStrmsBW[] = new String[3];
	/**
	 * Same indexing as the bandwidth array. The XML path converts backslashes to slashes and
	 * expands each name with the WMS server.
	 */
	String					m_sStrms[] = new String[3];
	/**
	 * Set by selectStream or by run() for partial recordings, always as
	 * m_sStrms[m_iSelectedStreamId - 1], so the id is 1-based.
	 */
	String 					m_sSelectedStream = null;
	int 					m_iSelectedStreamId = 0;
	/**
	 * 0-based index of the stream chosen by run() for a partial recording: video is preferred,
	 * then video2, then audio.
	 */
	int 					m_iAvailStream = 0;
	ImgDiffFile				m_ImgDiffFile = null;
	/**
	 * True unless the "ViewSessionOnline" parameter is present and differs from "true", ignoring
	 * case.
	 */
	boolean					m_bViewSessionOnline	= true;
	/**
	 * Lazy-read flags. They let the Retrieve* methods be called repeatedly, from the constructor
	 * and from setAVbuttons, until the data becomes available.
	 */
	boolean					m_bReadWMSName = false;
	boolean					m_bReadStreamNames = false;
	boolean					m_bReadWMSNameSR = false;
	/**
	 * Set by loadLogo when the logo space is taller than the institution logo.
	 */
	boolean					m_bShowLogoDuringAttend = false;
	
	///////////////////////////////////////////////////////////
	//Bg images preloading information
	///////////////////////////////////////////////////////////
	static final short		FAKED_PROGRESS_PERCENT	= 3;
	static final short		PROGRESS_MIN_PERCENT	= 5;
	/**
	 * Once this reaches 100, DoPreload stops recomputing it and the one-time completion step runs.
	 */
	short 					m_totalPreloadingPercentDone 	= 0;
	short 					m_miscPreloadingPercentDone 	= 0;
	short 					m_annotPreloadingPercentDone 	= 0;
    /**
     * Guards DoPreloadDoneRunOnce so it executes on the first DoPreload pass that finds preloading
     * complete.
     */
    boolean               	m_bPreloadDoneRunOnceExecuted 	= false;
	/**
	 * Non-null once background preloading has started. DoPreload uses null here to decide whether
	 * to start it.
	 */
	TegSerialMediaLoader 	m_serialMediaLoader		= null;
	Thread 					m_serialMediaLoaderThread = null;
	/**
	 * Non-null once annotation preloading has started. Until then CalcAnnotationsPreloadingPercent
	 * falls back to the need flags.
	 */
	TegDataLoader 			m_annotLoader 			= null;
	boolean					m_bNeedsToPreload		= true;	//if we can stream online or local file - there's no need to preload
	boolean					m_bNeedsToPreloadAnnotations		= true;	//if we can stream online or local file - there's no need to preload
	/**
	 * Cleared by StartMiscPreloading when its list is empty, which makes CalcMiscPreloadingPercent
	 * report 100.
	 */
	boolean					m_bNeedsToPreloadMisc		= true;	//false once the background list has nothing to preload
	/**
	 * The code handles -1 to 4. Statuses 2 and 4 allow attending, and 4 is the recorded case that
	 * uses the session indexer.
	 */
	int 					m_iClassStatus			= 0;
	/**
	 * Set for partial-recording links. Later changes to status 2 or 4 then auto-attend, unless a
	 * page reload is triggered.
	 */
	boolean					m_bAutoAttendWhenPossible		= false;
	/**
	 * Once set, DoPreload starts no further loaders, including ones that were never started.
	 */
	boolean					m_bAbortPreloadingHasBeenCalled	= false;
	/**
	 * Created lazily by VerifySessionIndexedOK, and only while the status is 4. It is never
	 * recreated, even if indexing failed.
	 */
	TSessionIndexer 		m_sessionIndexer		= null;

	//Local variables - persisting for running state...
	//Session Params list of constants
	int        m_avStreamOptions = 0;
	/**
	 * Recording start and stop in seconds; callers multiply by 1000L for milliseconds. The stop
	 * defaults to the largest int, meaning no stop.
	 */
	int        m_recordingStart = 0;
	int        m_recordingStop = 0x7FFFFFFF;
	/**
	 * In seconds. It stays 0 until VerifySessionIndexedOK first succeeds with an indexer.
	 */
	int        m_sessionDuration = 0;	//seconds   
	/**
	 * The default is replaced in RetrieveSessionParams by TegMaxPreloadMinutes * 60, which is 720
	 * with the parameter's default of 12.
	 */
	int        m_recordingMaxSecondsOfBGPreload = 20 * 60;		//seconds
	/**
	 * run() tests its low three bits on non-MRJ hosts and a value above 7 on MRJ hosts to choose
	 * the compatible mode.
	 */
	int        m_ZipType = 0;	
	/**
	 * 0-based stream index taken from the 1-based "media" parameter, or -1 when none is selected.
	 */
	int		   m_iMedia = -1;

	Applet 				 m_applet 					= null;
    /**
     * Added, as milliseconds, to the indexed session duration in VerifySessionIndexedOK.
     */
    int             	 m_screenRecordingDuration;
	ViewLocation	m_viewLocation		= null;
	/**
	 * Set by AttendClass and checked by the run() loop once per 4-second cycle.
	 */
	boolean 		m_bShouldStop 		= false;
	int				m_width, m_heigth;

	//AttendPanel Participants
	BookmarkControl     m_bc            = null;
	TWebGlobals         m_globals       = null;
	int					m_expedite_time 			= 0;		// In ms.
	/**
	 * After setAVbuttons has configured the panel once, later calls return false without touching
	 * it.
	 */
	private boolean 	m_bRunOnce = false;
	
	/**
	 * Returns 0 until a stream is selected; otherwise 1 for audio, 2 for video or 3 for video2.
	 */
	public int getStreamId() {
		return m_iSelectedStreamId;
	}
	
	public String[] getStreamBandwidth() {
		return m_sStrmsBW;
	}
	
	public class StreamDetails
	{
		public String m_strName;
		public int m_nBW;
		public String m_strBW;
		
		public StreamDetails()
			{ m_strName = ""; m_nBW = 0; }
	}
	
	/**
	 * Audio (id 1) yields 0. Video ids read their width parameter with a default of 160.
	 */
	public int getSelectedStreamWidth()
	{
		int stream = getStreamId();
		int width = getStreamWidth(stream);
		return width;
	}
	
	/////////////////////////////////////////////
	//GetTotalNumOfThumbnails
	/////////////////////////////////////////////
	int GetTotalNumOfThumbnails() {
		// Thumbnail numbers start at 0, so a highest number of 9 means 10 thumbnails. -1 passes
		// through when no highest number is found.
		int iHighest;
		if ((iHighest = TWebUtil.GetHighestThumbnailNum(m_applet)) != -1) {
			return iHighest+1;
		} else {
			return -1;
		}
	}
	
	private boolean isLiveSyncMode() {
		// With the default expedite time of 2000 ms this is false. After RetrieveSessionParams the
		// value is either below 300000 or exactly EXPEDITE_NO_DELAY.
		if (m_expedite_time < WebBroadcast.NETSHOW_LIVE_EXPEDITE_TIME_NO_DELAY)
			return false;
		else
			return true;
	}
		
	public boolean AbortPreloading () {
		boolean bAbortCalled = false;
		// The flag is set before anything else, so DoPreload will not start a loader that did not
		// yet exist. The return value only tells whether any running loader was told to abort.
		m_bAbortPreloadingHasBeenCalled = true;
		if ( m_serialMediaLoader != null ) {
			m_serialMediaLoader.AbortLoading();
			bAbortCalled = true;
		}
		if ( m_annotLoader != null ) {
			m_annotLoader.AbortLoading();
			bAbortCalled = true;
		}
		return bAbortCalled;
	}

	boolean AutoAttendClass() {
		boolean bResult = false;
		
		// Only statuses 2 and 4 lead to AttendClass. The result stays false in both branches, so
		// callers cannot tell whether attending happened.
		if (m_iClassStatus == 2 || m_iClassStatus == 4) {
			//Autoattend is called
			AttendClass();
		}
		else {
			//Not a time for auto attend call
			bResult = false;
		}
		
		return bResult;
	}

	private String GetStreamElementName()
	{
		String streamElementName = STREAM_ELEMENT;
		if (TPlayer.isQT() && (TWebUtil.getMode() != TWebUtil.MODE_LIVE_COLLABORATION))
			streamElementName = STREAM_ELEMENT_QT;
		return streamElementName;
	}
	
	int GetStatusOfClass()
	{
		// Queries the server status through the code base on every call; nothing is cached here.
		return ClassStatus.getClassStatus(m_applet.getCodeBase());
	}
	
	//////////////////////////////////////////////
	//setAVbuttons
	//////////////////////////////////////////////
	/**
	 * prepare audio and Video buttons of the viewing panel
	 * @param iStreamOptions - bit mask of the available streams (1 audio, 2 video, 4 video2)
	 */
	boolean setAVbuttons(int iStreamOptions) {

		// run() creates the attend panel, so calls made before that are refused.
		if (m_attendPanel == null)
			return false;
				
		// These reads are repeated because the XML may not have been loaded when the constructor
		// first tried; each returns at once after a successful read.
		RetrieveWMServer();
		RetrieveWMServerSR();
		RetrieveStreamParams(false);
		
		// Returns false after the first successful setup, or while the WMS name or stream names
		// are still unknown. run() then keeps the panel out of mode 2 until a later pass succeeds.
		if (m_bRunOnce || (!m_bReadWMSName || !m_bReadStreamNames))
			return false;
		
		int iStreamBW = 0;
		// Button slots run in reverse: slot 2 is audio (id 1), slot 1 is video (id 2) and slot 0
		// is video2 (id 3). The SR arrays take video in slot 0 and video2 in slot 1 when their
		// bandwidth exceeds 56.
		String [] arrButtonLabels = new String[3];
		int [] arrButtonIDs = new int[3], arrOptions = new int[3];
		boolean bStreamIsViewable = false;
		boolean bIsIE = false;
			
		String [] arrSRButtonLabels = new String[2];
		int [] arrSRButtonIDs = new int[2], arrSROptions = new int[2];

		// Audio is added only when its option bit is set and both its name and bandwidth were
		// read. The option bit is 1 normally and 2 in live sync mode.
		if ((iStreamOptions & 1) == 1 && m_sStrms[0] != null && m_sStrmsBW[0] != null) {
			bStreamIsViewable = true;
			arrButtonLabels[2] = m_sStrmsBW[0];
			arrButtonIDs[2] = 1;
			if (!isLiveSyncMode())
				arrOptions[2] |= 1;
			else
				arrOptions[2] |= 2;
		}
		if ((iStreamOptions & 2) == 2 && m_sStrms[1] != null && m_sStrmsBW[1] != null) {
			bStreamIsViewable = true;
			// Any usable video stream marks the session as needing Internet Explorer, which is
			// checked for live collaboration below.
			bIsIE = true;
			try {
				// Integer.decode also accepts hexadecimal forms. A non-numeric value such as
				// "Enter", which is stored outside playback mode, falls to 0 and therefore lands
				// in the ordinary button slot with "Enter" as its label. A value of "128" would go
				// to the SR slot instead.
				iStreamBW = Integer.decode(m_sStrmsBW[1]).intValue();
			} catch (NumberFormatException e) {
				iStreamBW = 0 ;
			}
			if (iStreamBW <= 56) {
				arrButtonLabels[1] = m_sStrmsBW[1];
				arrButtonIDs[1] = 2;
			}
			else {
				arrSRButtonLabels[0] = m_sStrmsBW[1];
				arrSROptions[0] = 2;
			}
		}
		if ((iStreamOptions & 4) == 4 && m_sStrms[2] != null && m_sStrmsBW[2] != null) {
			bStreamIsViewable = true;
			bIsIE = true;
			try {
				iStreamBW = Integer.decode(m_sStrmsBW[2]).intValue();
			} catch (NumberFormatException e) {
				iStreamBW = 0 ;
			}
			if (iStreamBW <= 56) {
				arrButtonLabels[0] = m_sStrmsBW[2];
				arrButtonIDs[0] = 3;
			}
			else {
				arrSRButtonLabels[1] = m_sStrmsBW[2];
				arrSROptions[1] = 3;
			}
		}
		
		// Nothing playable. The dialog is shown only on non-IE or MRJ hosts inside a WebUpdate
		// applet. The info layer is hidden first, with a 100 ms pause before the message box.
		if (!bStreamIsViewable) {
		   //nothing to play - display informative mesage
				if ((!TWebUtil.isIE(TWebUtil.getApplet()) || TWebUtil.isMRJ() ) && m_applet != null && m_applet instanceof WebUpdate) {
					TWebUtil.ExecuteJSFunction("unshowInfo", null, -1, -1);
					TWebUtil.sleep(100) ;
					((WebUpdate) m_applet).showMB("Zentefen", 
									"This session can not be viewed on the platform you are using. Please open it on a PC with Internet Explorer.");
				}

		}
		else if (bIsIE && TWebUtil.getMode() == TWebUtil.MODE_LIVE_COLLABORATION && !TWebUtil.isIE(TWebUtil.getApplet())) {
			if (m_applet != null && m_applet instanceof WebUpdate) {
				TWebUtil.ExecuteJSFunction("unshowInfo", null, -1, -1);
				TWebUtil.sleep(100) ;
				((WebUpdate) m_applet).showMB("Zentefen", 
								"The Video stream of this session is only available on Internet Explorer browsers.");
			}


		}
		// Reached in every branch, even when nothing is viewable. Empty slots stay null labels
		// with id 0.
		m_attendPanel.setStreams(arrButtonLabels, arrOptions, arrButtonIDs,
						arrSRButtonLabels, arrSRButtonIDs, arrSROptions);
		m_bRunOnce = true;
		return true;
	}

	void DoPreloadDoneRunOnce () {
		// Only partial-recording links arm auto-attend. AutoAttendClass then attends at once when
		// the current status is 2 or 4.
		if ( isALinkToPartialRecording() ) {
			m_bAutoAttendWhenPossible = true;
			
			AutoAttendClass();
			
			
		}
	}


	//////////////////////////////////////////////
	//ChangeClassStatus : called on status change
	//////////////////////////////////////////////
	boolean ChangeClassStatus( int NewClassStatus) {
		boolean bReturn = true;
		boolean bForceReload = false;

		// When preloading is already complete and the class switches to status 2, the change is
		// delayed by 4 seconds before being applied.
		if (m_totalPreloadingPercentDone >= 100 && NewClassStatus==2) {
			try {
				Thread.sleep(4000);
			} catch (Throwable bbb) {
			}
		}		
		// The previous status decides below whether the page must reload or may auto-attend.
		int oldClassStatus = m_iClassStatus;
		m_iClassStatus = NewClassStatus;

		// Panel mapping: statuses -1, 0, 2 and 4 show panel status 0, status 1 shows 1, and status
		// 3 shows 2. Other values leave the panel unchanged.
		switch (m_iClassStatus) {
			case -1						: {
				if (m_attendPanel != null)	m_attendPanel.setClassStatus(0); 
				break;
			}
			case 0						: {
				if (m_attendPanel != null)	m_attendPanel.setClassStatus(0); 
				break;
			}
			case 1					: {
				if (m_attendPanel != null)	m_attendPanel.setClassStatus(1); 
				break;
			}
			case 2				 			: {
				// A change from 4 to 2 forces a reload, and auto-attend is skipped in that case.
				if (oldClassStatus == 4) bForceReload = true;
				else if (m_bAutoAttendWhenPossible) AutoAttendClass();
				if (m_attendPanel != null)	m_attendPanel.setClassStatus(0); 
				break;
			}
			case 3 					: {
				if (m_attendPanel != null)	m_attendPanel.setClassStatus(2);
				break;
			}
			case 4      				: {
				if (m_attendPanel != null)	m_attendPanel.setClassStatus(0); 
				// A change from 2 or 3 to 4 forces a reload; otherwise an armed auto-attend runs.
				if (oldClassStatus == 2 || oldClassStatus == 3) bForceReload = true;
				else if (m_bAutoAttendWhenPossible) AutoAttendClass();
				break;
			}
		}
		if (bForceReload) {
			// Calls window.location.reload(true) in the page through the JavaScript bridge.
			TWebUtil.ExecuteJSFunction("window.location.reload", new Object[] {new Boolean(true)}, -1, -1);
		}
		
		// Always true, so UpdateClassStatus returns true whenever the status changed.
		return bReturn;

	}
	
	public String getStreamName() {
		return m_sSelectedStream;
	}	

	private String GetMSElementName()
	{
		String msElementName = WMS_ELEMENT;
		if (TPlayer.isQT() && (TWebUtil.getMode() != TWebUtil.MODE_LIVE_COLLABORATION))
			msElementName = WMS_ELEMENTQT;
		return msElementName;
	}
	
	/**
	 * Lists annotation files for a session that is not indexed. The server reports the highest SC
	 * file number n, and the active status stored in SC file n gives the key-frame index k. With k
	 * > 0 the list is Key<k> followed by SC<k> to SC<n>. Without a readable key frame it is SC1 to
	 * SC<n>. For example, n = 10 and k = 4 give Key4 and SC4 to SC10, which is eight names.
	 */
	Vector GetPreloadAnnotationFileNames(Vector vFilesToPreload) {
		Vector	vAnnotFilesToReturn = vFilesToPreload;
		String[] arrFileNameStems = {"SC"};	
		int arrHighestFileNums[] 	= new int[arrFileNameStems.length];
		int iIndexOfSCFile = 0;
		int iStartIndex = 0;

		URL u = m_applet.getCodeBase();
		String[] sArrHighestFileName = new String[1];
		String sCurentAnnotDir = TWebUtil.getCurAnnotationsDirNameShort(u, m_globals.getCurTarget());
		
		int iRV = ASPUtils.getHighestFile (
										arrFileNameStems, 
										sCurentAnnotDir, 
										u.toString(), 
										u.getHost(), 
										u.getPort(), 
										sArrHighestFileName, 
										arrHighestFileNums 
										);

		// The failure is only logged. Processing continues with whatever number is in the array,
		// which starts at 0.
		if (iRV == 1) {
			TDebugOut.println(3, "PRELOAD : ANNOTATIONS ==> failed getting highest file name");			
		}

		iIndexOfSCFile = arrHighestFileNums[0];
		
		int iKeyFrameIndex = GetKeyFrameFileIndex(iIndexOfSCFile);
		// This value only gates the adding and sizes a new vector. With n = 10 and k = 4 it is 10
		// - 4 + 2 = 8; with no key frame it is n, so n = 0 adds nothing.
		iStartIndex = (iKeyFrameIndex > 0 ) ? ( iIndexOfSCFile - iKeyFrameIndex + 2 ) : iIndexOfSCFile;
				
		if ( iStartIndex > 0 ) {
			String sAnnotFileDir = TWebUtil.getCurAnnotationsDirName(m_applet.getCodeBase(), m_globals.getCurTarget());
			if (sAnnotFileDir == null )sAnnotFileDir="";
			
			if (vAnnotFilesToReturn==null)
				vAnnotFilesToReturn = new Vector(iStartIndex, 10);

			//Add key-frame
			if ( iKeyFrameIndex > 0 ) {
				vAnnotFilesToReturn.addElement(sAnnotFileDir + "Key" + String.valueOf(iKeyFrameIndex) + "." + RleFile.SCFileExtension(m_applet));
			}
			
			int iStartIndexFrom = 1;
			if ( iKeyFrameIndex > 0 )
				iStartIndexFrom = iKeyFrameIndex;
				
			for (int i=iStartIndexFrom ; i<=iIndexOfSCFile ; i++) {
				String sFileName = sAnnotFileDir+"SC"+String.valueOf(i) + "." + RleFile.SCFileExtension(m_applet);
				vAnnotFilesToReturn.addElement(sFileName);
			}
		}
		return vAnnotFilesToReturn;

	}

	public int getStreamWidth(int stream) {
		
		// Audio has no width. Only ids 2 and 3 map to a named width parameter.
		if (stream == 1) return 0;
		String paramName = "";
		if (stream == 2) 
			paramName = "VideoWidth";
		else if (stream == 3) 
			paramName = "Video2Width";
		
		int defaultVal = 160;
		
		int width = TWebUtil.GetSessionParam_int(m_applet, paramName, defaultVal);
		
		return width;
	}
	
	boolean StartMiscPreloading() {
		boolean bReturn = false;
		Vector vFilesToPreload = new Vector(20, 10);
		int iClassStatus = m_iClassStatus;
		
		// A recorded and indexed session preloads only the backgrounds the indexer selects for the
		// time window. Any other session preloads every slide image.
		if (iClassStatus == 4 && VerifySessionIndexedOK()) {
			TDebugOut.println(3, "PRELOAD : BACKGROUNDS ==> Session is RECORDED and INDEXED");			
			GetPreloadBGImageNamesForRecordedSession(vFilesToPreload);
		} else {
			if ( iClassStatus == 4 )
				TDebugOut.println(1, "PRELOAD : BACKGROUNDS ==> ERROR : Session is NOT indexed properly !");
			else
				TDebugOut.println(3, "PRELOAD : BACKGROUNDS ==> Session is NOT recorded");			
			GetPreloadBGImageNames(vFilesToPreload);
		}
		
		// Checked after the list is built, so an abort recorded by then prevents the loader from
		// starting.
		if ( m_bAbortPreloadingHasBeenCalled )
			return bReturn;
			
		int iSize = vFilesToPreload.size();
		if (iSize>0) {		
			String sSCfileName;
			for (int i=0; i<iSize; i++) {
				sSCfileName = (String)vFilesToPreload.elementAt(i);
				TDebugOut.println(3, "PRELOAD : BACKGROUNDS ==> " + String.valueOf(i+1) + " : \"" + sSCfileName + "\"");
			}
						
			URL base = m_applet.getCodeBase();
			m_serialMediaLoader = new TegSerialMediaLoader(base, vFilesToPreload, 2, m_applet);
			m_serialMediaLoaderThread = new Thread(m_serialMediaLoader, "TegSerialMediaLoader");
			m_serialMediaLoaderThread.start();
			bReturn = true;
		}
		else {
			TDebugOut.println(3, "PRELOAD : BACKGROUNDS ==> NOTHING TO PRELOAD !!!");			
			// With nothing to load, background preloading counts as 100% and DoPreload never
			// retries it.
			m_bNeedsToPreloadMisc = false;
		}
		return bReturn;
	}
	
	/**
	 * Returns whether a loader was started. DoPreload stores this in m_bNeedsToPreloadAnnotations,
	 * so an empty list makes annotations count as complete.
	 */
	boolean StartAnnotationsPreloading() {
		boolean bReturn = false;
		
		Vector vFilesToPreload = new Vector(20, 10);
		int iClassStatus = m_iClassStatus;
		
		if (iClassStatus == 4 && VerifySessionIndexedOK() ) {
			TDebugOut.println(3, "PRELOAD : ANNOTATIONS ==> Session is RECORDED and INDEXED");			
			GetPreloadAnnotationFileNamesForRecordedSession(vFilesToPreload);
		} else {
			if ( iClassStatus == 4 )
				TDebugOut.println(1, "PRELOAD : ANNOTATIONS ==> ERROR : Session is NOT indexed properly !");
			else
				TDebugOut.println(3, "PRELOAD : ANNOTATIONS ==> Session is NOT recorded");			
			// The non-indexed path works from the highest SC file on the server and its key frame.
			GetPreloadAnnotationFileNames(vFilesToPreload);
		}
		int iSize = vFilesToPreload.size();
		if (iSize>0) {		
			String sSCfileName;
			for (int i=0; i<iSize; i++) {
				sSCfileName = (String)vFilesToPreload.elementAt(i);
				TDebugOut.println(3, "PRELOAD : ANNOTATIONS ==> " + String.valueOf(i+1) + " : \"" + sSCfileName + "\"");
			}
			m_annotLoader = new TegDataLoader(m_applet.getCodeBase(), vFilesToPreload, 0L, TegDataLoader.DEFAULT_BUFSIZE);
			Thread t = new Thread(m_annotLoader, "WebBroadcast annotLoader");
			t.start();
			bReturn = true;
		}
		else {
			TDebugOut.println(3, "PRELOAD : ANNOTATIONS ==> NOTHING TO PRELOAD !!!");			
		}
		return bReturn;
	}
	
	/**
	 * Missing parameters leave nulls, which setAVbuttons treats as unavailable streams. The names
	 * are marked as read even if every value is null.
	 */
	private void RetrieveStreamParamsOld() {
		m_sStrmsBW[0]	  =	TWebUtil.GetSessionParam_String(m_applet, "AudioBandwidth", null);
		m_sStrmsBW[1]	  =	TWebUtil.GetSessionParam_String(m_applet, "VideoBandwidth", null);
		m_sStrmsBW[2]	  =	TWebUtil.GetSessionParam_String(m_applet, "Video2Bandwidth", null);
		m_sStrms[0]       = TWebUtil.GetSessionParam_String(m_applet, "StreamAudio", null);
		m_sStrms[1]       = TWebUtil.GetSessionParam_String(m_applet, "StreamVideo", null);
		m_sStrms[2]       = TWebUtil.GetSessionParam_String(m_applet, "StreamVideo2", null);
		m_bReadStreamNames = true;
	}
	
  	///////////////////////////////////////////////////////////////////////////
  	//UpdateClassStatus : for dynamic status changes inside the same window
  	///////////////////////////////////////////////////////////////////////////
	boolean UpdateClassStatus() {
		boolean 	bReturn = false;
		int 		iPrevClassStatus = m_iClassStatus;

		// Returns false when the status is unchanged; otherwise it returns ChangeClassStatus's
		// result.
		int iClassStatus = GetStatusOfClass(); 

		if (iClassStatus != iPrevClassStatus) {
			bReturn = ChangeClassStatus(iClassStatus);
		} 
		return bReturn;

	}

    public void selectDownload()
    {
        String vl;
        if (m_viewLocation == null)
            vl = "";
        else
            vl = m_viewLocation.getLocationID();

        // VL is the escaped view location id, or empty when there is none. SL is the viewable
        // length in seconds from GetSessionViewDuration. The page name is resolved relative to the
        // applet.
        String strUrl = "download.asp?VL=" + TWebUtil.escapeUrl(vl)
                  + "&SL=" + Integer.toString(GetSessionViewDuration());
        TWebUtil.ShowDocument(m_applet, strUrl, null);
    }

	///////////////////////////////////////
    //CONSTRUCTOR
    ///////////////////////////////////////
    WebBroadcast(Applet applet, BookmarkControl bc, int screenRecordingDuration,
    		     ImgDiffFile imgDiffFile, ViewLocation viewLocation, TWebGlobals  globals ) {
		m_globals = globals;
		m_screenRecordingDuration = screenRecordingDuration;
		m_applet=applet;
		// Runs right after m_applet is assigned, because every session parameter is read through
		// the applet.
		RetrieveSessionParams();
		m_ImgDiffFile         = imgDiffFile;
		m_viewLocation        = viewLocation;
		m_bc                  = bc;
    }
    
    /**
     * selStreamId must be 1 to 3, since it indexes m_sStrms at selStreamId - 1. Selecting a stream
     * also ends the run() loop through AttendClass.
     */
    public void selectStream(int selStreamId) {
		m_iSelectedStreamId = selStreamId;
		m_sSelectedStream = m_sStrms[m_iSelectedStreamId - 1];
		AttendClass();
		return;
	}
	
	private void RetrieveWMServer() {
		if (m_bReadWMSName) return;
		// Local files need no server name, so the flag is set even if no WMS element exists. That
		// lets RetrieveStreamParams continue.
		if (TWebUtil.isFileProtocol(TWebUtil.getApplet())) {
			m_bReadWMSName = true;
		}

		String wms = RetrieveWMServer(GetMSElementName());
		if (wms != null) {
			TWebUtil.setWMServer(wms);
			m_bReadWMSName = true;
		}
	}
	
	/**
	 * Takes the NAME attribute of the first matching element, unescaped. Any failure, or a missing
	 * root or element, yields null.
	 */
	private String RetrieveWMServer(String msElementName) {
		String wms = null;
		XMLElementCollection list = null;
		XMLElement root = XMLDOMUtils.getXMLRoot();
		if (root != null)
			list = root.getSubElemList(msElementName);
		if (list != null && list.getLength() > 0)
			try { wms = TWebUtil.unescape(list.getChild(0).getAttributeDef(NAME_ATT, "")); } catch (Exception e) {}
		return wms;
	}
	
	ActiveStatus GetActiveStatus( int iIndex ) {
		ActiveStatus activeStatus = null;

		URL url = TWebUtil.getCurAnnotationsDir(m_applet.getCodeBase(), m_globals.getCurTarget());
		if(url != null) {	
			try{
				// Opens annotation file number iIndex of the current target. An IOException from
				// opening, reading or closing turns the result into null.
				InputStream is = RleFile.openFile(m_applet, url, iIndex, 1, false);
				if(is!=null) {
					try {
						RleInputStream ris = new RleInputStream(is);
						activeStatus = ris.getActiveStatus();
						ris.close();
					} finally {
						is.close();
					}
				}
			}
			catch(IOException ioe)
			{
				activeStatus = null;
			}		
		}		

		return activeStatus ;
	}

	boolean VerifySessionIndexedOK() {
		// Once an indexer exists, its earlier result is reused. A failed indexer is not rebuilt,
		// so later calls keep returning false.
		boolean bVerifyOK = m_sessionIndexer != null && m_sessionIndexer.IndexingSuccessful();
		if ( m_sessionIndexer == null && GetStatusOfClass() == 4 ) {
			m_sessionIndexer = new TSessionIndexer(m_applet.getCodeBase(), m_applet);
			bVerifyOK = m_sessionIndexer.IndexingSuccessful();
			if ( bVerifyOK ) {
				// The duration is rounded up by one second after the integer division. For
				// example, 125400 ms of index time plus a recording duration of 0 gives 125 + 1 =
				// 126.
				long l = m_sessionIndexer.GetSessionDurationInMillisec() + m_screenRecordingDuration;
				m_sessionDuration = (int)(l / 1000) + 1 ;
			}
		}
		if ( m_sessionIndexer == null || !bVerifyOK ) {
			return false;
		}
		return true;
	}

	void loadLogo()  {
		// Logo free attending panel?
		Point pt = null;

    	if ( (m_bc!=null && m_bc instanceof BookmarkControl) ) {
			pt = m_bc.getLogoSpace();
			m_bc.loadInstLogo();
			// The logo stays visible during attending only when the free space is taller than the
			// logo.
			if ( pt.y > m_bc.m_iInstLogoH ) {
				m_bShowLogoDuringAttend = true;
				m_bc.showInstLogo(m_bc, null);
			}
        }
        else if (m_applet instanceof WebUpdate ) {
            pt = ((WebUpdate)m_applet).getLogoSpace();
        }
	}
	
	private void RetrieveStreamParams(boolean bOneView) {
		//////////////////////////////////////////////////////////////////////
		//parse stream parameter received and to mapping of StrmName and BW
		//values e.g.: Strm0-StrmBW0, Strm2-StrmBW2, Strm1-Strm1BW
		//////////////////////////////////////////////////////////////////////
		if (m_bReadStreamNames) return;
		if (TWebUtil.getBuildNumber() < STRMS_TO_XML_BLD) {
			RetrieveStreamParamsOld();
			return;
		}
		// The new-build path needs the WMS server name, because full stream names are built from
		// it below.
		if (! m_bReadWMSName) return;
				
		XMLElementCollection list = null;	
		XMLElement root = XMLDOMUtils.getXMLRoot();
		if (root != null) {	
			list = root.getSubElemList(GetStreamElementName());
			m_bReadStreamNames = true;
		}

		if (list != null && list.getLength() > 0) {		
			for (int i=0; i < list.getLength(); i++) {
				XMLElement Elem = list.getChild(i);
				try {
					int iOpt = Integer.parseInt(Elem.getAttributeDef(STREAM_OPTION_ATT, ""));
					String s = Elem.getAttributeDef(STREAM_ONE_VIEW_ATT, "");
					boolean bIsOneView = false;
					try {
						bIsOneView = (Integer.parseInt(s) == 1);
					} catch (NumberFormatException e) {
						s = "";
					}					
					// An element is accepted when its OPT is 0, or 1 to 2 with a one-view flag
					// equal to bOneView. In either case bit 2^OPT must also be set in
					// m_avStreamOptions. For example, OPT=2 with options 5 (1|4) gives 5 & 4 > 0,
					// so it is accepted. An unparsable OPT throws and the element is skipped.
					if ((iOpt == 0 || (iOpt > 0 && iOpt < m_sStrms.length && bIsOneView == bOneView))
						&& (m_avStreamOptions & (int)Math.pow(2, iOpt)) > 0) {
						if (TWebUtil.GetPlaybackMode()) {
							m_sStrmsBW[iOpt]  = Elem.getAttributeDef(STREAM_BANDWIDTH_ATT, "");
						}
						else {
							// Outside playback mode the bandwidth label is "Enter" rather than the
							// BW attribute.
							m_sStrmsBW[iOpt] = "Enter";
						}
						m_sStrms[iOpt]    = Elem.getAttributeDef(NAME_ATT, "");
					}
				}
				catch (Exception e) {}
			}
			//normalize path separators of the stream names
			   
			for (int i = 0; i < m_sStrms.length; i++) {
				if (m_sStrms[i] != null) {
					m_sStrms[i] = m_sStrms[i].replace('\\', '/');
				}
			}
			// One invalid stream name stops everything: a message is shown and the global exit
			// flag ends the run() loop and further preloading.
			try {
				for (int i = 0; i < m_sStrms.length; i++) {
					if (m_sStrms[i] != null) {
						m_sStrms[i] = 	TWebUtil.getFullStreamName(m_applet, m_sStrms[i], TWebUtil.getWMServer());
					}
				}
			} catch (ZentefenRuntimeException e) {
				if (m_applet != null && m_applet instanceof WebUpdate) {
					((WebUpdate) (m_applet)).showMB("Zentefen",
								"Invalid stream name. Cannot continue to play the session.");
				}
				TWebUtil.m_bExit = true;
				return;
			}
		}
		
		return;
	}
	
	//////////////////////////////////////////////////////
	//retrieving session data into private variables
	//////////////////////////////////////////////////////
	void RetrieveSessionParams() {
		// Parameters must be read before the WMS and stream lookups below, because stream
		// filtering uses m_avStreamOptions.
		m_bViewSessionOnline = TWebUtil.GetSessionParam_String(m_applet, "ViewSessionOnline", "TRUE").toLowerCase().compareTo("true")==0;

		m_avStreamOptions = TWebUtil.GetSessionParam_int(m_applet, "AsxFileType", 0);
		// Also published on TWebUtil for use outside this class.
		TWebUtil.m_avStreamOptions = m_avStreamOptions;
		m_recordingStart  = TWebUtil.GetSessionStartTime(m_applet);
		m_recordingStop   = TWebUtil.GetSessionStopTime(m_applet);
		// The default 2000 ms is below the live sync threshold, so it is kept as it is.
		m_expedite_time	  = TWebUtil.GetSessionParam_int(m_applet, "NetShowLiveExpediteTime", 2000);
		if (isLiveSyncMode())
			m_expedite_time = EXPEDITE_NO_DELAY;
		m_ZipType = TWebUtil.GetSessionParam_int(m_applet, "ZipFileType", 0);

		// The WMS name must come first, because RetrieveStreamParams returns early on new builds
		// when it is unknown.
		RetrieveWMServer();
		RetrieveWMServerSR();
		RetrieveStreamParams(false);
	
		m_iMedia = TWebUtil.GetSessionParam_int(m_applet, "media", 0);
		// The parameter is 1-based. For example, media=2 becomes index 1 (video). Zero or values
		// above 3 mean none (-1), and negative values stay negative, which counts as none wherever
		// >= 0 is tested.
		if (m_iMedia > m_sStrms.length || m_iMedia == 0) {
			m_iMedia = -1;
		} else {
			m_iMedia--;
		}
		
		// set limit for how much we will preload in background
		m_recordingMaxSecondsOfBGPreload = Math.max(0, 60 * TWebUtil.GetSessionParam_int(m_applet, "TegMaxPreloadMinutes", 12));

		TDebugOut.println(3, "WebBroadcast : Session Param ==> AV Stream options = " + Integer.toHexString(m_avStreamOptions));			
		TDebugOut.println(3, "WebBroadcast : Session Param ==> TegStart = " + String.valueOf(m_recordingStart));			
		TDebugOut.println(3, "WebBroadcast : Session Param ==> TegStop = " + String.valueOf(m_recordingStop));			
		TDebugOut.println(3, "WebBroadcast : Session Param ==> TegMaxPreloadMinutes = " + String.valueOf(m_recordingMaxSecondsOfBGPreload/60));			
		TDebugOut.println(3, "WebBroadcast : Session Param ==> ZipType = " + Integer.toHexString(m_ZipType));			
	}

    private void RetrieveWMServerSR() {
        if (m_bReadWMSNameSR) return;
        // Always reads the "WMS" element, regardless of QuickTime. It marks the value as read even
        // when null, so it is tried only once.
        TWebUtil.setWMServerSR(RetrieveWMServer("WMS"));
        m_bReadWMSNameSR = true;
    }

    boolean isALinkToPartialRecording () {

    	// Creates the indexer when needed so that m_sessionDuration is set. If indexing fails the
    	// duration stays 0 and the stop test below cannot pass.
    	VerifySessionIndexedOK();//just make sure it's initialized

	   	// A recorded session is partial when it starts after 0, stops before the indexed end, or
	   	// names a specific media stream.
	   	if ( GetStatusOfClass() == 4 && 
						( ( m_recordingStart > 0)
							|| (m_recordingStop > 0 && m_recordingStop < m_sessionDuration )
							|| (m_iMedia >= 0)
						)
   			) {
		    return true;
		 }
		 else {
   		    return false;
   		 }   		   

	}
	
	void AttendClass() {
		//stop this thread as you can move on and start the class now
		m_bShouldStop = true;

		return;
	}
	
	int GetKeyFrameFileIndex( int iStartIndex ) {
		// -1 means the file had no readable active status.
		int iKey = -1;
		ActiveStatus activeStatus = GetActiveStatus(iStartIndex);
		if ( activeStatus != null ) 
			iKey = activeStatus.keyFrameIndex;

		return iKey;
	}
	
	Vector GetPreloadBGImageNames(Vector vFilesToPreload) {
		Vector vFilesToReturn = vFilesToPreload;
		int iThumbsTotal = GetTotalNumOfThumbnails();

		if (vFilesToReturn==null)
			vFilesToReturn = new Vector(2 * iThumbsTotal, 10);

		// Each slide adds two names, one PNG and one JPG. For example, 3 thumbnails give Slide0 to
		// Slide2, which is six names.
		for (int i=0; i<iThumbsTotal; i++) {
			String sSlideFileName = "Slide"+String.valueOf(i);
			vFilesToReturn.addElement(TWebUtil.getCurSlidesDirName(m_globals.getCurTarget())+sSlideFileName+BackgroundFile.EXT_DOT_PNG_FILE);
			vFilesToReturn.addElement(TWebUtil.getCurSlidesDirName(m_globals.getCurTarget())+sSlideFileName+BackgroundFile.EXT_DOT_JPG_FILE);
		}

		return vFilesToReturn;
	}

	Vector GetPreloadBGImageNamesForRecordedSession	(Vector	vFilesToPreload) {
		Vector vFilesToReturn = vFilesToPreload;
		
		if ( VerifySessionIndexedOK() ) {
			// The window is from the start to the start plus the preload limit, cut at the stop
			// when the stop is not before the start. For example, start 60, limit 720 and stop 300
			// give 60000 to 300000 ms.
			int iLimitStop =  m_recordingStart + Math.max(m_recordingMaxSecondsOfBGPreload, 0);
			if ( m_recordingStop >= m_recordingStart )
				iLimitStop = Math.min(m_recordingStop, iLimitStop);

			long lStartTimeMili = m_recordingStart * 1000L;
			long lStopTimeMili = iLimitStop * 1000L;

			TDebugOut.println(3, "PRELOAD : BACKGROUNDS ==> From timestamp " + String.valueOf(lStartTimeMili) + " to timestamp " + String.valueOf(lStopTimeMili) + " ; (" + String.valueOf(lStopTimeMili - lStartTimeMili) + " Mili )");
		
    	    vFilesToReturn = m_sessionIndexer.GetBGFilenamesToPreload (	lStartTimeMili, 
                                                                lStopTimeMili, 
                                                                TWebUtil.getCurSlidesDirName(m_globals.getCurTarget()), 
                                                                vFilesToPreload,
                                                                m_ImgDiffFile);
		}

		// When indexing failed, the input vector is returned unchanged.
		return vFilesToReturn;
	}
	
	public String[] getStreamNameArray(){
		return m_sStrms;
	}

	private int GetSessionViewDuration() {
		// The stop replaces the full duration only when it falls inside it, and the start offset
		// is then subtracted. For example, duration 3600, stop 1800 and start 600 give 1200
		// seconds.
		int len = m_sessionDuration;
		if (m_recordingStop > 0 && m_recordingStop < m_sessionDuration)
			len = m_recordingStop;

		if (m_recordingStart > 0)
			len -= m_recordingStart;

		return len;
	}

	//////////////////////////////////////////////////////////////////////////
	//WebBroadcast main
	//////////////////////////////////////////////////////////////////////////
	public void run() {
		
		Color c = TWebUtil.getBgColor(m_applet);
		boolean bViewSpecOnline 	= false;
		boolean bViewSpecSRCompat	= false;
		
		// Partial links skip the compatibility and online checks, so both flags stay false for
		// them.
		boolean bPartialRecording = isALinkToPartialRecording();

		//if we should do partial viewing jump directly to it
		if ( bPartialRecording ) {

			//two seperated set of strings for audio and video streams
			if ( (m_avStreamOptions & 2 ) == 2 ) {
				m_iAvailStream = 1;
			}
			else if ( ( m_avStreamOptions  & 4 ) == 4) {
				m_iAvailStream = 2;
			}
			else if ( ( m_avStreamOptions & 1) != 1 ) {
				return;
			}
			else {
				m_iAvailStream = 0;
			}
		
			// The mask is narrowed to the single chosen stream. For example, media -1 with options
			// 6 picks index 1, giving mask 2 and stream id 2.
			m_avStreamOptions = ( m_iMedia >= 0 )?( 1 << m_iMedia ):( 1 << m_iAvailStream );		

			m_iSelectedStreamId = (m_iMedia >= 0)?(m_iMedia+1):(m_iAvailStream + 1 );
			m_sSelectedStream = m_sStrms[m_iSelectedStreamId-1];
		}
		else {			

			// Compatible mode applies only to zipped sessions served over HTTP. MRJ hosts need
			// ZipType above 7, while other hosts need any of its low three bits.
			if (m_ZipType != 0 && // Zip file for streaming
			    m_applet.getCodeBase().getProtocol().startsWith("http")) {
				
				boolean bIsHost = TWebUtil.isMRJ();
				if (bIsHost && (m_ZipType > 7) || 
						!bIsHost && ((m_ZipType & 7) > 0)) { // Compatible mode				
					bViewSpecSRCompat = true;
				}
			}
			// True for local files, or when streams exist and online viewing is allowed; && binds
			// before ||.
			bViewSpecOnline = TWebUtil.isFileProtocol(m_applet) || m_avStreamOptions != 0 && m_bViewSessionOnline;
		}
		
			
		/////////////////////////////////////////
		//Create AttendClass UI panels (if needed)
		/////////////////////////////////////////
		if (m_bc != null) { 

			m_firstTimeUserPanel = new FirstTimeUser(m_applet, c);
			m_bc.add(m_firstTimeUserPanel);
			m_firstTimeUserPanel.setBounds(new Rectangle(0, FIRST_USER_MARGINS, m_bc.getBounds().width, FIRST_USER_HEIGHT));
			m_firstTimeUserPanel.initLayout();
			
			// Centred horizontally below the first-time-user panel. A 400-pixel-wide control puts
			// it at x=(400-160)/2=120, y=80.
			Rectangle rect = new Rectangle(
									 (m_bc.getBounds().width-ATTEND_WIDTH)/2 
										, FIRST_USER_MARGINS+FIRST_USER_HEIGHT+FIRST_USER_MARGINS 
										, ATTEND_WIDTH
										, ATTEND_HEIGHT
										);

			m_attendPanel = new AttendPanel(this, bViewSpecSRCompat, bViewSpecOnline, c, TWebUtil.getPanelBgColor(m_applet));
			m_bc.add(m_attendPanel);
			m_attendPanel.setBounds(rect);
			m_attendPanel.initLayout();

			loadLogo();	
		
			//////////////////////////////////////////////////
			//Initialize class type
			//////////////////////////////////////////////////
			int m_iCollabration = TWebUtil.GetSessionParam_int(m_applet, "Collaboration", 0);
			// Class type 0 means playback, 2 means collaboration and 1 means anything else.
			if (TWebUtil.GetPlaybackMode()) m_attendPanel.setClassType(0);
			else if (m_iCollabration == 1) m_attendPanel.setClassType(2);
			else m_attendPanel.setClassType(1);
			//////////////////////////////////////////////////////////////////
			//Judge whether we NEED to preload or we can play streams online
			//////////////////////////////////////////////////////////////////
			m_bNeedsToPreload = (!TWebUtil.isFileProtocol(m_applet) && m_bViewSessionOnline);		
			if (m_bNeedsToPreload) m_attendPanel.setMode(1);

			m_attendPanel.setProgress(FAKED_PROGRESS_PERCENT);
			//////////////////////////////////////////////////////////////////
			//Take care of pre-initialization
			//////////////////////////////////////////////////////////////////
			UpdateClassStatus();//updates class status to get what it is right after page is opened (for auto-join)
			
			m_firstTimeUserPanel.setVisible(true);
			m_attendPanel.setVisible(true);
			
			while (!m_bShouldStop && !TWebUtil.m_bExit) {
				//Start preloading or report existing progress while work is not over 

				DoPreload();

				////////////////////////////////////////////////////////////
				//Switch to PLAY mode if once Preloading is 100% complete
				////////////////////////////////////////////////////////////
				if (m_totalPreloadingPercentDone >= 100) {
					//Re-evaluate class status and if not done - sets all onscreen components as 
					//appropriate

					UpdateClassStatus();
					
					// Only statuses 2 and 4 can move the panel to the play mode.
					if (m_iClassStatus == 4 || m_iClassStatus == 2) {
						// Loads the XML so that the next setAVbuttons call can read the names it
						// still lacks.
						if (!m_bReadStreamNames || !m_bReadWMSName) {
							//resolving !m_bReadWMSNameSR here is redundant, as to set streams we should read WMS name even for SR
							XMLDOMUtils.openXML(m_applet);
					    }
						// Sessions not viewed online go to mode 2 without stream buttons. Online
						// sessions wait for setAVbuttons to succeed.
						if (!bViewSpecOnline || setAVbuttons(m_avStreamOptions)) {
							m_attendPanel.setMode(2);
						}
					}
				}
				try {
					// The 4-second poll interval also bounds how long an AttendClass call waits to
					// take effect.
					Thread.sleep(4000);
				} catch (InterruptedException e) {
			  		TDebugOut.println(0, e.toString());
				}
			}
			

			/////////////////
			//CLOSING TIME
			////////////////
			m_attendPanel.setMode(0);
			m_attendPanel.repaint();
			
			m_bc.remove(m_firstTimeUserPanel);
			m_bc.remove(m_attendPanel);
			m_bc.showInstLogo(m_bc, null);
		}
	}

	boolean DoPreload() {
		boolean bReturn = false;
		
		// After a global exit no loader is started and no progress is updated.
		if ( TWebUtil.m_bExit ) return bReturn;
		
		////////////////////////////////////////////////////////////
		//Re-Start BG Loading (if we NEED to preload and aren't already preloading)
		//m_totalPreloadingPercentDone not equal to 100 means that we may be preloading 
		////////////////////////////////////////////////////////////
		if (m_bNeedsToPreload && m_bNeedsToPreloadMisc && m_serialMediaLoader == null && !m_bAbortPreloadingHasBeenCalled) {
			StartMiscPreloading();
		}
		
		if (m_totalPreloadingPercentDone < 100) {
			////////////////////////////////////////////////////////////
			//Misc or/and Annotations preloading running now !
			////////////////////////////////////////////////////////////
			m_miscPreloadingPercentDone = CalcMiscPreloadingPercent();
			m_annotPreloadingPercentDone = CalcAnnotationsPreloadingPercent();
			// Backgrounds count three times as much as annotations. For example, 100 and 40 give
			// (300 + 40) / 4 = 85.
			m_totalPreloadingPercentDone = (short)((m_miscPreloadingPercentDone*3 + m_annotPreloadingPercentDone)/4);
			
			////////////////////////////////////////////////////////////
			//If preloading is 100% complete, and class is running
			////////////////////////////////////////////////////////////
			if (m_totalPreloadingPercentDone >= 100 && (m_iClassStatus == 4||m_iClassStatus == 2) ) {
			    if (m_attendPanel != null) {
    				int iDownloadPercents = m_attendPanel.getProgress();
					if (iDownloadPercents < 100)
						m_attendPanel.setProgress(100);
				}
			}
		}

		if (m_attendPanel != null) {
			int iDownloadPercents = m_attendPanel.getProgress();
			if (iDownloadPercents < 100) {
				// Maps the total into 5 to 100. For example, 85 gives 5 + 80.75, which the casts
				// cut to 85, and 0 gives 5.
				short txtPercentage = (short)(int)(PROGRESS_MIN_PERCENT + 0.95f*m_totalPreloadingPercentDone);
				if (txtPercentage != iDownloadPercents) {
					m_attendPanel.setProgress(txtPercentage);
				}
			}
		}
		
		////////////////////////////////////////////////////////////
		//After MISC preload is complete : 
		//check for annotations preloading start 
		////////////////////////////////////////////////////////////
		if (m_totalPreloadingPercentDone < 100) {
			// Annotation preloading waits until backgrounds report 100, so the two loaders never
			// start in the same pass.
			if (m_miscPreloadingPercentDone >= 100) {
				if ( m_bNeedsToPreload && m_bNeedsToPreloadAnnotations && m_annotLoader == null && !m_bAbortPreloadingHasBeenCalled) {
					m_bNeedsToPreloadAnnotations = StartAnnotationsPreloading();
				}
			}
			
			bReturn = true;
		}
		else {
			// The completion step runs once, on the first pass where the total is at least 100.
			if ( !m_bPreloadDoneRunOnceExecuted ) {
				m_bPreloadDoneRunOnceExecuted = true;
				DoPreloadDoneRunOnce();
			}
		}
		return bReturn;

	}

	short CalcMiscPreloadingPercent( ) {
		short percentDoneReturnVal = 0;

		// Reports 0 while preloading is needed but its loader has not been created yet.
		if (!m_bNeedsToPreload || !m_bNeedsToPreloadMisc) {
			percentDoneReturnVal = 100;
		}
		else if (m_serialMediaLoader != null) {
			percentDoneReturnVal = m_serialMediaLoader.GetPercentLoaded();
		}
		
		return percentDoneReturnVal;

	}

	short CalcAnnotationsPreloadingPercent( ) {
		short percentDoneReturnVal = 0;
		int iTotalNumToPreload = 0;

		// A started loader's own percentage takes priority over the need flags.
		if ( m_annotLoader != null ) {
			percentDoneReturnVal = m_annotLoader.GetPercentLoaded();
		} else {
			if ( !m_bNeedsToPreload || !m_bNeedsToPreloadAnnotations)
		   		percentDoneReturnVal = 100;
		   	else
		   		percentDoneReturnVal = 0;
		}
		return percentDoneReturnVal;
	}

	/**
	 * Unlike backgrounds, annotations cover the full start-to-stop range with no preload-minutes
	 * cap. The default stop of the largest int times 1000L still fits in a long.
	 */
	Vector GetPreloadAnnotationFileNamesForRecordedSession (Vector vFilesToPreload) {
		Vector vFilesToReturn = vFilesToPreload;

		if ( VerifySessionIndexedOK() ) {
			long lStartTimeMili = m_recordingStart*1000L;
			long lStopTimeMili = m_recordingStop*1000L;
			
			String sCurentAnnotDir = TWebUtil.getCurAnnotationsDirName(m_applet.getCodeBase(), m_globals.getCurTarget());
			
			vFilesToReturn = m_sessionIndexer.GetSCFilenamesToPreload (	lStartTimeMili, 
																		lStopTimeMili, 
																		10, 
																		sCurentAnnotDir, 
																		vFilesToPreload
																	  );

		}

		return vFilesToReturn;

	}	
		
}
