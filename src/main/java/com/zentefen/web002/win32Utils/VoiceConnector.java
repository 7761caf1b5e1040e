/*
 * Bridges a Java applet to a native voice library. run() checks the environment, initializes the
 * library with the session's channel and user ID, then blocks in mainLoop on native voice events
 * until stopped, and finally clears the library. Public setters and StartTalking/StopTalking never
 * call native code directly: they enqueue a LiveCommand in m_CmdQ and call Signal, which wakes the
 * native wait so the voice thread drains the queue through applyCommand. Talk-state events rebuild
 * m_usersStat and push it to the registered VoiceClient listeners. m_bInitialized gates the
 * talking, volume, status, signal and wait calls, so those return early before Init succeeds or
 * after Clear.
 */
package com.zentefen.web002.win32Utils;

import com.zentefen.web002.WebUpdate.AudioRegulator;
import com.zentefen.web002.WebUpdate.ColaborationArea;
import com.zentefen.web002.WebUpdate.TPlayer;
import com.zentefen.web002.WebUtil.ASPUtils;
import com.zentefen.web002.WebUtil.CmdList;
import com.zentefen.web002.WebUtil.Intercome;
import com.zentefen.web002.WebUtil.Strings;
import com.zentefen.web002.WebUtil.TDebugOut;
import com.zentefen.web002.WebUtil.TWebUtil;
import com.zentefen.web002.WebUtil.VoiceClient;
import com.zentefen.web002.WebUtil.VoiceException;
import com.zentefen.web002.WebUtil.XMLDOMUtils;
import com.zentefen.web002.WebUtil.XMLElement;

import java.applet.Applet;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

public class VoiceConnector implements Runnable, Intercome {
	/**
	 * Set by Stop and checked by run and mainLoop, so the voice thread leaves its loop on its next
	 * wake-up.
	 */
	private boolean m_bStopped = false;

	/**
	 * True only between a successful Init in run and the Clear that follows mainLoop.
	 */
	private boolean m_bInitialized = false;

	/**
	 * Listeners told about each talk-state update; null clients are rejected on add and skipped on
	 * notify.
	 */
	private Vector m_voiceClients = new Vector();

	private ColaborationArea m_collaborationArea = null;

	private URL m_baseUrl = null;

	private String m_channelName = null;

	private int m_userID = -1;

	/**
	 * Maps an Integer user ID to a Byte status mask for each user the library reports as talking;
	 * rebuilt from scratch on every status update.
	 */
	private Hashtable m_usersStat = new Hashtable();

	/**
	 * True only while the last start-talking call returned 0; read through isHeard.
	 */
	private boolean m_voiceAllowToHearMe = false;

	public static final String m_libName = "VoiceConnector";

	// common values
	private static final byte MASK_MEMBER_TALKING = 0x02;

	// for init
	// timeout on voice events
	private static final int VOICE_FAIL_TIMEOUT = 5 * 60 * 1000;

	// max timer interval
	private static final int VOICE_TIMER_TIMEOUT = 50;

	// for WaitForVoiceEvent
	private static final int VOICE_FAIL = 0;

	private static final int VOICE_CHANGE_TALK_STATE = 1;

	private static final int VOICE_SIGNAL = 2;

	// Return values
	private static final int DLL_NOT_LOADED = -3;

	private static final int VOICE_UNINITIALIZED = -2;

	// pending voice commands, processed by the voice thread
	CmdList m_CmdQ = new CmdList();

	private static final int VOICE_LOAD_ERROR = 23;

	private static final String GetChannelAsp = "GetSessionVoiceChannel.asp";

	public static int GET_CHANNEL_RET_SUCCESS = 0;

	public static int GET_CHANNEL_RET_FAIL = 1;

	private boolean m_inMuted = false;
	/**
	 * Capture volume remembered while capture is muted, so unmuting can restore it.
	 */
	private int m_curInVol = 0;

	private boolean m_outMuted = false;
	/**
	 * Playback volume remembered while playback is muted; also refreshed from the library by
	 * secureGetOutVolume.
	 */
	private int m_curOutVol = 0;

