/*
 * Base for workers that run their own run() on one named thread tied to an applet. startMgr
 * creates and starts that thread after clearing m_bShouldStop; stopMgr sets the flag and
 * interrupts the thread without waiting, and waitForMgr then waits up to JOIN_TIMEOUT for the
 * thread to end and drops the reference. The subclass run can read m_bShouldStop to see that a
 * stop was requested.
 */
package com.zentefen.web002.WebUpdate;

import com.zentefen.web002.WebUtil.TDebugOut;
import com.zentefen.web002.WebUtil.TWebUtil;

import java.applet.Applet;

/**
 * The basic class for all managers.
 */
public abstract class TMgr implements Runnable {
    protected Applet m_applt = null;

    protected Thread m_cpu = null;

    /**
     * Starts true, so a manager that was never started reads as stopped.
     */
    protected boolean m_bShouldStop = true;

    protected String m_mgrName;

    /**
     * Longest wait in waitForMgr, in milliseconds (15 seconds).
     */
    static final int JOIN_TIMEOUT = 15000;

    public TMgr(Applet applet) {
        super();
        m_applt = applet;
    }

    /**
     * Waits for the worker thread to end, then clears m_cpu in every case, so isMgrActive returns
     * false afterwards even if the thread outlived the wait. Exceptions are logged and swallowed.
     */
    public void waitForMgr() {
        try {
            if (m_cpu != null & m_cpu.isAlive()) {
                TDebugOut.println(2, "waitForMgr " + m_mgrName
                        + " before JOIN; time = " + System.currentTimeMillis());

                /*
                 * Outside IE poll in a loop until the thread is no longer alive
                 * or JOIN_TIMEOUT has passed; on IE join is used.
                 */
                if (!TWebUtil.isIE(m_applt)) {
                    // Polling sleeps in whole seconds, so the wait can run up to a second past the
                    // deadline or past the thread's end.
                    long timeout = System.currentTimeMillis() + JOIN_TIMEOUT;
                    do {
                        Thread.sleep(1000);
                    } while (m_cpu.isAlive() && System.currentTimeMillis() < timeout);
                } else {
                    m_cpu.join(JOIN_TIMEOUT);
                }
                TDebugOut.println(2, "waitForMgr " + m_mgrName
                        + " after JOIN; time = "
                        + System.currentTimeMillis());
            }
        } catch (InterruptedException e) {
        } catch (NullPointerException e) {
            TDebugOut.println(1, "waitForMgr " + m_mgrName
                    + " NullPointerException caught");
        } catch (Exception e) {
            TDebugOut.println(1, "waitForMgr " + m_mgrName
                    + " Exception caught: " + e);
        }
        m_cpu = null;
    }

    /**
     * checks if this manager is active
     *
     * @return true if active and false otherwize
     */
    public boolean isMgrActive() {
        if ((m_cpu != null) && (m_cpu.isAlive()))
            return true;
        else
            return false;
    }

    public abstract void run();

    /**
     * Names the thread mgrName; the flag is cleared before start, so run never sees a stop request
     * left from an earlier stop.
     */
    public void startMgr(String mgrName) {
        m_mgrName = mgrName;
        TDebugOut.println(3, "startMgr " + m_mgrName);
        m_cpu = new Thread(this, mgrName);
        m_bShouldStop = false;
        m_cpu.start();
    }

    public void stopMgr() {
        m_bShouldStop = true;
        try {
            if ((m_cpu == null) || (!m_cpu.isAlive()))
                return;

            TDebugOut.println(2, "stopMgr " + m_mgrName
                    + " going to interrupt thread");
            m_cpu.interrupt();
        } catch (Exception e) {
            TDebugOut.println(1, "stopMgr " + m_mgrName
                    + " Exception caught: " + e);
        }
    }
}
