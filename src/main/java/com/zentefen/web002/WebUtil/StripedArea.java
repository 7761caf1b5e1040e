package com.zentefen.web002.WebUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Object that handles painting an area with full color
 * and then striping it to produce a "banded" look.
 * Stripes are m_stripeSize pixels thick and m_spaceSize pixels apart,
 * running horizontally or vertically.
 * If no stripe color is given, it is derived from the background color
 * by multiplying its RGB values with STRIPE_COLOR_FACTOR.
 */

public class StripedArea {
	// (in): backgroud color
	Color m_bgColor = null;

	// (in): the stripes color
	Color m_stripeColor = null;

	// Factor to calculate the stripe color based on the background color
	private static final double STRIPE_COLOR_FACTOR = 1.2;

	// stripe thickness, gap between stripes, and stripe direction
	private int m_stripeSize = 1;
	private int m_spaceSize = 3;
	private boolean m_bHorizontal = true;

	private static final int DEFAULT_STRIPE_SIZE = 1;
	private static final int DEFAULT_SPACE_SIZE = 3;

	/**
	 * A null color1 makes paint draw nothing. A given color2 is used as is. Otherwise each channel
	 * of color1 is scaled by 1.2 and capped at 255, e.g. (100, 150, 220) gives (120, 180, 255),
	 * since 264 is capped. Black scales to black, so its stripes are invisible.
	 */
	public StripedArea(Color color1, Color color2, boolean bHorizontal) {
		m_bgColor = color1;
		m_stripeColor = color2;

		// Derive m_stripeColor from color1
		// (by multiplying RGB values with STRIPE_COLOR_FACTOR, capped at 255)

		if (color1 != null && color2 == null) {
			m_stripeColor =
				new Color(
					Math.min(255, (int) (color1.getRed() * STRIPE_COLOR_FACTOR)),
					Math.min(255, (int) (color1.getGreen() * STRIPE_COLOR_FACTOR)),
					Math.min(255, (int) (color1.getBlue() * STRIPE_COLOR_FACTOR)));
		}

		m_bHorizontal = bHorizontal;
	}

	public void paint(Graphics g, Rectangle rect) {
		if (m_bgColor != null && g != null && rect != null) {
			g.setColor(m_bgColor);
			g.fillRect(rect.x, rect.y, rect.width, rect.height);
			// A zero stripe size skips the loop, which would otherwise only draw empty rectangles.
			if (m_stripeSize > 0) {
				int nDivider =
					(m_bHorizontal) ? rect.y + rect.height : rect.x + rect.width;
				int nTmp = (m_bHorizontal) ? rect.y : rect.x;
				int nDashLenth = (m_bHorizontal) ? rect.width : rect.height;

				g.setColor(m_stripeColor);

				// Stripes start at the top or left edge and repeat every m_stripeSize +
				// m_spaceSize pixels. With 1 and 3, a band at y=10 of height 10 gets stripes at
				// 10, 14 and 18.
				for (int i = nTmp;
					i < nDivider;
					i += m_stripeSize + m_spaceSize) {
					if (m_bHorizontal) {
						g.fillRect(rect.x, i, nDashLenth, m_stripeSize);
					} else {
						g.fillRect(i, rect.y, m_stripeSize, nDashLenth);
					}
				}
			}
		}
	}
}
