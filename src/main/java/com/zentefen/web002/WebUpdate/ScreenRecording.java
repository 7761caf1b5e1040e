/*
 * Drives playback of screen-recording segments that interrupt a main presentation player. load
 * reads the segment table from the SC elements of the XML root. load2 then attaches stream file
 * names, computes each segment's start on the combined timeline and preloads the first stream, and
 * reload repeats both steps. startSC waits for the main player to reach a segment, pauses it,
 * loads and shows the segment through the shared SRImpl backend, then resumes the main player. The
 * fix methods convert between main-player time and virtual time, in which the lengths of earlier
 * segments are inserted.
 */
package com.zentefen.web002.WebUpdate;

import com.zentefen.web002.WebUtil.TDebugOut;
import com.zentefen.web002.WebUtil.TWebUtil;
import com.zentefen.web002.WebUtil.ZentefenEvent;
import com.zentefen.web002.WebUtil.ZentefenListener;
import com.zentefen.web002.WebUtil.ZentefenRuntimeException;
import com.zentefen.web002.WebUtil.XMLDOMUtils;
import com.zentefen.web002.WebUtil.XMLElement;
import com.zentefen.web002.WebUtil.XMLElementCollection;

import java.awt.Rectangle;

/**
 * This class handles all the Screen recording part <br>
 * It loads the recording table from the XML file.
 */

public class ScreenRecording implements ZentefenListener {

    /**
     * One segment. startTime is its position on the main player's timeline, length is its
     * duration, and virtStartTime is its start once the lengths of earlier segments are added.
     */
    public class SCAction {

        String file = null;
        public int startTime = 0;
        public int virtStartTime = 0;
        public int length = 0;
        public String codec = "";
        XMLElement m_SC = null;

        SCAction(XMLElement sc) {
            m_SC = sc;

            // Both attributes must be integer text, otherwise NumberFormatException propagates out
            // of load.
            startTime = Integer.parseInt(sc.getAttribute("STARTTIME").toString());
            length = Integer.parseInt(sc.getAttribute("LENGTH").toString());
        }

        void setFile(String strTag) {
            if (m_SC != null && strTag != null) {
                XMLElement e = m_SC.getSubElem(strTag);
                if (e != null) {
                    codec = e.getAttributeDef("Codec", "");
                    if ("MSS2".compareTo(codec) == 0)
                        m_SR9Required = true; //so we can test if wmp9 wan't installed on IE....
                    file = TWebUtil.unescape(e.getText());
                }
                try {
                    // Resolves the name against the stream server. On failure the user is told and
                    // the global exit flag is set instead of throwing.
                    file = TWebUtil.getFullStreamName(m_wuApplet, file, TWebUtil.getWMServerSR());
                } catch (ZentefenRuntimeException trte) {
                    if (m_wuApplet != null)
                        m_wuApplet.showMB("Zentefen", "Invalid stream name. Cannot continue to play the session.");
                    TWebUtil.m_bExit = true;
                }
            }
        }
    }

    public SCAction[] m_SCsTable = null;
    WebUpdate m_wuApplet = null;
    int m_lastSCTime = -1;
    String m_currentStream = null;
    boolean m_bShow = false;
    public boolean m_bInSR;
    /**
     * Cached sum of segment lengths for getTotalLength, where -1 means not yet computed. reload
     * resets it.
     */
    int m_totalLength = -1;
    /**
     * Virtual start of the current segment, which getTime adds to the backend's time.
     */
    int m_baseTime = 0;
    int m_bStartTime, m_posX = 0, m_posY = 0;
    boolean m_SR9Required = false;
    /**
     * Set to 2 by play, to 1 by pause, and to 5 before and after each segment in startSC.
     */
    int m_status = 5;
    boolean[] m_bAInSR = new boolean[1];

    public SCAction[] getSCTable() {
        return m_SCsTable;
    }

    public int getVirtStartTime() {
        return m_baseTime;
    }

