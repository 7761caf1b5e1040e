/*
 * A hidden-by-default panel that shows blocks of word-wrapped text, stacked and centred vertically
 * on a white background. addText wraps each block to the panel width minus both margins at the
 * moment it is called, so the panel should already have its size. paint draws all blocks once into
 * an offscreen image and reuses that image until text is added or the panel is hidden.
 */
package com.zentefen.web002.WebUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.StringTokenizer;
import java.util.Vector;

public class InfoPage extends Panel 
{
	/**
	 * One block of text with one font and colour; breakLines turns it into display lines.
	 */
	public class FormattedText 
	{
		Font m_font;
		Color m_textColor;
		String m_text;
		String m_lineDelimiter;
		Vector m_textLines;
		/**
		 * Set by breakLines; they stay zero if it never runs, for example when the font is null.
		 */
		int m_fontHeight, m_fontDecent;
		
		public int getLineNum() 
		{
			return getFormatedText().size();
			
		}
		public FormattedText(String text, Font font, String lineDelimiter, Color textColor) 
		{
			m_text = text;
			m_font = font;
			m_lineDelimiter = lineDelimiter;
			m_textColor = textColor;
			m_textLines = new Vector();
		}
		
		public int getFontHeight() 
		{
			return m_fontHeight;
		}
		public int getFontDescent() 
		{
			return m_fontDecent;			
		}
				
		public Font getFont() 
		{
			return m_font;
		}
		
		public Color getTextColor() 
		{
			return m_textColor;
		}
		
		/**
		 * The text is first split at any char of the delimiter, so blank lines vanish because
		 * consecutive delimiters yield no token. Each part is then packed greedily with spaces
		 * kept as their own tokens, while the width stays strictly below maxWidth. For example,
		 * with maxWidth 100 and widths "aa"=40, " "=5 and "bb"=60, the sum 45+60=105 is not below
		 * 100, so "aa " becomes one line and "bb" starts the next.
		 */
		public void breakLines(int maxWidth)
		{
			if(m_font == null) 
				return;
			
			// measure the font
			Toolkit toolKit = Toolkit.getDefaultToolkit();
			FontMetrics fontMetrics = toolKit.getFontMetrics(m_font);
			// Line height is leading plus maximum ascent plus maximum descent.
			m_fontHeight = fontMetrics.getLeading() + fontMetrics.getMaxAscent() + fontMetrics.getMaxDecent();
			m_fontDecent = fontMetrics.getMaxDecent();
		    StringTokenizer st = new StringTokenizer(m_text, m_lineDelimiter, false);
		    String line; 
		    while (st.hasMoreElements()) 
		    {
	    		line = (String)st.nextElement();
	    		
	    		StringTokenizer stWord = new StringTokenizer(line, " ", true);		
	    		String strLine = new String("");
	    		int lineWidth = 0;
	    		while (stWord.hasMoreElements()) 
		    	{
	    			String word = (String)stWord.nextElement();
	    			int wordWidth = fontMetrics.stringWidth(word);
	    			if((lineWidth + wordWidth) < maxWidth)
	    			{
	    				strLine += word;
	    				lineWidth += wordWidth;
	    			}
	    			else
	    			{			
		    			m_textLines.addElement((String)strLine);
	    				strLine = word;
	    				lineWidth = wordWidth;
	    			}
		    	}
	    		if(strLine.length() > 0)
	    		{
	    			m_textLines.addElement((String)strLine);
	    		}
		    }
		}  		
		
		public Vector getFormatedText() 
	    {
		    return m_textLines;
	    }		    
	}
	
	private int 	m_hMargins;
	private Vector 	m_vText;	
	private Image	m_textImg;
	 
	public InfoPage()
	{
		// A 30-pixel margin on each side limits the wrap width and sets the left x of every line.
		m_hMargins = 30;
		m_vText = new Vector();
		m_textImg = null;
		setVisible(false);
	}
	
	 private void drawText(Graphics g) {
	 	g.setColor(getBGColor());
		g.fillRect(0,0,getBounds().width,getBounds().height);
		
		// draw each text block below the previous one
		int lastY = getCenteredY();		
		for(int i = 0; i< m_vText.size(); i++) {
			FormattedText currentText = (FormattedText)m_vText.elementAt(i);
			if(currentText == null) continue;
			lastY = drawFormattedText(g, currentText, lastY);
		}
	 }
	 /**
	  * The first baseline sits one ascent plus leading below lastY, and each further line is one
	  * font height lower. The method returns one font height past the last baseline, which becomes
	  * the next block's lastY.
	  */
	 private int drawFormattedText(Graphics g, FormattedText fText, int lastY) {
		int x = getHMargins();
		int y; 
		if(fText.getFormatedText().size() > 0) {
			y = lastY + fText.getFontHeight() - fText.getFontDescent(); 
		}
		else
			y = lastY;
		
		g.setColor(fText.getTextColor());
		g.setFont(fText.getFont()); 
		for(int i = 0; i< fText.getFormatedText().size(); i++) {
			String currentString = (String)fText.getFormatedText().elementAt(i);
			g.drawString(currentString, x,y);
			y = y + fText.getFontHeight();
		}
		return y;
	 }
	 
	 /**
	  * The offscreen image is sized to the bounds when it is created; if it can't get a Graphics,
	  * it is dropped and the next paint tries again.
	  */
	 public void paint(Graphics g) {
	    Rectangle bounds=getBounds();
		if((bounds==null)||(g==null))
			return;
	    // draw text to an offscreen image if not already done, then copy it
		if(m_textImg == null) {
			m_textImg = createImage(getBounds().width, getBounds().height);
			if(m_textImg != null) {
				TImgUtil.loadImage(m_textImg, this);
				Graphics textIGr = m_textImg.getGraphics();
				if(textIGr != null)
					drawText(textIGr);
				else
					m_textImg = null;
			}
		}
		if(m_textImg != null) {
			g.drawImage(m_textImg, 0,0, null);
		}
	}

	private Color getBGColor() {
		return Color.white;
	}

    /**
     * Wrapping uses the current width, so on a 400-pixel-wide panel the text wraps to 340 pixels.
     * Adding text drops the cached image.
     */
    public void addText(String text, Font font, Color textColor) {
    	FormattedText fText = new FormattedText(text, font, "\n", textColor);
    	fText.breakLines(getBounds().width  - 2 * getHMargins());
    	m_vText.addElement(fText);
    	m_textImg = null;
    }
    
    /**
     * Hiding drops the cached image, so the next paint after showing redraws it.
     */
    public void setVisible(boolean isShow) {
    	super.setVisible(isShow);
    	if(!isShow)
    		m_textImg = null;
    }
    
    /**
     * For example, with a height of 300 and blocks of 3 lines at 20 pixels and 1 line at 40
     * pixels, the text is 100 pixels tall and drawing starts at y 100.
     */
    private int getCenteredY() {    	
    	int textHeight = 0;
    	for(int i=0; i<m_vText.size(); i++) {
    		FormattedText fText = (FormattedText)m_vText.elementAt(i);
    		if(fText != null)
    			textHeight += fText.getLineNum() * fText.getFontHeight();
    	}
    	
    	return (getBounds().height-textHeight)/2;
    }
    
    public void clearText() {
    	m_vText.removeAllElements();
    }    
 
	private int getHMargins() {
		return m_hMargins;
	}
			
}//class InfoPage
