package com.zentefen.web002.WebUpdate;

import com.zentefen.web002.WebUtil.BackgroundFile;
import com.zentefen.web002.WebUtil.BookmarkInfo;
import com.zentefen.web002.WebUtil.PalettizedPixelArray;
import com.zentefen.web002.WebUtil.RleFile;
import com.zentefen.web002.WebUtil.SCInputStream;
import com.zentefen.web002.WebUtil.TDebugOut;
import com.zentefen.web002.WebUtil.TImgUtil;
import com.zentefen.web002.WebUtil.TWebUtil;
import com.zentefen.web002.WebUtil.ZentefenEvent;
import com.zentefen.web002.WebUtil.ZentefenListener;

import java.awt.AWTEvent;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Canvas showing one slide thumbnail: a white border, the slide image, an optional keyframe
 * overlay and a zoom icon in the top-left corner. A press inside it is dispatched as a
 * ZentefenEvent with id 2000.
 */
public class TThumbnail extends Canvas implements  MouseListener {



// Location of the zoom icon image
static final String IMG_ZOOM_ICON = TWebUtil.GetImagesLocation(true) + "zoomicon.png";

static final int THUMBNAIL_WIDTH  = 128;
static final int THUMBNAIL_HIGTH  = 96;
static final int BRD_W = 4;
static final int ZOOM_W = 18;

// Status inforation
boolean m_bMouseOnZoom = false;
boolean m_bMouseInside = false;

boolean m_bSelected = false;

Image m_img = null;

// The keyframe image
Image m_imgKF = null;

// A memory copy of the image
Image m_memImg = null;


// The option to zoom in
static Image g_imgZoom = null;

// Slide informatin
BookmarkInfo m_bi = null;			// The slide bookmark information
int m_iBmIdx;					// The slide index number

// if using Chashes for images
boolean UseCash = true;

// The applet listener
ZentefenListener	m_listener = null;

// Sends events back to the parent
protected void processEvent(AWTEvent e) {
    // ZentefenEvents go only to the single registered listener and are dropped when none is set;
    // every other event takes the normal AWT path.
    if (e instanceof ZentefenEvent) {
	if (m_listener != null)
	    m_listener.ZentefenAction((ZentefenEvent)e);
    } else
	super.processEvent(e);
}

public void mouseClicked(MouseEvent e) {
}
public void mousePressed(MouseEvent e) {
}

public TThumbnail(boolean UseCash) {
    setCursor(TWebUtil.s_handCursor); 

    // This listener is registered only when pantherRefresh() is true; its enter and exit methods
    // just switch the applet cursor.
    if (TWebUtil.pantherRefresh())
		addMouseListener(this);

    // enable Compoenet events
    enableEvents(AWTEvent.KEY_EVENT_MASK |
		 AWTEvent.MOUSE_EVENT_MASK |
		 AWTEvent.MOUSE_MOTION_EVENT_MASK);
    setUseCashes(UseCash);


}

public void mouseReleased(MouseEvent e) {
}

// Sets the Bookmark information used to load thumbnails
public void loadSlide(BookmarkInfo bi, int iBmIdx, WebUpdate applet, URL url)
{
    TDebugOut.println(3, "Load thumbnail");

    if (bi == null)
	return;

    // Put the bookmark into member
    m_bi = bi;

    // Put the thumbnail index into member
    m_iBmIdx = iBmIdx;

    // load the actual file
    String strHead = TWebUtil.GetCurThumbnailsDir(url) + "Slide";
    // Any IOException ends loading silently; the thumbnail is still repainted with whatever images
    // were loaded.
    try {
	String strImgTemp = strHead + bi.AS.backgroundIndex;
	String strImg;
	// imageType 1 selects the JPG file, 2 the PNG file, and any other value the GIF file.
	if (bi.AS.imageType() == 1 ) 
	    strImg = strImgTemp+BackgroundFile.EXT_DOT_JPG_FILE;
	else if (bi.AS.imageType() == 2 ) 
	    strImg = strImgTemp+BackgroundFile.EXT_DOT_PNG_FILE;
	else 
	    strImg = strImgTemp+BackgroundFile.EXT_DOT_GIF_FILE;

	m_img = TImgUtil.loadImage(getImage(applet, strImg), this);

	// Load the key frame
	// Only do the KeyFrame calculation if it's the first capture index.
	// if it's not, don't set it so it won't get painted by the thumbnail.
	if (bi.AS.captureIndex == 0)
	{
	    InputStream inStream = RleFile.openFile(applet, url, bi.scIndex, 3, false);
	    // convert the inStream to block read
	    ByteArrayInputStream blockInStream;
	    try {
		blockInStream =  new ByteArrayInputStream(TWebUtil.readFully(inStream));
	    } finally {
		inStream.close();
	    }
	    SCInputStream scIn = new SCInputStream(blockInStream);
	    // 128x96 matches THUMBNAIL_WIDTH by THUMBNAIL_HIGTH, so the keyframe lines up with the
	    // slide image.
	    PalettizedPixelArray ppa = new PalettizedPixelArray(applet, 128, 96);

	    // Clear the image
	    ppa.clearPixels();
	    RleFile.mergeFile(scIn, ppa);
	    m_imgKF = ppa.CreateImg();    
	    scIn.close();
	}
    } catch (IOException e) {
    }

    //load the zoon option if it is not already loaded
    if(g_imgZoom == null)
	loadZoomicon();

    TWebUtil.paintMe(this);
}

// Return the thumbnail index number
public int getThumbnailIndex()
{
    return m_iBmIdx;
}


// Retrun the binary information that's part of class
public BookmarkInfo getBookmarkInfo()
{
    return m_bi;
}

//  Compnonet relates methods:
// ----------------------------------------------
public void paint(Graphics D) {
// In the paint method, we paint into a memory image and then copy it to the screen

    if (D == null)
	return;

    // Get the current size of the thumbnal
    Dimension d = getSize();

    // Save the size, it might get changed while we paint
    int curWidth = d.width;;
    int curHeight = d.height;

    // A zero-sized component cannot back an offscreen image.
    if(curHeight == 0 || curWidth == 0)
	return;

    // Create memory image if there isn't one yet
    if(m_memImg == null)
    {
	// The buffer is created once at the first nonzero size and reused on every later paint.
	m_memImg = createImage(curWidth, curHeight);
	if(m_memImg == null)
	    return;

	TImgUtil.loadImage(m_memImg,this);
    }

    // Get the graphics context of the memory image


    Graphics g = m_memImg.getGraphics();
    if(g == null)
	return;

    // Selection wins over hover: black when selected, yellow under the pointer, white otherwise.
    g.setColor(m_bSelected ? Color.black : m_bMouseInside ? Color.yellow : Color.white);

    g.fillRoundRect(0,0, curWidth, curHeight, 6,6);
    g.setColor(Color.black);

    // (curWidth-1, curHeight-1) so the lines would appear on the canvas fully
    g.drawRoundRect(0,0, curWidth-1, curHeight-1, 6,6);
    // At the preferred 136x104 size this frame spans pixels 3..132 by 3..100, one pixel outside
    // the 128x96 image drawn at (4,4).
    g.drawRect(BRD_W-1, BRD_W-1, curWidth-1-6,curHeight-1-6);

    if(m_img != null)
    {
	g.drawImage(m_img,BRD_W, BRD_W, Color.white, null);
    }
    else
    {
	g.setColor(Color.white);
	g.clearRect(BRD_W,BRD_W,d.width-(2*BRD_W),d.height-(2*BRD_W));
    }

    // If keyframe is not null then draw it too
    if(m_imgKF != null)
    {
	// No background colour is given here, so transparent keyframe pixels let the slide image show
	// through.
	g.drawImage(m_imgKF, BRD_W, BRD_W, null, null);
    }

    if(g_imgZoom != null)
    {
	Color bckgrnd = m_bMouseInside && m_bMouseOnZoom ? Color.yellow : Color.white;
	// The icon covers the ZOOM_W square at the origin; its background turns yellow only while the
	// pointer is over that square.
	g.drawImage(g_imgZoom,0,0, bckgrnd, null);
    }

    g.dispose();

    // Copy the memory image into the screen
    D.drawImage(m_memImg,0, 0,null);
}

protected void processMouseEvent(MouseEvent e)
{
    switch (e.getID()) {
    case MouseEvent.MOUSE_PRESSED:
	// The flag tells the listener whether the press landed on the zoom area or on the rest of the
	// thumbnail.
	if (contains(e.getPoint()))
	    dispatchEvent(new ZentefenEvent(this,
					   2000,
					   m_iBmIdx, m_bMouseOnZoom));
	break;
    case MouseEvent.MOUSE_ENTERED: 
	m_bMouseInside = true;  
	TWebUtil.paintMe(this);
	break;
    case MouseEvent.MOUSE_EXITED: 
	m_bMouseInside = false; 
	TWebUtil.paintMe(this);
	break;
    }
    
    // Always passed on, so registered MouseListeners still receive these events.
    super.processMouseEvent(e);
}

// Loads the Zoom iconic
// Modifies:	g_imgZoom
void loadZoomicon()
{
    g_imgZoom = TImgUtil.TGetImage(this,IMG_ZOOM_ICON);
}

public void select(boolean bSelect) {
    m_bSelected = bSelect;
    TWebUtil.paintMe(this);
}

protected void processMouseMotionEvent(MouseEvent e)
{
    switch (e.getID()) 
    {
	case MouseEvent.MOUSE_MOVED: 
	{
	    // The zoom hot area is the top-left 18x18 pixel square.
	    boolean b = e.getX() < ZOOM_W && e.getY() < ZOOM_W;
	    // Repaint only when the pointer crosses the zoom-area boundary, not on every move.
	    if (b != m_bMouseOnZoom) {
		m_bMouseOnZoom = b;
		TWebUtil.paintMe(this);
	    }
	    break;
	}
    }
   
    super.processMouseMotionEvent(e);
}

// Called by the system when the mouse enters
public void mouseEntered(MouseEvent e)
{
    TWebUtil.getApplet().setCursor(TWebUtil.s_handCursor);
}

// Called by the system when the mouse exits
public void mouseExited(MouseEvent e)
{
    TWebUtil.getApplet().setCursor(TWebUtil.s_defaultCursor);
}

/**
 * Only one listener is kept; a second call replaces the first.
 */
public synchronized void addTegriyListener(ZentefenListener l) {
    m_listener = l;
}
// ----------------------------------------------

// whether to use caches for images or not
public void setUseCashes(boolean bUse)
{
    UseCash = bUse;
}

// return back the default size
public static Dimension getPrefSize() {
    // 128 + 2*4 = 136 wide, 96 + 2*4 = 104 high.
    return new Dimension(THUMBNAIL_WIDTH + 2*BRD_W, THUMBNAIL_HIGTH + 2*BRD_W);
}

// if UseCash is defined, then get the image from cash, otherwise don't
Image getImage(WebUpdate applet, String strImg)
{
    return TImgUtil.getImage(applet.getCodeBase(), strImg, UseCash, applet);
}

// Set the mouse status
public void setMouseInside(boolean bMouseInside)
{
    m_bMouseInside = bMouseInside;
}



// Load the thumbnail according to the thumbnail index number
public void loadThumbnail(int iThumbnailIndex, int iBmIdx, WebUpdate applet)
{
    // Unlike loadSlide, this leaves m_bi and m_imgKF as they were. The image is tried as PNG, then
    // JPG, then GIF.
    m_iBmIdx = iBmIdx;

    String strHead = TWebUtil.GetCurThumbnailsDir(applet.getCodeBase()) + "Slide" + iThumbnailIndex;

    // Try to load as PNG
    m_img = TImgUtil.loadImage(getImage(applet, strHead + BackgroundFile.EXT_DOT_PNG_FILE), this);

    // If one wasn't loaded then try as JPG
    if (m_img == null)
	m_img = TImgUtil.loadImage(getImage(applet, strHead + BackgroundFile.EXT_DOT_JPG_FILE), this);

    // if one wasn't loaded then try as GIF
    if (m_img == null)
	m_img = TImgUtil.loadImage(getImage(applet, strHead + BackgroundFile.EXT_DOT_GIF_FILE), this);

    //load the zoon option if it is not already loaded
    if(g_imgZoom == null)
	loadZoomicon();

    TWebUtil.paintMe(this);
}


}