    /**
     * Maps virtual time back to main-player time. With segments at 10000 (length 5000) and 20000
     * (length 3000), the virtual starts are 10000 and 25000. 8000 stays 8000. 12000 lies inside
     * the first segment, so pbInSR[0] is set and 10000 is returned. 30000 becomes 30000 - 5000 -
     * 3000 = 22000.
     */
    public synchronized int getUnFixEx(int time, boolean[] pbInSR) {
        int total_fix = time;
        if (pbInSR != null)
            pbInSR[0] = false;

        if (m_SCsTable != null)
            for (int i = 0; i < m_SCsTable.length; i++) {
                if (time <= m_SCsTable[i].virtStartTime) return total_fix;
                else {
                    if (time < (m_SCsTable[i].virtStartTime + m_SCsTable[i].length)) {
                        if (pbInSR != null)
                            pbInSR[0] = true;
                        return (m_SCsTable[i].startTime);
                    }
                    total_fix -= m_SCsTable[i].length;
                }
            }

        return total_fix;
    }

    private boolean isWMP9CheckRequired() {
        return (m_SCsTable.length > 0
                && TWebUtil.isIE(TWebUtil.getApplet())
                && !TWebUtil.isMRJ());
    }

    void loadSCStream(String file, boolean bPause) {
        if (file == null) return;
        // A paused preload happens only when isIE holds and isNT does not; elsewhere the stream is
        // loaded just before it plays.
        if (bPause && (!TWebUtil.isIE(m_wuApplet) || TWebUtil.isNT())) return;
        // In that same case, a stream that is already loaded, such as the one preloaded by load2,
        // is not loaded again.
        if (TWebUtil.isIE(m_wuApplet) && !TWebUtil.isNT() && m_currentStream != null && m_currentStream.compareTo(file) == 0)
            return;
        m_wuApplet.getControlPanel().setBusy(true);
        m_currentStream = file;
        String strBase = null;
        // The stream base is the screen-recording server for remote pages and the applet's code
        // base for file pages.
        if (!TWebUtil.isFileProtocol(m_wuApplet)) strBase = TWebUtil.getWMServerSR();
        else strBase = m_wuApplet.getCodeBase().toString();

        SRImpl.LoadParams loadParams = SRImpl.getSRImpl().new LoadParams(file, bPause, TWebUtil.isNT(), strBase);

        SRImpl.getSRImpl().loadSegment(loadParams);
        // Polls once a second until the backend reports the segment loaded, a stop is requested or
        // the thread is interrupted. The busy indicator stays on meanwhile.
        while (!SRImpl.getSRImpl().loadedOK()) {
            try {
                if (m_wuApplet.shouldStop()) break;
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                break;
            }
        }
        m_wuApplet.getControlPanel().setBusy(false);
    }

    ScreenRecording(WebUpdate wuApplet) {
        if (wuApplet == null) return;
        m_wuApplet = wuApplet;
        SRImpl.setWebUpdate(m_wuApplet);

        load();
    }

    boolean showSCStream() {
        // Runs only from MODE_WB and switches to MODE_SCREEN_REC. finish switches back.
        if (m_wuApplet.getMode() != WebUpdate.MODE_WB) {
            return false;
        }
        m_wuApplet.setMode(WebUpdate.MODE_SCREEN_REC);
        show(true);
        play(true);
        m_bShow = true;
        // Returns true only when the backend reports the segment finished. A stop request or an
        // interrupt ends the loop with false and closes the backend.
        while (m_bShow) {
            if (SRImpl.getSRImpl().isFinished()) {
                finish();
                m_wuApplet.showInstructorPic(false);
                return true;
            }
            try {
                if (m_wuApplet.shouldStop()) {
                    finish();
                    break;
                }
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                finish();
                break;
            }
        }
        m_wuApplet.showInstructorPic(false);
        SRImpl.getSRImpl().close();
        return false;
    }

