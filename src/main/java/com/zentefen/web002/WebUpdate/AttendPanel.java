/*
 * Shows one of three screens by drawing it once into an offscreen image that paint then copies to
 * the panel: a plain fill, a loading screen with progress bar, percent, status and type labels, or
 * a screen of stream buttons laid over a striped speed area. setMode drops every cached image and
 * renders the chosen screen from scratch. setProgress, setClassStatus and setClassType then redraw
 * only their own regions into the current image and request a repaint. Stream buttons are built
 * only after setStreams has set a nonzero button count and paintSpeedsArea has set the pointer
 * rows. Button clicks come back through the listener callback, which maps the clicked button to a
 * stream ID by array index and passes it to the WebBroadcast reference.
 */
package com.zentefen.web002.WebUpdate;

import com.zentefen.web002.WebUtil.ArchedPanel;
import com.zentefen.web002.WebUtil.GradientStripe;
import com.zentefen.web002.WebUtil.StripedArea;
import com.zentefen.web002.WebUtil.TImgUtil;
import com.zentefen.web002.WebUtil.TWebUtil;
import com.zentefen.web002.WebUtil.TegButton;
import com.zentefen.web002.WebUtil.ZentefenEvent;
import com.zentefen.web002.WebUtil.ZentefenListener;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.ColorModel;
import java.awt.image.ImageObserver;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

public class AttendPanel extends Panel implements ImageObserver, ZentefenListener {

    /**
     * setProgress clamps this to 0..100. It is kept even outside progress mode, so the bar shows
     * the latest value whenever that screen is rendered.
     */
    int m_progressPercents = 0; //1...100 (%)
    /**
     * Selects which cached image paint copies. Only setMode changes it.
     */
    int m_mode = MODE_NONE;

    Color m_outsideColor = OUTSIDE_COLOR;
    /**
     * Stays null when the constructor gets no inside color, until initLayout derives one from the
     * outside color.
     */
    Color m_insideColor = null;
    /**
     * Fill for the inner rectangle and for every clear-before-draw step. setMode reassigns it per
     * mode, so labels redrawn later match the background they sit on.
     */
    Color m_insideRectColor = INSIDE_RECT_COLOR;
    
    // Mode
    //
    final static public int MODE_NONE         = 0; 
    final static public int MODE_PROGRESS     = 1; // show loading progress page
    final static public int MODE_ATTEND      = 2; // show select connection page

    /**
     * setMode accepts values from MODE_NONE up to and including this one, so it works as the
     * highest mode value.
     */
    final static public int MODE_COUNT        = 2; 

    final static public Color INSIDE_COLOR            = new Color(100, 170, 180); // LightBlue
    final static public Color INSIDE_RECT_COLOR       = new Color(65, 155, 165); // LightBlue
    final static public Color OUTSIDE_COLOR           = new Color(0, 125, 140); // BlackBlue
    final static public Color PROGRESS_COLOR_1        = new Color(93, 255, 255); // Progressbar(cyan)
    final static public Color PROGRESS_COLOR_2        = new Color(140, 7, 0); // Progressbar(red)
    final static public Color BANNER_COLOR_1          = PROGRESS_COLOR_2;  // BannerDarkRed
    final static public Color BANNER_COLOR_2          = new Color(255, 60, 60); // BannerRed
    final static public Color HEADER_COLOR            = new Color(0, 60, 65); // Dark blue

    // Dimensions
    //
    static final public int INSIDE_RECT_MARGINS = 10; // frame around inside
    static final public int PROGRESS_BAR_OUTISDE_MARGINS = 3; // Width of black + white frame
    static final public int PROGRESS_BAR_HEIGHT = 4; // Height of black + white frame
    static final public int PROGRESS_BAR_INSIDE_MARGINS = 6; // Width of the colored line
    /**
     * Width reserved at the right of the progress bar for the percent text. The bar is made
     * narrower by this amount.
     */
    static final public int PERCENT_WIDTH = 30;

    // Progress mode positions
    //
    static final public int LOADING_Y         = 35;
    /**
     * These y values are added to the inner rectangle's y, so they are offsets inside it, not
     * panel coordinates.
     */
    static final public int PROGRESS_BAR_Y    = LOADING_Y + 38; // 73
    static final public int WAIT_Y            = PROGRESS_BAR_Y + 27; // 100

    // Type modes
    static final public int TYPE_RECORDED          = 0; 
    /**
     * paintType draws "WebCast" for this value, "Live" for collaboration, and no text for
     * recorded.
     */
    static final public int TYPE_WEBCAST      = 1; 
    static final public int TYPE_COLLABORATION   = 2; 

    // number of types:
    final static public int TYPE_COUNT        = 3; 
    /**
     * Offset of the status line from the inner rectangle's top, used by paintStatus.
     */
    private int STAT_Y                         = 150;
    
    
    /**
     * Removed and recreated on every progress or attend render, so only one instance is ever
     * added.
     */
    TegButton       m_btnDownload = null;
    /**
     * Offset of the download button from the inner rectangle's top.
     */
    private int DOWNLOAD_Y = 189;

    // Status modes
    static final public int STAT_NONE          = 0; 
    static final public int STAT_NOT_OPEN      = 1; 
    static final public int STAT_CLOSED    = 2; 

    // number of states:
    final static public int STAT_COUNT        = 3; 
    /**
     * Also keeps "please wait..." visible at 100% while it equals STAT_NOT_OPEN.
     */
    private int m_status = STAT_NONE;


    /**
     * Offset of the type label from the inner rectangle's top.
     */
    private int TYPE_Y                         = 175;
     /**
      * The default draws no type text, so a panel whose type is never set shows only the cleared
      * box.
      */
     private int m_type                        = TYPE_RECORDED;

    /**
     * One image per mode. deleteAllImages runs before each render, so at most one of these three
     * is non-null at a time.
     */
    private Image       m_imageProgress = null;
    private Image       m_imageAttend = null;
    private Image       m_imageNone = null;

    /**
     * When true, both the progress and the attend screens add the download button.
     */
    private boolean     m_bCanDownload = false;
    /**
     * When true, paintSpeedsArea sets the pointer rows. Without them the stream buttons are never
     * built.
     */
    private boolean     m_bCanViewOnline = false;

    private int     CHOOSE_Y                    = 0;

