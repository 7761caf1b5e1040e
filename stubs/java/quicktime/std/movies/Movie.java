// Stand-in for QuickTime for Java: a movie. Nothing is decoded: it is a clock of a fixed length
// (the page's test clip) with the 160x120 box of the clips that the code plays.
package quicktime.std.movies;

import quicktime.QTException;
import quicktime.io.OpenMovieFile;
import quicktime.qd.QDRect;
import quicktime.std.StdQTException;
import quicktime.std.clocks.TimeBase;
import quicktime.std.image.Matrix;
import quicktime.std.movies.media.DataRef;

public class Movie {
    static final int SCALE = 1000;
    static final long LENGTH_MS = 10000;
    private final TimeBase m_timeBase = new TimeBase(LENGTH_MS);

    public static Movie fromDataRef(DataRef ref, int flags) throws QTException {
        return new Movie();
    }

    public static Movie fromFile(OpenMovieFile file) throws QTException {
        return new Movie();
    }

    public QDRect getBox() {
        return new QDRect(160, 120);
    }

    public TimeBase getTimeBase() {
        return m_timeBase;
    }

    public int getDuration() throws StdQTException {
        return (int) m_timeBase.getDuration();
    }

    public int getTimeScale() throws StdQTException {
        return SCALE;
    }

    public int getTime() throws StdQTException {
        return (int) m_timeBase.getTime();
    }

    public float getRate() throws StdQTException {
        return m_timeBase.getRate();
    }

    public void setMatrix(Matrix m) throws StdQTException {
    }

    public int maxLoadedTimeInMovie() throws StdQTException {
        return getDuration();
    }
}
