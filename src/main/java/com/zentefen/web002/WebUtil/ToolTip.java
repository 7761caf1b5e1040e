/*
 * Shows a text tip as a small canvas placed in the parent container of the component it describes,
 * timed by a background thread that calls Tick every m_milliseconds. showToolTip records the text,
 * component and pointer position and starts a countdown of m_ToolTipDelay ticks. When that runs
 * out, doShow sizes and places the tip and starts a countdown of m_ToolTipAppear ticks, after
 * which hideToolTip removes it. Mouse motion over the component keeps the stored pointer position
 * current until then.
 */
package com.zentefen.web002.WebUtil;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

public class ToolTip extends Canvas implements MouseMotionListener
{
   public void hideToolTip()
   
 {
   m_DisappearTime = 0;
	  m_AppearTime = 0;
	  if (m_container != null) 
	{
	   m_container.remove(this);
	   m_container = null;
	}
	  if (m_component != null) 
	{  
	  m_component.removeMouseMotionListener(this);
	  m_component = null;
	}
 }

   synchronized void doShow()
 {

	  if(m_container == null || 
         m_strText == null || 
         m_component == null ||
         m_pos == null) 
  {
	  	  return;
	}

     FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(m_TxtFnt);
   if(fm == null) 
 {
	  	  return;
	}

     // Index 0 puts the tip in front of the container's other children.
     m_container.add(this,0);
     m_TextW = fm.stringWidth(m_strText);
     m_TextH = fm.getMaxAscent();

     m_Width = m_TextW + 2*m_MarginW;
     m_Height = m_TextH + 2*m_MarginH;

     Point pt = m_component.getLocation();
     // The tip goes above the pointer; if that would pass the container's top it goes one pixel
     // below the pointer instead.
     int y = pt.y + m_pos.y -m_Height,
		  x = pt.x + m_pos.x;
     if(y < 0) 
 {
	  	  y = pt.y + m_pos.y +1;
   }
     int nContainerWidth = m_container.getSize().width;
	  // Example: in a 200-pixel-wide container, a 40-pixel tip at x 180 moves to 200 - 40 - 1 =
	  // 159.
	  if(x + m_Width > nContainerWidth) 
	{
		   x = nContainerWidth - m_Width - 1;
	} 
     m_DisappearTime = m_ToolTipAppear;
	  setBounds(x,y,m_Width,m_Height);
	  setVisible(true);

  if (TWebUtil.pantherRefresh()) repaint();
}

  public void mouseDragged(MouseEvent m)
 {
     m_pos = m.getPoint();
}

public ToolTip() 
{
     mainLoop();
}


 int m_milliseconds = 1000;	  //-- Default tick is every second. --

   Color m_ClrBackground = Color.yellow;
   Color m_ClrText = Color.black;
   Font m_TxtFnt = new Font(TWebUtil.getDefaultFontName(), Font.PLAIN, 11);
   String m_strText = null;

   int m_TextW, m_TextH;
   int m_MarginH = 2;				//-- vertical spacing around caption text. --
   int m_MarginW = 3;				//-- hotrizontal spacing around caption text. --
	   int m_Width,m_Height;

   int m_ToolTipDelay = 2;		//-- Amount of time mouse must hover before tips show. --
   int m_ToolTipAppear = 5;			//-- Amount of time tips only will remain. --
	  int m_DisappearTime = 0;
	  int m_AppearTime = 0;

   Container m_container = null;
	  Component m_component = null;

	  Point m_pos = null;



public void mouseMoved(MouseEvent m)
 {
     m_pos = m.getPoint();
}


 public void paint(Graphics g)
 {
	  if ( g == null ) 
	{
	   return;
	}
     super.paint(g);


	  g.setColor(m_ClrBackground);
     g.fillRect(0,0,m_Width,m_Height);
	  g.setColor(m_ClrText);  
     g.drawRect(0,0,m_Width-1,m_Height-1);
     g.setFont(m_TxtFnt);
     g.drawString(m_strText,m_MarginW,m_TextH+m_MarginH-1);
}

 public void mainLoop()
 {
     m_timer = new Thread("ToolTip") 
	   
	   {
          public void run() 
		 {
	   			   // Ticks until TWebUtil.m_bExit is set, then clears m_timer so a later
	   			   // showToolTip starts a new thread.
	   			   while (!TWebUtil.m_bExit)
 		    {
               //-- Wait for the timer to elapse. --
				   try 
				 {
                   Thread.sleep(m_milliseconds);
                } 
				   catch (InterruptedException e) 
				 {
                }

               //-- Do the next 'tick'. --
		    	   	   Tick();
            }

			   m_timer = null;
         }
      };
		   
     m_timer.start();
}

synchronized void Tick()
{
	   // With the default one-second tick, a tip appears about 2 seconds after showToolTip and
	   // stays about 5 seconds.
	   if(m_DisappearTime > 0)
	{
		   m_DisappearTime--;
		   if(m_DisappearTime == 0) 
	   {   		
			hideToolTip();   
		}

	}

	   if(m_AppearTime > 0) 
	{
		   m_AppearTime--;
		   if(m_AppearTime == 0) 
		{   		
			doShow();   
		}
	} 
}
     
   public synchronized void showToolTip(String strText,Component component,Point pos)
{

   if (m_timer == null)
 {
     mainLoop();
}

	  hideToolTip();

	  // The tip is parked offscreen and hidden until doShow gives it real bounds; a null text or
	  // component leaves it hidden.
	  setLocation(3000,3000);
     setVisible(false);

	  if(strText != null && component != null)
	{
	   m_component = component;
	   m_component.addMouseMotionListener(this);
		   m_strText = strText;
	   m_pos = pos;
	   m_container = component.getParent();
	   m_AppearTime = m_ToolTipDelay;
	}
}



  static Thread m_timer = null;

}
