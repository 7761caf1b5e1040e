// Stand-in for QuickTime for Java (Apple's QTJ), which exists only on Apple's VMs.
// A plain clock-driven movie model; no media is decoded.
package quicktime;

public class QTException extends Exception {
    private final int m_errorCode;

    public QTException(String msg) {
        this(msg, 0);
    }

    public QTException(String msg, int errorCode) {
        super(msg);
        m_errorCode = errorCode;
    }

    public int errorCode() {
        return m_errorCode;
    }
}
