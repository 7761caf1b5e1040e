package com.zentefen.web002.WebUpdate;

import com.zentefen.web002.WebUtil.TDebugOut;
import com.zentefen.web002.WebUtil.TWebUtil;
import com.zentefen.web002.WebUtil.TegButton;

import java.awt.Graphics;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * windows wizard that tests the site and gives user feedback on results
 *
 */
public class Wizard extends WizardBase
{
	
	/**
	 * Stays null until start() has loaded the library, copied the test file and had ntvInit succeed, so
	 * stop() and clearPages() must check it.
	 */
	WizardSound m_ws = null;
	String m_dllLocation = null;
	
	public void stop()
	{
		if (m_ws != null)
			m_ws.stop();
	}	

/** Voice Connector native methods	
 */
	static native int ntvWaitForVoiceEvent(int timeout);
	static native int ntvInit(String resPath);
	static native int ntvSaveParameters();
	static native int ntvGetProgress();
	static native int ntvGetStopStatus();
	
/** Device native methods
 */
	static native int ntvSetVolume(int player, int volume);
	static native int ntvGetNumDevices(int dir);
	static native int ntvGetDeviceName(int dir, int id, StringBuffer s);
	static native int ntvGetDeviceId(int dir);
	static native int ntvSetDeviceId(int dir, int id);
	static native int ntvGetVolume(int player);
	static native int ntvGetLevel(int  dir);
	static native int ntvStartTest(int test, int idx, String fileName);
	static native int ntvStopTest(int test, int idx);
	static native int ntvSetVox(int vox);
	static native int ntvGetVox();
	static native int ntvUseNetscapeProxy();
	
	
	// voice connector results
    public static final int S_OK = 0;
    
    
    static final String WAV_TEST_FILE = "wiz_test";
    static final String WAV_TEST_FILE_EXT = "wav";
    String m_wavFileName = null;
    
    static final String NEED_SIGNED_CODE = "Need to trust Zentefen";
	static final String TROUBLESHOOT = "Troubleshoot";
    	    
	static final int TEST_PLAYBACK = 0;
	static final int TEST_RECORDING = 1;
	static final int TEST_VOICE_LOOP = 2;

	// not a test but a pointer to the finish page
	static final int TEST_FINISH = 3;
	
	TegButton m_btnSpeakersStatus;
	TegButton m_btnMicStatus;
	TegButton m_btnVoIPStatus;

	/**
	 *  Init UI and set init page
	 */
	protected void initWizard()
	{
		super.initWizard();
		// load the checkmarks
		m_imgChecked   = getImage(IMG_FOLDER + File.separatorChar + "check.gif");		
		m_imgUnchecked   = getImage(IMG_FOLDER + File.separatorChar + "uncheck.gif");

		// add the test labels
		addCheck(IMG_FOLDER + File.separatorChar + "browser.gif", true);
		addCheck(IMG_FOLDER + File.separatorChar + "streaming.gif", true);
		m_btnSpeakersStatus = addCheck(IMG_FOLDER + File.separatorChar + "speakers.gif", false);
		m_btnMicStatus = addCheck(IMG_FOLDER + File.separatorChar + "microphone.gif", false);
 		m_btnVoIPStatus = addCheck(IMG_FOLDER + File.separatorChar + "voip.gif", false);
	}
	
	/**
	 *  Init page content for the current test and mark the previous test as passed
	 */	
	void SetPage()
	{
		// The base class shows the finish page only when the current test is getLastTest() + 1,
		// which is 3 here, the same as TEST_FINISH.
		super.SetPage();
	
		// Entering a test marks the previous one as passed. Reaching TEST_RECORDING checks the
		// speakers and TEST_FINISH checks VoIP.
		switch (m_nCurrentTest)
		{

			case TEST_PLAYBACK:
				m_ws.TestPlaybackSetup();
				break;

			case TEST_RECORDING:
				m_btnSpeakersStatus = changeCheck(m_btnSpeakersStatus, true);
				// the user may want to stop test before end
				m_btnNext.setVisible(false);
				// display trouble shoot button instead of No
				m_btnHelp.setText(TROUBLESHOOT);	
				// The bounds are set again at the current location after the label text changes.
				m_btnHelp.setBounds(m_btnHelp.getLocation().x, m_btnHelp.getLocation().y);
				m_ws.TestRecordingSetup();
				break;

			case TEST_VOICE_LOOP:
				m_btnMicStatus = changeCheck(m_btnMicStatus, true);
				m_ws.TestEchoSetup();
				break;

			case TEST_FINISH:
				m_btnVoIPStatus = changeCheck(m_btnVoIPStatus, true);
				break;
		}		
		
		// repaint
		Graphics	g = getGraphics();
		// getGraphics() returns null while the applet is not displayable, and paint() ignores a
		// null Graphics.
		paint(g);
		if (g != null)
			g.dispose();
	}

	
	
