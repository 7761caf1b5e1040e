package com.zentefen.web002.WebUtil;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

/**
 * This class represents a Tablist panel of one or more TegPanel elements. 
 */

public class Tablist extends Panel implements ZentefenListener, MouseListener, MouseMotionListener
{
	/**
	 * These seven vectors run in parallel: addPanel appends to all of them together, so index i in
	 * each refers to the same page.
	 */
	private Vector 	m_pages = new Vector(); 			/// a vector of TegPanel references of Tabs pages
	private Vector 	m_buttons = new Vector();		/// a vector of TegButton objects (tab buttons)
	private Vector 	m_ids = new Vector();			/// a vector of ID strings (one for each TegPanel reference added)
	private Vector 	m_activeColors = new Vector();	/// vector of Color references, for active panels
	private Vector 	m_inactiveColors = new Vector();/// vector of Color references, for inactive panels
	private Vector 	m_buttonTextColor = new Vector();/// vector of Color references, for button texts
	private Vector 	m_buttonTextColorHot = new Vector();/// vector of Color references, for button texts

	private Panel 		m_deck = new Panel();		/// a panel that hold TegPanels, one at a time.
	private int			m_buttonsHeight = 22;		/// number of pixels for each button
	private int			m_tegButtonY = 0;			/// position of TegButtons in 'Y'
	private int 		m_buttonsWidth = 0;			/// number of pixels for each button
	
	public static final int	BOTTOM_MARGINS = 1;
	
	public static final int	LAST_BUTTON_MARGINS = 5;
	public static final int	FIRST_BUTTON_MARGINS = 2;
	public static final int	BUTTON_ARC_WIDTH = 5;
	
	private Vector	m_buttonFGImages = new Vector();/// vector of foreground images
	private Vector	m_buttonBGImages = new Vector();/// vector of background images
	private boolean	m_bButtonsUp = true;			/// boolean indicator of button position

	private Color	m_outsideColor = OUTSIDE_COLOR;

	private static Color	OUTSIDE_COLOR = new Color(0, 127, 143);

	private static Color	INACTIVE_COLOR = new Color(0x30, 0x95, 0x9f);
	private static Color	ACTIVE_COLOR = new Color(0x57, 0xaa, 0xae);
	private static Color	TEXT_COLOR = Color.white;
	private static Color	TEXT_COLOR_HOT = Color.white;
	
	private int			m_curPageIndex = 0;
	/**
	 * Index of the tab button under the last mouse press, or -1 when no press is pending.
	 * mouseReleased compares against it and then resets it.
	 */
	int					m_buttonPressed = -1;

	public void mouseClicked(MouseEvent e)
	{
	}
	public void mousePressed(MouseEvent e)
	{
		// Hit testing always uses the bottom m_buttonsHeight pixels of the panel.
		int nButtonsY1 = getBounds().height - m_buttonsHeight;
		// m_buttonsWidth stays 0 until drawTabButtons runs, so this check prevents a division by
		// zero before the first layout.
		if (e != null && e.getPoint().y >= nButtonsY1 && m_buttonsWidth != 0)
		{
			// Button index comes from x. With buttons 100 pixels wide, x = 250 gives (250 - 2) /
			// 100 = 2.
			m_buttonPressed = (e.getPoint().x - FIRST_BUTTON_MARGINS)/m_buttonsWidth;
		}
	}
	public void mouseDragged(MouseEvent e)
	{
	}

