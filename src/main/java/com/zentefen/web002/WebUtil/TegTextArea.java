/*
 * Text area that moves keyboard focus to the next component when Tab is pressed, while transfer
 * mode is on. Every constructor turns the mode on unless TWebUtil.isMsVM() is true.
 */
package com.zentefen.web002.WebUtil;

import java.awt.TextArea;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

public class TegTextArea extends TextArea implements KeyListener
{

  private boolean m_bTextAreaTransferFocus		= false;
	public void keyTyped( KeyEvent event ){}

	public void keyPressed( KeyEvent event ){
		if( event.getKeyCode() == event.VK_TAB && event.getSource() == this ) {
			transferFocus();
			// The Tab press is consumed after focus has moved.
			event.consume();
		}

	}

	public TegTextArea() {
	  super();
	  setTransferFocus( shouldTransferFocus() );
	}

	public TegTextArea(String text)
	{
	  super( text );  
	  setTransferFocus( shouldTransferFocus() );	  
	}

	public TegTextArea(int rows, int columns)
	{
	  super( rows, columns );
	  setTransferFocus( shouldTransferFocus() );	  
	}

	public TegTextArea(String text, int rows, int columns)
	{
	  super( text, rows, columns );
	  setTransferFocus( shouldTransferFocus() );	  
	}

	public TegTextArea(String text, int rows, int columns, int scrollbars)
	{
	  super( text, rows, columns, scrollbars );
	  setTransferFocus( shouldTransferFocus() );	  
	}

	public boolean shouldTransferFocus(){
	  if( TWebUtil.isMsVM() ) 
		return false;
	  return true;
	}

	public void keyReleased( KeyEvent event ){}

	public boolean getTransferFocus(){
		return m_bTextAreaTransferFocus;
	}


	/**
	 * The mode is applied by registering or unregistering this object as its own key listener, so
	 * keyPressed runs only while the mode is on.
	 */
	public void setTransferFocus( boolean mode ){
		m_bTextAreaTransferFocus = mode;
		if( m_bTextAreaTransferFocus )
			addKeyListener( this );
		else
			removeKeyListener( this );
	}
}