	/**
	 * Last command taken from the queue, used to name the failed operation in log and error
	 * messages.
	 */
	private CmdList.LiveCommand m_lastCommand = null;

	/**
	 * Enqueues command 3 and wakes the voice thread; the volume reaches the library only when
	 * mainLoop drains the queue, not during this call.
	 */
	public void setInVolume(int nInVol) {
		m_CmdQ.enqueue(m_CmdQ.new LiveCommand(-1, 3, nInVol), false, true);
		this.Signal();
	}

	/**
	 * this function checks if the IE version should work ok with the voice.
	 */
	public static int CheckIEVersion() {

		try {
			return ntvCheckIEVersion();
		} catch (Throwable t) {
			// Any Throwable, such as the linkage error raised when the native library is missing,
			// becomes DLL_NOT_LOADED so run can give up without a message box.
			return DLL_NOT_LOADED;
		}
	}

	native int ntvSetOutVolume(int volume);

	/**
	 * Only a false status tells the collaboration area to drop the voice source; either way
	 * collaboration init is flagged as finished, even when there is no collaboration area.
	 */
	private void notifyOfVoiceStatus(boolean bIsOn) {
		if (m_collaborationArea != null) {
			if (!bIsOn)
				m_collaborationArea
						.notifyOfSourceRemove(VoiceRegulator.SOURCE_VOICE);
			TWebUtil.setVoiceEnabled(bIsOn);
		}
		TWebUtil.setFinishCollaborationInit(true);
	}

	private synchronized int GetStatus(StringBuffer buffer) {

		if (!m_bInitialized)
			return VOICE_UNINITIALIZED;

		try {
			return ntvGetTalkingList(buffer);
		} catch (Throwable t) {
			return DLL_NOT_LOADED;
		}
	}

	public void addVoiceClient(VoiceClient client) {
		if (client != null) {
			m_voiceClients.addElement(client);
		}
	}

	public void Stop() {

		Thread.dumpStack();

		m_bStopped = true;

		this.Signal();
	}

	/**
	 * Event codes are tested in a fixed order: stop or wait failure, then missing library or
	 * uninitialized state, then a voice failure, and only then the normal talk-state and signal
	 * events.
	 */
	private void mainLoop() {

		while (!TWebUtil.m_bExit && !m_bStopped) {
			int iEvent = WaitForVoiceEvent(-1);

			// 128 is WAIT_ABANDONED, -1 is WAIT_FAILED
			if (m_bStopped || iEvent == 128
					|| iEvent == -1) {
				// A requested stop exits quietly; only an abandoned or failed wait is logged.
				if (!m_bStopped)
					TDebugOut
							.println(
									0,
									m_libName
											+ ", Exit MainLoop, WaitForVoiceEvent returned "
											+ (iEvent == 128 ? "WAIT_ABANDONED"
													: "WAIT_FAILED"));
				return;
			}

			if (iEvent == DLL_NOT_LOADED || iEvent == VOICE_UNINITIALIZED) {
				TDebugOut
						.println(
								0,
								m_libName
										+ ", Exit MainLoop, WaitForVoiceEvent returned "
										+ (iEvent == DLL_NOT_LOADED ? "DLL_NOT_LOADED"
												: "VOICE_UNINITIALIZED"));

				return;
			}

			// A voice failure ends voice for the whole session: status goes off, the user sees the
			// error, and run then clears the library.
			if (iEvent == VOICE_FAIL) {
				// Log our decision with errors
				String strError = "Voice failure."
						+ " Error description: "
						+ getVoiceErrorDescription(iEvent);
				TDebugOut
						.println(
								0,
								m_libName
										+ ", Exit MainLoop, VOICE_FAIL event received"
										+ ":" + strError);

				notifyOfVoiceStatus(false);
				showMB("Zentefen", strError);

				return;
			}

			if (iEvent == VOICE_CHANGE_TALK_STATE) {
				doStatusUpdate();
				continue;
			}

			if (iEvent == VOICE_SIGNAL) {
				// Drains every queued command in order; a failed command shows a message but does
				// not stop the remaining ones from running.
				while (m_CmdQ.size() > 0) {
					int iRet = applyCommand();
					if (iRet != 0) {

						String strError = "voice operation failed: "
								+ getVoiceMethodName(getLastCommand()) + ".";

						// network failure while starting to talk
						if (getLastCommand().getCmdID() == 1
								&& iRet == -2131820543) {
							strError += " A proxy or a firewall can "
									+ "cause this failure.";
						}

						strError += " Error description: "
								+ getVoiceErrorDescription(iRet);

						showMB("Zentefen", strError);
					}
				}
			}
		}

		TDebugOut.println(0, m_libName + ", "
				+ "Exited MainLoop, " + "TWebUtil.m_bExit=" + TWebUtil.m_bExit
				+ " m_bStopped=" + m_bStopped);
	}

