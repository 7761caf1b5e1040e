// Stand-in for QuickTime for Java: a callback that its TimeBase fires once after callMeWhen().
package quicktime.std.clocks;

import quicktime.std.StdQTException;

public abstract class QTCallBack {
    protected final TimeBase m_timeBase;

    QTCallBack(TimeBase tb) {
        m_timeBase = tb;
    }

    public abstract void execute();

    abstract boolean isDue(TimeBase tb);

    public final void callMeWhen() throws StdQTException {
        m_timeBase.arm(this);
    }

    public final void cancel() {
        m_timeBase.disarm(this);
    }

    public final void cancelAndCleanup() {
        cancel();
    }
}
