/*
 * Draws and runs the playback toolbar: a fixed-size AWT panel that paints a composited background
 * image and positions its image buttons, slider, time readout and volume panels from static
 * tables, each indexed by TWebUtil.getMode(). The constructor handles attendee login for live
 * sessions, init() builds the background and buttons, and enableUI() starts a polling thread whose
 * run() calls reload() and then refreshes time, slider, play/pause and talk state once a second.
 * Button and slider events come back through one dispatcher that switches WebUpdate between
 * playback, slide index, search and URL views. It keeps the saved modes and flags needed to return
 * from each view. A nesting busy counter greys the time readout and URL list while a switch is in
 * progress.
 */
package com.zentefen.web002.WebUpdate;

import com.zentefen.web002.WebUtil.BookmarkInfo;
import com.zentefen.web002.WebUtil.CCFile;
import com.zentefen.web002.WebUtil.ClassClosedException;
import com.zentefen.web002.WebUtil.PlayerErrorException;
import com.zentefen.web002.WebUtil.Slider;
import com.zentefen.web002.WebUtil.TDebugOut;
import com.zentefen.web002.WebUtil.TImgUtil;
import com.zentefen.web002.WebUtil.TWebUtil;
import com.zentefen.web002.WebUtil.Tablist;
import com.zentefen.web002.WebUtil.TegButton;
import com.zentefen.web002.WebUtil.TegPanel;
import com.zentefen.web002.WebUtil.TegTextArea;
import com.zentefen.web002.WebUtil.ZentefenEvent;
import com.zentefen.web002.WebUtil.ZentefenListener;
import com.zentefen.web002.WebUtil.UrlsFile;

import java.awt.AWTEvent;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

/**
 * Acts as the listener for its own buttons, the slider and the attendee panel, for the marker
 * choice's selection and focus, and as the Runnable of the polling thread.
 */
public class  ControlPanel extends Panel implements ZentefenListener, ItemListener, FocusListener, Runnable
{
    /**
     * isLegalUserName rejects longer names, so a 21-character name fails and a 20-character one
     * passes.
     */
    static final int MAX_USER_NAME_LEN = 20;

    /**
     * Created once by enableUI(); stop() interrupts it and clears the field, and the interrupt
     * ends run() at its sleep.
     */
    Thread      m_mainLoop	= null;
    WebUpdate   m_wu		= null;
    OfflinePanel m_op		= null;

    /**
     * Filled in by run(), not by the constructor, so pause(), play() and setOfflineMode() see null
     * and do nothing with the player until the loop has started.
     */
    TPlayer		m_player	= null;

    ScreenRecording m_sr	= null;

    /**
     * Off-screen copy of the background. init() draws the static images onto it, paintTime()
     * writes the time text into it, mergeImg() crops button backdrops from it, and paint() copies
     * it to the screen.
     */
    Image       m_bkg		= null;

    /**
     * Set by reload() to " / " plus the total length and appended to the elapsed time that
     * setTime() shows.
     */
    String      m_sTotalTime	= "";

    /**
     * Set when setOfflineMode() paused something. setOnlineMode() restarts playback only when this
     * is set and always clears it afterwards.
     */
    boolean     m_bNeedPlay	= false;

    /**
     * Default size, replaced in init() by the background image's size and reported by the
     * getWidth()/getHeight() overrides.
     */
    int         ctrl_w		= 628;
    int         ctrl_h		= 72;

    /**
     * Flipped only inside mute(); showMute() is driven from its inverse every poll cycle.
     */
    boolean 	 m_bMute	= false;
    /**
     * Index 0 serves the speaker (mute) button and index 1 the microphone (talk) button; each is
     * null when its button slot has no position for the current mode.
     */
    VolumePanel  m_VolumePanel		= null;
    VolumePanel  m_VoiceVolumePanel = null;
    
    /**
     * Marker list built by initMarkers(). Picking an item navigates to that index, and setTime()
     * moves the selection to the current slide unless the list has focus.
     */
    Choice		 m_choice	= null;

    /**
     * Permission seen on the previous poll, so run() toggles talking only when permission changes,
     * not on every cycle.
     */
    boolean 	 m_bPrevTalkPermission = false;

	Tablist		 m_tablist = null;
	ColaborationArea  m_collaborationArea=null;
	TegPanel	m_urlArea= null;

    /**
     * Saved by showSearchDlg() and restored by hideSearchDlg(); nextprev() also uses it while
     * search is open.
     */
    int         m_modeBeforeSearch;
    /**
     * True when opening search paused playback, so that closing search with resume requested can
     * restart it.
     */
    boolean     m_bSearchPaused;
    
    SearchDialog m_searchDlg = null;

    TegTextArea  m_CCArea           = null;
    
    // Fonts
    public static Font 			CC_Font = new Font(TWebUtil.getDefaultFontName(), Font.PLAIN, 11);
    /**
     * Used for the marker list; the constructor also derives CHOICE_HEIGHT from this font's
     * metrics.
     */
    public static Font 			Choice_Font = new Font(TWebUtil.getDefaultFontName(), Font.PLAIN, 13);
    /**
     * Static, so the constructor's VM-specific replacement applies to every instance.
     */
    public static Font			Time_Font = TegButton.Fnt_Arial11;
    
    boolean     m_bShowCC       = false;
    /**
     * Upper limit on the caption area height in initCC().
     */
    final static int MAX_CC_HEIGHT = 77;

    /**
     * Caption source created by initCC() in recorded mode; setTime() advances it and jumpTime()
     * resets it after a seek.
     */
    CCFile      m_ccfile        = null;

    final static String ZENTEFEN_URL = "http://www.lumora.example";

    /**
     * Prefix for every image path below.
     */
    final static String GIF_DIR =
        TWebUtil.GetImagesLocation(true);

    /**
     * All the per-mode tables have four entries and are indexed by TWebUtil.getMode(). A null
     * position or empty image name means that element is not drawn or placed in that mode.
     */
    final static String BKG_IMAGENAME[] = {
			GIF_DIR + "control.png",
			GIF_DIR + "control.png",
			GIF_DIR + "control.png",
			GIF_DIR + "control.png",
    };


	/**
	 * Null entries make init() skip drawing the slider background for those modes.
	 */
	final static Point SLIDER_POS[] = {
		new Point(136, 47),
		null,
		null,
		new Point(136, 47),
	};

	/**
	 * Empty names sit beside the null positions in SLIDER_POS, so no image is drawn for those
	 * modes.
	 */
	final static String SLIDER_IMAGENAME[] = {
		GIF_DIR + "sliderBg.png",
		"",
		"",
		GIF_DIR + "sliderBg.png",
	};

	/**
	 * Empty names mark modes without this image; init() draws it only when the matching position
	 * in IMG_WEBCAST_POS is non-null.
	 */
	final static String IMG_WEBCAST[] = {
		"",
		GIF_DIR + "WebCast.png",
		GIF_DIR + "collaboration.gif",
		""
	};

	final static Point IMG_WEBCAST_POS[] = {
		null,
		new Point(51, 6),
		new Point(66, 6),
		null
	};


	/**
	 * Same pattern as IMG_WEBCAST: only indices 1 and 2 draw this image, at the point from
	 * IMG_TIME_POS.
	 */
	final static String IMG_TIME[] = {
		"",
		GIF_DIR + "time.gif",
		GIF_DIR + "time.gif",
		""
	};

	final static Point IMG_TIME_POS[] = {
		null,
		new Point(44,20),
		new Point(44,20),
		null
	};
    
    // Top Bar Buttons:

	final static String BTN_PRESSED = GIF_DIR + "pressed.png";

    TegButton m_btnClose		= null;
	/**
	 * The close button sits at the same point in every mode.
	 */
	final static Point BTN_CLOSE_POS[] = {
							new Point(588, 32),
							new Point(588, 32),
							new Point(588, 32),
							new Point(588, 32),
	};

	final static String BTN_CLOSE_NORMAL = GIF_DIR + "close.png";
    final static String BTN_CLOSE_HOT = GIF_DIR + "closeOn.png";

    TegButton m_btnZentefen      = null;
	/**
	 * Logo button position; it is built only when m_wu.m_bShowLogos is set.
	 */
	final static Point BTN_ZENTEFEN_POS[] = {
							new Point(204, 9),
							new Point(204, 9),
							new Point(204, 9),
							new Point(204, 9)
	};
	final static String BTN_ZENTEFEN_NORMAL[] = {
		GIF_DIR + "zentefen.png",
		GIF_DIR + "zentefen.png",
		GIF_DIR + "zentefen.png",
		GIF_DIR + "zentefen.png"
	};
    final static String BTN_ZENTEFEN_HOT[] = {
		GIF_DIR + "zentefenOn.png",
		GIF_DIR + "zentefenOn.png",
		GIF_DIR + "zentefenOn.png",
		GIF_DIR + "zentefenOn.png"
	};

	/**
	 * Shared slot for the index, back and continue buttons; showNavButtons() makes sure at most
	 * one of them has non-zero bounds at a time.
	 */
	final static Point BTN_POS[] = {
							new Point(42, 14),
							null,
							null,
							new Point(42, 14)
	};
	
    public TegButton m_btnGoOffline    = null;
    final static String BTN_GO_OFFLINE_NORMAL = GIF_DIR + "index.png";
    final static String BTN_GO_OFFLINE_HOT = GIF_DIR + "indexOn.png";

    public TegButton m_btnCloseUrl    = null;
    final static String BTN_CLOSE_URL_NORMAL = GIF_DIR + "back.png";
    final static String BTN_CLOSE_URL_HOT = GIF_DIR + "backOn.png";

    public TegButton m_btnGoOnline     = null;
    final static String BTN_GO_ONLINE_NORMAL = GIF_DIR + "continue.png";
    final static String BTN_GO_ONLINE_HOT = GIF_DIR + "continueOn.png";

	/**
	 * Common y coordinate of the previous/next arrow buttons.
	 */
	final static int BTN_ARROW_H = 38;

	TegButton m_btnGoLeft           = null;
	/**
	 * The previous button is used at the recorded indices 0 and 3 only.
	 */
	final static Point BTN_LEFT_POS[] = {
		new Point(25,BTN_ARROW_H),
		null,
		null,
		new Point(25,BTN_ARROW_H)
	};
    final static String BTN_GO_LEFT = GIF_DIR + "left.png";
    final static String BTN_GO_LEFT_HOT = GIF_DIR + "leftOn.png";

    TegButton m_btnGoRight     = null;
    /**
     * The next button is used at indices 0 and 3 only, like the previous button.
     */
    final static Point BTN_RIGHT_POS[] = {
		new Point(120,BTN_ARROW_H),
		null,
		null,
		new Point(120,BTN_ARROW_H)
	};

    final static String BTN_GO_RIGHT = GIF_DIR + "right.png";
    final static String BTN_GO_RIGHT_HOT = GIF_DIR + "rightOn.png";


	/**
	 * Common y coordinate of the round top-row buttons; the mute, raise and talk slots add one
	 * pixel in some modes.
	 */
	final static int BTN_ROUND_H = 9;

    TegButton m_btnHelp     = null;
	/**
	 * Help sits at the same point in every mode.
	 */
	final static Point BTN_HELP_POS[] = {
							new Point(500, BTN_ROUND_H),
							new Point(500, BTN_ROUND_H),
							new Point(500, BTN_ROUND_H),
							new Point(500, BTN_ROUND_H)
	};
	final static String BTN_HELP      = GIF_DIR + "help.png";
    final static String BTN_HELP_HOT  = GIF_DIR + "helpOn.png";

    TegButton m_btnEdit     = null;
	/**
	 * Edit button slot; the button is created only in the editor when m_inEditorMode is 0.
	 */
	final static Point BTN_EDIT_POS[] = {
		new Point(406,BTN_ROUND_H),
		null,
		null,
		new Point(406,BTN_ROUND_H)
	};
    final static String BTN_EDIT = GIF_DIR + "edit.png";
    final static String BTN_EDIT_HOT = GIF_DIR + "editOn.png";