	/** Adds a new Teg panel (page) to the Tabs panel. 
	 *	@param p	a reference to the TegPanel to be added as a page, if null will fail
	 *	@param text optional text to appear in Tab button (e.g. "Settings")
	 *	@param id	ID of page - for identification if 'showing' is needed
	 */
	public void addPanel(TegPanel p, String text, String id, Color aColor, Color ianColor, Color textColor, Color textColorHot) throws ZentefenRuntimeException
	{
		// Rejects a null panel, null text, a null or empty id, and an id already in use. Ids must
		// stay unique because pages are looked up and shown by id.
		if (text == null  ||  p == null  ||  id == null  ||  id.length() == 0  ||  idExists(id))
		{
			ZentefenRuntimeException e = new ZentefenRuntimeException("");
			throw(e);
		}
		else
		{
			// All parallel vectors are appended here in one step. A failure partway would leave
			// them with different sizes.
			m_pages.addElement(p);
			m_ids.addElement(id);
			// A null color falls back to the class default current at the time of the call.
			m_activeColors.addElement((aColor != null)?aColor:ACTIVE_COLOR);
			m_inactiveColors.addElement((ianColor != null)?ianColor:INACTIVE_COLOR);
			m_buttonTextColor.addElement((textColor != null)?textColor:TEXT_COLOR);
			m_buttonTextColorHot.addElement((textColorHot != null)?textColorHot:TEXT_COLOR_HOT);
			// An empty label falls back to the id as the button text.
			if (text.length() == 0)
				text = id;
			// The button takes the colors just appended, with defaults already substituted for
			// nulls.
			TegButton b = new TegButton(text, (Color)m_buttonTextColor.elementAt(m_buttonTextColor.size() - 1), (Color)m_buttonTextColorHot.elementAt(m_buttonTextColorHot.size() - 1), null, true, false/*not allign center*/);
			b.setBGColors((Color)m_activeColors.elementAt(m_activeColors.size() - 1), (Color)m_inactiveColors.elementAt(m_inactiveColors.size() - 1));
			m_buttons.addElement(b);
		}
	}

