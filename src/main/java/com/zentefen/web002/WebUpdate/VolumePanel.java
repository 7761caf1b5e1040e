/*
 * Lays out a bordered panel, left to right: a mute or talk button, a background image carrying a
 * volume slider from 0 to 100, and a second button. Clicks and slider events are sent to the
 * ControlPanel. In MODE_OUTPUT the slider sets the volume of the control panel's m_sr and player
 * and the button calls mute; in MODE_INPUT the slider sets the voice input volume and the button
 * calls talk. When TWebUtil.pantherRefresh() is true, hiding moves the panel to -100,-100 and
 * showing moves it back to the position saved by setLocation.
 */
package com.zentefen.web002.WebUpdate;

import com.zentefen.web002.WebUtil.Slider;
import com.zentefen.web002.WebUtil.TImgUtil;
import com.zentefen.web002.WebUtil.TWebUtil;
import com.zentefen.web002.WebUtil.TegButton;
import com.zentefen.web002.WebUtil.ZentefenEvent;
import com.zentefen.web002.WebUtil.ZentefenListener;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;

public class VolumePanel extends Panel implements ZentefenListener
{
	final static String BKG_IMAGENAME = TWebUtil.GetImagesLocation(true) + "volume.png";
	final static int MARGIN = 1;

	Dimension	m_PanelSize	= null;
	ControlPanel m_ControlPanel = null;

	//	volume buttons/slider
	Slider			m_slider	= null;
	TegButton		m_btnMute	= null;
	TegButton		m_btnUnMute	= null;
	Image			m_imgBkg	= null;
	int				m_BkgX,
					m_BkgY;
	
	public static final int MODE_OUTPUT = 0; // Mute/UnMute
	public static final int MODE_INPUT = 1; // StartTalk/StopTalk
	public int m_mode = MODE_OUTPUT;	// current mode.
	
	/**
	 * Saves the position so setVisible(true) can restore it when pantherRefresh is in effect.
	 */
	public void setLocation(int x, int y)
	{
		m_x = x; m_y = y;
		super.setLocation(x,y);
	}
	
	VolumePanel(ControlPanel _cp, int _mode)
	{
		m_ControlPanel = _cp;
		// Returns with no children and a null m_PanelSize, so setSize() then leaves the size
		// unchanged.
		if (m_ControlPanel == null) return;

		setLayout(null);
		m_mode = _mode;

		// Get background image
		m_imgBkg = TImgUtil.TGetImage(this, BKG_IMAGENAME);
		if (m_imgBkg == null) return;

		// add mute button
		String pic1 = (m_mode == MODE_OUTPUT ? ControlPanel.BTN_UNMUTE : ControlPanel.BTN_START_TALK);
		String pic2 = (m_mode == MODE_OUTPUT ? ControlPanel.BTN_UNMUTE_HOT : ControlPanel.BTN_START_TALK_HOT);
		m_btnMute = new TegButton(pic1, pic2, null, true);
		m_btnMute.addZentefenListener((ZentefenListener)this);
		// set label
		m_btnMute.setToolTip((m_mode == MODE_OUTPUT ? "Mute": "Mute input"));

		// add unmute button
		pic1 = (m_mode == MODE_OUTPUT ? ControlPanel.BTN_MUTE : ControlPanel.BTN_STOP_TALK);
		// Uses one image for both of its states and gets no listener from this panel, so its
		// clicks never reach ZentefenAction.
		m_btnUnMute = new TegButton(pic1, pic1, null, false);

		// Takes the tallest of the two buttons and the background, plus a margin above and below;
		// heights 20, 18 and 24 give 26. Each part is then centred vertically.
		int PanelHeight = MARGIN +
			Math.max(Math.max(m_btnMute.getHeigth(), m_btnUnMute.getHeigth()), m_imgBkg.getHeight(null)) + MARGIN;

		int CurrX = MARGIN;
		m_btnMute.setBounds(CurrX, (PanelHeight - m_btnMute.getHeigth())/2);
		CurrX += m_btnMute.getWidth();

		m_BkgX = CurrX;
		m_BkgY = (PanelHeight - m_imgBkg.getHeight(null))/2;

		CurrX += m_imgBkg.getWidth(null);
		m_btnUnMute.setBounds(CurrX, (PanelHeight - m_btnUnMute.getHeigth())/2);
		CurrX += m_btnUnMute.getWidth();

		m_PanelSize = new Dimension(CurrX + MARGIN, PanelHeight);

		add(m_btnMute);

		//add slider on top of background image
		m_slider = new Slider(ControlPanel.SLIDER_BTN_IMG, ControlPanel.SLIDER_BTN_DISABLED_IMG, null,  					this);

		// The slider track is set at fixed offsets inside the background image, runs from 0 to 100
		// and starts at full volume.
		m_slider.setSliderBounds(m_BkgX + 6, m_BkgX + 92, m_BkgY + 10 );
		m_slider.setRange(100);
		m_slider.setValue(100);

		m_slider.addZentefenListener((ZentefenListener)this);

		add(m_btnUnMute);
	}

	public void paint(Graphics g)
	{
		if (g != null)
		{
			if (m_imgBkg != null) g.drawImage(m_imgBkg, m_BkgX, m_BkgY, null);
			Dimension PanelSize = getSize();
			g.setColor(Color.black);
			g.draw3DRect(0, 0, PanelSize.width - 1, PanelSize.height - 1, true);
		}
	}

	public void setVisible(boolean bVisible)
	{
		if (TWebUtil.pantherRefresh())
		{
			// The panel is hidden by moving it off screen to INVISIBLE_POS, and shown by moving it
			// back to the saved m_x, m_y.
			if (!bVisible)
				super.setLocation(INVISIBLE_POS, INVISIBLE_POS);
			else
				super.setLocation(m_x, m_y);
			repaint();
		}
		else
			super.setVisible(bVisible);
	}
	
	/**
	 * Set the volume value on the slider.
	 * @param volume
	 */
	public void setVolume(int volume)
	{
		m_slider.setValue(volume);		
	}

	// pantherRefresh: hidden by moving off screen
	private int m_x = 0, m_y = 0;
	private static final int INVISIBLE_POS = -100;

	public boolean isVisible()
	{
		if (TWebUtil.pantherRefresh())
		{
			Point p = super.getLocation();
			// A panel whose x or y equals -100 counts as hidden, even if setLocation put it there.
			if (p.x == INVISIBLE_POS || p.y == INVISIBLE_POS)
				return false;
			else
				return true;
		}
		else
			return super.isVisible();
	}

	public void setSize()
	{
		if (m_PanelSize != null)	super.setSize(m_PanelSize);
	}

	public void ZentefenAction(ZentefenEvent event)
	{
		if (event == null) return;

		if (event.getSource() == m_btnMute)
		{
			if (m_ControlPanel != null)
			{
				if(m_mode == MODE_OUTPUT)
					m_ControlPanel.mute();
				else
					m_ControlPanel.talk();
			}
		}
		else if ((event.getSource() == m_slider && event.getID() == 2004) ||
				event.getID() == 2003)
		{
			if (m_ControlPanel != null)
			{
				int value = m_slider.getValue();
				if (m_mode == MODE_OUTPUT)
				{
					// Each volume target is checked for null, so a missing recorder or player is
					// skipped.
					if (m_ControlPanel.m_sr != null)
						m_ControlPanel.m_sr.volume(value);
					if (m_ControlPanel.m_player != null)
						m_ControlPanel.m_player.SetVolume(value);
				}
				else
                {
					if (m_ControlPanel != null)
						m_ControlPanel.setVoiceInVolume(value);					
				}
			}
		}
	}
}
