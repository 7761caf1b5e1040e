package com.zentefen.web002.WebUtil;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * WarpText is a canvas that draws word-wrapped text, line by line, with a
 * chosen row spacing and alignment.
 *
 */
public class WarpText extends Canvas {
  /**
   * Default gap in pixels between rows. It is also added above the first row.
   */
  private static final int ROW_SPACE = 10;
  private Image m_img = null;
  private String m_text = null;
  private int m_rowSpace = ROW_SPACE;
  private boolean m_bShouldUpdate = false;
  private Vector m_sLines = null;
  // 0 = left, 1 = center, 2 = right
  private int m_alignment = 1;


  /**
   * Static utility function which calculates how many lines will be needed to
   * draw the text.
   */
  private static Vector parseToLines(int width, Toolkit toolkit, Font font, String sText, int rowSpace) {
    // Zero width or missing input returns null. Callers treat null as nothing to draw, and
    // getTextHeight then returns 0.
    if ((width == 0) || (toolkit == null) || (font == null) || (sText == null)) {
      return null;
    }
    StringBuffer strBuff;
    Vector sLines = new Vector();
    // Words split only on spaces. A token that begins with a newline closes the current line, even
    // when that line is empty.
    StringTokenizer sTokenizer = new StringTokenizer(sText, " ", false);
    int _curWidth, nCountRows = 0;
    FontMetrics fm = toolkit.getFontMetrics(font);
    int maxWidth = width, curWidth, maxStringWidth = 0;

    strBuff = new StringBuffer("");
    while (sTokenizer.hasMoreTokens()) {
      {
        try {
          String sToken = sTokenizer.nextToken();
          while (sToken.startsWith("\n")) {
            sLines.addElement(strBuff.toString());
            strBuff.setLength(0);
            nCountRows++;
            sToken = sToken.substring(1);
          }//while
          if (sToken.length() == 0) {
            continue;
          }//if
          // strBuff keeps a trailing space, so "ab " plus "cd" is measured as "ab cd".
          _curWidth = fm.stringWidth((strBuff + sToken).toString());
          // Words are never split. A word wider than width still gets a line of its own.
          if (_curWidth > maxWidth) {
            curWidth = fm.stringWidth(strBuff.toString());
            maxStringWidth = maxStringWidth < curWidth ? curWidth : maxStringWidth;
            sLines.addElement(strBuff.toString());
            strBuff.setLength(0);
            strBuff.append(sToken).append(" ");
            nCountRows++;
          } else {
            strBuff.append(sToken).append(" ");
          }//if
        } catch (NoSuchElementException e) {
          break;
        }
      }//try
    }//while
    // Flush the last partial line. Empty text yields an empty vector, not null.
    if (strBuff.toString().compareTo("") != 0) {
      curWidth = fm.stringWidth(strBuff.toString());
      maxStringWidth = maxStringWidth < curWidth ? curWidth : maxStringWidth;
      sLines.addElement(strBuff.toString());
      strBuff.setLength(0);
      nCountRows++;
    }//if
    return sLines;
  }//parseToLines

  /**
   * Helper function which calculates how many lines will be needed to draw the
   * text.
   */
  public int getTextHeight(int width) {
    Toolkit toolkit;
    FontMetrics fm;

    // Lines are wrapped once and cached. Later calls reuse them whatever width is passed, until
    // setText or a resize clears the cache.
    if (m_sLines == null) {
      toolkit = Toolkit.getDefaultToolkit();
      m_sLines = parseToLines(width, toolkit, getFont(), m_text, m_rowSpace);
      if (m_sLines == null) {
        return 0;
      }//if
    }//if
    toolkit = Toolkit.getDefaultToolkit();
    fm = toolkit.getFontMetrics(getFont());
    int ascent = fm.getMaxAscent();

    // Every row takes ascent plus spacing, and one descent is added at the end. For 3 lines,
    // ascent 12, spacing 10 and descent 3: 3*22+3 = 69.
    int totalHeight = m_sLines.size() * (ascent + m_rowSpace) + fm.getMaxDescent();
    return totalHeight;
  }//getTextHeight

  public void setBackground(Color val) {
    // Colors are compared by reference, so only a different object marks the image for rebuild.
    if (val != getBackground()) {
      setShouldUpdate(true);
      super.setBackground(val);
    }//if
  }//setBackground

  /**
   * Sets the space between lines. Setting this to less than 0 is allowed and
   * will actually create line overlap. The default value is 10;
   */
  public void setRowSpacing(int value) {
    if (m_rowSpace != value) {
      m_rowSpace = value;
      setShouldUpdate(true);
      repaint();
    }//if
  }//setRowSpacing

  /**
   * Default font is plain 12 point, using the name from TWebUtil.
   */
  public WarpText() {
    super.setFont(new Font(TWebUtil.getDefaultFontName(), Font.PLAIN, 12));
  }//WarpText

