/*
 * Draws and runs a draggable message panel with a title strip, word-wrapped body text and one OK
 * button. show wraps the message into rows in m_strVector, sizes and centers the panel inside
 * parentSize, and sets m_bChanged. paint then rebuilds an off-screen image with paintMessageBox
 * and paintButton, places the OK button over it and draws the title and rows. showModal holds its
 * caller on m_modalLock until ZentefenAction, which runs because the box is registered as the OK
 * button's listener, clears m_tModal and notifies. Enter is routed to the button, and a drag that
 * starts in the title strip moves the panel.
 */
package com.zentefen.web002.WebUpdate;

import com.zentefen.web002.WebUtil.GradientStripe;
import com.zentefen.web002.WebUtil.TImgUtil;
import com.zentefen.web002.WebUtil.TWebUtil;
import com.zentefen.web002.WebUtil.TegButton;
import com.zentefen.web002.WebUtil.ZentefenEvent;
import com.zentefen.web002.WebUtil.ZentefenListener;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.StringTokenizer;
import java.util.Vector;

public class TMessageBox2 extends Panel implements ZentefenListener,
		MouseListener, MouseMotionListener, KeyListener {
	/**
	 * Vertical gap in pixels between wrapped body rows, used both when drawing rows and when show
	 * computes the box height.
	 */
	static final int ROW_SPACE = 5;

	/**
	 * Width is the left text inset and the side padding around the wrap width; height is the gap
	 * under the title strip and part of the box height.
	 */
	Dimension Margins = new Dimension(10, 10);

	/**
	 * Max ascent of MSG_FONT, measured in the constructor; each body row advances by this plus
	 * ROW_SPACE.
	 */
	int m_rowHeight = 0;

	/**
	 * Ascent of TITLE_FONT, used to center the title baseline in the TITLE_HEIGHT strip.
	 */
	int m_titleHeight = 0;

	static final String MSG_BUTTON_IMG_NAME = TWebUtil.GetImagesLocation(true)
			+ "msgButton.png";

	/**
	 * Shared by all boxes; loaded by the first paintButton call and reused after that.
	 */
	static Image m_buttonWallpaper = null;

	TegButton m_btnOK;

	/**
	 * Wrapped body rows built by show; each row ends with a trailing space.
	 */
	Vector m_strVector = new Vector();

	/**
	 * Thread held in showModal, or null when no caller waits; ZentefenAction clears it under
	 * m_modalLock.
	 */
	Thread m_tModal = null;

	private final Object m_modalLock = new Object();

	String m_sTitle = null;

	/**
	 * Tells paint to rebuild the off-screen image; set by the constructor, setTitle and show.
	 */
	boolean m_bChanged = false;

	static Color LINE_COLOR = new Color(0x49, 0x6a, 0x71);

	static Color TITLE_COLOR_UP = new Color(0x67, 0xb1, 0xb4);

	static Color TITLE_COLOR_DOWN = new Color(0x94, 0xcb, 0xce);

	static Color TITLE_COLOR_LINE = new Color(0x4a, 0x97, 0x9d);

	static Color BODY_COLOR_UP = new Color(0xbf, 0xc8, 0xc7);

	static Color BODY_COLOR_DOWN = new Color(0x99, 0x9f, 0x9f);

	static Color BODY_COLOR_LINE = new Color(0x7b, 0x81, 0x81);

	/**
	 * Title strip height in pixels; it is also the drag zone in mousePressed and the y of the line
	 * under the title.
	 */
	static int TITLE_HEIGHT = 22;

	/**
	 * Height of the thin gradient bands at the top of the title and at the top and bottom of the
	 * body.
	 */
	static int DECORATION_HEIGHT = 3;

	static Color TITLE_TEXT_COLOR = new Color(0, 70, 70);

	static Color BODY_TEXT_COLOR = Color.black;

	static Font BUTTON_FONT = new Font(TWebUtil.getDefaultFontName(), Font.BOLD,
			10);

	static Font MSG_FONT = BUTTON_FONT;

	static Font TITLE_FONT = new Font(TWebUtil.getDefaultFontName(), Font.BOLD,
			11);

	/**
	 * Padding around the OK button in paint: twice this on left and right, once on top and bottom.
	 */
	static int BUTTON_DECORATION = 4;

	static int BUTTON_RIGHT_DIST = 15;

	static int BUTTON_BOTTOM_DIST = 15;

	/**
	 * Draws the cached button image stretched to buttonRect, then a one-pixel border inside it. A
	 * scaled copy is made only when the rect size differs from the image size, so a 60x20 image
	 * drawn into a 76x28 rect is rescaled on every call.
	 */
	public static void paintButton(Graphics g, Rectangle buttonRect,
			Component ob) {
		if (m_buttonWallpaper == null) {
			m_buttonWallpaper = TImgUtil
					.TGetImage(ob, MSG_BUTTON_IMG_NAME);
		}
		Image scrImg = m_buttonWallpaper;
		if (buttonRect.width != scrImg.getWidth(null)
				|| buttonRect.height != scrImg.getHeight(null))
			scrImg = m_buttonWallpaper.getScaledInstance(buttonRect.width,
					buttonRect.height, Image.SCALE_SMOOTH);

		g.drawImage(scrImg, buttonRect.x, buttonRect.y, null);

		// Width-1 and height-1 keep the right and bottom border lines inside the rect.
		g.setColor(LINE_COLOR);
		g.drawRect(buttonRect.x, buttonRect.y, buttonRect.width - 1,
				buttonRect.height - 1);
	}

	/**
	 * Off-screen buffer that paint draws into and then copies to the screen.
	 */
	Image m_memImage = null;

	/**
	 * Press point inside the panel when the press fell in the title strip; null means no drag, and
	 * mouseReleased resets it.
	 */
	Dimension m_difference = null;

	/**
	 * Drag events since the last press; only every tenth one moves the panel.
	 */
	long m_mouseDrags = 0;

	public void mouseClicked(MouseEvent e) {

	}

	public void mousePressed(MouseEvent e) {
		Point p = e.getPoint();
		m_mouseDrags = 0;
		if (p.y <= TITLE_HEIGHT)
			m_difference = new Dimension(p.x, p.y);
	}

	public void mouseDragged(MouseEvent e) {
		m_mouseDrags++;
		// Moves the panel by the pointer's offset from the press point, so the grabbed spot stays
		// under the pointer: pressed at (40,10) and dragged to (55,12), the panel shifts 15 right
		// and 2 down.
		if (m_difference != null && (m_mouseDrags % 10) == 0) {
			Point p = e.getPoint();
			setLocation(getLocation().x + p.x - m_difference.width,
					getLocation().y + p.y - m_difference.height);
		}
	}

	/**
	 * Returns the pixel width of the widest whitespace-separated word in MSG_FONT, or 0 for a
	 * message with no words; show uses it so a word wider than the default wrap width still fits
	 * on one row.
	 */
	private int getMaxTokenWidth(String msg) {
		FontMetrics fm = getToolkit().getFontMetrics(MSG_FONT);
		StringTokenizer t = new StringTokenizer(msg);
		int width = 0;
		while (t.hasMoreTokens()) {
			try {
				String token = t.nextToken();
				int tmpWidth = fm.stringWidth(token);
				if (tmpWidth > width)
					width = tmpWidth;
			} catch (java.util.NoSuchElementException e) {
				break;
			}
		}
		return width;
	}

	/**
	 * Uses a null layout so paint can place the OK button by hand, and measures the font ascents
	 * before any paint or show needs them.
	 */
	public TMessageBox2(String title) {
		m_sTitle = title;
		setLayout(null);
		setBackground(java.awt.Color.lightGray);
		m_btnOK = new TegButton("OK", Color.black, null, null, true, false);
		m_btnOK.setFont(BUTTON_FONT);
		add(m_btnOK);
		m_btnOK.addZentefenListener(this);
		m_bChanged = true;
		m_rowHeight = getToolkit().getFontMetrics(MSG_FONT).getMaxAscent();
		m_titleHeight = getToolkit().getFontMetrics(TITLE_FONT).getAscent();
		// The panel listens to its own events to handle title dragging and the Enter key.
		enableEvents(AWTEvent.MOUSE_EVENT_MASK
				| AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.KEY_EVENT_MASK);
		addMouseListener(this);
		addMouseMotionListener(this);
		addKeyListener(this);
	}

	public void mouseReleased(MouseEvent e) {
		m_difference = null;
	}

	public void mouseMoved(MouseEvent e) {

	}

	public void mouseEntered(MouseEvent e) {

	}

	public void mouseExited(MouseEvent e) {

	}

	public void keyTyped(KeyEvent e) {

	}

	public void keyPressed(KeyEvent e) {
		// Enter becomes a synthetic button-1 mouse release dispatched to the OK button, so it
		// takes the same path as a mouse release on the button.
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			m_btnOK.dispatchEvent(new MouseEvent(m_btnOK, MouseEvent.MOUSE_RELEASED,
					System.currentTimeMillis(), MouseEvent.BUTTON1_MASK, 0, 0,
					1, false));
		}
	}

	public void keyReleased(KeyEvent e) {

	}

	/**
	 * Rebuilds the buffer only when m_bChanged is set or the panel size changed, then copies the
	 * buffer to g. The button rect is the button's preferred size plus padding, anchored to the
	 * bottom-right corner; the button sits inside the padding and uses the buffer as its
	 * background.
	 */
	public void paint(Graphics g) {
		Dimension size = getSize();
		Graphics memGraphics = null;
		if (m_bChanged || m_memImage == null
				|| m_memImage.getWidth(null) != size.width
				|| m_memImage.getHeight(null) != size.height) {
			m_memImage = createImage(size.width, size.height);
			TImgUtil.loadImage(m_memImage, this);
			if (m_memImage != null && (memGraphics = m_memImage.getGraphics()) != null) {
				paintMessageBox(memGraphics, new Rectangle(0, 0, size.width,
						size.height));
				int wButton = m_btnOK.getPreferredSize().width;
				int hButton = m_btnOK.getPreferredSize().height;

				// Example: a 30x14 button in a 270x120 box gives x = 270-15-30-16 = 209, y =
				// 120-15-14-8 = 83, size 46x22, and the button itself lands at (217,87).
				Rectangle r = new Rectangle(size.width - BUTTON_RIGHT_DIST
						- wButton - 4 * BUTTON_DECORATION, size.height
						- BUTTON_BOTTOM_DIST - hButton - 2 * BUTTON_DECORATION,
						wButton + 4 * BUTTON_DECORATION, hButton + 2
								* BUTTON_DECORATION);
				TMessageBox2.paintButton(memGraphics, r, this);
				Point buttonPos = new Point(r.x + 2 * BUTTON_DECORATION, r.y
						+ BUTTON_DECORATION);
				m_btnOK.setButtonBG(m_memImage, buttonPos);
				m_btnOK.setBounds(buttonPos);
				m_btnOK.repaint();

				memGraphics.setFont(TITLE_FONT);
				memGraphics.setColor(TITLE_TEXT_COLOR);
				// Centers the title ascent in the strip: with ascent 11 the baseline is
				// (22-11)/2+11 = 16.
				memGraphics.drawString(m_sTitle, Margins.width,
						(TITLE_HEIGHT - m_titleHeight) / 2 + m_titleHeight);

				memGraphics.setFont(MSG_FONT);
				memGraphics.setColor(BODY_TEXT_COLOR);
				// The first baseline is one row height below the margin under the title; each
				// later row is ROW_SPACE+m_rowHeight lower.
				int y = TITLE_HEIGHT + Margins.height + m_rowHeight;
				for (int i = 0; i < m_strVector.size(); i++) {
					memGraphics.drawString((String) m_strVector.elementAt(i),
							Margins.width, y);
					y += ROW_SPACE + m_rowHeight;
				}
			}
		}
		g.drawImage(m_memImage, 0, 0, null);
		if (memGraphics != null)
			memGraphics.finalize();
		if (m_memImage != null)
			m_memImage.flush();
	}

	/**
	 * Only marks the image stale; the new title appears on the next paint.
	 */
	public void setTitle(String title) {
		m_sTitle = title;
		m_bChanged = true;
	}

	/**
	 * Wraps msg, sizes and centers the panel, then shows it and requests focus so Enter reaches
	 * keyPressed. Returns without change when getGraphics yields null, which AWT does while the
	 * panel is not displayable.
	 */
	public void show(String msg, Dimension parentSize) {
		Graphics g = getGraphics();
		if (g == null)
			return;
		g.dispose();
		if (!TWebUtil.pantherRefresh())
			setVisible(false);
		FontMetrics fm = getToolkit().getFontMetrics(MSG_FONT);
		m_strVector.removeAllElements();
		StringTokenizer t = new StringTokenizer(msg);
		// The wrap width is at least 270 minus both margins (250 with 10-pixel margins) and is
		// widened to the longest single word.
		int maxWidth = Math.max(270 - 2 * Margins.width,
				getMaxTokenWidth(msg));
		String row = "";
		while (t.hasMoreTokens()) {
			try {
				String token = t.nextToken();
				// A word joins the row when the row is empty or row plus word stays under
				// maxWidth; otherwise the row is stored and the word starts the next one. An empty
				// row always takes the word, so every row holds at least one word.
				if (row.length() == 0 || fm.stringWidth(row + token) < maxWidth)
					row += token + " ";
				else {
					m_strVector.addElement(row);
					row = token + " ";
				}
			} catch (java.util.NoSuchElementException e) {
				break;
			}
		}
		if (row.compareTo("") != 0)
			m_strVector.addElement(row);
		// Title strip, three margins, 20 pixels for the button area and one row step per line:
		// three rows with ascent 12 give 22+30+20+3*17 = 123.
		int boxHeight = TITLE_HEIGHT + 3 * Margins.height + 20 + m_strVector.size()
				* (ROW_SPACE + m_rowHeight);
		// Panel width is maxWidth plus both margins, centered in parentSize on both axes.
		setBounds((parentSize.width - maxWidth - 2 * Margins.width) / 2,
				(parentSize.height - boxHeight) / 2, maxWidth + 2
						* Margins.width, boxHeight);

		m_bChanged = true;
		setVisible(true);
		if (TWebUtil.isMRJ() || TWebUtil.pantherRefresh())
			repaint();
		requestFocus();
	}

	/**
	 * Paints the frame as stacked gradient bands one pixel apart: a thin band and the rest of the
	 * title strip, then a thin band, the body and a thin bottom band, followed by separator lines
	 * and an outer border. Returns at once when g or boxRect is null.
	 */
	public static void paintMessageBox(Graphics g, Rectangle boxRect) {
		if (g == null || boxRect == null)
			return;

		GradientStripe gs = new GradientStripe(TITLE_COLOR_LINE,
				TITLE_COLOR_DOWN, false);
		Rectangle gradRect = new Rectangle(boxRect.x + 1, boxRect.y + 1,
				boxRect.width - 2, DECORATION_HEIGHT);
		gs.paint(g, gradRect);
		gradRect.setBounds(gradRect.x, gradRect.y + gradRect.height + 1,
				gradRect.width, TITLE_HEIGHT - DECORATION_HEIGHT - 2);
		gs.paint(g, gradRect);

		gs.setColors(BODY_COLOR_LINE, BODY_COLOR_DOWN);
		gradRect.setBounds(gradRect.x, gradRect.y + gradRect.height + 1,
				gradRect.width, DECORATION_HEIGHT);
		gs.paint(g, gradRect);
		gs.setColors(BODY_COLOR_UP, BODY_COLOR_DOWN);
		gradRect.setBounds(gradRect.x, gradRect.y + gradRect.height + 1,
				gradRect.width, boxRect.height - TITLE_HEIGHT
						- DECORATION_HEIGHT * 2 - 3);
		gs.paint(g, gradRect);
		gs.setColors(BODY_COLOR_DOWN, BODY_COLOR_LINE);
		gradRect.setBounds(gradRect.x, gradRect.y + gradRect.height + 1,
				gradRect.width, DECORATION_HEIGHT);
		gs.paint(g, gradRect);

		g.setColor(BODY_COLOR_LINE);
		g.drawLine(boxRect.x + 1, boxRect.y + boxRect.height
				- DECORATION_HEIGHT - 2, boxRect.x + boxRect.width + 1,
				boxRect.y + boxRect.height - DECORATION_HEIGHT - 2);

		g.setColor(LINE_COLOR);
		g.drawLine(boxRect.x + 1, boxRect.y + TITLE_HEIGHT, boxRect.x
				+ boxRect.width + 1, boxRect.y + TITLE_HEIGHT);
		g.setColor(LINE_COLOR);
		g.drawRect(boxRect.x, boxRect.y, boxRect.width - 1, boxRect.height - 1);
	}

	/**
	 * Shows the box, then holds the calling thread until ZentefenAction reports that OK was
	 * pressed.
	 */
	public void showModal(String msg, Dimension parentSize) {
		// m_tModal is set before show, so an OK press during or right after show clears it and the
		// wait loop then sees null.
		m_tModal = Thread.currentThread();
		show(msg, parentSize);
		synchronized (m_modalLock) {
			// Re-checks m_tModal after each wake-up, so a spurious wakeup does not end the wait;
			// on interrupt the flag is restored and the method returns while the box stays shown.
			while (m_tModal != null) {
				try {
					m_modalLock.wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}

	/**
	 * OK was pressed. Releases any thread held in showModal, then hides the box by setting
	 * zero bounds.
	 */
	public void ZentefenAction(ZentefenEvent evt) {
		synchronized (m_modalLock) {
			m_tModal = null;
			m_modalLock.notifyAll();
		}
		// Zero bounds hide the box without setVisible(false); the next show sets new bounds and
		// visibility.
		setBounds(0, 0, 0, 0);

	}// end ZentefenAction
}