	/**
	 * Synchronized with the other native calls; m_voiceAllowToHearMe follows the result, so a
	 * failed start leaves it false.
	 */
	public synchronized int secureStartTalking() {
		if (!m_bInitialized)
			return VOICE_UNINITIALIZED;

		try {
			int ret = ntvStartTalking();
			if (ret == 0)
				m_voiceAllowToHearMe = true;
			else
				m_voiceAllowToHearMe = false;
			return ret;
		} catch (Throwable t) {
			return DLL_NOT_LOADED;
		}
	}

	public synchronized int secureStopTalking() {
		if (!m_bInitialized)
			return VOICE_UNINITIALIZED;

		try {
			int ret = ntvStopTalking();
			m_voiceAllowToHearMe = false;
			return ret;
		} catch (Throwable t) {
			return DLL_NOT_LOADED;
		}
	}

	static native int ntvCheckIEVersion();

	/**
	 * Example: with m_curInVol at 70, muting sends 0 through command 5; setInVolume(40) while
	 * muted only caches 40; unmuting then sends 40.
	 */
	public void setInMute(boolean bMute) {
		m_inMuted = bMute;
		if (bMute == true)
			this.setInMute(0);
		else
			this.setInMute(m_curInVol);
	}

	/**
	 * Command that was sent last for executing.
	 */
	private void setLastCommand(CmdList.LiveCommand LiveCommand) {
		m_lastCommand = LiveCommand;
	}

	/**
	 * @return command that was sent last for executing.
	 */
	private CmdList.LiveCommand getLastCommand() {
		return m_lastCommand;
	}

	public void setInMute(int volume) {
		m_CmdQ.enqueue(m_CmdQ.new LiveCommand(-1, 5, volume),
				false, true);
		this.Signal();
	}

	/**
	 * The flag is cleared before the native clear, so later Signal and secure calls return early
	 * instead of touching a cleared library.
	 */
	private int Clear() {
		int ret = DLL_NOT_LOADED;
		try {
			this.m_bInitialized = false;
			ret = ntvClear();
		} catch (Throwable t) {
		}
		return ret;
	}

	/**
	 * Reads the Channel element under LiveData in the shared XML root; null when any level is
	 * missing.
	 */
	public static String getChannelName() {
		XMLElement root = XMLDOMUtils.getXMLRoot();
		if (root == null)
			return null;

		XMLElement LiveData = root.getSubElem("LiveData");

		if (LiveData == null)
			return null;

		XMLElement channel = LiveData.getSubElem("Channel");

		if (channel == null)
			return null;

		return channel.getText();

	}

	/**
	 * Always caches the value, but skips the native call while playback is muted, so unmuting can
	 * restore it.
	 */
	public void secureOutVolume(int nOutVol) {
		if (!m_bInitialized)
			return;

		try {
			m_curOutVol = nOutVol;

			if (m_outMuted == true)
				return;
			ntvSetOutVolume(nOutVol);
			return;
		} catch (Throwable t) {
			return;
		}
	}

	native int ntvSetInVolume(int nInVol);

	private void showMB(String title, String strError) {

		if (this.m_collaborationArea != null)
			this.m_collaborationArea.showMB(title, strError);

	}

