/*
 * An AWT Canvas button that draws either images supplied by the caller or text rendered into
 * offscreen images, then picks one image per paint. The mouse-inside, focus, pressed, active and
 * enabled flags decide which image paint draws. For text buttons, paint creates images at the
 * component's size, and setTextButtons draws the text into them. A button-1 release inside the
 * button, or the Enter key, calls Clicked, which dispatches a ZentefenEvent back to this component
 * so processEvent can hand it to the registered listeners. setBounds and setVisible add repaint or
 * hide/show steps chosen by platform checks in TWebUtil.
 */
package com.zentefen.web002.WebUtil;

import java.awt.AWTEvent;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

/** Image or text button drawn on a <code>Canvas</code>. <p>
 * ToolTip can be added by calling to setToolTip(). <br>
 * Clicks are reported to the listeners added with addZentefenListener(). <p>
 */

public class TegButton extends Canvas
{
	/**
	 * Built once per class load; the seven-argument constructor uses Fnt_UrlLink for nUseLinkFont
	 * and Fnt_Arial13 otherwise, and the image constructors always use Fnt_Arial13.
	 */
	static public Font Fnt_Arial13 = new Font(TWebUtil.getDefaultFontName(),Font.BOLD , 13);
	static public Font Fnt_UrlLink = new Font(TWebUtil.getDefaultFontName(),Font.BOLD , 12);
	static public Font Fnt_Arial11 = new Font(TWebUtil.getDefaultFontName(), Font.BOLD , 11);

	/**
	 * Font type selectors for the seven-argument text constructor; any value other than
	 * nUseLinkFont gives the 13-point font.
	 */
	public static final int nUseDefaultFont = 0;
	public static final int nUseLinkFont    = 1;

	Font         m_Font;           // font to use in rendering text
	Image  		 m_bgImage = null;
	/**
	 * Background image and the point within it that lies under this button; setTextBtnImage copies
	 * that region behind the text.
	 */
	Point 		 m_bgPosition = null;

	boolean m_bMouseInside = false;
	boolean m_bHaveFocus = false;
	boolean m_bTextButton = false;
	boolean m_bIsPressed = false;
	boolean m_bUseHandCursor = false;
	/**
	 * Only has an effect when m_inactiveBG is set; see getActive.
	 */
	boolean m_bActive = true;

	/**
	 * Image buttons get these from the caller; for text buttons paint creates them at the
	 * component size and setTextButtons draws the text into them.
	 */
	Image         m_normalImg = null,      m_hotImg = null,        m_disabledImg = null;
	// text buttons (keep background)
	Image  		  m_normalImgInactive = null, m_hotImgInactive = null,m_disabledImgInactive = null;

    Image         m_focusImg = null;
	Image  		  m_pressedImg = null;
	/**
	 * Offscreen buffer reused while pressed; it is reallocated only when the component size
	 * changes.
	 */
	Image  		  m_pressedCompositeImg = null;
	String   m_buttonText  = "Load FAILED";
	Color    m_hotColor = Color.black,    m_normalColor = Color.black,  m_disabledColor = Color.black;
	/**
	 * Kept so ResetButtonColor can undo SetButtonColor; the image constructors leave these null.
	 */
	Color    m_initialHotColor, m_initialNormalColor, m_initialDisabledColor;

	Color 	 m_activeBG = null;
	Color    m_inactiveBG = null;

	boolean  m_bUnderLine = false;
	/**
	 * Cached by setTextButtons: m_textAscent is the text baseline y, and the width and height
	 * place the underline.
	 */
	int 	 m_TextWidth, m_TextHeight;
	int 	 m_textAscent;

	/**
	 * One tooltip shared by every button; each button passes its own text when the mouse enters.
	 */
	static ToolTip m_tooltip = new ToolTip();
	String  m_strToolTip = null;

	protected Vector TegButtonListeners = new Vector();

	/**
	 * Cache state: -1 not yet computed, 0 no problem, 1 problem; MacRefreshProblems fills it in on
	 * first use.
	 */
	private static int m_MacRefreshProblems = -1;

