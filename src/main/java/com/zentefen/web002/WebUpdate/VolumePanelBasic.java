/*
 * Draws a background image stretched to the given rectangle and holds a slider from 0 to 100
 * across the full width. It listens to nothing itself: callers register through
 * addZentefenListener, which passes the listener to the slider, and use isMyEvent to pick out the
 * slider's events.
 */
package com.zentefen.web002.WebUpdate;

import com.zentefen.web002.WebUtil.Slider;
import com.zentefen.web002.WebUtil.TImgUtil;
import com.zentefen.web002.WebUtil.TWebUtil;
import com.zentefen.web002.WebUtil.ZentefenEvent;
import com.zentefen.web002.WebUtil.ZentefenListener;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Rectangle;

public class VolumePanelBasic extends Panel
{
	final static String BKG_IMAGENAME= TWebUtil.GetImagesLocation(true) + "sliderBg.png";
	final static int MARGIN = 1;

	Dimension	m_PanelSize	= null;
	Panel		m_parent	= null;

	//	volume slider
	Slider		m_slider		= null;
	Image		m_imgBgkScaled	= null;


	VolumePanelBasic(Rectangle VolumePanelRectangle)
	{
		setLayout(null);

		Image imageBasic = TImgUtil.TGetImage(this, BKG_IMAGENAME);
		// If the image is missing, the constructor returns before setBounds and m_slider stays
		// null.
		if (imageBasic == null)
			return;

		TImgUtil.loadImage(imageBasic, this);

		// The image is used as is when its size matches the rectangle exactly; otherwise a
		// smoothly scaled copy is made and loaded before it is painted.
		if ((VolumePanelRectangle.width == imageBasic.getWidth(null)) &&
				(VolumePanelRectangle.height == imageBasic.getHeight(null)))
		{
			m_imgBgkScaled = imageBasic;
		}else{
			m_imgBgkScaled = imageBasic.getScaledInstance(VolumePanelRectangle.width,
					VolumePanelRectangle.height, Image.SCALE_SMOOTH);
			if (m_imgBgkScaled ==null)
				return;
			TImgUtil.loadImage(m_imgBgkScaled, this);
		}

		setBounds(VolumePanelRectangle);

		m_slider = new Slider(ControlPanel.SLIDER_BTN_IMG, ControlPanel.SLIDER_BTN_DISABLED_IMG, null, this);

		// The track runs from MARGIN to width − 2·MARGIN, 1 pixel from the top; a width of 100
		// gives 1 to 98.
		m_slider.setSliderBounds(MARGIN, VolumePanelRectangle.width - 2 * MARGIN, MARGIN);

		m_slider.setRange(100);
		m_slider.setValue(100);
		m_slider.setEnabled(true);

		m_slider.setVisible(true);
	}

	public void paint(Graphics g)
	{
		if ((g != null) && (m_imgBgkScaled != null))
		{
			g.drawImage(m_imgBgkScaled, 0,0, null);
		}
	}

	public void addZentefenListener(ZentefenListener tetl)
	{
		m_slider.addZentefenListener(tetl);
	}

	public void removeZentefenListener(ZentefenListener tetl)
	{
		m_slider.removeZentefenListener(tetl);
	}

	public void setVolume(int value)
	{
		m_slider.setValue(value);
	}

	public int getVolume()
	{
		return m_slider.getValue();
	}

	/**
	 * Returns true only for a non-null event whose source is this panel's slider.
	 */
	public boolean isMyEvent(ZentefenEvent e)
	{
		boolean bIsMyEvent = false;

		if (e == null)
			return bIsMyEvent;
		else if (e.getSource() != m_slider)
			return bIsMyEvent;
		else
		{
			bIsMyEvent = true;
			return bIsMyEvent;
		}
	}
}
