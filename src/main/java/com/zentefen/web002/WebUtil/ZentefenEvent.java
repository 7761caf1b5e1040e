/*
 * AWT event whose id is one of the constants below, optionally carrying a thumbnail id and zoom
 * flag; it is the argument type of ZentefenListener.ZentefenAction.
 */
package com.zentefen.web002.WebUtil;

public class ZentefenEvent extends java.awt.AWTEvent 
{
    /**
     * Ids start at 2000, above AWTEvent.RESERVED_ID_MAX (1999), so they do not clash with AWT's
     * own event ids.
     */
    public static final int THUMBNAIL_PICKED = 2000;
    public static final int BUTTON_PRESSED = 2001;
    public static final int SLIDER_START_EVT = 2002;
    public static final int SLIDER_MOVE_EVT = 2003;
    public static final int SLIDER_RELEASE_EVT = 2004;

    public static final int SLIDE_POS_CHANGED_EVT = 2005;

    public static final int INSTRUCTOR_VISIBLE_EVT = 2006;
    public static final int INSTRUCTOR_INVISIBLE_EVT = 2007;
    public static final int INSTRUCTOR_HALF_BLEND_EVT = 2008;

    protected int ThumbnailId;
    protected boolean ThumbnailZoom;

    public ZentefenEvent(Object evtSrc, int evtId, 
            int thumbnailId, boolean ThumbnailZoom) 
    {
        super(evtSrc, evtId);
        ThumbnailId = thumbnailId;
        this.ThumbnailZoom = ThumbnailZoom;
    }

    /**
     * Leaves the thumbnail id 0 and the zoom flag false.
     */
    public ZentefenEvent(Object evtSrc, int evtId) 
    {
        super(evtSrc, evtId);
    }

    public int getThumbnailId() { return ThumbnailId; }
    public boolean getThumbnailZoom() { return ThumbnailZoom; }

    public String paramString() 
    {
        // Any id other than THUMBNAIL_PICKED yields the text BUTTON_PRESSED.
        if (id == THUMBNAIL_PICKED ) 
        {
            return "THUMBNAIL_PICKED, ThumbnailId=" + ThumbnailId;
        }
        else
        {
            return "BUTTON_PRESSED";
        }
    }
}