	public void removeZentefenListener(ZentefenListener l) {
		TegButtonListeners.removeElement(l);
	}
	public boolean getInFocus() {
		return m_bHaveFocus;
	}
	/**
	 * ZentefenEvents arrive here through dispatchEvent in Clicked; each listener runs in the order
	 * it was added, on the dispatching thread, while the Vector's lock is held, so add or remove
	 * calls from other threads wait until dispatch ends.
	 */
	protected void processEvent(AWTEvent e) {
		if (e instanceof ZentefenEvent)
		{
			synchronized(TegButtonListeners)
			{
				for (int i = 0; i < TegButtonListeners.size(); i++)
				{
					ZentefenListener L = (ZentefenListener) TegButtonListeners.elementAt(i);
					L.ZentefenAction((ZentefenEvent) e);
				}
			}
			// ZentefenEvents stop here and never reach Canvas processing.
			return;
		}
		super.processEvent(e);
	}
	/**
	 * Sets or clears the focus flag and repaints, so paint adds or drops the dotted focus frame.
	 */
	protected void processFocusEvent(FocusEvent fe)
	{
		switch (fe.getID())
		{
		case FocusEvent.FOCUS_GAINED:
			m_bHaveFocus = true;
			TWebUtil.paintMe(this);
			break;
		case FocusEvent.FOCUS_LOST:
			m_bHaveFocus = false;
			TWebUtil.paintMe(this);
			break;
		}
		super.processFocusEvent(fe);
	}

	/**
	 * Measured from Toolkit metrics for m_Font rather than from a Graphics, so it works before the
	 * first paint; used for the preferred size and for setBounds(x, y).
	 */
	public int getTextWidth()
	{
		return Toolkit.getDefaultToolkit().getFontMetrics(m_Font).stringWidth(m_buttonText);
	}
	/**
	 * Fills with bgColor, or clears when it is null, then copies the background slice, then draws
	 * the text and optional underline; the later steps paint over the earlier ones.
	 */
	void setTextBtnImage(Image btnImage, Color txtColor, Color bgColor)
	{
		Graphics g = btnImage.getGraphics();
		if (bgColor != null)
		{
			g.setColor(bgColor);
			g.fillRect(0,0, btnImage.getWidth(null),btnImage.getHeight(null));
		}
		else
		{
			g.clearRect(0,0, btnImage.getWidth(null),btnImage.getHeight(null));
		}
		g.setFont(m_Font);
		g.setColor(txtColor);
		if (m_bgImage != null && m_bgPosition != null)
		{
			int dx1 = 0, dx2 = 0, dy1 = 0, dy2 = 0;
			// The source rectangle is clamped to the background image. Example: position (50,10),
			// button 80x20, background 100x100 gives source x 50..100 and y 10..30. The
			// destination is always the full button, so the 50-pixel slice is stretched over 80
			// pixels.
			int sx1 = Math.max(Math.min(m_bgPosition.x, m_bgImage.getWidth(null)), 0);
			int sx2 = Math.max(Math.min(m_bgPosition.x + btnImage.getWidth(null), m_bgImage.getWidth(null)), 0);
			int sy1 = Math.max(Math.min(m_bgPosition.y, m_bgImage.getHeight(null)), 0);
			int sy2 = Math.max(Math.min(m_bgPosition.y + btnImage.getHeight(null), m_bgImage.getHeight(null)), 0);
			g.drawImage(m_bgImage, dx1, dy1, btnImage.getWidth(null), btnImage.getHeight(null),
				sx1, sy1, sx2, sy2, null);
		}
		// Text starts at x 0 with its baseline at the maximum ascent, so the tallest glyphs are
		// not cut off at the top.
		g.drawString(m_buttonText, 0, m_textAscent);
		if (m_bUnderLine)
		{
			// The underline sits on the last pixel row of the text height and spans the measured
			// text width.
			g.drawLine(0, m_TextHeight-1, m_TextWidth, m_TextHeight-1);
		}
	}
	/**
	 * Enter while focused acts as a click; the key event is still passed on to Canvas.
	 */
	protected void processKeyEvent(KeyEvent e)
	{
		switch(e.getID())
		{
		case KeyEvent.KEY_PRESSED:
			if (e.getKeyCode() == KeyEvent.VK_ENTER)
			{
				Clicked();
			}
			break;
		}
		super.processKeyEvent(e);
	}

	/**
	 * New colors show only after the text images are drawn again, through setFont, setText or a
	 * paint that recreates them.
	 */
	public void SetButtonColor(Color normalColor,Color hotColor ,Color disabledColor)
	{
		m_normalColor = normalColor;
		m_hotColor = hotColor;
		m_disabledColor = disabledColor;
	}

