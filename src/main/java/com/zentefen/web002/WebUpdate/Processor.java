package com.zentefen.web002.WebUpdate;

import com.zentefen.web002.WebUtil.ActiveStatus;
import com.zentefen.web002.WebUtil.AnnotatedImageStorage;
import com.zentefen.web002.WebUtil.ClassClosedException;
import com.zentefen.web002.WebUtil.PlayerErrorException;
import com.zentefen.web002.WebUtil.RleFile;
import com.zentefen.web002.WebUtil.RleInputStream;
import com.zentefen.web002.WebUtil.SCInputStream;
import com.zentefen.web002.WebUtil.TDebugOut;
import com.zentefen.web002.WebUtil.TPInputStream;
import com.zentefen.web002.WebUtil.TSessionIndexer;
import com.zentefen.web002.WebUtil.TWebUtil;

import java.awt.Image;
import java.io.IOException;

/**
 * The playback engine. It follows the media player's clock through the session's SC<n> records
 * and drives the slide canvas: backgrounds with their transitions, annotations, the teacher's
 * pointer, captures, screen-recording segments and the end of a live class. It serves the player
 * and virtual times to the other threads, and navigates on request.
 * <p>
 * Inside an SC file the pointer block comes before the annotation block.
 */
public class Processor extends TMgr {

	/** Set by urlMonitor when a pause link paused playback; ProcessorMonitor resumes and clears it. */
	static boolean m_bNeedPlay = false;

	/** Milliseconds between two looks at the player's clock. */
	static final int POLL_SLEEP = 100;

	/** Milliseconds to wait for the next SC file before looking at navigation again. */
	static final int SC_WAIT = 500;

	/** A player this far behind the last record shown has jumped back. */
	static final int JUMP_BACK_MARGIN = 2000;

	/** Pointer moves older than this when they come up are not animated. */
	static final int POINTER_LATE = 2000;

	WebUpdate m_wu;
	TPlayer m_player;
	/** The mode to restore when a pause link has played. */
	int m_savedMode = WebUpdate.MODE_WB;

	private final SCCanvas m_canvas;
	private final RleMgr m_rleMgr;
	private final BackgroundMgr m_bgMgr;
	private final TSessionIndexer m_indexer;
	private final AnnotatedImageStorage m_captures = new AnnotatedImageStorage();

	private int m_lastBgIndex = -1;
	private int m_lastCapture = 0;
	private int m_lastPlayerTime = 0;
	private int m_lastExecutedTime = 0;
	private int m_nextIndex = 1;
	private int m_stopIndex = -1;
	private int m_stopTime = -1;
	private boolean m_bClassOpened = true;
	private volatile boolean m_bFollowPlayer = false;
	/** A render-only navigation (zoom) left the canvas away from the player's time. */
	private boolean m_bResync = false;

	/** The pending navigation, -1 when none; each request or abort starts a new generation. */
	private int m_navTime = -1;
	private boolean m_navForward = false;
	private int m_navGeneration = 0;

	public Processor(WebUpdate wu) {
		super(wu);
		m_wu = wu;
		m_player = wu.getPlayer();
		m_canvas = wu.getSCCanvas();
		m_rleMgr = wu.getRleMgr();
		m_bgMgr = wu.getBackgroundMgr();
		m_indexer = wu.isPlayBack() ? wu.getSessionIndexer() : null;
	}

	public boolean shouldStop() {
		return m_bShouldStop || TWebUtil.m_bExit;
	}

	public boolean isClassOpened() {
		return m_bClassOpened;
	}

	/** After this is set, the processor follows the player's clock; before, it holds the start state. */
	public void setStartCheckStreamAdvances(boolean bCheck) {
		m_bFollowPlayer = bCheck;
	}

	/** The media player's position in ms; the last good one while the player reports none. */
	public int getPlayerCurrentTime() throws ClassClosedException, PlayerErrorException {
		if (!m_bClassOpened || shouldStop()) {
			throw new ClassClosedException("Class closed");
		}
		if (m_player.GetStatus() == TPlayer.PLAYER_ERROR) {
			throw new PlayerErrorException(m_player.getPlayerErrorDescription());
		}
		int time = m_player.GetTime();
		if (time >= 0) {
			m_lastPlayerTime = time;
		}
		return m_lastPlayerTime;
	}