  /**
   * Used by the OS to (re)paint the text.
   */
  public void paint(Graphics g) {
    if (g == null) {
      return;
    }//if

    // The image is rebuilt after a setter flagged a change or the size changed. Otherwise paint
    // just copies the cached image.
    if (getShouldUpdate() || ((m_img != null) &&
            (!getSize().equals(new Dimension(m_img.getWidth(null), m_img.getHeight(null)))))) {
      setShouldUpdate(false);
      update();
    }//if
    if (m_img != null) {
      g.drawImage(m_img, 0, 0, getBackground(), null);
    }//if
  }//paint

  /**
   * Utility function for drawing the wrapped text lines onto the image.
   */
  private void paintStr(Image dstImg, Toolkit toolkit, Font font, Color color, String sText, int rowSpace, int alignment) {
    Graphics g = null;

    if ((dstImg == null) ||
            ((g = dstImg.getGraphics()) == null) ||
            (toolkit == null) ||
            (font == null) ||
            (color == null) ||
            (sText == null)) {
      return;
    }//if
    FontMetrics fm = toolkit.getFontMetrics(font);
    int ascent = fm.getMaxAscent();
    // Reuse the cached lines when present. Otherwise wrap to the image width.
    if (m_sLines == null) {
      m_sLines = parseToLines(dstImg.getWidth(null), toolkit, font, sText, rowSpace);
    }//if


    // Draw the text
    g.setFont(font);
    g.setColor(color);
    // The first baseline is ascent plus spacing, so the spacing also pads the top. Each later row
    // moves down by the same amount.
    int y = ascent + rowSpace;
    int second = 0;
    int width = dstImg.getWidth(null);
    for (int i = 0; i < m_sLines.size(); i++) {
      second = 0;
      if (alignment != 0) {
        // Right alignment starts at width minus text width, and center halves that. For width 200
        // and text 80, right gives 120 and center gives 60.
        second = width - (fm.stringWidth((String) m_sLines.elementAt(i)));
        if (alignment == 1) {
          second /= 2;
        }//if
      }//if
      g.drawString((String) m_sLines.elementAt(i), second, y);

      y += rowSpace + ascent;
    }//for
    g.dispose();
  }//paintStr

  public void setFont(Font val) {
    if (getFont() != val) {
      setShouldUpdate(true);
      super.setFont(val);
    }//if
  }//setFont

  private void setShouldUpdate(boolean val) {
    m_bShouldUpdate = val;
  }//setShouldUpdate

  private boolean getShouldUpdate() {
    return (m_bShouldUpdate);
  }//getShouldUpdate

  /**
   * This is where the *real* functionality takes place. The set functions set a
   * flag, and repaint is simply re-drawing the graphics drawn here. This
   * function prepares the image with the current set values.
   */
  private void update() {
    if (getSize() == null) {
      return;
    }//if
    // Drop the image and the wrapped lines when the component size changed, so the new image
    // matches it.
    if ((m_img != null) && (!getSize().equals(new Dimension(m_img.getWidth(null), m_img.getHeight(null))))) {
      m_img = null;
      m_sLines = null;
    }//if

    // Create the image object
    if (m_img == null) {
      m_img = createImage(getSize().width, getSize().height);
      TImgUtil.loadImage(m_img, this);
    }//if

    Graphics g = m_img.getGraphics();
    if (g == null) {
      return;
    }//if


    // Prepare the surface
    if (getBackground() != null) {
      g.setColor(getBackground());
      g.fillRect(0, 0, getSize().width, getSize().height);
    }//if

    // Draw a string!
    if (m_text != null) {
      // A null foreground is drawn in black.
      paintStr(m_img, getToolkit(), getFont(),
              getForeground() == null ? Color.black : getForeground(),
              m_text, m_rowSpace, m_alignment);
    }//if
    g.dispose();
  }//update

  /**
   * Sets the text's alignment. This can be 0 (left), 1 (center) or 2 (right).
   *
   * @param newAlign int
   */
  public void setAlignment(int newAlign) {
    // Values other than 0, 1 or 2 are ignored and the current alignment is kept.
    if ((newAlign == 0) ||
            (newAlign == 1) ||
            (newAlign == 2)) {
      m_alignment = newAlign;
      setShouldUpdate(true);
      repaint();
    }//if
  }//setAlignment

  public void setForeground(Color val) {
    if (val != getForeground()) {
      setShouldUpdate(true);
      super.setForeground(val);
    }//if
  }//setForeground

  public void setText(String val) {
    // Compared by reference. Clearing the cached lines forces the new text to be wrapped again.
    if (m_text != val) {
      m_text = val;
      m_sLines = null;
      setShouldUpdate(true);
      repaint();
    }//if
  }//setText
}//WarpText
