/*
 * Shows the bookmarks of a played-back session as a paged grid of slide thumbnails, and lets the
 * user jump playback to one of them or zoom into it. updatePanel resets all state and calls
 * loadList. loadList reads bookmarks from a binary list file or from the XML tree, depending on
 * the build number, and runs each one through BMAdjust, which filters it by the session time
 * window and labels it. loadUnvisited then appends the unvisited slides. Paging by buttons or keys
 * changes m_iCurrentRow, and UpdateOfflineStatus runs UpdateOfflineStatusT on a new thread, which
 * creates thumbnails for the visible rows on demand and lays them out. Visited bookmarks take the
 * indexes below m_iThumbCount; unvisited slides follow them and are counted in m_iSlidesCount only
 * while they are shown.
 */
package com.zentefen.web002.WebUpdate;

import com.zentefen.web002.WebUtil.BackgroundFile;
import com.zentefen.web002.WebUtil.BookmarkInfo;
import com.zentefen.web002.WebUtil.TDebugOut;
import com.zentefen.web002.WebUtil.TImgUtil;
import com.zentefen.web002.WebUtil.TSessionIndexer;
import com.zentefen.web002.WebUtil.TWebUtil;
import com.zentefen.web002.WebUtil.TegButton;
import com.zentefen.web002.WebUtil.ZentefenEvent;
import com.zentefen.web002.WebUtil.ZentefenListener;
import com.zentefen.web002.WebUtil.XMLDOMUtils;
import com.zentefen.web002.WebUtil.XMLElement;
import com.zentefen.web002.WebUtil.XMLElementCollection;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

/**
 * Panel that receives its own thumbnail and button events through ZentefenListener, and key
 * presses from its child components through KeyListener. Children are placed by absolute bounds
 * because the constructor sets a null layout.
 */
