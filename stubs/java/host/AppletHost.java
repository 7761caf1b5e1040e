// Stand-in for the browser's Java plug-in: reads a page (an .html file with an <applet> tag and its
// <param> tags), creates the applet by class name in a window, gives it an AppletStub and an
// AppletContext, installs a permissive SecurityManager (as the plug-in does for a signed applet),
// and calls init() and start(); stop() and destroy() when the window closes. A parameter value's
// ${user.dir} is the folder the host runs in, so that a page can name an absolute folder.
// Usage: AppletHost page.html [codebase URL]
package host;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppletHost implements AppletStub, AppletContext {
    public final Applet applet;
    public final Page page;
    public final Frame frame;
    public final Hashtable params = new Hashtable();
    /** What the browser was asked to show, as "url target". */
    public final Vector shown = new Vector();
    private final URL m_documentBase;
    private final URL m_codeBase;

    public AppletHost(File pageFile, URL codeBase) throws Exception {
        String html = new String(Files.readAllBytes(pageFile.toPath()), "ISO-8859-1");
        m_documentBase = pageFile.toURI().toURL();
        Matcher tag = Pattern.compile("(?is)<applet\\s([^>]*)>").matcher(html);
        if (!tag.find())
            throw new IllegalArgumentException("no <applet> tag in " + pageFile);
        Hashtable attrs = attributes(tag.group(1));
        Matcher p = Pattern.compile("(?is)<param\\s([^>]*)>").matcher(html);
        while (p.find()) {
            Hashtable a = attributes(p.group(1));
            if (a.get("name") != null && a.get("value") != null)
                params.put(((String) a.get("name")).toLowerCase(), ((String) a.get("value")).replace("${user.dir}", System.getProperty("user.dir")));
        }
        String cb = (String) attrs.get("codebase");
        m_codeBase = codeBase != null ? codeBase : new URL(m_documentBase, cb == null ? "./" : cb.endsWith("/") ? cb : cb + "/");
        installSecurityManager();
        applet = (Applet) Class.forName(((String) attrs.get("code")).replaceAll("\\.class$", "")).getDeclaredConstructor().newInstance();
        applet.setStub(this);
        page = new Page(applet);
        frame = new Frame(pageFile.getName());
        frame.setLayout(null);
        int w = Integer.parseInt((String) attrs.getOrDefault("width", "800"));
        int h = Integer.parseInt((String) attrs.getOrDefault("height", "600"));
        frame.add(applet);
        frame.setSize(w + 20, h + 40);
        applet.setBounds(10, 30, w, h);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                close();
            }
        });
    }

    /** Shows the window and calls init() and start(), as the plug-in does. */
    public AppletHost start() {
        frame.setVisible(true);
        applet.init();
        applet.start();
        return this;
    }

    public void close() {
        applet.stop();
        applet.destroy();
        frame.dispose();
    }

    static void installSecurityManager() {
        if (System.getSecurityManager() == null) {
            System.setSecurityManager(new SecurityManager() {
                public void checkPermission(Permission perm) {
                }

                public void checkPermission(Permission perm, Object context) {
                }
            });
        }
    }

    private static Hashtable attributes(String s) {
        Hashtable h = new Hashtable();
        Matcher m = Pattern.compile("(\\w+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)'|(\\S+))").matcher(s);
        while (m.find())
            h.put(m.group(1).toLowerCase(), m.group(3) != null ? m.group(3) : m.group(4) != null ? m.group(4) : m.group(5));
        return h;
    }

    public static void main(String[] args) throws Exception {
        new AppletHost(new File(args[0]), args.length > 1 ? new URL(args[1]) : null).start();
    }

    // AppletStub
    public boolean isActive() {
        return true;
    }

    public URL getDocumentBase() {
        return m_documentBase;
    }

    public URL getCodeBase() {
        return m_codeBase;
    }

    public String getParameter(String name) {
        return name == null ? null : (String) params.get(name.toLowerCase());
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public void appletResize(int width, int height) {
    }

    // AppletContext
    public AudioClip getAudioClip(URL url) {
        return null;
    }

    public Image getImage(URL url) {
        return Toolkit.getDefaultToolkit().createImage(url);
    }

    public Applet getApplet(String name) {
        return applet;
    }

    public Enumeration getApplets() {
        Vector v = new Vector();
        v.addElement(applet);
        return v.elements();
    }

    public void showDocument(URL url) {
        showDocument(url, "_self");
    }

    public void showDocument(URL url, String target) {
        shown.addElement(url + " " + target);
        System.out.println("[browser] show " + url + " in " + target);
    }

    public void showStatus(String status) {
        System.out.println("[browser] status: " + status);
    }

    public void setStream(String key, InputStream stream) {
    }

    public InputStream getStream(String key) {
        return null;
    }

    public Iterator getStreamKeys() {
        return new Vector().iterator();
    }
}
