/*
 * Shows a label made of a status image and a line of text, where the image and colours are chosen
 * by the current status index, from 0 to STAT_COUNT-1. The constructors fill the per-status image,
 * background and foreground arrays, then init sizes the component from the largest image and the
 * text and selects STAT_NONE. SetLook changes the text and status, and paint then draws the image
 * centred in a slot as wide as the widest image, on the left or right of the text, followed by the
 * text. The first paint of each status image copies it into an offscreen buffer, which replaces
 * the stored image and is marked in m_bImgReplaced, so later paints draw the buffer directly.
 */
package com.zentefen.web002.WebUtil;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;

public class StatusLabel extends Canvas
{
    Point m_margins = new Point(2,2); // around image
    Font m_font=new Font(TWebUtil.getDefaultFontName(),Font.BOLD,13);
    int m_curStatus =-1;
    String m_text = "";
    String m_spacer=" ";
    boolean m_bImageLeftOfText=true;
    Dimension m_maxImgDim=null;

    // images by status
    Image[] m_statusImages = new Image[STAT_COUNT]; // indexed by status
    /**
     * Set once paint has swapped the status image for its buffered copy; SetImages(Image[]) clears
     * it for each index it covers, while the URL version leaves it unchanged.
     */
    boolean[] m_bImgReplaced = new boolean[STAT_COUNT];
    Color[] m_statusBgColors = new Color[STAT_COUNT]; // indexed by status
    Color[] m_statusFgColors = new Color[STAT_COUNT]; // indexed by status

    public static final int STAT_NONE = 0;
    public static final int STAT_HAND_RAISE = 1;
    public static final int STAT_HAVE_TALK_PERMISSION = 2;
    public static final int STAT_TALKING = 3;
    public static final int STAT_INSTRUCTOR = 4;
    public static final int STAT_NONE_WITH_VOICE =5;
    public static final int STAT_NO_USER =6;
    public static final int STAT_COUNT = 7;
    



    public boolean SetStatus(int status)
    {
	// An unknown or repeated status changes nothing; a null colour for the new status keeps the
	// previous colour.
	if ((status < 0) || (status >= STAT_COUNT) || (status == m_curStatus))
	    // a status we don't know, or currently-selected status
	    return false;
	
	m_curStatus = status;
	if (m_statusBgColors[m_curStatus] != null)
	    setBackground(m_statusBgColors[m_curStatus]);
	if (m_statusFgColors[m_curStatus] != null)
	    setForeground(m_statusFgColors[m_curStatus]);

	return true;
    }
    
    public void SetImages(Image s_Images[])
    // set status images directly
    {
	if (s_Images == null)
	    return;
	// Only the first STAT_COUNT entries are used; statuses beyond a shorter array, and null
	// entries, keep their existing images.
	int p=Math.min(STAT_COUNT,s_Images.length);
	for (int i=0;i<p;i++)
	    {
		if (s_Images[i]!=null)
		    m_statusImages[i]=s_Images[i];
		m_bImgReplaced[i]=false;
	    }
    }
    

    public void SetImages(String s_url[])
    // load status images from URL[]
    {
	if (s_url==null)
	    return;
	int p=Math.min(STAT_COUNT,s_url.length);
	for (int i=0;i<p;i++)
	    {
		// Null or empty URLs leave the existing image for that status.
		if ((s_url[i]!=null)&&
		    ((s_url[i]).length()>0))
		    m_statusImages[i]=TImgUtil.TGetImage(this, s_url[i]);
	    }
    }
    
    public int getTextHeight()
    {
        // Measured through the toolkit, so sizes can be computed before any Graphics exists.
        return (Toolkit.getDefaultToolkit().getFontMetrics(m_font).getHeight());
    }

    public int getTextWidth(String s)
    {
	return(Toolkit.getDefaultToolkit().getFontMetrics(m_font).stringWidth(s));
    }

    public StatusLabel(String status_images_url[], Color bg[], Color fg[],
		       Font font,boolean image_left_of_text)
	{
	    SetImages(status_images_url);
	    init(bg,fg,font,image_left_of_text);
	}

    public StatusLabel(Image status_images[], Color bg[], Color fg[], Font font,boolean image_left_of_text)
	// direct image pointer version
	{
	    SetImages(status_images);
	    init(bg,fg,font,image_left_of_text);
	}


    
    public void paint(Graphics g)
    {
	if (g==null)
	    return;
	g.setFont(m_font);
	FontMetrics fm=g.getFontMetrics();
	if (fm==null)
	    return;
	int fm_a=fm.getMaxAscent();

	Point p_Img=new Point();
	Point p_text=new Point();
	
	if (m_text!=null)
	    {
		p_text.x=0;
		// With a widest image of 16 and margin 2, the text starts at x=18.
		if ((m_bImageLeftOfText)&&(m_maxImgDim!=null))
		    p_text.x+=m_maxImgDim.width+m_margins.x;	    
		// This is the baseline: height 20 and text height 16 give y=18, which roughly centres the
		// text.
		p_text.y=(getSize().height + getTextHeight())/2;
	    }

	if (m_statusImages[m_curStatus]!=null)
	    {
		// m_maxImgDim comes from setSize during init; a 12-wide image in a 16-wide slot is drawn
		// at x=2.
		p_Img.x=(m_maxImgDim.width - m_statusImages[m_curStatus].getWidth(null)) / 2;   // center image
		if (!m_bImageLeftOfText)
			p_Img.x+=p_text.x+getTextWidth(m_text) + m_margins.x;
		
		p_Img.y=(getSize().height - m_statusImages[m_curStatus].getHeight(null)) / 2;   // center image
	    }

	// Draw New Image, if any
	if (m_statusImages[m_curStatus]!=null)
	    {
		// The buffer optimisation runs only until the image has been replaced once; the returned
		// buffer becomes the stored image.
		Image new_img=
		    drawImage(m_statusImages[m_curStatus],p_Img,g,
			      !m_bImgReplaced[m_curStatus]);
		if (new_img!=null)
		    {
			m_statusImages[m_curStatus]=new_img;
			m_bImgReplaced[m_curStatus]=true;
		    }
	    }

	// Draw Text
	if ((m_text!=null)
	    &&(m_text.length()>0)
	    &&(m_font!=null))
	    drawText(m_spacer+m_text,p_text,g);
    }

