/*
 * Runs a session-viewer applet in stages. init() checks the browser, the server handshake and the
 * course password, and only then sets m_bAllowStart. start() launches a thread that runs run().
 * run() builds the bookmark list, chooses a stream and lays out the control panel, the slide
 * canvas and the offline panel. It then creates the player and the background, RLE and processor
 * managers, and polls once a second until the class closes or stop() sets TWebUtil.m_bExit. Other
 * components reach the managers, panels, slide geometry and the current display mode through the
 * getters, and editor and voice support are loaded by reflection.
 */
package com.zentefen.web002.WebUpdate;

import com.zentefen.web002.WebUtil.ASPUtils;
import com.zentefen.web002.WebUtil.CCFile;
import com.zentefen.web002.WebUtil.Encrypt;
import com.zentefen.web002.WebUtil.ImgDiffFile;
import com.zentefen.web002.WebUtil.InstructorPicPanel;
import com.zentefen.web002.WebUtil.PlayerErrorException;
import com.zentefen.web002.WebUtil.TDebugOut;
import com.zentefen.web002.WebUtil.TImgUtil;
import com.zentefen.web002.WebUtil.TSessionIndexer;
import com.zentefen.web002.WebUtil.TWebUtil;
import com.zentefen.web002.WebUtil.TargetViews;
import com.zentefen.web002.WebUtil.ZentefenEvent;
import com.zentefen.web002.WebUtil.ZentefenListener;
import com.zentefen.web002.WebUtil.ZentefenRuntimeException;
import com.zentefen.web002.WebUtil.UrlsFile;
import com.zentefen.web002.WebUtil.XMLDOMUtils;

import java.applet.Applet;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Random;