	/** The time on the virtual timeline, which counts the screen-recording segments too. */
	public int getVirtualTime() {
		int time = m_lastPlayerTime;
		try {
			time = getPlayerCurrentTime();
		} catch (Exception e) {
		}
		ScreenRecording sr = m_wu.getScreeenRecording();
		if (sr == null) {
			return time;
		}
		return sr.m_bInSR ? sr.getTime() : time + sr.getFix(time);
	}

	/** The slide on screen now; -1 when none. */
	public int getLastBgIndex() {
		return m_lastBgIndex;
	}

	public void replaceBackground(int index, int type, int transition) throws ClassClosedException, PlayerErrorException {
		if (m_player.GetStatus() == TPlayer.PLAYER_ERROR) {
			throw new PlayerErrorException(m_player.getPlayerErrorDescription());
		}
		Image img;
		try {
			img = m_bgMgr.getBkgImg(index, type, m_lastBgIndex);
		} catch (InterruptedException e) {
			throw new ClassClosedException("Session ended");
		}
		if (img != null) {
			m_canvas.setBgImageAnim(img, transition);
		}
		m_lastBgIndex = index;
		m_lastCapture = 0;
	}

	/**
	 * Asks for the state at a player time. Forward also moves the player there and goes on playing
	 * from it; otherwise (zoom) the canvas alone shows that time. The work is done on the
	 * processor's thread.
	 */
	public synchronized void externalNavigate(int time, boolean forward) {
		m_navTime = Math.max(0, time);
		m_navForward = forward;
		m_navGeneration++;
	}

	public synchronized void abortExtNav() {
		m_navTime = -1;
		m_navGeneration++;
	}

	/** A pause link was opened: pause, and resume once its media has played (ProcessorMonitor). */
	public void urlMonitor() {
		if (m_wu.getMode() == WebUpdate.MODE_URL) {
			return;
		}
		m_savedMode = m_wu.getMode();
		m_bNeedPlay = m_wu.getControlPanel().pause(false);
		m_wu.setMode(WebUpdate.MODE_URL);
		new ProcessorMonitor(this, "ProcessorMonitor").start();
	}

	public void run() {
		try {
			mainLoop();
		} catch (ClassClosedException e) {
			TDebugOut.println(3, "Processor: " + e.getMessage());
		} catch (RuntimeException e) {
			TDebugOut.println(0, "RuntimeException caught in " + m_mgrName);
			e.printStackTrace();
			if (!TWebUtil.m_bExit) {
				m_wu.showMB("Zentefen runtime warning", "See Java console/log for more details");
			}
		}
		TDebugOut.println(2, "Processor: exiting run()");
	}

	void mainLoop() throws ClassClosedException {
		m_wu.getControlPanel().enableUI();
		int first;
		if (m_indexer != null) {
			int start = TWebUtil.GetSessionStartTime(m_wu) * 1000;
			int stop = TWebUtil.GetSessionStopTime(m_wu);
			if (stop != -1) {
				m_stopTime = stop * 1000;
				m_stopIndex = m_indexer.GetSCBeforeTime(m_stopTime);
			}
			first = Math.max(1, m_indexer.GetSCBeforeTime(start));
		} else {
			first = Math.max(1, m_rleMgr.searchLastIndex());
		}
		m_rleMgr.startFetching(first, first, m_stopIndex);
		showState(first, m_navGeneration);
		m_nextIndex = first + 1;
		m_wu.getControlPanel().setBusy(false);
		if (m_indexer != null) {
			int window = TWebUtil.GetSessionParam_int(m_wu, "TegMaxPreloadMinutes", 12) * 60000;
			m_bgMgr.bringMultipleImages(m_indexer.GetBGItemsInTimeRange(m_lastExecutedTime, m_lastExecutedTime + window));
		}
		while (!m_bFollowPlayer && !shouldStop()) {
			navigate();
			sleep(POLL_SLEEP);
		}

		while (!shouldStop()) {
			if (navigate()) {
				continue;
			}
			if (!followsPlayer()) {
				sleep(POLL_SLEEP);
				continue;
			}
			int now = playerTime();
			if (m_bResync || (m_indexer != null && now < m_lastExecutedTime - JUMP_BACK_MARGIN)) {
				m_bResync = false;
				goTo(now, false);
				continue;
			}
			if (m_indexer != null && (m_nextIndex > m_indexer.getNumRecords() || (m_stopIndex > 0 && m_nextIndex > m_stopIndex))) {
				if (m_stopTime >= 0 && now >= m_stopTime && m_player.GetStatus() == TPlayer.PLAYER_PLAY) {
					m_player.Pause();
				}
				sleep(POLL_SLEEP);
				continue;
			}
			RleInputStream rle = waitForSC(m_nextIndex, SC_WAIT);
			if (rle == null) {
				continue;
			}
			ActiveStatus as = rle.getActiveStatus();
			if (m_indexer != null && !waitForPlayer(as.timeStamp)) {
				continue;
			}
			execute(as, rle);
			m_nextIndex++;
		}
	}