    TegButton m_btnSearch     = null;
	final static Point BTN_SEARCH_POS[] = {
		new Point(437, BTN_ROUND_H),
		null,
		null,
		new Point(437, BTN_ROUND_H)
	};
    final static String BTN_SEARCH = GIF_DIR + "search.png";
    final static String BTN_SEARCH_HOT = GIF_DIR + "searchOn.png";

    TegButton m_btnPrint     = null;
	final static Point BTN_PRINT_POS[] = {
		new Point(468, BTN_ROUND_H),
		null,
		null,
		new Point(468, BTN_ROUND_H)
	};
    final static String BTN_PRINT = GIF_DIR + "print.png";
    final static String BTN_PRINT_HOT = GIF_DIR + "printOn.png";

    TegButton m_btnPause     = null;
	final static Point BTN_PAUSE_POS[] = {
		new Point(337, BTN_ROUND_H),
		null,
		null,
		new Point(337, BTN_ROUND_H)
	};
    final static String BTN_PAUSE = GIF_DIR + "pause.png";
    final static String BTN_PAUSE_HOT = GIF_DIR + "pauseOn.png";
    final static String BTN_PAUSE_DISABLED = GIF_DIR + "pauseDisabled.png";

    TegButton m_btnPlay     = null;
	/**
	 * Same array object as the pause table: play and pause share one slot, and showPlay() gives
	 * bounds to one and zero size to the other.
	 */
	final static Point BTN_PLAY_POS[] = BTN_PAUSE_POS;
    final static String BTN_PLAY = GIF_DIR + "play.png";
    final static String BTN_PLAY_HOT = GIF_DIR + "playOn.png";
    final static String BTN_PLAY_DISABLED = GIF_DIR + "playDisabled.png";

	TegButton m_btnMute     = null;
	TegButton m_btnUnMute     = null;
	/**
	 * Mute and unmute share this slot in every mode; indices 1 and 2 put it at x 400 and one pixel
	 * lower.
	 */
	final static Point BTN_MUTE_POS[] = {
									new Point(370, BTN_ROUND_H),
									new Point(400, BTN_ROUND_H+1),
									new Point(400, BTN_ROUND_H+1),
									new Point(370, BTN_ROUND_H)
	};
	/**
	 * Each constant names the button it belongs to, not its picture: the unmute button shows
	 * mute.png and the mute button shows unmute.png.
	 */
	final static String BTN_UNMUTE = GIF_DIR + "mute.png";
	final static String BTN_UNMUTE_HOT = GIF_DIR + "muteOn.png";
	final static String BTN_MUTE = GIF_DIR + "unmute.png";
	final static String BTN_MUTE_HOT = GIF_DIR + "unmuteOn.png";

	boolean m_bRaisedhand = false;
    TegButton m_btnRaiseHand = null;
	/**
	 * Only index 2 has a position; init() creates this button only in live collaboration
	 * (collaboration and not recorded).
	 */
	final static Point BTN_RAISE_POS[] = {
		null,
		null,
		new Point(365, BTN_ROUND_H+1),
		null
		};
    final static String BTN_RAISE = GIF_DIR + "handraise.png";
    final static String BTN_RAISE_HOT = GIF_DIR + "handraiseOn.png";
    final static String BTN_RAISE_DISABLED = GIF_DIR + "handraiseDisabled.png";

	TegButton m_btnStartTalk = null;
	TegButton m_btnStopTalk = null;
	/**
	 * Only index 2 has a slot; init() creates the microphone volume panel only when this entry is
	 * non-null.
	 */
	final static Point BTN_TALK_POS[] = {
		null,
		null,
		new Point(330, BTN_ROUND_H+1),
		null
	};
    
	/**
	 * The start-talk button uses the same image for its normal and disabled states.
	 */
	final static String BTN_START_TALK = GIF_DIR + "TalkingDisabled.png";
	final static String BTN_START_TALK_HOT = GIF_DIR + "TalkingDisabledOn.png";
	final static String BTN_START_TALK_DISABLED = GIF_DIR + "TalkingDisabled.png";
	final static String BTN_STOP_TALK = GIF_DIR + "talking.png";
	final static String BTN_STOP_TALK_HOT = GIF_DIR + "talkingOn.png";
	final static String BTN_STOP_TALK_DISABLED = GIF_DIR + "TalkingDisabled.png";

    //
    // slider
    //
    Slider      m_slider        = null;
    /**
     * Slider thumb images for the enabled and disabled states, passed to the Slider built in
     * init().
     */
    final static String SLIDER_BTN_IMG = GIF_DIR + "sliderButton.png";
    final static String SLIDER_BTN_DISABLED_IMG = GIF_DIR + "sliderButtonDisabled.png";

    /**
     * Horizontal track of the slider thumb, passed to setSliderBounds(); SLIDER_LEFT equals the x
     * of SLIDER_POS, so the thumb starts where the background image is drawn.
     */
    final static int SLIDER_LEFT = 136;
    final static int SLIDER_RIGHT = 550;
    final static int SLIDER_HIGHT = 49;

    //
    // Choice
    //
    static int CHOICE_HEIGHT = 20;

    // listeners to this class
    Vector      m_listeners     = new Vector();

    private int m_brwsHwnd = 0;
    /**
     * Maintained by focusGained/focusLost so that setTime() does not move the selection while the
     * user is using the list.
     */
    boolean     m_choiceInFocus = false;

    /**
     * Mode recorded when the URL back button is shown and restored when it is hidden again.
     */
    int         m_modeBeforeUrl = 0;

    /**
     * Arguments for showNavButtons(); each selects which of the three buttons sharing BTN_POS is
     * shown.
     */
    public static final int SHOW_NONE = 0;
    public static final int SHOW_INDEX = 1;
    public static final int SHOW_BACK = 2;
    public static final int SHOW_CONTINUE = 3;

	
	/**
	 * Applet parameter read in the constructor; when it equals "true", reload() does not build the
	 * chat area in live sessions that are not collaboration.
	 */
	static final String DISABLE_USER_MSGS_PARAM_STR = "DisableUserMessages";
	String m_loginName = null;
	String m_attendeeEmail = null;
	boolean m_bDontAllowUserMessages = false;

    /**
     * Uses the back button's width as the "URL open" flag: showBack(false) sets its bounds to
     * zero, and new buttons start with zero bounds, so a positive width means it is shown.
     */
    public boolean     inSameUrl() {
		if (m_btnCloseUrl.getSize().width <= 0)
			return false;
		
		return true;
    }

    /**
     * Null before the constructor stores the WebUpdate; reload() compares this with the bookmark
     * control to decide whether to move the logo.
     */
    public Container getLogoContainer() {
        if (m_wu == null)
            return null;
		return m_wu.getBookmarkControlApplet();
    }
	
	/**
	 * Captions, markers and the URL list all share this one panel, stacked from the top.
	 */
	public Container getCCContainer() {
		return m_urlArea;
	}
	
	/**
	 * Removes any earlier tab list before adding a new one, so repeated reload() calls do not pile
	 * them up. The null layout is what makes the setBounds() from getCollaborationRect() take
	 * effect.
	 */
	private void initTablist() {
		BookmarkControl bookmarkControlApplet = m_wu.getBookmarkControlApplet();
		if (bookmarkControlApplet == null)
			return;
		
		if (null != m_tablist)
			bookmarkControlApplet.remove( m_tablist );
		bookmarkControlApplet.setLayout(null);
		
		m_tablist = new Tablist( TWebUtil.getBgColor(m_wu), TWebUtil.getPanelBgColor(m_wu), TWebUtil.getInactivePanelBgColor(m_wu) );
		bookmarkControlApplet.add( m_tablist );
		
		m_tablist.setBounds( getCollaborationRect( bookmarkControlApplet ) );
	}
	
    /**
     * Leaves search first without resuming, then reads the mode again so that the branch below
     * sees the view that search replaced. A screen recording is hidden and finished before a
     * thumbnail is clicked. Modes other than whiteboard, screen recording and the two zoom modes
     * do nothing.
     */
    void navigateThumbnail(int iIndex)
    {
        int mode = m_wu.getMode();
        if (mode == WebUpdate.MODE_SEARCH) {
			hideSearchDlg(false); 
            mode = m_wu.getMode();
        }
        if ((mode == WebUpdate.MODE_SCREEN_REC) && m_sr != null) {
            m_sr.show(false);
            m_sr.finish();
        }
        if ((mode == WebUpdate.MODE_WB) || (mode == WebUpdate.MODE_SCREEN_REC)) {
            m_op.clickThumbnail(iIndex);
        } else if (mode == WebUpdate.MODE_ZOOM_VISITED
                   || mode == WebUpdate.MODE_ZOOM_UNVISITED)
        {
            m_op.clickZoom(iIndex);
        }
    }

    /**
     * Reacts only to selections made on the marker list and ignores deselection events.
     */
    public void itemStateChanged (ItemEvent i_ievent) {
        if(i_ievent == null ||
           i_ievent.getStateChange() != ItemEvent.SELECTED ||
           m_choice == null ||
           i_ievent.getSource() != m_choice)
            return;

		// Takes focus onto the panel, which makes the list lose focus; focusLost then clears
		// m_choiceInFocus so that setTime() can update the selection again.
		requestFocus();
		
        navigateThumbnail(m_choice.getSelectedIndex());
    }

	/**
	 * Writes the reason into error[0] when the array is given and returns false on the first rule
	 * broken; for example "bob\n" fails on the newline and "" fails the minimum length.
	 */
	private boolean isLegalUserName(String userName, String[] error)
	{
		if (userName == null)
		{
			if (error != null)
				error[0] = "minimum length for user name is 1 character.";
			return false;
		}

		if (userName.length() == 0)
		{
			if (error != null)
				error[0] = "minimum length for user name is 1 character.";
			return false;
		}

		if (userName.length() > MAX_USER_NAME_LEN)
		{
			if (error != null)
				error[0] = "maximum length for user name is " + MAX_USER_NAME_LEN + " characters.";
			return false;
		}

		for (int i=0; i<userName.length(); i++)
		{
			if (userName.charAt(i) == 2 || userName.charAt(i) == 3) // control characters
			{
				if (error != null)
					error[0] = "the user name entered contains invalid characters.";
				return false;
			}

			if (userName.charAt(i) == '\n' || userName.charAt(i) == '\r')
			{
				if (error != null)
					error[0] = "the user name entered contains invalid characters.";
				return false;
			}
		}

		return true;
	}

    /**
     * Returns 0 when there is no WebUpdate or processor, and also when the processor throws
     * because it is closed or in error, so callers always get a number.
     */
    int getPlayerTime() {
        if(m_wu == null)
            return 0;

        int iTime = 0;
        Processor proc = m_wu.getProcessor();
        if(proc != null) {
            try {
                iTime = proc.getPlayerCurrentTime();
            }
            catch(ClassClosedException ex) {
            }
			catch(PlayerErrorException ex) {
			}
        }

        return iTime;
    }

