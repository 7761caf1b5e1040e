// Stand-in for the browser's LiveConnect (netscape.javascript.JSObject). JDK 17's jdk.jsobject has
// no getWindow(Applet), so the build limits the modules and this class is used instead.
// The page that hosts an applet registers its window here (see host.Page).
package netscape.javascript;

import java.applet.Applet;
import java.util.Hashtable;

public abstract class JSObject {
    private static final Hashtable g_windows = new Hashtable();
    private static JSObject g_lastWindow;

    public abstract Object call(String methodName, Object[] args);

    public abstract Object eval(String s);

    /** The window of the page that holds the applet; an applet of no page has none. */
    public static synchronized JSObject getWindow(Applet applet) {
        JSObject w = applet == null ? null : (JSObject) g_windows.get(applet);
        if (w == null)
            w = g_lastWindow;
        if (w == null)
            throw new IllegalStateException("the applet is on no page");
        return w;
    }

    public static synchronized void setWindow(Applet applet, JSObject window) {
        g_windows.put(applet, window);
        g_lastWindow = window;
    }
}
