/*
 * Panel that paints its background as arcs drawn by ArchedPanel.drawArcs into an offscreen image,
 * then copies that image onto the screen. The image is cached and rebuilt only when the panel's
 * size changes or setDrawProperties clears it, so a repeated paint costs one drawImage.
 */
package com.zentefen.web002.WebUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.Panel;

public class TegPanel extends Panel
{
  Color m_outlineColor    = ArchedPanel.LINE_COLOR;
  Color m_fillColor       = null;
  int   m_invisibleOutlines = 0;



  private static final int LEFT_MARGINS = 2;


  Image m_image = null;

  public TegPanel()
  {
  }


  public TegPanel(Color outlineColor, Color fillColor, int invisibleOutlines)
  {
    // A null outline color keeps the default ArchedPanel.LINE_COLOR; the fill color is taken even
    // when null.
    if (outlineColor != null) 
    
    {
      m_outlineColor    = outlineColor;
    }

    m_fillColor = fillColor;
    m_invisibleOutlines = invisibleOutlines;
  }

  public TegPanel(LayoutManager l)
  {
    super(l);
  }


  public void paint(Graphics  g)     
  
  {
    if (g != null && getBounds() != null && !getBounds().isEmpty()) 
    
    {
      if (m_image == null  ||  
          m_image.getWidth(null) != getBounds().width  || 
          m_image.getHeight(null)!= getBounds().height ) 
    {

        // createImage can return null, for instance before the panel is displayable; the cache
        // then stays empty and nothing is drawn until a later paint succeeds.
        m_image = createImage(getBounds().width, getBounds().height);

        Graphics imageGraphics = (m_image != null) ? m_image.getGraphics() : null;
        if (imageGraphics != null ) 
      {

            ArchedPanel.drawArcs( 
                                  0, 
                                  4, 
                                  imageGraphics, 
                                  getBounds(),
                                  m_fillColor, 
                                  m_fillColor, 
                                  m_outlineColor, 
                                  LEFT_MARGINS, 
                                  0, 
                                  0);
            imageGraphics.dispose();
        } 
        else 
      {
            m_image = null;
        }
    }

      if (m_image != null) 
    {
            g.drawImage(m_image, 0, 0, null);
        }

    }

  }

  public synchronized void initLayout()
  {
  }

    public Color getFillColor()
    {
        return m_fillColor;
    }

  public void setDrawProperties(Color outlineColor, Color fillColor, int invisibleOutlines)
  {
    if (outlineColor != null) {
      m_outlineColor    = outlineColor;
    }

    m_fillColor = fillColor;
    m_invisibleOutlines = invisibleOutlines;
    // Dropping the cached image makes the next paint redraw the arcs with the new colors.
    m_image = null;

    TWebUtil.paintMe(this);
  }

}
