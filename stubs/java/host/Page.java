// Stand-in for the browser page that holds an applet: its JavaScript functions, as LiveConnect
// returns them to Java (numbers as Double, strings, booleans, or null). Every call is printed.
// The page's media player and its screen-recording player are clocks; link windows open and close
// by id, and urlMonitor answers for the link opened to be monitored since the viewer last played;
// the LMS API keeps the cmi values that are set.
package host;

import java.applet.Applet;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;
import netscape.javascript.JSObject;

public class Page extends JSObject {

    /** A media position that runs like a clock while playing. Status values are TPlayer's. */
    public static class Clock {
        public int status = 5;
        public long length = 0;
        private long m_pos = 0;
        private long m_since = 0;

        public synchronized long position() {
            long p = m_pos + (status == 2 ? System.currentTimeMillis() - m_since : 0);
            return length > 0 ? Math.min(p, length) : p;
        }

        synchronized void open(long len) {
            length = len;
            m_pos = 0;
            status = 0;
        }

        synchronized void play() {
            if (status != 2) {
                m_since = System.currentTimeMillis();
                status = 2;
            }
        }

        synchronized void hold(int newStatus) {
            m_pos = position();
            status = newStatus;
        }

        public synchronized void seek(long ms) {
            m_pos = ms;
            m_since = System.currentTimeMillis();
        }

        synchronized boolean finished() {
            return length > 0 && position() >= length;
        }
    }

    public final Clock player = new Clock();
    public final Clock screenRecording = new Clock();
    /** Open link windows: id to url. */
    public final Hashtable links = new Hashtable();
    /** The media of the monitored link window; it plays once the user starts it (playLink). */
    public final Clock linkMedia = new Clock();
    /** The id of the link opened to be monitored (a pause or stop link); null when none. */
    private Object m_monitored = null;
    public final Hashtable cmi = new Hashtable();
    /** Every script the applet ran on the page, in order. */
    public final Vector calls = new Vector();
    /** The media player's volume as the page gets it, and its mute. */
    public double volume = -1;
    public boolean muted = false;
    private final Applet m_applet;

    public Page(Applet applet) {
        m_applet = applet;
        JSObject.setWindow(applet, this);
    }

    public Object call(String name, Object[] args) {
        StringBuffer sb = new StringBuffer(name).append('(');
        for (int i = 0; args != null && i < args.length; i++)
            sb.append(i > 0 ? "," : "").append(args[i] instanceof String ? "'" + args[i] + "'" : String.valueOf(args[i]));
        return eval(sb.append(')').toString());
    }

    public Object eval(String script) {
        String name = script;
        Vector args = new Vector();
        int open = script.indexOf('(');
        if (open >= 0 && script.endsWith(")")) {
            name = script.substring(0, open);
            args = parseArgs(script.substring(open + 1, script.length() - 1));
        }
        Object result = run(name.trim(), args);
        calls.addElement(script);
        System.out.println("[page] " + script + " -> " + result);
        return result;
    }

    /** The user starts the media in the monitored link window. */
    public void playLink() {
        linkMedia.play();
    }