	public void setToolTip(String strToolTip)
	{
		m_strToolTip = strToolTip;
	}

	/**
	 * Returns without drawing until all three base images and the text exist; for text buttons
	 * that is after paint first creates the images. Metrics come from the hot image's Graphics.
	 */
	void setTextButtons()
	{
		if (m_hotImg == null || m_normalImg == null || m_disabledImg == null || m_buttonText == null)
			return;

		Graphics g = m_hotImg.getGraphics();
		g.setFont(m_Font);
		FontMetrics fm = g.getFontMetrics();
		if (fm == null)
			return;
		m_textAscent = fm.getMaxAscent();
		m_TextHeight = fm.getHeight();
		m_TextWidth  = fm.stringWidth(m_buttonText);
		setTextBtnImage(m_hotImg,m_hotColor, m_activeBG);
		setTextBtnImage(m_normalImg,m_normalColor, m_activeBG);
		setTextBtnImage(m_disabledImg, m_disabledColor, m_activeBG);

		// The inactive set is drawn only when an inactive background is set and paint has built
		// those images; paint, which may run on another thread, calls this again once it has.
		if (m_inactiveBG != null && m_hotImgInactive != null && m_normalImgInactive != null && m_disabledImgInactive != null)
		{
			setTextBtnImage(m_hotImgInactive,m_hotColor, m_inactiveBG);
			setTextBtnImage(m_normalImgInactive,m_normalColor, m_inactiveBG);
			setTextBtnImage(m_disabledImgInactive, m_disabledColor, m_inactiveBG);
		}
	}
	/**
	 * An unchanged rectangle returns early, so no hide/show or repaint happens. On MRJ without the
	 * Panther refresh, a visible button is hidden during the move and shown again. Sun VMs and the
	 * Panther refresh get an explicit repaint.
	 */
	public void setBounds(int x, int y, int width, int height)
	{
		if (getBounds() != null && getBounds().equals(new Rectangle(x, y, width, height)))
			return;

		boolean bMacOS = TWebUtil.isMRJ();
		boolean bIsVisible = super.isVisible();
		if (bMacOS && bIsVisible && !TWebUtil.pantherRefresh()) // hack
			super.setVisible(false);
		super.setBounds(x, y, width, height);
		if (bMacOS && bIsVisible && !TWebUtil.pantherRefresh())
			super.setVisible(bIsVisible);

		if (TWebUtil.isSunVM() || TWebUtil.pantherRefresh())
			repaint();
	}
	/**
	 * Null goes straight to Canvas; anything else passes through the four-argument overload so its
	 * platform steps apply.
	 */
	public void setBounds(Rectangle r)
	{
		if (r == null)
		{
			super.setBounds(r);
			return;
		}
		setBounds(r.x, r.y, r.width, r.height);
	}
	/**
	 * Text buttons are sized from font metrics; image buttons from the normal image, which is 0
	 * when there is none.
	 */
	public void setBounds(int x, int y)
	{
		if (m_bTextButton)
		{
			setBounds(x, y, getTextWidth(), getTextHeight());
			return;
		}
		setBounds(x, y, getWidth(), getHeigth());
	}
	public void setBounds(Point p)
	{
		if (p != null)
			setBounds(p.x, p.y);
	}
	/**
	 * Overrides Component.getWidth with the normal image's width, not the component's; it is 0
	 * with no image and -1 while the image's width is still unknown.
	 */
	public int getWidth()
	{
		if (m_normalImg != null)
			return m_normalImg.getWidth(null);
		return 0;
	}
	/**
	 * True only on MRJ when os.name does not start with "mac os x", compared case-insensitively;
	 * the answer is computed once and cached.
	 */
	public static boolean MacRefreshProblems()
	{
		if (m_MacRefreshProblems == -1)
		{
			String OS = System.getProperty("os.name");
			if (OS == null) OS = "";
			m_MacRefreshProblems = (TWebUtil.isMRJ() && !OS.toLowerCase().startsWith("mac os x")) ? 1 : 0;
		}
		if (m_MacRefreshProblems != 1)
			return false; //-1 - not init. 0 - No problem
		return true;
	}
	public void setButtonBG(Image img, Point bgPoint)
	{
		m_bgImage = img;
		m_bgPosition = bgPoint;
	}
	/**
	 * Inactive only when setActive(false) was called and an inactive background exists; without
	 * that background no inactive images are built, so the active set is used.
	 */
	public boolean getActive()
	{
		if (!m_bActive && m_inactiveBG != null)
			return false;
		return true;
	}
	public void setActive(boolean bActive)
	{
		m_bActive = bActive;
	}
	/**
	 * Takes part in focus traversal only when visible and of nonzero width and height.
	 */
	public boolean isFocusTraversable()
	{
		return (getSize().width != 0 && getSize().height != 0 && isVisible());
	}
	public int getTextHeight()
	{
		return Toolkit.getDefaultToolkit().getFontMetrics(m_Font).getHeight();
	}
	/**
	 * Delegates with the default font, then stores the backgrounds; paint uses m_inactiveBG to
	 * decide whether to build the inactive image set.
	 */
	public TegButton(String buttonText, Color normalColor, Color hotColor, Color disabledColor, boolean bUseHandCursor, boolean bUnderline, Color a_activeBG, Color a_inactiveBG)
	{
		this(buttonText, normalColor, hotColor, disabledColor, bUseHandCursor, bUnderline, nUseDefaultFont);
		m_activeBG = a_activeBG;
		m_inactiveBG = a_inactiveBG;
	}
	public TegButton(String buttonText, Color normalColor, Color hotColor, Color disabledColor, boolean bUseHandCursor, boolean bUnderline)
	{
		this(buttonText, normalColor, hotColor, disabledColor, bUseHandCursor, bUnderline, nUseDefaultFont);
	}
	/**
	 * Turning on focus, key and mouse events makes the process* overrides run without any
	 * listeners. No images exist yet; paint creates them at the laid-out size.
	 */
	public TegButton(String buttonText, Color normalColor, Color hotColor, Color disabledColor, boolean bUseHandCursor, boolean bUnderline, int FontType)
	{
		if (bUseHandCursor)
		{
			MouseChanger.setMouseChangerFor(this);
			MouseChanger.setCursor(this, TWebUtil.s_handCursor);
			m_bUseHandCursor = bUseHandCursor;
		}

		if (FontType == nUseLinkFont)
			m_Font = Fnt_UrlLink;
		else
			m_Font = Fnt_Arial13;
		m_buttonText = buttonText;
		m_initialHotColor = hotColor; m_hotColor = hotColor;
		m_initialNormalColor = normalColor; m_normalColor = normalColor;
		m_initialDisabledColor = disabledColor; m_disabledColor = disabledColor;
		m_bUnderLine = bUnderline;
		enableEvents(AWTEvent.FOCUS_EVENT_MASK | AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK);
		m_bTextButton = true;
	}
	/**
	 * TegButton constructor creates a button according to the images received as arguments. <br>
	 * The button should be added to the Panel as any other AWT object.
	 */
	public TegButton(Image normalImg, Image hotIimg,Image disabledImg,Image pressedImg, boolean bUseHandCursor)
	{
		// A null pressed image leaves none, so the pressed state draws as a plain button.
		this(normalImg, hotIimg,disabledImg, bUseHandCursor);
		if (pressedImg != null)
			m_pressedImg  = pressedImg;
	}
	public TegButton(Image normalImg, Image hotIimg,Image disabledImg, boolean bUseHandCursor)
	{
		// Images are stored as given and no pressed image is set.
		if (bUseHandCursor)
		{
			MouseChanger.setMouseChangerFor(this);
			MouseChanger.setCursor(this, TWebUtil.s_handCursor);
			m_bUseHandCursor = bUseHandCursor;
		}

		m_Font = Fnt_Arial13;
		m_normalImg    = normalImg;
		m_hotImg       = hotIimg;
		m_disabledImg  = disabledImg;
		enableEvents(AWTEvent.FOCUS_EVENT_MASK | AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK);
	}
	/**
	 * TegButton constructor creates a button according to the images received as a String argument indicating the image name. <br>
	 * The button should be added to the Panel as any other AWT object.
	 */
	public TegButton(String normalImage, String hotImage, String disabledImage,String pressedImage, boolean bUseHandCursor)
	{
		// Image names are turned into images by setImages, which reuses a loaded Image when two
		// names match.
		if (bUseHandCursor)
		{
			MouseChanger.setMouseChangerFor(this);
			MouseChanger.setCursor(this, TWebUtil.s_handCursor);
			m_bUseHandCursor = bUseHandCursor;
		}

		m_Font = Fnt_Arial13;
		setImages(normalImage, hotImage, disabledImage, pressedImage);
		enableEvents(AWTEvent.FOCUS_EVENT_MASK | AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK);
	}
	/**
	 * TegButton constructor creates a button according to the images received as a String argument indicating the image name. <br>
	 * The button should be added to the Panel as any other AWT object.
	 */
	public TegButton(String normalImage, String hotImage, String disabledImage, boolean bUseHandCursor)
	{
		if (bUseHandCursor)
		{
			MouseChanger.setMouseChangerFor(this);
			MouseChanger.setCursor(this, TWebUtil.s_handCursor);
			m_bUseHandCursor = bUseHandCursor;
		}
		m_Font = Fnt_Arial13;
		setImages(normalImage, hotImage, disabledImage, null);
		enableEvents(AWTEvent.FOCUS_EVENT_MASK | AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK);
	}
	/**
	 * Text buttons first rebuild their image sets when missing or resized and then redraw the
	 * text. Next the state picks an image: active or inactive set, then disabled, hot or normal.
	 * The pressed and focus overlays are then composed on top in that order.
	 */
	public void paint(Graphics g)
	{
		if (g == null)
			return;
		Dimension dim = getSize();
		if (dim == null)
			return;
		int nHeight = dim.height;
		int nWidth = dim.width;

		// A zero-sized component returns here, before any image is created.
		if (nHeight <= 0 || nWidth <= 0)
			return; // nothing to draw

		if (m_bTextButton)
		{
			boolean bRecreateBtns = false;
			// set normal back ground
			if (m_normalImg == null || m_normalImg.getWidth(null) != nWidth || m_normalImg.getHeight(null) != nHeight)
			{
				m_normalImg = createImage(nWidth, nHeight);
				TImgUtil.loadImage(m_normalImg,this);
				m_hotImg    = createImage(nWidth, nHeight);
				TImgUtil.loadImage(m_hotImg,this);
				m_disabledImg = createImage(nWidth, nHeight);
				TImgUtil.loadImage(m_disabledImg,this);
				bRecreateBtns = true;
			}
			if (m_inactiveBG != null)
			{
				if (m_normalImgInactive == null || m_normalImgInactive.getWidth(null) != nWidth || m_normalImgInactive.getHeight(null) != nHeight)
				{
					m_normalImgInactive = createImage(nWidth, nHeight);
					TImgUtil.loadImage(m_normalImgInactive,this);
					m_hotImgInactive    = createImage(nWidth, nHeight);
					TImgUtil.loadImage(m_hotImgInactive,this);
					m_disabledImgInactive = createImage(nWidth, nHeight);
					TImgUtil.loadImage(m_disabledImgInactive,this);
					bRecreateBtns = true;
				}
			}
			// Drawing is done here only after images were rebuilt; at other times the existing
			// images are reused as they are.
			if (bRecreateBtns)
				setTextButtons();
		}

		Image img = null;
		if (getActive())
		{
			if (isEnabled())
				img = m_bMouseInside ? m_hotImg : m_normalImg;
			else
				img = m_disabledImg;
		}
		else // In-Active
		{
			if (isEnabled())
				img = m_bMouseInside ? m_hotImgInactive : m_normalImgInactive;
			else
				img = m_disabledImgInactive;
		}

		// The chosen image is drawn 2 pixels right and down, then the pressed image is drawn at
		// the origin over it.
		if (isEnabled() && m_bIsPressed && m_pressedImg != null)
		{
			if (m_pressedCompositeImg == null || m_pressedCompositeImg.getWidth(null) != nWidth || m_pressedCompositeImg.getHeight(null) != nHeight)
			{
				m_pressedCompositeImg = createImage(nWidth, nHeight);
				TImgUtil.loadImage(m_pressedCompositeImg,this);
			}
			Graphics g2 = m_pressedCompositeImg.getGraphics();
			if (g2 != null)
			{
				g2.drawImage(img, 2, 2, null); // move 2 pixels right-down
				g2.drawImage(m_pressedImg, 0, 0, null); // normal position
				img = m_pressedCompositeImg;
			}
		}

		// Draws the current image scaled to size with a gray border, then white two-pixel dashes
		// every 4 pixels. On a width of 10, the top and bottom dashes cover x 2-3 and 6-7; the
		// side dashes start at y 0, 4, 8.
		if (m_bHaveFocus)
		{
			if (m_focusImg == null || m_focusImg.getWidth(null) != nWidth || m_focusImg.getHeight(null) != nHeight)
			{
				m_focusImg = createImage(nWidth, nHeight);
				TImgUtil.loadImage(m_focusImg,this);
			}
			Graphics g2 = m_focusImg.getGraphics();
			if (g2 != null)
			{
				g2.drawImage(img, 0, 0, getSize().width, getSize().height, null);
				g2.setColor(new Color(150, 150, 150));
				g2.drawRect(0, 0, nWidth-1, nHeight-1);
				g2.setColor(Color.white);
				for (int i = 2; i < nWidth; i += 4)
				{
					g2.drawLine(i, 0, i+1, 0);
					g2.drawLine(i, nHeight-1, i+1, nHeight-1);
				}
				for (int i = 0; i < nHeight; i += 4)
				{
					g2.drawLine(0, i, 0, i+1);
					g2.drawLine(nWidth-1, i, nWidth-1, i+1);
				}
				img = m_focusImg;
			}
		}
		// Drawn stretched to the current size, so an image button whose images differ from its
		// bounds is scaled.
		if (img != null)
			g.drawImage(img, 0, 0, getSize().width, getSize().height,null);

	}

