/*
 * Polls the player every half second and keeps linked URLs in step with playback time. Each pass
 * takes the seconds since the previous pass and updates the URL list panel for links shown in the
 * list. While ShowUrls is on, it also opens links whose start second falls in that window and
 * closes those whose end second does, pausing or stopping playback as each link's State asks. Any
 * exception in a pass sets Stop, which ends run.
 */
package com.zentefen.web002.WebUpdate;

import com.zentefen.web002.WebUtil.TDebugOut;
import com.zentefen.web002.WebUtil.TWebUtil;
import com.zentefen.web002.WebUtil.UrlsFile;

import java.util.Enumeration;

public class ShowUrlsThread extends Thread
{
	/**
	 * Set by any failing pass; run checks it before each pass, along with the global exit flag.
	 */
	public boolean Stop;
	boolean ShowUrls = true;

	/**
	 * Playback seconds at this pass and the previous one; each pass handles the window (LastTime,
	 * CurrentTime].
	 */
	int CurrentTime = -1;
	int LastTime = -1;
	TWebGlobals Globals;
	public static final int StickyUrl = -2;
	UrlsFile.UrlContainer CurrentUrlContainer;

	void showUrlList()
	{
		try
		{
			if (Globals.getUrlsFile() == null || Globals.getUrlsFile().getUrlList() == null || Globals.getUrlList() == null)
				return;
			for (int i = 0; i < Globals.getUrlsFile().getUrlList().size(); i++)
			{
				UrlsFile.UrlContainer url = (UrlsFile.UrlContainer) Globals.getUrlsFile().getUrlList().elementAt(i);

				// A list link stays listed while its span overlaps the current window, or at all
				// times if it is permanent; otherwise it is removed.
				if ((url.StartTime / 1000 <= CurrentTime && url.EndTime / 1000 >= LastTime) || url.isPermanentLink())
				{
					if (url.ShowInList == UrlsFile.ShowInList)
						Globals.getUrlList().addUrl(url);
				}
				else
				{
					if (url.ShowInList == UrlsFile.ShowInList)
						Globals.getUrlList().removeUrl(url);
				}
			}
		}
		catch(Exception e)
		{
			TDebugOut.println(1,"ShowUrlsThread : Stoping thread due to problems with url list");
			Stop = true;
		}
	}

	public void setShowUrls(boolean bIsShowing)
	{
		// Turning display off closes any open URL window through the page script, except in the
		// editor.
		if(bIsShowing == false && !TWebUtil.IsEditor())
		{
			Object[] param = null;
			TWebUtil.ExecuteJSFunction( "TCloseURL", param,  -1, -1);
		}
		ShowUrls = bIsShowing;
	}

	public ShowUrlsThread(TWebGlobals Globals)
	{
		Stop = false;
		this.Globals = Globals;
	}

	void setTime()
	{
		LastTime = CurrentTime;
		CurrentTime = Globals.getPlayer().GetTime() / 1000;
		// A forward jump of more than 10 seconds, e.g. from 20 to 95, sets LastTime to 94, so only
		// second 95 is handled and the skipped links are not all opened. A backward seek leaves
		// CurrentTime below LastTime, so showUrl handles nothing that pass.
		if (CurrentTime - LastTime > 10)
			LastTime = CurrentTime - 1;
	}

	void loop()
	{
		try
		{
			sleep(500);
			setTime();
			showUrlList();
			// The list panel is updated even while display is off; only opening and closing is
			// skipped.
			if (!ShowUrls)
				return;
			showUrl();
		}
		catch(Exception e)
		{
			TDebugOut.println(3,"ShowUrlsThread : Stoping thread ");
			Stop = true;
		}
	}

	public void run()
	{
		while (!Stop && !TWebUtil.m_bExit)
			loop();
	}