    // Fonts
    //
    final static public Font m_labelFont = new Font(TWebUtil.getDefaultFontName(), Font.BOLD, 13);
    final static public Font STATUS_FONT = new Font(TWebUtil.getDefaultFontName(), Font.BOLD, 12);
    final static public Font LOADING_FONT     = new Font(TWebUtil.getDefaultFontName(), Font.BOLD, 18);
    final static public Font CHOOSE_FONT      = new Font(TWebUtil.getDefaultFontName(), Font.BOLD, 15);
    final static public Font PERCENT_FONT      = new Font(TWebUtil.getDefaultFontName(), Font.PLAIN, 12);

    // Reference (so the broadcast class know when button were pressed)
    WebBroadcast    m_wb = null;
    
    /**
     * Inset of the inner rectangle on each side, applied by getInsideRect.
     */
    private static int INSIDE_MARGINS_H        = 10;
    private static int INSIDE_MARGINS_V        = 12;

    /**
     * Arc width passed to ArchedPanel.drawArcs along with the two outside margins below.
     */
    private int     m_arcWidth                  = 20; // ArchedPanel
    private int     m_outsideMarginsH           = 0;
    private int     m_outsideMarginsV           = 2;

    // Attend mode
    //

    private static final int PAINT_SPEEDS_Y = 47;
    private static final int PAINT_SPEEDS_HEIGHT = 96;

    /**
     * Width of the left column that holds the banner image. The striped area and the button slots
     * start to its right.
     */
    private static final int BANNER_WIDTH      = 27;
    static final String BANNER_NAME           = ControlPanel.GIF_DIR+"speedBanner.gif";
    static final String onlinePointerName      = ControlPanel.GIF_DIR+"onlinePointer.gif";
    static final String downloadPointerName      = ControlPanel.GIF_DIR+"downloadPointer.gif";
    
    /**
     * Used as the vertical gap between the bottom of the speed area and the download pointer
     * image.
     */
    private static final int BANNER_MARGIN_H    = 5;
    private static final int BANNER_MARGIN_V    = 1;
  
    /**
     * Y of the middle of each pointer row, set by paintSpeedsArea. A zero value makes the matching
     * button builder return without adding buttons.
     */
    private int         m_lowPtrMiddle = 0, m_highPtrMiddle = 0;
    /**
     * Parallel arrays sharing one index. A null name means that slot gets no button.
     */
    String[]            m_lowStreamNames = null;
    int[]               m_lowStreamOpt = null; 
    int[]               m_lowStreamIDs = null;
    /**
     * Same length as the names array. Entries stay null where the name is null. While non-null,
     * this array makes setLowStreams ignore new data.
     */
    TegButton[]         m_lowStreamButtons = null; // possible null between checks check before use
    TegButton[]         m_lowStreamDescButtons = null; // possible null between checks check before use

    /**
     * Same layout as the low arrays, for the second pointer row.
     */
    String[]            m_highStreamNames = null;
    int[]               m_highStreamOpt = null; 
    int[]               m_highStreamIDs = null;
    /**
     * While non-null, this array makes setHighStreams ignore new data.
     */
    TegButton[]         m_highStreamButtons = null; // possible null between checks check before use
    TegButton[]         m_highStreamDescButtons = null; // possible null between checks check before use
	
      
    // colors of the buttons of the attendStates.
    final static public Color   AV_STREAM_NORMAL_COLOR = Color.white;
    final static public Color   AV_STREAM_HIGHLIGHT_COLOR = new Color(181, 224, 245);
    final static public Color   AO_STREAM_NORMAL_COLOR    = AV_STREAM_NORMAL_COLOR;
    final static public Color   AO_STREAM_HIGHLIGHT_COLOR = AV_STREAM_HIGHLIGHT_COLOR;
    final static public Color   STREAM_DESC_COLOR      = new Color( 0, 70, 85); // color of the stream description labels

    
    
    final static public int OPT_AO = 1; // Audio Only
    final static public int OPT_AO_SYNC = 2; // Audio Only Synchronized to slides
    
    
    final static public Font STREAM_FONT = new Font(TWebUtil.getDefaultFontName(), Font.BOLD, 13);
    final static public Font STREAM_DESC_FONT = new Font(TWebUtil.getDefaultFontName(), Font.BOLD, 11);

    /**
     * The larger count of non-null names in the two lists. Both rows split their width into this
     * many plus one slots, so buttons in both rows line up in the same columns.
     */
    private int m_nMaxStreamButtons = 0;
    
    /**
     * Ignores out-of-range values and the current value. Otherwise it stores the type and redraws
     * just the type label into whichever image is current, then requests a repaint.
     */
    public void setClassType(int type){
        if (type >= 0 && type < TYPE_COUNT){
            if (type != m_type){
                m_type = type;

                Image       curImage = getImageForMode(m_mode);

                if (curImage != null){

                    // The panel rectangle is rebuilt from the current bounds so the label lands
                    // where the full render put it.
                    Rectangle outsideRect = new Rectangle(0, 0, getBounds().width, getBounds().height);
                    if (outsideRect == null)
                        return;

                    Rectangle insideRect = getInsideRect(outsideRect);

                    // If no image exists yet, only m_type is updated. The next full render draws
                    // the label from it.
                    paintType(curImage.getGraphics(), insideRect);
                    TWebUtil.paintMe(this);
                }
            }
        }
    }
    
    /**
     * Centres the label in rect at TYPE_Y. It first clears a box as wide as the widest possible
     * label, so switching from "WebCast" to "Live" leaves no leftover pixels. For example, with
     * rect.x 10, width 380 and widest label 60, the box starts at 10+(380-60)/2 = 170.
     */
    private void paintType(Graphics g, Rectangle rect){
        
        if (g == null)
            return;

        String strType = "";
        
        switch (m_type){
                case TYPE_WEBCAST  : strType = "WebCast"; 		break;
                case TYPE_COLLABORATION: strType = "Live"; 	break;
        }
            
        FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(m_labelFont);
        int strWidth = fm.stringWidth(strType);
        int maxStrWidth = Math.max(fm.stringWidth("WebCast"), fm.stringWidth("Live"));
        
        // The ascent sets both the height of the cleared box and the baseline offset, so the
        // letters' upper parts sit inside the cleared area.
        int heightStr = fm.getAscent();
        
        int offsetStr = rect.x+(rect.width-strWidth)/2;
        int maxOffsetStr = rect.x+(rect.width-maxStrWidth)/2;

        // clear the bg...
        g.setColor(m_insideRectColor);
        g.fillRect(maxOffsetStr, rect.y + TYPE_Y, maxStrWidth, heightStr);

        if (strType.length() > 0){
            g.setColor(Color.white);

            g.setFont(m_labelFont);
            g.drawString(strType, offsetStr, rect.y + TYPE_Y + heightStr);
        }
    }
    
