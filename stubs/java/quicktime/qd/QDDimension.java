// Stand-in for QuickTime for Java: a QuickDraw size.
package quicktime.qd;

public class QDDimension extends QDRect {
    public QDDimension(int width, int height) {
        super(width, height);
    }
}
