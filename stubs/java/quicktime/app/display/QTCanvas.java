// Stand-in for QuickTime for Java: the AWT canvas that shows a player. It paints a dark frame.
package quicktime.app.display;

import java.awt.Canvas;
import java.awt.Color;
import quicktime.QTException;
import quicktime.qd.QDGraphics;

public class QTCanvas extends Canvas {
    public QTCanvas(int resizeFlag, float xAlign, float yAlign) {
        setBackground(Color.black);
    }

    public void setClient(Drawable client, boolean layout) throws QTException {
    }

    public void removeClient() {
    }

    public void clientChanged(int width, int height) {
    }

    public QDGraphics getPort() throws QTException {
        return new QDGraphics();
    }
}
