/*
 * Implements a horizontal slider whose knob is a single button placed in a parent container, and
 * whose state is simply the button's x position. Drags and the arrow, Home and End keys move the
 * knob through setPosition, which clamps the move, restores the background and reports whether the
 * knob moved. Each real move sends the shared move event to every listener. Ending a press or key
 * gesture sends the release event only if the knob ended away from where the gesture began. Call
 * setSliderBounds before setRange, because the scale is derived from the track ends and the button
 * width, and setValue does nothing until it exists.
 */
package com.zentefen.web002.WebUtil;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Shape;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

public class Slider implements  MouseMotionListener, MouseListener, KeyListener
{

private boolean drawValue = true;
private TegButton m_button = null;
private int m_left, m_right, m_yValue;
private boolean action_on_exit = false;
private int m_oldPos = 0;
private int m_range = -1;
private int m_sliderSize = 0;
private float m_factor = 0.0f;
protected Vector TegButtonListeners = new Vector();
private ZentefenEvent m_tegEventSliderMove;
private ZentefenEvent m_tegEventSliderRelease;
private Image m_bkImg;
private Container m_parent;
private boolean m_bSliderMoving = false;

public void removeZentefenListener(ZentefenListener l)
{
    TegButtonListeners.removeElement(l);
}

public void setRange(int i_range)
{
    // With left 10, right 209, button width 20 and range 360, the track is 209-10-20+1 = 180
    // pixels, so the factor is 2.0; the rightmost position 190 then maps back to (190-10)*2 = 360.
    m_range = Math.max(1, i_range);
    m_sliderSize = m_right - m_left - m_button.getSize().width + 1;
    m_factor = (float) m_range / Math.max(1, m_sliderSize);
}

public boolean setValue(int pos)
{
    // m_bSliderMoving is set only between a press and its release, so values pushed from outside are
    // ignored while the user moves the slider. With factor 2.0, a value of 100 puts the button 50
    // pixels right of m_left.
    if (m_factor > 0 && !m_bSliderMoving)
    {
	int i = Math.round(pos / m_factor);
	setPosition(i + m_left);
    }
    return true;
}

// Called when the slider is dragged.
public void mouseDragged(MouseEvent e)
{
    // e.getX() is in the button's own coordinates, so this is the cursor's offset from the knob
    // centre; with width 20 and cursor at x=15 the knob moves 5 pixels right.
    int moveBy = e.getX() - m_button.getSize().width / 2;
    if (moveBy != 0)
    {
	if (setPosition(moveBy + getPosition()))
	{
	    //Notify the parent
	    for (int i = 0; i < TegButtonListeners.size(); i++)
	    {
		((ZentefenListener) TegButtonListeners.elementAt(i)).
		    ZentefenAction(m_tegEventSliderMove);
	    }
	}
    }
}

public void mouseClicked(MouseEvent e)
{

}

public void mousePressed(MouseEvent e)
{
    // Remembers where the gesture started so the release can tell whether anything changed.
    m_oldPos = getPosition();
    m_bSliderMoving = true;
}

public int getValue()
{
    // Inverse of setValue: position 60 with left 10 and factor 2.0 gives 100.
    return (Math.round((getPosition() - m_left) * m_factor));
}

public Slider(String url, String urlFocused, Image bkImg, Container parent)
{
    m_button = new TegButton(url, url, urlFocused, true);
    m_button.addMouseMotionListener(this);
    m_button.addMouseListener(this);
    m_button.addKeyListener(this);
    
    m_parent = parent;
    parent.add(m_button);
	
    // Both events are built once and the same objects are reused for every notification.
    m_tegEventSliderMove = new ZentefenEvent(this, 2003);
    m_tegEventSliderRelease = new ZentefenEvent(this, 2004);
    m_bkImg = bkImg;
}

public void mouseMoved(MouseEvent e)
{

}

public void mouseReleased(MouseEvent e)
{
    m_bSliderMoving = false;
    if (getPosition() != m_oldPos)
    {
	//Notify the parent
	for (int i = 0; i < TegButtonListeners.size(); i++)
	{
	    ((ZentefenListener) TegButtonListeners.elementAt(i)).ZentefenAction(
		m_tegEventSliderRelease);
	}
    }
    // The gesture has ended, so setValue may move the button again.
    m_oldPos = 0;
}

public void keyTyped(KeyEvent e)
{
}

public void keyPressed(KeyEvent e)
{
    int code = e.getKeyCode();

    if (!isValideKey(code))
	return;
    
    // Auto-repeat fires keyPressed many times; only the first press of a gesture records the start
    // position.
    if (!m_bSliderMoving)
	m_oldPos = getPosition();
    m_bSliderMoving = true;
    
    int newPos;
	
    if (code == KeyEvent.VK_HOME)
    {
	newPos = m_left;
    }
    else if (code == KeyEvent.VK_END)
    {
	// setPosition clamps this to m_right minus the button width plus one.
	newPos = m_right;
    }
    else
    {
	newPos = getPosition();
	if (code ==  KeyEvent.VK_LEFT)
	    newPos--;
	else if (code ==  KeyEvent.VK_RIGHT)
	    newPos++;	
    }

    // At either end the clamped position does not change, so no move event is sent.
    if (setPosition(newPos))
    {
	//Notify the parent
	for (int i = 0; i < TegButtonListeners.size(); i++)
	{
	    ((ZentefenListener) TegButtonListeners.elementAt(i)).
		ZentefenAction(m_tegEventSliderMove);
	}
    }
}

public void setVisible(boolean visible)
{
    if (m_button.isVisible() == visible)
	return;
    m_button.setVisible(visible);
}

public void addZentefenListener(ZentefenListener l)
{
    TegButtonListeners.addElement(l);
}

public void mouseEntered(MouseEvent e)
{
    
}

public void mouseExited(MouseEvent e)
{

}

public void keyReleased(KeyEvent e)
{
    // Other keys are ignored here so they cannot end a key gesture.
    if (!isValideKey(e.getKeyCode()))
	return;
    m_bSliderMoving = false;
    if (getPosition() != m_oldPos)
    {
	//Notify the parent
	for (int i = 0; i < TegButtonListeners.size(); i++)
	{
	    ((ZentefenListener) TegButtonListeners.elementAt(i)).
		ZentefenAction(m_tegEventSliderRelease);
	}
    }
    m_oldPos = 0;
}

protected boolean setPosition(int newPos)
{
    // Valid positions run from m_left to m_right - width + 1, which keeps the whole button inside
    // the track.
    newPos = Math.min(m_right - m_button.getSize().width + 1, 
		      Math.max(m_left, newPos));
    if (newPos != getPosition())
    {
	// If moving the button takes focus away, focus is requested back below, so key control keeps
	// working after each step.
	boolean bFocus = m_button.getInFocus();
	
	// restore the background under the old slider position
	if (!TWebUtil.isMRJ() && !TWebUtil.pantherRefresh())
	{
	    Graphics g;
	    g = m_parent.getGraphics();
	    if (g != null)
	    {
		if (m_bkImg != null)
		{
		    Shape oldClip = g.getClip();
	    
		    g.setClip(getPosition(), m_yValue, 
			      m_button.getSize().width, 
			      m_button.getSize().height);
		    g.drawImage(m_bkImg, 0, 0, null);
		    g.setClip(oldClip);
		}
	    }
	}
	m_button.setBounds(newPos, m_yValue);
	if (bFocus && !m_button.getInFocus())
	    m_button.requestFocus();
	if (TWebUtil.pantherRefresh() && m_parent != null)
	    m_parent.repaint();
	return true;
    }
    return false;
}

protected int getPosition()
{
    return(m_button.getBounds().x);
}

boolean isValideKey(int code)
{
    if ((code ==  KeyEvent.VK_LEFT)
	|| (code ==  KeyEvent.VK_RIGHT)
	|| (code ==  KeyEvent.VK_HOME)
	|| (code ==  KeyEvent.VK_END))
	return true;
    return false;
}

public void setSliderBounds(int left, int right, int yValue)
{
    m_left = left;
    m_right = right;
    m_yValue = yValue;
    // Does not recompute the scale; setRange must follow for values to map onto the new track.
    m_button.setBounds(left, m_yValue);
}

public void setEnabled(boolean enable)
{
    if (m_button.isEnabled() == enable)
	return;
    m_button.setEnabled(enable);
}

public boolean getSliderMoving()
{
    return m_bSliderMoving;
}


}
