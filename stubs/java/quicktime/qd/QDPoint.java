// Stand-in for QuickTime for Java: a QuickDraw point.
package quicktime.qd;

public class QDPoint {
    public QDPoint(int x, int y) {
    }
}