    public int getTime() {
        int t = 0;
        t += SRImpl.getSRImpl().getTime();
        t += m_baseTime;
        return t;
    }

    public void setTime(int t) {
        SRImpl.getSRImpl().setTime(t);
    }

    /**
     * The bounds are exclusive, so a time exactly at a segment's virtual start or end gives -1.
     */
    public synchronized int getSRStartTime(int time) {
        if (m_SCsTable == null) return -1;
        int startTime = -1;
        for (int i = 0; i < m_SCsTable.length; i++) {
            int b = m_SCsTable[i].virtStartTime;
            int e = b + m_SCsTable[i].length;
            if (time > b && time < e) {
                return startTime = b;
            }
        }
        return startTime;
    }

    void play(boolean bShow) {
        SRImpl.getSRImpl().play(bShow);
        m_status = 2;
    }

    public synchronized void reload() {
        m_totalLength = -1;
        m_currentStream = null;
        load();
        load2();
    }

    /**
     * File names and virtual starts stay unset until load2 runs.
     */
    void load() {
        m_bInSR = false;
        XMLElement e = XMLDOMUtils.getXMLRoot();
        if (e == null) return;
        XMLElementCollection l = e.getSubElemList("SC");
        if (l != null && l.getLength() > 0) {
            m_SCsTable = new SCAction[l.getLength()];
            for (int i = 0; i < l.getLength(); i++) {
                m_SCsTable[i] = new SCAction(l.getChild(i));
            }
        } else {
            m_SCsTable = null;
            TDebugOut.println(1, "XML: No screen codecs");
        }

        SRImpl.getSRImpl().setPlayerDefaults();
    }

    public synchronized int getTotalLength() {
        if (m_totalLength == -1) {
            m_totalLength = 0;
            if (m_SCsTable != null)
                for (int i = 0; i < m_SCsTable.length; i++) {
                    m_totalLength += m_SCsTable[i].length;
                }
        }
        return m_totalLength;
    }

    /**
     * Sums the lengths of segments that start before time, stopping at the first one that starts
     * at or after it. With a 5000-long segment at 10000 and the next at 20000, time 20000 gives
     * 5000.
     */
    public synchronized int getFix(int time) {
        int total_fix = 0;
        if (m_SCsTable != null)
            for (int i = 0; i < m_SCsTable.length; i++) {
                if (time <= m_SCsTable[i].startTime) return total_fix;
                else total_fix += m_SCsTable[i].length;
            }
        return total_fix;
    }

    int getStatus() {
        return m_status;
    }

    void volume(int level) {
        SRImpl.getSRImpl().setVolume(level);
    }

    void pause() {
        SRImpl.getSRImpl().pause();
        m_status = 1;
    }

    public void show(boolean value) {
        if (value) {
            SRImpl.getSRImpl().show();
            m_wuApplet.showInstructorPic(true);
        } else
            SRImpl.getSRImpl().hide();
    }

