/*
 * Drives a media player embedded in the web page through JavaScript calls made with TWebUtil,
 * converting the string results to numbers. shouldOpenStream decides whether real calls happen,
 * and OpenStream caches its value. With -1 or 2, or with 1 after GetErrorCode has recorded a
 * nonzero error, most playback methods enter a dummy mode. In that mode they skip the page, return
 * fixed values, and report time as milliseconds since construction.
 */
package com.zentefen.web002.WebUpdate;

import com.zentefen.web002.WebUtil.TDebugOut;
import com.zentefen.web002.WebUtil.TWebUtil;

import java.applet.Applet;

public class THtmlPlayer extends TPlayer { 
	/**
	 * Cached answer of IsUsingServer, valid once m_bUpdateServerVar is true.
	 */
	boolean m_bIsMediaServer = false;
	boolean m_bUpdateServerVar = false;
	public static final int MIN_VOLUME						= -25;
	/**
	 * Start of the clock that drvGetTime reports in dummy mode.
	 */
	private long m_nStartTime = System.currentTimeMillis();
	private int m_nStat = 5;
	private int m_nLastErrorCode = 0;

	/**
	 * -1 means nothing is cached, so shouldOpenStream recomputes its answer on each call.
	 */
	private int m_nShouldOpenStream = -1;

	public int  GetStatus() {
		if (isDummyMode())
			return 2;

		// Keeps the previous status when the script returns nothing or a non-number.
		int nRet = m_PlayerStatus;
		m_PrevStatus = m_PlayerStatus;
		Object oStatus = TWebUtil.CallScriptFunction("TGetStatus");
		if (oStatus != null) {
			Float fStatus = FloatFromString(oStatus.toString());
			if (fStatus != null) 
				nRet = (int)fStatus.intValue();
		}

		m_PlayerStatus = nRet;
		// Logs only on a change, not on every poll.
		if (m_PlayerStatus != m_PrevStatus) {
			TDebugOut.BetaLog("THtmlPlayer.GetStatus()="+ nRet);
		}

		return(nRet);
	}

	public int getVideoCodec() {
			int nChannelCodec = -1;
			Object oCodec = TWebUtil.CallScriptFunction("TGetVideoCodec");
			// Stays -1 when the script returns nothing or the text undefined.
			if (oCodec != null && !"undefined".equals(oCodec.toString()))
				nChannelCodec = (new Double(oCodec.toString())).intValue();	
			return nChannelCodec;
	}

	public void setMute(boolean bMute) {
		if (isDummyMode())
			return;
		TDebugOut.BetaLog("THtmlPlayer.setMute("+bMute+")");
		TWebUtil.ExecuteJSFunction("MP_Mute", new Object[]{new Boolean(bMute)}, -1, -1);
	}

	public int shouldOpenStream() {
		if (m_nShouldOpenStream != -1) {
			return m_nShouldOpenStream;
		}

		// Outside live collaboration the answer is 0, which never counts as dummy mode. Inside it,
		// the answer is 1 only on IE when audio is not the only media, there is no audio
		// regulator, or the regulator uses player audio; every other case, including other
		// browsers, gives 2.
		if (TWebUtil.getMode() == TWebUtil.MODE_LIVE_COLLABORATION) {
			/** In audio only cases check that the audio regulator agrees with it. */
			if (TWebUtil.isIE(TWebUtil.getApplet()) && (!TWebUtil.getAudioOnly() || 
					GetAudioRegulator() == null || GetAudioRegulator().getUsePlayerAudio()))
				return 1;
			else
				return 2;
		}
		else
			return 0;
	}

	Double DoubleFromString(String strVal) {
		Double dRet = null;

		// Null and unparsable text both give null; a parse error prints its stack trace.
		if (strVal != null) {
			try {
			    dRet = new Double(strVal);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				dRet = null;
			}
		}
		return dRet;
	}

	public THtmlPlayer(Applet applet) {
		super(applet);
	}

