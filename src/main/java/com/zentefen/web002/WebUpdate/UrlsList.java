/*
 * Shows links as a column of buttons in a container and opens a link's address when its button is
 * clicked. The constructor creates every button once, hidden. Each UrlShape in m_UrlVec ties one
 * link to the button at the same position, so removing an entry renumbers the entries after it to
 * keep list position and button index equal. A link whose text matches an existing one only widens
 * that entry's time range. Going offline hides non-permanent links and records their button
 * indexes so going online can show them again; the listeners on the control panel's offline and
 * online buttons are attached on the first addUrl.
 */
package com.zentefen.web002.WebUpdate;

import com.zentefen.web002.WebUtil.TWebUtil;
import com.zentefen.web002.WebUtil.TegButton;
import com.zentefen.web002.WebUtil.ZentefenEvent;
import com.zentefen.web002.WebUtil.ZentefenListener;
import com.zentefen.web002.WebUtil.UrlsFile;

import java.awt.Color;
import java.awt.Container;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Vector;

public class UrlsList implements ZentefenListener
{

	/**
	 * A button is URL_HEIGHT tall and rows are URL_SPACING apart, leaving 2 pixels between rows;
	 * an area 240 pixels high gives 240 / 17 = 14 rows.
	 */
	public static final int URL_SPACING = 17;
	public static final int URL_HEIGHT	= 15;
	public static final int URL_MARGIN	= 5;
	public static final int MaxUrls		= 14;
	
	Vector m_UrlRectVec  = new Vector();
	/**
	 * Entry i always uses button i, because addButton appends at index size() and removeButton
	 * renumbers the entries after the removed one.
	 */
	Vector m_UrlVec	     = new Vector();
	/**
	 * Filled once by addButtons with m_maxUrls buttons, so its size caps how many links can be
	 * shown.
	 */
	Vector m_ButtonVec	 = new Vector();
	Vector m_ButtonIndexVec = new Vector(); // indexes of the buttons hidden when going offline, shown again when going online
	TWebGlobals	m_globals;
	ControlPanel m_controlPanel = null;
	
	/**
	 * Stays false when attaching the listeners throws, so the next addUrl tries again.
	 */
	boolean		m_bListenersAdded	= false;	
	/**
	 * Read by UrlShape.setButton, so a link placed while offline starts hidden unless it is
	 * permanent.
	 */
	boolean		m_bOnLine			= true;

	Rectangle			m_bounds	= null;
	int					m_maxUrls;
	Container			m_container	= null;
	Color				m_ButtonBG	= null;

	/*
	 *	removeButton removes the url at the given index, shifts the following urls down one button and hides the last button
	 */
	void removeButton(int _iButtonIndex)
	{
		// setIndex rebinds each later entry to the button one slot up and copies its text,
		// tooltip, colours and visibility there; removing index 1 of 4 entries moves entries 2 and
		// 3 onto buttons 1 and 2.
		for (int i = _iButtonIndex + 1; i < m_UrlVec.size(); i++)
		{
			((UrlShape)m_UrlVec.elementAt(i)).setIndex(i - 1);
		}
		// After the removal the size equals the index of the last used button, which is no longer
		// needed and is hidden next; with 4 entries this hides button 3.
		m_UrlVec.removeElementAt(_iButtonIndex);
		
		// remove the button also from the gui.
		((TegButton)m_ButtonVec.elementAt(m_UrlVec.size())).setVisible(false);
	}

	public void removeUrl(UrlsFile.UrlContainer url)
	{
		// Matches with UrlContainer.equals on the whole link, not only on its text.
		for (int i = 0; i < m_UrlVec.size(); i++)
		{
			if (((UrlShape)m_UrlVec.elementAt(i)).con.equals(url))
				removeButton(i);
		}
	}
	
