// Stand-in for QuickTime for Java: a movie's clock. It runs at its rate in milliseconds,
// stops at the end of the movie, and fires the armed callbacks on a thread of its own.
package quicktime.std.clocks;

import java.util.Vector;

public class TimeBase {
    private final long m_duration;
    private float m_rate = 0;
    private long m_origin = 0;
    private long m_originWall = System.currentTimeMillis();
    private final Vector m_armed = new Vector();
    private Thread m_watcher;

    public TimeBase(long durationMs) {
        m_duration = durationMs;
    }

    public synchronized long getTime() {
        long t = m_origin + (long) ((System.currentTimeMillis() - m_originWall) * m_rate);
        return Math.max(0, Math.min(t, m_duration));
    }

    public long getDuration() {
        return m_duration;
    }

    public synchronized float getRate() {
        return m_rate;
    }

    public synchronized void setTime(long ms) {
        m_origin = Math.max(0, Math.min(ms, m_duration));
        m_originWall = System.currentTimeMillis();
    }

    public void setRate(float rate) {
        synchronized (this) {
            m_origin = getTime();
            m_originWall = System.currentTimeMillis();
            m_rate = rate;
            if (rate != 0 && m_watcher == null) {
                m_watcher = new Thread(this::watch, "QT TimeBase");
                m_watcher.setDaemon(true);
                m_watcher.start();
            }
        }
        // Rate callbacks are tested only here, after each rate change, and fire when the new rate
        // is at or above their own, whatever flags they were made with; in QuickTime the flags
        // choose the test, such as equal, less, greater or any change.
        fire(RateCallBack.class);
    }

    synchronized void arm(QTCallBack cb) {
        if (!m_armed.contains(cb))
            m_armed.addElement(cb);
    }

    synchronized void disarm(QTCallBack cb) {
        m_armed.removeElement(cb);
    }

    private void watch() {
        while (true) {
            synchronized (this) {
                if (m_rate == 0) {
                    m_watcher = null;
                    return;
                }
            }
            if (getTime() >= m_duration) {
                setRate(0);
                // Extremes callbacks fire only here, when play reaches the end of the movie,
                // whatever flags they were made with; in QuickTime those flags choose the start,
                // the stop or both.
                fire(ExtremesCallBack.class);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void fire(Class kind) {
        Vector due = new Vector();
        synchronized (this) {
            for (int i = 0; i < m_armed.size(); i++) {
                QTCallBack cb = (QTCallBack) m_armed.elementAt(i);
                if (kind.isInstance(cb) && cb.isDue(this))
                    due.addElement(cb);
            }
            m_armed.removeAll(due);
        }
        for (int i = 0; i < due.size(); i++) {
            final QTCallBack cb = (QTCallBack) due.elementAt(i);
            new Thread(cb::execute, "QT callback").start();
        }
    }
}