	/**
	 * Reads one integer user ID from formString at nStartIndex; the parser leaves the next start
	 * index in nEndIndexRes[0] for the caller's loop, and each listed user is marked as talking.
	 */
	private void readAttendee(String formString, int nStartIndex,
			int nEndIndexRes[]) {
		int nUserID = ASPUtils.readIntParam(formString, nStartIndex,
				nEndIndexRes);
		int nEndIndex = nEndIndexRes[0];

		m_usersStat.put(new Integer(nUserID), new Byte(MASK_MEMBER_TALKING));
	}

	native int ntvSignal();

	private int UseNetscapeProxy() {
		try {

			return ntvUseNetscapeProxy();
		} catch (Throwable t) {
			return DLL_NOT_LOADED;
		}
	}

	native int ntvClear();

	private int CheckSoundDevices() {
		try {
			return ntvCheckSoundDevices();
		} catch (Throwable t) {
			return DLL_NOT_LOADED;
		}
	}

	public static String getVoiceErrorDescription(int iVoiceError) {

		// Example: -1 gives the prefix "(0xffffffff) " and, having no case, no further text.
		String strError = "(0x" + Integer.toHexString(iVoiceError) + ") ";
		// error codes reported by the voice dll
		switch (iVoiceError) {

		// ////////
		// add here any case with specific message to a user about voice error.
		// ////////
		case -2147467263:
			strError += Strings.VOICE_FAIL_E_TV_DSERR_UNSUPPORTED;
			break;

		case -2147221232:
			strError += Strings.VOICE_FAIL_E_TV_DSERR_NOAGGREGATION;
			break;

		case -2147024894:
			strError += "The audio device that was selected during the Wizard is unplugged.";
			break;

		case -2147024892:
			strError += Strings.VOICE_FAIL_E_TV_CAPTURE_ALLOCATED;
			break;

		case -2147024890:
			strError += "No audio device-driver is present.";
			break;

		case -2147024889:
			strError += Strings.VOICE_FAIL_E_TV_CAPTURE_NOMEM;
			break;

		case -2147024882:
			strError += Strings.VOICE_FAIL_E_TV_DSERR_OUTOFMEMORY;
			break;

		case -2147024864:
			strError += "The audio card does not support the audio format.";
			break;

		case -2147024809:
			strError += Strings.VOICE_FAIL_E_TV_DSERR_INVALIDPARAM;
			break;

		case -2131820543:
			strError += "Network failure. Please check the network connection.";
			break;

		case -2131820542:
			strError += Strings.VOICE_FAIL_CAPTURE;
			break;

		case -2131820541:
			strError += Strings.VOICE_FAIL_PLAYBACK;
			break;

		case -2131820540:
			strError += "No available audio capture devices.";
			break;

		case -2131820539:
			strError += "DirectSound failure.";
			break;

		case -2131820538:
			strError += "No available DirectSound audio playback devices.";
			break;

		case -2131820503:
			strError += "Your browser application needs to be restarted."
					+ " Please close "
					+ "all of the browser windows and then try to enter "
					+ "the live session again.";
			break;

		case -2005401590:
			strError += Strings.VOICE_FAIL_E_TV_DSERR_ALLOCATED;
			break;

		case -2005401570:
			strError += Strings.VOICE_FAIL_E_TV_DSERR_CONTROLUNAVAIL;
			break;

		case -2005401500:
			strError += Strings.VOICE_FAIL_E_TV_DSERR_BADFORMAT;
			break;

		case -2005401480:
			strError += Strings.VOICE_FAIL_E_TV_DSERR_NODRIVER;
			break;

		case -2005401430:
			strError += Strings.VOICE_FAIL_E_TV_DSERR_UNINITIALIZED;
			break;

		default:
			break;
		}

		return strError;
	}

	/**
	 * Unlike secureInVolume, ignores m_inMuted and leaves m_curInVol alone, so muting can send 0
	 * without losing the remembered volume.
	 */
	public void secureInMute(int nInVol) {
		if (!m_bInitialized)
			return;

		try {
			ntvSetInVolume(nInVol);
			return;
		} catch (Throwable t) {
			return;
		}
	}