    /**
     * Always draws into the progress image. In any other mode that image is null, because each
     * render clears all images, so the status is only stored. The next progress render draws it.
     */
    public void setClassStatus(int status){
        if (status >= 0 && status < STAT_COUNT){
            if (status != m_status){
                m_status = status;

                Image       curImage = m_imageProgress; 

                if (curImage != null){

                    Rectangle outsideRect = new Rectangle(0, 0, getBounds().width, getBounds().height);
                    if (outsideRect == null)
                        return;

                    Rectangle insideRect = getInsideRect(outsideRect);

                    paintStatus(curImage.getGraphics(), insideRect);
                    TWebUtil.paintMe(this);
                }
            }
        }
    }
    
    /**
     * Uses the same scheme as paintType: clear the widest status box, then draw the centred text.
     * It does nothing unless the panel is in progress mode.
     */
    private void paintStatus(Graphics g, Rectangle rect){
        
        if (g == null || m_mode != MODE_PROGRESS || rect == null)
            return;

        String strType = "";
        
        switch (m_status){
                case STAT_NOT_OPEN  : strType = "Session not started"; 		break;
                case STAT_CLOSED: strType = "Session ended"; 	break;
        }
            
        FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(STATUS_FONT);
        int strWidth = fm.stringWidth(strType);
        int maxStrWidth = Math.max(fm.stringWidth("Session ended"), fm.stringWidth("Session not started"));
        
        int heightStr = fm.getAscent();
        
        int offsetStr = rect.x+(rect.width-strWidth)/2;
        int maxOffsetStr = rect.x+(rect.width-maxStrWidth)/2;

        // clear the bg...
        g.setColor(m_insideRectColor);
        // The cleared width is the width of "Session not started" or "Session ended", whichever is
        // wider, so a status change or a return to STAT_NONE erases the old text.
        g.fillRect(maxOffsetStr, rect.y + STAT_Y, maxStrWidth, heightStr);

        if (strType.length() > 0){
            g.setColor(Color.white);

            g.setFont(STATUS_FONT);
            g.drawString(strType, offsetStr, rect.y + STAT_Y + heightStr);
        }
    }
	
    // Add buttons that describe the amount of bandwidth needed for the various quality
    // of online viewing
    //
    private void addHighButtons(Rectangle outRect){

        // Rebuilds the high-row buttons. It removes any old buttons and descriptions from the
        // panel, makes fresh arrays the length of the names array, and places one button per
        // non-null name in evenly spaced slots centred on the high pointer row.
        int         i, count;


        // nothing to do if we don't need to show online buttons
        //
        if (m_highPtrMiddle == 0 || m_nMaxStreamButtons == 0)
            return;

        // Clean up old buttons
        for (i = 0; i < m_highStreamNames.length; i++){

            // remove all the action buttons..
            //
            if ( (m_highStreamButtons != null) && (m_highStreamButtons[i] != null) )
                remove(m_highStreamButtons[i]);

            // remove all the add button descriptions (e.g. "Audio only")
            if ( (m_highStreamDescButtons != null) && (m_highStreamDescButtons[i] != null) )
                remove(m_highStreamDescButtons[i]);
        }

        // create new buttons basesd on the old arrays
        //
        m_highStreamButtons = new TegButton[m_highStreamNames.length];
        // The description array stays all null for the high row, because only the low row adds
        // "Audio only" labels.
        m_highStreamDescButtons = new TegButton[m_highStreamNames.length];

        FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(STREAM_FONT);
        // The ascent is used to centre the button text vertically on the pointer row: the top sits
        // half an ascent above the row's middle.
        int ptrHeight = fm.getAscent();

        // For example, inner width 380 and 3 buttons gives (380-27)/4 = 88. Button k is centred
        // near x+27+88*(k+1), minus a further 10-pixel shift to the left.
        int middleWidth = (outRect.width - BANNER_WIDTH)/(m_nMaxStreamButtons+1);


        // count advances only for non-null names, so null entries leave no empty slot between
        // buttons.
        for (i = 0, count = 0; i < m_highStreamNames.length; i++){
            if (m_highStreamNames[i] != null){

                int strWidth = fm.stringWidth(m_highStreamNames[i]);

                // Every high button uses the audio/video colours and tooltip. Option bits are not
                // checked for this row.
                m_highStreamButtons[i] = new TegButton(m_highStreamNames[i], AV_STREAM_NORMAL_COLOR, AV_STREAM_HIGHLIGHT_COLOR, Color.gray, true, true);
                m_highStreamButtons[i].setFont(STREAM_FONT);

                m_highStreamButtons[i].setToolTip("Start Audio/Video");

                // The panel listens to every button so the action callback can match the source by
                // index.
                m_highStreamButtons[i].addZentefenListener(this);

                // Offset according to the idx (for 1 stream, you have center, for 3 streams, you have 1/4, 2/4, 3/4
                Point curOffset = new Point(outRect.x+BANNER_WIDTH+middleWidth*(count+1)-strWidth/2-10, m_highPtrMiddle-(int)(0.5*ptrHeight));
                // The attend image and the same point used for the bounds are passed together, so
                // any change to the placement must update both.
                if (getImageForMode(MODE_ATTEND) != null)
                    m_highStreamButtons[i].setButtonBG(getImageForMode(MODE_ATTEND), curOffset);

                add(m_highStreamButtons[i]);
                m_highStreamButtons[i].setBounds(curOffset);

                count++;
            }
        }
    }
    
    

    
    /**
     * Draws a two-line prompt centred above the speed area. The recorded modes get the
     * connection-speed prompt and every other mode gets the log-in prompt.
     */
    private void paintChooseSpeed(Graphics g, Rectangle rect){
        
        if (g == null || rect == null || m_mode != MODE_ATTEND)
            return;

        String strType1 = "";
        String strType2 = "";
        
        if ( (TWebUtil.getMode() != TWebUtil.MODE_RECORDED) && (TWebUtil.getMode() != TWebUtil.MODE_RECORDED_COLLABORATION) ){
            strType1 = "Click 'Enter'";
            strType2 = "to log in";
        }
        else{
            strType1 = "Choose your";
            strType2 = "connection speed";
        }
            
        FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(CHOOSE_FONT);

        int strWidth1 = fm.stringWidth(strType1);
        int strWidth2 = fm.stringWidth(strType2);
        int heightStr = fm.getAscent();
		
        int offsetStr1 = rect.x+(rect.width-strWidth1)/2;
        int offsetStr2 = rect.x+(rect.width-strWidth2)/2;

        
        // Places the block halfway between the inner rectangle's y and the point two ascents above
        // the speed area. For example, rect.y 12 and ascent 12 give startHeight 47-24 = 23 and y =
        // (12+23)/2 = 17, so the text fills 17..41, above the area's top at 59.
        int     startHeight = PAINT_SPEEDS_Y - 2 * heightStr;
        int     y = (rect.y + startHeight)/2;
        // The clear box spans the wider of the two lines and both line heights, so the prompt text
        // from either mode is fully erased.
        int     offsetX = Math.min(offsetStr1, offsetStr2);
        int     strWidth = Math.max(strWidth1, strWidth2);

        g.setColor(m_insideRectColor);  
        g.fillRect(offsetX, y, strWidth, heightStr*2);


        g.setColor(HEADER_COLOR);
        g.setFont(CHOOSE_FONT);
        g.drawString(strType1, offsetStr1, y + heightStr);
        g.drawString(strType2, offsetStr2, y + 2*heightStr);
    }