	public boolean OpenStream(String strMainFile, boolean bGoBack){
		// Fixes the answer for later calls, so isDummyMode stops following mode changes.
		setShouldOpenStream(shouldOpenStream());
		boolean rc = false;
		// True means the script call was issued, not that the stream opened; a cached 2 opens
		// nothing and returns false.
		if (strMainFile != null && shouldOpenStream() != 2) {
			TDebugOut.BetaLog("THtmlPlayer.OpenStrea(" + strMainFile + ")");
			TWebUtil.ExecuteJSFunction("OpenPlayerStream", new String[]{strMainFile}, -1, -1);
			rc = true;
		}
		return rc;
	}

	public boolean ReloadEditor() {
		TDebugOut.BetaLog("THtmlPlayer.ReloadEditor()");
		return (TWebUtil.CallScriptFunction("TEditorReload") != null);
	}

	Float FloatFromString(String strVal) {
		Float fRet = null;

		// Same contract as DoubleFromString, but a parse error is logged at level 1 instead.
		if (strVal != null) {
			try {
			    fRet = new Float(strVal);
			} catch (NumberFormatException e) {
				fRet = null;
				TDebugOut.println(1, "NumberFormatException in FloatFromString :" + strVal + ".");
			}
		}
		return fRet;
	}

	public boolean Stop() {
		if (isDummyMode())
			return true;

		TDebugOut.BetaLog("THtmlPlayer.Stop()");
		TWebUtil.ExecuteJSFunction("TStop", null, 1, -1);
		return true;
	}

	public int GetTotalTime(){
		int nRet = 0;

		// Selection end reported by the page, truncated to an int; 0 when missing or unparsable.
		Object oSelEnd = TWebUtil.CallScriptFunction("TSelectionEnd");
		if (oSelEnd != null) {
			Double dSelEnd = DoubleFromString(oSelEnd.toString());
			if (dSelEnd != null)
				nRet = dSelEnd.intValue();
		}
		return(nRet);
	}

	public double GetBufferingTime(){
		if (isDummyMode())
			return -1;

		// -1 both in dummy mode and when the page returns nothing usable.
		double nRet = -1;
		Object oVal = TWebUtil.CallScriptFunction("TBufferingTime");
		if (oVal != null) {
			Double dVal = DoubleFromString(oVal.toString());
			if (dVal != null)
				nRet = dVal.doubleValue();				
		}
		TDebugOut.BetaLog("THtmlPlayer.GetBufferingTime()=" + nRet);
		return(nRet);
	}

	public void Enable(boolean bEnable) {
		if (isDummyMode())
			return;

		// Also skipped whenever TPlayer.isQT() is true.
		if (TPlayer.isQT())
			return;

		TDebugOut.BetaLog("THtmlPlayer.Enable("+ bEnable + ")");
		if (bEnable)
			TWebUtil.ExecuteScript("document.NSPlay.enabled=true", -1, -1);
		else
			TWebUtil.ExecuteScript("document.NSPlay.enabled=false", -1, -1);
	}

	public synchronized boolean SetTime(int mseconds){
		if (isDummyMode())
			return true;

		TDebugOut.BetaLog("THtmlPlayer.SetTime("+mseconds+")");
		TDebugOut.println(3, "THtmlPlayer: " + "SetTime(" + mseconds + ")");
		TWebUtil.ExecuteJSFunction("TSetTime", new Object[]{new Double(mseconds)}, -1, -1);
		return true;
	}

	public void setVolume(int nVolume){
		if (isDummyMode())
			return;

		TDebugOut.BetaLog("THtmlPlayer.setVolume("+nVolume+")");
		// Values outside 0 to 100 are ignored.
		if (nVolume < 0)
			return;
		if (nVolume > 100)
			return;

		int nVal;
		// IE gets a scale from -2500 at 0 up to 0 at 100 (60 gives -25*40 = -1000); other browsers
		// get 0 to 256 with integer division (50 gives 128).
		if (TWebUtil.isIE(m_MainApplet)) {
			nVal = MIN_VOLUME * (100 - nVolume);
		} else {
			nVal = 256 * nVolume / 100;
		}
		TWebUtil.ExecuteJSFunction("MP_Volume", new Object[]{new Integer(nVal)}, -1, -1);
	}

