package com.zentefen.web002.WebUpdate;

import com.zentefen.web002.WebUtil.TWebUtil;
import com.zentefen.web002.WebUtil.TegButton;

import java.io.File;

/** class|interface :	WizardMac
 *
 *  Description :	Wizard for the mac
 *
 */


public class WizardMac extends WizardBase
{
	static final int TEST_PLAYBACK = 0;
	static final int TEST_SR = 1;
	static final int TEST_FINISH = 2;	// not a test instance
	
	TegButton m_StreamingCheck = null;	// label=Streaming
	TegButton m_SRCheck = null;			// label=Screen Recording

	/**
	 * Created during field initialization, before initWizard() has run.
	 */
	WizardMacPage m_wp = new WizardMacPage(this);

	/**
	 * getLastTest() is called during construction. It uses only a constant, so the size is 2, one
	 * entry per test.
	 */
	boolean [] m_testSuccess = new boolean[getLastTest() + 1]; // all fields start as false
	
	public void stop()
	{
		if (m_wp != null)
			m_wp.stop();
	}	
	
	public void initWizard()
	{
		super.initWizard();

		// load the checkmarks
		m_imgChecked   = getImage(IMG_FOLDER + File.separatorChar + "check.gif");
		m_imgUnchecked   = getImage(IMG_FOLDER + File.separatorChar + "uncheck.gif");

		// add the test labels
		addCheck(IMG_FOLDER + File.separatorChar + "browser.gif", true);
		m_StreamingCheck = addCheck(IMG_FOLDER + File.separatorChar + "playback.gif", false);
		m_SRCheck =addCheck(IMG_FOLDER + File.separatorChar + "ScreenRecording.gif", false);
	}
	
	protected void clearPages()
	{
		if (m_wp != null)
		{
			m_wp.stop();
			remove(m_wp);
		}	
	}
	
	protected int getLastTest()
	{
		return TEST_SR;
	}
	
	protected String getHelpPage()
	{
		switch (m_nCurrentTest)
		{			
			case TEST_PLAYBACK:
				return "help/macqterr.htm";
			case TEST_SR:
				return "help/macwmperr.htm";
		}
		
		return null;
	}

	/**
	 *  Init UI and show the first test page
	 */
	public void start()
	{
		// Mac wizard - does  not use dll's
		initWizard();

		// Added after initWizard(), because the page bounds need the Yes button's position.
		add(m_wp);
		getSize();
		m_wp.setBounds(getPageRectangle());
			
		// m_nCurrentTest is still 0 here, so the playback test runs first.
		SetPage();
	}
		
	/**
	 *  calc sr test file url
	 */
	private String getSRTestFileName()
	{
		String txPath = MEDIA_FOLDER + File.separatorChar + "testSR.asf";
		
		if (TWebUtil.isFileProtocol(TWebUtil.getWizardApplet()))
		{
			// add media folder/file name to current codebase
			String txBase = TWebUtil.unescape(TWebUtil.getWizardApplet().getCodeBase().getFile());
			// Local runs resolve the media path against the unescaped codebase file part.
			txPath =  txBase + txPath;
		}
		
		else
		{
			// A missing WMS parameter gives "", which becomes "/" followed by the media path.
			String txVideoServer = TWebUtil.GetSessionParam_String(this, "WMS", "");

			if(!txVideoServer.endsWith("/"))
				txVideoServer  += "/";
				
			// add media folder/file name to video server
			txPath = txVideoServer + txPath;
		}
		
		return txPath;
	}

	
	void SetPage()
	{
		super.SetPage();

		if (m_wp == null)
			return;

		switch (m_nCurrentTest)
		{
			case TEST_PLAYBACK:
			
				// we need to test whether we are local - if so, set the local flag, otherwise the server flag
				if (TWebUtil.isFileProtocol(this))
				{
					m_testSuccess[m_nCurrentTest] = m_wp.testLocalQT(getQTTestFileName());
					return;
				}
				else
					m_testSuccess[m_nCurrentTest] = m_wp.testStreamQT(getQTTestFileName());
				break;

			// A label is checked only if the previous test reported success. Otherwise it stays
			// unchecked.
			case TEST_SR		:
				// mark the playback test if it succeeded
				if (m_testSuccess[m_nCurrentTest - 1])
					m_StreamingCheck = changeCheck(m_StreamingCheck, true);
	
				if (TWebUtil.isFileProtocol(this))
				{
					m_testSuccess[m_nCurrentTest] = m_wp.testLocalSR(getSRTestFileName());
					return;
				}
				else
					m_testSuccess[m_nCurrentTest] = m_wp.testStreamSR(getSRTestFileName());
				break;

			case TEST_FINISH		:			
				// The screen recording label is checked only if its test succeeded.
				if (m_testSuccess[m_nCurrentTest - 1])
					m_SRCheck = changeCheck(m_SRCheck, true);
				break;
		}		
		
	}


				
	/**
	 *  calc qt test file url
	 */
	private String getQTTestFileName()
	{
		String txPath = MEDIA_FOLDER + File.separatorChar + "test.mov";
		// we need to test whether we are local - if so, set the local flag, otherwise the server flag
		if (TWebUtil.isFileProtocol(TWebUtil.getWizardApplet()))
			// we are local - use the relative path
			return txPath;
			
		else // we will try the server for live presentation
		{
			// The RTSP server gets the same trailing-slash handling, and a missing value becomes
			// "/".
			String txVideoServer = TWebUtil.GetSessionParam_String(this, "RTSP", "");
			if(!txVideoServer.endsWith("/"))
				txVideoServer  += "/";
				
			// add media folder/file name to video server
			txPath = txVideoServer + txPath;
		}
			
		return txPath;
	}
	
}
