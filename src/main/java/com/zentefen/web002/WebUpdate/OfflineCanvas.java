/*
 * Canvas with a white background that draws m_bkgImage at its top-left corner, over white, once an
 * image is assigned.
 */
package com.zentefen.web002.WebUpdate;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

public class OfflineCanvas extends Canvas {

	Image m_bkgImage = null;

	public OfflineCanvas() {
		setBackground(Color.white);
	}
	public void paint(Graphics g) {
		if (m_bkgImage != null) {
			g.drawImage(m_bkgImage, 0, 0, Color.white, this);
		}
	}
}