	void showUrl()
	{
		try
		{
			if (Globals.getUrlsFile() == null || Globals.getUrlsFile().getUrlList() == null)
				return;
			// Walks each second of the window from newest to oldest, checking every link not shown
			// in the list against it.
			for (int j = CurrentTime; j > LastTime; j--)
			{
				int k = j;
				Enumeration e = Globals.getUrlsFile().getUrlList().elements();
				for( ; e.hasMoreElements() ; )
				{
					UrlsFile.UrlContainer url = (UrlsFile.UrlContainer) e.nextElement();
					if (url.ShowInList != UrlsFile.ShowInList)
					{

						if (url.StartTime / 1000 == k)
						{
							// Script arguments: path, id, whether the link holds playback (false
							// only for CONTINUE), editor mode and screen-recording mode.
							Object[] param = new Object[5];
							param[0] = url.Path;
							param[1] = new Integer(url.Id);
							if(url.State == UrlsFile.CONTINUE)
								param[2] = new Boolean(false);
							else
								param[2] = new Boolean(true);
							param[3] = new Boolean(TWebUtil.IsEditor());
							param[4] = new Boolean(Globals.getWebUpdateApplet().getMode() == WebUpdate.MODE_SCREEN_REC);
		
							// Playback is paused or stopped only at player status 1 or 2. STOP
							// pauses the screen recording in screen-recording mode and stops the
							// player otherwise; PAUSE hands over to the processor's URL monitor.
							if(Globals.getPlayer().GetStatus() == 2 || 
								Globals.getPlayer().GetStatus() == 1)
							{
								if(TWebUtil.isMRJ())
								{
									if(url.State != UrlsFile.CONTINUE)
									{
										Globals.getPlayer().Pause();
									}	
								}
								else
								{
									ScreenRecording scourecording;
									if(url.State == UrlsFile.STOP)
									{
										if((Boolean)param[4])
										{
											if(Globals.getWebUpdateApplet() != null && (scourecording = Globals.getWebUpdateApplet().getScreeenRecording()) != null)
												scourecording.pause();
										}
										else
											Globals.getPlayer().Stop();
									}
									else if(url.State == UrlsFile.PAUSE)
										if(Globals.getProcessor() != null)
											Globals.getProcessor().urlMonitor();
								}
							}
							
							// MRJ opens a new browser window; mailto links go to the mail script;
							// same-window links on IE are shown inside the applet; all others open
							// through TOpenURL.
							if(TWebUtil.isMRJ())
							{
								TWebUtil.ShowDocument(Globals.getWebUpdateApplet(), url.Path,"_blank");
							}
							else if(url.Path.indexOf("mailto:") == 0)
							{
								TWebUtil.ExecuteJSFunction("send_mail", param, -1, -1, false, false);
							}
							else
							{	
								if (url.Window == UrlsFile.SameWindow && TWebUtil.isIE(Globals.getWebUpdateApplet()))
									Globals.getWebUpdateApplet().showLink(param);
								else
									TWebUtil.ExecuteJSFunction("TOpenURL", param, -1, -1, false, false);
							}
						}

						// Closing needs a known end time and is skipped on MRJ; after closing,
						// playback resumes through the control panel.
						if ( url.EndTime != -1 && (url.EndTime / 1000 == k) && !TWebUtil.isMRJ() && url.ShowInList != UrlsFile.ShowInList)
						{
							Object[] param = new Object[1];
							param[0] = new Integer(url.Id);
							if (url.Window == UrlsFile.SameWindow && TWebUtil.isIE(Globals.getWebUpdateApplet()))
							{
								if (!(Globals == null || Globals.getWebUpdateApplet() == null))
								{
									Globals.getWebUpdateApplet().hideLink();
									if (Globals.getControlPanel() != null)
										Globals.getControlPanel().showcloseUrlButton(Globals.getWebUpdateApplet(), false);
								}
							}
							else if(!TWebUtil.IsEditor())
								TWebUtil.ExecuteJSFunction("TCloseURL", param, -1, -1, false, false);
							if (Globals.getControlPanel() != null)
								Globals.getControlPanel().Play();
						}
					}// end if( !url.ShowInList )
				}
			}
		}
		catch(Exception e)
		{
			TDebugOut.println(1,"ShowUrlsThread : Stoping thread due to problems with urls");
			Stop = true;
		}
	}
}
