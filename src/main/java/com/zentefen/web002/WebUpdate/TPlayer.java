/*
 * Common base for media players driven by the applet, with subclasses supplying the driver calls.
 * Shared logic covers a fictitious time that GetTime reports while the driver's real position
 * catches up after SetFictTime, and volume and mute that go through an optional AudioRegulator. It
 * also provides a Pause that first waits out buffering and makePlayer, which picks the player
 * class for the runtime.
 */
package com.zentefen.web002.WebUpdate;

import com.zentefen.web002.WebUtil.PlayerErrorException;
import com.zentefen.web002.WebUtil.TDebugOut;
import com.zentefen.web002.WebUtil.TWebUtil;
import com.zentefen.web002.WebUtil.ZentefenEvent;
import com.zentefen.web002.WebUtil.ZentefenListener;

import java.applet.Applet;
import java.awt.Rectangle;

public abstract class TPlayer implements ZentefenListener {

	/**
	 * Status codes compared with GetStatus; the constructor starts both current and previous
	 * status at PLAYER_NOT_INIT.
	 */
	public static final int PLAYER_STOP = 0;

	public static final int PLAYER_PAUSE = 1;

	public static final int PLAYER_PLAY = 2;

	public static final int PLAYER_USER_STOPPED = 3;

	public static final int PLAYER_ERROR = 4;

	public static final int PLAYER_NOT_INIT = 5;

	private AudioRegulator m_audioRegulator = null;

	protected Applet m_MainApplet = null;

	protected int m_PlayerStatus;

	protected int m_PrevStatus;

	protected int m_CurrentTime;

	/**
	 * Time GetTime reports in place of the driver time while a SetFictTime pair is pending; -1
	 * when none.
	 */
	protected int m_FictitiousTime = -1;

	/**
	 * Driver time given to the last SetFictTime; -1 when none.
	 */
	protected int m_realTime = -1;

	public static final int CODEC_MPEG4V3 = 2;

	public static final int CODEC_VDO = 1;

	public static final int CODEC_NOVIDEO = 0;

	public static final int CODEC_UNKNOWN = -1;

	public static final int ERROR_NO_CODEC = 0x80040200;

	public static final int ERROR_UNKNOWN = 0x80004005;

	public final static int VIDEO_CODEC = 2;

	public static final int OPEN_STREAM_UNINIT = -1;

	/**
	 * Answers of shouldOpenStream; the default here is OPEN_STREAM_MUST.
	 */
	public static final int OPEN_STREAM_MUST = 0;

	public static final int OPEN_STREAM_RECOMMEND = 1;

	public static final int OPEN_STREAM_NOT = 2;

	public abstract boolean SetTime(int time);

	/**
	 * Seeks the driver to realTime but makes GetTime report fictTime until the driver time leaves
	 * that window; returns the SetTime result.
	 */
	public synchronized boolean SetFictTime(int realTime, int fictTime) {
		m_realTime = realTime;
		m_FictitiousTime = fictTime;
		return SetTime(realTime); // set real time to player
	}

	public void ZentefenAction(ZentefenEvent evt) {
	}

	protected abstract int drvGetTime();

	/**
	 * Returns -1 when the driver time is negative. A driver time from 2000 ms before realTime up
	 * to fictTime yields fictTime; any other time is returned as is and ends the pending pair.
	 * After SetFictTime(10000, 12000), 9000 returns 12000, while 12500 returns 12500 and resets
	 * both fields to -1. With no pair (both -1), no non-negative time falls in the window.
	 */
	public synchronized int GetTime() {
		int retTime = -1;
		int time = drvGetTime();
		if (time >= 0) {
			if (time >= (m_realTime - 2000) && time <= m_FictitiousTime) {
				retTime = m_FictitiousTime;
				TDebugOut.println(4,
						"TPlayer::GetTime - realtime = " + time
								+ " return " + retTime);
			} else {
				retTime = time;
				m_realTime = -1;
				m_FictitiousTime = -1;
			}
		}
		return retTime;
	}

	public abstract int GetStatus();

	public abstract double GetBufferingTime();

	public abstract void Enable(boolean bMade);

	public abstract void setMute(boolean b);

	/**
	 * Goes through the audio regulator when one is set, and otherwise to the subclass setMute;
	 * SetVolume follows the same rule.
	 */
	public void SetMute(boolean b) {
		if (m_audioRegulator != null)
			m_audioRegulator.setMute(b);
		else
			setMute(b);
	}

	public abstract int getVideoCodec();