	/**
	 * WaitForVoiceEvent is not synchronized, so this lock is not held by the blocked voice thread
	 * and Signal can wake it.
	 */
	private synchronized int Signal() {
		if (!m_bInitialized)
			return VOICE_UNINITIALIZED;

		try {
			return ntvSignal();
		} catch (Throwable t) {
			return DLL_NOT_LOADED;
		}
	}

	native int ntvStartTalking();

	/**
	 * Only gathers state; native initialization happens later in run. Throws VoiceException when
	 * the XML carries no channel name.
	 */
	public VoiceConnector(Applet applet, ColaborationArea collaborationArea,
			int userID, VoiceClient clients[]) throws VoiceException {

		int i;

		m_collaborationArea = collaborationArea;
		m_baseUrl = applet.getCodeBase();
		m_userID = userID;

		for (i = 0; i < clients.length; i++) {
			addVoiceClient(clients[i]);
		}

		String[] resultDescr = new String[1];
		String strChannel[] = new String[1];

		m_channelName = getChannelName();
		if (m_channelName == null) {
			// (re)Log our decision:
			String strError = "failed to get channel name.";
			if (resultDescr[0] != null)
				strError += " Error description: " + resultDescr[0];

			throw new VoiceException(strError);
		}

	}

	/**
	 * Any non-zero status result or parse exception leaves the previous m_usersStat and skips
	 * client notification.
	 */
	private void doStatusUpdate() {

		try {
			StringBuffer buffer = new StringBuffer("");

			int iRet = this.GetStatus(buffer);
			if (iRet != 0) {
				TDebugOut.println(0,
						"could not get talking users list from voicedll.dll");
				return;
			}
			String formString = buffer.toString();
			int nStartIndex = 0;
			int length = formString.length();
			int nEndIndexRes[] = new int[1];

			// Cleared first so that users no longer in the library's list stop being reported as
			// talking.
			m_usersStat.clear();

			// Stops when the parser returns a negative index or one past the end of the list; an
			// empty list skips the loop and clients get an empty table.
			while (nStartIndex >= 0 && nStartIndex < length) {
				readAttendee(formString, nStartIndex, nEndIndexRes);
				nStartIndex = nEndIndexRes[0];
			}

			notifyTalking();
			notifyEndUpdate();
		} catch (Exception e) {
		}

	}

	public void secureOutMute(int nOutVol) {
		if (!m_bInitialized)
			return;

		try {
			ntvSetOutVolume(nOutVol);
			return;
		} catch (Throwable t) {
			return;
		}
	}

	/**
	 * An empty queue hands null to the overload, which returns 0 without doing anything.
	 */
	public int applyCommand() {
		setLastCommand((CmdList.LiveCommand) m_CmdQ.dequeue());
		return applyCommand(getLastCommand());
	}

	public int applyCommand(CmdList.LiveCommand LiveCommand) {
		if (LiveCommand == null)
			return 0;

		int iRet = 0;

		// Only commands 1 and 2 set iRet; volume and mute commands always report 0, and unknown
		// IDs are ignored.
		switch (LiveCommand.getCmdID()) {

		case 1:
			TDebugOut.println(4,
					"VoiceConnector:applyCommand startTalking");

			iRet = secureStartTalking();

			// Starting to talk also refreshes the cached output volume from the library, unless
			// playback is muted.
			if (!m_outMuted)
				secureGetOutVolume();

			break;
		case 2:
			TDebugOut.println(4,
					"VoiceConnector:applyCommand stopTalking");

			iRet = secureStopTalking();
			break;
		case 3:
			TDebugOut.println(4,
					"VoiceConnector:applyCommand setInVolume");

			secureInVolume(LiveCommand.getParam());
			break;

		case 4:
			TDebugOut.println(4,
					"VoiceConnector:applyCommand setOutVolume");

			secureOutVolume(LiveCommand.getParam());
			break;
		case 5:
			TDebugOut.println(4,
					"VoiceConnector:applyCommand setInMute");

			secureInMute(LiveCommand.getParam());
			break;
		case 6:
			TDebugOut.println(4,
					"VoiceConnector:applyCommand setOutMute");

			secureOutMute(LiveCommand.getParam());
			break;
		default:
			break;
		}

		if (iRet != 0) {

			TDebugOut.println(0, m_libName + ":applyCommand"
					+ ", cmd=" + getVoiceMethodName(getLastCommand())
					+ ": could not perform voice command. ret=" + "(0x"
					+ Integer.toHexString(iRet) + ") ");
		}

		return iRet;

	}