    /**
     * Two times come in: iMillsec locates the slide and is the live clock, while iTotal is the
     * displayed playback position and drives captions. The result goes to paintTime(), which
     * redraws only when the text changes.
     */
    void setTime(int iMillsec, int iTotal)
    {
        if (m_wu == null || m_op == null) {
            return;
        }

        String sTime = "";
        String sTotal = "";

		// While busy, the assignment flips m_bBusy on every call, so the once-a-second poll makes
		// "Loading..." blink on and off.
		if (m_iBusy > 0)
		{
			if (m_bBusy = !m_bBusy)
				sTotal = "Loading...";
			else
				sTotal = "";
		}
        else if (!m_wu.isPlayBack()) {
            // Live sessions show only the running clock, with no slide counter.
            sTotal = TWebUtil.parseSecToTimeString(
                iMillsec / 1000);
        }
        else if (m_op.m_bmTotal != null) {
            // Elapsed playback position followed by the total, e.g. the elapsed part plus " / "
            // and the length built in reload().
            sTime = TWebUtil.parseSecToTimeString(iTotal / 1000)
                + m_sTotalTime;

            int iSlideIndx = -1;
            // Inside a screen recording or the whiteboard, index or URL view the slide comes from
            // the time; in the zoom views it is the index's current selection.
            if ((m_sr != null && m_sr.m_bInSR)
                || m_wu.getMode() == WebUpdate.MODE_WB
                || m_wu.getMode() == WebUpdate.MODE_INDEX
				|| m_wu.getMode() == WebUpdate.MODE_URL)
            {
                iSlideIndx = m_op.getNearestIdxFromTime(iMillsec);
            }
            else if (m_wu.getMode() == WebUpdate.MODE_ZOOM_VISITED
                     || m_wu.getMode() == WebUpdate.MODE_ZOOM_UNVISITED)
            {
                iSlideIndx = m_op.getCurrentSelection();
            }
            // When no slide was found the lower line stays empty; otherwise index 2 of 12
            // bookmarks reads "3 of 12".
            if (iSlideIndx != -1) {
                // The index check keeps select() within the list, which can hold fewer items than
                // there are slides.
                if (m_choice != null
                    && !m_choiceInFocus
                    && iSlideIndx < m_choice.getItemCount()) {
                    m_choice.select(iSlideIndx);
                }
                sTotal = Integer.toString(iSlideIndx+1) + " of " + m_op.m_bmTotal;
            }
        }

		// Handle Captions.
		if (m_CCArea != null)
		{
			if (m_ccfile != null) {
				// The caption text is replaced only when advanceTime() reports that the position
				// moved into different text.
				if (m_ccfile.advanceTime(iTotal)) {
					m_CCArea.setText(m_ccfile.getCurrentText());
				}
			}
		}


        paintTime(sTotal, sTime);
    }

    /**
     * Buttons are hidden by giving them zero bounds rather than calling setVisible(false); the
     * other show methods work the same way and inSameUrl() depends on it.
     */
    public void showRight(boolean bShow) {
		if (m_btnGoRight != null) {
			if (bShow) {
				m_btnGoRight.setBounds(BTN_RIGHT_POS[getMode()]);
			}
			else {
				m_btnGoRight.setBounds(0, 0, 0, 0);
			}
		}
    }
    
    /**
     * Opening stores the current mode, and closing restores it. The calls must come in open/close
     * pairs, or the restored mode is stale. Closing goes through SHOW_INDEX, whose showBack(false)
     * has already dropped every listener of the back button.
     */
    public void showcloseUrlButton(ZentefenListener i_tl, boolean bShow) {
        showNavButtons(bShow ? SHOW_BACK : SHOW_INDEX);

        if(bShow) {
             m_btnCloseUrl.addZentefenListener(i_tl);
        } else {
             m_btnCloseUrl.removeZentefenListener(i_tl);
        }

        if (bShow) {
            m_modeBeforeUrl = m_wu.getMode();
        }
        else {
            m_wu.setMode(m_modeBeforeUrl);
        }
    }

    /**
     * Hiding turns off only the index button; back and continue keep their current bounds.
     */
    public void showNavigateButton(boolean bShow) {
        if (bShow) {
            showNavButtons(SHOW_INDEX);
            showLeft(true);
            showRight(true);
        }
        else {
            showIndex(false);
            showLeft(false);
            showRight(false);
        }
    }

	/**
	 * A fresh panel on each reload; it is attached to the tab list only when one exists.
	 */
	private void initUrlArea()
	{
		m_urlArea = new TegPanel( null );
		if ( null != m_tablist )
			m_tablist.addPanel( m_urlArea, "Links", "urls", null, null, null, null );
	}
		
    /**
     * In the editor the value comes from a script function and only "1" turns captions on;
     * elsewhere the session parameter UseClosedCaptions must be 1. A value that does not parse as
     * a number counts as off.
     */
    public boolean getShowCC() {
        try {
            if (m_wu.isEditor()) {
                Object obj = TWebUtil.CallScriptFunction("getShowCC");
                if (obj != null) {
					if (1 == Integer.parseInt(obj.toString())) {
						return true;
					}
				}
            }
            else {
                if (1 == TWebUtil.GetSessionParam_int(TWebUtil.getApplet(), "UseClosedCaptions", 0)) {
                    return true;
                }
                else {
                    return false;
                }
            }
        }
        catch (NumberFormatException e) {
            return false;
        }
        return false;
    }

	/**
	 * Starts at 5, which run() treats as "disable play and pause", so missing sources show
	 * disabled buttons. The screen recording's status is used only in that mode and only when its
	 * implementation can report status.
	 */
	public int getPlayerStatus() {
		int iStatus = 5;

		if (m_wu.getMode() == WebUpdate.MODE_SCREEN_REC &&
				SRImpl.getSRImpl().canGetPlayerStatus() == true) {
			if (m_sr != null) {
				iStatus = m_sr.getStatus();
			}
		}
		else {
			if (m_player != null) {
				iStatus = m_player.GetStatus();
			}
		}
		return iStatus;
	}

	/**
	 * The return value tells callers whether there is something to resume later. A screen
	 * recording counts as paused whenever it exists; the player is paused only when its status is
	 * 2, the same status for which run() shows the pause button.
	 */
	boolean pause(boolean bHideSr) {
        boolean bPaused = false;

        int mode = m_wu.getMode();
        if (mode == WebUpdate.MODE_SCREEN_REC) {
            if (m_sr != null)
			{
				m_sr.pause();
				if (bHideSr)
					m_sr.show(false);

				bPaused = true;
			}
        }
        else if (mode == WebUpdate.MODE_WB || mode == WebUpdate.MODE_URL) {
            if (m_player != null) {
                if (m_player.GetStatus() == 2)
				{
					try {
						m_player.Pause(true);
					}catch (InterruptedException e)
					{
					}
					bPaused = true;
				}
            }
        }
        return bPaused;
    }

	/**
	 * Total height of the visible caption area and marker list; e.g. 77 plus 20 gives 97.
	 */
	int getUrlY() {
        int iUrlY = 0;
        if (m_CCArea != null && m_CCArea.isVisible()) {
            iUrlY += m_CCArea.getBounds().height;
        }

        if (m_choice != null && m_choice.isVisible()) {
            iUrlY += m_choice.getBounds().height;
        }
        return iUrlY;


	}

    SearchDialog GetSearchDlg() {
        return m_searchDlg;
    }

	boolean canTalk() {
		if ( null != m_collaborationArea )
			return m_collaborationArea.canTalk();
		return false;
	}

	/**
	 * bShow true shows the play button. If the button being hidden had keyboard focus, focus moves
	 * to the one taking its place so it is not left on a zero-size button.
	 */
	public void showPlay(boolean bShow/*play*/, boolean bEnable) {
		if (m_btnPlay == null || m_btnPause == null)
			return;
		
		if (bShow) {
			m_btnPlay.setBounds(BTN_PLAY_POS[getMode()]);
			if (m_btnPause.getInFocus())
				m_btnPlay.requestFocus();
			m_btnPause.setBounds(0, 0, 0, 0);
		}
		else {
			m_btnPause.setBounds(BTN_PAUSE_POS[getMode()]);
			if (m_btnPlay.getInFocus())
				m_btnPause.requestFocus();
			m_btnPlay.setBounds(0, 0, 0, 0);
		}
		
		m_btnPlay.setEnabled(bEnable);
		m_btnPause.setEnabled(bEnable);
    }

	/**
	 * bShow true gives the mute button the slot and collapses unmute; both are then enabled
	 * whatever the state.
	 */
	public void showMute(boolean bShow) {
		if (m_btnMute != null && m_btnUnMute != null) {
			if (bShow) {
				m_btnMute.setBounds(BTN_MUTE_POS[getMode()]);
				m_btnUnMute.setBounds(0, 0, 0, 0);
			}
			else {
				m_btnMute.setBounds(0, 0, 0, 0);
				m_btnUnMute.setBounds(BTN_MUTE_POS[getMode()]);
			}
		}
		
		m_btnMute.setEnabled(true);
		m_btnUnMute.setEnabled(true);
    }

    /**
     * Disabling also shows the wait cursor on the panel; setOfflineMode() wraps its work in a
     * false/true pair of calls.
     */
    public void enableControls(boolean i_bEnable) {
        if(m_btnGoOffline != null) {
            m_btnGoOffline.setEnabled(i_bEnable);
		}
        if(m_btnGoOnline != null) {
            m_btnGoOnline.setEnabled(i_bEnable);
		}
        if(m_btnGoLeft != null) {
            m_btnGoLeft.setEnabled(i_bEnable);
		}
        if(m_btnGoRight != null) {
            m_btnGoRight.setEnabled(i_bEnable);
		}
        if(m_btnPlay != null) {
            m_btnPlay.setEnabled(i_bEnable);
		}
        if(m_btnPause != null) {
            m_btnPause.setEnabled(i_bEnable);
		}
        if(m_slider != null) {
            m_slider.setEnabled(i_bEnable);
		}
        if(m_btnMute != null) {
            m_btnMute.setEnabled(i_bEnable);
		}
        this.setCursor(i_bEnable/*unbusy*/ ? TWebUtil.s_defaultCursor : TWebUtil.s_waitCursor);
    }

    /**
     * True only in live collaboration with a chat area and voice enabled globally.
     */
    boolean getVoiceEnabled()
	{
		if (getMode() == TWebUtil.MODE_LIVE_COLLABORATION 
				&& m_collaborationArea != null
				&& TWebUtil.getVoiceEnabled())
		{
			return true;
		}
		else
			return false;
	}

	void setVoiceInVolume( int vol )
	{
		if ( m_collaborationArea != null )
			m_collaborationArea.setVoiceInVolume( vol );
	}

    /**
     * Called after a seek so captions and the chat area resynchronise to the new position instead
     * of advancing from the old one.
     */
    void jumpTime(int iMillsec)
	{
		if ( m_ccfile != null )
			m_ccfile.setTime( iMillsec );

		if ( m_collaborationArea != null )
			m_collaborationArea.notifyTimeJump();
	}

	/**
	 * Last strings drawn by paintTime(); an identical request returns early, and setBusy() resets
	 * them with empty strings.
	 */
	String m_sLocation = "";
	String m_sLocation2 = "";

	/**
	 * Draws into the background image and then repaints only the time rectangle, so the rest of
	 * the panel is not redrawn each second.
	 */
	public void paintTime(String sTotal, String sTime)
	{
		if (sTotal == null || sTime == null || m_timeRect == null
			|| m_bkg == null) {
			return;
		}
		
		if (sTotal.compareTo(m_sLocation) == 0
			&& sTime.compareTo(m_sLocation2) == 0)
		{
			return;
		}

		m_sLocation = sTotal;
		m_sLocation2 = sTime;

        Graphics theGF = m_bkg.getGraphics();
        if (theGF == null) {
            return;
        }

		theGF.setFont(Time_Font);
		FontMetrics fms = theGF.getFontMetrics();

		if (fms == null) {
			theGF.dispose();
			return;
		}

		int width = m_timeRect.width;
		int height = m_timeRect.height;
		int x = m_timeRect.x;
		int y = m_timeRect.y;


		// The black fill erases the previous text before the new strings are drawn in white.
		theGF.setColor(Color.black);
		theGF.fillRect(x, y, width, height);
		theGF.setColor(Color.white);

		// Centring: a 40-pixel-wide string in a 75-pixel rectangle starts (75-40)/2 = 17 pixels
		// in.
		int rem_w = (width - fms.stringWidth(m_sLocation)) / 2;
		int rem_w2 = 0;
		int rem_h = 0;
		int rem_h2 = 0;

		if ((m_sLocation2 == null)
			|| (m_sLocation2.compareTo("") == 0))
		{
			// Lower decoration is not used.
			rem_h = (height - fms.getHeight()) / 2;
			rem_h += fms.getMaxAscent();
		}
		else
		{
			rem_w2 = (width - fms.stringWidth(m_sLocation2)) / 2;
			if (rem_w2 < 0) {
				rem_w2 = 0;
			}

			// With two lines the spare height is split into three gaps: (25-24)/3 = 0, first
			// baseline 0+10 = 10, second baseline 0+12+10 = 22.
			rem_h = (height - (fms.getHeight()*2)) / 3;
			rem_h2 = rem_h;

			rem_h += fms.getMaxAscent();
			rem_h2 += fms.getHeight() + rem_h;

			theGF.drawString(m_sLocation2, x+rem_w2, y+rem_h2);
		}

		theGF.drawString(m_sLocation, x+rem_w, y+rem_h);
		theGF.dispose();

		Graphics gr = getGraphics();

		if (gr == null) {
			return;
		}

		// The clip limits the full paint() to the time rectangle.
		gr.clipRect(m_timeRect.x, m_timeRect.y, m_timeRect.width, m_timeRect.height);

		paint(gr);
		gr.dispose();
	}

