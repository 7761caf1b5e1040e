/*
 * Screen-recording backend that hands the loaded stream name to a native player object and brings
 * its window to the front. Only the finished flag and the info page are tracked here, and mute,
 * time, volume and show or hide do nothing. The flag turns false when play starts and becomes true
 * again only through stop or close.
 */
package com.zentefen.web002.WebUpdate;

import com.zentefen.web002.WebUtil.PlayerErrorException;
import com.zentefen.web002.WebUtil.TDebugOut;

public class SRImplDll extends SRImpl {

    /**
     * Stays null when construction fails, which makes play do nothing and checkSRPermissions
     * report false.
     */
    TDllPlayer m_dllPlayer = null;
    boolean m_bIsFinished = true;

    void loadSegment(LoadParams loadParams) {
        m_loadParams = loadParams;
    }

    boolean loadedOK() {
        return true;
    }

    void pause() {
        showInfoPage(false);
    }

    void play(boolean bShow) {
        if (bShow && (m_dllPlayer != null)) {

            // A missing or empty name opens nothing and leaves the finished flag as it was.
            if ((m_loadParams.m_strFilename == null) || (m_loadParams.m_strFilename.length() == 0)) return;

            m_bIsFinished = false;
            showInfoPage(true);

            boolean bOpenInNewWindow = false;

            m_dllPlayer.OpenStream(m_loadParams.m_strFilename, bOpenInNewWindow);
            m_dllPlayer.BringToFront();
        }
    }

    boolean isFinished() {
        return m_bIsFinished;
    }

    void stop() {
        showInfoPage(false);
        m_bIsFinished = true;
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
        if (m_dllPlayer == null) {
            return false;
        } else {
            return true;
        }
    }

    public SRImplDll() {
        try {
            m_dllPlayer = new TDllPlayer(m_wuApplet, TDebugOut.getDebugLevel());
        } catch (PlayerErrorException e) {
            TDebugOut.println(0, "Cannot instantiate TDllPlayer object for SRImplDll:" + e.getMessage());
            m_dllPlayer = null;
        }
    }
}
