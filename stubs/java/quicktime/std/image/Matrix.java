// Stand-in for QuickTime for Java: a transformation matrix (scale only).
package quicktime.std.image;

public class Matrix {
    private float m_sx = 1, m_sy = 1;

    public void scale(float sx, float sy, float defX, float defY) {
        m_sx *= sx;
        m_sy *= sy;
    }
}
