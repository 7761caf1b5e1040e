// Stand-in for QuickTime for Java: the error of the standard toolbox calls.
package quicktime.std;

import quicktime.QTException;

public class StdQTException extends QTException {
    public StdQTException(String msg, int errorCode) {
        super(msg, errorCode);
    }
}