    public void startSC(int time) {
        if (m_SCsTable == null) return;
        TPlayer player = m_wuApplet.getPlayer();

        for (int i = 0; i < m_SCsTable.length; i++) {
            int sctime = m_SCsTable[i].startTime;
            if (sctime == time) {
                int time1 = player.GetTime();
                // Waits while the main player has status 2 or 1 and no stop is requested. Each
                // pass sleeps until 200 ms before the segment start, at most 2000 ms. From 5000 to
                // 10000 it sleeps 2000 and rereads the time; from 9000 it sleeps 800 and leaves
                // the loop.
                while (sctime > time1 &&
                        !m_wuApplet.shouldStop() &&
                        (player.GetStatus() == 2 ||
                                player.GetStatus() == 1)) {
                    try {

                        int sleeptime = Math.max(0, Math.min(2000, sctime - time1 - 200));
                        TDebugOut.println(4, "SR.startSC time=" + time1 + " sleepTime=" + sleeptime);
                        Thread.sleep(sleeptime);
                        if (sleeptime >= 2000) {
                            time1 = player.GetTime();
                            continue;
                        }
                    } catch (InterruptedException ie) {
                    }
                    ;
                    break;
                }

                if (player instanceof THtmlPlayer) {
                    // Skips a segment the HTML player has already passed by more than 2000 ms.
                    if (sctime < player.GetTime() - 2000) return;
                }
                player.Pause();
                m_bStartTime = m_SCsTable[i].startTime;
                // getFix gives the total length of earlier segments, so the base equals this
                // segment's virtual start, for example 20000 + 5000 = 25000.
                m_baseTime = m_bStartTime + getFix(m_bStartTime);
                m_bInSR = true;
                TDebugOut.println(4, "SR.startSC playerTime=" + player.GetTime() + " srTime=" + sctime);
                m_status = 5;
                loadSCStream(m_SCsTable[i].file, false);
                int iPlayerTime = 0;
                // The main player resumes only after a segment that finished on its own. When isNT
                // and isIE both hold, it is also moved back 2000 ms.
                if (showSCStream()) {
                    iPlayerTime = player.GetTime();
                    player.Play();
                    if (TWebUtil.isNT() && TWebUtil.isIE(m_wuApplet)) {
                        player.SetTime(iPlayerTime - 2000);
                    }
                }
                m_status = 5;
                m_bInSR = false;
                return;
            }
        }
    }

    public int getStartTime() {
        return m_bStartTime;
    }

    void mute(boolean mute) {
        SRImpl.getSRImpl().setMute(mute);
    }

    public void finish() {
        if (m_wuApplet != null)
            m_wuApplet.setMode(WebUpdate.MODE_WB);
        m_bShow = false;
    }

    public synchronized int getLength(int time) {
        if (m_SCsTable == null) return 0;
        for (int i = 0; i < m_SCsTable.length; i++) {
            if (m_SCsTable[i].startTime == time) {
                return m_SCsTable[i].length;
            }
        }
        return 0;
    }

    public boolean isTimeInSR(int i_time) {
        if (getSRStartTime(i_time) == -1) return false;
        return true;
    }

    void load2() {
        if (m_SCsTable != null) {
            // Each segment's file is read from a child tag whose name includes the applet's stream
            // id.
            String strTag = "FILENAMEFILE" + Integer.toString(m_wuApplet.m_iStreamId);
            int tX = 0;
            for (int i = 0; i < m_SCsTable.length; i++) {
                m_SCsTable[i].setFile(strTag);
                // Each virtual start adds the lengths of all earlier segments. The fix methods
                // scan in table order and stop early, so they rely on segments listed by
                // increasing startTime.
                m_SCsTable[i].virtStartTime = tX + m_SCsTable[i].startTime;
                tX += m_SCsTable[i].length;
            }
            boolean bCodecInstalled = true;
            if (isWMP9CheckRequired()) {
                bCodecInstalled = TWebUtil.isCodecInstalled("MSS2");
            }
            // The warning appears only when some segment uses the MSS2 codec and the check found
            // that codec missing.
            if (m_SR9Required && !bCodecInstalled) {
                m_wuApplet.showMB("Zentefen", "Screen Recording segments will not be available because Windows Media Player version 9 is not installed.");
            }
            // Preloads the first segment with pause set. loadSCStream acts on this only where isIE
            // holds and isNT does not.
            loadSCStream(m_SCsTable[0].file, true);
        }
    }

    public int getUnFix(int time) {
        return getUnFixEx(time, m_bAInSR);
    }

    public void ZentefenAction(ZentefenEvent te) {
        // Event 2005 records the position of the applet's offline bounds in m_posX and m_posY.
        if (te.getID() == 2005) {
            Rectangle rect = m_wuApplet.getOfflineBounds();
            m_posX = rect.getBounds().x;
            m_posY = rect.getBounds().y;
        }
    }

} // End of ScreenRecording  class
