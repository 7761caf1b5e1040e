// Stand-in for QuickTime for Java: a player that runs a movie's clock directly.
package quicktime.app.players;

import quicktime.QTException;
import quicktime.app.display.Drawable;
import quicktime.std.StdQTException;
import quicktime.std.image.Matrix;
import quicktime.std.movies.Movie;

/**
 * In this stub, setMatrix, setMuted and setVolume ignore their arguments, unlike QuickTime for
 * Java, where they change how the movie is displayed and how its sound plays.
 */
public class MoviePlayer implements Drawable {
    private final Movie m_movie;

    public MoviePlayer(Movie movie) throws QTException {
        m_movie = movie;
    }

    public void setMatrix(Matrix m) throws QTException {
    }

    public int getScale() throws StdQTException {
        return m_movie.getTimeScale();
    }

    public int getDuration() throws StdQTException {
        return m_movie.getDuration();
    }

    public int getTime() throws StdQTException {
        return m_movie.getTime();
    }

    public float getRate() throws StdQTException {
        return m_movie.getRate();
    }

    public void setRate(float rate) throws StdQTException {
        m_movie.getTimeBase().setRate(rate);
    }

    public void setMuted(boolean muted) throws StdQTException {
    }

    public void setVolume(float volume) throws StdQTException {
    }
}