    public void SetLook(String text, int status)
    {
	// Acts only on new non-null text or a valid new status; the component is hidden while both are
	// applied.
	if ((text != null && text.compareTo(m_text) != 0) || 
	    ((status != m_curStatus)&&(status >= 0) && (status < STAT_COUNT)))
	{
	    this.setVisible(false);
	    SetText(text);
	    SetStatus(status);
	    this.setVisible(true);
	}
    }
    public void SetBgColors(Color bgc[])
    // set Bg colors
    {
	if (bgc==null)
	    return;
	int p=Math.min(STAT_COUNT,bgc.length);
	for (int i=0;i<p;i++)
	    {
		m_statusBgColors[i]=bgc[i];
	    }
    }

    public void SetFgColors(Color fgc[])
    // set Fg colors
    {
	if (fgc==null)
	    return;
	int p=Math.min(STAT_COUNT,fgc.length);
	for (int i=0;i<p;i++)
	    {
		m_statusFgColors[i]=fgc[i];
	    }
    }



    public void setSize()
    // figure out max img size for component size
    {
	int maxX=0;
	// Starting at the text height keeps the component at least as tall as the text.
	int maxY=getTextHeight();
	int i=0;
	do
	    {
		Image I=m_statusImages[i];
		if (I!=null)
		    {
			if (I.getWidth(null) > maxX)
			    maxX=I.getWidth(null);
			if (I.getHeight(null) > maxY)
			    maxY=I.getHeight(null);
		    }
	    }while(++i<STAT_COUNT);
	m_maxImgDim= new Dimension(maxX,maxY);
	// Width is the widest image plus the current text plus three margins: 16 + 50 + 6 = 72 for
	// margin 2. SetText does not call this, so the size follows the text set at the last call.
	setSize(maxX+getTextWidth(m_text)+3*m_margins.x,
		maxY+2*m_margins.y);
    }

    public Image drawImage(Image img, Point p, Graphics g,boolean bEnableOptimization)
    {
	Image off_image = null;
	
	// Returns the new buffer only when it was created and drawn; the direct path, or a failed
	// buffer or Graphics, returns null so the caller keeps the original image.
	if (bEnableOptimization)
	    {
		// create an offscreen buffer
		Image buffer = createImage(img.getWidth(null),
					img.getHeight(null));
		// and draw the image on it
		
		if (buffer!=null)
		    {
			TImgUtil.loadImage(buffer,this);
			Graphics gg=buffer.getGraphics();
			if (gg!=null)
			    {
				gg.drawImage(img,0,0,null);
				g.clearRect(p.x,p.y,img.getWidth(null),img.getHeight(null));
				// draw the buffer
				g.drawImage(buffer,p.x,p.y,null);
				off_image = buffer;
			    }
		    }
	    }
	else
	    {
		g.clearRect(p.x,p.y,img.getWidth(null),img.getHeight(null));
		g.drawImage(img,p.x,p.y,null);
		off_image=null;
	    }
    return(off_image);
    }
    
        
    public void setBounds(int x, int y)
    {
	setLocation(x,y);
	// Recomputes the size from the current images and text each time the label is placed.
	setSize(); // need to set actual size for ref by bounds, etc
    }
    
    public void init(Color bg[], Color fg[], Font font,
		     boolean image_left_of_text)
    {
	SetBgColors(bg);
	SetFgColors(fg);

	m_bImageLeftOfText=image_left_of_text;

        if(font!=null)
	    m_font=font;

	// Runs after the images, colours and font are set, so the size uses all of them.
	setSize();
	
	SetStatus(STAT_NONE); // just sets color
    }



    public void drawText(String text, Point p, Graphics g)
    {
	// always clear full text area to blank
	g.clearRect(p.x,p.y-g.getFontMetrics(m_font).getMaxAscent(),
		    getTextWidth(text),
		    getTextHeight());

	g.setFont(m_font);
	// Falls back to black when the status has no foreground colour.
	g.setColor((m_statusFgColors[m_curStatus]!=null)?
		   m_statusFgColors[m_curStatus]:Color.black);
	g.drawString(text,p.x,p.y);
    }

    public boolean SetText(String text)
	{
	    // set text
	    if ((text == null) || (text.compareTo(m_text) == 0)) return false;
	    m_text = text;
	    return true;
	}
    
}