    private Object run(String name, Vector a) {
        if (name.equals("TGetStatus"))
            return Double.valueOf(player.finished() ? 0 : player.status);
        if (name.equals("TGetTime"))
            return Double.valueOf(player.status == 5 ? -1 : player.position());
        if (name.equals("TSetTime")) {
            player.seek((long) num(a, 0));
            return null;
        }
        if (name.equals("TPlay")) {
            m_monitored = null;
            player.play();
            return null;
        }
        if (name.equals("TPause")) {
            player.hold(1);
            return null;
        }
        if (name.equals("TStop")) {
            player.hold(0);
            return null;
        }
        if (name.equals("OpenPlayerStream")) {
            player.open(mediaLength(str(a, 0)));
            return null;
        }
        if (name.equals("MP_Volume")) {
            volume = num(a, 0);
            return null;
        }
        if (name.equals("MP_Mute")) {
            muted = Boolean.TRUE.equals(a.isEmpty() ? null : a.elementAt(0));
            return null;
        }
        if (name.equals("TSelectionEnd"))
            return Double.valueOf(player.length);
        if (name.equals("TBuffering"))
            return "0";
        if (name.equals("TBufferingTime") || name.equals("TGetErrorCode"))
            return Double.valueOf(0);
        if (name.equals("TGetErrorDescription") || name.equals("TGetMPFileName"))
            return "";
        if (name.equals("TGetVideoCodec"))
            return "undefined";
        if (name.startsWith("SC_"))
            return screenRecording(name, a);
        if (name.equals("TOpenURL") || name.equals("ShowLink") || name.equals("send_mail")) {
            links.put(a.size() > 1 ? a.elementAt(1) : "", str(a, 0));
            if (Boolean.TRUE.equals(a.size() > 2 ? a.elementAt(2) : null)) {
                m_monitored = a.elementAt(1);
                linkMedia.open(0);
            }
            return null;
        }
        if (name.equals("TCloseURL") || name.equals("HideLink")) {
            if (a.isEmpty() || name.equals("HideLink"))
                links.clear();
            else
                links.remove(a.elementAt(0));
            return null;
        }
        if (name.equals("closeMonitoredUrls")) {
            links.clear();
            return null;
        }
        if (name.equals("urlMonitor"))
            return Double.valueOf(m_monitored == null || !links.containsKey(m_monitored) ? 0 : linkMedia.position() / 1000.0);
        if (name.equals("ScormInitialize") || name.equals("ScormCommit") || name.equals("ScormFinish"))
            return "true";
        if (name.equals("ScormGetValue")) {
            Object v = cmi.get(str(a, 0));
            return v == null ? "" : v;
        }
        if (name.equals("ScormSetValue")) {
            cmi.put(str(a, 0), str(a, 1));
            return "true";
        }
        if (name.equals("ScormGetLastError"))
            return "0";
        if (name.equals("ScormGetErrorString"))
            return "No error";
        // getPlayerID gives no id; page layout calls only print.
        return null;
    }

    private Object screenRecording(String name, Vector a) {
        if (name.equals("SC_Load")) {
            screenRecording.open(mediaLength(str(a, 0)));
            if (!Boolean.TRUE.equals(a.size() > 1 ? a.elementAt(1) : null))
                screenRecording.play();
        } else if (name.equals("SC_Play")) {
            m_monitored = null;
            screenRecording.play();
        } else if (name.equals("SC_Pause"))
            screenRecording.hold(1);
        else if (name.equals("SC_Close"))
            screenRecording.hold(5);
        else if (name.equals("SC_SetTime"))
            screenRecording.seek((long) (num(a, 0) * 1000));
        else if (name.equals("SC_GetTime"))
            return Double.valueOf(screenRecording.position());
        else if (name.equals("SC_LoadOK"))
            return Boolean.valueOf(screenRecording.status != 5);
        else if (name.equals("SC_Finish"))
            return String.valueOf(screenRecording.finished());
        return null;
    }

    /** A stand-in media file holds its length in ms as text; an unreadable one has no known length. */
    private long mediaLength(String url) {
        if (url.startsWith("mms:") || url.startsWith("rtsp:"))
            url = "broadcast/" + url.substring(url.lastIndexOf('/') + 1);
        try (InputStream in = new URL(m_applet.getCodeBase(), url).openStream()) {
            return Long.parseLong(new String(in.readNBytes(32), "ISO-8859-1").trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static String str(Vector a, int i) {
        return i < a.size() && a.elementAt(i) != null ? a.elementAt(i).toString() : "";
    }

    private static double num(Vector a, int i) {
        return i < a.size() && a.elementAt(i) instanceof Double ? ((Double) a.elementAt(i)).doubleValue() : 0;
    }

    /** Splits 'quoted strings', numbers, true/false and null, as the applet writes them. */
    private static Vector parseArgs(String s) {
        Vector v = new Vector();
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (c == ',' || c == ' ') {
                i++;
            } else if (c == '\'') {
                int end = s.indexOf('\'', i + 1);
                if (end < 0)
                    end = s.length();
                v.addElement(s.substring(i + 1, end));
                i = end + 1;
            } else {
                int end = s.indexOf(',', i);
                if (end < 0)
                    end = s.length();
                String tok = s.substring(i, end).trim();
                if (tok.equals("true") || tok.equals("false"))
                    v.addElement(Boolean.valueOf(tok));
                else if (tok.equals("null"))
                    v.addElement(null);
                else {
                    try {
                        v.addElement(Double.valueOf(tok));
                    } catch (NumberFormatException e) {
                        v.addElement(tok);
                    }
                }
                i = end;
            }
        }
        return v;
    }
}