		private boolean copyWavFile()
	{
		// Without the folder of the loaded voice library there is nowhere to copy the file.
		if (m_dllLocation == null || m_dllLocation.length() == 0)
			return false;

		// build source URL
		URL dest = null;
		try
		{
			// The source is resolved against the applet codebase, under MEDIA_FOLDER.
			dest = new URL(getCodeBase(), TWebUtil.composeFileName(null, MEDIA_FOLDER + "/" + WAV_TEST_FILE, WAV_TEST_FILE_EXT));
		}
		catch (MalformedURLException  e)
		{
			return false;
		}
		
		String		txTmp;
		int			nSlash;

		// extract dll folder
		txTmp = m_dllLocation;
		// If there is no separator, or it is only at index 0, the whole location is used as the
		// folder.
		nSlash = txTmp.lastIndexOf(File.separatorChar);
		if (nSlash > 0)
			txTmp = txTmp.substring(0, nSlash);		
		
		// copy the file to <dll folder>/wiz_test<i>.wav
		boolean bOK = false;
		// we'll try 10 times
		for (int i=0; (!bOK) && (i < 10); i++)
		{			
			// copy to dll folder
			String txFile = TWebUtil.composeFileName(txTmp, WAV_TEST_FILE + i, WAV_TEST_FILE_EXT);			
			// The names wiz_test0 to wiz_test9 are tried, and the loop stops at the first copy
			// that succeeds. Only the bare name is kept, because ntvInit receives that name.
			bOK = TWebUtil.copyFileFromUrl(dest, txFile);
			if (bOK)
				// save the file name without the path 
				m_wavFileName = TWebUtil.composeFileName(null, WAV_TEST_FILE + i, WAV_TEST_FILE_EXT);
		}
	
		// All ten attempts failed.
		if (!bOK)
			showMB("Zentefen", "copyWavFile: could not copy wav file to dll folder");
			
		return bOK;
	}
	
	
	// loads the voice library and keeps its location
	private boolean loadDll()
	{
		// This one-element array is an out parameter. On success it holds the full library path;
		// on failure it may hold a message for the user.
		String[] arrPath = new String[1];
		boolean bOK = WebUpdate.loadVoiceLib(arrPath);
		if (bOK)
			// if we have a path, it's a complete path
			m_dllLocation = arrPath[0];
		if (!bOK && arrPath[0] != null && arrPath[0].length() > 0)
			showMB("Zentefen", arrPath[0]);
		return bOK;

    }
	
	
	/**
	 *  Load dll and start process
	 */
	public void start()
	{
		// check signed
		if (getParameter("signed") != null)
		{
			showMB("Wizard", NEED_SIGNED_CODE);
			return;
		}
		
		// load dlls
		if (!loadDll() || !checkIEVer())
			return;

		// copy the test wav file to the dll folder
		if (!copyWavFile())
			return;

		// init base class first
		initWizard();
		
		// Other browsers call ntvUseNetscapeProxy first, and it must come before ntvInit.
		int nInit;
		if (TWebUtil.isIE(TWebUtil.getWizardApplet()) || TWebUtil.isMRJ())
			nInit = ntvInit(m_wavFileName );	
		else
		{
			ntvUseNetscapeProxy();
			nInit = ntvInit(m_wavFileName);
		}	
		
		// Without the voice engine there is no test to run, so only the help stays.
		if (nInit != S_OK)
		{
			m_btnNext.setVisible(false);
			showMB("Zentefen", "Could not initialize the voice engine (error " + nInit + ")");
			return;
		}
		
		// set start page
		m_ws = new WizardSound(this);
		// Page bounds depend on the buttons that initWizard() created, so this must follow it.
		add(m_ws);
		m_ws.setBounds(getPageRectangle());
		m_ws.init();
		
		// The first test is set before SetPage(), which is when its setup runs.
		m_nCurrentTest = TEST_PLAYBACK;
		SetPage();		
	}

	
	/**
	 *  check the Wininet.dll version
	 */
	protected boolean checkIEVer()
	{	
		// call VoiceConnector.CheckIEVersion via reflection, so we can bypass
		// compilation errors
		try
		{
			Class		c = Class.forName("com.zentefen.web002.win32Utils.VoiceConnector");
			Method		m = c.getMethod("CheckIEVersion", null);
			// This is a static call with no target object.
			Object		ret = m.invoke(null, null);
			
			// A null result or 0 counts as a passing version.
			if (ret == null || ((Integer)ret).intValue() == 0)
				return true;
			
			showMB("Zentefen", "The version of Wininet.dll is too old. Please run windows-update to update it.");
			return false;
		}
		catch (ClassNotFoundException e )
		{
			// Every reflection failure only logs here and then falls through to the generic
			// message, which returns false.
			TDebugOut.println(0, "Wizard.checkIEVer : ClassNotFoundException. " + NEED_SIGNED_CODE);
		}
		catch (NoSuchMethodException e )
		{
			TDebugOut.println(0, "Wizard.checkIEVer : NoSuchMethodException. " + NEED_SIGNED_CODE);
		}
		catch (IllegalAccessException e )
		{
			TDebugOut.println(0, "Wizard.checkIEVer : IllegalAccessException. " + NEED_SIGNED_CODE);
		}
		catch	(InvocationTargetException e)
		{
			TDebugOut.println(0, "Wizard.checkIEVer : InvocationTargetException. " + NEED_SIGNED_CODE);
		}
		
		showMB("Zentefen", "Cannot check the version of Wininet.dll. Exiting wizard. See Java console/log for more details");
		return false;
	}

  /** show the Yes button again and label the help button No
    */	
	public void showYes()
	{
		m_btnNext.setVisible(true);
		// change Troubleshoot back to No
		m_btnHelp.setText(NO);
		m_btnHelp.setBounds(m_btnHelp.getLocation().x, m_btnHelp.getLocation().y);
	}

	/**
	 * help page for the current test
	 */
	protected String getHelpPage()
	{
		// TEST_FINISH and any other value return null, so the help button does nothing.
		switch (m_nCurrentTest)
		{
			case TEST_PLAYBACK:	return "help/plbkerr.htm";
			case TEST_RECORDING: return "help/micerr.htm";
			case TEST_VOICE_LOOP: return "help/voiperr.htm";
		}
		
		return null;
	}
	
	protected int getLastTest()
	{
		// Advancing past this test, to index 3, triggers the finish page.
		return TEST_VOICE_LOOP;
	}
	
	protected void clearPages()
	{
		if (m_ws != null)
		{
			m_ws.stop();
			remove(m_ws);
		}		
	}
}
