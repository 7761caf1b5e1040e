// Stand-in for QuickTime for Java: a QuickDraw rectangle (whole pixels, as in QTJ).
package quicktime.qd;

public class QDRect {
    private final int m_width;
    private final int m_height;

    public QDRect(int width, int height) {
        m_width = width;
        m_height = height;
    }

    public int getWidth() {
        return m_width;
    }

    public int getHeight() {
        return m_height;
    }
}