public class OfflinePanel extends Panel
	implements ZentefenListener, KeyListener
{
    /**
     * loadList compares TWebUtil.getBuildNumber() with this value to choose between loadListDat
     * and loadListXML.
     */
    final static long XML_BOOKMARK_BUILD = 2364;
    
	final static String GIF_PATH = TWebUtil.GetImagesLocation(true);
	final static String SLIDES_LIST_FILE = "Slides.dat";
	final static String THUMBNAILS_LIST_FILE = "notvisited.dat";
	/**
	 * First unsigned byte expected in each list file; a different value makes the matching loader
	 * reject the file.
	 */
	final static int SLIDES_LIST_ID = 24;
	final static int THUMBNAILS_LIST_ID = 25;

	
    // Thumbnails margins
	final static int THUMBNAIL_MARGIN_X = 15;
	/**
	 * The vertical gap leaves room under each thumbnail for the time label at y + height and the
	 * name label at y + height + LABEL_Y, so each row advances by height + 60.
	 */
	final static int THUMBNAIL_MARGIN_Y = 60;
	final static int LABEL_Y = 20;
	
    /**
     * A page shows 4 columns by 2 rows, 8 thumbnails in all. down and up move by one row, not by a
     * full page.
     */
    final static int THUMBNAILS_W = 4;
    final static int THUMBNAILS_H = 2;



    // Buttons margins
	final static int TEXT_BTN_DIST_FROM_LEFT = 6;


	final static String BTN_DOWN_NORMAL = GIF_PATH +"prev.gif";
	final static String BTN_DOWN_HOT    = GIF_PATH +"prevOn.gif";
	final static String BTN_UP_NORMAL   = GIF_PATH +"next.gif";
	final static String BTN_UP_HOT      = GIF_PATH +"nextOn.gif";

	// Thumbnail justify
    int m_thumb_X_Offset = 0;
    int m_thumb_Y_Offset = 0;


    // Table cursors
    TegButton    m_btnDown = null;
    TegButton    m_btnUp = null;

	TegButton    m_btnUnvisited = null;


    OfflineCanvas m_OfflineCanvas;

	WebUpdate m_wu;
	
	/**
	 * Passed to thumbnail and image loading; while false, showUnvisited keeps the unvisited toggle
	 * hidden.
	 */
	boolean UseCache = true;
	/**
	 * Broadcast directory URL that is passed to TThumbnail.loadSlide for visited bookmarks.
	 */
	URL m_UrlRle;
	
	/**
	 * Time of the last single selection; a second selection event within 250 ms counts as a double
	 * click.
	 */
	long m_lMilliSec = 0;
	/**
	 * First grid row on screen. -1 means no page is laid out, so isCurrentRowVisible is false and
	 * the next setCurrentSel lays the grid out again.
	 */
	int m_iCurrentRow = -1;
	/**
	 * Index into m_vThumbnails of the highlighted entry; both keys and mouse selection go through
	 * setCurrentSel.
	 */
	public int m_iCurrentSel = 0;

	/**
	 * Holds BookmarkInfo entries, visited bookmarks first and unvisited slides after them. The
	 * three arrays below run parallel to it, and an entry stays null until UpdateOfflineStatusT
	 * creates it for a visible row.
	 */
	Vector    m_vThumbnails;	
	TThumbnail[] m_Thumbnails;
	Label[]  m_TimeLabels;
	Label[]  m_NameLables;
	/**
	 * m_iThumbCount counts only the visited bookmarks; m_iSlidesCount is the selectable count,
	 * which equals m_iThumbCount or the full vector size while unvisited slides are shown.
	 */
	int m_iThumbCount = 0;
	int m_iSlidesCount = 0;

	boolean m_bUnvisited = false;

	/**
	 * Decimal text of m_iSlidesCount; set to null by updatePanel until a list is loaded.
	 */
	public String m_bmTotal = null;

	/**
	 * clickZoom and clickThumbnail set this to stop a running UpdateOfflineStatusT loop; each run
	 * clears it when it starts.
	 */
	public boolean m_bAbortUpdateOfflineStatus = false;
	/**
	 * Set to false by updatePanel when loadList finds no bookmarks.
	 */
	public boolean m_bBookmarks = true;



	Image m_bkgImage;
	int m_width, m_height;

/**
 * Non-null while a navigation thread started by clickThumbnail is running; further clicks are
 * ignored until that thread clears it.
 */
Thread m_NavThread = null;


	/**
	 * loadListXML reads the BM children of the Navigation element under the XML root.
	 */
	static final String NAVIGATION_ELEMENT = "Navigation";
	static final String BM_ELEMENT = "BM";
	
	
	
	
	/**
	 * Dispatches on the event id. Any id other than the three handled here is ignored.
	 */
	public void ZentefenAction( ZentefenEvent inEvent )
	{
		// repaint event
		if (inEvent.getID() == 2005)
		{
			if (m_wu != null)
				setBounds(m_wu.getOfflineBounds());
			return;
		}

		// thumbnail selected
		if (inEvent.getID() == 2000) {

			// Double click: this uses m_iCurrentSel, which the first click set, not the event's
			// thumbnail id. Visited entries navigate, and entries at or past m_iThumbCount
			// (unvisited) can only be zoomed.
			if (System.currentTimeMillis() - m_lMilliSec < 250) {
				if (m_iCurrentSel >= m_iThumbCount)
					clickZoom(m_iCurrentSel);
				else
					clickThumbnail(m_iCurrentSel);
				return;
			}

			setCurrentSel(inEvent.getThumbnailId(), false);

			if (inEvent.getThumbnailZoom()) {
				clickZoom(m_iCurrentSel);
				return;
			}

			// The time is recorded only for a plain selection, so a zoom click never starts a
			// double click.
			m_lMilliSec = System.currentTimeMillis();

			return;
		}

		// button pressed
		if (inEvent.getID() == 2001) {
			if (inEvent.getSource() == m_btnDown) {
				down(false);
				return;
			}

			if (inEvent.getSource() == m_btnUp) {
				up(false);
				return;
			}

			// Toggles whether unvisited slides are shown, changing m_iSlidesCount between the
			// visited count and the full list size.
			if (inEvent.getSource() == m_btnUnvisited) {
				int iSel = m_iCurrentSel;
				m_bUnvisited = !m_bUnvisited;
				if (!m_bUnvisited) {
					// When hiding, a selection on an unvisited slide moves to the last visited
					// one; with 10 visited and 3 unvisited, a selection of 11 becomes 9.
					m_iSlidesCount = m_iThumbCount;
					m_btnUnvisited.setText("Show unvisited slides");
					if (m_iCurrentSel >= m_iThumbCount)
						iSel = m_iThumbCount - 1;
				} else {
					m_iSlidesCount = m_vThumbnails.size();
					m_btnUnvisited
							.setText("Hide unvisited slides");
				}

				this.m_bmTotal = Integer.toString(m_iSlidesCount);

				// setCurrentSel returns true only if it already started a relayout; otherwise the
				// grid is refreshed here so buttons and thumbnails follow the new count.
				if (!setCurrentSel(iSel, false))
					UpdateOfflineStatus(false);
				return;
			}
			return;
		}
	}
	
	public boolean loadList() 
	{
			
		// The session start is in seconds and is turned into milliseconds. A stop of -1 means no
		// end and becomes Integer.MAX_VALUE, which also avoids multiplying it.
		int iStartTime = TWebUtil.GetSessionStartTime(m_wu) * 1000;
		int iStopTime = TWebUtil.GetSessionStopTime(m_wu);
		
		if (iStopTime == -1)
		{
			iStopTime = Integer.MAX_VALUE; 
		}
		else
		{
			iStopTime *= 1000;
		}
		
		final boolean retVal;
		if (TWebUtil.getBuildNumber() < XML_BOOKMARK_BUILD)
		{
			retVal = loadListDat(iStartTime, iStopTime);
		}
		else
		{
			retVal = loadListXML(iStartTime, iStopTime);
		}
		
		// loadUnvisited also sets m_iThumbCount, m_iSlidesCount and m_bmTotal; when loading failed
		// these keep the zeros set by updatePanel.
		if (retVal)
		{
			loadUnvisited(iStartTime, iStopTime);
		}
		
		if (m_vThumbnails.size() == 0) return false;
		
		// Sized to the whole vector, unvisited slides included; UpdateOfflineStatusT fills the
		// entries lazily.
		m_Thumbnails = new TThumbnail[m_vThumbnails.size()]; 
		m_TimeLabels = new Label[m_vThumbnails.size()];
		m_NameLables = new Label[m_vThumbnails.size()];

		return retVal;
	}	


	/**
	 * Keeps a bookmark only if its raw timestamp lies in [iStartTime, iStopTime], gives it a
	 * virtual time and a label, and appends it. Returns the running screen-recording offset for
	 * the next call. Example: timestamps 5000 and 9000 with recording lengths 0 and 3000 give
	 * virtual times 5000 and 12000. The label spans from the previous bookmark's virtual time to
	 * this one's, with a single time when both format the same, and it is prefixed with its
	 * 1-based position.
	 */
	private int BMAdjust(BookmarkInfo prv_bookmark_info, 
						 BookmarkInfo prv_prv_bookmark_info, 
						 int iStartTime, 
						 int iStopTime, 
						 ScreenRecording screen_recording,
						 int calc_offset)
	{
		String cur_time_from_start_formatted_string;
		
		if (prv_bookmark_info.AS.timeStamp >= iStartTime && prv_bookmark_info.AS.timeStamp <= iStopTime) 
		{
			int tmstmp = prv_bookmark_info.AS.timeStamp;
			
			// Without a screen recording the virtual time is the raw timestamp and the offset is
			// returned unchanged.
			if (screen_recording != null)
			{
				int scr_time = screen_recording.getLength(prv_bookmark_info.AS.timeStamp);
				
				if (scr_time != 0)
				{
					calc_offset += scr_time;
				}

				tmstmp += calc_offset;
			}

			prv_bookmark_info.virtualTime = tmstmp;
			
			cur_time_from_start_formatted_string = TWebUtil.parseSecToTimeString(tmstmp/1000);
			
			if (prv_prv_bookmark_info != null) 
			{
				prv_bookmark_info.ThumbTimeStr 
					= TWebUtil.parseSecToTimeString(prv_prv_bookmark_info.virtualTime/1000); 
				
				// startTime is the raw timestamp of the previously loaded bookmark, so each entry
				// covers the span that ends at its own timestamp.
				prv_bookmark_info.startTime = prv_prv_bookmark_info.AS.timeStamp;
			} 
			else 
			{
				// The first bookmark's span starts at zero.
				prv_bookmark_info.ThumbTimeStr = "00:00";
				prv_bookmark_info.startTime = 0;
			}

			if (prv_bookmark_info.ThumbTimeStr.compareTo(cur_time_from_start_formatted_string) != 0)
			{	
				String prvSlideTimeFromStartFormattedStr = prv_bookmark_info.ThumbTimeStr; 
				prv_bookmark_info.ThumbTimeStr = prvSlideTimeFromStartFormattedStr 
					+ " - " 
					+ cur_time_from_start_formatted_string;
			}
			
			// size() + 1 is the 1-based position this bookmark takes once it is appended below.
			cur_time_from_start_formatted_string = "(" + Integer.toString(m_vThumbnails.size() + 1) + ") " + prv_bookmark_info.ThumbTimeStr;
			 
			prv_bookmark_info.ThumbTimeStr = cur_time_from_start_formatted_string;
			
			m_vThumbnails.addElement(prv_bookmark_info);
			
			TDebugOut.println(3, "bookmark " + m_vThumbnails.size() + 
					": time=" + prv_bookmark_info.ThumbTime + " " +
					"section=" + prv_bookmark_info.SectionNum+ " " +
					"zoom time=" + prv_bookmark_info.ZoomTime + " " +
					"reason=" + prv_bookmark_info.ThumbReason);
		}
		
		return calc_offset;
	}
	
		
	/**
	 * Entries for rows never shown are still null.
	 */
	public TThumbnail[] getThumbnailList()
	{
		return m_Thumbnails;
	}

	/**
	 * Clears the children and all paging state, then reloads the list and rebuilds the buttons. It
	 * stops with an empty panel during exit or when not in playback, and without buttons when
	 * loadList fails. Methods such as setButtonsVisible and UpdateOfflineStatusT use m_btnUp and
	 * m_btnDown directly.
	 */
	public void updatePanel() {
		
		if (TWebUtil.m_bExit) return;
		
		removeAll();
		m_bmTotal = null;
		
		m_lMilliSec = 0;
		m_iCurrentRow = -1;
		m_iCurrentSel = 0;

		m_vThumbnails = new Vector<BookmarkInfo>();
		m_Thumbnails = new TThumbnail[0];
		m_TimeLabels = new Label[0];
		m_NameLables = new Label[0];
		
		m_iThumbCount = 0;
		m_iSlidesCount = 0;
		m_bUnvisited = false;
		m_bBookmarks = true;

		if (!m_wu.isPlayBack()) return;

		if (!loadList())
		{
			m_bBookmarks = false;
			return;
		}

		FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(TegButton.Fnt_Arial13);

		// Down
		m_btnDown = new TegButton(BTN_DOWN_NORMAL, BTN_DOWN_HOT, BTN_DOWN_NORMAL, true);
		m_btnDown.setToolTip("Page down");
		m_btnDown.addZentefenListener(this);
		int button_w = m_btnDown.getWidth();
		int button_h = m_btnDown.getHeigth();
		// The down button is centred on the bottom edge, and the up button is centred on the top
		// edge.
		m_btnDown.setBounds((m_width - button_w) / 2, m_height
				- button_h , button_w, button_h);
		m_btnDown.setVisible(false);
		add(m_btnDown);
		m_btnDown.addKeyListener(this);

		// Up
		m_btnUp = new TegButton(BTN_UP_NORMAL, BTN_UP_HOT, BTN_UP_NORMAL, true);
		m_btnUp.setToolTip("Page up");
		m_btnUp.addZentefenListener(this);
		button_w = m_btnUp.getWidth();
		button_h = m_btnUp.getHeigth();
		m_btnUp.setBounds((m_width - button_w) / 2, 0, button_w, button_h);
		m_btnUp.setVisible(false);
		add(m_btnUp);
		m_btnUp.addKeyListener(this);

		Dimension size = TThumbnail.getPrefSize();
		// Horizontal centring: the width left after 4 thumbnails and 3 gaps, halved; with width
		// 800 and thumbnails 160 wide this gives (800 - 640 - 45) / 2 = 57. Vertically each of the
		// 2 rows counts a full margin for its labels.
		m_thumb_X_Offset = (m_width - THUMBNAILS_W * size.width - (THUMBNAILS_W - 1) * THUMBNAIL_MARGIN_X) / 2;
		m_thumb_Y_Offset = (m_height - THUMBNAILS_H * size.height - THUMBNAILS_H * THUMBNAIL_MARGIN_Y) / 2;

		// The toggle exists only when loadUnvisited added slides beyond the visited ones. It is
		// right-aligned to the grid edge on the bottom line and uses the up button's height.
		if (m_iThumbCount != m_vThumbnails.size()) {
			int button2_w = fm.stringWidth("Show unvisited slides");
			m_btnUnvisited = new TegButton("Show unvisited slides",
					TWebUtil.m_defaultBgColor, Color.red,
					Color.gray, true, false);
			m_btnUnvisited.setToolTip("Show unvisited slides thumbnails");
			m_btnUnvisited.addZentefenListener(this);
			m_btnUnvisited.setBounds(m_width - button2_w - m_thumb_X_Offset,
					m_height - button_h, button2_w, button_h);
			m_btnUnvisited.setVisible(false);
			add(m_btnUnvisited);
			m_btnUnvisited.addKeyListener(this);
		}


		// Lets processKeyEvent receive key events aimed at the panel itself.
		enableEvents(AWTEvent.KEY_EVENT_MASK | AWTEvent.ACTION_EVENT_MASK);
	}

	/**
	 * Tolerates null because thumbnails are created only for rows that have been shown.
	 */
	void selectThumbnail(TThumbnail thumbnail, boolean bSelect) 
	{
		if (thumbnail != null)
		{
			thumbnail.select(bSelect);
		}
	}

	/**
	 * Load old version bookmarks (builds before XML_BOOKMARK_BUILD).
	 * 
	 * @param iStartTime Session start time in miliseconds.
	 * @param iStopTime Session stop time in miliseconds.
	 * 
	 * @return boolean indicating if everything went ok.
	 */
	public boolean loadListDat(int iStartTime, int iStopTime) 
	{
		// The header is a type byte equal to SLIDES_LIST_ID followed by a version byte of at least
		// 5. After it, bookmarks are read until loadBookmark returns false, and the method returns
		// true even if none are read.
		DataInputStream stream = openStream(SLIDES_LIST_FILE);
		if (stream == null) return false;

		try {
			if (stream.readUnsignedByte() != SLIDES_LIST_ID) {
				TDebugOut.println(1, "Wrong file type - "
						+ SLIDES_LIST_FILE);
				closeStream(stream);
				return false;
			}
			if (stream.readUnsignedByte() < 5) {
				TDebugOut.println(1, "Wrong file version - "
						+ SLIDES_LIST_FILE);
				closeStream(stream);
				return false;
			}
		} catch (IOException e) {
			TDebugOut.println(1, "Can't read from - " + 
					SLIDES_LIST_FILE);
			closeStream(stream);
			return false;
		}

		TSessionIndexer sessionKeyframeIndexer = m_wu.getSessionIndexer();
		if (sessionKeyframeIndexer == null) {
			closeStream(stream);
			return false;
		}

		BookmarkInfo prv_prv_bookmark_info = null;
		ScreenRecording screen_recording = m_wu.getScreeenRecording();
		int calc_offset = 0;
		
		for (;;) 
		{
			BookmarkInfo prv_bookmark_info = new BookmarkInfo();
			
			// Reading stops at the first bookmark that loadBookmark rejects.
			if (!prv_bookmark_info.loadBookmark(stream, sessionKeyframeIndexer))
				break;

			calc_offset = BMAdjust(prv_bookmark_info,
					               prv_prv_bookmark_info,
					               iStartTime, 
					               iStopTime, 
					               screen_recording,
					               calc_offset);
	
			// Becomes the previous bookmark even when BMAdjust dropped it for lying outside the
			// window.
			prv_prv_bookmark_info = prv_bookmark_info;
		}

		try {
			stream.close();
		} catch (IOException e) {
			TDebugOut.println(1, "Can't close file - "
					+ SLIDES_LIST_FILE);
		}

		return true;
	}
	
	/**
	 * Key presses on child thumbnails and buttons are routed through the panel's own handling, so
	 * the grid keys work wherever the focus is.
	 */
	public void keyPressed(KeyEvent inEvent) {
		processKeyEvent(inEvent);
	}

	/**
	 * Switches to index mode: hides the zoom canvas, selects the visited bookmark nearest to time
	 * (laying out its row if needed), shows the buttons and takes the focus.
	 */
	public void setOfflineMode(int time) {
		m_OfflineCanvas.setVisible(false);
		m_wu.setMode(WebUpdate.MODE_INDEX);
		setCurrentSel(getNearestIdxFromTime(time), false);
		setButtonsVisible(true);
		setVisible(true);
		requestFocus();
	}
	
	/**
	 * Key frame index of the visited bookmark nearest to iTime, or 0 when there are no visited
	 * bookmarks.
	 */
	public short getKeyIdxFromTime(int iTime) {
		if (m_iThumbCount > 0) {
			int iIdx = getNearestIdxFromTime(iTime);
			return (((BookmarkInfo) m_vThumbnails.elementAt(iIdx)).AS.keyFrameIndex);
		}
		return 0;
	}

	/**
	 * Scrolls one row forward while a later row still holds a slide.
	 */
	public void down(boolean bWithFocus) {
		if (!isDownDisabled()) 
		{
			++m_iCurrentRow;
			UpdateOfflineStatus(bWithFocus);
		}
	}

	public int getCurrentSelection() {
		return m_iCurrentSel;
	}

	/**
	 * Shows one slide full size; indexes outside the selectable range are ignored. An unvisited
	 * slide is drawn on the canvas from the background manager, falling back to the slide's JPG
	 * and then its GIF. A visited bookmark navigates the processor to its ZoomTime and switches to
	 * MODE_ZOOM_VISITED, hiding the panel and canvas. When already in a zoom mode, the buttons and
	 * the control panel's zoom mode are left as they are.
	 */
	public void clickZoom(int iIdx)
	{
	    if (iIdx >= m_iSlidesCount || iIdx < 0 ) return;
	    
	    // Stops any thumbnail loading in progress.
	    m_bAbortUpdateOfflineStatus = true;

	    ScreenRecording screen_recording = m_wu.getScreeenRecording();
	    if (screen_recording != null ) 
	    	screen_recording.finish();
	    
	    int wu_mode = m_wu.getMode();
	    
	    boolean bShouldUpdateButtons=
	    	((wu_mode==WebUpdate.MODE_ZOOM_VISITED  || wu_mode==WebUpdate.MODE_ZOOM_UNVISITED ) ? false : true);
	    
	    if (bShouldUpdateButtons) 
	    	setButtonsVisible(false);
	
	    BookmarkInfo thumbnailInfo = (BookmarkInfo) m_vThumbnails.elementAt(iIdx);
	
	    if ( thumbnailInfo.Unvisited )
	    {
	        if (wu_mode != WebUpdate.MODE_ZOOM_UNVISITED ) {
	            m_OfflineCanvas.setVisible(true);
	            setVisible(true);
	        }
	            
	        String filenameTarget = TWebUtil.getCurSlidesDirName(m_wu.getCurTarget())
	        						+ "Slide" 
	        						+ thumbnailInfo.SlideNum;
			
			m_wu.getControlPanel().setBusy(true);
			
			try {
				m_OfflineCanvas.m_bkgImage = m_wu.getBackgroundMgr().getBkgImg(
						thumbnailInfo.SlideNum, 2, -2);
			} catch (InterruptedException e) {
				return;
			}
			
			// Fallbacks are tried only while no image has been found.
			if (m_OfflineCanvas.m_bkgImage == null) 
			{
				m_OfflineCanvas.m_bkgImage = TImgUtil.loadImage(TImgUtil.getImage(m_wu.getCodeBase(),
						filenameTarget + BackgroundFile.EXT_DOT_JPG_FILE, UseCache, m_wu), this);
			}
	        
			if (m_OfflineCanvas.m_bkgImage == null) 
			{
				m_OfflineCanvas.m_bkgImage = TImgUtil.loadImage(TImgUtil.getImage(m_wu.getCodeBase(),
						filenameTarget + BackgroundFile.EXT_DOT_GIF_FILE, UseCache, m_wu), this);
			}
			
			// With no image available, the selection stays unchanged.
			if (m_OfflineCanvas.m_bkgImage==null) {
				m_wu.getControlPanel().setBusy(false);
				return;
			}
		
	        // When TWebUtil.pantherRefresh() is true, the canvas is not repainted here; the mode
	        // is set to MODE_ZOOM_UNVISITED at the end instead.
	        if (!TWebUtil.pantherRefresh())
	            m_OfflineCanvas.repaint();

			m_wu.getControlPanel().setBusy(false);
		
	     }
	     else 
	     {
	        if (wu_mode != WebUpdate.MODE_ZOOM_VISITED ) {
	            // Clears any slide image left from an earlier unvisited zoom before the canvas is
	            // shown.
	            m_OfflineCanvas.m_bkgImage=null;
	            m_OfflineCanvas.setVisible(true);            
	        }
	       
	        ExtNav(thumbnailInfo.ZoomTime, false);
	        

	
	        if (wu_mode!=WebUpdate.MODE_ZOOM_VISITED ) {
	            m_wu.setMode( WebUpdate.MODE_ZOOM_VISITED );
	            
	            setVisible(false);
	            m_OfflineCanvas.setVisible(false);
	        }
	    }
	
	    // The thumbnail may be null if its row was never shown; selectThumbnail allows that.
	    selectThumbnail(m_Thumbnails[iIdx], false);
	    m_iCurrentSel = iIdx;
	    if (bShouldUpdateButtons) 
	    	m_wu.getControlPanel().setZoomMode();
	    
	    // if must refresh screen, do it.
	    if ( thumbnailInfo.Unvisited
	    	 && TWebUtil.pantherRefresh() )
	        m_wu.setMode( WebUpdate.MODE_ZOOM_UNVISITED );
	}	

	/**
	 * Arrow keys move by one entry or by one row of 4, and Left from the first entry of a row goes
	 * to the end of the previous row. setCurrentSel ignores targets outside [0, m_iSlidesCount),
	 * so moves past either end do nothing. End selects the last selectable entry.
	 */
	protected void processKeyEvent(KeyEvent ke) {
		switch (ke.getID()) {
		case KeyEvent.KEY_PRESSED:
			switch (ke.getKeyCode()) {
			case KeyEvent.VK_LEFT: {
				setCurrentSel(m_iCurrentSel - 1, true);
				break;
			}

			case KeyEvent.VK_RIGHT: {
				setCurrentSel(m_iCurrentSel + 1, true);
				break;
			}

			case KeyEvent.VK_UP: {
				setCurrentSel(m_iCurrentSel - THUMBNAILS_W, true);
				break;
			}

			case KeyEvent.VK_DOWN: {
				setCurrentSel(m_iCurrentSel + THUMBNAILS_W, true);
				break;
			}
			case KeyEvent.VK_HOME: {
				setCurrentSel(0, true);
				break;
			}

			case KeyEvent.VK_END: {
				setCurrentSel(m_iSlidesCount - 1, true);
				break;
			}

			case KeyEvent.VK_PAGE_UP: {
				up(true);
				break;
			}

			case KeyEvent.VK_PAGE_DOWN: {
				down(true);
				break;
			}

			case KeyEvent.VK_ENTER:
			case KeyEvent.VK_SPACE: {

				// Enter or Space activates the selection only when no TegButton has the focus,
				// leaving the key to a focused button otherwise.
				boolean bInFocus = false;
				for (int i = getComponentCount() - 1; i >= 0; --i) {
					if (getComponent(i) instanceof TegButton)
						if (((TegButton) getComponent(i)).getInFocus())
							bInFocus = true;
				}

				if (!bInFocus) {
					if (m_iCurrentSel >= m_iThumbCount)
						clickZoom(m_iCurrentSel);
					else
						clickThumbnail(m_iCurrentSel);
				}

				break;
			}
			}
			break;
		}

		// Passes the event on to the standard dispatch so registered key listeners still receive
		// it.
		super.processKeyEvent(ke);
	}

	/**
	 * Down is allowed while the row after the page holds a slide. With 10 slides, row 0 gives 8 <
	 * 10 (allowed) and row 1 gives 12 >= 10 (disabled).
	 */
	public boolean isDownDisabled() 
	{
		if ((m_iCurrentRow + THUMBNAILS_H) * THUMBNAILS_W < m_iSlidesCount)
			return false;
		return true;
	}

	/**
	 * Asks the processor to jump to time. It does nothing without a processor, and any exception
	 * is swallowed.
	 */
	void ExtNav(int time, boolean forward ) 
	{
		try
		{
			if (m_wu == null)
				return;
		
			Processor processor = m_wu.getProcessor();
			if (processor == null)
				return;
					
			processor.externalNavigate( time, forward );
		}
		catch (Exception e)
		{
			// May be thrown from processor.externalNavigate(). Do nothing...
			return;
		}
	}

	
	/**
	 * Sets the visited and selectable counts from the loaded bookmarks before anything else, so a
	 * bad unvisited file still leaves them valid. Unvisited slides are read only when the whole
	 * session is shown. That file needs type THUMBNAILS_LIST_ID and version 3 or more. A missing
	 * file still returns true.
	 */
	private boolean loadUnvisited(int iStartTime, int iStopTime) 
	{
		m_iThumbCount = m_vThumbnails.size();
		m_iSlidesCount = m_iThumbCount;

		if (m_iThumbCount == 0)
		{
			return false;
		}
		
		m_bmTotal = Integer.toString(m_iSlidesCount);

		// Any start or stop limit means a partial session, so no unvisited slides are added.
		if (iStartTime != 0 || iStopTime != Integer.MAX_VALUE) return true;
		
		DataInputStream stream = openStream(THUMBNAILS_LIST_FILE);
		if (stream == null)
		{
			TDebugOut.println(1, "Can't open - " + 
					THUMBNAILS_LIST_FILE);
			return true;
		}
		
		try {
			if (stream.readUnsignedByte() != THUMBNAILS_LIST_ID) {
				TDebugOut.println(1, "Wrong file type - "
						+ THUMBNAILS_LIST_FILE);
				closeStream(stream);
				return false;
			}
			if (stream.readUnsignedByte() < 3) {
				TDebugOut.println(1, "Wrong file version - "
						+ THUMBNAILS_LIST_FILE);
				closeStream(stream);
				return false;
			}
		} catch (IOException e) {
			TDebugOut.println(1, "Can't read from - " + 
					THUMBNAILS_LIST_FILE);
			closeStream(stream);
			return false;
		}

		while (true) {
			BookmarkInfo thumbnailInfo = new BookmarkInfo();
			if (!thumbnailInfo.loadUnvisited(stream))
				break;

			m_vThumbnails.addElement(thumbnailInfo);
		}
		
		try {
			stream.close();
		} catch (IOException e) {
			TDebugOut.println(1, "Can't close file - "
					+ THUMBNAILS_LIST_FILE);			
		}

		return true;
	}


	/**
	 * True when the selection lies on the displayed page; row 1 covers indexes 4 to 11.
	 */
	boolean isCurrentRowVisible() 
	{
		if (m_iCurrentRow < 0) return false;
		
		int first_visible_slide_in_row = m_iCurrentRow * THUMBNAILS_W;
		int last_visible_slide_in_row = (m_iCurrentRow + THUMBNAILS_H) * THUMBNAILS_W - 1;
		
		if ( m_iCurrentSel >= first_visible_slide_in_row
			 && m_iCurrentSel <= last_visible_slide_in_row )
		{
			return true;
		}
				
		return false;
	}
	

	
	/**
	 * With no XML root it loads nothing and returns true; a missing Navigation or BM element
	 * returns false. Null children are skipped, and the first bookmark that loadBookmark rejects
	 * ends the loop with true, keeping the earlier ones.
	 */
	public boolean loadListXML(int iStartTime, int iStopTime)
	{
		Object rootNav = null;
		Object navBookmarks = null;

		XMLElement tabRoot = XMLDOMUtils.getXMLRoot();

		if (tabRoot != null) 
		{

			XMLElement elementRoot = tabRoot.getSubElem(NAVIGATION_ELEMENT);
			
			if (elementRoot == null) 
				return false;
			
			XMLElementCollection elementCollection = elementRoot.getSubElemList(BM_ELEMENT);
			
			if (elementCollection == null) 
				return false;
				
			TSessionIndexer sessionKeyframeIndexer = m_wu.getSessionIndexer();
			
			if (sessionKeyframeIndexer == null) return false;
	
			BookmarkInfo prv_prv_bookmark_info = null;
			ScreenRecording screen_recording = m_wu.getScreeenRecording();
			int calc_offset = 0;
			
			for (int i=0; i<elementCollection.getLength(); i++)
			{
				XMLElement elementNode = elementCollection.getChild(i);

				if (elementNode == null) continue;
				
				BookmarkInfo prv_bookmark_info = new BookmarkInfo();

				if (prv_bookmark_info.loadBookmark(elementNode, sessionKeyframeIndexer) == false) return true;
				
				calc_offset = BMAdjust(prv_bookmark_info,
									   prv_prv_bookmark_info,
									   iStartTime, 
									   iStopTime, 
									   screen_recording,
									   calc_offset);
		
				prv_prv_bookmark_info = prv_bookmark_info;

			}

			return true;

		}

		return true;
	}	
	
	
	
	
	
	/**
	 * Shows a wait cursor while disabled, and enables or disables every thumbnail and button
	 * created so far.
	 */
	public void enableControls(boolean bEnable) 
	{
		if (bEnable)
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		else
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		if (m_Thumbnails != null) {
			for (int i = 0; i < m_Thumbnails.length; ++i) {
				if (m_Thumbnails[i] != null)
					m_Thumbnails[i].setEnabled(bEnable);
			}
		}

		if (m_btnDown != null)
			m_btnDown.setEnabled(bEnable);
		if (m_btnUnvisited != null)
			m_btnUnvisited.setEnabled(bEnable);
		if (m_btnUp != null)
			m_btnUp.setEnabled(bEnable);
	}
	
	/**
	 * Null arguments leave the panel without any setup. updatePanel needs m_wu and the size, so
	 * they are set first. The canvas is created after updatePanel and covers the whole WebUpdate
	 * bounds. It goes on the slide area or at z-order 0 of this panel, depending on
	 * TWebUtil.pantherRefresh().
	 */
	public OfflinePanel(WebUpdate wu, Rectangle bounds) {
	
	    if (wu == null || bounds == null )
	    	return;
	    
		m_wu = wu;
	    m_width = bounds.width;
	    m_height = bounds.height;

		m_UrlRle = m_wu.getBroadcastDirUrl();

		setLayout(null);
		setBackground(Color.white);

		updatePanel();		
		
		m_OfflineCanvas = new OfflineCanvas();
		
		m_OfflineCanvas.setBounds(m_wu.getBounds());
		
		m_OfflineCanvas.setVisible(false);
		
		if (TWebUtil.pantherRefresh()) {
		    m_wu.addOnSlideArea(m_OfflineCanvas, -1, "m_OfflineCanvas");
		}
		else {
		    TWebUtil.addAtZorder(this, m_OfflineCanvas, 0 );
		}
		
		setVisible(false);
		
	}

	public void keyReleased(KeyEvent inEvent) {
	}

	public void keyTyped(KeyEvent inEvent) {
	}

	/**
	 * Synchronized so that threads started by repeated UpdateOfflineStatus calls run one at a
	 * time. It creates the missing thumbnails and labels for the visible rows, hides every created
	 * one, then positions and shows those on the page. Created thumbnails stay as children and are
	 * reused when their rows come back. RleMgr fetching is paused for the duration.
	 */
	public synchronized void UpdateOfflineStatusT() 
	{
		m_wu.getControlPanel().setBusy(true);

		RleMgr rleMgr = m_wu.getRleMgr();

		// Not to interfere usual load
		if (rleMgr != null)	rleMgr.pauseFetching();

		abortExtNav();
				
		m_btnUp.setVisible(!isUpDisabled());
		m_btnDown.setVisible(!isDownDisabled());

		Dimension size = TThumbnail.getPrefSize();
		int iCnt = 0;

		// Cleared here, so only an abort requested during this run can stop it.
		m_bAbortUpdateOfflineStatus = false;

		// Now only load thumbnails at the visible rows
		for (int i = 0; i < m_vThumbnails.size(); ++i) {
			if (m_wu.shouldStop())
				return;

			if (m_bAbortUpdateOfflineStatus) {
				// Row -1 makes the next setCurrentSel lay the page out again.
				m_iCurrentRow = -1;
				break;
			}

			if ( i >= m_iCurrentRow * THUMBNAILS_W 
				 && i < (m_iCurrentRow + THUMBNAILS_H) * THUMBNAILS_W
				 && i < m_iSlidesCount
				 && m_Thumbnails[i] == null ) 
			{
				m_Thumbnails[i] = new TThumbnail(UseCache);
				m_TimeLabels[i] = new Label();
				m_NameLables[i] = new Label();

				m_Thumbnails[i].setBounds(0, 0, 0, 0);
				m_TimeLabels[i].setBounds(0, 0, 0, 0);
				m_NameLables[i].setBounds(0, 0, 0, 0);

				m_Thumbnails[i].setVisible(false);
				m_TimeLabels[i].setVisible(false);
				m_NameLables[i].setVisible(false);

				final BookmarkInfo bi = (BookmarkInfo) m_vThumbnails.elementAt(i);

				// Unvisited slides load a thumbnail by slide number and are greyed; visited
				// bookmarks load from the bookmark and the broadcast URL.
				if (bi.Unvisited) 
				{
					m_Thumbnails[i].loadThumbnail(bi.SlideNum, i, m_wu);
					m_TimeLabels[i].setForeground(Color.gray);
					m_NameLables[i].setForeground(Color.gray);
				} else {
					m_Thumbnails[i].loadSlide( bi, i, m_wu, m_UrlRle );
					m_TimeLabels[i].setForeground(Color.black);
					m_NameLables[i].setForeground(Color.black);
				}

				m_Thumbnails[i].addKeyListener(this);
				m_Thumbnails[i].addTegriyListener(this);
				
				add( m_Thumbnails[i] );
				
				m_TimeLabels[i].setText(bi.ThumbTimeStr);
				
				add( m_TimeLabels[i] );

				m_NameLables[i].setFont(TegButton.Fnt_Arial13);
				m_NameLables[i].setText(bi.ThumbName);
				
				add( m_NameLables[i] );
			}
		}

		// Hide all loaded thumbnails, then lay out those on the visible rows
		for (int i = 0; i < m_vThumbnails.size(); ++i) 
		{
			if (m_Thumbnails[i] == null) continue;
			
			m_Thumbnails[i].setVisible(false);
			m_TimeLabels[i].setVisible(false);
			m_NameLables[i].setVisible(false);

			// true when the thumbnail is on one of the visible rows
			boolean newLayout = (i >= m_iCurrentRow * THUMBNAILS_W && i < (m_iCurrentRow + THUMBNAILS_H) * THUMBNAILS_W
									&& i < m_iSlidesCount) ? true
									: false;
							
			int x = 0;
			int y = 0;

			m_Thumbnails[i].setMouseInside(false);

			
			if (newLayout) 
			{
				// position relative to the first visible thumbnail
				int iRel = i - m_iCurrentRow * THUMBNAILS_W;

				// Position within the page: iRel 5 gives column 5 % 4 = 1 and row 5 / 4 = 1.
				x = m_thumb_X_Offset + (size.width + THUMBNAIL_MARGIN_X )
									* (iRel % THUMBNAILS_W);
				
				y = m_thumb_Y_Offset + (size.height + THUMBNAIL_MARGIN_Y )
									* (iRel / THUMBNAILS_W );
				
				m_Thumbnails[i].setLocation(x, y);
				
				m_TimeLabels[i].setLocation(x, y + size.height);
				m_NameLables[i].setLocation(x, y + size.height + LABEL_Y);

				m_Thumbnails[i].setSize(size.width, size.height);
				m_TimeLabels[i].setSize(size.width, LABEL_Y);
				m_NameLables[i].setSize(size.width, LABEL_Y);

				m_Thumbnails[i]
						.setVisible(newLayout);
				m_TimeLabels[i].setVisible(newLayout);
				m_NameLables[i].setVisible(newLayout);
			}
		}

		// Highlights the selection once the page is laid out.
		selectThumbnail(m_Thumbnails[m_iCurrentSel], true);

		// Let RleMgr continue
		
		if (rleMgr != null)
		{
			rleMgr.resumeFetching();
		}

		m_wu.getControlPanel().setBusy(false);
	}

	/**
	 * Up is allowed while rows exist above the first visible one.
	 */
	public boolean isUpDisabled() {
		if (m_iCurrentRow > 0)
			return false;
		return true;
	}

	/**
	 * Opens fileName relative to the current media directory with caching off, so a fresh copy is
	 * read. It logs the failure and returns null if the URL, connection or stream cannot be
	 * created.
	 */
	public DataInputStream openStream(String fileName) 
	{
		URL url;
		try {
			URL bcastdir = TWebUtil.getCurMediaDir(m_wu.getCodeBase());
			url = new URL(bcastdir, fileName);
		} catch (MalformedURLException e) {
			TDebugOut.println(1, "Can't create URL - "
					+ fileName);
			return null;
		}

		URLConnection urlConnection;
		try {
			urlConnection = url.openConnection();
		} // end try
		catch (IOException e) {
			TDebugOut.println(1, "Can't connect to URL - "
					+ url);
			return null;
		} // end catch

		if (urlConnection == null) {
			TDebugOut.println(1, "Can't connect to URL - "
					+ url);
			return null;
		} // end if

		InputStream inputStream;
		try {
			urlConnection.setUseCaches(false);
			inputStream = urlConnection.getInputStream();
		} catch (IOException e) {
			TDebugOut.println(1, "Can't open stream.");
			return null;
		}
		return new DataInputStream(inputStream);
	}

	/**
	 * Close errors are ignored because the caller is already giving up on the file.
	 */
	private void closeStream(DataInputStream stream) {
		try {
			stream.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Even when shown, up and down appear only if paging in that direction is possible.
	 */
	public void setButtonsVisible(boolean bVisible) {
		m_btnUp.setVisible(bVisible && !isUpDisabled());
		m_btnDown.setVisible(bVisible && !isDownDisabled());
		showUnvisited(bVisible);
	}


	/**
	 * Each call lays out the grid on a new thread; focus moves to the selected thumbnail only
	 * after the layout has created it.
	 */
	public void UpdateOfflineStatus(final boolean bWithFocus) {
		new Thread("Zentefen Update Bookmarks Thread") 
		{
			public void run() 
			{
				UpdateOfflineStatusT();
				
				if (bWithFocus &&  m_Thumbnails[m_iCurrentSel]!= null) 
				{
					m_Thumbnails[m_iCurrentSel].requestFocus();
				}
			}
		}.start();
	}


	/**
	 * Returns the same Vector the panel reads and appends to.
	 */
	public Vector getThumbnails() {
		return m_vThumbnails;
	}

	public void setUseCashes(boolean cashes) {
		UseCache = cashes;
	}

	public void up(boolean bWithFocus) {
		if (!isUpDisabled()) 
		{
			m_iCurrentRow--;
			UpdateOfflineStatus(bWithFocus);
		}
	}

	/**
	 * The unvisited toggle stays hidden while caching is off.
	 */
	public void showUnvisited(boolean bVisible) {
		if (m_btnUnvisited != null) {
			if (!UseCache) bVisible = false;
			m_btnUnvisited.setVisible(bVisible);
		}
	}

	void abortExtNav()
	{
		Processor processor = m_wu.getProcessor();
		
		if (processor != null)
		{
			processor.abortExtNav();
		}
	}

	/**
	 * Navigates to the start of the clicked bookmark's span, which is the timestamp of the
	 * bookmark before it. Clicking index 3 uses entry 2's timestamp, clicking index 0 uses time 0,
	 * and indexes past the visited list are clamped to the last visited one. The panel is hidden
	 * and the control panel leaves online mode.
	 */
	public void clickThumbnail(final int thumbnail_id )
	{
	    m_bAbortUpdateOfflineStatus = true;
	    abortExtNav();
	    
	   	// Only one navigation runs at a time; clicks made during it are dropped after aborting the
	   	// thumbnail loading.
	   	if ( m_NavThread != null ) return;
	   	
		m_NavThread = new Thread("Zentefen Navigate")
		{
			public void run()
			{
			    int iPos = 0;
			
			    ScreenRecording screen_recording = m_wu.getScreeenRecording();
			    
			    if (screen_recording != null ) 
			    	screen_recording.finish();
			       
			    setVisible(false);

			    iPos = thumbnail_id;
			    
			    if (iPos >= m_iThumbCount)
			        iPos = m_iThumbCount-1;

			    iPos = iPos-1;    
			    int time = 0;

			    if (iPos >= 0)
			    {
			        BookmarkInfo bi = (BookmarkInfo) m_vThumbnails.elementAt(iPos);
			        time = bi.AS.timeStamp;
			        if (bi.AS.isScrnRec())
			            // Set time to start of spans
			            time += 2001;
			    }
			    
			    ExtNav(time, true);
			    
			    m_wu.getControlPanel().setOnlineMode(false);    
			    
			    m_NavThread = null;
			}
		};
		
		m_NavThread.start();
	}
	
	/**
	 * Binary search over timestamps taken as ascending, returning the bookmark whose span contains
	 * iTime. An exact match returns the middle index. For timestamps 0, 10000 and 20000 with time
	 * 15000, it recurses on (1, 2) and returns 2.
	 */
	int recurseFind(int iStart, int iEnd, int iTime) 
	{
		// midpoint of the range
		int iNew = (iStart + iEnd) / 2;

		// Integer midpoint, which rounds toward iStart.
		BookmarkInfo slideInfo = (BookmarkInfo) m_vThumbnails.elementAt(iNew);

		if ((iEnd - iStart) > 1) 
		{
			if ( slideInfo.AS.timeStamp > iTime)
			{
				iNew = recurseFind(iStart, iNew, iTime);
			}
			else if ( slideInfo.AS.timeStamp < iTime) 
			{
				iNew = recurseFind(iNew, iEnd, iTime);
			}
		} 
		else 
		{
			if (slideInfo.AS.timeStamp > iTime) {
				iNew = iStart;
			} else {
				iNew = iEnd;
			}
		}
		return iNew;

	}

	// Update location of the Table Cursor
	void setCurrentRowByCurrentSel(int iIdx) 
	{
		// Last row at which paging may start, at least 0. With 10 slides, (10-1)/4 - 2 + 1 = 1, so
		// index 9 gives row 2, clamped to 1, which shows indexes 4..11.
		int iRealThumbnailH = (m_iSlidesCount - 1) / THUMBNAILS_W;
		iRealThumbnailH -= THUMBNAILS_H;
		iRealThumbnailH++;
		iRealThumbnailH = Math.max(iRealThumbnailH, 0);

		m_iCurrentRow = iIdx / THUMBNAILS_W;
		m_iCurrentRow = Math.min(m_iCurrentRow, iRealThumbnailH);
	}

	/**
	 * Returns true only when the new row was not visible and a relayout was started. Otherwise it
	 * moves the highlight directly and returns false, including for out-of-range indexes.
	 */
	boolean setCurrentSel(int iIdx, boolean bWithFocus) 
	{
		// Constrain value
		if ((iIdx < 0) || (iIdx >= m_iSlidesCount))
		{
			return false;
		}

		// The old highlight is removed before the index changes, because a relayout highlights
		// only the new one.
		selectThumbnail(m_Thumbnails[m_iCurrentSel], false);
		m_iCurrentSel = iIdx;
		
		if (!isCurrentRowVisible()) 
		{
			setCurrentRowByCurrentSel(m_iCurrentSel);
			UpdateOfflineStatus(bWithFocus);
			return true;
		}
		
		selectThumbnail(m_Thumbnails[m_iCurrentSel], true);

		if (bWithFocus && m_Thumbnails[m_iCurrentSel] != null) {
			m_Thumbnails[m_iCurrentSel].requestFocus();
		}
		return false;
	}

	/**
	 * Searches the visited bookmarks only; with fewer than two of them the answer is 0.
	 */
	public int getNearestIdxFromTime(int iTime) 
	{
		return (m_iThumbCount > 1) ? recurseFind(0, m_iThumbCount - 1, iTime) : 0;
	}
	
}
