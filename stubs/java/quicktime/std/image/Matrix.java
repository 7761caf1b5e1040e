// Stand-in for QuickTime for Java: a transformation matrix; nothing is drawn, so scaling changes nothing.
package quicktime.std.image;

public class Matrix {
    public void scale(float sx, float sy, float defX, float defY) {
    }
}