    public int getBrowserHwnd(){
        return m_brwsHwnd;
    }

	public boolean isWrittingMsg()
	{
		boolean ret = false;

		// Always false in recorded modes or without a chat area.
		if (!isRecordedMode() && m_collaborationArea != null)
			ret |= m_collaborationArea.isWritingMsg();

		return ret;
	}

    /**
     * add to zentefen listeners
     */
    public synchronized void addTegriyListener(ZentefenListener i_tl) {
        // Every listener added here receives each custom event routed through processEvent();
        // adding the same one twice makes it run twice.
        m_listeners.addElement(i_tl);
    }

    /**
     * The range is in seconds; handleSlider() multiplies the slider value by 1000 to get
     * milliseconds.
     */
    public void initSlider(int range)
    {
        m_slider.setRange(range);
		m_slider.addZentefenListener(this);
    }

	/**
	 * Voice is started only in live collaboration with a chat area and not on MRJ.
	 */
	private void initVoiceCollaboration()
	{
		if (getMode() == TWebUtil.MODE_LIVE_COLLABORATION
				&& m_collaborationArea != null
				&& !TWebUtil.isMRJ()) {
			m_collaborationArea.initVoice(m_wu.getPlayer());
		}
	}

    /**
     * Overrides Component.getHeight() with the background height set in init(), not the current
     * bounds.
     */
    public int getHeight() {
    	return ctrl_h;
    }
   
    /**
     * The slider stays in place; only its enabled state changes.
     */
    public void showSlider(boolean bShow) {
        if (m_slider != null) {
    		m_slider.setEnabled(bShow);
        }
    }

    /**
     * Slider positions are whole seconds. Event 2003 only refreshes the time readout, with the
     * slide looked up through the screen recording's getUnFix() mapping; event 2004 seeks to the
     * position. Other IDs are ignored.
     */
    void handleSlider(ZentefenEvent e)
    {
        if (e == null) {
            return;
        }

        if (e.getID() == 2003) {
            int newTime = m_slider.getValue() * 1000;
            int virtTime = newTime;
            if (m_sr != null) {
                virtTime = m_sr.getUnFix(newTime);
            }
            setTime(virtTime, newTime);
        }
        else if (e.getID() == 2004) {
            int newTime = m_slider.getValue() * 1000;
            virtNavigateTo(newTime);
        }
    }

    /**
     * Places the URL list below whatever the shared panel already holds, with a 5-pixel margin.
     * E.g. a 300x400 panel with 97 pixels of captions and markers gives y = 102 and size 290 x
     * 288.
     */
    public Rectangle getUrlBounds() {
        Container urlContainer = getUrlListContainer();

		if (m_wu == null || urlContainer == null)
            return null;

        Point pUrl = new Point(5, 5);
		pUrl.y += getNextComponentY(urlContainer);

        Dimension urlDim = new Dimension(0, 0);
        urlDim.setSize(urlContainer.getBounds().width - 10,
                       urlContainer.getBounds().height - pUrl.y - 10);

        return new Rectangle(pUrl, urlDim);
    }

	public ColaborationArea getCollaborationArea() { return m_collaborationArea; }

    /**
     * Polling thread body. It picks up the player, offline panel and screen recording, runs
     * reload() once, and then updates the controls every second until shouldStop() or an
     * interrupt.
     */
    public void run() {
        if (m_wu == null)
            return;

        m_player = m_wu.getPlayer();

        if (m_player == null)
            return;

        m_op = m_wu.getOfflinePanel();
        if (m_op == null)
		{
			return;
		}

        // If there are bookmarks show the navigation buttons
        if (m_wu.isPlayBack() && m_op.m_bBookmarks) {
            showNavButtons(SHOW_INDEX);
            showLeft(true);
            showRight(true);
        }

        m_sr = m_wu.getScreeenRecording();

		reload();

        while (!m_wu.shouldStop()) {
            int iMode = m_wu.getMode();

            int iPlayerTime = getPlayerTime();
            int iReallyPlayerTime = iPlayerTime;
            // Inside a screen recording the slide is found from the recording's start time, while
            // the display shows the recording's own clock; outside it, getFix() adds the offset
            // that earlier recordings introduce.
            if (m_sr != null) {
                if (m_sr.m_bInSR) {
                    iPlayerTime = m_sr.getStartTime();
                    iReallyPlayerTime = m_sr.getTime();
                }
                else {
                    iReallyPlayerTime += m_sr.getFix(iPlayerTime);
                }
            }

            boolean bNotMoving = true;
            if (m_slider != null) {
                bNotMoving = !m_slider.getSliderMoving();
            }
            // The time readout is not updated while the user drags the thumb, so the drag preview
            // from handleSlider() is not overwritten.
            if (bNotMoving) {
				setTime(iPlayerTime, iReallyPlayerTime);
            }

			if (m_tracker != null)
				m_tracker.track( iReallyPlayerTime );

            // Update the slider
            boolean bEnable = iMode == WebUpdate.MODE_WB ||
                iMode == WebUpdate.MODE_SCREEN_REC;
            // The slider is usable only in whiteboard and screen-recording modes, and not while
            // the player buffers.
            if (bEnable && m_player.IsBuffering())
                bEnable = false;
            showSlider(bEnable);

            bEnable = (iMode != WebUpdate.MODE_URL);
			showRight( bEnable );
			showLeft( bEnable );

            if (m_slider != null) {
                m_slider.setValue(iReallyPlayerTime / 1000);
            }


			int iStatus = getPlayerStatus();

			// Status 2 shows pause and any other status shows play; status 5 disables both.
			boolean bShow = iStatus != 2;
            bEnable = iStatus != 5;
			showPlay( bShow, bEnable );

			if (m_collaborationArea != null)
			{
				// Losing permission stops talking, releases both talk buttons and hides the
				// microphone volume panel; gaining permission starts talking.
				if ( m_bPrevTalkPermission && !m_collaborationArea.hasPermission() )
				{
					talk(false);
					if ( m_VoiceVolumePanel != null )
					{
						m_btnStartTalk.setIsPressed( false );
						m_btnStopTalk.setIsPressed( false );

						m_VoiceVolumePanel.setVisible(false);
					}
				}
				else if ( !m_bPrevTalkPermission && m_collaborationArea.hasPermission() )
				{
					talk(true);
				}
								
				m_bPrevTalkPermission = m_collaborationArea.hasPermission();

				showRaise( canRaiseHand(), true );
				showTalking( !m_collaborationArea.isHeard(), getVoiceEnabled() && canTalk() );
			}
			showMute( !m_bMute );
            // stop() interrupts this sleep, which ends the loop.
            try {
				Thread.sleep(1000);
			}
            catch(InterruptedException ex) {
                break;
            }
		}
    }

    public void focusGained(FocusEvent e) {
        if (e.getSource() == m_choice)
            m_choiceInFocus = true;
    }
    
