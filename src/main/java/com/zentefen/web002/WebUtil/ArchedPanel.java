/*
 * Draws a panel with selected rounded corners and selected outlined sides. paint renders once into
 * an off-screen image and redraws that image afterwards, so the image keeps the bounds, colours
 * and margins of its first paint. setMargins must come before that first paint and before
 * initLayout, which adds a null-layout inner panel kept inside the outline and clear of rounded
 * corners, where children belong. drawArcs is static and draws the same shape on any Graphics.
 */
package com.zentefen.web002.WebUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Rectangle;

public class ArchedPanel extends TegPanel
{
	private Panel m_insidePanel = null;
	Color m_outsideColor = null;
	Color m_insideColor = null;
	Color m_lineColor = LINE_COLOR;
	public final static Color LINE_COLOR = Color.black;
	private final static double INSIDE_COLOR_FACTOR = 1.2;
	/**
	 * Corner bits combine with |, e.g. TOP_LEFT|TOP_RIGHT = 3 rounds both top corners.
	 */
	public final static int TOP_LEFT = 1;
	public final static int TOP_RIGHT = 2;
	public final static int BOTTOM_LEFT = 4;
	public final static int BOTTOM_RIGHT = 8;
	private int m_roundCorners = 0;
	/**
	 * Side bits reuse the corner values (TOP 1, LEFT 2, BOTTOM 4, RIGHT 8) and are read against
	 * invisibleOutline; a set bit hides that side.
	 */
	public final static int TOP = TOP_LEFT;
	public final static int LEFT = TOP_RIGHT;
	public final static int BOTTOM = BOTTOM_LEFT;
	public final static int RIGHT = BOTTOM_RIGHT;
	private int m_invisibleOutline = 0;
	private Image m_image = null;
	private static final int ARC_WIDTH = 20;
	private int m_v_margin = 0;
	private int m_h_margin = 0;

	public void setMargins(int h,int v)
	{
		this.m_h_margin=h;
		this.m_v_margin=v;
	}
	public ArchedPanel(Rectangle bounds, Color outsideColor, Color insideColor, Color lineColor, int roundedCorners, int invisibleOutline )
	{
		super();
		this.m_roundCorners = roundedCorners;
		this.m_invisibleOutline = invisibleOutline;
		setLayout(null);
		setBounds(bounds);

		m_outsideColor = outsideColor;
		m_insideColor = insideColor;

		if (lineColor != null)
		{
			m_lineColor = lineColor;
		} // skip otherwise and remain line_color
		// The inside colour is derived only when an outside colour is given and no inside colour;
		// with neither, paint draws nothing.
		if ((m_outsideColor != null) && (insideColor == null ))
		{
			m_insideColor = getInsideColorByOutsideColor(m_outsideColor);
		}


	}
	public void paint(Graphics g)
	{
		if ((g == null) || (m_insideColor == null)) return;
		if (m_image == null )
		{
			// create hidden canvas
			m_image = createImage(getBounds().width, getBounds().height);
			if ((m_image!=null) && (m_image.getGraphics() != null)) // sometimes the graphics is null
			{
				drawArcs(m_roundCorners, m_invisibleOutline,m_image.getGraphics(),getBounds(),m_outsideColor, m_insideColor, m_lineColor,m_h_margin,m_v_margin,ARC_WIDTH);
			}
		} // it exists if image was created
		// now draw the image on the Graphics

		if (m_image != null)
				g.drawImage(m_image, 0, 0,null);




	}
	public Color getOutsideColor()
		{
		return m_outsideColor;
		}

	public void initLayout(){
		m_insidePanel = new Panel();

		// pay attention we use ArchedPanel as the main panel always!
		int iLeft = m_h_margin + 1;
		// Width 200, height 100, margins h=5 v=3 and TOP_LEFT rounded: left 6+10=16, width
		// 200-12-1=187 minus 9 = 178, top 4, height 100-8 = 92.
		int iWidth = getBounds().width - 2* (m_h_margin + 1) - 1;
		int iHeight;
		int iTop = m_v_margin + 1;
		if ((m_roundCorners & (TOP_LEFT | BOTTOM_LEFT) ) > 0 )
		{
			iLeft += ARC_WIDTH/2;
			iWidth -= (ARC_WIDTH/2 -1);
		} // rounded on the left side
		if ((m_roundCorners & (TOP_RIGHT | BOTTOM_RIGHT) ) > 0 )
		{
			iWidth -= (ARC_WIDTH/2 -1);
		} // rounded on the right side
		iHeight = getBounds().height - 2* (m_v_margin + 1);
		m_insidePanel.setBounds(iLeft,iTop, iWidth, iHeight);
		this.add(m_insidePanel);
		if (m_outsideColor != null) setBackground(m_outsideColor);
		if (m_insideColor != null) m_insidePanel.setBackground(m_insideColor);
		m_insidePanel.setLayout(null); // no layout manager
	}
	public Panel getInsidePanel()
	{
		return m_insidePanel;
	}
	/**
	 * The result is built from red, green and blue only, so it is opaque whatever the outside
	 * colour's alpha.
	 */
	public static Color getInsideColorByOutsideColor(Color outsideColor)
	{

		// Each channel is capped at 255: 214*1.2 = 256.8 truncates to 256, which Color rejects.
		// Example: 100 becomes 120.
		return (new Color(Math.min(255,(int)(outsideColor.getRed()*(INSIDE_COLOR_FACTOR))),Math.min(255,(int)(outsideColor.getGreen()*(INSIDE_COLOR_FACTOR))),Math.min(255,(int)(outsideColor.getBlue()*(INSIDE_COLOR_FACTOR)))));
	}

