/*
 * Builds a small draggable AWT dialog panel that asks either for a login name and email or for a
 * password, depending on the mode given to the constructor. Fields are placed by absolute bounds.
 * The title, labels and button backdrop are painted once into a cached off-screen image, and the
 * OK button is positioned during that first paint. Pressing Enter or using the OK button runs
 * ZentefenAction, which sends a fresh event with id 2001 to every registered listener.
 */
package com.zentefen.web002.WebUpdate;

import com.zentefen.web002.WebUtil.TImgUtil;
import com.zentefen.web002.WebUtil.TWebUtil;
import com.zentefen.web002.WebUtil.TegButton;
import com.zentefen.web002.WebUtil.ZentefenEvent;
import com.zentefen.web002.WebUtil.ZentefenListener;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

public class TAttendeeDetailsPanel
	extends	Panel
	implements ZentefenListener, KeyListener, MouseListener, MouseMotionListener {
	public static Font FIELD_FONT = new Font(TWebUtil.getDefaultFontName(),Font.PLAIN,11);

	//data for Name, Email panel
	public TextField m_emailText = null;
	public TextField m_nameText = null;
	Label m_nameStaticLabel = null;
	Label m_emailStaticLabel = null;
	String m_strTitle = null;

	TegButton m_btnOK = null;

	/**
	 * Stays -1 until the constructor stores the mode; a value other than the two mode constants
	 * creates no text fields.
	 */
	int m_Mode = -1;
	/**
	 * Listeners notified by ZentefenAction.
	 */
	Vector ActionListeners = new Vector();


	static final int PANEL_MODE_NAME_EMAIL = 0;
	static final int PANEL_MODE_PASSWORD = 1;

	static final int OK_BUTTON_WIDTH = 80;
	static final int OK_BUTTON_HEIGHT = 20;

	static final int PANEL_WIDTH = 270;
	static final int PANEL_HEIGHT = 120;

	static final int BUTTON_RIGHT_DIST = 10;
	static final int BUTTON_BOTTOM_DIST = 10;

	/**
	 * Built on the first paint and reused afterwards, so later size changes do not rebuild it.
	 */
	Image m_ImgBG = null;

	/**
	 * Offset of the press inside the panel while a title-bar drag is active; null otherwise.
	 */
	Dimension m_difference = null;
	/**
	 * Counts drag events since the last press, so only every tenth one moves the panel.
	 */
	long m_mouseDrags = 0;

	public void removeZentefenListener(ZentefenListener listener) {
		ActionListeners.removeElement(listener);	
	}

	/**
	 * Focuses the name field when present, otherwise the single email or password field.
	 */
	public void requestFocus() {
		super.requestFocus();
		if (m_nameText != null) {
			m_nameText.requestFocus();
		} else {
			if (m_emailText != null)
				m_emailText.requestFocus();
		}
	}

	public void mouseClicked(MouseEvent evt) {
	}

	public void mousePressed(MouseEvent evt) {
		Point pnt = evt.getPoint();
		m_mouseDrags = 0;
		// Only a press inside the title strip starts a drag.
		if (pnt.y <= TMessageBox2.TITLE_HEIGHT) {
			m_difference = new Dimension(pnt.x, pnt.y);
		}
	}

	public void mouseDragged(MouseEvent evt) {
		m_mouseDrags++;
		if (m_difference == null || m_mouseDrags % 10 != 0)
			return;
		Point pnt = evt.getPoint();
		// Shifts by how far the pointer moved from its press offset, keeping the grab point under
		// the pointer: pressed at (30,8) and dragged to (40,12), the panel moves 10 right and 4
		// down.
		setLocation(getLocation().x + pnt.x - m_difference.width ,		
				    					 getLocation().y + pnt.y - m_difference.height);
	}

	public TAttendeeDetailsPanel(int mode) {
		setLayout(null);
		setBackground(Color.lightGray);
		m_Mode = mode;

		// In password mode the email field is reused as the masked entry, so setFldTxt and
		// requestFocus treat it as field 0.
		switch (m_Mode) {
			case PANEL_MODE_NAME_EMAIL:
				m_strTitle = "Attendee Details:";
				m_nameText = new TextField();
				m_nameText.setBounds(90,30,170,20);
				m_nameText.setFont(FIELD_FONT);
				add(m_nameText);

				m_emailText = new TextField();
				m_emailText.setBounds(90,60,170,20);
				m_emailText.setFont(FIELD_FONT);
				add(m_emailText);
				break;
			case PANEL_MODE_PASSWORD:
				m_strTitle = "Enter Password:";
				m_emailText = new TextField();
				m_emailText.setEchoChar('*');
				m_emailText.setBounds(90,50,170,20);
				m_emailText.setFont(FIELD_FONT);
				add(m_emailText);
				break;
		}

		m_btnOK = new TegButton("OK", Color.black, null, null,true, false);
		m_btnOK.setFont(TMessageBox2.BUTTON_FONT);
		add(m_btnOK);
		// Registering the panel on its own button routes a click through ZentefenAction, just like
		// Enter.
		m_btnOK.addZentefenListener(this);

		enableEvents(AWTEvent.FOCUS_EVENT_MASK | AWTEvent.KEY_EVENT_MASK
				| AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
		addMouseListener(this);
		addMouseMotionListener(this);
		addKeyListener(this);
		// The fields get the key listener too, because keys typed into a focused field reach the
		// field, not the panel.
		if (m_nameText != null)
			m_nameText.addKeyListener(this);
		if (m_emailText != null)
			m_emailText.addKeyListener(this);
	}

	public void keyTyped(KeyEvent arg0) {
	}

	public void keyPressed(KeyEvent evt) {
		if (evt.getKeyCode() == KeyEvent.VK_ENTER)
			ZentefenAction(new ZentefenEvent(this, 2001));
	}

	public void mouseReleased(MouseEvent arg0) {
		m_difference = null;
	}

	public void mouseMoved(MouseEvent arg0) {
	}

	public void paint(Graphics g) {
		Dimension mySize = getSize();
		if (m_ImgBG == null) {
			// The image takes the panel's size at its first paint.
			m_ImgBG = createImage(mySize.width, mySize.height);
			TImgUtil.loadImage(m_ImgBG, this);
			
			if (m_ImgBG == null || m_ImgBG.getGraphics() == null)
				return;

			Graphics gIm = m_ImgBG.getGraphics();

			TMessageBox2.paintMessageBox(gIm, new Rectangle(0,0, mySize.width, mySize.height));

			// Metrics come from the screen graphics' font; their ascent, kept in descent, shifts
			// each text line down to its baseline.
			FontMetrics fm = g.getFontMetrics();

			int descent = fm.getAscent();
			if (m_strTitle != null) {
				gIm.setColor(TMessageBox2.TITLE_TEXT_COLOR);
				gIm.setFont(TMessageBox2.TITLE_FONT);
				gIm.drawString(m_strTitle, 5,
							(int)(TMessageBox2.TITLE_HEIGHT - descent) / 2 + descent);	
			}

			gIm.setColor(Color.black);
			switch (m_Mode) {
				case PANEL_MODE_NAME_EMAIL:
					// Labels start two pixels below their fields' tops (30, 60 or 50).
					gIm.drawString("Login Name:", 6, 32 + descent);
					gIm.drawString("Email:", 6, 62 + descent);
					break;
				case PANEL_MODE_PASSWORD:
					gIm.drawString("Password:", 6, 52 + descent);
					break;

			}
			//paint button
			Dimension buttonSize = m_btnOK.getPreferredSize();
			int buttonWidth = buttonSize.width;
			int buttonHeight = buttonSize.height;

			// The backdrop is wider than the button by two decorations per side and taller by one,
			// and sits 10 pixels from the right and bottom: on a 270 by 120 panel with an 80 by 20
			// button, it starts at x = 180 - 4*BUTTON_DECORATION and y = 90 - 2*BUTTON_DECORATION.
			Rectangle buttonRect = new Rectangle(mySize.width - BUTTON_RIGHT_DIST - buttonWidth - 4*TMessageBox2.BUTTON_DECORATION, 
												mySize.height - BUTTON_BOTTOM_DIST - buttonHeight - 2 * TMessageBox2.BUTTON_DECORATION, 
												buttonWidth + 4*TMessageBox2.BUTTON_DECORATION, 
												buttonHeight + 2 * TMessageBox2.BUTTON_DECORATION);

			TMessageBox2.paintButton(gIm, buttonRect, this);
			Point btnPnt = new Point(buttonRect.x + 2* TMessageBox2.BUTTON_DECORATION, buttonRect.y + TMessageBox2.BUTTON_DECORATION);
			m_btnOK.setButtonBG(m_ImgBG, btnPnt);

			m_btnOK.setBounds(btnPnt);
		}

		if (m_ImgBG != null)
			g.drawImage(m_ImgBG, 0, 0, null);

		// Children are painted after the backdrop so they appear on top of it.
		super.paint(g);
	}

	int getMode() {
		return m_Mode;
	}

	public void addZentefenListener(ZentefenListener listener) {
		ActionListeners.addElement(listener);
	}

	public void keyReleased(KeyEvent arg0) {
	}

	public void mouseEntered(MouseEvent arg0) {
	}

	public void mouseExited(MouseEvent arg0) {
	}

	/**
	 * Null or empty text is ignored, leaving the field unchanged. In name/email mode index 0 is
	 * the name and 1 the email; other indexes do nothing.
	 */
	public void setFldTxt(String strFldText, int iFld) {
		if (strFldText == null || strFldText.length() <= 0)
			return;

		switch (getMode()) {
			case PANEL_MODE_NAME_EMAIL:
				switch(iFld) {
					case 0:
						m_nameText.setText(strFldText);
						break;
					case 1:
						m_emailText.setText(strFldText);
						break;
				}
				break;
			case PANEL_MODE_PASSWORD:
				if (iFld == 0)
					m_emailText.setText(strFldText);
				break;
		}
	}

	public void ZentefenAction(ZentefenEvent evt) {
		m_btnOK.setEnabled(false);

		// Vector methods lock the Vector itself, so adds and removes from other threads wait until
		// dispatch ends. The incoming event is not forwarded; each listener gets a new one from
		// this panel.
		synchronized(ActionListeners) {
			for (int i=0; i<ActionListeners.size(); i++) {
				((ZentefenListener)ActionListeners.elementAt(i)).ZentefenAction(new ZentefenEvent(this, 2001));	
			}
		}

		m_btnOK.setEnabled(true);
	}
}