	//--------------------------------------------------------------------------
	public void addZentefenListener(ZentefenListener l) {
		TegButtonListeners.addElement(l);
	}

	/**
	 * Enter shows the hot image and the tooltip. A button-1 release inside marks a click, and a
	 * release outside falls through to the exit handling. A press inside clears the focus flag,
	 * which removes the focus frame. Clicked runs after super, so mouse listeners are notified
	 * first.
	 */
	protected void processMouseEvent(MouseEvent e)
	{
		boolean processClick = false;
		switch (e.getID())
		{
		case MouseEvent.MOUSE_ENTERED:
			m_bMouseInside = true;
			m_tooltip.showToolTip(m_strToolTip,this, e.getPoint());
			TWebUtil.paintMe(this);
			if (m_bUseHandCursor && TWebUtil.getApplet() != null && TWebUtil.pantherRefresh())
				MouseChanger.setCursor(this, TWebUtil.s_handCursor);
			break;
		case MouseEvent.MOUSE_RELEASED:
			if (contains(e.getPoint()))
			{
				if ((e.getModifiers() & InputEvent.BUTTON1_MASK) == InputEvent.BUTTON1_MASK)
					processClick = true;
				break;
			}
			// released outside the button: handled as leaving it
		case MouseEvent.MOUSE_EXITED:
			m_bMouseInside = false;
			m_tooltip.hideToolTip();
			TWebUtil.paintMe(this);
			if (m_bUseHandCursor && TWebUtil.getApplet() != null && TWebUtil.pantherRefresh())
				MouseChanger.setCursor(this, TWebUtil.s_defaultCursor);
			break;
		case MouseEvent.MOUSE_PRESSED:
			if (contains(e.getPoint()))
			{
				if (m_bHaveFocus)
				{
					m_bHaveFocus = false;
					TWebUtil.paintMe(this);
					m_tooltip.hideToolTip();
				}
			}
			break;
		}
		super.processMouseEvent(e);
		if (processClick)
			Clicked();
	}
	
