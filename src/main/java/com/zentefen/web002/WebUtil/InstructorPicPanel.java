/*
 * Canvas that shows one image stretched to fill it, or solid black while the picture is off. The
 * image is loaded in the constructor. On the first paint that shows it, a copy scaled to the
 * canvas size is built and then reused on later paints. The picture shows when setShowPic(true)
 * was called or when audio-only mode is on.
 */
package com.zentefen.web002.WebUtil;

import java.applet.Applet;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.net.URL;

public class InstructorPicPanel extends java.awt.Canvas {

	Image	m_img;				// Unscaled image
	Image	m_stretchedImg;		// Scaled to fit into the panel image
	boolean	m_bShow;			// If false we do not really show the picture
	Color	m_bgColor;
	int		m_imgW, m_imgH;		// Size of unscaled image
	
	public InstructorPicPanel(java.awt.Color bgColor, String url, java.net.URL codeBase, Applet applet) {
		super();
		m_img = null;
		m_stretchedImg = null;
		m_bShow = false;
		m_bgColor = null;
		m_imgW = 0;
		m_imgH = 0;
		// The natural size is taken after loading; getWidth(null) and getHeight(null) give -1
		// while the size is still unknown.
		m_img = TImgUtil.getImage(codeBase, url, false, applet);
		if(m_img != null) {
			TImgUtil.loadImage(m_img, this);
			m_imgW = m_img.getWidth(null);
			m_imgH = m_img.getHeight(null);
		}
		m_bgColor = bgColor;
	}
	
	/**
	 * Audio-only mode forces the picture on regardless of m_bShow.
	 */
	public boolean getShowPic() {
		return (m_bShow||TWebUtil.getAudioOnly());
	}
	
	public void setShowPic(boolean show) {
		m_bShow = show;
		TWebUtil.paintMe(this);
	}

	public void paint(java.awt.Graphics g) {
	    Rectangle bounds=getBounds();
		if((g == null)||(bounds==null)||bounds.isEmpty())
			return;

		if(getShowPic()) {
		    if(m_bgColor!= null) {
				g.setColor(m_bgColor);
				g.fillRect(0, 0, getBounds().width, getBounds().height);
		    }
			if((m_stretchedImg == null) && (m_img != null)) {
				// The scaled copy is built once, at the canvas size of the first paint that shows
				// it, and is reused afterwards.
				m_stretchedImg = createImage(getBounds().width, getBounds().height);
				if(m_stretchedImg != null) {
					TImgUtil.loadImage(m_stretchedImg, this);
					Graphics streamgr = m_stretchedImg.getGraphics();
					// The source rectangle is the whole natural image and the target is the whole
					// copy, so drawImage stretches the picture to fill the canvas.
					if(streamgr != null)
						streamgr.drawImage(m_img, 0, 0, 
							m_stretchedImg.getWidth(null), m_stretchedImg.getHeight(null),
							0, 0, m_imgW, m_imgH, null);
				}
			}
			if(m_stretchedImg != null)
				g.drawImage(m_stretchedImg, 0, 0, null);
		}
		else {
			g.setColor(Color.black);
			g.fillRect(0, 0, getBounds().width, getBounds().height);
		}
	}
}