	native int ntvInit(String strUrl, String strChannel, int MemberID,
			int iVoiceFailTimeout, int iVoiceTimerInterval,
			int dwStrictnessLevel);

	public void setOutVolume(int nOutVol) {
		m_CmdQ.enqueue(m_CmdQ.new LiveCommand(-1, 4, nOutVol),
				false, true);
		this.Signal();
	}

	public int getOutVolume() {
		return m_curOutVol;
	}

	native int ntvStopTalking();

	native int ntvGetOutVolume();

	native int ntvWaitForVoiceEvent(int iTime);

	public void secureInVolume(int nInVol) {
		if (!m_bInitialized)
			return;

		try {
			m_curInVol = nInVol;
			if (m_inMuted == true)
				return;

			ntvSetInVolume(nInVol);
			return;
		} catch (Throwable t) {
			return;
		}
	}

	/**
	 * @return name of a method that was invoked last.
	 */
	public String getVoiceMethodName(CmdList.LiveCommand LiveCommand) {

		// get the method name
		switch (LiveCommand.getCmdID()) {
		case 1:
			return "'start to talk'";
		case 2:
			return "'stop talking'";
		case 3:
			return "'set voice capture volume'";
		case 4:
			return "'set voice playback volume'";
		case 5:
			return "'mute voice capture'";
		case 6:
			return "'mute voice playback'";
		}

		return "";

	}

	private int GetInVolume() {
		return m_curInVol;
	}

	/**
	 * Readings outside 0..100 are ignored, keeping the previously cached volume.
	 */
	private synchronized void secureGetOutVolume() {
		if (!m_bInitialized)
			return;

		try {
			int ret = ntvGetOutVolume();
			if (ret < 0 || ret > 100)
				return;
			m_curOutVol = ret;

		} catch (Throwable t) {
			return;
		}
	}

	native int ntvGetTalkingList(StringBuffer voiceResult);

	public AudioRegulator createVoiceRegulator(TPlayer player)
			throws VoiceException {
		VoiceRegulator voiceReg = new VoiceRegulator(player, this);
		return voiceReg;
	}

	/**
	 * Returns false when Signal fails, for example before initialization, where Signal gives
	 * VOICE_UNINITIALIZED; the command has already been passed to the queue by then.
	 */
	public boolean StartTalking() {
		m_CmdQ.enqueue(m_CmdQ.new LiveCommand(1, 1, 0), true, true);
		int iRet = this.Signal();
		if (iRet != 0)
			return false;

		return true;
	}

	public boolean StopTalking() {
		m_CmdQ.enqueue(m_CmdQ.new LiveCommand(1, 2, 0), true, true);
		int iRet = this.Signal();
		if (iRet != 0)
			return false;

		return true;
	}

	private void notifyTalking() {
		VoiceClient vc;
		for (int i = 0; i < m_voiceClients.size(); i++) {
			vc = (VoiceClient) m_voiceClients.elementAt(i);
			if (vc == null)
				continue;

			vc.setTalking(m_usersStat);
		}
	}

	native int ntvUseNetscapeProxy();

	native int ntvCheckSoundDevices();