    // 
    // C'tor 
    //
    public AttendPanel(WebBroadcast wb,  boolean bCanDownload, boolean bCanViewOnline, Color outsideColor, Color insideColor){
        
        // Null colors keep the defaults. A null inside color stays null until initLayout derives
        // it.
        m_wb = wb;
        m_bCanDownload = bCanDownload;
        m_bCanViewOnline = bCanViewOnline;
        
        if (outsideColor != null)
            m_outsideColor = outsideColor;
        
        if (insideColor != null)
            m_insideColor = insideColor;
    }
   
    /**
     * Repeating the current mode returns without rendering. A value outside MODE_NONE..MODE_COUNT
     * is not stored and matches no case, but the repaint request at the end still runs.
     * m_insideColor must be set before the progress case runs, since it is compared with equals.
     */
    public void setMode(int iMode){
        
        if (iMode == m_mode)
            return;
        
        if (iMode >= MODE_NONE && iMode <= MODE_COUNT)
            m_mode = iMode;
        
        switch(iMode){
        case MODE_NONE: paintNoMode(); break;
        case MODE_PROGRESS: 
        	// If the inside color is the default panel color, the progress screen uses
        	// INSIDE_RECT_COLOR for its inner rectangle. Otherwise it uses the inside color
        	// itself.
        	if (m_insideColor.equals(TWebUtil.m_defaultPanelColor))
        		m_insideRectColor = INSIDE_RECT_COLOR;
        	else
        		m_insideRectColor = m_insideColor;
        	paintProgressMode(); 
			break;
        case MODE_ATTEND: 
        	// The attend screen always fills its inner rectangle with the inside color.
        	m_insideRectColor = m_insideColor;
        	paintAttendMode(); 
        	break;
        }
		
        TWebUtil.paintMe(this);
    }

    

    /**
     * Returns the cached image for a mode, or null for an unknown mode or for a mode not rendered
     * since the last deleteAllImages.
     */
    public Image getImageForMode(int mode){
        
        switch(mode){
        case MODE_NONE: return m_imageNone;
        case MODE_PROGRESS: return m_imageProgress; 
        case MODE_ATTEND: return m_imageAttend;
        }
        return null;
    }
    
    ///////////////////////////////////////////////////////////////////////////
    // 
    // Paint methods
    // 
    //
    
    //
    // Paint
    //
    public void paint(Graphics g){
        
        if (g == null)
            return;
        
        // Before any render, for example before the first setMode, nothing is drawn.
        Image curImage = getImageForMode(m_mode);
		
        if (curImage != null){
            g.drawImage(curImage, 0, 0, null);
        }
        
    }

    //
    // Paint progress mode
    //
    private void paintProgressMode(){

        deleteAllImages(); // only one image at a time are aalloed 
        
        // The image is sized to the current bounds. AWT's createImage returns null while the
        // component is not displayable, and then the render does nothing.
        Rectangle outsideRect = new Rectangle(0, 0, getBounds().width, getBounds().height);
        if (outsideRect == null)
            return;

        Rectangle insideRect = getInsideRect(outsideRect);
        
        Graphics g = null;
        
        if (m_imageProgress == null && outsideRect != null){
            m_imageProgress = createImage(outsideRect.width, outsideRect.height);
        }

        if (m_imageProgress != null)
            g = m_imageProgress.getGraphics();

                           
        if (g != null && insideRect != null){
            
            ArchedPanel.drawArcs(15, 0, g, outsideRect, m_outsideColor, m_insideColor,
                                     ArchedPanel.LINE_COLOR,
                                     m_outsideMarginsH, m_outsideMarginsV, m_arcWidth);
            
            // The inner fill comes first. Each section after it clears its own box again, because
            // the same methods also run alone for later updates.
            g.setColor(m_insideRectColor);  
            g.fillRect(insideRect.x, insideRect.y, insideRect.width, insideRect.height);

            paintLoading(g, insideRect);

            paintProgressBar(g, insideRect);

            paintWait(g, insideRect);

            // Status and type come from stored fields, so values set before this render are shown
            // now.
            paintStatus(g, insideRect);
            paintType(g, insideRect);

            // The download button is a child component, not part of the image, so it must be
            // re-added after each render.
            if (m_bCanDownload)
                addDownloadButton(insideRect);

        }
    }

