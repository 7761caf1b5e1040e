/*
 * Panel that draws a "First time user?" banner into an offscreen image and offers a "Click here"
 * button that opens firstime.htm in a new window. initLayout must run after the bounds are set: it
 * paints the stripes and text into m_image and creates the button. paint copies the image to the
 * screen and puts the button back at its saved position when TWebUtil.pantherRefresh() holds and
 * the exit flag is clear. A button click reaches ZentefenAction, which calls firstTime.
 */
package com.zentefen.web002.WebUpdate;

import com.zentefen.web002.WebUtil.GradientStripe;
import com.zentefen.web002.WebUtil.TWebUtil;
import com.zentefen.web002.WebUtil.TegButton;
import com.zentefen.web002.WebUtil.ZentefenEvent;
import com.zentefen.web002.WebUtil.ZentefenListener;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Toolkit;

public class FirstTimeUser extends Panel implements ZentefenListener
{
    private	final static int	STRIPE_HIGHT = 10;
	/**
	 * The stripes are inset by width/10 at each side; e.g. for width 400 the left stripe covers x
	 * 40–200 and the right covers 200–360.
	 */
	private	final static int	SHORT_FACTOR = 10;
	private	final static Font	FONT = new Font(TWebUtil.getDefaultFontName(), Font.BOLD, 16);
	private	final static Color	COLOR_1 = new Color(0x5d, 0xff, 0xff);
	private	final static Color	COLOR_2 = Color.white;
	public	final static Color	HIGHLIGHT_COLOR = new Color(0xb5, 0xe0, 0xf5);

	private	final static int	MARGINS = 4;
	
    Applet m_app = null;
    Image m_image = null;
    Color	 m_bgColor = new Color(0x00, 0x7f, 0x8f);

	TegButton	m_clickHere = null;
	int	m_clickX = 0;
	int	m_clickY = 0;
	
	public FirstTimeUser(Applet app, Color bgColor) 
	{
		m_app = app;
		if (bgColor != null)
			m_bgColor = bgColor;
	}
	/**
	 * Draws nothing until initLayout has created the image.
	 */
	public void paint(Graphics g)
	{
		if (m_image == null || g == null)
			return;
		g.drawImage(m_image, 0, 0, null);
		if (TWebUtil.pantherRefresh() && !TWebUtil.m_bExit)
		{
			if (m_clickHere != null)
				m_clickHere.setBounds(m_clickX, m_clickY);
		}
	}
	public void firstTime()
	{
        TWebUtil.ShowDocument(m_app, "firstime.htm", "_blank");
	}
	public void initLayout()
	{
        int	height;
		
		Rectangle r = getBounds();
		if (r == null || r.isEmpty())
			return;
		// createImage returns null while the panel is not displayable, so the layout stops here
		// and can be tried again later.
		m_image = createImage(r.width, r.height);
		if (m_image == null)
			return;
		Graphics g = m_image.getGraphics();
		if (g == null)
			return;

		GradientStripe StripeLeft = new GradientStripe(m_bgColor, Color.white, true);
		GradientStripe StripeRight = new GradientStripe(Color.white, m_bgColor, true);

  		StripeLeft.paint(g, new Rectangle(r.width/SHORT_FACTOR, 0,	r.width/2 - (r.width/SHORT_FACTOR), STRIPE_HIGHT));
  		StripeRight.paint(g, new Rectangle(r.width/2, 0, r.width/2 - (r.width/SHORT_FACTOR), STRIPE_HIGHT));
  		StripeLeft.paint(g, new Rectangle(r.width/SHORT_FACTOR, r.height - STRIPE_HIGHT, r.width/2 - (r.width/SHORT_FACTOR), STRIPE_HIGHT));
  		StripeRight.paint(g, new Rectangle(r.width/2, r.height- STRIPE_HIGHT, r.width/2 - (r.width/SHORT_FACTOR), STRIPE_HIGHT));

        FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(FONT);
  		int	lengthOFString = fm.stringWidth("First time user?");
  		int verticalFirst = fm.getAscent();
        g.setFont(FONT);
		g.setColor(COLOR_1);
  		// The baseline is stripe height plus margin plus ascent, so the top of the text sits 4 px
  		// below the top stripe.
  		g.drawString("First time user?", (r.width - lengthOFString)/2, STRIPE_HIGHT + MARGINS + verticalFirst);
  		g.dispose();

		lengthOFString = fm.stringWidth("Click here");
		height = fm.getHeight();

        TWebUtil.paintMe(this);

		m_clickHere = new TegButton("Click here", COLOR_2, HIGHLIGHT_COLOR, COLOR_2, true, false);
		// The button stays hidden while its colours, font and position are set, then is shown.
		m_clickHere.setVisible(false);
		m_clickHere.setBGColors(m_bgColor, m_bgColor);
		add(m_clickHere);
		// Centred using the button's preferred width, and placed one font height plus the margin
		// above the bottom stripe.
		m_clickX = (r.width - m_clickHere.getPreferredSize().width)/2;
  		m_clickY = r.height - STRIPE_HIGHT - MARGINS - height;
		
		m_clickHere.setFont(FONT);
		m_clickHere.setBounds(m_clickX, m_clickY);
		m_clickHere.addZentefenListener(this);
		m_clickHere.setVisible(true);

	}
    public void ZentefenAction(ZentefenEvent zentefenEvent)
    {
    	if (zentefenEvent.getSource() == m_clickHere)
    		firstTime();
    }
}