	/**
	 * Each precondition failure stops before Init: a missing library returns silently, other
	 * failures set voice off and show the reason.
	 */
	public void run() {

		int iRet = 0;
		String strError = "";

		if (TWebUtil.m_bExit || m_bStopped)
			return;

		int iVer = CheckIEVersion();
		if (iVer == DLL_NOT_LOADED)
			return;

		if (iVer != 0) {// Log our decision:
			strError = "failed to start voice.";
			strError += " Error description: "
					+ "The version of Wininet.dll is too old. "
					+ "Please run windows-update to update it.";

			notifyOfVoiceStatus(false);
			showMB("Zentefen", strError);
			return;
		}

		if ((iRet = CheckSoundDevices()) == DLL_NOT_LOADED)
			return;

		if (iRet != 0) {
			// Log our decision:
			strError = "failed to start voice.";
			strError += " Error description: "
					+ getVoiceErrorDescription(iRet);

			notifyOfVoiceStatus(false);
			showMB("Zentefen", strError);
			return;
		}

		// When using Netscape browser, the voice dll has to know the proxy
		// settings:
		if (!(TWebUtil.isIE(TWebUtil.getApplet()) || TWebUtil.isMRJ())) {
			iRet = UseNetscapeProxy();
			if (iRet == DLL_NOT_LOADED)
				return;

			if (iRet != 0) {
				// Log our decision:
				strError = "failed to start voice.";
				strError += " Error description: "
						+ "Failed reading proxy settings for Netscape browser."
						+ getVoiceErrorDescription(iRet);

				notifyOfVoiceStatus(false);
				showMB("Zentefen", strError);

				return;
			}
		}

		String strBaseURL = TWebUtil.getApplet().getCodeBase().getProtocol()
				+ "://" + TWebUtil.getApplet().getCodeBase().getHost();

		// Passes a 5-minute voice failure timeout, a 50 ms timer interval and strictness level 0.
		iRet = Init(strBaseURL,
				m_channelName, m_userID, VOICE_FAIL_TIMEOUT,
				VOICE_TIMER_TIMEOUT, 0);

		if (iRet != 0) {
			// Log our decision:
			strError = "failed to start voice.";
			strError += " Error description: " + getVoiceErrorDescription(iRet);

			notifyOfVoiceStatus(false);
			showMB("Zentefen", strError);
			return;
		}

		// Set only after Init succeeds; the status update, volume calls and mainLoop below all
		// depend on it.
		m_bInitialized = true;
		notifyOfVoiceStatus(true);

		doStatusUpdate();

		// Capture starts at full volume 100, and the library's playback volume is read back into
		// m_curOutVol.
		secureInVolume(100);
		secureGetOutVolume();

		mainLoop();

		// Runs whatever made mainLoop return, so the library is cleared after both normal stops
		// and failures.
		Clear();
	}

	public void removeVoiceClient(VoiceClient client) {
		if (client == null)
			return;

		m_voiceClients.removeElement(client);
	}

	private void notifyEndUpdate() {
		VoiceClient vc;
		for (int i = 0; i < m_voiceClients.size(); i++) {
			vc = (VoiceClient) m_voiceClients.elementAt(i);
			if (vc != null)
				vc.endUpdate();
		}
	}

	/**
	 * Same scheme as setInMute: records the flag, then queues command 6 with 0 when muting or the
	 * cached playback volume when unmuting.
	 */
	public void setOutMute(boolean bOutMute) {
		m_outMuted = bOutMute;
		if (bOutMute == true)
			this.setOutMute(0);
		else
			this.setOutMute(m_curOutVol);
	}

	private int Init(String strUrl, String strChannel, int dwMemberID,
			int iVoiceFailTimeout, int iVoiceTimerInterval,
			int dwStrictnessLevel) {
		try {
			return ntvInit(strUrl, strChannel, dwMemberID, iVoiceFailTimeout,
					iVoiceTimerInterval, dwStrictnessLevel);
		} catch (Throwable t) {
			return DLL_NOT_LOADED;
		}
	}

	/**
	 * mainLoop passes -1 as the wait time.
	 */
	private int WaitForVoiceEvent(int iTime) {

		if (!m_bInitialized)
			return VOICE_UNINITIALIZED;

		try {
			return ntvWaitForVoiceEvent(iTime);
		} catch (Throwable t) {
			return DLL_NOT_LOADED;
		}
	}

	public void setOutMute(int nOutVol) {
		m_CmdQ.enqueue(m_CmdQ.new LiveCommand(-1, 6, nOutVol),
				false, true);
		this.Signal();
	}

	/**
	 * Reflects the last start or stop talking result, not whether anyone is actually listening.
	 */
	public boolean isHeard() {
		return m_voiceAllowToHearMe;
	}
}