    /**
     * Centres "LOADING" horizontally and vertically above the progress bar. With ascent 18 the top
     * is (73-18)/2 = 27 below rect.y. At 100% the box is still cleared but no text is drawn.
     */
    private void paintLoading(Graphics g, Rectangle rect) {
        if (g == null || m_mode != MODE_PROGRESS)
            return;
        
        FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(LOADING_FONT);
        int strLoadingWidth = fm.stringWidth("LOADING");
        int heightStr = fm.getAscent();
        int leftLoading = rect.x + (rect.width-strLoadingWidth)/2;
        int topLoading = (PROGRESS_BAR_Y - heightStr)/2;
        
        // clear the bg...
        g.setColor(m_insideRectColor);
        g.fillRect(leftLoading, rect.y + topLoading, strLoadingWidth, heightStr);
        
        if (m_progressPercents < 100){
            g.setColor(HEADER_COLOR);
            g.setFont(LOADING_FONT);
            g.drawString("LOADING", leftLoading, rect.y + topLoading + heightStr);
        }
    }
    
    // 
    // paint No Mode
    //
    public void paintNoMode(){ 

    	deleteAllImages(); // only one image at a time are allowed

    	// The blank screen is just the outside color over the whole image, with no arcs or inner
    	// rectangle.
    	Rectangle outsideRect = new Rectangle(0, 0, getBounds().width, getBounds().height);
    	if (outsideRect == null)
    		return;

    	if (m_imageNone == null && outsideRect != null){
    		m_imageNone = createImage(outsideRect.width, outsideRect.height);
    	}

    	Graphics    g = null; 

    	if (m_imageNone != null){
    		g = m_imageNone.getGraphics();
    		g.setColor(m_outsideColor);
    		g.fillRect(0, 0, m_imageNone.getWidth(null), m_imageNone.getHeight(null));
    	}

    	// removeAll removes every child, including the download and stream buttons. The button
    	// arrays keep their references, so later setStreams calls still ignore new lists.
    	removeAll();
    } 

    
	
    //
    // Paint Attend Mode
    //
    public void paintAttendMode(){

        deleteAllImages(); // only one image at a time

        // Builds the attend screen: arcs and inner fill, prompt, speed area and type label go into
        // the image, and the buttons are then added as children.
        Rectangle outsideRect = new Rectangle(0, 0, getBounds().width, getBounds().height);
        if (outsideRect == null)
            return;

        Rectangle insideRect = getInsideRect(outsideRect);
    	
        Graphics g = null;
        
        if (m_imageAttend == null && outsideRect != null){
            m_imageAttend = createImage(outsideRect.width, outsideRect.height);
        }

        if (m_imageAttend != null)
            g = m_imageAttend.getGraphics();

                           
        if (g != null && insideRect != null){
            
            ArchedPanel.drawArcs(15, 0, g, outsideRect, m_outsideColor, m_insideColor,
                                     ArchedPanel.LINE_COLOR,
                                     m_outsideMarginsH, m_outsideMarginsV, m_arcWidth);

           g.setColor(m_insideRectColor);  
            g.fillRect(insideRect.x, insideRect.y, insideRect.width, insideRect.height);

            // paintSpeedsArea must run before addLowButtons and addHighButtons, because it sets
            // the pointer rows they read. The buttons come last so they receive the finished
            // image.
            paintChooseSpeed(g, insideRect);
            paintSpeedsArea(g, insideRect);
            paintType(g, insideRect);

            if (m_bCanDownload)
                addDownloadButton(insideRect);

            addLowButtons(insideRect);
            addHighButtons(insideRect);
        }
        
    }

    
    ///////////////////////////////////////////////////////////////////////////
    // 
    // Helper methods 
    // 
    //
    
    private void deleteAllImages(){
        // Dropping the references makes the next render create a fresh image at the current
        // bounds, so a size change takes effect on the next mode switch.
        m_imageProgress = null;
        m_imageAttend = null;
        m_imageNone = null;
    }
    
