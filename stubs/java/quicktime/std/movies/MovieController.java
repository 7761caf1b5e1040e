// Stand-in for QuickTime for Java: the controller that plays a movie on its clock.
package quicktime.std.movies;

import quicktime.QTException;
import quicktime.qd.QDDimension;
import quicktime.qd.QDGraphics;
import quicktime.qd.QDPoint;
import quicktime.std.StdQTException;
import quicktime.std.clocks.TimeRecord;

public class MovieController {
    private Movie m_movie;

    public MovieController(Movie movie) throws QTException {
        m_movie = movie;
    }

    public MovieController(Movie movie, int flags) throws QTException {
        this(movie);
    }

    public Movie getMovie() {
        return m_movie;
    }

    public void setAttached(boolean attached) throws StdQTException {
    }

    public void setKeysEnabled(boolean enabled) throws StdQTException {
    }

    public void setFlags(int flags) throws StdQTException {
    }

    public void activate() throws StdQTException {
    }

    public void goToTime(TimeRecord time) throws StdQTException {
        m_movie.getTimeBase().setTime(time.toMillis());
    }

    public void play(float rate) throws StdQTException {
        m_movie.getTimeBase().setRate(rate);
    }

    /**
     * No preroll happens here, unlike QuickTime, which prepares the movie before playing.
     */
    public void prerollAndPlay(float rate) throws StdQTException {
        play(rate);
    }

    public float getPlayRate() throws StdQTException {
        return m_movie.getTimeBase().getRate();
    }

    /**
     * The volume is ignored, unlike QuickTime, which sets the sound volume.
     */
    public void setVolume(float volume) throws StdQTException {
    }

    public void removeMovie() throws StdQTException {
    }

    public void setMovie(Movie movie, QDGraphics port, QDPoint location) throws StdQTException {
        m_movie = movie;
    }

    public QDDimension getRequiredSize() throws StdQTException {
        return new QDDimension(m_movie.getBox().getWidth(), m_movie.getBox().getHeight() + 16);
    }
}