public class WebUpdate extends Applet
	implements TWebGlobals, Runnable, ZentefenListener
{
	
	static final int NETSHOW_TIMEOUT	= 60000;

	/**
	 * Default 640x480 slide area at the origin, returned by getSlideRect before the canvas and
	 * targets exist and used as the slide size when run() lays things out.
	 */
	static final Rectangle WB_SIZE		= new Rectangle(0,	0, 640, 480);


	public static final String PLAYBACK_PARAM_STR	= "playback";

	final String SPLASH_SCREEN_IMAGE_NAME	= TWebUtil.GetImagesLocation(true) + "powered.png";

	/**
	 * Height read in run(); it sizes the instructor picture panel and is the top offset of the
	 * bookmark control.
	 */
	int m_mpH = 0;
	/**
	 * Width read in run(); it sizes the instructor picture panel and the bookmark control.
	 */
	int m_mpW = 0;
	/**
	 * Extra horizontal margin after the bookmark control, added when run() centres the slide area
	 * and the control panel.
	 */
	int m_aM = 0;
	
	int m_vidW = 0;
	int m_vidH = 0;
	
	/**
	 * With pantherRefresh on, the slide canvas, offline panel and any other card-named component
	 * are stacked here as cards of cl, and only one is visible at a time.
	 */
	Panel pantherPanel = new Panel();
	CardLayout	cl = new CardLayout();
	
	InstructorPicPanel  m_instructorPicPanel	= null;
	SCCanvas			m_SCCanvas				= null;
	ControlPanel		m_ControlPanel			= null;
	OfflinePanel		m_offlinePanel			= null;
	ShowUrlsThread      showUrlsThread          = null;

	Processor			m_processor				= null;
	Actions				m_actions				= null;
    ScreenRecording		m_SR 					= null;
	RleMgr				m_rleMgr				= null;
	BackgroundMgr		m_bgMgr					= null;
	TPlayer				m_player				= null;
	TSessionIndexer		m_sessionIndexer		= null;

	/**
	 * Set reflectively by startEditor; GetEditorHandle parses its string form.
	 */
	Object				Editor			=   null;

	ImgDiffFile			m_ImgDiffFile		= null;
	ViewLocation		m_viewLocation		= null;

	TargetViews			m_targetViews		= null;
	TargetViews.TargetContainer m_curTarget	= null;

	URL					m_broadcastDirUrl	= null;

	boolean				m_bShowLogos		= false;

	UrlsFile			m_urlFile			= null;
	UrlsList			m_urlList			= null;

	Thread				m_WebUpdate = null;

	String				m_sPassword = null;
	
    public String       m_sStreamName;
    public int          m_iStreamId;

    /**
     * Public so it can be set from outside; inEditorApp reports editor mode only when it equals 1.
     */
    public int          m_inEditorMode = 0;

    public static final int MODE_WB             = 0;
    public static final int MODE_INDEX          = 1;
    public static final int MODE_ZOOM_VISITED   = 2;
    public static final int MODE_ZOOM_UNVISITED = 3;
    public static final int MODE_SCREEN_REC		= 4;
	public static final int MODE_SEARCH         = 5;
    public static final int MODE_URL            = 6;
    
    /**
     * Changed only through setMode, which updates the slide-area card when the value differs.
     */
    int m_Mode = MODE_WB;

	@Override
	public BackgroundMgr getBackgroundMgr()				{ return m_bgMgr;				}

	@Override
	public URL getSlidesDirUrl() {
		try {

			// Returns null instead of throwing if the code base and target give a malformed URL.
			return(TWebUtil.getCurSlidesDir(getCodeBase(), getCurTarget()));
		}
		catch (MalformedURLException murle) {

			return null;
		}
	}

	@Override
	public UrlsList getUrlList()						{ return m_urlList;				}

	public void setUrlList(UrlsList urlList)			{ m_urlList = urlList;			}

	void DestroyCleanup()
	{
		// Drops all AWT children first, then clears references so the panels, managers and player
		// can be collected.
		removeAll();

		if (Editor		!=		null)
		{
			Editor.toString();
		}
		m_SCCanvas					= null;
		m_offlinePanel				= null;
		m_broadcastDirUrl			= null;

		m_processor					= null;
		m_rleMgr					= null;
		m_bgMgr						= null;
		m_player					= null;
		m_sessionIndexer			= null;

		m_urlFile					= null;
		m_urlList					= null;

		m_WebUpdate					= null;
		
		// The URL thread is the only worker stopped here; the managers are stopped earlier by
		// stop() through stopManagers.
		if (showUrlsThread != null && showUrlsThread.isAlive())
		{
			showUrlsThread.stop();
		}

		TDebugOut.println(3, "WebUpdate.DestroyCleanup() - Applet is CLEAN !");
	}

	public TargetViews.TargetContainer  getCurTarget()
	{
		// Targets exist only after run() creates m_targetViews, so callers before that get null.
		if (m_targetViews == null)
		{
			return(null);
		}
		if (m_curTarget == null)
		{
			// Picks the WL1 target lazily on first use and caches it for later calls.
			m_curTarget = m_targetViews.getWL1Target();
		}
		return m_curTarget;
	}

	public ShowUrlsThread   getShowUrlsThread()           { return showUrlsThread;    }
   
    public void             startShowUrlsThread()
    {
         // Stops any running instance first, so at most one ShowUrlsThread started here is alive
         // at a time.
         if(showUrlsThread != null && showUrlsThread.isAlive())
		{
            showUrlsThread.stop();
		}

        showUrlsThread = new ShowUrlsThread(this);
        showUrlsThread.setName("ShowUrlsThreas");
        showUrlsThread.start();
    }

	public int GetEditorHandle()
	{
		// Requires startEditor to have set Editor; its string form must be a decimal integer.
		return new Integer(Editor.toString());
	}

	@Override
	public void showModalMB(String sTitle, String sMB)
	{
		// showModalMB and showMB share one message box, created lazily and inserted at z-order 0
		// so it draws above the other components; later calls only retitle it.
		if (m_MB == null)
		{
			m_MB = new TMessageBox2(sTitle);
			TWebUtil.addAtZorder(this, m_MB, 0);
		}
		else
		{
			m_MB.setTitle(sTitle);
		}
		m_MB.showModal(sMB, getSize());
		// Repaints the slide canvas on Mac runtimes after the box is shown, as the existing
		// comment below explains.
		if ( TWebUtil.isMRJ()  && (m_SCCanvas != null))
		{
			// In MAC if doesnot work paint() the scCanvas after the m_MB.showModal
			// for the first time.
			TWebUtil.paintMe(m_SCCanvas);
		}
	}

	@Override
	public Rectangle getSlideRect()
	{
		// Falls back to the 640x480 default until the canvas, the target views and a current
		// target all exist.
		if (m_SCCanvas == null || m_targetViews == null || getCurTarget() == null)
		{
			return WB_SIZE;
		}
		else
		{
			// The canvas origin plus the slide offset inside it gives the slide position in applet
			// coordinates; the size comes from the current target. The same m_SlideRect object is
			// returned on every call.
			m_SlideRect.setBounds(m_SCCanvas.getBounds().x + m_SCCanvas.getSlideX(),
								  m_SCCanvas.getBounds().y + m_SCCanvas.getSlideY(),
								  getCurTarget().getSlideWidth(),
								  getCurTarget().getSlideHeight());
			return m_SlideRect;
		}
	}

	public static boolean loadVoiceLib(String [] res)
	{
		// The installer class is looked up by name, so its absence becomes a false return with an
		// explanation in res[0] instead of a link error.
		Class dllInstallerClass = null;

		try
		{
			dllInstallerClass = Class.forName("com.zentefen.web002.win32Utils.DllInstaller");
		}
		catch (Throwable e)
		{
			dllInstallerClass = null;
		}

		if (dllInstallerClass == null)
		{
			TDebugOut.println(0, "DllInstaller class not found. not loading voice dlls.");
			if (res != null)
			{
				res[0] =
					"Live Voice capabilities will not be available" + ". " +
					"Please allow running the signed java code if you wish to enable them.";
			}
			return(false);
		}

		try
		{
			// Calls the static InstallDll(String) reflectively; a null path means nothing was
			// installed and the method returns false without a message.
			String dllPath =
				(String)dllInstallerClass.getMethod
					("InstallDll",new Class[] {String.class}).invoke(null, new Object[] {"VoiceDLL"});
			if (dllPath != null)
			{
				try
				{
					TDebugOut.println(3, "Installed voice dll to : " + dllPath);
					Runtime.getRuntime().load(dllPath);
					if (res != null)
					{
						res[0] = dllPath;
					}
					return(true);
				}
				catch (UnsatisfiedLinkError ule)
				{
					TDebugOut.println(0, "cannot load dll, it may be corrupted" + " " + ule.getMessage());
					// This exception is thrown inside the outer try, so the catch below receives
					// it and the method still returns false with its message in res[0].
					throw new ZentefenRuntimeException("Live Voice capabilities will not be available" + ":" + "cannot load dll, it may be corrupted");
				}
			}
			else
			{
				return(false);
			}
		}
		catch (Throwable e)
		{
			Throwable cause = e;
			if (e instanceof InvocationTargetException)
			{
				// Unwraps reflective failures so the message and logging refer to the real error
				// raised by InstallDll.
				cause = ((InvocationTargetException)e).getTargetException();
			}

			// Failures whose class name contains InstallerException are not logged, but they still
			// produce the res[0] message.
			if (cause.getClass().getName().indexOf("InstallerException") == -1)
			{
				TDebugOut.println(0, "failed to load voice dll. details: ");
				TDebugOut.println(0, "message=" + cause.getMessage());
				cause.printStackTrace();
			}

			if (res != null)
			{
				res[0] = "Live Voice capabilities will not be available" + ":" + cause.getMessage();
			}
			return false;
		}
	}

	static final String		SESSION_EMPTY_PASSWORD	= "";
	static final String		VIEW_ASP				= "";
	static final int		CHECK_SERVER_SUCCESS	= 0;

	TMessageBox2			m_MB				= null;
    boolean					m_bAllowStart		= false;

	/**
	 * Asks the server to prove it knows the key encoding: it sends a random value and expects the
	 * encoded value back. Returns true when the check is skipped or passes, and false after
	 * showing a message box.
	 */
	boolean checkServer()
	{
		// Local file code bases and builds up to 2116 skip the handshake.
		if (getCodeBase().getProtocol().equalsIgnoreCase("file"))
		{
			// if it's a local file, we dont check server.
			return(true);
		}
		
		if (TWebUtil.getBuildNumber() <= 2116L)
		{
			return(true);
		}

		Random r = new Random();
		// Masking keeps the low 31 bits, so the key is always non-negative and its hex form has no
		// sign.
		long rVal = r.nextLong() & 0x7fffffffL;
		long encodedVal = Encrypt.encodeKey(rVal);
		int nMode = TWebUtil.getMode();
		String prm = "";
		if (nMode == 1)
		{
			prm = "";
		}
		if (nMode == 2)
		{
			prm = "";
		}

		String [] stringArr = new String[1];
		try
		{
			int iPort = this.getCodeBase().getPort();
			// getPort() returns -1 when the code base names no port, so 80 is used explicitly to
			// build the request URL.
			if (iPort < 0) iPort = 80;

			URL url = new URL(this.getCodeBase().getProtocol(),
							  this.getCodeBase().getHost(),
							  iPort,
							  ASPUtils.ASP_UTIL_DIRECTORY + "" + "?key=" +
									Long.toHexString(rVal) + "" + prm);

			TWebUtil.fixHttpGet(url);

			TWebUtil.HttpGet(url, stringArr);
		}
		catch (MalformedURLException murle)
		{
			// A URL that cannot be built counts as success, so start-up goes on without the check.
			return(true);
		}

		String sMessage = "";

		if (stringArr[0] == null)
		{
			sMessage = "";
		}
		else if (stringArr[0].indexOf(Long.toHexString(encodedVal).toUpperCase()) != -1)
		{
			return(true);
		}
		else
		{
			// For a failing reply, the text after the first '=' that follows TegMessage becomes
			// the message shown; for example "TegMessage=Server busy" gives "Server busy".
			int iTegMessage = stringArr[0].indexOf("TegMessage");
			if (iTegMessage != -1)
			{
				int iEquals = stringArr[0].indexOf('=', iTegMessage);
				if (iEquals != -1)
				{
					sMessage = stringArr[0].substring(iEquals + 1);
				}
			}
			else
			{
				sMessage = "";
			}
		}

		showMB("Problem connecting to server", sMessage);
		return(false);
	}

	@Override
	public void showMB(String sTitle, String sMB)
	{
		if (m_MB == null)
		{
			m_MB = new TMessageBox2(sTitle);
			TWebUtil.addAtZorder(this, m_MB, 0);
		}
		else
		{
			m_MB.setTitle(sTitle);
		}
		m_MB.show(sMB, getSize());
		if ( TWebUtil.isMRJ()  && (m_SCCanvas != null))
		{
			// In MAC if doesnot work paint() the scCanvas after the m_MB.showModal
			// for the first time.
			TWebUtil.paintMe(m_SCCanvas);
		}

	}

	@Override
	public boolean isPlayBack()
	{
		return(TWebUtil.GetPlaybackMode());
	}

	@Override
	public Actions getActions()							{ return m_actions;				}

	public void loadVoiceLibUI()
	{
		// Voice is attempted only outside playback, with Collaboration equal to 1 and LoadVoice
		// equal to 1 (LoadVoice defaults to 1), and not on Mac runtimes.
		int iCollaboration = TWebUtil.GetSessionParam_int(TWebUtil.getApplet(), "Collaboration", 0);
		// Just for debug convenience:
		// allow viewing collaboration file with LoadVoice flag set to false.
		int iLoadVoice = TWebUtil.GetSessionParam_int(TWebUtil.getApplet(), "LoadVoice", 1);

		if (TWebUtil.GetPlaybackMode() ||
			iCollaboration != 1 ||
			iLoadVoice != 1 ||
			TWebUtil.isMRJ())
		{
			// In every branch that disables voice, collaboration init is marked finished as well,
			// so the waitForCollaborationInit call in run() is not left waiting on voice.
			TWebUtil.setVoiceEnabled(false);
			TWebUtil.setFinishCollaborationInit(true);
		}
		else
		{
			String [] res = new String[1];
			boolean fVoiceInstalled = loadVoiceLib(res);
			if (!fVoiceInstalled)
			{
				TWebUtil.setVoiceEnabled(false);
				TWebUtil.setFinishCollaborationInit(true);
				// When loading fails, a message box appears only if loadVoiceLib left a non-empty
				// explanation.
				if (res[0] != null && res[0].length() > 0)
				{
					showMB("Zentefen",  res[0]);
					return;
				}
			}
		}
	}

	@Override
	public Processor getProcessor()						{ return m_processor;			}

   public void hideLink()
   {
	   Object[] jsParams = new Object[1];    
	   // Tells the page whether screen recording is active, either as the current mode or through
	   // the recording object's flag.
	   jsParams[0] = new Boolean(getMode() == MODE_SCREEN_REC || (getScreeenRecording() != null && getScreeenRecording().m_bInSR));
	   TWebUtil.ExecuteJSFunction("HideLink", jsParams, 4 , -1);
	   if(getSCCanvas() != null)
	   {
			getSCCanvas().repaint();		
	   }
   }
    
   public SearchDialog GetSearchDlg()
   {
	   if (getControlPanel() != null)
	   return(getControlPanel().GetSearchDlg());
	   else
	   return null;
	   
   }

	public boolean isEditorInstalled(final int iCmd)
	{
		// Live and live-collaboration modes, the Sun VM and Mac runtimes always report no editor.
		if ( TWebUtil.getMode() == TWebUtil.MODE_LIVE_COLLABORATION
			|| TWebUtil.getMode() == TWebUtil.MODE_LIVE
			|| TWebUtil.isSunVM()
			|| TWebUtil.isMRJ()		)
		{
			return(false);
		}
		
		try
		{
			Integer iCmd2 = new Integer(iCmd);
			// Installation is probed by constructing Editor.IsEditorInstalled(this, command).
			// Success means the class loaded and its constructor did not throw. Commands used here
			// are 0 (notify), 1 (query), 2 (load) and 3 (editor-mode check).
			Class c = Class.forName("Editor.IsEditorInstalled");

			// getConstructor uses this.getClass(), so the constructor must declare the exact
			// runtime class of this applet as its first parameter.
			c.getConstructor(new Class[] {this.getClass(), iCmd2.getClass()}).newInstance(new Object[]
			{ this, iCmd2 });

			return(true);
		}
		catch (Exception e)
		{
			e.getMessage();

			TDebugOut.println(11, "IsEditorInstalled");

			return(false);
		}

	}

	@Override
	public void showInstructorPic(boolean bShow)
	{
		// On Mac runtimes the picture cannot be shown again once loadPlayerStream has succeeded,
		// so such requests are ignored.
		if (m_bStreamLoaded && bShow && TWebUtil.isMRJ() )
		{
			// In MRJ we cannot show the instructorpic after we started the load of the player.
			return;
		}

		if (m_instructorPicPanel == null)
		{
			String url = TWebUtil.GetSessionParam_String(this, "InstructorPic", "");
			m_instructorPicPanel = new InstructorPicPanel(TWebUtil.getBgColor(this), url, getCodeBase(), this);
		}

		if (m_instructorPicPanel != null)
		{
			m_instructorPicPanel.setShowPic(bShow);
			if (m_instructorPicPanel.getShowPic())
			{
				// Index 0 puts the picture above the other components, sized to the m_mpW x m_mpH
				// area read in run().
				add(m_instructorPicPanel, 0);
				m_instructorPicPanel.setBounds(0, 0, m_mpW, m_mpH);
			}
			else
			{
				remove(m_instructorPicPanel);
			}
		}

		if (m_player != null)
		{
			// The player is visible exactly when the instructor picture is hidden.
			m_player.show(!m_instructorPicPanel.getShowPic());
		}
	}

	public ScreenRecording getScreeenRecording()
	{
		return m_SR;
	}

	public BookmarkControl getBookmarkControlApplet()
	{
		return BookmarkControl.g_bookmarkControl;
	}
    public boolean isEditor()
    {
        // Any code base starting with "http", https included, is treated as served from a web
        // server and reports no editor.
        String  cb = getCodeBase().toString();
        if(cb.startsWith("http"))// no editor on the web server
            return(false);
		return(isEditorInstalled(1));
    }

    public RleMgr getRleMgr()					{ return m_rleMgr; }
    
    public void notifyEditor()
    {
        isEditorInstalled(0);
    }
    
    public void ReloadEditor()
    {
    	if (m_player != null)
        	m_player.ReloadEditor();
    }

	@Override
	public UrlsFile getUrlsFile()						{ return(m_urlFile); }

	public void destroy()
	{
		DestroyCleanup();

		// Finalization is forced on every browser except IE, after the cleanup has dropped the
		// references.
		if (!TWebUtil.isIE(this))
		{
			TDebugOut.println(3, "WebUpdate::destroy() - runFinalization");
			System.runFinalization();
		}


		TDebugOut.println(3, "applet WebUpdate destroyed");

	}

	@Override
	public URL getBroadcastDirUrl()
	{
		// Computed once from the code base and the current target, then cached; later target
		// changes do not update it.
		if (m_broadcastDirUrl == null)
		{
			m_broadcastDirUrl = TWebUtil.getCurAnnotationsDir(getCodeBase(), getCurTarget());
		}
		return(m_broadcastDirUrl);
	}

	@Override
	public Enumeration getTargets()
	{
		if (m_targetViews != null)
		{
			return(m_targetViews.elements());
		}
		return(null);
	}

	@Override
	public void addOnSlideArea(Component component, int zOrder, String cardName)
	{
		// In card mode, the component is removed first so a re-add under the same name does not
		// leave a duplicate. Only zOrder 0 brings its card to the front. Without card mode, zOrder
		// is the AWT child index, and 0 puts it on top.
		if(TWebUtil.pantherRefresh())
		{
			pantherPanel.remove(component);
			pantherPanel.add(component,cardName);
			if (zOrder == 0)
			{
				cl.show(pantherPanel, cardName);
			}

		}
		else
		{
			add(component, zOrder);
		}
	}

	@Override
	public OfflinePanel getOfflinePanel()
	{
		return m_offlinePanel;
	}

	/**
	* Starts the editor with the version packed as (x << 16 | y).
	*/
	public void LoadEditor(int x, int y)
	{
		// For example x=2 and y=5 give (2 << 16) | 5 = 131077.
		startEditor(x << 16 | y);
	}

	public SCCanvas getSCCanvas()
	{
		return m_SCCanvas;
	}

	Rectangle m_SlideRect = new Rectangle();
	int m_screenW = 0;

	@Override
	public Rectangle getOfflineBounds()
	{
		// Centres a 640x480 box on the slide rectangle and shifts it to fit; it changes the
		// rectangle getSlideRect returned instead of making a new one.
		Rectangle r = this.getSlideRect();
		// For example a slide rect at x=280, y=0 that is 800x600 gives x = 280 + 80 = 360 and y =
		// 0 + 60 = 60.
		r.x = r.getBounds().x + (r.getBounds().width - 640)/2;
		r.y = r.getBounds().y + (r.getBounds().height - 480)/2;
		r.width = 640;
		r.height = 480;
		int xAdj = 0;
		int yAdj = 0;
		// Clamping runs only when the current target has a positive size; otherwise the box is
		// placed at the origin.
		if (this.getCurTarget().getTargetWidth() > 0 && this.getCurTarget().getTargetHeight() > 0)
		{	
			if (r.x < 0)
			{
				xAdj = -r.x;
			}
			else if (r.x + r.width > this.getCurTarget().getTargetWidth())
			{
				// A negative shift pulls the right edge back inside the target; with target width
				// 900, x=360 ends at 1000, so it moves by -100 to x=260.
				xAdj = this.getCurTarget().getTargetWidth() - (r.x + r.width);		
			}
		
		
			if (r.y < 0)
			{
				yAdj = -r.y;
			}
			else if (this.getControlPanel() != null && r.y + r.height > this.getControlPanel().getBounds().y)
			{
				// The bottom edge is kept above the top of the control panel.
				yAdj = this.getControlPanel().getBounds().y - (r.y + r.height)	;
			}
		
			r.translate(xAdj, yAdj);
		}
		else
		{
			r.setLocation(0, 0);
		}
		
		return r;
	}

	/**
	* WebUpdate() run function from the Runnable
	*/
	public void run()
	{
		// m_bAllowStart is set only when init() passes all its checks; otherwise the page regions
		// are revealed and the thread ends without building the UI.
		if (m_bAllowStart == false)
		{
			TWebUtil.ExecuteJSFunction("showWU", null, -1, -1);
			TWebUtil.ExecuteJSFunction("showBM", null, -1, -1);
			TWebUtil.ExecuteJSFunction("unshowInfo", null, -1, -1);
			return;
		}

		m_mpH = TWebUtil.GetSessionParam_int(this, "", 0);
		m_mpW = TWebUtil.GetSessionParam_int(this, "", 0);
		m_aM = TWebUtil.GetSessionParam_int(this, "", 0);

		showInstructorPic(true);

		BookmarkControl  bcApplet = new BookmarkControl(this);
		add(bcApplet);
		// The bookmark control fills the strip below the m_mpH area, from the top edge of that
		// strip down to the bottom of the applet.
		bcApplet.setBounds(0, m_mpH, m_mpW,  getSize().height-m_mpH);
		bcApplet.start();

		// The control registers itself in a static field once started; if that did not happen,
		// start-up stops here.
		BookmarkControl bookmarkControl  = getBookmarkControlApplet();
		if (bookmarkControl == null)
		{
			return;
		}

		TWebUtil.ExecuteJSFunction("showBM", null, -1, -1);

		if(TWebUtil.GetPlaybackMode())
		{
			XMLDOMUtils.openXML(this);
		}

		int nTotalLength = 0;
		
		if(TWebUtil.GetPlaybackMode())
		{
			m_SR = new ScreenRecording(this);
			nTotalLength = m_SR.getTotalLength();
		} 

		// Target views must exist before ImgDiffFile and getCurTarget are used on the next lines.
		m_targetViews = new TargetViews();

		m_ImgDiffFile = new ImgDiffFile(getCodeBase(), this.getCurTarget());
		m_viewLocation = new ViewLocation(this);

//////////////////////////// if in Editor works  ///////////////////////////


		if (inEditorApp())
		{
			TWebUtil.setFinishCollaborationInit(true);
			TWebUtil.SetEditor(true);

			WebBroadcast wbl = new WebBroadcast(this, bookmarkControl, nTotalLength, m_ImgDiffFile, m_viewLocation, this);

            // In editor mode the stream is chosen by comparing the three bandwidth strings; the
            // largest value above 0 sets the index, so if no value is above 0 the index stays -1.
            int nMaxStreamBandwidth = 0;
            int iStreamId = -1;

            if ( wbl.getStreamBandwidth()[0] != null )
            {
                int nStreamBandwidth = Integer.parseInt(wbl.getStreamBandwidth()[0]);
                if(nStreamBandwidth > nMaxStreamBandwidth)
                {
                     nMaxStreamBandwidth = nStreamBandwidth;
                     iStreamId = 0;
                }
            }
            
            if ( wbl.getStreamBandwidth()[1] != null )
            {
                int nStreamBandwidth = Integer.parseInt(wbl.getStreamBandwidth()[1]);
                if(nStreamBandwidth > nMaxStreamBandwidth)
                {
                     nMaxStreamBandwidth = nStreamBandwidth;
                     iStreamId = 1;
                }
            } 
            
            if ( wbl.getStreamBandwidth()[2] != null )
            {
                int nStreamBandwidth = Integer.parseInt(wbl.getStreamBandwidth()[2]);
                if(nStreamBandwidth > nMaxStreamBandwidth)
                {
                     nMaxStreamBandwidth = nStreamBandwidth;
                     iStreamId = 2;
                }
            }

            // The bandwidth choice is kept only for index 1 or 2 with a non-empty name;
            // m_iStreamId is that index plus 1. For example bandwidths "300", null, "500" give
            // index 2 and m_iStreamId 3.
            if ( iStreamId > 0  && wbl.getStreamNameArray()[iStreamId] != null && 
				!(m_sStreamName = wbl.getStreamNameArray()[iStreamId]).equals(""))
            {
            		m_iStreamId = iStreamId+1;
            }
            else
            {
				// Otherwise the names are tried in order 2, 1, 0, and the first non-empty one sets
				// the id (3, 2 or 1). The assignment inside each test leaves m_sStreamName holding
				// the last name examined, even an empty one.
				if ( wbl.getStreamNameArray()[2] != null &&
					 !(m_sStreamName = wbl.getStreamNameArray()[2]).equals("") )
				{
					m_iStreamId = 3;
				}
				else
				{
					if ( wbl.getStreamNameArray()[1] != null &&
						 !(m_sStreamName = wbl.getStreamNameArray()[1]).equals("") )
					{
						m_iStreamId = 2;
					}
					else
					{
						if ( wbl.getStreamNameArray()[0] != null &&
							 !(m_sStreamName = wbl.getStreamNameArray()[0]).equals("") )
						{
							m_iStreamId = 1;
						}
					}
				}
			}

			TWebUtil.ExecuteJSFunction("showWU", null, -1, -1);

			wbl.loadLogo();
		}
		else
		{

////////////////////////////////  Regular Player  ///////////////////////////
             
			WebBroadcast wbl = null;
			TWebUtil.SetEditor(false);

			if (bookmarkControl != null)
			{
				wbl = new WebBroadcast(this, bookmarkControl, nTotalLength, m_ImgDiffFile, m_viewLocation, this);
				TWebUtil.ExecuteJSFunction("showWU", null, -1, -1);
				// In the regular player the broadcast setup runs synchronously on this thread
				// before voice loading and stream selection.
				bookmarkControl.requestFocus();
				wbl.run();
			}
			else
			{
				TWebUtil.ExecuteJSFunction("showWU", null, -1, -1);

				bookmarkControl = new BookmarkControl(this);
				wbl = new WebBroadcast(this, bookmarkControl, nTotalLength, m_ImgDiffFile, m_viewLocation, this);
				wbl.run();
			}

			loadVoiceLibUI();
			m_sStreamName = wbl.getStreamName();
            m_iStreamId   = wbl.getStreamId();

			m_vidW = wbl.getSelectedStreamWidth();
			// The video height is derived at a 4:3 ratio with integer division; for example width
			// 320 gives 240, and 321 also gives 240.
			m_vidH = (m_vidW / 4) * 3;
            
            // Stream id 0 means the broadcast chose no stream, so the player UI is never built.
            if(m_iStreamId == 0)
            {
                 return;
            } 
	}


////// end of regular player section   //////////////////////////

		TWebUtil.setAudioOnly(m_iStreamId == 1);
        
		TWebUtil.ExecuteJSFunction("unshowInfo", null, -1, -1,true, true, true);

        // The view-location check runs after stream selection but before any player UI is created,
        // so a refused machine sees only the message.
        if(!m_viewLocation.allowView())
        {
            showMB("Zentefen",  "This recording can be viewed only from the computer and browser to which it was originally downloaded. Copying and sharing is restricted.");
            return;
        }

		m_ControlPanel = new ControlPanel(this);
		add(m_ControlPanel);
		// The control panel is added hidden and is shown only after it has been positioned below
		// the slide area.
		m_ControlPanel.setVisible(false);
		m_ControlPanel.init();

		// A non-null password means initPassword decrypted a non-empty one. The prompt is shown
		// and this thread suspends itself here until ZentefenAction resumes it after a matching
		// entry.
		if (m_sPassword != null)
		{
			TAttendeeDetailsPanel attPanel = ShowAttendeeDetailsPanel(1);
			attPanel.addZentefenListener(this);
			attPanel.requestFocus();

			if (m_WebUpdate != null)
			{
				m_WebUpdate.suspend();
			}
		}

		if (TWebUtil.GetPlaybackMode())
		{
			m_sessionIndexer = new TSessionIndexer(getCodeBase(), this);

		}

		// Centres the 640-wide slide in the space right of the bookmark control and margin; for
		// example applet width 1000, bookmark width 200 and m_aM 0 give x = 200 + (1000 - 200 - 0
		// - 640)/2 = 280.
		Rectangle rSlideR = new Rectangle(	bookmarkControl.getBounds().width + m_aM +
											(getSize().width - bookmarkControl.getBounds().width - m_aM - WB_SIZE.width)/2,
											0,
											WB_SIZE.width,
											WB_SIZE.height);

		Rectangle rCard = new Rectangle(rSlideR);

		if (TWebUtil.pantherRefresh())
		{
			pantherPanel.setLayout(cl);
			add(pantherPanel);
			pantherPanel.setBounds(rCard);
		}

		m_SCCanvas = new SCCanvas(this, rSlideR);
		m_SCCanvas.setTransition(TWebUtil.GetSessionParam_int(this, "Transition", -1));
		// Card name "m_SCCanvas" must match the names used in showAccordingToMode.
		addOnSlideArea(m_SCCanvas, 0, "m_SCCanvas");
		m_SCCanvas.setBounds(rCard);


		if(TWebUtil.isMRJ() && SRImpl.getSRImpl() != null)
		{
			SRImpl.getSRImpl().createInfoPage();
		}
		
		m_offlinePanel = new OfflinePanel(this, WB_SIZE);

		int cardZ = 0;
		
		if (TWebUtil.pantherRefresh())
		{
			// In card mode -1 adds the offline panel as a hidden card, so the canvas card stays in
			// front; otherwise 0 places it as the top child.
			cardZ = -1;
		}
		
		addOnSlideArea(m_offlinePanel, cardZ, "m_offlinePanel");							// image panel for offline
		Rectangle r = getSlideRect();
		// Offline panel is the 640x480 box centred on getSlideRect, the same centring
		// getOfflineBounds starts from.
		m_offlinePanel.setBounds(	r.getBounds().x + (r.getBounds().width - 640)/2,
									r.getBounds().y + (r.getBounds().height - 480)/2,
									640,
									480);

		if (m_bShowLogos)
		{			
			Image PoweredImg = TImgUtil.TGetImage(this, SPLASH_SCREEN_IMAGE_NAME);
			if (PoweredImg != null)
			{
				m_SCCanvas.setImageWide(PoweredImg);
			}
		}
		
		// Centres the control panel horizontally in the same area as the slide, and vertically in
		// the space below the 480-pixel slide height.
		m_ControlPanel.setLocation(	bookmarkControl.getBounds().width +m_aM+ (getSize().width -
									bookmarkControl.getBounds().width - m_aM - m_ControlPanel.getWidth())/2,
									WB_SIZE.height + (getSize().height-WB_SIZE.height - m_ControlPanel.getHeight())/2);
		m_ControlPanel.setVisible(true);
		m_ControlPanel.setBusy(true);
		m_ControlPanel.requestFocus();

		m_bgMgr = new BackgroundMgr(this, this, rSlideR);
		m_rleMgr = new RleMgr(this, this);

		try
		{
			m_player = TPlayer.makePlayer(this);
		}
		catch (PlayerErrorException pee)
		{
			// If the player cannot be made, the card panel is removed and the error is shown; no
			// managers or processor are created.
			remove(this.pantherPanel);	// if failed to make player, a semi-transparent pane hides all controls
			
			TDebugOut.println(pee.getMessage());

			showMB("Zentefen",  pee.getMessage());
			return;
		}
		if (TWebUtil.pantherRefresh())
			m_ControlPanel.createSearchDlg();
		
		m_urlFile = new UrlsFile();
		m_actions = new Actions(this);

		// The screen recording object exists only in playback mode; its second load step runs
		// after the player and actions exist.
		if (m_SR != null)
		{
			m_SR.load2();
		}

		m_processor = new Processor(this);

		// The processor must be created first, because startManagers skips any manager that is
		// still null.
		startManagers();

		startShowUrlsThread();

        notifyEditor();

		// Hiding the picture also makes the player visible again.
		showInstructorPic(false);

		TWebUtil.waitForCollaborationInit();

		// The picture is hidden and collaboration init is awaited before the stream opens; once
		// the stream is open, showInstructorPic(true) has no effect on Mac runtimes.
		loadPlayerStream(m_sStreamName, TWebUtil.UsingAudioOnly(this));

		m_processor.setStartCheckStreamAdvances(true);

		// Polls once a second. stop() sets m_bExit and interrupts this thread, which wakes the
		// sleep so the loop condition ends it.
		while (!TWebUtil.m_bExit)
		{
			int stopReason = 0;

			// Stop when the class has been closed or the RLE manager is no longer active.
			if (m_processor != null &&
				!m_processor.isClassOpened())
			{
				TDebugOut.println(3, "WebUpdate: CLASS CLOSED");
				stopReason = 1;
			}
			else if (m_rleMgr != null &&
					 !m_rleMgr.isMgrActive())
			{
				TDebugOut.println(0, "WebUpdate: RleMgr is not active");
				stopReason = 1;
			}

			// Either stop reason shuts the managers down here before the thread exits.
			if (stopReason != 0)
			{
				TDebugOut.println(2, "WebUpdate: run() calling stop/kill Managers()");
				stopManagers();
				break;
			}
			else
			{
				if (!TWebUtil.sleep(1000))
				{
					TDebugOut.println(3, "WebUpdate.run() INTERRUPTED");
				}
			}
		}
		
		TDebugOut.println(3, "WebUpdate.run() exiting");
	}

	/**
	* Applet initialization
	*/
	@Override
	public void init()
	{
		TWebUtil.setApplet(this);
		TDebugOut.setDebugMode(this);

		TDebugOut.println(3, "applet WebUpdate.init() called");

		// Clears the exit flag that stop() sets, so a reinitialised applet can run its loop again.
		TWebUtil.m_bExit = false;

		if (TWebUtil.checkBrowser(this) == false)
		{
			TWebUtil.ShowDocument(this, "CantShow.html", "_top");
			return;
		}
		TWebUtil.ExecuteJSFunction("setLoadedOK", null, -1, -1, false, false);

		// With no layout manager, every child is placed by explicit setBounds or setLocation
		// calls.
		this.setLayout(null);

		setBackground(TWebUtil.getBgColor(this));

		// A non-numeric BuildNumber parameter makes parseLong throw; a missing one gives build 0.
		TWebUtil.setBuildNumber(Long.parseLong(TWebUtil.GetSessionParam_String(this, "BuildNumber", "0")));

		boolean bPlayback = TWebUtil.checkAppletParam(this, WebUpdate.PLAYBACK_PARAM_STR, "true");
		TWebUtil.SetPlaybackMode(bPlayback);


		m_bShowLogos = (TWebUtil.GetSessionParam_String(this, "", "")).compareTo("") == 0;

		// The server handshake runs before the password is decrypted; failure in either leaves
		// m_bAllowStart false, so run() returns early.
		if (!checkServer()) return;

		if (!initPassword()) return;

        m_bAllowStart = true;

	}

	@Override
	public void ZentefenAction(ZentefenEvent event)
	{
		if (event.getSource() instanceof TAttendeeDetailsPanel)
		{
			TAttendeeDetailsPanel attPanel = (TAttendeeDetailsPanel)event.getSource();
			String pass = attPanel.m_emailText.getText();

			if (pass != null)
			{
				// m_sPassword is non-null here because the panel is shown only when a password
				// exists. A match removes the panel and resumes the suspended main thread; a
				// mismatch clears the field for another try.
				if (m_sPassword.compareTo(pass) == 0)
				{
					attPanel.setVisible(false);
					remove(attPanel);

					if (m_WebUpdate != null)
					{
						m_WebUpdate.resume();
					}
				}
				else
				{
					attPanel.m_emailText.setText("");
					attPanel.m_emailText.requestFocus();
				}
			}
		}
		
		// The close-URL button hides the link, resumes playback and then hides itself; a failure
		// while hiding or playing is only printed, and the button is still hidden.
		if(event.getSource() == this.m_ControlPanel.m_btnCloseUrl)
		{
			try
			{
				hideLink();
				m_ControlPanel.Play();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			m_ControlPanel.showcloseUrlButton(this, false);
			
		}
	}

	public void loadEditorApp()
	{
		// The viewer window is closed before the editor probe, and a message appears only if that
		// probe fails.
		close();

		if (!isEditorInstalled(2))
		{
			showMB("IsEditorInstalled",  "IsEditorInstalled");
		}
	}

	/**
	* Applet "stop execution" function
	*/
	@Override
	public void stop()
	{
		TDebugOut.println(3, "applet WebUpdate enter stop()");

		if (m_ControlPanel != null &&
			m_ControlPanel.m_collaborationArea != null)
		{
			// Collaboration is stopped before the exit flag is set and the player is terminated.
			m_ControlPanel.m_collaborationArea.stop(false, true);
		}

		TWebUtil.m_bExit = true;
		
		if (m_player != null)
		{
			m_player.Terminate();
		}

		if (m_offlinePanel != null)
		{
			m_offlinePanel.m_bAbortUpdateOfflineStatus = true;
		}


		// Interrupting wakes the one-second sleep in run(). Clearing the reference lets a later
		// start() create a new thread.
		if (m_WebUpdate != null)
		{
			TDebugOut.println(3, "going to interrupt WebUpdate thread");
			m_WebUpdate.interrupt();
			m_WebUpdate = null;
		}


		// Managers are also stopped when run() sees the class close, so stopManagers checks each
		// manager's state before stopping it.
		stopManagers();

		TDebugOut.println(3, "applet WebUpdate stop() exiting");
	}

	boolean loadPlayerStream(String streamName, boolean openVideo)
	{
		boolean retVal = false;

		// Returns true only when the player exists, the name is non-null and OpenStream succeeds;
		// only then is m_bStreamLoaded set.
		if (m_player != null &&
			streamName != null)
		{
			retVal = m_player.OpenStream(streamName, openVideo);
			if (retVal)
			{
				m_bStreamLoaded = true;
			}
		}

		return retVal;
	}

    boolean m_bStreamLoaded = false;

	boolean initPassword()
	{
		// On Mac runtimes, builds up to 2085 skip the password, as the existing comment says.
		if (TWebUtil.isMRJ() && TWebUtil.getBuildNumber() <= 2085L)
		{
			// Dont check password for course that were created by older builds of 
			// zentefen server and we DO decrypt them with WebUpdate.
			return true;
		}
		
		String cr = TWebUtil.GetSessionParam_String(this, "Password", "");
		String courseTitle = TWebUtil.GetSessionParam_String(this, "TegTitle", "");

		/*	The course title is used as a key for encrypting the password by the publisher.
		 	We must cut off the title where the publisher cuts it off, which is at the &nbsp; entity.
		 	Otherwise we'll get different keys and we'll fail to decrypt the password.
		 	The &nbsp; entity arrives here already unescaped to \240.  */
		
		int nbspPos = courseTitle.indexOf(160);
		if (nbspPos > 0) {
			courseTitle = courseTitle.substring(0,nbspPos);
		}
		m_sPassword = Encrypt.DecriptWithKey(Encrypt.hexToStr(cr), courseTitle);

		// A null result means decryption failed, which blocks start-up. An empty result is stored
		// as null, which means no password prompt in run().
		if (m_sPassword == null)
		{
			showMB("Zentefen",  "Wrong password.");
			return(false);
		}
		if (m_sPassword.compareTo("") == 0)
		{
			m_sPassword = null;
		}


		return(true);
	}

    public boolean shouldStop()
    {
        return(TWebUtil.m_bExit);
    }

	public ImgDiffFile GetImgDiffFile()
	{
		return m_ImgDiffFile;
	}
    
	/**
	* Applet "start execution" function
	*/
	public void start()
	{
		TDebugOut.println(3, "WebUpdate.start() called");

		TWebUtil.m_bExit = false;

		WebUpdate.this.MacNotInstalled();

		// A new main thread is created only when none is recorded, so repeated start() calls
		// without stop() do not start a second loop.
		if (this.m_WebUpdate == null)
		{
			this.m_WebUpdate = new Thread(this, "WebUpdate main loop");
			this.m_WebUpdate.start();

			TDebugOut.println(3, "WebUpdate thread started");

			Calendar now = new GregorianCalendar();
			TDebugOut.println(1, "" + getCodeBase() + " " + now.getTime() +
							  "(" + (isPlayBack() ? "RECORDED " : "LIVE ") + ")");

		}
	}

	@Override
	public ControlPanel getControlPanel() { return m_ControlPanel; }

	public TAttendeeDetailsPanel ShowAttendeeDetailsPanel(int type)
	{
		TAttendeeDetailsPanel attendeeDetailsPanel = new TAttendeeDetailsPanel(type);

		add(attendeeDetailsPanel);
		int attendeeDetailsPanelHeight = 120;
		int attendeeDetailsPanelWidth = 270;
		// The 270x120 panel is centred horizontally 50 pixels from the top; for example applet
		// width 1000 gives x = 365.
		attendeeDetailsPanel.setBounds((getSize().width - attendeeDetailsPanelWidth) / 2,
									   50,
									   attendeeDetailsPanelWidth,
									   attendeeDetailsPanelHeight);

		return(attendeeDetailsPanel);
	}

	public CCFile getCCFile()
	{
		if(getControlPanel() != null)
		{
			return getControlPanel().getCCFile();
		}
		else
		return null;
	}

	@Override
	public TPlayer getPlayer()
	{
		return this.m_player;
	}

	@Override
	public void close()
	{
		//Call it only if we are using zentefen viewer
		if(!TWebUtil.IsEditor())
		TWebUtil.ExecuteJSFunction("closeWin", null, -1, -1);

	}



	public void showOnSlideArea(String cardName)
	{
		// Has no effect unless card mode is on.
		if (TWebUtil.pantherRefresh())
			cl.show(pantherPanel,cardName);
	}
    // set allowed mode and update ui

    public void   setMode(int mode)
    {
        // Only an actual change of mode triggers a UI update.
        boolean changed = mode != m_Mode;

        m_Mode = mode;

        if(changed)
            showAccordingToMode();
    }

    public int    getMode()
    {
        return(m_Mode);
    }

    public void    showAccordingToMode()
    {
        // Index and unvisited zoom show the offline panel. Whiteboard and visited zoom show the
        // canvas. Search shows the search dialog card, and screen recording on Mac shows the info
        // page. URL mode changes no card and only repaints.
        if(this.getMode() == WebUpdate.MODE_INDEX ) 
		showOnSlideArea("m_offlinePanel");
		
        else if(this.getMode() == WebUpdate.MODE_SEARCH)
        	showOnSlideArea("m_searchDlg");

        else if(this.getMode() == WebUpdate.MODE_WB )
		showOnSlideArea("m_SCCanvas");
		
        else if(this.getMode() == WebUpdate.MODE_ZOOM_UNVISITED )
		showOnSlideArea("m_offlinePanel");
		
		else if(this.getMode() == WebUpdate.MODE_ZOOM_VISITED )
		showOnSlideArea("m_SCCanvas");
		else if(this.getMode() == WebUpdate.MODE_SCREEN_REC && TWebUtil.isMRJ())
		showOnSlideArea("m_infoPage");
		
		this.repaint();
    }

	@Override public TSessionIndexer getSessionIndexer() { return m_sessionIndexer; }

	public void startManagers()
	{
		// Started in the order background, RLE, processor; any manager still null is skipped.
		if (m_bgMgr != null)
		{
			m_bgMgr.startMgr("Background mgr");
		}
		if (m_rleMgr != null)
		{
			m_rleMgr.startMgr("Rle manager");
		}
		if (m_processor != null)
		{
			m_processor.startMgr("Processor");
		}
	}

	public void stopManagers()
	{

		TDebugOut.println(2, "WebUpdate enters stopManagers");

		// Shutdown order: the control panel first, then the background manager, then the RLE
		// manager's fetching and its own loop; the processor is stopped and waited for before the
		// RLE manager is waited for.
		if (m_ControlPanel != null)
		{
			m_ControlPanel.stop();
		}

		if (m_bgMgr != null)
		{
			m_bgMgr.stopMgr();
		}
		if (m_rleMgr != null &&
			m_rleMgr.isMgrActive())
		{
			m_rleMgr.stopFetching();
			m_rleMgr.stopMgr();
		}
		if (m_processor != null &&
		m_processor.isMgrActive())
		{
			m_processor.stopMgr();
			m_processor.waitForMgr();
		}
		if (m_rleMgr != null &&
			m_rleMgr.isMgrActive())
		{
			m_rleMgr.waitForMgr();
		}

		if (showUrlsThread != null && showUrlsThread.isAlive())
		{
			showUrlsThread.stop();
		}

	}

	public boolean inEditorApp()
	{
        // The probe's own result is ignored; only m_inEditorMode decides the answer.
        isEditorInstalled(3);
        if(m_inEditorMode == 1)
            return true;
        else
            return false;
	}

	public Point getLogoSpace()
	{
		int imgW = WB_SIZE.width;
		int imgH = WB_SIZE.height;
		// Returns the space left around a 640x480 slide; for example a 1000x700 applet gives (360,
		// 220).
		return new  Point(getSize().width-imgW, getSize().height-imgH);
	}

	@Override public WebUpdate getWebUpdateApplet() { return this; }

	public void MacNotInstalled()
	{
		//In MAC OSX WE hear only if we can Execute an open application.
		//if we cant, it means we have no application assigned to html files.
		// open is a posix command that is part of Mac OSX
		if (TWebUtil.isOSX() &&
			!TWebUtil.isIE(this) &&
			!TWebUtil.isSafari(this) &&
			 TWebUtil.isFileProtocol(this))
		{
			try
			{
				
				// If the security manager allows running "open", the viewer is assumed to be
				// available and nothing is shown.
				System.getSecurityManager().checkExec("open");
				return;
			}
			catch (SecurityException ex)
			{

			}
			try
			{
				// Otherwise a message points to OSXInstaller.htm beside the code base; a malformed
				// URL silently skips the message.
				URL urlHtm = new URL(getCodeBase(), "OSXInstaller.htm");
				showMB("Zentefen",
								"Zentefen viewer is not installed on this machine," +
								" therefore, The Screen Recording feature will not be available." +
								" To install Zentefen Viewer, go to " +
								urlHtm.toString());


			}
			catch (MalformedURLException e)
			{
			}

		}
	}

   public void showLink(Object[] jsParams)
   {
	   TWebUtil.ExecuteJSFunction("ShowLink", jsParams, 4 , -1);
	   // Shows the control panel's close button, whose click is handled in ZentefenAction to hide
	   // the link again.
	   m_ControlPanel.showcloseUrlButton(this, true);
   }

	public int startEditor(int version)
	{
		boolean retVal = true;

		TDebugOut.println(11, "WebUpdate-startEditor: Starting Editor");

		try
		{
			Integer ver = new Integer(version);

			// The editor is constructed reflectively as EditorConnector(this, version), so this
			// must be the exact runtime class the constructor declares. The result is 1 on success
			// and 0 on failure, after a message box.
			Class c = Class.forName("Editor.EditorConnector");

			Editor = c.getConstructor(new Class[] {this.getClass(), ver.getClass()}).newInstance(new Object[]
			{ this, ver });

		}
		catch (Exception e)
		{
			TDebugOut.println(11, "WebUpdate-startEditor: Can not load Editor");

			showMB("Zentefen runtime error",  "Failed to start Zentefen Editor");
			retVal = false;

		}

		return (retVal == true ? 1 : 0);

	}

	/**
	* Closes the browser window when not in playback mode.
	*/
	void closeClass()
	{
		// Closes the window only for live sessions; playback keeps it open.
		if(!isPlayBack())
			TWebUtil.ExecuteJSFunction("closeWin", null, -1, -1);
			
	}
}