	/**
	 * On MRJ systems flagged by MacRefreshProblems the parent is painted at once; on Sun VMs this
	 * button is repainted.
	 */
	public void setVisible(boolean b)
	{
		super.setVisible(b);
		if (MacRefreshProblems())
		{
			Container parent = getParent();
			if (parent != null)
			{
				Graphics g = parent.getGraphics();
				if (g != null) {
					parent.paint(g);
				}
			}
		}
		if (TWebUtil.isSunVM()) {
			repaint();
		}
	}
	//--------------------------------------------------------------------------
	public int getButtonAscent()
	{
		if (m_bTextButton) {
			return Toolkit.getDefaultToolkit().getFontMetrics(m_Font).getAscent();
		}
		else
		{
			return getHeigth();
		}
	}
	/**
	 * Changes only the font used for text drawing, not the Component font, and redraws the text
	 * images if they already exist.
	 */
	public void setFont(Font f)
	{
		m_Font = f;
		setTextButtons();
	}
	public boolean getIsPressed()
	{
		return m_bIsPressed;
	}
	/**
	 * Repaints only when the state actually changes.
	 */
	public void setIsPressed(boolean bIsPressed)
	{
		if (m_bIsPressed == bIsPressed)
			return;
		m_bIsPressed = bIsPressed;
		TWebUtil.paintMe(this);
	}
	public int getHeigth()
	{
		if (m_normalImg != null)
			return m_normalImg.getHeight(null);
		return 0;
	}
	public Dimension getPreferredSize()
	{
		if (m_bTextButton)
		{
			return new Dimension(getTextWidth(), getTextHeight());
		}
		else
		{
			return new Dimension(getWidth(), getHeigth());
		}
	}
	/**
	 * Null or empty names keep the current image, and a name equal to an earlier one reuses that
	 * Image. For example, ("a","a","b",null) loads "a" once for both normal and hot, and loads "b"
	 * for disabled.
	 */
	public void setImages(String normalImage, String hotImage, String disabledImage,String pressedImage)
	{
		if (normalImage != null && normalImage.length() > 0)
			m_normalImg = TImgUtil.TGetImage(this, normalImage);
		if (hotImage != null && hotImage.length() > 0)
		{
			if (m_normalImg != null && hotImage.compareTo(normalImage) == 0) // if consists normal image don't load it
				m_hotImg = m_normalImg;
			else
				m_hotImg = TImgUtil.TGetImage(this, hotImage);
		}
		if (disabledImage != null && disabledImage.length() > 0)
		{
			if (m_normalImg != null && disabledImage.compareTo(normalImage) == 0) // if consists normal image don't load it
				m_disabledImg = m_normalImg;
			else if (m_hotImg != null && disabledImage.compareTo(hotImage) == 0)
				m_disabledImg = m_hotImg;
			else
				m_disabledImg = TImgUtil.TGetImage(this, disabledImage);
		}
		if (pressedImage != null && pressedImage.length() > 0)
		{
			if (m_normalImg != null && pressedImage.compareTo(normalImage) == 0)
				m_pressedImg = m_normalImg;
			else if (m_hotImg != null && pressedImage.compareTo(hotImage) == 0)
				m_pressedImg = m_hotImg;
			else if (m_disabledImg != null && pressedImage.compareTo(disabledImage) == 0)
				m_pressedImg = m_disabledImg;
			else
				m_pressedImg = TImgUtil.TGetImage(this, pressedImage);
		}
	}

