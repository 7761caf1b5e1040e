/*
 * Holds a width-by-height array of ARGB pixels and its annotation rectangles, plus a palette
 * shared by all instances that is read from a text file at the applet code base. Once a palette
 * read succeeds, m_bLoaded is set and later constructors skip the read; after a failed read it
 * stays false and the next constructor tries again. Decoders fill the array from getPixels with
 * colours from getPallet, and CreateImg wraps the array as an AWT image. setRect keeps at most one
 * rectangle, clipped to the image.
 */
package com.zentefen.web002.WebUtil;

import java.applet.Applet;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.ImageProducer;
import java.awt.image.MemoryImageSource;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

public class PalettizedPixelArray implements Cloneable 
{
    int m_imgWidth = 0; 
	int m_imgHeight = 0;
    int m_pixels[] = null;
    /**
     * Annotation rectangles; setRect only ever stores one, at index 0.
     */
    Vector m_Rects = new Vector(10); 


	public Rectangle getRect(int index) {
		if (m_Rects != null && m_Rects.size() > index)
			return (Rectangle)m_Rects.elementAt(index);
		else
			return null;
	}

	/**
	 * Unions all stored rectangles, starting from the first; with none stored the result is an
	 * empty rectangle at the origin.
	 */
	public Rectangle getBoundingRect () {
		Rectangle rect = getRect(0);

		if (rect == null)
			rect = new Rectangle(0,0,0,0);

		for (int i=0; i<getNumRects(); i++)
			rect = rect.union(getRect(i));

		return rect;
    }

	public int height()	{return m_imgHeight;}

	public void clearPixels() {
		// Zero is alpha 0 in ARGB, so this makes every pixel transparent before the rectangles are
		// dropped.
		for (int i=0; i< width()*height(); i++)	m_pixels[i] = 0;
		clearRects();
	}

    /**
	 * Read a palette from a file.
     */
    static boolean readPalette (URL url) {
		
		// Return immediately if we are exiting 
		if (TWebUtil.m_bExit) {
			return false;
		}

		boolean success = true;
		FilterInputStream paldata = null;
		try{		
			// open the palette file
			paldata = new BufferedInputStream(url.openStream());
			BufferedReader dis = new BufferedReader(new InputStreamReader(paldata)); 
			
			// read the number of entries
			int nEntries = Integer.parseInt(dis.readLine());
			int np=0;
			if (nEntries > 0 && nEntries <= MAX_PLT_ENTRIES) {

				// read and build the palette
				StreamTokenizer in = new StreamTokenizer(dis);
				in.parseNumbers();
				in.eolIsSignificant(true);
				int next;
				for (np=0; np<nEntries; np++) {
					next = in.nextToken();
					// A non-number where a component is expected stops the loop and marks failure,
					// but the entries read so far stay and the rest are zero-filled.
					if (next != StreamTokenizer.TT_NUMBER) {success = false; break;}
					int r= (int)in.nval; 
					
					next = in.nextToken();
					if (next != StreamTokenizer.TT_NUMBER) {success = false; break;}
					int g= (int)in.nval; 
					
					next = in.nextToken();
					if (next != StreamTokenizer.TT_NUMBER) {success = false; break;}
					int b= (int)in.nval; 

					// Read alpha and skip trailer
					int a = 255;
					next = in.nextToken();
					if (next == StreamTokenizer.TT_NUMBER) {
						// The fourth number is inverted into alpha, so 0 gives opaque 255 and 255
						// gives transparent 0; an entry without it is opaque. One more token is
						// then consumed, the end of line of that entry.
						a=255-(int)in.nval; 
						in.nextToken();
					}

					// Packs as ARGB, e.g. r=255, g=128, b=0 with alpha 255 gives 0xFFFF8000.
					m_pallet[np] = (a << 24) | (r << 16) | (g << 8) | b;
				}

				// Make sure the rest of the palette is 0s
				for (int i=np; i<MAX_PLT_ENTRIES; i++)
					m_pallet[i] = 0;

				// Make sure the first entry is always white.
				m_pallet[0] = 0x00ffffff;
			}
			else
				success = false;
	
		}
		catch(Exception readFailed) {success = false;}
		finally {
			if (paldata != null) {
				try { paldata.close(); } catch (IOException closeFailed) {}
			}
		}
		if (success)
			TDebugOut.println (3, "Palette file read successfully");
		else
			TDebugOut.println (1, "Error: failed to read palette file");

		return success;
    }

	public PalettizedPixelArray(Applet applet, int width, int height) {
		m_imgWidth = Math.abs(width);
		m_imgHeight = Math.abs(height);
		m_pixels = new int[width*height];

		// The palette is static, so only the first successful read loads it; a failure returns
		// early and leaves m_bLoaded false.
		if (!m_bLoaded){
			try
			{
				URL tpl_file_url = new URL(applet.getCodeBase(), PALETTE_FILE);
				if (!readPalette(tpl_file_url))
					return;
				m_bLoaded = true;
			} 
			catch (MalformedURLException e) 
			{
				return;
			}
		}
	}

	public int[] getPallet() {return m_pallet;}

    public Image CreateImg() 
    {
        // Returns null for an empty image or for an array shorter than width*height.
        if (m_pixels == null || m_imgWidth == 0 || m_imgHeight == 0 || 	
                m_pixels.length < m_imgWidth*m_imgHeight) 
            return null;

        Image img;
        // Offset 0 and scan line length equal to the width; without a colour model the ints are
        // read as ARGB.
        ImageProducer imgProc = new MemoryImageSource (m_imgWidth,m_imgHeight,m_pixels,0,m_imgWidth);
		img = Toolkit.getDefaultToolkit().createImage(imgProc);
		return img;
    }

	public int[] getPixels()
	{
		return m_pixels;
	}

	public boolean setPixels(int[] arr)
	{
		// Accepts any array holding at least width*height entries and keeps that array itself.
		if (arr == null || arr.length < width()*height())
			return false;
			
		m_pixels = arr;
		return true;
	}

    public int width()
    {
		return m_imgWidth;
    }

	// Annotation rectangle methods
    public int getNumRects()
    {
		if (m_Rects != null)
		{
			return m_Rects.size();
		}
		else
			return 0;
    }

	public void clearRects()
	{
		m_Rects.removeAllElements();
	}

    public void setRect (Rectangle rect) {
		// Adjust the rectangle to make sure it is within bounds 
		Rectangle adjustRect = new Rectangle(rect);
		int endX = adjustRect.x+adjustRect.width;
		int endY = adjustRect.y+adjustRect.height;

		// Clipping example: x=-5 with width 20 becomes x=0 with width 15; a rectangle ending past
		// the image edge is trimmed to end at the edge.
		if (adjustRect.x < 0) {adjustRect.width = endX; adjustRect.x = 0;}
		if (endX > m_imgWidth) adjustRect.width = m_imgWidth - adjustRect.x;
		
		if (adjustRect.y < 0) {adjustRect.height = endY; adjustRect.y = 0;}
		if (endY > m_imgHeight) adjustRect.height = m_imgHeight - adjustRect.y;
		
		// Only one rectangle is kept: the first call adds it, later calls overwrite it.
		if (m_Rects.size() == 0)
		{
			this.m_Rects.addElement(adjustRect);
		}
		else
		{
			this.m_Rects.setElementAt(adjustRect,0);
		}
    }

    // palette constants
    static final int    MAX_PLT_ENTRIES = 256; // Maximum number of palette entries
	final static String PALETTE_FILE = "Capture.tpl";
	static int 			m_pallet[] = new int[MAX_PLT_ENTRIES];  
	static boolean      m_bLoaded  = false;
}
