// Stand-in for QuickTime for Java: the session that the players open and close.
package quicktime;

public final class QTSession {
    private static boolean g_open = false;

    private QTSession() {
    }

    public static synchronized void open() throws QTException {
        g_open = true;
    }

    public static synchronized void close() {
        g_open = false;
    }

    public static synchronized boolean isInitialized() {
        return g_open;
    }

    public static int getMajorVersion() {
        return 6;
    }
}
