/*
 * Paints two-colour gradients with AWT, either a linear gradient across a rectangle drawn one line
 * per pixel or a radial gradient inside an arc drawn as concentric rings. The colours and the
 * direction are held in fields set by the constructor or the setters. Both paint methods do
 * nothing while either colour is null. getMidColor is a static helper that interpolates between
 * any two colours.
 */
package com.zentefen.web002.WebUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

public class GradientStripe {
	Color m_color1 = null;
	Color m_color2 = null;
	boolean m_bHorizontal = true;

	/**
	 * Instantiates a new gradient stripe.
	 * 
	 * @param color1
	 *          the starting color
	 * @param color2
	 *          the ending color
	 * @param bHorizontal
	 *          the direction of the gradient
	 */
	public GradientStripe(Color color1, Color color2, boolean bHorizontal) {
		m_color1 = color1;
		m_color2 = color2;
		m_bHorizontal = bHorizontal;
	}

	public void paint(Graphics g, Rectangle rcClip) {
		if(g == null || m_color1 == null || m_color2 == null || rcClip == null)
			return;
		// vertical gradients on MRJ outside IE get an outline in the starting color first
		if(!m_bHorizontal && TWebUtil.isMRJ() && !TWebUtil.isIE(TWebUtil.getApplet())) {
			g.setColor(m_color1);
			g.drawRect(rcClip.x, rcClip.y, rcClip.width, rcClip.height);
		}
		
		// Horizontal gradients step across the width with vertical lines, and vertical ones step
		// down the height with horizontal lines.
		int gradWidth = (m_bHorizontal) ? rcClip.width : rcClip.height;

		float r1 = m_color1.getRed();
		float g1 = m_color1.getGreen();
		float b1 = m_color1.getBlue();
		float r2 = m_color2.getRed();
		float g2 = m_color2.getGreen();
		float b2 = m_color2.getBlue();

		float rDelta = (r2 - r1) / gradWidth;
		float gDelta = (g2 - g1) / gradWidth;
		float bDelta = (b2 - b1) / gradWidth;

		// Colours advance before each line, so the first line is already one step from color1 and
		// the last reaches color2; red 0 to 100 over width 4 draws 25, 50, 75, 100.
		for(int i = 0; i < gradWidth; ++i) {
			r1 += rDelta;
			g1 += gDelta;
			b1 += bDelta;
			Color c1 = new Color((int) r1, (int) g1, (int) b1);
			g.setColor(c1);
			if(m_bHorizontal) {
				g.drawLine(rcClip.x + i, rcClip.y, rcClip.x + i, rcClip.y + rcClip.height);
			} else {
				g.drawLine(rcClip.x, rcClip.y + i, rcClip.x + rcClip.width, rcClip.y + i);
			}
		}
	}

	/**
	 * Components are interpolated linearly and truncated, and alpha outside 0 to 1 is clamped; red
	 * 0 to 200 at alpha 0.25 gives 50.
	 */
	public static Color getMidColor(Color color1, Color color2, float alpha) {
		if(alpha < 0)
			alpha = 0;
		if(alpha > 1)
			alpha = 1;

		float r1 = color1.getRed();
		float g1 = color1.getGreen();
		float b1 = color1.getBlue();
		float r2 = color2.getRed();
		float g2 = color2.getGreen();
		float b2 = color2.getBlue();
		float rNew = r1 + (r2 - r1) * alpha;
		float gNew = g1 + (g2 - g1) * alpha;
		float bNew = b1 + (b2 - b1) * alpha;

		return new Color((int) rNew, (int) gNew, (int) bNew);
	}	// end of "getMidColor()"

	public void paintArc(Graphics g, int x, int y, int diam, int startAngle, int arcAngle) {
		if(g == null || m_color1 == null || m_color2 == null)
			return;

		int radius = diam / 2;
		int centerX = radius + x;
		int centerY = radius + y;

		float r1 = m_color1.getRed();
		float g1 = m_color1.getGreen();
		float b1 = m_color1.getBlue();
		float r2 = m_color2.getRed();
		float g2 = m_color2.getGreen();
		float b2 = m_color2.getBlue();

		float rDelta = (r2 - r1) / radius;
		float gDelta = (g2 - g1) / radius;
		float bDelta = (b2 - b1) / radius;

		Color c1 = null;
      // The solid fill in color2 lies under the rings drawn next.
      g.setColor(m_color2);
	   g.fillArc(x+1, y+1, diam-2, diam-2, startAngle, arcAngle);

      // draw rings from the center outwards
		for(int i = 0; i < radius; ++i) {
			// Steps back from color2 towards color1, so the centre is near color2 and the
			// outermost ring reaches color1; with radius 4, color1 red 0 and color2 red 100, the
			// rings are 75, 50, 25, 0.
			r2 -= rDelta;
			g2 -= gDelta;
			b2 -= bDelta;
			c1 = new Color((int) r2, (int) g2, (int) b2);
			g.setColor(c1);
			g.drawArc(centerX - i, centerY - i, 2*i, 2*i, startAngle, arcAngle);
			g.drawArc(centerX - i, centerY - i, 2*i-1, 2*i-1, startAngle, arcAngle);
			g.drawArc(centerX - i, centerY - i, 2*i+1, 2*i+1, startAngle, arcAngle);
		}
	}	// end of "paintArc()"

	public void setColors(Color color1, Color color2) {
		m_color1 = color1;
		m_color2 = color2;
	}	// end of "setColors()"

	public void setHorizontal(boolean bHorizontal) {
		m_bHorizontal = bHorizontal;
	}

}