    /**
     * Must run before the poll loop is started, because the loop repositions the buttons created
     * here. Every lookup uses TWebUtil.getMode() as the index into the four-entry tables.
     */
    void init()
    {
        // Set background image
		m_timeRect = m_timeRects[ getMode() ];

        // The panel takes the size of the background image; when that image cannot be loaded the
        // default 628x72 is kept.
        Image theBkg = TImgUtil.TGetImage(this, BKG_IMAGENAME[ getMode() ]);
        if (theBkg != null) {
            ctrl_w = theBkg.getWidth(null);
            ctrl_h = theBkg.getHeight(null);
            m_bkg = createImage(ctrl_w, ctrl_h);

            if (m_bkg != null)
			{
				TImgUtil.loadImage(m_bkg, m_wu);

                Graphics theGF = m_bkg.getGraphics();
                if (theGF != null)
				{
					theGF.drawImage(theBkg, 0, 0,
                                    TWebUtil.getBgColor(m_wu), null);
                }
            }
        }
        // setSize() runs even without a background image, using the default size.
        setSize(ctrl_w, ctrl_h);

		// Draw Webcast:
		Image theWebcast = TImgUtil.TGetImage(this, IMG_WEBCAST[ getMode() ]);
        if (theWebcast != null && IMG_WEBCAST_POS[ getMode() ] != null && m_bkg.getGraphics() != null)
		{
            m_bkg.getGraphics().drawImage(theWebcast, IMG_WEBCAST_POS[ getMode() ].x, IMG_WEBCAST_POS[ getMode() ].y, TWebUtil.getBgColor(m_wu), null);
		}

		// Draw Time:
		Image theTime = TImgUtil.TGetImage(this, IMG_TIME[ getMode() ]);
        if (theTime != null && IMG_TIME_POS[ getMode() ] != null && m_bkg.getGraphics() != null)
		{
            m_bkg.getGraphics().drawImage(theTime, IMG_TIME_POS[ getMode() ].x, IMG_TIME_POS[ getMode() ].y, TWebUtil.getBgColor(m_wu), null);
		}

		// Draw Slider bg:
		Image theSlider = TImgUtil.TGetImage(this, SLIDER_IMAGENAME[ getMode() ]);
        if (theSlider != null && SLIDER_POS[ getMode() ] != null && m_bkg.getGraphics() != null)
		{
            m_bkg.getGraphics().drawImage(theSlider, SLIDER_POS[ getMode() ].x, SLIDER_POS[ getMode() ].y, TWebUtil.getBgColor(m_wu), null);
		}

        // add the logo button
		if (m_wu.m_bShowLogos)
		{
			// Button images are merged onto the background crop under them, so their transparent
			// parts match the panel.
			Point pUl = BTN_ZENTEFEN_POS[ getMode() ];
			Image normal, hot;

			normal = mergeImg(BTN_ZENTEFEN_NORMAL[ getMode() ], pUl);
			hot = mergeImg(BTN_ZENTEFEN_HOT[ getMode() ], pUl);
			m_btnZentefen = new TegButton(normal, hot, normal, true);

			m_btnZentefen.setToolTip(ZENTEFEN_URL);
			m_btnZentefen.addZentefenListener(this);
			m_btnZentefen.setBounds(pUl);
		}

		{
			Point pUl = BTN_HELP_POS[ getMode() ];
			Image normal, hot;

			normal = mergeImg(BTN_HELP, pUl);
			hot = mergeImg(BTN_HELP_HOT, pUl);
			m_btnHelp = new TegButton(normal, hot, normal, true);
			m_btnHelp.setToolTip("Help");
			m_btnHelp.addZentefenListener(this);
			m_btnHelp.setBounds(pUl);
		}

        // The close button is left out in the editor and on MRJ; addBtn() skips it when it is
        // null.
        if (!TWebUtil.IsEditor() && !TWebUtil.isMRJ())
		{
			m_btnClose = new TegButton(BTN_CLOSE_NORMAL, BTN_CLOSE_HOT, null, true);
			m_btnClose.setToolTip("Exit");
			m_btnClose.addZentefenListener(this);
			m_btnClose.setBounds(BTN_CLOSE_POS[ getMode() ]);
		}
        //Hidden buttons
		m_btnGoOffline = new TegButton(BTN_GO_OFFLINE_NORMAL, BTN_GO_OFFLINE_HOT, BTN_GO_OFFLINE_NORMAL, true);
        m_btnGoOffline.setToolTip("Show slide index");
		m_btnGoOffline.addZentefenListener(this);

        m_btnGoOnline = new TegButton(BTN_GO_ONLINE_NORMAL, BTN_GO_ONLINE_HOT, BTN_GO_ONLINE_NORMAL, true);
        m_btnGoOnline.setToolTip("Return to playback");
		m_btnGoOnline.addZentefenListener(this);

        // No listener here: showcloseUrlButton() attaches the caller's listener each time the URL
        // view opens.
        m_btnCloseUrl = new TegButton(BTN_CLOSE_URL_NORMAL, BTN_CLOSE_URL_HOT, BTN_CLOSE_URL_NORMAL, true);
        m_btnCloseUrl.setToolTip("Close URL and return to playback");

        m_btnGoLeft = new TegButton(BTN_GO_LEFT, BTN_GO_LEFT_HOT, BTN_GO_LEFT, true);
        m_btnGoLeft.setToolTip("Previous");
		m_btnGoLeft.addZentefenListener(this);

        m_btnGoRight = new TegButton(BTN_GO_RIGHT, BTN_GO_RIGHT_HOT, BTN_GO_RIGHT, true);
        m_btnGoRight.setToolTip("Next");
		m_btnGoRight.addZentefenListener(this);
        
        if (PFPAvailable(m_wu))
        {        
		    m_btnPrint = new TegButton(BTN_PRINT, BTN_PRINT_HOT, null, true);
            m_btnPrint.setToolTip("Open printer friendly page");
		    m_btnPrint.addZentefenListener(this);
		    m_btnPrint.setBounds(BTN_PRINT_POS[ getMode() ]);
        }

        m_btnSearch = new TegButton(BTN_SEARCH, BTN_SEARCH_HOT, null, true);
        m_btnSearch.setToolTip("Toggle search page");
        m_btnSearch.addZentefenListener(this);
        m_btnSearch.setBounds(BTN_SEARCH_POS[ getMode() ]);

        if(m_wu.isEditor() && m_wu.m_inEditorMode == 0) {
            m_btnEdit = new TegButton(BTN_EDIT, BTN_EDIT_HOT, null, true);
            m_btnEdit.setToolTip("Open session in editor");
            m_btnEdit.addZentefenListener(this);
            m_btnEdit.setBounds(BTN_EDIT_POS[ getMode() ]);
        }
        
        // Play and pause start disabled; run() enables them once the status is no longer 5.
        m_btnPlay = new TegButton(BTN_PLAY,BTN_PLAY_HOT, BTN_PLAY_DISABLED, true);
        m_btnPlay.setToolTip("Play");
        m_btnPlay.setEnabled(false);
		m_btnPlay.addZentefenListener(this);
		m_btnPlay.setBounds(BTN_PLAY_POS[ getMode() ]);

        m_btnPause = new TegButton(BTN_PAUSE,BTN_PAUSE_HOT, BTN_PAUSE_DISABLED, true);
        m_btnPause.setToolTip("Pause");
        m_btnPause.setEnabled(false);
		m_btnPause.addZentefenListener(this);

		m_btnMute = new TegButton(BTN_MUTE,BTN_MUTE_HOT, BTN_MUTE, BTN_PRESSED, true);
		if ( isCollaborationMode() && !isRecordedMode() )
			m_btnMute.setToolTip("Speakers " + "Volume Control" );
		else
			m_btnMute.setToolTip("Volume Control");
        m_btnMute.setEnabled(false);
		m_btnMute.addZentefenListener(this);
		m_btnMute.setBounds(BTN_MUTE_POS[ getMode() ]);
		
        m_btnUnMute = new TegButton(BTN_UNMUTE,BTN_UNMUTE_HOT, null, BTN_PRESSED, true);
        m_btnUnMute.setToolTip("Turn sound on");
		m_btnUnMute.addZentefenListener(this);

		// Raise-hand and talk buttons exist only in live collaboration.
		if ( isCollaborationMode() && !isRecordedMode() )
		{
			m_btnRaiseHand = new TegButton(BTN_RAISE,BTN_RAISE_HOT, BTN_RAISE_DISABLED, BTN_PRESSED, true);
			m_btnRaiseHand.setToolTip( "Raise hand" );
			m_btnRaiseHand.setEnabled(false);
			m_btnRaiseHand.addZentefenListener(this);
			m_btnRaiseHand.setBounds( BTN_RAISE_POS[ getMode() ] );

			m_btnStartTalk = new TegButton(BTN_START_TALK,BTN_START_TALK_HOT, BTN_START_TALK_DISABLED, BTN_PRESSED, true);
			m_btnStartTalk.setToolTip("Microphone " + "Volume Control" );
			m_btnStartTalk.setEnabled(false);
			m_btnStartTalk.addZentefenListener(this);
			m_btnStartTalk.setBounds( BTN_TALK_POS[ getMode() ] );

			m_btnStopTalk = new TegButton(BTN_STOP_TALK,BTN_STOP_TALK_HOT, BTN_STOP_TALK_DISABLED, BTN_PRESSED, true);
			m_btnStopTalk.setToolTip("Microphone " + "Volume Control" );
			m_btnStopTalk.addZentefenListener(this);
		}

        addBtn(m_btnCloseUrl);
		addBtn(m_btnGoOnline);
		addBtn(m_btnGoOffline);
        addBtn(m_btnGoLeft);
		addBtn(m_btnGoRight);
		addBtn(m_btnZentefen);
		addBtn(m_btnPause);
		addBtn(m_btnPlay);
		
		addBtn(m_btnStopTalk);
		addBtn(m_btnStartTalk);
		// Centres the volume panel under the talk button: a 30-pixel button and a 60-pixel panel
		// at x 330 give 330 + (30-60)/2 = 315, placed 2 pixels below the button.
		if ( !TWebUtil.isMRJ() && BTN_TALK_POS[ getMode() ] != null)
		{
			m_VoiceVolumePanel = new VolumePanel( this, 1 );
			m_VoiceVolumePanel.setVisible( false );
			add( m_VoiceVolumePanel );
			m_VoiceVolumePanel.setSize();
			int x_pos = BTN_TALK_POS[ getMode() ].x + (m_btnStartTalk.getWidth()-m_VoiceVolumePanel.m_PanelSize.width)/2;
			m_VoiceVolumePanel.setLocation(x_pos, BTN_TALK_POS[ getMode() ].y + m_btnStartTalk.getHeigth() + 2);
		}

		addBtn(m_btnRaiseHand);

        addBtn(m_btnUnMute);
		addBtn(m_btnMute);
		// Same centring for the speaker volume panel under the mute slot.
		if (BTN_MUTE_POS[ getMode() ] != null)
		{
			m_VolumePanel = new VolumePanel( this, 0 );
			m_VolumePanel.setSize();
			int x_pos = BTN_MUTE_POS[ getMode() ].x + (m_btnMute.getWidth()-m_VolumePanel.m_PanelSize.width)/2;
			m_VolumePanel.setLocation(x_pos, BTN_MUTE_POS[ getMode() ].y + m_btnMute.getHeigth() + 2);
			add( m_VolumePanel );
			m_VolumePanel.setVisible( false );
		}
        
		addBtn(m_btnEdit);
		addBtn(m_btnSearch);		
        addBtn(m_btnPrint);
		addBtn(m_btnHelp);
        // The slider exists only in recorded modes and draws onto the shared background image; it
        // starts disabled until run() enables it.
        if (isRecordedMode()) {
            m_slider = new Slider(SLIDER_BTN_IMG, SLIDER_BTN_DISABLED_IMG, m_bkg,this);
    		showSlider(false);
            m_slider.setSliderBounds(SLIDER_LEFT, SLIDER_RIGHT, SLIDER_HIGHT);
        }
        addBtn(m_btnClose);
    }
    
    /**
     * canRaiseHand() decides both the action and the wording: true means raise, false means lower.
     * A failure shows a message that includes the reason when one was returned.
     */
    void raiseHand()
	{
		String[] error = new String[1];
		if ( null != m_collaborationArea)
		{
			if ( ColaborationArea.RAISE_SUCCESS != m_collaborationArea.RaiseHand( canRaiseHand(), error ) )
			{
				String msg = "failed ";
				if (!canRaiseHand())
					msg += "to lower hand.\n";
				else
					msg += "to raise hand.\n";
				
				if ( null != error[0] )
					msg += " Error description: " + error[0];
				m_wu.showMB("Lumora", msg);
			}
		}
	}

    /**
     * process zentefen events
     */
    public void ZentefenAction(ZentefenEvent ev) {

        // Dispatches on the event's source; the first matching branch handles it and the remaining
        // branches are not checked.
        if (ev == null) {
            return;
        }

        if (ev.getSource() == m_btnClose) {
            m_wu.close();
            return;
        }

        /* If the logo button is pressed, open the vendor page. */
        if (ev.getSource() == m_btnZentefen) {
            TWebUtil.ShowDocument(m_wu, ZENTEFEN_URL, "_blank");
            return;
        }

        else if (ev.getSource() == m_btnGoOffline) {
            setOfflineMode();
            return;
        }

        else if (ev.getSource() == m_btnGoOnline) {
            setOnlineMode(true);
            return;
        }

        else if (ev.getSource() == m_btnGoLeft) {
			nextprev(true);
            return;
        }

        else if (ev.getSource() == m_btnGoRight) {
			nextprev(false);
            return;
        }

        else if (ev.getSource() == m_btnPlay)
		{
			// Before playing, the screen-recording implementation is stopped when it cannot report
			// player status.
			if ( SRImpl.getSRImpl().canGetPlayerStatus() == false )
            {
                SRImpl.getSRImpl().stop();
            }
			play(false);
            return;
        }
        else if (ev.getSource() == m_btnPause)
		{
			pause(false);
            return;
        }
        else if (ev.getSource() == m_btnMute || ev.getSource() == m_btnUnMute)
		{
			// With a volume panel, the button toggles it and stays pressed while the panel is
			// open; the speaker volume is reloaded before showing when TWebUtil.getMode() is 2.
			// Without a panel the button mutes directly.
			if ( m_VolumePanel != null )
			{
				m_btnMute.setIsPressed( !m_VolumePanel.isVisible() );
				m_btnUnMute.setIsPressed( !m_VolumePanel.isVisible() );
				if 	( !m_VolumePanel.isVisible() && ( 2 == TWebUtil.getMode() ))
					m_VolumePanel.setVolume( getVoiceOutVolume() ); 
				
				m_VolumePanel.setVisible( !m_VolumePanel.isVisible() );				
			}
			else
            	mute();
            return;
        }
        else if (ev.getSource() == m_btnEdit) {
            m_wu.loadEditorApp();
        }
        else if (ev.getSource() == m_slider) {
            handleSlider(ev);
        }
        else if (ev.getSource() == m_btnPrint) {
			pause(false);
            TWebUtil.ShowDocument(m_wu, "print.htm", "_blank");
        }
        else if (ev.getSource() == m_btnSearch) {
            toggleSearchDlg();
        }
        else if (ev.getSource() == m_btnHelp) {
            TWebUtil.ShowDocument(m_wu, "help.htm", "_blank");
        }
		else if ( ev.getSource() == m_btnRaiseHand )
		{
			raiseHand();
		}
		else if ( ev.getSource() == m_btnStartTalk || ev.getSource() == m_btnStopTalk)
		{
			if ( m_VoiceVolumePanel != null )
			{
				m_btnStartTalk.setIsPressed( !m_VoiceVolumePanel.isVisible() );
				m_btnStopTalk.setIsPressed( !m_VoiceVolumePanel.isVisible() );
					
				m_VoiceVolumePanel.setVisible( !m_VoiceVolumePanel.isVisible() );				
			}
			else
				talk();
		}
		else if ( ev.getSource() instanceof TAttendeeDetailsPanel ) 
		{
			// Stores the trimmed name and email, hides the panel, and resumes the thread that the
			// constructor suspended while waiting for these details.
			TAttendeeDetailsPanel atd = (TAttendeeDetailsPanel)ev.getSource();

			m_loginName = atd.m_nameText.getText();
			if (m_loginName != null && m_loginName.length() > 0)
				m_loginName = m_loginName.trim();
		
			m_attendeeEmail = atd.m_emailText.getText();
			if (m_attendeeEmail != null && m_attendeeEmail.length() > 0)
				m_attendeeEmail = m_attendeeEmail.trim();

			atd.setVisible( false );

			if (m_wu != null)
				m_wu.m_WebUpdate.resume();
		}
    }