	void addButtons()
	{
		// Returns before any button is created, so m_ButtonVec stays empty.
		if (TWebUtil.m_bExit || m_container == null)		// if the user has clicked on the close button 
			return;
		
		// Row i is placed at bounds.y + i * 17 with the full width of the area; row 2 starts 34
		// pixels down. Text and visibility are set later by UrlShape.setButton.
		for (int i = 0; i < m_maxUrls ; i++)
		{
			// create a TegButton
			Rectangle r = new Rectangle(m_bounds.x , m_bounds.y + i * URL_SPACING, m_bounds.width, URL_HEIGHT);
			m_UrlRectVec.addElement(r);
			TegButton btn = new TegButton("", UrlsFile.m_linkColor, UrlsFile.m_linkColorHot, UrlsFile.m_DisabledColor, true, true, 1);
			if (m_ButtonBG != null)	btn.setBGColors(m_ButtonBG, null);

			m_ButtonVec.addElement(btn);
			// Every button reports its clicks to ZentefenAction, which finds the link by comparing
			// event sources.
			btn.addZentefenListener((ZentefenListener)this);

			btn.setVisible(false);
			m_container.add(btn);
			btn.setBounds(r);
		}
	}
		
	void addButton(UrlsFile.UrlContainer url)
	{
		// The current size is the next free button slot.
		int index = m_UrlVec.size();

		// A link whose text is already listed only widens the existing entry's times and gets no
		// row of its own.
		if (!checkForDuplicate(url)) return;

		// When every row is in use, the link is dropped without notice.
		if (index < m_maxUrls)
		{
			UrlShape urs = new UrlShape(index, url);
			m_UrlVec.addElement(urs);
		}
	}

	public UrlsList(TWebGlobals globals, Rectangle bounds, Container container, Color ButtonBG)
	{
		m_bounds = bounds;
		if (bounds != null)
		{
			// With null bounds m_maxUrls stays 0 and addButtons creates no buttons.
			m_maxUrls = bounds.height / URL_SPACING;	//	the urls area is a vertical rect
		}

		m_globals = globals;
		m_container = container;
		// When globals is null, m_controlPanel stays null, attaching the listeners throws inside
		// addToListeners, and m_bListenersAdded is reset to false.
		if (globals != null)	m_controlPanel = m_globals.getControlPanel();
		m_ButtonBG = ButtonBG;
		addButtons();
	}

	// when going offline, hide the buttons of all non permanent links
	// and remember their indexes so they can be shown again when going online
	void goOffLine()
	{
		m_bOnLine = false;

		// Cleared first so that goOnLine shows only the buttons hidden by this call.
		m_ButtonIndexVec.removeAllElements();

		// run through the Urls and hide all non permanent ones
		for (int i = 0; i < m_UrlVec.size() ; i++)
		{
			int butonIndex = ((UrlShape)m_UrlVec.elementAt(i)).buttonIndex;
			TegButton tb = null;
			// Guards the lookup so that an index with no button leaves tb null instead of
			// throwing.
			if (butonIndex < m_ButtonVec.size())
			{
				tb = (TegButton)m_ButtonVec.elementAt(butonIndex);
			}
			if (!((UrlShape)m_UrlVec.elementAt(i)).con.isPermanentLink())
			{
				// Only buttons visible at this moment are recorded, so a button hidden for mode
				// reasons stays hidden after going online.
				if (tb != null && tb.isVisible())
				{
					m_ButtonIndexVec.addElement(new Integer(butonIndex));
					((TegButton)m_ButtonVec.elementAt(butonIndex)).setVisible(false);
				}
			}
		}
	}

	public void addUrl(UrlsFile.UrlContainer url)
	{
		// Retried on each call until attaching succeeds.
		if (!m_bListenersAdded)
		{
			addToListeners();
		}	
		
		Enumeration e = m_UrlVec.elements();
		for (int i = 0; i < m_UrlVec.size(); i++)
		{
			// A link already listed is not added again; only its button is shown or hidden
			// according to the applet mode.
			if (((UrlShape)m_UrlVec.elementAt(i)).con.equals(url))
			{
				int mode = m_globals.getWebUpdateApplet().getMode();
				// show the existing button only in modes 0, 4 and 6
				if ( mode == WebUpdate.MODE_WB || mode == WebUpdate.MODE_SCREEN_REC ||
					 mode == WebUpdate.MODE_URL)
				{
					((TegButton)m_ButtonVec.elementAt(i)).setVisible(true);
				}
				else
				{
					((TegButton)m_ButtonVec.elementAt(i)).setVisible(false);
				}
				return;
			}
		}
		// addButton still merges a link whose text matches an entry, even if equals found no match
		// above.
		addButton(url);
	}
	
