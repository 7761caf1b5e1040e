/*
 * Defers cursor changes when TWebUtil.pantherRefresh() is true. setCursor records the requested
 * cursor in shared static state, and the listener that setMouseChangerFor installs applies it to
 * the applet on the next drag, move, enter or exit event. When pantherRefresh() is false,
 * setCursor sets the cursor on the component at once and setMouseChangerFor installs nothing.
 * Every listener instance shares the same pending cursor and flag.
 */
package com.zentefen.web002.WebUtil;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

// Defers cursor changes and applies them to the applet on the next mouse event
// of a registered component
public class MouseChanger  implements MouseMotionListener, MouseListener
{
    /**
     * Cursor last requested through the deferred path; the handlers apply it to the applet, not to
     * the component passed to setCursor.
     */
    static Cursor s_curCursor = null;
    /**
     * True while s_curCursor has not yet been applied; each applying handler clears it, so one
     * request causes one applet setCursor call.
     */
    static boolean s_bNeedToSet = false;

    // mouse events which changes the cursor.
    public void mouseDragged(MouseEvent e) {
        if (s_bNeedToSet) {
            TWebUtil.getApplet().setCursor(s_curCursor);
            s_bNeedToSet = false;
        }
    }
    public void mouseClicked(MouseEvent e) {}
    public void mousePressed(MouseEvent e) {}
    public void mouseMoved(MouseEvent e) {
        if (s_bNeedToSet) {
            TWebUtil.getApplet().setCursor(s_curCursor);
            s_bNeedToSet = false;
        }
    }
    public void mouseReleased(MouseEvent e) {}
    public void mouseEntered(MouseEvent e) {
        if (s_bNeedToSet) {
            TWebUtil.getApplet().setCursor(s_curCursor);
            s_bNeedToSet = false;
        }
    }
    public void mouseExited(MouseEvent e) {
        if (s_bNeedToSet) {
            TWebUtil.getApplet().setCursor(s_curCursor);
            s_bNeedToSet = false;
        }
    }
    
    public static void setMouseChangerFor(Component comp) {
        if (TWebUtil.pantherRefresh()) {
            MouseChanger changer = new MouseChanger();
            comp.addMouseListener(changer);
            comp.addMouseMotionListener(changer);
        }
    }
    
    // set the cursor directly, or defer it until the next mouse event
    public static void setCursor(Component comp, Cursor cursor) {
        if (TWebUtil.pantherRefresh())
            setCursor(cursor);
        else
            comp.setCursor(cursor);
    }

    private static void setCursor(Cursor cursor) {
        // A request with the same cursor type as the last one does not raise the flag again, so
        // repeated requests for the same cursor cause no further applet calls.
        if (s_curCursor == null || s_curCursor.getType() != cursor.getType()) {
            s_curCursor = cursor;
            s_bNeedToSet = true;
        }
    }
}
