package com.zentefen.web002.WebUpdate;

import com.zentefen.web002.WebUtil.PalettizedPixelArray;
import com.zentefen.web002.WebUtil.TImgUtil;
import com.zentefen.web002.WebUtil.TPInputStream;
import com.zentefen.web002.WebUtil.TShape;
import com.zentefen.web002.WebUtil.TWebUtil;
import com.zentefen.web002.WebUtil.TransitionAnimation;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.ColorModel;
import java.awt.image.ImageObserver;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Panel that blends the overlay pixels of m_PixArray over a background pixel buffer into
 * m_ImagePixels, which backs m_Image through m_MemSource. Painting is double buffered, with the
 * pointer animation, text and shapes drawn on top of the image.
 */
public class SCCanvas extends Panel
{
	protected int[] m_slidePos = new int[2];
	Image m_DblBuffer = null;
	TPointerAnimator m_tpAnimator = null;
	String m_displayText = null;
	Point m_textLocation = null;
	Font m_textFont;
	int m_textDrawButtom;//Stores the ButtomY coor. of the Text  

	Vector ShapeList = new Vector();

	int m_cnv_w = 0;
	int m_cnv_h = 0;

	int m_iTransition = -1;
	int[] m_bgImagePixels = null;
	Image m_bkgImage = null;      // The current image displayed.
	MemoryImageSource m_MemSource = null;
	protected int[] m_ImagePixels = null;
	Image m_Image = null;
	protected int m_img_w = 0, m_img_h = 0;
	Image m_tmpImg = null;
	

	protected boolean m_bCopyAll = true;

	WebUpdate m_wu = null;

	public PalettizedPixelArray m_PixArray = null;


	public void setTransition(int transOption)
	{
		m_iTransition = transOption;
	}

	public int getSlideY()
	{
		if (m_slidePos != null)
			return m_slidePos[1];
		else
			return (0);
	}

	/***********************************************************
	 * Merges the pixels of the pixel array over the background
	 * pixels into the image buffer.
	 *
	 * @return false if any of the buffers is missing.
	 ************************************************************/
	protected boolean merge()
	{
		if (m_PixArray == null || m_bgImagePixels == null || m_ImagePixels == null || m_MemSource == null)
			return false;

		// With no overlay pixels, the output is a plain copy of the background. m_bCopyAll is left
		// as it is.
		if (m_PixArray.getPixels() == null)
		{
			for (int i = 0; i < m_ImagePixels.length; i++)
				m_ImagePixels[i] = m_bgImagePixels[i];
			return true;
		}

		// Once true, the flag stays true. With no recorded rectangles there is nothing to limit
		// the merge to, so the whole image is merged.
		m_bCopyAll |= (m_PixArray.getNumRects() == 0);

		if (!m_bCopyAll)
		{
			for (int i = 0; i < m_PixArray.getNumRects(); i++)
			{
				mergeRect(m_PixArray.getRect(i));
			}
		}
		else
		{
			// If the update rectangle rounds up to covering
			// the entire image, then update the whole image.
			m_RectAll.setBounds(0, 0, m_img_w, m_img_h);
			mergeRect(m_RectAll);
		}

		return true;
	}

	Rectangle m_RectAll = new Rectangle();



	public boolean applyBgImage(int[] bkgImagePix)
	{
		if (bkgImagePix == null)
			return false;
		// Fast path: bkgImage is the same as the old image.
		if (bkgImagePix == m_bgImagePixels)
			return true;
		// Copies exactly m_img_w*m_img_h pixels, so the source must hold at least that many.
		// Passing the current background array itself skips the copy and the merge.
		System.arraycopy(bkgImagePix, 0, m_bgImagePixels, 0, m_img_w*m_img_h);

		m_bCopyAll = true;
		return mergeSC_Bg();
	}
	public boolean applyBgImage(Image bkgImage)
	{
		if (m_bgImagePixels == null)
			return false;
		m_bkgImage = bkgImage;
		if (bkgImage == null)
			clearBg();
		else
		{
			int BkgndW = Math.min(bkgImage.getWidth(null), m_img_w);
			int BkgndH = Math.min(bkgImage.getHeight(null), m_img_h);

			PixelGrabber pg = null;

			Graphics tg = (m_tmpImg != null) ? m_tmpImg.getGraphics() : null;
			if (tg != null)
			{
				// Drawn centred into the offscreen image, which is then grabbed at full size. For
				// example, 640x480 in 800x600 lands at (80,60).
				tg.drawImage(bkgImage, (m_img_w - BkgndW) / 2, (m_img_h - BkgndH) / 2, null);
				tg.dispose();
				pg = new PixelGrabber(m_tmpImg, 0, 0, m_img_w, m_img_h, m_bgImagePixels, 0, m_img_w);
				getColorModel();
				pg.setPixels(0, 0, m_img_w, m_img_h, ColorModel.getRGBdefault(), m_bgImagePixels, 0, m_img_w);
			}
			else
			{
				// The destination offset centres the image. For example, a 640x480 image in an
				// 800x600 buffer starts at 80 + 60*800 = 48080.
				pg = new PixelGrabber(
					bkgImage,
					0,
					0,
					BkgndW,
					BkgndH,
					m_bgImagePixels,
					(m_img_w - BkgndW) / 2 + ((m_img_h - BkgndH) / 2) * m_img_w,
					m_img_w);
				getColorModel();
				pg.setPixels(0, 0, BkgndW, BkgndH, ColorModel.getRGBdefault(), m_bgImagePixels, (m_img_w - BkgndW) / 2 + ((m_img_h - BkgndH) / 2) * m_img_w, m_img_w);
			}

			try
			{
				pg.grabPixels();
			}
			catch (InterruptedException e)
			{
				// An interrupted grab returns false without merging. The background may then be
				// only partly filled.
				return false;
			}
			// An aborted grab also returns without merging, and m_bCopyAll is left unchanged.
			if ((pg.getStatus() & ImageObserver.ABORT) != 0)
				return false;
		}
		// The whole background may have changed, so the next merge must cover the full image.
		m_bCopyAll = true;
		return mergeSC_Bg();
	}
	public void setImageWide(Image bkgImage)
	{
		setBgImage(bkgImage);
		repaint();
	}

