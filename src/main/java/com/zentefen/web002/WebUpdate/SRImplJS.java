/*
 * Screen-recording backend that forwards player commands to script functions in the hosting page
 * through TWebUtil, each named with an SC_ prefix. Queries read the script's return value back as
 * text. loadedOK and isFinished answer the polling loops in ScreenRecording, and getTime parses a
 * number.
 */
package com.zentefen.web002.WebUpdate;

import com.zentefen.web002.WebUtil.TDebugOut;
import com.zentefen.web002.WebUtil.TWebUtil;

public class SRImplJS extends SRImpl {

    boolean canGetPlayerStatus() {
        return true;
    }

    void pause() {
        TWebUtil.ExecuteJSFunction("SC_Pause", null, 2, -1, true, true);
    }

    void play(boolean bShow) {
        TWebUtil.ExecuteJSFunction("SC_Play", new Object[]{new Boolean(bShow)}, 2, -1, true, true, true);
    }

    void stop() {
    }

    void show() {
        TWebUtil.ExecuteJSFunction("SC_Show", null, 3, -1, true, true);
    }

    void hide() {
        TWebUtil.ExecuteJSFunction("SC_Hide", null, 3, -1, true, true);
    }

    void setMute(boolean on) {
        TWebUtil.ExecuteJSFunction("SC_Mute", new Object[]{new Boolean(on)}, -1, -1, true, true);
    }

    void setTime(int msTime) {
        // Milliseconds are passed as seconds, so 1500 becomes 1.5.
        TWebUtil.ExecuteJSFunction("SC_SetTime", new Object[]{new Double((double) msTime / 1000.0)}, -1, -1);
    }

    int getTime() {
        int ret = 0;
        Object obj = TWebUtil.CallScriptFunction("SC_GetTime");
        if (obj != null) {
            try {
                // The reply is parsed as a float and truncated, so "12.9" gives 12. Text that is
                // not a number gives 0.
                Float fObj = Float.valueOf(obj.toString());
                if (fObj != null) {
                    ret = fObj.intValue();
                }
            } catch (NumberFormatException nfe) {
                ret = 0;
            }
        }
        return ret;
    }

    void setPlayerDefaults() {
        if (TWebUtil.isIE(TWebUtil.getApplet()))
            TWebUtil.ExecuteJSFunction("SC_SetDefaults", null, -1, -1, true, true);
    }

    void setVolume(int level) {
        // Maps the 0 to 100 scale onto zero or below: 100 gives 0, 60 gives -1000 and 0 gives
        // -2500. Values outside the range are ignored.
        if ((level >= 0) && (level <= 100))              //set on player's current audio level.
            TWebUtil.ExecuteJSFunction("SC_Volume",
                    new Object[]{new Integer(-25 * (100 - level))},
                    -1, -1, true, true);
    }

    void loadSegment(LoadParams loadParams) {
        if (loadParams != null) {
            TWebUtil.ExecuteJSFunction("SC_Load",
                    new Object[]{loadParams.m_strFilename,
                            new Boolean(loadParams.m_bPause),
                            new Boolean(loadParams.m_bOpenNewWindow),
                            loadParams.m_strStreamBase},
                    -1, -1, true, true, true);
        }
    }

    void close() {
        TWebUtil.ExecuteJSFunction("SC_Close", null, -1, -1, true, true);
    }

    boolean loadedOK() {
        Object obj = TWebUtil.CallScriptFunction("SC_LoadOK", null);

        if (obj != null)
            TDebugOut.println(3, "ScreenRecording.loadSCStream: " + obj.toString());

        // Only a missing reply or one starting with '0' means not loaded, while "1" or "true"
        // count as loaded. loadSCStream keeps polling until then.
        if (obj == null ||
                ((obj.toString().charAt(0) == '0') && (obj.toString().compareTo("true") != 0)))
            return false;

        return true;
    }

    boolean isFinished() {
        boolean bRet = false;
        Object obj = TWebUtil.CallScriptFunction("SC_Finish");
        if (obj != null)
            TDebugOut.println(3, "ScreenRecording.showSCStream: " + obj.toString());
        // Anything but the exact text "true", including null, counts as still playing.
        if (obj != null && obj.toString().compareTo("true") == 0)
            bRet = true;
        return bRet;
    }
}