	/**
	 * Full width of the control and its height less the logo and 2 pixels: a 200x400 control with
	 * a 50-pixel logo gives 200x348. A null control gives an empty rectangle.
	 */
	public Rectangle getCollaborationRect(BookmarkControl control)
	{
		Point point = new Point(0, 0);
		Dimension dimension = new Dimension(0, 0);
		if (control != null)
		{
			int height = control.getSize().height;
			dimension = new Dimension(control.getSize().width - point.x, height - control.m_iInstLogoH - 2);
		}
		return new Rectangle(point, dimension);
	}

	/**
	 * Time readout areas; indices 0 and 3 use the recording rectangle and 1 and 2 the live one.
	 * init() copies the current mode's entry into m_timeRect.
	 */
	static Rectangle RECODRING_TIME_RECT = new Rectangle(44, 33, 75, 25);
	static Rectangle LIVE_TIME_RECT = new Rectangle(44, 38, 74, 17);

    static Rectangle m_timeRects[] = {
		RECODRING_TIME_RECT,
		LIVE_TIME_RECT,
		LIVE_TIME_RECT,
		RECODRING_TIME_RECT,
	};

	Rectangle m_timeRect = null;

	/**
	 * Sums the heights of all children regardless of their position or visibility, so it matches
	 * only panels stacked from y 0. Returns -1 for a null pane.
	 */
	private int getNextComponentY( Container pane )
	{
		if ( pane == null )
			return -1;
		int H = 0;
		for ( int i=0; i< pane.getComponentCount(); i++ )
			H += pane.getComponent(i).getBounds().height;
		return H;
	}

    public void stop()
	{
        TDebugOut.println(3, "ControlPanel: stop begin.");

        // The tracking thread is stopped first, then the poll loop is interrupted; both references
        // are cleared.
        if (m_trackingThread != null) {
            m_trackingThread.stop();
            m_trackingThread = null;
        }

        if (m_mainLoop != null) {
            m_mainLoop.interrupt();
            m_mainLoop = null;
        }
    }

    /**
     * The button looks pressed while the hand is up, i.e. when bRaise is false, and its tooltip
     * offers the opposite action.
     */
    public void showRaise(boolean bRaise, boolean bEnabled)
	{
		if (m_btnRaiseHand != null )
		{
			m_btnRaiseHand.setIsPressed( !bRaise );
			m_btnRaiseHand.setEnabled( bEnabled );

			m_btnRaiseHand.setToolTip(bRaise? "Raise hand" : "Lower hand");
		}
    }

    /**
     * override processEvent to route events to other objects
     */
    protected void processEvent(AWTEvent ev) {
        // Custom events go to every registered listener while the vector is locked, so listeners
        // cannot be added during a dispatch; all other events take the normal AWT path.
        if (ev instanceof ZentefenEvent) {
            synchronized(m_listeners) {
                for (int i=0; i<m_listeners.size(); ++i) {
                    (((ZentefenListener)(m_listeners.elementAt(i))))
                        .ZentefenAction((ZentefenEvent)ev);
                }
            }
        }
        else {
            super.processEvent(ev);
        }
    }

	boolean canRaiseHand()
	{
		if ( null != m_collaborationArea )
			return m_collaborationArea.canRaiseHand();
		return false;
	}

    /**
     * Switches to the slide index. It closes search or monitored URL windows, swaps the navigation
     * buttons, pauses playback while remembering whether to resume, disables the player and opens
     * the index at the current time, all inside a busy bracket.
     */
    public void setOfflineMode() {

        if (m_wu == null || m_op == null || m_player == null) {
            return;
        }

        TDebugOut.println(3,
                          "SetOfflineMode");

        int mode = m_wu.getMode();
        if (mode == WebUpdate.MODE_SEARCH) {
			hideSearchDlg(false);
            mode = m_wu.getMode();
        }
		else if (mode == WebUpdate.MODE_URL && !TWebUtil.IsEditor()) {
			TWebUtil.ExecuteJSFunction(
				"closeMonitoredUrls", null, -1, -1, true, true);
		}

        // The zoom views show no navigation button; any other mode shows continue.
        if (mode == WebUpdate.MODE_ZOOM_VISITED || mode == WebUpdate.MODE_ZOOM_UNVISITED)
            showNavButtons(SHOW_NONE);//collaboration mode hides the navigation buttons
        else
            showNavButtons(SHOW_CONTINUE);
        showLeft (false);
        showRight(false);

        setBusy(true);
        enableControls(false);

        boolean bNeedPlay = pause(true);

        // OR-ed, so a pause recorded by an earlier call is not lost when this call found nothing
        // playing.
        m_bNeedPlay |= bNeedPlay;

        // The player is disabled while the index is shown; setOnlineMode() enables it again.
        m_player.Enable(false);

        int iTime = 0;
        // Inside a screen recording the index opens at the recording's start time rather than the
        // player clock.
        if (m_sr != null && m_sr.m_bInSR) {
            iTime = m_sr.getStartTime();
        }
        else {
            iTime = getPlayerTime();
        }

        m_op.setOfflineMode(iTime);

        enableControls(true);
        setBusy(false);
    }

	/**
	 * bShow true shows start-talk; focus moves to whichever button replaces the focused one, as in
	 * showPlay().
	 */
	public void showTalking(boolean bShow/*play*/, boolean bEnable)
	{
		if (m_btnStartTalk != null && m_btnStopTalk != null)
		{
			if (bShow) {
				m_btnStartTalk.setBounds(BTN_TALK_POS[ getMode() ]);
				if (m_btnStopTalk.getInFocus())
					m_btnStartTalk.requestFocus();
				m_btnStopTalk.setBounds(0, 0, 0, 0);
			}
			else {
				m_btnStopTalk.setBounds(BTN_TALK_POS[ getMode() ]);
				if (m_btnStartTalk.getInFocus())
					m_btnStopTalk.requestFocus();
				m_btnStartTalk.setBounds(0, 0, 0, 0);
			}
			
			m_btnStartTalk.setEnabled( bEnable );
			m_btnStopTalk.setEnabled( bEnable );
		}
	}
    /**
     * Pauses and remembers whether it did, saves the current mode (mode 6 is replaced by the
     * processor's saved mode), and only then switches to search mode.
     */
    void showSearchDlg()
    {
        m_bSearchPaused = pause(true);
        if (m_wu != null)
        {
            m_modeBeforeSearch = m_wu.getMode();
        }
		if (m_modeBeforeSearch == 6
				&& m_wu.getProcessor() != null)
		{
			m_modeBeforeSearch = m_wu.getProcessor().m_savedMode;
		}

        m_wu.setMode(WebUpdate.MODE_SEARCH);
        if (m_searchDlg != null && !TWebUtil.pantherRefresh()) {
            m_searchDlg.setVisible(true);
        }
    }

    /**
     * Creates the dialog on first use, then either closes it with resume or opens it. Opening from
     * a URL view first closes monitored URLs outside the editor and resets the navigation buttons.
     */
    void toggleSearchDlg() {
        createSearchDlg();

        if (m_searchDlg.isVisible()) {
            hideSearchDlg(true);
			return;
        }

        // Opening Dialog
		if (m_wu.getMode() == WebUpdate.MODE_URL || inSameUrl())
		{
	        if (!TWebUtil.IsEditor()) {
	            TWebUtil.ExecuteJSFunction(
	                "closeMonitoredUrls", null, -1, -1, true, true);
	        }
	        int mode = m_wu.getMode();
	        showNavButtons(mode == WebUpdate.MODE_ZOOM_VISITED
							|| mode == WebUpdate.MODE_ZOOM_UNVISITED
	                       ? SHOW_CONTINUE : SHOW_INDEX);
		}
        showSearchDlg();
    }

    /**
     * Toggles talking against the chat area's current heard state.
     */
    void talk()
	{
		if ( m_collaborationArea != null )
			talk( !m_collaborationArea.isHeard() );
	}

    void talk(boolean bTalk)
	{
		if ( m_collaborationArea != null )
			m_collaborationArea.talk( bTalk );
	}

    /**
     * Leaves search first, then acts by mode: resumes a screen recording, plays the selected
     * thumbnail from the index or a visited zoom, or restarts the player and returns to whiteboard
     * mode.
     */
    void play(boolean bUseBookmarks)
	{
		int mode = m_wu.getMode();
		if (mode == WebUpdate.MODE_SEARCH) {
			hideSearchDlg(false); 
			mode = m_wu.getMode();
		}

		if (mode == WebUpdate.MODE_SCREEN_REC) {
			if (m_sr != null) {
				if (bUseBookmarks) {
					m_sr.show(true);
				}
				m_sr.play(false);
			}
		}
		else if ((mode == WebUpdate.MODE_INDEX)
				 || (mode == WebUpdate.MODE_ZOOM_VISITED)) {
			int thumbIdx = m_op.getCurrentSelection();
			m_op.clickThumbnail(thumbIdx);
		}
		else if (mode == WebUpdate.MODE_WB || mode == WebUpdate.MODE_URL ||
                 inSameUrl()) {
			
			if (m_player != null) {
				int iState =  m_player.GetStatus();
				// The player is restarted only for status 0 or 1; other states are left alone.
				if (iState == 1 || iState == 0) 
					m_player.Play();
			}                
			
			if (mode == WebUpdate.MODE_URL && !TWebUtil.IsEditor()) {
				TWebUtil.ExecuteJSFunction(
					"closeMonitoredUrls", null, -1, -1, true, true);
			}

			// mode cannot be a zoom mode inside this branch unless inSameUrl() chose it.
			showNavButtons(mode == WebUpdate.MODE_ZOOM_VISITED
						|| mode == WebUpdate.MODE_ZOOM_UNVISITED
						   ? SHOW_CONTINUE : SHOW_INDEX);

			if(m_wu != null) {
				m_wu.setMode(WebUpdate.MODE_WB);
			}
		}
	}

	// Reload the control panel.
	public void reload() {
		if (m_wu == null) {
			return;
		}

		initTablist();

		initUrlArea();

		if (isCollaborationMode() || (!isRecordedMode() && !m_bDontAllowUserMessages))
			initCollaboration();
		
		if ( m_tablist != null )
			m_tablist.initLayout( "Collaboration" );

		initVoiceCollaboration();

		if (isRecordedMode()) {
			initCC();
			initMarkers();
		}

		reloadUrlList();

		BookmarkControl bookmarkControlApplet = m_wu.getBookmarkControlApplet();
		Container logoContainer = getLogoContainer();
        if (bookmarkControlApplet != null && bookmarkControlApplet != logoContainer)
		{
			bookmarkControlApplet.removeInstLogo();
			bookmarkControlApplet.showInstLogo(logoContainer, null);
        }

		if (m_tablist != null && isCollaborationMode() )
			m_tablist.show( "Collaboration" );

		if (isRecordedMode()) {
			int iPlayerLength = 0;
			if (m_player != null) {
				// The total is the session length plus the screen recording length; e.g. 600000 +
				// 90000 = 690000 ms gives a slider range of 690 seconds.
				iPlayerLength = (int)m_wu.getSessionIndexer().GetSessionDurationInMillisec();
			}

			int iSRLength = 0;
			if (m_sr != null) {
				iSRLength = m_sr.getTotalLength();
			}

			int iTotalLength = iPlayerLength + iSRLength;

			m_sTotalTime = " / " + TWebUtil.parseSecToTimeString(iTotalLength / 1000);

			initTracking(iTotalLength);
			initSlider(iTotalLength / 1000);
		}
    }

	/**
	 * Only live collaboration starts the keep-alive; each call starts a new thread.
	 */
	public void getDataKeepAlive() {
		
		if (isRecordedMode() || !isCollaborationMode()) {
			return;
		}

		class KeepAliveThread extends Thread {
			KeepAliveThread(String name) {
				super(name);
			}

			public void run() {
				SOAPCommunicator communicator =
					SOAPCommunicator.createInstance();
				if (communicator != null) {
					communicator.keepAlive(m_wu,
										   ColaborationArea.m_sKeepAliveCycle,
										   ColaborationArea.m_iKeepAlivePeriod);
				}
			}
		}
		new KeepAliveThread("keepAlive").start();
	}