	/**
	 * The colors are used the next time the text images are drawn; nothing is redrawn here.
	 */
	public void setBGColors(Color activeBG, Color inactiveBG)
	{
		m_activeBG = activeBG;
		m_inactiveBG = inactiveBG;
	}
	public void removeAllZentefenListeners() {
		TegButtonListeners.removeAllElements();
	}

	/**
	 * dispatchEvent runs synchronously on the caller's thread and reaches processEvent, which
	 * calls the listeners with event id 2001.
	 */
	void Clicked() {
		dispatchEvent(new ZentefenEvent(TegButton.this, 2001));
	}

	/**
	 * No-op when the state is unchanged; the hand cursor is set only when enabling a button built
	 * with bUseHandCursor.
	 */
	public void setEnabled(boolean b)
	{
		if (isEnabled() == b)
			return;
		super.setEnabled(b);
		if (b && m_bUseHandCursor)
			setCursor(TWebUtil.s_handCursor);
		else
			setCursor(TWebUtil.s_defaultCursor);
		repaint();
	}

	/**
	 * Restores the constructor colors; the images change only when they are next drawn.
	 */
	public void ResetButtonColor() {
		m_normalColor = m_initialNormalColor;
		m_hotColor = m_initialHotColor;
		m_disabledColor = m_initialDisabledColor;
	}
	public synchronized String getText() {
		return m_buttonText;
	}
	/**
	 * Redraws into the existing images without resizing, so longer text is cut off until the
	 * caller sets new bounds.
	 */
	public synchronized void setText(String s) {
		m_buttonText = s;
		setTextButtons();
		TWebUtil.paintMe(this);
	}
}
