// Stand-in for QuickTime for Java: a player with its controller bar.
package quicktime.app.players;

import quicktime.QTException;
import quicktime.app.display.Drawable;
import quicktime.std.StdQTException;
import quicktime.std.movies.MovieController;

public class QTPlayer implements Drawable {
    private final MovieController m_mc;

    public QTPlayer(MovieController mc) throws QTException {
        m_mc = mc;
    }

    public int getScale() throws StdQTException {
        return m_mc.getMovie().getTimeScale();
    }
}
