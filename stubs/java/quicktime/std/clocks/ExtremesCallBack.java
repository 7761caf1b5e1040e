// Stand-in for QuickTime for Java: fires when the clock reaches the end of the movie.
package quicktime.std.clocks;

import quicktime.QTException;

public abstract class ExtremesCallBack extends QTCallBack {
    public ExtremesCallBack(TimeBase tb, int flags) throws QTException {
        super(tb);
    }

    boolean isDue(TimeBase tb) {
        return true;
    }
}