	protected void paintEduCart(Graphics driverGraphics)
	{
		// Draw the updated image on the screen.
        if (m_Image != null)
            driverGraphics.drawImage(m_Image, 0, 0, null);
		// Draw the pointer animation, then the text and shapes on top
		if (m_tpAnimator != null)
			m_tpAnimator.Draw(driverGraphics);

		drawText(driverGraphics);
		drawShapes(driverGraphics);

	}

	// the good place to draw the animations which is always the top  

	protected void drawShapes(Graphics graph)
	{

		for (int i = 0; i < ShapeList.size(); i++)
		{

			// Every element must be a TShape. The vector passed to SetShapeList is used as given
			// and is not copied.
			TShape currentShape = (TShape)ShapeList.elementAt(i);
			if (currentShape.isVisibale() == true)
			{
				Color previous = graph.getColor();
				Rectangle rect = currentShape.getRect();
				graph.setColor(currentShape.getColor());
				if (currentShape.isLight() == true)
					drawLight(graph, rect);
				else
					graph.drawRect(rect.x, rect.y, rect.width, rect.height);
			}

		}
	}

	public void setBgImage(Image bkgImage)
	{
		if (applyBgImage(bkgImage))
			TWebUtil.paintMe(this);
	}
	// For steps that use the light-pen


	void drawLight(Graphics graph, Rectangle rect)
	{

		int Step = 3;

		// This section sets the small lines that are drawn in black 3 pixels
		// at a time to form a dash-dot line
		graph.setColor(Color.black);
		// Black dashes 3 px long start every 6 px, and the white loops below fill the gaps. For a
		// width of 20, black starts at x, x+6 and x+12, and white starts at x+3, x+9 and x+15.
		for (int i = rect.x; i < rect.x + rect.width - Step; i += Step * 2)
		{
			graph.drawLine(i, rect.y, i + Step, rect.y);
			graph.drawLine(i, rect.y + rect.height, i + Step, rect.y + rect.height);
		}
		for (int i = rect.y; i < rect.y + rect.height - Step; i += Step * 2)
		{
			graph.drawLine(rect.x, i, rect.x, i + Step);
			graph.drawLine(rect.x + rect.width, i, rect.x + rect.width, i + Step);
		}
		// This section sets drawing the dashes in white so that a
		//  dotted line form can be accomplished
		graph.setColor(Color.white);
		for (int i = rect.x + Step; i < rect.x + rect.width - Step; i += Step * 2)
		{
			graph.drawLine(i, rect.y, i + Step, rect.y);
			graph.drawLine(i, rect.y + rect.height, i + Step, rect.y + rect.height);
		}
		for (int i = rect.y + Step; i < rect.y + rect.height - Step; i += Step * 2)
		{
			graph.drawLine(rect.x, i, rect.x, i + Step);
			graph.drawLine(rect.x + rect.width, i, rect.x + rect.width, i + Step);
		}

	}
	/***********************************************************
	 * Merges the new pixels into the image and repaints it.
	 ************************************************************/
	public void updateSC()
	{
		Graphics g = getGraphics();
		if (!m_bCopyAll && g != null)
			if (m_PixArray != null)
			{
				if (m_PixArray.getNumRects() > 0)
					g.setClip(m_PixArray.getBoundingRect());
			}
		if (g != null)
			g.dispose();
		mergeSC_Bg();
		TWebUtil.paintMe(this);
	}

