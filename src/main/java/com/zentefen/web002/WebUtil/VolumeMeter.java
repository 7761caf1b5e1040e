/*
 * Draws a horizontal bar of up to 24 coloured segments for a value from 0 to 100. It renders into
 * an off-screen image sized from the bounds given to setBounds and then copies the image to the
 * panel. setVolume converts the value to a segment count and repaints at once through getGraphics.
 * The constructor flag picks all-white segments or a green, yellow and red scale.
 */
package com.zentefen.web002.WebUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Rectangle;

  public class VolumeMeter extends Panel{
  	int m_nOldVolume = 0;
	int m_nVolume = 0;
	int m_w = 0;
	int m_h = 0;
	Color m_clrBg = Color.gray;
	int m_nSteps = 24;
	int m_nBorderWidth = 1;
	
	Color[] m_StepsColor = null;
	Color[] m_VolumeMeter = new Color[]{
							  Color.green,
							  Color.green,
							  Color.yellow,
							  Color.red
	};
	Color[] m_Progress = new Color[]{
							  Color.white, 
							  Color.white,
							  Color.white, 
							  Color.white
	};	
	                      
	
	Image m_image;
	
	public VolumeMeter(boolean bProgress)
	{
	  m_StepsColor = bProgress ? m_Progress : m_VolumeMeter;
	}
	
	public void paint(Graphics g)
	{
		if (g==null)
			return;
			
		if (m_image == null || 
			m_image.getWidth(null) != m_w ||
			m_image.getHeight(null) != m_h)
		{
			m_image = createImage(m_w, m_h);
			TImgUtil.loadImage(m_image, this);
		}
		
		Graphics offg = m_image.getGraphics();
		if (offg==null)
			return;
			
		offg.setColor(Color.black);
		offg.drawRect(0, 0, m_w-1, m_h-1);

		//clear image
		offg.setColor(m_clrBg);
		offg.fillRect(1, 1, m_w-2, m_h-2);

		// Width left for segment bodies after one gap pixel per segment and the border. Panel
		// width 100 gives 73, so segment 0 covers 3 pixels from x=2, and each later segment starts
		// one pixel after the previous one ends.
		int w = m_w - m_nSteps - 2*m_nBorderWidth - 1;
		for(int i=0;i < m_nVolume; i++)
		{
			int x1 = w*i/m_nSteps ;
			int x2 = w*(i+1)/m_nSteps ;

			// With 4 colours and 24 steps, segments 0-11 are green, 12-17 yellow and 18-23 red.
			offg.setColor(m_StepsColor[m_StepsColor.length * i/m_nSteps]);
			offg.fillRect(i + m_nBorderWidth + 1 + x1, m_nBorderWidth + 1, x2 - x1, m_h- 2*m_nBorderWidth - 2);
		}

		g.drawImage(m_image, 0, 0, m_w, m_h, null);
		offg.dispose();
	}
	
	public void setVolume(int volume)
	{
		if (volume != m_nOldVolume)
		{
			m_nOldVolume = volume;
			
			// Volume 50 gives 12 segments plus 1, so 13. Volume 100 gives exactly 24 and is
			// excluded from the bump, so the count stays within m_nSteps.
			m_nVolume = volume*(m_nSteps)/100;
			
			// we want to see something if the volume !=0
			if (volume > 0 && volume < 100)
				m_nVolume++;
				
			Graphics g = getGraphics();
			paint(g);
			if (g != null)
				g.dispose();
		}
	}
	
	/**
	 * Stores the size first so the next paint rebuilds the off-screen image at the new size.
	 */
	public void setBounds(int x, int y, int w, int h)
	{
		m_w = w;
		m_h = h;
		super.setBounds(x, y, w, h);
	}
	
	public void setBounds(Rectangle r)
	{
		setBounds(r.x, r.y, r.width, r.height);
	}
  }
