/*
 * Screen-recording backend that plays a segment by launching the system "open" command on a local
 * name derived from the stream name. loadSegment rewrites the name once through GetASFName. play
 * then starts the external process without waiting on it, so progress, time and volume are not
 * available. The finished flag turns false on play and back to true only through stop or close.
 */
package com.zentefen.web002.WebUpdate;

import com.zentefen.web002.WebUtil.TDebugOut;

import java.io.IOException;

public class SRImplExec extends SRImpl {

    boolean m_bIsFinished = true;
    Process m_WMPprocess = null;

    void loadSegment(LoadParams loadParams) {
        m_loadParams = loadParams;
        // The rewritten name replaces the value inside the caller's LoadParams object, because the
        // same object is stored, not a copy.
        m_loadParams.m_strFilename = GetASFName(m_loadParams.m_strFilename);
    }

    boolean loadedOK() {
        return true;
    }

    void pause() {
        showInfoPage(false);
    }

    void play(boolean bShow) {
        if (bShow && m_loadParams != null && m_loadParams.m_strFilename != null && m_loadParams.m_strFilename.length() > 0) {
            try {
                m_bIsFinished = false;
                showInfoPage(true);

                String args[] = {
                        "open", m_loadParams.m_strFilename
                };

                // A refused exec goes to the SecurityException handler, so no process starts even
                // though the info page and the finished flag have already been changed.
                System.getSecurityManager().checkExec("open");

                m_WMPprocess = Runtime.getRuntime().exec(args);
            } catch (SecurityException se) {
                TDebugOut.println(1, "SRImpleExec.play caught SecurityException: " + se.getMessage());
            } catch (IOException ioe) {
                TDebugOut.println(1, "SRImpleExec.play caught IOException: " + ioe.getMessage());
            }
        }
    }

    boolean isFinished() {
        return m_bIsFinished;
    }

    void stop() {
        m_bIsFinished = true;
        showInfoPage(false);
    }

    void close() {
        m_bIsFinished = true;
        showInfoPage(false);
    }

    void setMute(boolean on) {
    }

    void show() {
    }

    void hide() {
    }

    int getTime() {
        return 0;
    }

    void setTime(int ms) {
    }

    void setPlayerDefaults() {
    }

    void setVolume(int level) {
    }

    boolean checkSRPermissions() {
        try {
            System.getSecurityManager().checkExec("open");
        } catch (SecurityException ex) {
            return false;
        }
        return true;
    }
}