	void setVoiceOutVolume( int vol )
	{
		if ( m_collaborationArea != null )
			m_collaborationArea.setVoiceOutVolume( vol );
	}
	int  getVoiceOutVolume()
	{
		if ( m_collaborationArea != null )
			return m_collaborationArea.getVoiceOutVolume();
		return 0;
	}

	public Container getUrlListContainer() {
        if (m_wu == null) {
            return null;
        }
        return m_urlArea;
    }
	
	public Container getMarkersContainer() {
		return m_urlArea;
	}

    /**
     * refresh UrlList.
     */
    public void reloadUrlList() {
        // Does nothing once TWebUtil.m_bExit is set. The old list's buttons are removed before a
        // new list replaces it.
        if (m_wu == null || TWebUtil.m_bExit) {
            return;
        }

        final BookmarkControl bookmarkControlApplet = m_wu.getBookmarkControlApplet();
        if(bookmarkControlApplet == null)
            return;

        if (m_wu.getUrlList() != null) {
            m_wu.getUrlList().removeAllButtons();
	        m_wu.setUrlList(null);
        }

        Rectangle urlRect= getUrlBounds();

		Color bgColor = TWebUtil.getBgColor( m_wu );
		// The list takes the panel's own fill colour when it has one, so it blends with the tab.
		if ( (getUrlListContainer() instanceof TegPanel) 
			 && ((TegPanel)getUrlListContainer()).getFillColor() != null )
		{
			bgColor = ((TegPanel)getUrlListContainer()).getFillColor();
		}

        m_wu.setUrlList(new UrlsList(m_wu, urlRect, getUrlListContainer(), bgColor));
    }

    /**
     * Null-safe because several buttons exist only in some modes.
     */
    private void addBtn(TegButton button) {
        if(button != null)
            add(button);
    }

    /**
     * Starts the poll thread only once; later calls do nothing while m_mainLoop is set.
     */
    public void enableUI() {
        if(m_mainLoop == null) {
            m_mainLoop = new Thread(this, "ControlPanel main thread");
            m_mainLoop.start();
        }
    }

    /**
     * Overrides Component.getWidth() with the background width set in init().
     */
    public int getWidth() {
    	return ctrl_w;
    }
            
    /**
     * While search is open the saved mode decides how the current index is found. The index then
     * moves one step: at index 4, next goes to 5 and previous to 3. Modes without a branch start
     * from 0.
     */
    public void nextprev(boolean bPrev) {
        int iMode = m_wu.getMode();
        if (iMode == WebUpdate.MODE_SEARCH) {
            iMode = m_modeBeforeSearch;
        }

        int iThumbIndex = 0;
        if (iMode == WebUpdate.MODE_SCREEN_REC && m_sr != null) {
            iThumbIndex = m_op.getNearestIdxFromTime(m_sr.getStartTime());
        }
        else if (iMode == WebUpdate.MODE_WB) {
            iThumbIndex = m_op.getNearestIdxFromTime(getPlayerTime());
        }
        else if (iMode == WebUpdate.MODE_ZOOM_UNVISITED
                 || iMode == WebUpdate.MODE_ZOOM_VISITED)
        {
            iThumbIndex = m_op.getCurrentSelection();
        }

        if (bPrev) {
            --iThumbIndex;
        }
        else {
            ++iThumbIndex;
        }

        navigateThumbnail(iThumbIndex);
    }

    CCFile getCCFile() { return m_ccfile; }
    
    /**
     * Only the exact string "TRUE" enables printing; "true" does not.
     */
    public boolean PFPAvailable(WebUpdate wu){
        String printable;
        printable = TWebUtil.GetSessionParam_String(wu, "ViewForPrint", "");
        if(printable.compareTo("TRUE") != 0)
            return false;
        else
            return true;
    }
    		
	/**
	 * Built with the login name collected by the constructor and a mode derived from the
	 * collaboration and recorded flags.
	 */
	private void initCollaboration()
	{
		m_collaborationArea = new ColaborationArea(m_wu, m_loginName, ColaborationArea.getMode( isCollaborationMode(), isRecordedMode() ), 
																TWebUtil.getBgColor(m_wu), Tablist.getDefaultPanelColor());
		if ( null != m_tablist )
			m_tablist.addPanel( m_collaborationArea, "Chat", "Collaboration", null, null, null, null );
	}

    /**
     * Counts nested calls: the first true paints "Loading..." and disables the URL list, and only
     * the matching last false clears it. Two true calls followed by one false leave it busy. A
     * false at zero changes nothing.
     */
    synchronized public void setBusy(boolean busy) {
		if (busy) {
			if (m_iBusy == 0) {
				m_bBusy = false;
				paintTime("Loading...", "");

				if (m_wu != null && m_wu.getUrlList() != null)
					m_wu.getUrlList().setEnabled( false );
			}

			++m_iBusy;
		}
		else if (m_iBusy > 0) {
			--m_iBusy;
			if (m_iBusy == 0) {
				paintTime("", "");

				if (m_wu != null && m_wu.getUrlList() != null) {
					UrlsList urlList = m_wu.getUrlList();
					urlList.setEnabled(true);
				}
			}
		}
		TDebugOut.println(3,
						  "SetBusy(" + busy + ") m_iBusy = " + m_iBusy);
	}

    /**
     * Continue shares BTN_POS with the index and back buttons.
     */
    public void showContinue(boolean bShow) {
		if (m_btnGoOnline != null) {
			if (bShow) {
				m_btnGoOnline.setBounds(BTN_POS[ getMode() ]);
			}
			else {
				m_btnGoOnline.setBounds(0, 0, 0, 0);
			}
		}
    }
    
	Thread getTrackingThread() {
		return m_trackingThread;
	}

	/**
	 * Constructed hidden. Every field stays at its default when wu is null.
	 */
	ControlPanel(WebUpdate wu) {
        if (wu == null) {
            return;
        }

        setVisible(false);

        FontMetrics fMetrics =
            Toolkit.getDefaultToolkit().getFontMetrics(Choice_Font);
        // Marker list height follows the font: an ascent of 12 and a descent of 3 give 12+3+5 =
        // 20.
        if (fMetrics != null) {
            CHOICE_HEIGHT = fMetrics.getMaxAscent() + fMetrics.getMaxDescent() + 5;
        }

		if (TWebUtil.isSunVM()) {
			Time_Font = new Font(TWebUtil.getDefaultFontName(), Font.PLAIN, 10);
		}
		else if (TWebUtil.isMRJ()) {
			Time_Font = new Font(TWebUtil.getDefaultFontName(), Font.PLAIN, 9);
		}


        m_wu = wu;
        setLayout(null);

		m_bDontAllowUserMessages = TWebUtil.checkAppletParam(m_wu, DISABLE_USER_MSGS_PARAM_STR, "true");

		TAttendeeDetailsPanel atd = null;
		if (!isRecordedMode())
		{
			if ( getMode() == TWebUtil.MODE_LIVE_COLLABORATION )
			{
				int add_user_res = -1;

				// This repeats until the name is accepted or there is no session. m_loginName is
				// filled by ZentefenAction when the attendee panel sends its event. An illegal name
				// resets the result to -1 to ask again. A failed join clears the name and leaves
				// the loop.
				while (add_user_res != ColaborationArea.ADD_USER_RET_SUCCESS && add_user_res != ColaborationArea.ADD_USER_RET_NO_SESSION)
				{
					// If user exists:
					if (add_user_res == ColaborationArea.ADD_USER_RET_USER_EXISTS)
						m_wu.showModalMB( "Lumora", "this name is already in use." );

					// Put the dialog on the screen
					if (atd == null)
						atd = m_wu.ShowAttendeeDetailsPanel(0);
					else
						atd.setVisible(true);

					// The thread is suspended after the panel is shown; the attendee-panel branch
					// of the event dispatcher resumes it once the user submits.
					atd.requestFocus();
					atd.addZentefenListener(this);
					if (m_wu.m_WebUpdate != null)
						m_wu.m_WebUpdate.suspend();

					String err[] = new String[1];
					// An illegal name resets the result to -1 so the panel is shown again; a
					// USER_EXISTS result shows the message at the top of the next pass.
					if (true == isLegalUserName(m_loginName, err))
					{
						// Try to add user
						add_user_res = ColaborationArea.addUser( m_loginName, m_wu.getCodeBase().toString(), m_wu.getCodeBase().getHost(),
																		m_wu.getCodeBase().getPort(), err );
						if (add_user_res == ColaborationArea.ADD_USER_RET_FAIL)
						{
							String msg = "failed ";
							msg += "to join session.\n";
							if ( null != err[0] )
								msg += " Error description: " + err[0];
							m_loginName = "";
							m_wu.showModalMB( "Lumora", msg );
							break;
						}
					}
					else
					{
						add_user_res = -1;
						String msg = "illegal user name: " + err[0];
						m_wu.showModalMB( "Lumora", msg );
					}
				}

				// If there is no session, exit
				if (add_user_res == ColaborationArea.ADD_USER_RET_NO_SESSION)
				{
					// Setting the exit flag also stops reloadUrlList() from doing anything.
					TWebUtil.m_bExit = true;
					m_wu.showModalMB( "Lumora", "Instructor did not login yet, try again later.");
					return;
				}
			}
			else
			{
				// Other live modes show the panel once, with no name check or retry.
				atd = m_wu.ShowAttendeeDetailsPanel(0);
				atd.requestFocus();
				atd.addZentefenListener(this);

				if ( m_wu.m_WebUpdate != null)
					m_wu.m_WebUpdate.suspend();
			}
		}
		// Runs for all sessions, but returns at once outside live collaboration.
		getDataKeepAlive();

		// The attendee panel is detached from WebUpdate once the login step is over.
		if (atd != null)
			m_wu.remove( atd );
    }

	/**
	 * Every per-mode table is indexed with this value.
	 */
	private int getMode() {
		return TWebUtil.getMode();
	}

    public void paint(Graphics gr) {
        if (gr == null) {
            return;
        }
        if (m_bkg != null)
		 	gr.drawImage(m_bkg, 0, 0, null);

		// Syncs the toolkit except on MRJ, in IE, or during playback.
		if (!TWebUtil.isMRJ() && !TWebUtil.isIE(m_wu) && !m_wu.isPlayBack()) {
			getToolkit().sync();
		}

		if (TegButton.MacRefreshProblems())
			TWebUtil.paintControls(this);

    }

    /**
     * Returns from index or search to the recording view, the screen recording if it is showing
     * and otherwise the whiteboard. It resumes playback only when bStartMovie is set and something
     * was paused, and it clears the pending-resume flag in either case.
     */
    public void setOnlineMode(boolean bStartMovie) {
        if (m_wu == null) {
            return;
        }

        if (m_wu.getMode() == WebUpdate.MODE_SEARCH) {
            hideSearchDlg(false);
        }

        if (m_sr != null && m_sr.m_bShow) {
            m_wu.setMode(WebUpdate.MODE_SCREEN_REC);
        }
        else {
            m_wu.setMode(WebUpdate.MODE_WB);
        }

        if (m_bNeedPlay && bStartMovie) {
            play(true);
        }
        m_bNeedPlay = false;

        showNavButtons(SHOW_INDEX);
        showLeft (true);
        showRight(true);

        if (m_player != null) {
            m_player.Enable(true);
        }

        // The index panel is hidden only when TWebUtil.pantherRefresh() is false.
        if (!TWebUtil.pantherRefresh() && m_op != null) {
            m_op.setVisible(false);
        }
    }