	public abstract int GetTotalTime();

	public abstract int GetErrorCode();

	public abstract void setVolume(int vol);

	public void SetVolume(int vol) {
		if (m_audioRegulator != null)
			m_audioRegulator.setVolume(vol);
		else
			setVolume(vol);
	}

	public abstract boolean ReloadEditor();

	public abstract boolean LoadAsf(String url);

	protected abstract boolean Pause();

	protected abstract boolean IsBuffering();

	/**
	 * When pausing while buffering, throws InterruptedException if the thread's interrupt flag is
	 * set (which clears it), then polls every 500 ms until buffering ends. The subclass Pause runs
	 * only when status is PLAYER_PLAY; otherwise false is returned. A doPause of false skips the
	 * buffering wait but still pauses a playing player.
	 */
	public boolean Pause(boolean doPause) throws InterruptedException {
		if (IsBuffering() && doPause) // check for interruption before
		// waiting for buffering to end
		{
			Thread cpu = Thread.currentThread();
			if (cpu.interrupted()) {
				TDebugOut
						.println(3,
								"THtmlPlayer:Pause - currentThread().interrupted() == TRUE");
				throw (new InterruptedException());
			}

			while (IsBuffering()) {
				TDebugOut.println(4,
						"TPlayer:Pause - sleep while buffering");
				Thread.sleep(500);
			}
		}
		if (GetStatus() == PLAYER_PLAY) {
			TDebugOut.println(4,
					"TPlayer:Pause - going to pause player");
			return Pause();
		} else {
			return false;
		}
	}

	public abstract boolean Stop();

	public abstract boolean OpenStream(String str, boolean flush);

	public abstract boolean IsUsingServer();

	public abstract boolean Play();

	protected boolean Terminate() {
		return true;
	}

	public abstract boolean UnloadAsf();

	public abstract String getPlayerErrorDescription();

	public TPlayer(Applet applet) {
		m_MainApplet = applet;
		m_PlayerStatus = PLAYER_NOT_INIT;
		m_PrevStatus = PLAYER_NOT_INIT;
		m_CurrentTime = 0;
	}

	public int shouldOpenStream() {
		return OPEN_STREAM_MUST;
	}

	public boolean OpenStreamWizard(String url) {
		return true;
	}

	/**
	 * Calls the page's showMP JavaScript function with bShow as its only argument.
	 */
	public void show(boolean bShow) {
		Object[] params = new Object[1];
		params[0] = new Boolean(bShow);
		TWebUtil.ExecuteJSFunction("showMP", params, -1, -1, true, true, true);
	}

	/**
	 * Under MRJ, throws PlayerErrorException with the matching player class's message when
	 * getQTJInstalled is false. Otherwise Java sub-version 4 or higher gets TQTPlayer61 and lower
	 * gets TQTPlayer, each sized to wu's player bounds and video size. Any other runtime gets
	 * THtmlPlayer.
	 */
	static TPlayer makePlayer(WebUpdate wu) throws PlayerErrorException {
		TPlayer player = null;
		if (TWebUtil.isMRJ()) {
			if (!TWebUtil.getQTJInstalled())
				throw new PlayerErrorException(TWebUtil.getJavaSubVer() >= 4 ? TQTPlayer61
						.getQTJNotInstalledMsg() : TQTPlayer
						.getQTJNotInstalledMsg());
			else {
				if (TWebUtil.getJavaSubVer() >= 4) {
					((TQTPlayer61) (player = new TQTPlayer61(wu)))
							.setBounds(new Rectangle(0, 0, wu.m_mpW, wu.m_mpH));
					((TQTPlayer61) player).SetVidSize(wu.m_vidW, wu.m_vidH);
				} else {
					((TQTPlayer) (player = new TQTPlayer(wu)))
							.setBounds(new Rectangle(0, 0, wu.m_mpW, wu.m_mpH));
					((TQTPlayer) player).SetVidSize(wu.m_vidW, wu.m_vidH);
				}
			}
		} else {
			player = new THtmlPlayer(wu);
		}
		return player;
	}

	public static boolean isQT() {
		// True unless the applet runs in IE outside MRJ.
		return !(TWebUtil.isIE(TWebUtil.getApplet()) && !TWebUtil.isMRJ());
	}

	/**
	 * Passing null sends volume and mute straight to the subclass again.
	 */
	public void SetAudioRegulator(AudioRegulator aReg) {
		m_audioRegulator = aReg;
	}

	public AudioRegulator GetAudioRegulator() {
		return m_audioRegulator;
	}

}