	public boolean Pause() {
		if (isDummyMode())
			return true;

		TDebugOut.BetaLog("THtmlPlayer.Pause()");
		TWebUtil.ExecuteJSFunction("TPause", null, 1, -1, true, true, true);
		return true;
	}

	public boolean LoadAsf(String strFileName) {
			TDebugOut.BetaLog("THtmlPlayer.LoadAsf("+ strFileName + ")");
			return (TWebUtil.CallScriptFunction("TLoadAsf",new Object[] {strFileName} ) != null);	
	}

	public void setShouldOpenStream(int nShouldOpenStream) {
		m_nShouldOpenStream = nShouldOpenStream;
	}

	public String getPlayerErrorDescription() {
			String strRet = "";
			Object oText= TWebUtil.CallScriptFunction("TGetErrorDescription");
			if (oText != null)
				strRet = oText.toString();
			TDebugOut.BetaLog("THtmlPlayer.getPlayerErrorDescription returned: " + strRet );
			return strRet;
	}


	public boolean IsUsingServer() {
		Object oVal = null;

		// Cached once the page returns a file name. While it returns nothing, the check repeats
		// and reports false.
		if (!m_bUpdateServerVar) {
			oVal = TWebUtil.CallScriptFunction("TGetMPFileName");
			if (oVal != null) {
				// Only names starting with mms, in any letter case, count as server streams.
				m_bIsMediaServer = oVal.toString().toLowerCase().startsWith("mms");
				m_bUpdateServerVar = true;
			} else {
				m_bIsMediaServer = false;
			}
		}
		return m_bIsMediaServer;
	}

	public boolean Play(){
		if (isDummyMode())
			return true;

		TDebugOut.BetaLog("THtmlPlayer.Play()");
		TWebUtil.ExecuteJSFunction("TPlay", null, 1, -1, true, true, true);
		return true;
	}

	public boolean UnloadAsf() {
		if (isDummyMode())
			return true;

		TDebugOut.BetaLog("THtmlPlayer.UnloadAsf()");
		return (null != TWebUtil.CallScriptFunction("TUnloadAsf"));
	}

	public boolean IsBuffering() {
		if (isDummyMode())
			return false;

		boolean bRet = false;
		Object oVal = TWebUtil.CallScriptFunction("TBuffering");
		if (oVal != null) {
			// Only the exact text 1 counts as buffering.
			bRet = oVal.toString().equals("1");
		}
		TDebugOut.BetaLog("THtmlPlayer.IsBuffering()="+bRet);
		return bRet;
	}

	private boolean isDummyMode()
	{
		// Dummy for -1 and 2, real for 0, and real for 1 only until an error is recorded: 1 with
		// m_nLastErrorCode 0 gives false, while 1 with a stored error gives true.
		int nOpenStream = shouldOpenStream();
		if ( nOpenStream != -1 && nOpenStream != 2 )
		{
			if ( nOpenStream != 1 || m_nLastErrorCode == 0 )
				return false;
		}
		return true;
	}

	public int GetErrorCode() {
		int nErrorCode = 0;
		Object oVal = TWebUtil.CallScriptFunction("TGetErrorCode");
		
		if (oVal != null) {
			Double dVal = DoubleFromString(oVal.toString());
			if (dVal != null)
				nErrorCode = dVal.intValue();				
			// A nonzero code is kept and a later zero does not clear it, so with an answer of 1
			// dummy mode stays on from then on.
			if (nErrorCode != 0) {
				m_nLastErrorCode = nErrorCode;
				TDebugOut.BetaLog("THtmlPlayer.GetErrorCode returns: " + Integer.toHexString(nErrorCode));
			}
		}
		return nErrorCode;
	}

	public synchronized int drvGetTime() {
		if (isDummyMode())
			return (int)(System.currentTimeMillis() - m_nStartTime  );

		// -1 when the page gives no usable time; fractions are truncated.
		int nTime = -1;
		
		Object oTime = TWebUtil.CallScriptFunction("TGetTime");
		if (oTime != null) {
			Float fTime = FloatFromString(oTime.toString());
			if (fTime != null) {
				nTime = (int)fTime.intValue();
			}
		}
		return(nTime);
	}
}
