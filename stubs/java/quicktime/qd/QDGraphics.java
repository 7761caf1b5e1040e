// Stand-in for QuickTime for Java: a QuickDraw port; nothing is drawn.
package quicktime.qd;

public class QDGraphics {
}