	/** The canvas follows the player in the slide, screen-recording and link modes, not in the index, zoom or search. */
	private boolean followsPlayer() {
		int mode = m_wu.getMode();
		return mode == WebUpdate.MODE_WB || mode == WebUpdate.MODE_SCREEN_REC || mode == WebUpdate.MODE_URL;
	}

	/** Runs a pending navigation; true if there was one. */
	private boolean navigate() throws ClassClosedException {
		int time;
		boolean forward;
		synchronized (this) {
			time = m_navTime;
			forward = m_navForward;
			m_navTime = -1;
		}
		if (time < 0) {
			return false;
		}
		goTo(time, forward);
		return true;
	}

	private void goTo(int time, boolean forward) throws ClassClosedException {
		int generation = m_navGeneration;
		int n = m_indexer != null ? m_indexer.GetSCBeforeTime(time) : m_rleMgr.findSCOutOfTimeStamp(time);
		n = Math.max(1, n);
		if (!showState(n, generation)) {
			return;
		}
		if (!forward && !followsPlayer()) {
			m_bResync = true;
			return;
		}
		if (forward) {
			m_player.SetFictTime(time, time);
			m_lastPlayerTime = time;
		}
		m_rleMgr.stopFetching();
		m_rleMgr.startFetching(n + 1, n + 1, m_stopIndex);
		m_nextIndex = n + 1;
		m_wu.getControlPanel().jumpTime(getVirtualTime());
	}

	/**
	 * Builds the canvas as it stands after record n: the key frame before it, the annotations of
	 * the records since, and its background. False if a newer navigation cut it short.
	 */
	private boolean showState(int n, int generation) throws ClassClosedException {
		RleInputStream target = waitForSC(n, 0);
		if (target == null) {
			return false;
		}
		ActiveStatus as = target.getActiveStatus();
		int kf = as.keyFrameIndex;
		m_canvas.m_PixArray.clearPixels();
		if (kf > 0) {
			try {
				RleFile.mergeFile(m_rleMgr.openKFFile(kf), m_canvas.m_PixArray);
			} catch (IOException e) {
				TDebugOut.println(1, "Processor: no key frame " + kf);
			}
		}
		for (int i = Math.max(1, kf + 1); i <= n; i++) {
			if (generation != m_navGeneration) {
				return false;
			}
			RleInputStream rle = waitForSC(i, 0);
			if (rle != null) {
				ActiveStatus st = rle.getActiveStatus();
				if (st.isCapture()) {
					m_canvas.m_PixArray.clearPixels();
				}
				readItems(readPointer(st, rle));
				mergeAnnotations(st, rle);
			}
		}
		showBackground(as, false);
		m_canvas.setUpdateAll(true);
		m_canvas.updateSC();
		m_canvas.NotifiedOfTimeJump();
		m_canvas.ResetTPointerAnimationClock();
		m_lastExecutedTime = as.timeStamp;
		return true;
	}

	/** Executes one record as the player reaches it. */
	private void execute(ActiveStatus as, RleInputStream rle) throws ClassClosedException {
		if (as.isClassClosed() && !m_wu.isPlayBack()) {
			m_bClassOpened = false;
			m_wu.closeClass();
			throw new ClassClosedException("Class closed");
		}
		ScreenRecording sr = m_wu.getScreeenRecording();
		if (as.isScrnRec() && sr != null) {
			sr.startSC(as.timeStamp);
		}
		// The record's annotations are merged before its new background is shown, so that the
		// transition shows them; a capture stores the canvas as it stood, so they come after it.
		TPInputStream tp = readPointer(as, rle);
		Object[] items = readItems(tp);
		if (!as.isCapture()) {
			mergeAnnotations(as, rle);
		}
		showBackground(as, true);
		if (as.isCapture()) {
			mergeAnnotations(as, rle);
		}
		m_canvas.updateSC();
		if (items != null && items.length > 0 && items[0] != null && playerTime() - as.timeStamp < POINTER_LATE) {
			m_canvas.AnimateTPointerItems(tp.getVersion(), items, tp, playerTime(), false);
		}
		if (as.isTPointerEndStream()) {
			m_canvas.NotifiedOfTimeJump();
		}
		m_lastExecutedTime = as.timeStamp;
	}

