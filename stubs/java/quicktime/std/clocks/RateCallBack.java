// Stand-in for QuickTime for Java: fires when the clock's rate reaches the given rate.
package quicktime.std.clocks;

import quicktime.QTException;

public abstract class RateCallBack extends QTCallBack {
    private final float m_rate;

    public RateCallBack(TimeBase tb, float rate, int flags) throws QTException {
        super(tb);
        m_rate = rate;
    }

    boolean isDue(TimeBase tb) {
        return tb.getRate() >= m_rate;
    }
}