	/**
	 * Passes its arguments on as outside, active and inactive colors, in that order, with buttons
	 * not up.
	 */
	public Tablist(Color aColor, Color iaColorTopBackground, Color iaColorSyllabusListBackground)
	{
		this(false, aColor, iaColorTopBackground, iaColorSyllabusListBackground);
	}
	public void mouseReleased(MouseEvent e)
	{
		int nButtonsY1 = getBounds().height - m_buttonsHeight;
		if (e != null && e.getPoint().y >= nButtonsY1 && m_buttonsWidth != 0)
		{
			int nButton = (e.getPoint().x - FIRST_BUTTON_MARGINS)/m_buttonsWidth;
			if (nButton == m_buttonPressed)
			{
				show(nButton);
			}
		}
		m_buttonPressed = -1;
	}
	public void mouseMoved(MouseEvent e)
	{
		int nButtonsY1 = getBounds().height - m_buttonsHeight;
		if (e != null && e.getPoint().y >= nButtonsY1)
		{
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		}
		else
		{
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}
	public Tablist(boolean bButtonsUp, Color outsideColor, Color activeColor, Color inactiveColor)
	{
		m_bButtonsUp = bButtonsUp;
		if (outsideColor != null)
			m_outsideColor = outsideColor;
		// The active and inactive colors overwrite the static defaults. This affects every Tablist
		// that later falls back to them, and also getDefaultPanelColor.
		if (activeColor != null)
			ACTIVE_COLOR = activeColor;
		if (inactiveColor != null)
			INACTIVE_COLOR = inactiveColor;

		addMouseListener(this);
		addMouseMotionListener(this);
	}
	public synchronized void paint(Graphics graphics)
	{
		// Nothing is drawn until drawTabButtons has built one background image per page.
		if (graphics == null || m_buttonBGImages.size() != m_pages.size() || getBounds() == null)
		{
			return;
		}
		int nButtons1Y = getBounds().height - m_buttonsHeight;
		// A single page gets no tab strip.
		if (m_pages.size() > 1)
		{
			for (int i = 0; i < m_pages.size(); i++)
			{
				// The current page uses the foreground image and every other page uses the
				// background image. Button i is drawn at x = 2 + i * m_buttonsWidth.
				Image imageButton = (Image)((m_curPageIndex == i)?m_buttonFGImages.elementAt(i):m_buttonBGImages.elementAt(i));
				if (imageButton != null)
					graphics.drawImage(imageButton, FIRST_BUTTON_MARGINS + (i*m_buttonsWidth), nButtons1Y, null);
			}
			graphics.setColor(ArchedPanel.LINE_COLOR);
			if (m_deck != null && m_deck.getBounds() != null)
			{
				graphics.drawLine(FIRST_BUTTON_MARGINS + (m_pages.size()*m_buttonsWidth), 
								nButtons1Y, 
								(m_pages.size()*m_buttonsWidth) + LAST_BUTTON_MARGINS - FIRST_BUTTON_MARGINS, 
								nButtons1Y);
			}
		}
	}
	private synchronized void drawTabButtons()
	{
		// Requires at least one page. For example, a panel 405 pixels wide with 4 pages gives (405
		// - 5) / 4 = 100 pixels per button.
		m_buttonsWidth = (getBounds().width - LAST_BUTTON_MARGINS)/m_pages.size();
		// Images are rebuilt on every layout, so they always match the current width and page
		// count.
		m_buttonBGImages.removeAllElements();
		m_buttonFGImages.removeAllElements();
		// This one Rectangle is shared by every button. drawButton copies it before changing it.
		Rectangle r = new Rectangle(0, 0, m_buttonsWidth, (m_buttonsHeight - 1));
		// A panel too narrow for its buttons gets no button images, as one that is not displayable.
		for (int i = 0; m_buttonsWidth > 0 && i < m_pages.size(); i++)
		{
			// createImage returns null while the component is not displayable. No image is then
			// added, and paint skips drawing because the sizes differ.
			Image imageButtonFG = createImage(m_buttonsWidth, m_buttonsHeight);
			Image imageButtonBG = createImage(m_buttonsWidth, m_buttonsHeight);
			Graphics gFG = (imageButtonFG != null) ? imageButtonFG.getGraphics() : null;
			if (gFG != null)
			{
				int roundCornerW = 10;
				Color cb = (Color)m_activeColors.elementAt(i);
				// Only the first button is drawn without the left-side arc.
				drawButton(gFG, r, ((i == 0)?true:false), m_outsideColor, ((cb != null)?cb:ACTIVE_COLOR), ArchedPanel.LINE_COLOR, roundCornerW, true);
				gFG.dispose();
				m_buttonFGImages.addElement(imageButtonFG);
			}
			Graphics gBG = (imageButtonBG != null) ? imageButtonBG.getGraphics() : null;
			if (gBG != null)
			{
				int roundCornerW = 10;
				Color cc = (Color)m_inactiveColors.elementAt(i);
				drawButton(gBG, r, ((i == 0)?true:false), m_outsideColor, ((cc != null)?cc:INACTIVE_COLOR), ArchedPanel.LINE_COLOR, roundCornerW, false);
				gBG.dispose();
				m_buttonBGImages.addElement(imageButtonBG);
			}
		}
	}

	/** Finds the Teg panel matching the ID string
	 *	@param id	the ID string to search for
	 *	@return a reference to the page if found else null (if not found)
	 */
	public TegPanel getPage(String id)
	{
		for (int i = 0; i < m_ids.size(); i++)
		{
			// id must not be null. The first matching id wins.
			if (id.compareTo((String)m_ids.elementAt(i)) == 0)
				return((TegPanel)m_pages.elementAt(i));
		}
		return null;
	}

	public void initLayout(String selectedTab)
	{
		setVisible(false);
		for (int i = getComponentCount() - 1; i > 0; i--)
		{
			remove(i);
		}
		
		int buttonAscent = m_buttonsHeight ;

		// Centers the button text vertically in the strip, at the top or the bottom. For example,
		// height 22 and ascent 12 give (22 - 12 - 1) / 2 = 4. Requires at least one page.
		m_tegButtonY =  ((m_bButtonsUp)?0:(getBounds().height - buttonAscent)) + (m_buttonsHeight - getButton(0).getButtonAscent() - 1)/2;
		
		// With a single page the deck takes the full height, because no tab strip is shown.
		int hDeck = ((m_pages.size() > 1)?getBounds().height - buttonAscent:getBounds().height);
		setLayout(null);
		// Must run before the buttons are placed, since it sets m_buttonsWidth.
		drawTabButtons();
		if (m_pages.size() > 1)
		{
			for (int i = 0; i < m_pages.size(); i++)
			{
				getButton(i).getPreferredSize();
				
				add(getButton(i));
				// Centers each button in its slot of width m_buttonsWidth.
				getButton(i).setBounds((i * m_buttonsWidth) + ((m_buttonsWidth - getButton(i).getPreferredSize().width)/2), m_tegButtonY);
				// Lets ZentefenAction switch pages when a button fires.
				getButton(i).addZentefenListener(this); // so we can know when a button is pressed
			}
		}

		add(m_deck);
		m_deck.setBounds(0, 0, getBounds().width, hDeck);
		m_deck.setLayout(new CardLayout());
		// Uses the deck size that was just set, so every page fills the deck.
		Rectangle rect = new Rectangle(new Point(0, 0), m_deck.getSize());
		for (int i = 0; i < m_pages.size(); i++)
		{
			m_deck.add(((String)m_ids.elementAt(i)), (TegPanel)m_pages.elementAt(i));
			((TegPanel)m_pages.elementAt(i)).setBounds(rect);
		}
		m_deck.doLayout();
		for (int i = 0; i < m_pages.size(); i++)
		{
			// Pages get the active color as their drawing color only when tabs are shown.
			if (m_pages.size() > 1 && m_activeColors.elementAt(i) != null)
				((TegPanel)m_pages.elementAt(i)).setDrawProperties(null, (Color)m_activeColors.elementAt(i), 4);
			((TegPanel)m_pages.elementAt(i)).initLayout();
			((TegPanel)m_pages.elementAt(i)).doLayout();
		}
		// An id not in the deck leaves the current page and its index unchanged.
		show(selectedTab);
		showButton();
		
		// The panel stays hidden while its children are rebuilt and is shown again only once they
		// are all in place.
		setVisible(true);
	}

	public void mouseEntered(MouseEvent e)
	{
	}
	public void mouseExited(MouseEvent e)
	{
	}
	public static java.awt.Color getDefaultPanelColor(){return ACTIVE_COLOR;}
	private boolean idExists(String id)
	{
		for (int i = 0; i < m_ids.size(); i++)
		{
			if (id.compareTo((String)m_ids.elementAt(i)) == 0)
				return(true);
		}
		return(false);
	}
	/** Shows the selected page by ID string.
	 *	@param id	the ID of the selected page
	 */
	public void show(String id)
	{
		int curPageIndex = m_curPageIndex;
		((CardLayout)m_deck.getLayout()).show(m_deck, id);
		for (int i = 0; i < m_ids.size(); i++)
			if (((String)m_ids.elementAt(i)).compareTo(id) == 0)
			{
				m_curPageIndex = i;
			}
		// Button states are repainted only when the page index actually changed.
		if (curPageIndex != m_curPageIndex)
			showButton();
	}
	/** Shows the selected page by index.
	 *	@param index	the index number of the page to show
	 */
	public void show(int index)
	{
		int curPageIndex = m_curPageIndex;
		// An index at or past the page count is ignored.
		if (index < m_ids.size())
		{
			((CardLayout)m_deck.getLayout()).show(m_deck, ((String)m_ids.elementAt(index)));
			m_curPageIndex = index;
		}
		if (curPageIndex != m_curPageIndex)
			showButton();
	}
	public synchronized void showButton()
	{
		Point g = new Point(0,0);
		for (int i = 0; i < m_buttons.size(); i++)
		{
			TegButton button = (TegButton)m_buttons.elementAt(i);
			button.setActive((m_curPageIndex == i));
			// The active button sits one pixel lower than the inactive ones.
			if (m_curPageIndex == i)
				button.setBounds(button.getBounds().x, m_tegButtonY);
			else
				button.setBounds(button.getBounds().x, m_tegButtonY - 1);
		}
		TWebUtil.paintMe(this);
	}
	private TegButton getButton(int index)
	{
		if (index >= 0 && index < m_buttons.size())
			return((TegButton)m_buttons.elementAt(index));
		return(null);
	}
	
	private void drawButton(Graphics g, Rectangle r, boolean bFirst, Color destinationColor, Color buttonColor, Color ch, int roundCornerW, boolean bButtonFG)
	{
		if (!bButtonFG)
		{
			// Copies the rectangle before shrinking it, so the caller's shared rectangle keeps its
			// height. Background buttons are one pixel shorter.
			r = new Rectangle(r);
			r.height--;
		}
		g.setColor(destinationColor);
		g.fillRect(r.x, r.y, r.width, r.height);
		
		int yb1 = r.y + r.height - roundCornerW/2;
		Color midColor = GradientStripe.getMidColor(ch, destinationColor, 0.5f);
		GradientStripe gs = new GradientStripe(midColor, destinationColor, true);
		if (!bFirst)
		{
			gs.setColors(destinationColor, midColor);
		}
		// With a corner width of 10, a later button's body starts at x + 6 and is width - 11 wide.
		// The first button starts at x + 1 and is width - 7 wide, leaving no room for a left arc.
		int nX_TopMiddle = (bFirst)?r.x + 1:r.x +roundCornerW/2 + 1;
		int nTopMiddleW = (bFirst)?(r.width - (roundCornerW/2 + 1)) - 1:(r.width - (roundCornerW + 1));
		
		// button body with rounded corners
		g.setColor(buttonColor);
		g.fillRoundRect(nX_TopMiddle, r.y, nTopMiddleW, r.height + 1, roundCornerW - 1, roundCornerW - 1);
		
		// left, right and bottom border lines
		g.setColor(ch);
		int nLeftLineH = (bFirst)?r.height:r.height - roundCornerW/2;
		g.drawLine(nX_TopMiddle - 1, r.y, nX_TopMiddle - 1, r.y + nLeftLineH);
		g.drawLine(nX_TopMiddle + nTopMiddleW, r.y, nX_TopMiddle + nTopMiddleW, r.y + r.height - roundCornerW/2);
		int nBottomLineW = (bFirst)?r.width - 1*roundCornerW:r.width - 2*roundCornerW;
		int nBottomLineX = (bFirst)?r.x:nX_TopMiddle + roundCornerW/2 - 1;
		g.drawLine(nBottomLineX, r.y + r.height, nBottomLineX + nBottomLineW, r.y + r.height);
		
		// square off the top of the button
		int nX_Top;
		int nTopW;
		if (bButtonFG)
		{
			nX_Top = r.x + 1;
			nTopW = r.width - 2;
		}
		else
		{
			nX_Top = (bFirst)?r.x + 1:r.x + roundCornerW/2 + 1;
			nTopW = (bFirst)?r.width - roundCornerW/2 - 2:r.width - roundCornerW - 1;
		}
		g.setColor(buttonColor);
		// Covers the rounded top corners of the body, so the top edge comes out square.
		g.fillRect(nX_Top, r.y, nTopW, roundCornerW/2);
		
		if (bFirst)
		{
			g.setColor(buttonColor);
			// Squares off the first button's bottom-left corner.
			g.fillRect(nX_TopMiddle, r.y + r.height - roundCornerW, roundCornerW, roundCornerW);
		}
		int nX_StartTopRight = r.x + r.width - roundCornerW/2 + 1;
		int nArcTopY = r.y + roundCornerW/2;
		int nArcY = roundCornerW/2 - 1;
		int nArcH = r.height - (roundCornerW);
		Color shadeColor = GradientStripe.getMidColor(ch, destinationColor, 0.3f);
		gs.setColors(shadeColor, destinationColor);
		if (bButtonFG)
		{
			shadeColor = GradientStripe.getMidColor(shadeColor, destinationColor, 0.5f);
			gs.setColors(shadeColor, destinationColor);
			if (!bFirst)
			{
				g.setColor(destinationColor);
				// Foreground buttons only: fills and outlines quarter arcs outside the top
				// corners, joining the tab to the area around it.
				g.fillArc((r.x + 1 - roundCornerW/2), r.y + 1, roundCornerW - 1, roundCornerW - 1, 0, 90);
				g.setColor(ch);
				g.drawArc((r.x - roundCornerW/2), r.y, roundCornerW, roundCornerW, 0, 90);
			}
			
			g.setColor(destinationColor);
			g.fillArc((r.x + r.width - roundCornerW/2 + 1), r.y + 1, roundCornerW - 1, roundCornerW - 1, 90, 90);
			g.setColor(ch);
			g.drawArc((r.x + r.width - roundCornerW/2), r.y, roundCornerW, roundCornerW, 90, 90);
		}
		
		// if not first, draw left side arc
		if (!bFirst)
		{
			gs.setColors(destinationColor, shadeColor);
		}
		if (!bFirst)
		{
			g.setColor(ch);
			g.drawArc(r.x + roundCornerW/2, r.y + (r.height - roundCornerW), roundCornerW, roundCornerW, 180, 90);
		}

		// draw bottom right corner arc
		g.setColor(ch);
		g.drawArc(r.x + r.width - (int)(1.5* roundCornerW) - 1, r.y + (r.height - roundCornerW), roundCornerW, roundCornerW, 270, 90);

    	if (!bButtonFG)
		{
			// Background buttons get a line across the top, separating them from the content.
			g.drawLine(r.x, r.y, r.x + r.width, r.y);
		}
	}

	public void ZentefenAction(ZentefenEvent e)
	{
		for (int i = 0; i < m_buttons.size(); i++)
		{
			// Matches the event source by identity against the tab buttons.
			if (e.getSource() == ( (TegButton) m_buttons.elementAt(i)))
			{
				show(i);
				return;
			}
		}
	}
}
