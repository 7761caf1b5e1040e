// Stand-in for QuickTime for Java: a time value in a time scale.
package quicktime.std.clocks;

import quicktime.QTException;

public class TimeRecord {
    private final int m_scale;
    private final long m_value;

    public TimeRecord(int scale, long value) throws QTException {
        m_scale = scale;
        m_value = value;
    }

    public long toMillis() {
        return m_value * 1000 / m_scale;
    }
}