	public void doLayout()
	{
		// The inner panel is laid out before this panel's own layout.
		if (m_insidePanel != null) m_insidePanel.doLayout();
		super.doLayout();
	}

	public Color getInsideColor()
	{
		return m_insideColor;
	}

	public static void drawArcs(int roundCorners, int invisibleOutline,Graphics g, Rectangle bounds, Color outsideColor, Color insideColor, Color lineColor, int h_margin, int v_margin,int arcWidth)
	{
		if ((g == null) || (bounds == null) || (outsideColor == null) || (insideColor == null)) return;

		 g.setColor(insideColor);
		 // Fills the whole shape rounded first; corners not meant to be rounded are squared again
		 // below.
		 g.fillRoundRect(h_margin, v_margin, bounds.width-h_margin*2, bounds.height-v_margin*2, arcWidth-1, arcWidth-1);

		 // fill corner rectangles
		 if ((roundCorners&TOP_LEFT) == 0 )
		 {
			 // A full arcWidth square covers the rounded fill at each corner without its bit.
			 g.fillRect(h_margin,v_margin, arcWidth, arcWidth);
		 }
		 if ((roundCorners&TOP_RIGHT) == 0 )
		 {
			 g.fillRect(bounds.width - arcWidth - h_margin,v_margin, arcWidth, arcWidth);
		 }
		 if ((roundCorners&BOTTOM_LEFT) == 0 )
		 {
			 g.fillRect(h_margin,bounds.height - arcWidth - v_margin, arcWidth, arcWidth);
		 }
		 if ((roundCorners&BOTTOM_RIGHT) == 0 )
		 {
			 g.fillRect(bounds.width - arcWidth - h_margin,bounds.height - arcWidth- v_margin, arcWidth, arcWidth);
		 }



		// Outlines are drawn after the fills so the lines stay on top.
		g.setColor(lineColor);
		// draw the outline sides that are not invisible

		if ((invisibleOutline&TOP)==0)
		{
		  // Each side stops arcWidth/2 short at a rounded corner so the arc joins it; with
		  // arcWidth 20 the top line starts at h_margin+10.
		  g.drawLine(((roundCorners&TOP_LEFT)==0)?h_margin:h_margin + arcWidth/2, v_margin, ((roundCorners & TOP_RIGHT)==0)?bounds.width-h_margin-1:bounds.width-arcWidth/2-h_margin, v_margin);
		}

		if ((invisibleOutline&LEFT)==0)
		{
			g.drawLine(h_margin, (roundCorners&TOP_LEFT)==0?v_margin+1:arcWidth/2+v_margin, h_margin, (roundCorners&BOTTOM_LEFT)==0?bounds.height-v_margin-1:bounds.height-arcWidth/2-v_margin);
		}

		if ((invisibleOutline&RIGHT)==0)
		{
			g.drawLine(bounds.width-h_margin-1,(roundCorners&TOP_RIGHT)==0?v_margin+1:v_margin+arcWidth/2, bounds.width-h_margin-1, (roundCorners&BOTTOM_RIGHT)==0?bounds.height-v_margin-1:bounds.height-arcWidth/2-v_margin);
		}
		if ((invisibleOutline&BOTTOM)==0)
		{
			g.drawLine((roundCorners&BOTTOM_LEFT)==0?h_margin+1:arcWidth/2+h_margin, bounds.height-v_margin-1,(roundCorners&BOTTOM_RIGHT)==0? bounds.width-h_margin-1:bounds.width-arcWidth/2-h_margin, bounds.height-v_margin-1);
		}


		// PUT ROUNDED CORNERS ON NECESSARY POSITION
		if ((roundCorners&TOP_LEFT) != 0)
		{
			 // Angles run counter-clockwise from three o'clock: 90 to 180 is top-left, 0 to 90
			 // top-right, 180 to 270 bottom-left, 270 to 360 bottom-right.
			 g.drawArc(h_margin, v_margin, arcWidth, arcWidth, 90, 90);
		}
		if ((roundCorners&TOP_RIGHT) != 0)
		{
			 // The -1 puts the arc's right edge at bounds.width-h_margin-1, the same x as the
			 // right side line.
			 g.drawArc(bounds.width-arcWidth-h_margin-1, v_margin, arcWidth, arcWidth, 0, 90);
		}
		if ((roundCorners&BOTTOM_LEFT) != 0)
		{
			g.drawArc(h_margin, bounds.height-arcWidth-v_margin-1, arcWidth, arcWidth, 180, 90);
		}
		if ((roundCorners&BOTTOM_RIGHT) != 0)
		{
			g.drawArc(bounds.width-arcWidth-h_margin-1, bounds.height-arcWidth-v_margin-1, arcWidth, arcWidth, 270, 90);
		}


	}


}