	/*
	 *	if found a duplicate - updates both times & returns false. if not - return true
	 */
	boolean checkForDuplicate(UrlsFile.UrlContainer url)
	{
		// Matches on Text alone. With an existing entry from 10 to 20 and a new link from 15 to
		// 30, the entry becomes 10 to 30.
		for (Enumeration e = m_UrlVec.elements() ; e.hasMoreElements() ;)
		{
			UrlShape urs = (UrlShape)e.nextElement();
			if (urs.con.Text.equals(url.Text))
			{
				//link to same site 
				urs.con.StartTime = Math.min(urs.con.StartTime, url.StartTime);
				urs.con.EndTime = Math.max(urs.con.EndTime, url.EndTime);
				return false;	//do not add it to the list
			}
		}
		return true;
	}

	public void reload()
	{
		// Hides the buttons in use but keeps every button in the container so addUrl can reuse
		// them.
		for (int i = 0; i < m_UrlVec.size(); i++)
		{
			((UrlShape)m_UrlVec.elementAt(i)).getButton().setVisible(false);
		}
		m_UrlVec.removeAllElements();
		// Clearing the recorded indexes keeps goOnLine from showing buttons of links that are
		// gone.
		m_ButtonIndexVec.removeAllElements();
	}

	void goOnLine()
	{
		m_bOnLine = true;

		for (int i = 0; i < m_ButtonIndexVec.size(); i++)
		{
			int index = ((Integer)m_ButtonIndexVec.elementAt(i)).intValue();
			// Skips recorded indexes that no longer hold a link, for example after entries were
			// removed while offline.
			if (index < m_UrlVec.size())
				((TegButton)m_ButtonVec.elementAt(index)).setVisible(true);
		}
	}

	void removeAllButtons()
	{
		// Hides and detaches every button from the container, starting with the last; m_ButtonVec
		// is empty afterwards until addButtons runs again.
		for (int i = m_ButtonVec.size() - 1; i >= 0; i--)
		{
			((TegButton)m_ButtonVec.elementAt(i)).setVisible(false);
			m_container.remove((TegButton)m_ButtonVec.elementAt(i));
		}
		
		m_UrlRectVec.removeAllElements();
		m_ButtonVec.removeAllElements();
		m_UrlRectVec.removeAllElements();
	}

	public Rectangle getBounds()
	{
		return m_bounds;
	}

	/**
	 * Applies to every created button, hidden ones included.
	 */
	public void setEnabled(boolean enabled)
	{
		for (int i = 0; i < m_ButtonVec.size(); i++)
			((TegButton)m_ButtonVec.elementAt(i)).setEnabled(enabled);
	}


	/*
	 *	This class describes Url
	 */
	class UrlShape
	{
		/**
		 * setButton looks up the button at this index at once, so the index must be below the
		 * number of created buttons.
		 */
		UrlShape(int index, UrlsFile.UrlContainer url)
		{
			buttonIndex = index;
			con = url;
			setButton();
		}

		public void SetText(String text)
		{
		}

		/**
		 * Two entries are equal when their links are equal; the argument is cast to UrlShape
		 * without a type check.
		 */
		public boolean equals(Object o)
		{
			return (((UrlShape)o).con.equals(con));
		}

		public void setIndex(int index)
		{
			buttonIndex = index;
			setButton();
		}

		/**
		 * Permanent links get the permanent colours and any other link gets the default colours,
		 * so moving an entry to another button also carries over its colouring.
		 */
		void setButton()
		{
			TegButton btn = (TegButton)m_ButtonVec.elementAt(buttonIndex);
			if (con.isPermanentLink())
				btn.SetButtonColor(UrlsFile.m_permLinkColor,UrlsFile.m_permLinkColorHot, UrlsFile.m_DisabledColor);
			else
				btn.ResetButtonColor();
			// While offline, a non-permanent link is placed hidden and its index is recorded once,
			// the contains check preventing duplicates, so goOnLine shows it later.
			btn.setVisible(m_bOnLine || con.isPermanentLink());
			if (!m_bOnLine && !con.isPermanentLink() && !m_ButtonIndexVec.contains(new Integer(buttonIndex)))
				m_ButtonIndexVec.addElement(new Integer(buttonIndex));
			btn.setText(con.Text);
			btn.setToolTip(con.Path);
			m_ButtonVec.setElementAt(btn, buttonIndex);
		}