    //
    // Add Download Button
    //
    private void addDownloadButton(Rectangle insideRect){
       
        // Removing the old button first stops repeated renders from stacking buttons on the panel.
        if (m_btnDownload != null)
            remove(m_btnDownload);
        
        // Create the button and add it if needed.
        m_btnDownload = new TegButton("Download for later viewing", BANNER_COLOR_1, BANNER_COLOR_2, Color.gray, true, true);
        m_btnDownload.setFont(new Font(TWebUtil.getDefaultFontName(), Font.PLAIN, 11));
        m_btnDownload.setToolTip("Open download page");
        m_btnDownload.addZentefenListener(this);

        // The background is set to the inner fill so the button blends with the rectangle it sits
        // on.
        m_btnDownload.setBackground(m_insideRectColor);
        if (TWebUtil.pantherRefresh())
        	m_btnDownload.setBGColors(m_insideRectColor, m_insideRectColor);
        add(m_btnDownload);
        // The button is centred horizontally by its text width and placed DOWNLOAD_Y below the
        // inner rectangle's top.
        m_btnDownload.setBounds(insideRect.x + (insideRect.width-m_btnDownload.getTextWidth())/2, insideRect.y + DOWNLOAD_Y);
    }

    
    /**
     * Builds the low row the same way as addHighButtons. Low entries with either audio option bit
     * also get an "Audio only" label one ascent below the button and a different tooltip.
     */
    private void addLowButtons(Rectangle outRect){

        // Used only for the x of the description labels, so labels line up slightly differently
        // from their buttons.
        int             middleStart = 27;
        int         i, count;


        // nothing to do if we don't need to show online buttons
        //
        if (m_lowPtrMiddle == 0 || m_nMaxStreamButtons == 0)
            return;

        // Clean up old buttons
        for (i = 0; i < m_lowStreamNames.length; i++){

            // remove all the action buttons..
            //
            if ( (m_lowStreamButtons != null) && (m_lowStreamButtons[i] != null) )
                remove(m_lowStreamButtons[i]);

            // remove all the add button descriptions (e.g. "Audio only")
            if ( (m_lowStreamDescButtons != null) && (m_lowStreamDescButtons[i] != null) )
                remove(m_lowStreamDescButtons[i]);
        }

        // create new buttons basesd on the old arrays
        //
        m_lowStreamButtons = new TegButton[m_lowStreamNames.length];
        m_lowStreamDescButtons = new TegButton[m_lowStreamNames.length];

        FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(STREAM_FONT);
        FontMetrics fmDesc = Toolkit.getDefaultToolkit().getFontMetrics(STREAM_DESC_FONT);
        int ptrHeight = fm.getAscent();

        int middleWidth = (outRect.width - BANNER_WIDTH)/(m_nMaxStreamButtons+1);


        for (i = 0, count = 0; i < m_lowStreamNames.length; i++){
            if (m_lowStreamNames[i] != null){

                int strWidth = fm.stringWidth(m_lowStreamNames[i]);

                // If only Audio, or Audio + synch data: add an "Audio only" description below the button
                if ( (m_lowStreamOpt[i] & OPT_AO) > 0 || (m_lowStreamOpt[i] & OPT_AO_SYNC) > 0){
            		m_lowStreamButtons[i] = new TegButton(m_lowStreamNames[i], AO_STREAM_NORMAL_COLOR, AO_STREAM_HIGHLIGHT_COLOR, Color.gray, true, true);
                    m_lowStreamButtons[i].setFont(STREAM_FONT);
                    
                    String strTooltip = "";

                    // If both bits are set, OPT_AO wins and the tooltip is "Start Audio".
                    if ( (m_lowStreamOpt[i] & OPT_AO) > 0 )
                    	strTooltip = "Start Audio";
                    else
                    	strTooltip = "Start Synchronized WebCast";
                    
                    m_lowStreamButtons[i].setToolTip(strTooltip);

                    // The label gets no listener and is disabled below, so clicking it never
                    // reaches the action callback.
                    m_lowStreamDescButtons[i] = new TegButton("Audio only", STREAM_DESC_COLOR, STREAM_DESC_COLOR, STREAM_DESC_COLOR, false, false);
                    m_lowStreamDescButtons[i].setFont(STREAM_DESC_FONT);
                    int descWidth =fmDesc.stringWidth("Audio only");
                    
                    // If the run out of space, align to the right
                    int xDesc = Math.min( (outRect.x+middleStart+middleWidth*(count+1)-strWidth/2-10), (outRect.x + outRect.width - descWidth));

                    // Placed one ascent below the row's middle, so it sits under the button text.
                    Point curDescOffset = new Point(xDesc, m_lowPtrMiddle+ptrHeight);
                    
                    if (getImageForMode(MODE_ATTEND) != null)
                        m_lowStreamDescButtons[i].setButtonBG(getImageForMode(MODE_ATTEND), curDescOffset);

                    add (m_lowStreamDescButtons[i]);
                    
                    m_lowStreamDescButtons[i].setBounds(curDescOffset);
                    m_lowStreamDescButtons[i].setEnabled(false);
                    
                }
                else{
                    m_lowStreamButtons[i] = new TegButton(m_lowStreamNames[i], AV_STREAM_NORMAL_COLOR, AV_STREAM_HIGHLIGHT_COLOR, Color.gray, true, true);
                    m_lowStreamButtons[i].setFont(STREAM_FONT);
                    
                    m_lowStreamButtons[i].setToolTip("Start Audio/Video");
                }

                // Each low button, audio-only or not, reports to this panel.
                m_lowStreamButtons[i].addZentefenListener(this);

                // Offset according to the idx (for 1 stream, you have center, for 3 streams, you have 1/4, 2/4, 3/4
                Point curOffset = new Point(outRect.x+BANNER_WIDTH+middleWidth*(count+1)-strWidth/2-10, m_lowPtrMiddle-(int)(0.5*ptrHeight));
                
                if (getImageForMode(MODE_ATTEND) != null)
                    m_lowStreamButtons[i].setButtonBG(getImageForMode(MODE_ATTEND), curOffset);

                add(m_lowStreamButtons[i]);
                
                m_lowStreamButtons[i].setBounds(curOffset);

                count++;
            }

        }
    }
	
    /**
     * Returns a new image rotated 90 degrees counter-clockwise, or null for null input or an
     * interrupted grab. Source pixel (x,y) moves to column y, row width-1-x. In a 3x2 image, pixel
     * (0,0) lands at row 2, column 0.
     */
    public Image flip(Image  offImage){		
        int         width, height;
        int [] input, output;
        PixelGrabber pg = null;
        Image newImage = null;


        if (offImage == null)
            return null;

        width = offImage.getWidth(null);
        height = offImage.getHeight(null);

        // Both buffers hold width*height pixels. Only the stride changes: width in the input,
        // height in the output.
        input = new int[width * height];
        output = new int[width * height];

        pg = new PixelGrabber(offImage, 0, 0, width, height, input, 0, width);

        getColorModel();

        pg.setPixels(0, 0, width, height, ColorModel.getRGBdefault(), input, 0, width);

        try {
                        
            pg.grabPixels();
            // Rotate the picture 90 degree counter-clockwise
            for (int y = 0, rowB = 0, rowA = 0; y < height; y++, rowA += width){
                for (int x = 0; x < width; x++){
                    rowB = width - x - 1;

                    // The output row length is height, so the index is rowB*height+y.
                    output[rowB * height + y] = input[rowA + x];
                }
            }

        }catch (InterruptedException ie){
            return null;
        }


        // The source is declared height wide and width tall, which swaps the sides to match the
        // rotation.
        MemoryImageSource mis = new MemoryImageSource(height, width, output, 0, height);

        mis.setAnimated(false);

        newImage = createImage(mis);

        if (newImage == null)
            return null;

        // Wait till the image is created
        TImgUtil.loadImage(newImage, this);

        mis.newPixels();

        return newImage;
    }

	
    
    /**
     * A null layout means children are placed only by the explicit setBounds calls in the button
     * builders. The inside color is derived here only when none was given and the panel already
     * has a parent.
     */
    public void initLayout(){

        setLayout(null);
		
        if (getParent() != null && getBounds() != null){

            new Rectangle(0, 0, getBounds().width, getBounds().height);
			
            if (m_insideColor == null && m_outsideColor != null)
                m_insideColor = ArchedPanel.getInsideColorByOutsideColor(m_outsideColor);
        }
    }
	

    
    // Set the progress percent
    //
    public void setProgress(int iProgress){
        // Safety check
        int     correctProgress = Math.max(0, Math.min(100, iProgress));
		
        // For example, 150 is stored as 100 and -5 as 0. A value equal to the stored one returns
        // without redrawing.
        if (correctProgress == m_progressPercents)
            return;

        m_progressPercents = correctProgress;
		
        // The value is stored even outside progress mode, and the full progress render draws it
        // later.
        if (m_mode != MODE_PROGRESS)
            return; 				// just keep data until we're showing this
		
        Image curImage = getImageForMode(m_mode);
	
        if (curImage != null){

            Rectangle outsideRect = new Rectangle(0, 0, getBounds().width, getBounds().height);
            if (outsideRect == null)
                return;

            Rectangle insideRect = getInsideRect(outsideRect);

            // All three regions depend on the percent: the text and bar change, and "LOADING" and
            // "please wait..." disappear at 100%.
            paintLoading(curImage.getGraphics(), insideRect);
            paintProgressBar(curImage.getGraphics(), insideRect);
            paintWait(curImage.getGraphics(), insideRect);

            TWebUtil.paintMe(this);
        }
		
    }

