// Stand-in for QuickTime for Java 6.1: makes the AWT component of a movie controller (a dark frame).
package quicktime.app.view;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import quicktime.QTException;
import quicktime.std.movies.MovieController;

public class QTFactory {
    public static QTComponent makeQTComponent(MovieController mc) throws QTException {
        final Canvas c = new Canvas();
        c.setBackground(Color.black);
        return new QTComponent() {
            public Component asComponent() {
                return c;
            }
        };
    }
}