	public void clearSC()
	{
		if (m_PixArray != null)
		{
			m_PixArray.clearPixels();
			updateSC();
		}
		setUpdateAll(true);
	}

	public int getSlideX()
	{
		if (m_slidePos != null)
			return m_slidePos[0];
		else
			return (0);
	}

	/**
	 * Pushes only the bounding rectangle of the dirty rectangles, unless a full copy is pending.
	 * Always returns true.
	 */
	protected boolean mergeSC_Bg()
	{
		merge();
		if (!m_bCopyAll && m_PixArray!=null && m_PixArray.getNumRects() > 0)
		{
			Rectangle r = m_PixArray.getBoundingRect();
			m_MemSource.newPixels(r.x, r.y, r.width, r.height);
		}
		else
			m_MemSource.newPixels();
		// Must be reset only after the newPixels choice above, which reads this flag. Later merges
		// are then incremental until something sets it again.
		m_bCopyAll = false;
		return true;
	}



	void clearBg()
	{
		if (m_bgImagePixels != null)
			for (int i = 0; i < m_bgImagePixels.length; i++)
				m_bgImagePixels[i] = 0xFFFFFFFF;
		m_bCopyAll = true;
	}




	public void NotifiedOfTPSkippedPackets()
	{
		if (m_tpAnimator != null)
			m_tpAnimator.NotifiedOfSkippedPackets();
	}

	public void setBounds(Rectangle r)
	{
		super.setBounds(r);
		updateSize();
	}

	public void setUpdateAll(boolean bCopyAll)
	{
		m_bCopyAll = bCopyAll;
	}

	/**
	 * Return the ButtomY coor. of the last writen tetx
	 */
	public int getTextButtom()
	{
		return m_textDrawButtom;
	}

	public boolean ResetTPointerAnimationClock()
	{
		boolean bTimeReset = false;
		if (m_tpAnimator != null)
			bTimeReset = m_tpAnimator.ResetAnimationClock();
		return bTimeReset;
	}


    public void setBgImageAnim(Image img, int iTransition)
    {
        applyBgImage(img);
        setBgAnim(iTransition);
    }
    public void setBgImageAnim(int [] img, int iTransition)
    {
        applyBgImage(img);
        setBgAnim(iTransition);
    }
    public SCCanvas(WebUpdate wu, Rectangle r)
	{
		setBackground(Color.white);
		m_img_w = r.width;
		m_img_h = r.height;
		m_wu = wu;

		m_tpAnimator = new TPointerAnimator(this);

		m_PixArray = new PalettizedPixelArray(wu, m_img_w, m_img_h);

		m_bgImagePixels = new int[m_img_w * m_img_h];
		clearBg();

		m_ImagePixels = new int[m_img_w * m_img_h];

		m_MemSource = new MemoryImageSource(m_img_w, m_img_h, m_ImagePixels, 0, m_img_w);
		// Without animation mode, the later newPixels calls would not deliver changed pixels to
		// m_Image.
		m_MemSource.setAnimated(true);
		m_Image = createImage(m_MemSource);
		TImgUtil.loadImage(m_Image, this);
		// Offscreen image used when grabbing background pixels on IE and MRJ
		if (TWebUtil.isIE(wu) || TWebUtil.isMRJ())
		{
			m_tmpImg = wu.createImage(m_img_w, m_img_h);
			TImgUtil.loadImage(m_tmpImg, wu);
			Graphics g = m_tmpImg.getGraphics();
			if (g != null)
			{
				g.setColor(Color.white);
				g.fillRect(0, 0, m_img_w, m_img_h);
			}
		}

	}

	/**
	 * Double buffered draw
	 * @param driverGraphics the graphics context of the panel
	 */
	public synchronized void paint(Graphics driverGraphics)
	{
		// Nothing is drawn until updateSize has created the buffer, which happens only through
		// setBounds(Rectangle). createImage returns null while the panel is not displayable.
		if (m_DblBuffer != null && driverGraphics != null)
		{
			Graphics g = m_DblBuffer.getGraphics();
			Rectangle r = driverGraphics.getClipBounds();
			// Limits the redraw of the buffer to the area being repainted.
			if (r != null)
				g.clipRect(r.x, r.y, r.width, r.height);
			paintEduCart(g);
			g.dispose();
			driverGraphics.drawImage(m_DblBuffer, 0, 0, null);
		}

	}

	public Image getCurrentImg()
	{
		return m_bkgImage;
	}


	void updateSize()
	{
		//In creating the Image this way there is no specai boundies rectangle 
		// here we allow the image to draw any where
		//we shoud be carefull when we clear this image 
		m_cnv_h = getSize().height;
		m_cnv_w = getSize().width;
		m_DblBuffer = createImage(m_cnv_w, m_cnv_h);
		if (m_tpAnimator != null)
			m_tpAnimator.initThreshold();
	}