    // Get the progress percent
    //
    public int getProgress(){
        return m_progressPercents;
    }
    
    /**
     * Shrinks the rectangle by the fixed margins on all sides. For example, (0,0,400,250) becomes
     * (10,12,380,226).
     */
    public static Rectangle getInsideRect(Rectangle outRect){

        return (new Rectangle(outRect.x+INSIDE_MARGINS_H,
                              outRect.y+INSIDE_MARGINS_V,
                              outRect.width-2*INSIDE_MARGINS_H,
                              outRect.height-2*INSIDE_MARGINS_V));
    }
	
    //
    // paint bandwdith selection area
    //
    private void paintSpeedsArea(Graphics g, Rectangle rect){

        // Draws the stripes, the striped area, the banner and the pointer images. When online
        // viewing is allowed, it also sets the two pointer rows the button builders read.
        if (g == null || rect == null || m_mode != MODE_ATTEND)
            return;

        int y = rect.y + PAINT_SPEEDS_Y;

        // The two stripes blend from the banner colours into the inner fill and mark the top and
        // bottom edges of the area.
        GradientStripe      rect1 = new GradientStripe(BANNER_COLOR_1, m_insideRectColor, true);
        GradientStripe      rect2 = new GradientStripe(BANNER_COLOR_2, m_insideRectColor, true);
        
        StripedArea   area = new StripedArea(m_insideRectColor, new Color(115,203,214), true);

        rect1.paint(g, new Rectangle(rect.x, y, rect.width, 1));
        rect2.paint(g, new Rectangle(rect.x, y + PAINT_SPEEDS_HEIGHT, rect.width, 1));

        // The striped area starts right of the banner column and one pixel below the top stripe.
        area.paint(g, new Rectangle(rect.x+BANNER_WIDTH, y + 1, rect.width-BANNER_WIDTH, PAINT_SPEEDS_HEIGHT));

        Image   imgBanner = TImgUtil.TGetImage(this, BANNER_NAME);
        if (imgBanner != null)
           g.drawImage(imgBanner, rect.x, y + 1, null);

        // Draw lines with pointer names
        if (m_bCanViewOnline){
            // For example, rect.y 12 gives y 59. With image height 10, the low row is at
            // 59+1+32-20 = 72 and the high row at 60+64+10 = 134. Adding half the height moves
            // each value to the image's middle: 77 and 139.
            Image   imgOnline = TImgUtil.TGetImage(this, onlinePointerName);
            int     imgH = imgOnline.getHeight(null);

            m_lowPtrMiddle = y + 1 + (PAINT_SPEEDS_HEIGHT/3) - 2*imgH;
            m_highPtrMiddle = y + 1 + (PAINT_SPEEDS_HEIGHT/3)*2 + imgH;
            g.drawImage(imgOnline, rect.x+BANNER_WIDTH, m_lowPtrMiddle, null);
            g.drawImage(imgOnline, rect.x+BANNER_WIDTH, m_highPtrMiddle, null);

            m_lowPtrMiddle += imgH/2;
            m_highPtrMiddle += imgH/2;
        }

        // Draw download Image.
        Image imgDownload   = TImgUtil.TGetImage(this, downloadPointerName);
        // The download pointer is centred in the banner column, BANNER_MARGIN_H below the area's
        // bottom.
        int     imgDownloadWidth  = imgDownload.getWidth(null);
        g.drawImage(imgDownload, rect.x+(BANNER_WIDTH-imgDownloadWidth)/2, y + PAINT_SPEEDS_HEIGHT + BANNER_MARGIN_H, null);

    }

    

    // 
    // Paint the progress bar (when showin loading...)
    //
    private void paintProgressBar(Graphics g, Rectangle rect){
        // Draws an outer black frame with a cyan fill and an inner black frame with a red fill. It
        // then whitens the unfilled part of the inner bar and writes the percent on the right.
        if (g == null || m_mode != MODE_PROGRESS)
            return;
        
        int heightStr = 16;

        // The progress bar is drawn from inside
        Rectangle   progressRect = new Rectangle(rect.x + PROGRESS_BAR_OUTISDE_MARGINS, rect.y + PROGRESS_BAR_Y, rect.width - (2*PROGRESS_BAR_OUTISDE_MARGINS) - PERCENT_WIDTH, heightStr);

        // Draw the black + white color
        g.setColor(Color.black);
        g.drawRect(progressRect.x, progressRect.y, progressRect.width, progressRect.height);
        progressRect.setBounds(progressRect.x+1, progressRect.y+1, progressRect.width-1, progressRect.height - 1);
        g.setColor(PROGRESS_COLOR_1); 
        g.fillRect(progressRect.x, progressRect.y, progressRect.width, progressRect.height);
        
        
        // Draw the lines
        progressRect.setBounds(progressRect.x+PROGRESS_BAR_INSIDE_MARGINS, progressRect.y+heightStr/4, progressRect.width-(PROGRESS_BAR_INSIDE_MARGINS*2)-1, progressRect.height - (heightStr/4)*2 -1);
        g.setColor(Color.black);
        g.drawRect(progressRect.x, progressRect.y, progressRect.width, progressRect.height);
        progressRect.setBounds(progressRect.x+1, progressRect.y+1, progressRect.width-1, progressRect.height - 1);
        g.setColor(PROGRESS_COLOR_2); 
        g.fillRect(progressRect.x, progressRect.y, progressRect.width, progressRect.height);

        // then draw the white ines (according to the %

        int     whitePercent = (progressRect.width * m_progressPercents)/100;
        progressRect.setBounds(progressRect.x+whitePercent, progressRect.y, progressRect.width-whitePercent, progressRect.height);
        g.setColor(Color.white); 
        g.fillRect(progressRect.x, progressRect.y, progressRect.width, progressRect.height);

        // and then draw the %
        String strPercent = Integer.toString(m_progressPercents)+"%";
        FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(PERCENT_FONT);
        int strWidth = fm.stringWidth(strPercent);
        int heightStr2 = fm.getAscent()+fm.getDescent()/2;
       
        // Clear the bg:
        g.setColor(m_insideRectColor);
        // Clears only the percent box, so a shorter string such as "9%" leaves none of the
        // previous "10%".
        g.fillRect(rect.x+rect.width-PERCENT_WIDTH+1, rect.y+PROGRESS_BAR_Y, PERCENT_WIDTH - 2, heightStr2);
        
        // and write the %
        g.setFont(PERCENT_FONT);
        g.setColor(PROGRESS_COLOR_2);
        // This centres the text on the 16-pixel bar. For example, if ascent plus half the descent
        // is 13, the baseline is at PROGRESS_BAR_Y+13-1.
        g.drawString(strPercent, rect.x + rect.width - strWidth, rect.y + PROGRESS_BAR_Y + heightStr2 - (heightStr -heightStr2)/2);

    }

