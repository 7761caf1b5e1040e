/*
 * Screen-recording backend that writes a small XML playlist in the user's home directory pointing
 * at the remote stream, then hands that local file to the system "open" command. loadSegment
 * resolves the remote name with ReadASFRemoteName and replaces the stored name with the playlist
 * path. When the playlist cannot be written, the stored name becomes null, and play then does
 * nothing. setFilename takes the same route for a name given directly. Timing, volume and
 * visibility calls are empty.
 */
package com.zentefen.web002.WebUpdate;

import com.zentefen.web002.WebUtil.TDebugOut;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class SRImplExecURL extends SRImpl {

    boolean m_bIsFinished = true;
    Process m_WMPprocess = null;

    void loadSegment(LoadParams loadParams) {
        m_loadParams = loadParams;
        m_loadParams.m_strFilename = ReadASFRemoteName(m_loadParams.m_strFilename);
        TDebugOut.println(3, "SRImplExecURL: ReadASFRemoteName:" + m_loadParams.m_strFilename);
        // The resolved remote name becomes the playlist entry, and from here on the stored name is
        // the local playlist path.
        m_loadParams.m_strFilename = writeASX(m_loadParams.m_strFilename);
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

                System.getSecurityManager().checkExec("open");

                m_WMPprocess = Runtime.getRuntime().exec(args);
            } catch (SecurityException se) {
                TDebugOut.println(1, "SRImpleExec.play caught SecurityException: " + se.getMessage());
            } catch (IOException ioe) {
                TDebugOut.println(1, "SRImpleExec.play caught IOException: " + ioe.getMessage());
            }
        }
    }

    void setFilename(String filename) {
        // Builds fresh load parameters with no pause, no new window and no stream base, replacing
        // whatever loadSegment stored.
        m_loadParams = new LoadParams(filename, false, false, null);
        m_loadParams.m_strFilename = writeASX(m_loadParams.m_strFilename);
    }

///////////////////////////////////////////////////////////////////////////////////////                

    private String writeASX(String remoteName) {

        // Each call overwrites the same ScrnRec.asx in the home directory. It needs read access to
        // user.home and write access to that file, and returns null if either is refused or
        // writing fails. Otherwise it returns the full path.
        FileWriter fw = null;
        String fileName = null;

        try {

            String userHome = null;
            try {
                System.getSecurityManager().checkPropertyAccess("user.home");
                userHome = System.getProperty("user.home");
            } catch (SecurityException se) {
                se.printStackTrace();
                return null;
            }

            fileName = userHome + File.separatorChar + "ScrnRec.asx";

            try {
                System.getSecurityManager().checkWrite(fileName);
            } catch (SecurityException se) {
                se.printStackTrace();
                return null;
            }

            // FileWriter truncates an existing file, so only the latest entry remains.
            fw = new FileWriter(fileName);

            fw.write("<ASX version = \"3.0\">\n");
            fw.write("<ENTRY>\n");
            // The remote name goes between the quotes as given, so a name X yields the line <REF
            // HREF = "X" />.
            fw.write("<REF HREF = \"");
            fw.write(remoteName);
            fw.write("\" />\n");
            fw.write("</ENTRY>\n");
            fw.write("</ASX>\n");

            fw.flush();
            fw.close();

        } catch (IOException ioe) {
            ioe.printStackTrace();
            return null;
        }

        return fileName;
    }

///////////////////////////////////////////////////////////////////////////////////////                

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