	public void SetShapeList(Vector Shapes)
	{
		ShapeList = Shapes;
	}

	private void setBgAnim(int iTransition)
	{
		Graphics g;
		// Animation is skipped only when both the stored and the requested transition are 0. A
		// stored value other than -1 overrides the argument.
		if (m_iTransition != 0 || iTransition != 0)
		{
			g = getGraphics();
			// If the panel has no graphics context yet, there is neither animation nor repaint.
			if (g == null)
				return;
			if (m_iTransition != -1)
				iTransition = m_iTransition;

			TransitionAnimation.animate(g, m_Image, iTransition);
		}
		TWebUtil.paintMe(this);
	}

	public boolean AnimateTPointerItems(
		int handles,
		Object[] rects,
		TPInputStream tpis,
		int Line,
		boolean bKnownAll)
	{
		boolean bRet = false;
		if (m_tpAnimator != null)
			bRet= m_tpAnimator.Animate(handles, rects, tpis,Line,bKnownAll);
		return bRet;
	}
	public void NotifiedOfTimeJump()
	{
		if (m_tpAnimator != null)
			m_tpAnimator.NotifiedOfTimeJump();
		m_bCopyAll=true;
	}

	private void mergeRect(Rectangle rect)
	{
		// Pixels are row major with stride m_img_w. For example, a rectangle at (10,2) in an
		// 800-wide image starts at index 1610.
		int index = rect.y * m_img_w + rect.x;
		for (int y = 0; y < rect.height; ++y)
		{
			for (int x = 0; x < rect.width; ++x)
			{
				int x_val = m_PixArray.getPixels()[index];
				int alpha = (x_val >> 24) & 0xff;
				// Fully transparent overlay pixels show the background, and fully opaque ones
				// replace it.
				if (alpha == 0)
					m_ImagePixels[index] = m_bgImagePixels[index];
				else if (alpha == 255)
					m_ImagePixels[index] = x_val;
				else
				{
					int x2_val = m_bgImagePixels[index];
					int r2 = (x2_val & 0xff0000) >> 16;
					int g2 = (x2_val & 0xff00) >> 8;
					int b2 = x2_val & 0xff;
					int r = (x_val & 0xff0000) >> 16;
					int g = (x_val & 0xff00) >> 8;
					int b = x_val & 0xff;
					int inv_alpha = 255 - alpha;
					// The sum is divided by 256 through >>8. For example, a white overlay at alpha
					// 128 over black gives (255*128)>>8 = 127. The result is always opaque.
					m_ImagePixels[index] = // <=> (x - bgP) * alpha + bgP.
					0xff000000
						| ((r * alpha + (r2 * inv_alpha)) >> 8) << 16
						| (((g * alpha + (g2 * inv_alpha)) >> 8) << 8)
						| ((b * alpha + (b2 * inv_alpha)) >> 8);
				}
				index++;
			}
			// Skips the pixels right of the rectangle so index lands at the rectangle's left edge
			// on the next row.
			index += m_img_w - rect.width;
		}
	}
	protected void drawText(Graphics graph)
	{
		if (m_displayText == null)
			return;

		Font origFont = graph.getFont();
		int x = 0;
		int y = 0;
		if (m_textLocation != null)
		{
			x = m_textLocation.x;
			y = m_textLocation.y;
		}
		if (m_textFont != null)
			graph.setFont(m_textFont);
			
			// Each "\n"-separated line is drawn one font height below the previous baseline. Empty
			// lines are dropped by the tokenizer.
			StringTokenizer st= new StringTokenizer(m_displayText,"\n");
			FontMetrics fm = graph.getFontMetrics();
			while (st.hasMoreTokens())
			{
				graph.drawString(st.nextToken(),x,y);
				y+=fm.getHeight();
			}
		
		
		//Restore original font
		graph.setFont(origFont);
		// Set to one line height below the last baseline drawn.
		m_textDrawButtom = y;
	}

	
	
	/**
	 * this Function will handle the text string
	 * the String should hold "\n" for new line
	 * @param displayTxt   String to write
	 * @param theFont  String Font
	 * @param place    Position of the first line
	 */
	public void setText(String displayTxt, Font theFont,  Point place)
	{
		m_displayText = displayTxt;
		m_textFont = theFont;
		m_textLocation = place;
		// paint draws over the buffer without clearing it, so old text would otherwise remain
		// visible.
		if (m_DblBuffer != null)
		{
			Graphics g = m_DblBuffer.getGraphics();
			g.clearRect(0,0,m_cnv_w, m_cnv_h );
			g.dispose();
		}
		TWebUtil.paintMe(this);
	}

}