		public TegButton getButton()
		{
			return ((TegButton)m_ButtonVec.elementAt(buttonIndex));
		}

		UrlsFile.UrlContainer con;
		int buttonIndex;
	}

	/**
	 * The flag is set before trying and reset on any exception, such as a null control panel, so
	 * addUrl tries again on its next call.
	 */
	void addToListeners()
	{
		m_bListenersAdded = true;
		try
		{
			m_controlPanel.m_btnGoOffline.addZentefenListener(this);
			m_controlPanel.m_btnGoOnline.addZentefenListener(this);
		}
		catch (Exception e)
		{
			m_bListenersAdded = false;
		}
	}
	
	/**
	 * Events from the online and offline buttons are handled first; any other source is matched
	 * against the buttons of the current entries.
	 */
	public void ZentefenAction(ZentefenEvent e)
	{
		if (e.getSource() == m_controlPanel.m_btnGoOnline)
		{
			goOnLine();	
			return;
		}
		else if (e.getSource() == m_controlPanel.m_btnGoOffline)
		{
			goOffLine();
			return;
		}

		Enumeration edle = m_UrlVec.elements();
		WebUpdate webupdate = m_globals.getWebUpdateApplet();

		while(edle.hasMoreElements())
		{
			UrlShape ush = (UrlShape)edle.nextElement();

			if (ush.getButton().equals(e.getSource()))
			{
				// Argument array for the page script or showLink, in a fixed order: path, id,
				// isStop (false only for CONTINUE links), isEditor, isFinish (true in screen
				// recording mode).
				Object[] prms = new Object[5];
				prms[0] = ush.con.Path;
				prms[1] = new Integer(ush.con.Id);	/* url ID */
				if (ush.con.State == UrlsFile.CONTINUE)
					prms[2] = new Boolean(false);	/* isStop */
				else
					prms[2] = new Boolean(true);	/* isStop */
				prms[3] = new Boolean(webupdate.inEditorApp());	/* isEditor */
				prms[4] = new Boolean(webupdate.getMode() == WebUpdate.MODE_SCREEN_REC);	/* isFinish */

				try {
					
					// The player is acted on only when GetStatus returns 1 or 2; any exception is
					// printed and the link still opens below.
					if ( (m_globals.getPlayer().GetStatus() == 2) ||
						 (m_globals.getPlayer().GetStatus() == 1)   )
					{
						if (TWebUtil.isMRJ())
						{
							// MAC/MRJ: only pause the player
							if (ush.con.State != UrlsFile.CONTINUE)
								m_globals.getPlayer().Pause();
						}
						else
						{
							// A STOP link pauses the screen recording in screen recording mode and
							// stops the player otherwise.
							if (ush.con.State == UrlsFile.STOP)
							{
								
								if (((Boolean)prms[4]).booleanValue())
								{
									ScreenRecording screcr = null;
									if ( m_globals.getWebUpdateApplet() != null &&	
										(screcr = webupdate.getScreeenRecording()) != null)
									{
										screcr.pause();
									}
								}
								else
									m_globals.getPlayer().Stop();
							}
							else if (ush.con.State == UrlsFile.PAUSE)
							{
								// A PAUSE link calls the processor's urlMonitor instead of acting
								// on the player here.
								if (m_globals.getProcessor() != null)
									m_globals.getProcessor().urlMonitor();
							}
						}
					}
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				// Under MRJ every link opens in a new window; otherwise mailto addresses go to
				// send_mail, same-window links under IE go to showLink, and the rest go to
				// TOpenURL.
				if (TWebUtil.isMRJ())
					TWebUtil.ShowDocument(m_globals.getWebUpdateApplet(), ush.con.Path, "_blank");
				else if (ush.con.Path.indexOf("mailto:") == 0)
					TWebUtil.ExecuteJSFunction("send_mail",prms, -1, -1, false, false);
				else if ( ush.con.Window == UrlsFile.SameWindow &&
					TWebUtil.isIE(m_globals.getWebUpdateApplet()) )
					m_globals.getWebUpdateApplet().showLink(prms);
				else
					TWebUtil.ExecuteJSFunction("TOpenURL", prms, -1, -1, false, false);
				
				// Only the first entry whose button matches handles the click.
				break;
			}
		}
	}
}
