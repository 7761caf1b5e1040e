// Stand-in for the publisher's server pages under /ZentefenUtils/ (live collaboration, polls,
// tracking, the AICC relayer). State is kept per session folder: attendees, chat, votes, tracking
// maps and AICC data. Replies are Name=value lines that end with byte 4 and never begin with CRLF.
// A session ends when Close.dat appears in its broadcast folder.
package host;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class LivePages {
    /** Attendees not seen for this long are dropped. */
    public static final long ATTENDEE_TIMEOUT = 30000;
    static final int CAN_VOICE = 1, INSTRUCTOR = 2, SPEAK_PERMISSION = 4, HANDRAISE = 8;

    static class Attendee {
        final int id;
        final String name;
        int flags;
        double handTime = -1;
        long seen = System.currentTimeMillis();

        Attendee(int id, String name, int flags) {
            this.id = id;
            this.name = name;
            this.flags = flags;
        }
    }

    static class Session {
        final Vector attendees = new Vector();
        final Vector chat = new Vector();
        int version = 1;

        Attendee find(String uid, String name) {
            for (int i = 0; i < attendees.size(); i++) {
                Attendee a = (Attendee) attendees.elementAt(i);
                if (uid != null ? String.valueOf(a.id).equals(uid) : a.name.equals(name))
                    return a;
            }
            return null;
        }

        void dropIdle() {
            long now = System.currentTimeMillis();
            for (int i = attendees.size() - 1; i >= 0; i--) {
                Attendee a = (Attendee) attendees.elementAt(i);
                if ((a.flags & INSTRUCTOR) == 0 && now - a.seen > ATTENDEE_TIMEOUT) {
                    attendees.removeElementAt(i);
                    version++;
                }
            }
        }
    }

    private final File m_root;
    private final String m_instructor;
    private final Hashtable m_sessions = new Hashtable();
    private int m_nextId = 1;
    /** Poll votes by "Dir/File"; tracking maps by trackid; AICC data by session_id. */
    public final Hashtable votes = new Hashtable();
    public final Hashtable tracking = new Hashtable();
    public final Hashtable aicc = new Hashtable();

    public LivePages(File root, String instructor) {
        m_root = root;
        m_instructor = instructor;
    }

    synchronized Session session(String folder) {
        Session s = (Session) m_sessions.get(folder);
        if (s == null) {
            s = new Session();
            if (m_instructor != null)
                s.attendees.addElement(new Attendee(m_nextId++, m_instructor, INSTRUCTOR | CAN_VOICE));
            m_sessions.put(folder, s);
        }
        return s;
    }

    /** The session is over once Close.dat stands in its broadcast folder (the folder, or its class folder). */
    boolean ended(String folder) {
        File dir = m_root;
        try {
            String path = new URL(folder).getPath();
            dir = new File(m_root, path);
        } catch (Exception e) {
        }
        if (new File(dir, "broadcast/Close.dat").exists())
            return true;
        File[] kids = dir.listFiles();
        for (int i = 0; kids != null && i < kids.length; i++)
            if (kids[i].getName().equalsIgnoreCase("class") && new File(kids[i], "broadcast/Close.dat").exists())
                return true;
        return false;
    }

    /** The reply of a page, or null if it is not one of these pages. */
    public synchronized String reply(String page, String query, String body) {
        Hashtable p = parse(body);
        if (page.equalsIgnoreCase("AddUser.asp"))
            return addUser(p);
        if (page.equalsIgnoreCase("GetData.asp"))
            return getData(p);
        if (page.equalsIgnoreCase("TextMessage.asp"))
            return textMessage(p);
        if (page.equalsIgnoreCase("RaiseHand.asp"))
            return raiseHand(p);
        if (page.equals("yallaBye.asp"))
            return bye(p);
        if (page.equalsIgnoreCase("Poll.asp"))
            return poll(p);
        if (page.equalsIgnoreCase("getHighestFile.asp"))
            return highestFile(p);
        if (page.equalsIgnoreCase("tracking.asp"))
            return track(parse(query));
        if (page.equalsIgnoreCase("AICCRelayer.asp"))
            return aiccRelay(p);
        return null;
    }

    private static String end(String s) {
        return s + "\u0004";
    }

    private static String error(int code, String description) {
        return end("ErrorCode=" + code + "\r\nErrorDescription=" + description + "\r\n");
    }

    private String addUser(Hashtable p) {
        String folder = (String) p.get("Folder");
        String name = (String) p.get("Name");
        Session s = session(folder);
        if (m_instructor == null || ended(folder))
            return error(3, "The instructor has not logged in.");
        if (name == null || name.length() == 0)
            return error(1, "No name.");
        s.dropIdle();
        if (s.find(null, name) != null)
            return error(2, "This name is already in use.");
        Attendee a = new Attendee(m_nextId++, name, "1".equals(p.get("Status")) ? CAN_VOICE : 0);
        s.attendees.addElement(a);
        s.version++;
        return end("ErrorCode=0\r\nErrorDescription=\r\nUniqueID=" + a.id + "\r\n");
    }

    private String getData(Hashtable p) {
        String folder = (String) p.get("Folder");
        Session s = session(folder);
        if (ended(folder))
            return error(2, "Session ended");
        s.dropIdle();
        Attendee me = s.find((String) p.get("UID"), (String) p.get("Name"));
        if (me == null)
            return error(1, "Unknown user.");
        me.seen = System.currentTimeMillis();
        int type = parseInt((String) p.get("DataType"), 0);
        StringBuffer r = new StringBuffer("ErrorCode=0\r\n");
        if ((type & 2) != 0) {
            int from = parseInt((String) p.get("TextChatData"), 0);
            r.append("Chat=");
            for (int i = Math.max(0, from); i < s.chat.size(); i++)
                r.append(s.chat.elementAt(i));
            r.append("\r\nChatEnd=").append(s.chat.size()).append("\r\n");
        }
        if ((type & 1) != 0 && !String.valueOf(s.version).equals(p.get("AttendeeData"))) {
            r.append("Attendees=");
            for (int i = 0; i < s.attendees.size(); i++) {
                Attendee a = (Attendee) s.attendees.elementAt(i);
                r.append(a.name).append('\u0002').append(a.id).append('\u0002').append(a.flags).append('\u0002')
                        .append(a.handTime >= 0 ? String.valueOf(a.handTime) : "").append('\u0003');
            }
            r.append("\r\nAttendeesEnd=").append(s.version).append("\r\n");
        }
        return end(r.toString());
    }

    private String textMessage(Hashtable p) {
        Session s = session((String) p.get("Folder"));
        Attendee from = s.find((String) p.get("UID"), (String) p.get("Name"));
        if (from == null)
            return error(1, "Unknown user.");
        boolean priv = "1".equals(p.get("Type"));
        String to = (String) p.get("TOID");
        s.chat.addElement((priv ? "1\u0002" + to + "\u0002" : "0\u0002") + from.name + "\u0002" + p.get("Message") + "\u0003");
        return error(0, "");
    }

    private String raiseHand(Hashtable p) {
        Session s = session((String) p.get("Folder"));
        Attendee a = s.find((String) p.get("UID"), null);
        if (a == null)
            return error(1, "Unknown user.");
        if ("1".equals(p.get("Status"))) {
            a.flags |= HANDRAISE;
            a.handTime = System.currentTimeMillis();
        } else {
            a.flags &= ~HANDRAISE;
            a.handTime = -1;
        }
        s.version++;
        return error(0, "");
    }

    private String bye(Hashtable p) {
        Session s = session((String) p.get("Folder"));
        Attendee a = s.find((String) p.get("UID"), null);
        if (a != null) {
            s.attendees.removeElement(a);
            s.version++;
        }
        return error(0, "");
    }

    private String poll(Hashtable p) {
        String key = p.get("Dir") + "/" + p.get("File");
        Vector v = (Vector) votes.get(key);
        if (v == null)
            votes.put(key, v = new Vector());
        v.addElement(p.get("Data"));
        return end("ErrorNumber=0\r\n");
    }

    /** The highest SC<n> file in the session's annotation folder (SubFolder uses backslashes). */
    private String highestFile(Hashtable p) {
        String prefix = String.valueOf(p.get("Prefix")).split("\u0003")[0];
        File dir;
        try {
            dir = new File(m_root, new URL((String) p.get("Folder")).getPath());
        } catch (Exception e) {
            return error(1, "Bad folder.");
        }
        String[] parts = String.valueOf(p.get("SubFolder")).split("\\\\");
        for (int i = 0; i < parts.length; i++) {
            File next = new File(dir, parts[i]);
            if (next.isDirectory() || i > 0)
                dir = next;
        }
        int highest = 0;
        String[] names = dir.list();
        for (int i = 0; names != null && i < names.length; i++) {
            if (names[i].startsWith(prefix)) {
                int n = parseInt(names[i].substring(prefix.length()).replaceAll("\\..*$", ""), 0);
                highest = Math.max(highest, n);
            }
        }
        return end("ErrorCode=0\r\nData=" + prefix + "=" + highest + "\r\n");
    }

    private String track(Hashtable q) {
        String id = (String) q.get("trackid");
        long map = Long.parseLong(String.valueOf(q.get("trackdata")), 16);
        Long old = (Long) tracking.get(id);
        tracking.put(id, Long.valueOf(map | (old == null ? 0 : old.longValue())));
        return "TrackCode=0\r\n";
    }

    private String aiccRelay(Hashtable p) {
        String sid = (String) p.get("session_id");
        String command = (String) p.get("command");
        Hashtable lms = (Hashtable) aicc.get(sid);
        if (lms == null)
            aicc.put(sid, lms = new Hashtable());
        if ("putParam".equalsIgnoreCase(command)) {
            String[] lines = String.valueOf(p.get("AICC_Data")).split("\r\n");
            for (int i = 0; i < lines.length; i++) {
                int eq = lines[i].indexOf('=');
                if (eq > 0)
                    lms.put(lines[i].substring(0, eq).trim().toLowerCase(), lines[i].substring(eq + 1).trim());
            }
        } else if ("ExitAU".equalsIgnoreCase(command)) {
            lms.put("exited", "true");
        }
        String data = "";
        if ("getParam".equalsIgnoreCase(command))
            data = "aicc_data=[core]\r\nlesson_location=" + lms.getOrDefault("lesson_location", "") + "\r\nlesson_status="
                    + lms.getOrDefault("lesson_status", "n") + "\r\n";
        return end("error=0\r\nerror_text=Successful\r\nversion=2.0\r\n" + data);
    }

    static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    /** Splits a form body on & and =, percent-decoding each part as UTF-8. */
    static Hashtable parse(String body) {
        Hashtable h = new Hashtable();
        if (body == null)
            return h;
        String[] pairs = body.split("&");
        for (int i = 0; i < pairs.length; i++) {
            int eq = pairs[i].indexOf('=');
            if (eq > 0)
                h.put(decode(pairs[i].substring(0, eq)), decode(pairs[i].substring(eq + 1)));
        }
        return h;
    }

    static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length()) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                out.write(c);
            }
        }
        try {
            return out.toString("UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** What the instructor does from the class: give or take an attendee's permission to speak. */
    public synchronized void setSpeakPermission(String folder, String name, boolean allowed) {
        Session s = session(folder);
        Attendee a = s.find(null, name);
        if (a != null) {
            a.flags = allowed ? a.flags | SPEAK_PERMISSION : a.flags & ~SPEAK_PERMISSION;
            s.version++;
        }
    }

    public synchronized Enumeration attendeeNames(String folder) {
        Vector names = new Vector();
        Session s = session(folder);
        for (int i = 0; i < s.attendees.size(); i++)
            names.addElement(((Attendee) s.attendees.elementAt(i)).name);
        return names.elements();
    }
}