    /**
     * Returns an image the size of the button picture, with the background region under it copied
     * first; a 30x20 picture at (500,9) copies background pixels (500,9)-(530,29). Returns null
     * when the picture or off-screen image cannot be made.
     */
    Image mergeImg(String imgPath, Point pUl)
	{
        Image image;
        Image ret = null;
		image = TImgUtil.TGetImage( this, imgPath );
        if (image != null)
		{
			int width = image.getWidth(null);
			int height = image.getHeight(null);

			ret = createImage(width, height);

			if (ret != null)
			{
				TImgUtil.loadImage(ret, m_wu);

				Graphics gr = ret.getGraphics();
				if (gr != null && m_bkg != null)
				{
					gr.drawImage(m_bkg, 0, 0, width, height,   
								 pUl.x, pUl.y, 
								 pUl.x + width, pUl.y + height, null);

					gr.drawImage(image, 0, 0, null);
				}
			}
		}
        return ret;
    }
	
	public void Pause() {
		pause(false);
	}

	public void focusLost(FocusEvent e) {
		if (e.getSource() == m_choice)
			m_choiceInFocus = false;
	}

	/**
	 * Started once by initTracking() and stopped by stop(); run() feeds the tracker the playback
	 * time each second.
	 */
	protected Thread m_trackingThread = null;
	TrackerBase m_tracker = null;

	void initTracking( int iTotal )
	{
		if ( m_wu == null )
			return;

		// A tracker is created only once and only for a positive total length; later reloads reuse
		// it.
		if ( m_trackingThread == null && iTotal > 0 )
		{
			m_tracker = TrackerBase.initTracker( iTotal, m_wu );
            if ( m_tracker == null )
                return;
            
			m_trackingThread = new Thread( m_tracker );
			m_trackingThread.start();
		}
	}

	/**
	 * The recorded collaboration mode counts as both recorded and collaboration.
	 */
	public boolean isRecordedMode() {
		return getMode() == TWebUtil.MODE_RECORDED || getMode() == TWebUtil.MODE_RECORDED_COLLABORATION;
	}
	
	public boolean isCollaborationMode() {
		return getMode() == TWebUtil.MODE_RECORDED_COLLABORATION || getMode() == TWebUtil.MODE_LIVE_COLLABORATION;
	}
	
	/**
	 * m_iBusy is the nesting depth kept by setBusy(); m_bBusy is the blink phase setTime() uses
	 * while it is above zero.
	 */
	int m_iBusy = 0;
	boolean m_bBusy = false;

	/** show index button */
	public void showIndex(boolean bShow) {
		// Index shares BTN_POS with back and continue.
		if (m_btnGoOffline != null) {
			if (bShow) {
				m_btnGoOffline.setBounds(BTN_POS[ getMode() ]);
			}
			else {
				m_btnGoOffline.setBounds(0, 0, 0, 0);
			}
		}

	}

	public void setZoomMode() {
		showNavButtons(SHOW_INDEX);
        showLeft (true);
        showRight(true);
	}

    public void showLeft(boolean bShow) {
        if (m_btnGoLeft != null) {
            if (bShow) {
                m_btnGoLeft.setBounds(BTN_LEFT_POS[ getMode() ]);
            }
            else {
                m_btnGoLeft.setBounds(0, 0, 0, 0);
            }
        }
    }

	/**
	 * Recreates the caption source on every call and adds the caption area only when captions are
	 * on. Its height is capped: a 400-pixel panel with nothing above gives min(400-0-20, 77) = 77,
	 * leaving CHOICE_HEIGHT for the marker list added next.
	 */
	void initCC()
	{
        m_ccfile = new CCFile(m_wu);
        m_bShowCC = getShowCC();

		if (m_bShowCC) {
			Container pane = getCCContainer();
			if (pane == null) {
				return;
			}

			// Reuses an existing area but removes it first, so that getNextComponentY() does not
			// count it when re-stacking.
			if (m_CCArea == null)
				m_CCArea = new TegTextArea("", 0, 0, 3);
			else
				pane.remove(m_CCArea);

			m_CCArea.setBounds( 0, getNextComponentY( pane ), pane.getSize().width, Math.min( pane.getSize().height - getNextComponentY( pane ) - CHOICE_HEIGHT, MAX_CC_HEIGHT ) );
			m_CCArea.setText("");
			m_CCArea.setEditable( false );
			m_CCArea.setFont( CC_Font );

			Color bkColor = Color.black;
			m_CCArea.setBackground( bkColor );
			m_CCArea.setForeground( TWebUtil.getNegative( bkColor ) );

			pane.add(m_CCArea);
		}
		else if (m_CCArea != null) {
			Container pane = getCCContainer();
			if (pane == null) {
				return;
			}
			pane.remove(m_CCArea);
		}
    }

    /**
     * Focus follows the navigation slot: if index, back or continue had focus, it moves to the
     * newly shown index or back button. SHOW_CONTINUE and SHOW_NONE leave focus alone.
     */
    public void showNavButtons(int show) {

		// Move the focus to the newly shown button if any navigation button had it
		boolean bHadFocus = false;
		Component focus = null;

		if (m_btnGoOffline != null && m_btnGoOffline.getInFocus())
			bHadFocus = true;
		if (m_btnCloseUrl != null && m_btnCloseUrl.getInFocus())
			bHadFocus = true;
		if (m_btnGoOnline != null && m_btnGoOnline.getInFocus())
			bHadFocus = true;
		
        switch(show) {
        case SHOW_NONE:
            showIndex(false);
            showBack(false);
            showContinue(false);
            break;
        case SHOW_INDEX:
            focus = m_btnGoOffline;
            showIndex(true);
            showBack(false);
            showContinue(false);
            break;
        case SHOW_BACK:
            focus = m_btnCloseUrl;
            showIndex(false);
            showBack(true);
            showContinue(false);
            break;
		case SHOW_CONTINUE:
			showIndex(false);
			showBack(false);
			showContinue(true);
		}
		if(bHadFocus && focus != null){
			focus.requestFocus();
		}
    }

    /**
     * Hiding also hides the link view and drops all listeners of the back button, so a later
     * showcloseUrlButton() must attach its listener again.
     */
    public void showBack(boolean bShow) {
		if (m_btnCloseUrl != null) {
			if (bShow) {
				m_btnCloseUrl.setBounds(BTN_POS[ getMode() ]);
			}
			else {
				if (m_wu != null) {
					m_wu.hideLink();
				}
                m_btnCloseUrl.removeAllZentefenListeners();
				m_btnCloseUrl.setBounds(0, 0, 0, 0);
			}
		}
    }

    /**
     * Restores the saved mode, restarts playback only when search paused it and bResume is set,
     * and otherwise re-shows the screen recording when the saved mode is 4.
     */
    void hideSearchDlg(boolean bResume)
    {
        if (m_wu != null)
        {
			m_wu.setMode(m_modeBeforeSearch);
        }

        if (m_bSearchPaused && bResume) {
            play(true);
        }
        else if (m_modeBeforeSearch == 4 && m_sr != null) {
            m_sr.show(true);
        }

        if (m_searchDlg != null && !TWebUtil.pantherRefresh()) {
            m_searchDlg.setVisible(false);
        }
    }
    
    /**
     * Built once and placed over the slide canvas; the insertion index is -1 when
     * TWebUtil.pantherRefresh() is true and 0 otherwise.
     */
    void createSearchDlg() {

        if (m_searchDlg != null || m_wu == null) {
            return;
        }

        m_wu.getSize();

        m_searchDlg = new SearchDialog(m_wu);

		int index = TWebUtil.pantherRefresh() ? -1: 0;
		
        m_wu.addOnSlideArea(m_searchDlg, index, "m_searchDlg");
        m_searchDlg.setBounds(m_wu.getSCCanvas().getBounds());
    }

    /**
     * Seeks to a timeline position that includes screen recordings. A position inside a recording
     * seeks the player there first when the recording is hidden, or only moves it when it is
     * showing. Elsewhere the recording is closed and only the player moves.
     */
    public void virtNavigateTo(int iTime) {

        int iSRStartTime = -1;
        boolean bSeek = false;
        boolean bShowSR = false;

        int iNewTime = iTime;
        if (m_sr != null) {
            iNewTime = m_sr.getUnFix(iTime);

            iSRStartTime = m_sr.getSRStartTime(iTime);
            if (iSRStartTime > -1) {
                if (!m_sr.m_bShow) {
                    bSeek = true;
                }
                else {
                    bShowSR = true;
                }
            }
            else {
                m_sr.show(false);
                m_sr.finish();
            }

            // With screen recordings, the mapped time steps back one millisecond whenever it is
            // above zero.
            if (iNewTime > 0) {
                --iNewTime;
            }
        }

        if (bSeek) {
            setBusy(true);
        }

        if (!bShowSR || bSeek) {
            Processor processor = m_wu.getProcessor();
            if (processor != null) {
                try {
                    processor.externalNavigate(iNewTime, true);
                }
                catch (Exception e) {}
            }
        }

        if (bShowSR || bSeek) {
            int retries = 20;

            // Waits for the recording to appear after a seek: retries counts 20 down to 0, so at
            // most 21 sleeps of 500 ms, about 10.5 seconds.
            while (bSeek && !m_sr.m_bShow && (retries-- >= 0)) {
                TWebUtil.sleep(500);
            }
            
            if (bShowSR) {
                setBusy(true);
            }
            // Recording-relative position; e.g. 95000 into a recording that starts at 90000 gives
            // 5000.
            m_sr.setTime(iTime - iSRStartTime);
			setBusy(false);

            if (m_sr.getStatus() == 0 || m_sr.getStatus() == 1)
			{
				m_sr.play(false);
            }
			jumpTime( iTime );
        }
    }
    
	/**
	 * Rebuilds the marker list from the visited thumbnails; it removes the list when the URLs file
	 * does not ask for go-to markers.
	 */
	void initMarkers() {
        if (m_wu == null || !m_wu.isPlayBack() ||
            m_op == null) {
            return;
        }

		UrlsFile fileUrls = m_wu.getUrlsFile();
		
		if (fileUrls == null || !fileUrls.isGoToMarkers()) {
			if (m_choice != null) {
				m_choice.removeAll();
				Container pane = getMarkersContainer();
				if (pane != null) {
					pane.remove(m_choice);
					m_choice = null;
				}
			}
			return;
		}

		// An attached list is detached and recreated, so it is re-stacked below the current
		// components.
		if (m_choice != null && m_choice.getParent() != null) {
			m_choice.getParent().remove(m_choice);
			m_choice = null;
		}
		
		if (m_choice == null) {
			m_choice = new Choice();
			Color fg = TWebUtil.getBgColor( m_wu );
			if (fg.equals(Color.white))
				fg = Color.black;
			m_choice.setForeground( fg );
			Container e = getMarkersContainer();
			if (e == null)
				return;
			int y = getNextComponentY( e );
			e.add(m_choice);
			m_choice.setBounds( 0, y, e.getSize().width, CHOICE_HEIGHT );
			m_choice.setFont( Choice_Font );
			
			
			m_choice.addItemListener(this);
			m_choice.addFocusListener(this);
		}
		
		// Fill the choice items
		if (m_op.m_vThumbnails != null) {
			for (int i=0; i<m_op.m_vThumbnails.size(); ++i) {
				BookmarkInfo tnbi = (BookmarkInfo)(m_op.m_vThumbnails.elementAt(i));
				// Unvisited thumbnails are skipped; each item is the time string, followed by a
				// space and the name when there is one.
				if (tnbi != null && tnbi.Unvisited == false) {
					String item = tnbi.ThumbTimeStr;
					if (tnbi.ThumbName != null)
						item += ' ' + tnbi.ThumbName;

					m_choice.addItem(item);
				}
			}
		}
	}

	/**
	 * Returns the previous mute state and toggles only when the request differs, so Mute(true)
	 * twice mutes once.
	 */
	public boolean Mute(boolean bMute) {
		boolean bTmp = m_bMute;
		if ( m_bMute != bMute)
			mute();

		return bTmp;
	}

	public void Play()
	{
		play( true );
	}

	void mute()
	{
		// The buttons are set from the state before the flip: when unmuted, unmute gets the slot,
		// matching the state about to be set.
		showMute( m_bMute );
		m_bMute = !m_bMute;
        if (m_sr != null) {
            m_sr.mute(m_bMute);
        }

		if (m_player != null)
			m_player.SetMute( m_bMute );
	}

	boolean getAllowUserMessages() { return (m_bDontAllowUserMessages ? false : true); }
}