	/** The pointer block's header, which stands before the annotation block. */
	private TPInputStream readPointer(ActiveStatus as, RleInputStream rle) {
		if (!as.isTPointerDataExists()) {
			return null;
		}
		try {
			return new TPInputStream(rle);
		} catch (IOException e) {
			return null;
		}
	}

	/** Reads the pointer items, so that the annotation block can be read after them. */
	private Object[] readItems(TPInputStream tp) {
		if (tp == null) {
			return null;
		}
		Object[] items = new Object[tp.GetNumItems()];
		try {
			for (int i = 0; i < items.length; i++) {
				items[i] = tp.readTPointerItem();
			}
		} catch (IOException e) {
			return null;
		}
		return items;
	}

	private void mergeAnnotations(ActiveStatus as, RleInputStream rle) {
		if (!as.isAnnotationsDataExists()) {
			return;
		}
		try {
			RleFile.mergeFile(new SCInputStream(rle), m_canvas.m_PixArray);
		} catch (IOException e) {
			TDebugOut.println(1, "Processor: bad annotation block in SC" + as.scIndex);
		}
	}

	/**
	 * Shows the record's background when it differs from the one on screen. A capture shows the
	 * canvas as it stood when the capture was first seen. On a record that plays, leaving a quiz
	 * slide that pauses holds the new slide until the quiz is answered.
	 */
	private void showBackground(ActiveStatus as, boolean playing) throws ClassClosedException {
		int transition = as.getTransition();
		if (as.isCapture()) {
			if (as.captureIndex != m_lastCapture) {
				if (!m_captures.captureExists(as.captureIndex)) {
					m_captures.storeCapture(as.captureIndex, m_canvas.m_ImagePixels);
				}
				m_canvas.setBgImageAnim(m_captures.retrieveCaptureImage(as.captureIndex), transition);
				m_canvas.clearSC();
				m_lastCapture = as.captureIndex;
			}
			return;
		}
		if (as.backgroundIndex == m_lastBgIndex && m_lastCapture == 0) {
			return;
		}
		Actions actions = m_wu.getActions();
		if (playing && actions != null && actions.needToPause(m_lastBgIndex)) {
			m_player.Pause();
			actions.setBkgData(as.backgroundIndex, as.imageType(), transition);
			return;
		}
		try {
			replaceBackground(as.backgroundIndex, as.imageType(), playing ? transition : 0);
		} catch (PlayerErrorException e) {
			TDebugOut.println(1, "Processor: " + e.getMessage());
		}
		if (playing && m_indexer != null) {
			ActiveStatus next = m_indexer.GetItem(as.scIndex + 1);
			if (next != null && next.backgroundIndex != as.backgroundIndex) {
				m_bgMgr.bringBkgImg(next.backgroundIndex, next.imageType(), m_lastBgIndex);
			}
		}
	}

	/** Waits until the player reaches the time; false when a navigation or jump came first. */
	private boolean waitForPlayer(int timeStamp) throws ClassClosedException {
		while (!shouldStop()) {
			synchronized (this) {
				if (m_navTime >= 0) {
					return false;
				}
			}
			if (!followsPlayer()) {
				return false;
			}
			int now = playerTime();
			if (now >= timeStamp) {
				return true;
			}
			if (now < m_lastExecutedTime - JUMP_BACK_MARGIN) {
				return false;
			}
			sleep(POLL_SLEEP);
		}
		throw new ClassClosedException("Session ended");
	}

	private int playerTime() throws ClassClosedException {
		try {
			return getPlayerCurrentTime();
		} catch (PlayerErrorException e) {
			return m_lastPlayerTime;
		}
	}

	/** SC<n> from the fetcher's cache, or read now when millisecs is 0; null if it is not there. */
	private RleInputStream waitForSC(int n, int millisecs) throws ClassClosedException {
		try {
			return m_rleMgr.waitForSCFile(n, millisecs);
		} catch (IOException e) {
			if (millisecs > 0) {
				sleep(POLL_SLEEP);
			}
			return null;
		} catch (InterruptedException e) {
			if (shouldStop()) {
				throw new ClassClosedException("Session ended");
			}
			return null;
		}
	}

	private void sleep(int millisecs) throws ClassClosedException {
		try {
			Thread.sleep(millisecs);
		} catch (InterruptedException e) {
			if (shouldStop()) {
				throw new ClassClosedException("Session ended");
			}
		}
	}
}