    /**
     * "please wait..." shows while progress is below 100 or the session has not started. Otherwise
     * only its box is cleared. The box height adds the maximum descent to the line height to cover
     * the letters below the baseline.
     */
    private void paintWait(Graphics g, Rectangle rect){

        if (g == null || m_mode != MODE_PROGRESS)
            return;

        FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(m_labelFont);
        int strWidth = fm.stringWidth("please wait...");
        int heightStr = fm.getHeight();
        int leftWait = rect.x + (rect.width-strWidth)/2;
        
        // clear the bg...
        g.setColor(m_insideRectColor);
        g.fillRect(leftWait, rect.y+WAIT_Y, strWidth, (heightStr+fm.getMaxDescent()));

        if (m_progressPercents < 100 || m_status == STAT_NOT_OPEN){
            g.setColor(Color.white);
            g.setFont(m_labelFont);
            g.drawString("please wait...", leftWait, rect.y + WAIT_Y + heightStr);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // 
    // Catcher methods 
    // 
    //

    /////////////////////////////////////////////
    //
    // setStreams: 
    //		Setting the streams arrays
    //
    public void setStreams(String[] lowStreams, int[] lowOpt, int[] lowIDs, String[] highStreams, int[] highOpt, int[] highIDs){
    	
        // Both lists are stored first, then the button count is taken from the stored names. For
        // example, low names [a, null, b] and high names [c] give 2. Once buttons exist, the kept
        // arrays are counted instead of the new ones.
        setLowStreams(lowStreams, lowOpt, lowIDs);
        setHighStreams(highStreams, highOpt, highIDs);
        
        int lowMax = 0;
        int highMax = 0;
        
        for (int i = 0; i < m_lowStreamNames.length; i++){
            if (m_lowStreamNames[i] != null)
            	lowMax++;
        }

        for (int i = 0; i < m_highStreamNames.length; i++){
            if (m_highStreamNames[i] != null)
            	highMax++;
        }
        
        m_nMaxStreamButtons = Math.max(highMax, lowMax);
    	
        return;
    }


    /**
     * Once high buttons have been built this returns at once, so later names, options and IDs are
     * ignored. That keeps the names array the same length as the button arrays that addHighButtons
     * and ZentefenAction index together.
     */
    private void setHighStreams(String[] streams, int[] opt, int[] iDs){
    	
        if ( (m_highStreamButtons != null) )
            return;

        // A name that Integer.decode parses, in decimal, 0x hex or leading-zero octal form, gets
        // "k" appended, so "56" shows as "56k". Any other text is kept as given, and null entries
        // stay null. The parsed value itself is discarded.
        m_highStreamNames = new String[streams.length];
        
        for (int i = 0; i < streams.length; i++){
            if (streams[i] != null){
                try{
                    Integer.decode(streams[i]).intValue(); // throws numberFormatException
                    
                    	m_highStreamNames[i] = streams[i] + "k";
                }
                catch(NumberFormatException e){
                    m_highStreamNames[i] = streams[i];
                }
            }
        }

        // The option and ID arrays are stored as given, not copied, so changes the caller makes
        // later are visible here.
        m_highStreamOpt = opt;
        m_highStreamIDs = iDs;
    }


    /**
     * Applies the same rules as setHighStreams to the low row: it is ignored once low buttons
     * exist, names that parse as integers get "k", and options and IDs are stored as given.
     */
    private void setLowStreams(String[] streams, int[] opt, int[] iDs){

        if ( (m_lowStreamButtons != null) )
            return;

        m_lowStreamNames = new String[streams.length];
        
        for (int i = 0; i < streams.length; i++){
            if (streams[i] != null){
                try{
                    Integer.decode(streams[i]).intValue(); // throws numberFormatException
                    
                    	m_lowStreamNames[i] = streams[i] + "k";
                }
                catch(NumberFormatException e){
                    m_lowStreamNames[i] = streams[i];
                }
            }
        }
        m_lowStreamOpt = opt;
        m_lowStreamIDs = iDs;
    }

    
    // Catcher (Action)
    //
    public void ZentefenAction(ZentefenEvent eventObj){

        // Without a WebBroadcast reference every click is ignored.
        if (m_wb == null)
            return;

        Object l_source = eventObj.getSource();
        
        // The download button is checked first, then each stream row in turn. The first match
        // forwards its call and returns.
        if (l_source == m_btnDownload){
            m_wb.selectDownload();
            return;
        }

        // check if this is one of the action buttons (online)
        if ( (m_lowStreamButtons != null) && (m_lowStreamIDs != null) ){
            // The button index equals the name index, so the ID at that same index is the stream
            // for the clicked button.
            for (int i = 0; i < m_lowStreamButtons.length; i++){
                if (l_source == m_lowStreamButtons[i]){
                    m_wb.selectStream(m_lowStreamIDs[i]);
                    return;
                }
            }
        }
        
	
        // A source matching no button in either row is ignored.
        if ( (m_highStreamButtons != null) && (m_highStreamIDs != null) ){
            for (int i = 0; i < m_highStreamButtons.length; i++){
                if (l_source == m_highStreamButtons[i]){
                    m_wb.selectStream(m_highStreamIDs[i]);
                    return;
                }
            }
            return;
        }

      				
    }
    
}
