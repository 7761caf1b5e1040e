package com.zentefen.web002.WebUpdate;

import com.zentefen.web002.WebUtil.TDebugOut;
import com.zentefen.web002.WebUtil.TImgUtil;
import com.zentefen.web002.WebUtil.TPInputStream;
import com.zentefen.web002.WebUtil.TPointerItem;
import com.zentefen.web002.WebUtil.TWebUtil;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.Vector;

/*
 * This class creates a smooth transition of the TPointer on the player
 * canvas.
 * It accepts <timestamp, x, y> items, draws the pointer
 * according to these items, and fills the blank spaces.
 * It uses ns player clock ticks in order to synchronize and
 * properly calculate the correct position of the TPointer on the player canvas.
 */
public class TPointerAnimator {
    static final String GIFS_DIR = TWebUtil.GetImagesLocation(true);
    static final String POINTER_EAST = GIFS_DIR + "TPointer.png";
    static final String POINT_WEST = GIFS_DIR + "TPointerW.png";

    SCCanvas m_canvas = null;
    Image m_tpImgE = null; // E=east, W=west.
    Image m_tpImgW = null;

    Object m_curItem = null;
    int m_curItemVersion = 0;
    int m_curTPDirection = 0;
    Rectangle m_rectCurItem = null;

    // Calculated field, used to determine whether the system had been
    // synchronized or not :
    boolean m_bAnimationClockTicksSynchronized = false;

    // Synchronization fields :
    // Instructor's time stamp (ms) of the reference item :
    long m_instructorClockTick = 0;
    // Student's client synchronization clock is the system clock :
    long m_studentClockTick = 0;
    // The current ns player clock ticks:
    long m_nsPlayerClockTick = 0;

    // Data & Control Flags Fields :
    boolean m_bTimeJumpFlag = false;
    boolean m_bSkippedPacketsFlag = false;

    // TPointers configuration values
    long m_maxDelay = 1500;
    /**
     * Upper limit on interim points added between two items.
     */
    int m_maxExtendPoints = 0;
    int m_extraItemsXTreshold;
    int m_extraItemsYTreshold;

    /**
     * Shift the animation clock ticks, according to a reference
     * tp item passed as argument.
     *
     * @param int
     *            tp_version - TPointer packet version
     * @param Object
     *            obj - This is the reference item according to which clock
     *            ticks will be shifted.
     * @return boolean - Indicates the method's success.
     *
     */
    boolean ShiftAnimationSyncronization(int tp_version, Object obj) {
        // Any Reason to make sure that the system has already been initialized ?
        boolean retVal = false;

        if (obj == null)
            return retVal;

        if (tp_version == 10) {
            long newTimeStamp = ((TPointerItem) obj).GetTimestamp();
            long tsDiff = newTimeStamp - m_instructorClockTick;

            // Moving all three ticks by the same amount leaves instructor + (now - student) and
            // student - nsPlayer unchanged, so item delays and the drift check keep their values.
            // Only the reference for the next timestamp jump check moves to the new item.
            m_instructorClockTick += tsDiff;
            m_studentClockTick += tsDiff;
            m_nsPlayerClockTick += tsDiff;
        }

        return retVal;
    }

    /**
     * Notify about skipped packet inserted by the NS client.
     */
    public void NotifiedOfSkippedPackets() {
        // Cleared again by Animate after its next successful sync.
        m_bSkippedPacketsFlag = true;
    }

    /**
     * Determines the delay between the current system clock and
     * the instructor animation (of tp items) clock.
     *
     * @param int
     *            tp_version - TPointer packet version
     * @param Object
     *            obj - Animator item.
     *
     * @return long - Delay value - in ms.
     */
    long GetItemDelay(int tp_version, Object obj) {
        long nDelay = -1;

        // Before any sync there is no clock to compare with, so every item reads as not due.
        if (obj == null || !m_bAnimationClockTicksSynchronized)
            return nDelay;

        if (tp_version == 10) {
            long newTimeStamp = ((TPointerItem) obj).GetTimestamp();
            // Delay = reference instructor time + student ms elapsed since sync - item timestamp.
            // Example: reference 10000, 300 ms elapsed, item at 10200 gives 100, so the item is
            // due.
            nDelay = m_instructorClockTick +
                (System.currentTimeMillis() - m_studentClockTick)
                - newTimeStamp;
            // A real delay of -1 becomes -2, which is still negative, so the item stays not yet
            // due.
            if (nDelay == -1)
                nDelay = -2;  //-1 IS RESERVED FOR CRITICAL/SEVERE ERROR.
        }

        return nDelay;
    }

    /**
     * Boolean flag which determines whether the TPointer item
     * had been bypassed or not (due to it's delay)
     *
     * @param int
     *            tp_version - TPointer packet version
     * @param Object
     *            obj - Animator item.
     * @return boolean - Flag identifies whether current item may be drawn now,
     *         (searching for better item - which can be drawn immediately)
     * 
     */
    boolean MayAnimateTPItemNow(int tp_version, Object obj) {

        return (GetItemDelay(tp_version, obj) >= 0);
    }

    /**
     * Boolean flag which identifies whether tp items instructor animation clock ticks
     * require resync, indicating the case of which instructor's TP items
     * sequence had been jumped.
     * This resync is essential in order to avoid a false calculation of the TPointer position.
     *
     *
     * @param int
     *            tp_version - TPointer packet version.
     * @param Object
     *            obj - Animator item.
     * @param long
     *            nsTS - ns player time stamp.
     * @param byte
     *            packetType - Current packet being animated.
     * @return boolean - Flag that identifies whether animation tick's resync is required or not.
     */
    boolean IsAnimationClockTicksResyncRequired(int tp_version, Object obj,
            long nsTS, byte packetType) {
        boolean runSync = false;

        if (!(runSync = m_bTimeJumpFlag)) {
            // Offset between the student clock and the ns player clock, fixed at the last sync.
            long TDiff = m_studentClockTick - m_nsPlayerClockTick;
            //Handle ns-player jumped state:
            long tsDiff = System.currentTimeMillis() - nsTS - TDiff; //current time measure on for max limit time stamp diff to avoid resync.
            runSync = tsDiff > 4000;
            if (!runSync)
                switch (packetType) {
                    // Only packet types 1 and 4 also check the instructor timestamps for a jump.
                    case 1:
                    case 4:
                        if (obj == null)
                            return runSync;
                        // Handle animation clock jumped-state.
                        if (tp_version == 10) {
                            long newTimeStamp = ((TPointerItem) obj)
                                    .GetTimestamp();
                            tsDiff = newTimeStamp - m_instructorClockTick;
                            // A first item more than 4000 ms after the reference, or before it,
                            // means the instructor sequence jumped.
                            runSync = tsDiff > 4000 || tsDiff < 0;
                        }
                        break;
                }
        }

        return runSync;
    }

    /**
     * Draw the current TPointer on the graphics area.
     *
     * @param Graphics
     *            graphics - Canvas graphics
     */
    public void Draw(Graphics graphics) {
        // Do we have item to draw:
        if (m_curItem == null || m_bTimeJumpFlag)
            return;

        Rectangle rectCurItem = null;
        rectCurItem = CalcItemRectangle(m_curItemVersion, m_curItem,
                m_curTPDirection);

        // Is current item to be animated, was animated :
        if (rectCurItem == null)
            // Invalid specification of item to animate :
            return;

        // Remember the rectangle of the current item :
        if (m_rectCurItem == null || !m_rectCurItem.equals(rectCurItem))
            m_rectCurItem = rectCurItem;

        if (rectCurItem.isEmpty()) {
            TDebugOut.println(3, "InterPointer ==> NOTHING to Draw");
            return;
        }

        Image imgToDraw = GetTPointerImage(m_curTPDirection);

        if (imgToDraw == null || graphics == null)
            return;

        // Do the drawing here.
        graphics.drawImage(imgToDraw, rectCurItem.x, rectCurItem.y, null, null);
        TDebugOut.println(4, "InterPointer ==> Item drawn at :  X="
                + String.valueOf(rectCurItem.x) + " Y="
                + String.valueOf(rectCurItem.y));
    }

    public TPointerAnimator(SCCanvas canvas) {
        m_canvas = canvas;
        // Grab the images for the pointer TPointer:
        m_tpImgE = TImgUtil.TGetImage(m_canvas, POINTER_EAST);
        m_tpImgW = TImgUtil.TGetImage(m_canvas, POINT_WEST);
    }

    /**
     * Fill the items that should be animated.
     * Casting in this case is being made according to the given Version.
     *
     * @param int
     *            tp_version - TPointer version
     * @param Object
     *            [] objItems - Items to be animated.
     * @param Object
     *            prevLastItem - Previous packet last item.
     * @return Vector - Vector containing the objects to be animated.

     */
    Vector BuildTPAnimationVector(int tp_version, Object[] objItems,
            Object prevLastItem) {
        Vector vAnimation = null;

        if (objItems == null || objItems.length <= 0)
            return vAnimation;

        vAnimation = new Vector(objItems.length);

        // If First item of current TP packet is an overlapping one, don't handle it.
        // In order to achieve this, add the last item of the previous packet, to make a correct
        // calculations process.
        if (prevLastItem != null)
            // Add in a pair :
            // TODO: Remember to do something with the return value.
            FillTPAnimationVector(tp_version, prevLastItem, objItems[0],
                    vAnimation);

        int nIndex;
        for (nIndex = 0; nIndex < objItems.length; nIndex++)
            // Add the items to be animated in a pair :
            // TODO: Remember to do something with the return value.
            FillTPAnimationVector(tp_version, objItems[nIndex],
                    nIndex + 1 < objItems.length ? objItems[nIndex + 1] : null,
                    vAnimation);

        return vAnimation;
    }

    /**
     * Fill the items that should be animated, in pair.
     * Casting in this case is being made according to the given Version.
     * This is a helper method.
     *
     * @param int
     *            tp_version - TPointer version
     * @param Object
     *            objFirst - First item to be handled in the pair.
     * @param Object
     *            objSecond - Second item to be animated.
     *            This argument might be null.
     * @param Vector 
     *            vAnimation - Vector to hold up the animation items.

     * @return boolean - Flag which identifies whether adding the animation item(s)
     *                   to the given vector had succeeded or not.
     */
    boolean FillTPAnimationVector(int tp_version, Object objFirst,
            Object objSecond, Vector vAnimation) {
        boolean bRC = false;

        if (vAnimation == null || objFirst == null)
            return bRC;

        bRC = true;

        // The first item goes in before its interim points, and b is added by the caller's next
        // pair, which keeps the vector in time order.
        vAnimation.addElement(objFirst);

        //Fill intermediate animation with 'cast'ing based on given version :
        if (objSecond != null)
            bRC = AddExtraTPAnimationItems(tp_version, objFirst, objSecond,
                    vAnimation);

        return bRC;
    }

    /**
     * Get the TPointer image, to be drawn according to the given direction.
     *
     * @param int
     *            nDirection - TPointer direction
     * @return Image - TPointer Image
     */
    Image GetTPointerImage(int nDirection) {
        Image img = null;

        // The type of the Tpointer array changes here according to
        // direction:
        switch (nDirection) {
            // Directions 5 to 8 use the west image; every other value uses the east one.
            case 5:
            case 6:
            case 7:
            case 8:
                img = m_tpImgW;
                break;

            default:
                img = m_tpImgE;
                break;
        }

        return img;
    }

    void ResetTimeJumpFlag() {
        m_bTimeJumpFlag = false;
    }

    void ResetSkippedPacketsFlag() {
        m_bSkippedPacketsFlag = false;
    }

    boolean GetSkippedPacketsFlag() {
        return m_bSkippedPacketsFlag;
    }

    /**
     * Notify about time jump made by the NS client.
     */
    public void NotifiedOfTimeJump() {
        // Only the first notification repaints, because Draw returns early while the flag is set
        // and that repaint erases the pointer.
        int nStat = m_bTimeJumpFlag ? 0 : 1;

        m_bTimeJumpFlag = true;

        // The following rectangle clipping is made only if this is the first
        // time that the time jump notification is received:
        if (nStat == 0)
            return;

        Rectangle rectCurItem = m_rectCurItem;

        if (m_canvas == null || rectCurItem == null || rectCurItem.isEmpty())
            return;

        Graphics graphics = m_canvas.getGraphics();
        if (graphics == null)
            return;

        // Use valid rectangle:
        graphics.clipRect(rectCurItem.x, rectCurItem.y, rectCurItem.width,
                rectCurItem.height);

        TWebUtil.paintMe(m_canvas);
        graphics.dispose();
    }

    /**
     * Calculate the rectangle of the item to be animated.
     * The 'rectangle' shape shouldn't be relied upon, special care for this
     * is necessary for new versions.
     *
     * @param int
     *            version - TPointer version
     * @param Object
     *            item - item whose rectangle is to be calculated.
     * @param int
     *            direction - Current direction of the TPointer.
     * @return Rectangle - Item rectangle representation
     */
    Rectangle CalcItemRectangle(int version, Object item, int direction) {
        Rectangle rc = null;

        if (item == null)
            return rc;

        Image img = GetTPointerImage(direction);
        if (img == null)
            return rc;

        switch (version) {
            case 10:
                TPointerItem tpItem = (TPointerItem) item;

                rc = new Rectangle();

                // Get pointer X + Y coordinates from the first pair:
                int tpx = tpItem.GetXPos();
                int tpy = tpItem.GetYPos();
                // (0, 0) is treated as "no position": the empty rectangle makes Draw skip drawing.
                if (tpx == 0 && tpy == 0)
                    break;

                // Convert the units from 64k units to pixels of the canvas:
                tpx = tpx * m_canvas.m_cnv_w / 65535;
                tpy = tpy * m_canvas.m_cnv_h / 65535;

                int nWidth = img.getWidth(null);
                int nHeight = img.getHeight(null);
                if (nWidth <= 0 || nHeight <= 0)
                    return rc;

                // Vertical offset of 6 pixels above the pointer position :
                float p = (float) 6 / nHeight;
                int x = 0, y = 0;

                switch (direction) {
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        x = tpx;
                        y = tpy - (int) (p * nHeight);
                        break;

                    default:
                        // East images are drawn to the left of the point so their right edge is at
                        // the position; west images (directions 5 to 8) start at the position.
                        x = tpx - nWidth;
                        y = tpy - (int) (p * nHeight);
                        break;
                }

                rc.setBounds(x, y, nWidth, nHeight);

                break;
        }

        return rc;
    }

    /**
     * Synchronize the animation (Ticks of) clock of the animator.
     * This synchronization is done according to the first item in the animation
     * vector.
     *
     * Synchronized values are The student's system clock,
     * instructor's time stamp, and Ns player current clock.
     *
     * @param int
     *              tp_version - TPointer version.
     * @param Object
     *              objFirst - reference item.
     * @param long
     *              nsTS - ns player time stamp.
     * @return boolean - Identifies whether the method succeeded or not.
     */
    boolean SyncAnimationClockTicks(int tp_version, Object objFirst,
            long nsTS) {
        boolean bRC = false;

        if (objFirst == null)
            return bRC;

        if (tp_version == 10) {
            long tsInstructorTS = ((TPointerItem) objFirst).GetTimestamp();
            if (tsInstructorTS > 0) {
                m_instructorClockTick = tsInstructorTS;
                m_studentClockTick = System.currentTimeMillis();
                m_nsPlayerClockTick = nsTS;

                bRC = true;
            }
        }

        // Change Synchronization flag accordingly:
        if (bRC)
            m_bAnimationClockTicksSynchronized = true;

        return bRC;
    }

    /**
     * Reset the animator clock. The data will get initialized to sync with
     * the first animated item.
     *
     * @return boolean - Indicates that the animator clock reset succeeded or not.
     */
    public boolean ResetAnimationClock() {
        // The next Animate call will then resync on its first item.
        m_bAnimationClockTicksSynchronized = false;

        return true;
    }

    /**
     * Method which is responsible for animating (drawing) the given Vector of items.
     * During the animation the Current TPitem is being updated by the 'animated' item,
     * which is, calculated for it's time stamp.
     *
     * @param int
     *              tp_version - TPointer version.
     * @param Object []
     *              objItems - List of sequence of items to animate.
     * @param TPInputStream
     *              input - TPointer packet data. The packet wrapping the given items.
     * @param int
     *              nsTS - ns player time stamp.
     * @param boolean
     *              bReset - Indicates that Animator data reset is required, in order to
     *              force items list animation.
     * @return boolean - Indicates the success of the animation action, including all
     *                   (possible) previous related calculations.
     *                   (due to the synchronization-status and time-jumped status)
     */
    public boolean Animate(int tp_version, Object[] objItems,
            TPInputStream input, int nsTS, boolean bReset) {
        boolean bRC = false;

        byte packetType = 0;
        if (input != null)
            packetType = input.GetPacketType();

        Object prevLastItem = null;

        // Only packet types 2 and 3 continue from the previous pointer position. After a time jump
        // or skipped packets, the old position no longer connects to this packet.
        switch (packetType) {
            case 2:
            case 3:
                // The last item of the previous packet may be needed for calculations,
                // if an overlap exists within the current pair of packets :
                if (CanUsePreviousTPPacketLastItem())
                    prevLastItem = m_curItem;
                break;
        }

        // With a previous item present it sits at index 0, so the sync and the shift below use it
        // as the reference.
        Vector vAnimation = BuildTPAnimationVector(tp_version, objItems,
                prevLastItem);
        if (vAnimation == null)
            return bRC;

        int nNumAnimationItems = vAnimation.size();
        if (nNumAnimationItems <= 0) {
            // There is nothing to animate.
            return bRC;
        }

        boolean bReSync = true;

        // Need to check:
        if (m_bAnimationClockTicksSynchronized && !bReset) {
            bReSync = IsAnimationClockTicksResyncRequired(tp_version,
                    vAnimation.elementAt(0), nsTS, packetType);
            if (!bReSync) {
                ShiftAnimationSyncronization(tp_version,
                        vAnimation.elementAt(0));
            }
        }

        bRC = true;

        if (bReSync)
            bRC = SyncAnimationClockTicks(tp_version, vAnimation.elementAt(0),
                    nsTS);

        if (!bRC || input == null)
            return false;

        // Load current packet data :
        ResetTimeJumpFlag();
        ResetSkippedPacketsFlag();

        int nCurIndex = -1; // Represents the index of the last drawn item.
        Object anItem = null, item2Draw = null;

        byte tpDirection = input.GetTPDirection();

        boolean bDone = false;
        boolean bSkippedItem = true;
        int nNewIndex = 0;
        long nSleptFor = 0; // Total time slept while waiting for items.

        // Loop over all items in packet:
        while (!bDone) {
            nNewIndex = nCurIndex; // reset from previous loops.

            // Get the index of the item that is due to be drawn:
            int nFoundIndex = GetIndexOfItemToDraw(tp_version, vAnimation,
                    nCurIndex, m_maxDelay);

            // From it's status - take the appropriate structure
            anItem = nFoundIndex >= 0 ? vAnimation.elementAt(nFoundIndex)
                    : m_curItem; // At the beginning item is null.

            if (anItem == m_curItem) {
                // Try to find a new item :
                int nStartListIndex = nCurIndex < 0 ? 0 : (nCurIndex + 1);
                int nTmpIndex = nStartListIndex;
                int nIndex = nTmpIndex;

                for (; nIndex < nNumAnimationItems; nIndex++) {
                    anItem = vAnimation.elementAt(nIndex);
                    if (MayAnimateTPItemNow(tp_version, anItem)) {
                        nCurIndex = nIndex;

                        break;
                    }
                }
            } else
                nCurIndex = nFoundIndex;

            item2Draw = (nCurIndex < 0) ? m_curItem : vAnimation
                    .elementAt(nCurIndex);

            bSkippedItem = false;
            if (item2Draw != m_curItem) {
                bRC = AnimateItem(tp_version, item2Draw, tpDirection);
                if (bRC) {
                    // Drawing the last item ends the loop. A draw is followed straight away by
                    // another pass without sleeping.
                    if (nCurIndex == nNumAnimationItems - 1)
                        bDone = true;
                } else {
                    bSkippedItem = true;
                    // A failed draw rolls the index back so the same item is tried again.
                    nCurIndex = nNewIndex;
                }

                // Thread.interrupted() also clears the interrupt status.
                if (Thread.interrupted()) {
                    TDebugOut.println(3,
                            "TPointerAnimator.animate() interrupted");
                    break;
                }

                TDebugOut.println(4,
                        "InterPointer ==> Drawing new item #"
                                + String.valueOf(nCurIndex + 1) + " Out of "
                                + String.valueOf(nNumAnimationItems)
                                + " items." + " Number of Skipped Items : "
                                + String.valueOf(nCurIndex - nNewIndex - 1));
            } else
                bSkippedItem = true;

            if (!bSkippedItem) {
                continue;
            }

            // nSleptFor adds up across the whole call and is not reset after a draw. Once over
            // 4000 ms the clock is reset, so the next Animate call resyncs.
            if (nSleptFor > 4000) {
                ResetAnimationClock();
                TDebugOut.println(4, "InterPointer ==> Slept for more than "
                        + String.valueOf(nSleptFor)
                        + " . Aborting current animation ...");
                break;
            }

            try {
                long timeSleep = 50;
                if (timeSleep > 0) {
                    Thread.sleep(timeSleep);
                    nSleptFor += timeSleep;
                }
            } catch (InterruptedException e) {
                TDebugOut.println(3,
                        "TPointerAnimator.animate() interrupted while sleep");
                break;
            }
        }

        // Once the sync has succeeded, the result is true even if the loop was interrupted or
        // aborted.
        return true;
    }

    /**
     * Checking whether current status allows use of tpitem of
     * previous packets for position calculations.
     *
     * @return boolean  - flag indicating the ability to use
     *                    previous tpitems.
     *
     *
     */
    boolean CanUsePreviousTPPacketLastItem() {
        // The previous packet's last item is used only when no time jump or skipped packets were
        // reported since the last sync.
        return (!m_bTimeJumpFlag && !GetSkippedPacketsFlag());
    }

    /**
     * Calculate the item to be animated from the tp items vector.
     * Method is responsible to go through the given vector and decide what is the
     * next item to be animated according to it's time-delay.
     * (Items which are "too early" will not be chosen, meaning we will not use them
     * until it's time is ripe for them.)
     *
     * @param int
     *              version - TPointer version.
     * @param Vector
     *              vec - Vector of (packet's) tp items to animate.
     * @param int
     *              initIndex - starting index for level of investigation.
     * @param long
     *              delay - delay which movement of TPointer items are allowed, (if not zero)
     * @return int - index of the item chosen to be animated, or -1 if none.
     */
    int GetIndexOfItemToDraw(int version, Vector vec, int initIndex, long delay) {
        int nNewIndex = -1; // Index of the item to draw.

        if (vec == null)
            return nNewIndex;

        int nTotal = vec.size();
        if (nTotal <= 0)
            return nNewIndex;

        // Go through all items until we find the one that needs to be drawn.
        long nCountTime = 0;
        int nStartIndex = Math.max(initIndex, 0);
        if (nStartIndex <= nTotal - 1) {
            // Try to find the new item to draw.
            if (!m_bAnimationClockTicksSynchronized)
                return -1;
        } else
            // Start index out of range - no item should be animated.
            return nNewIndex;

        // Instructor time reached now, minus the allowed delay. Only items at least that many ms
        // overdue (1500 by default) can be chosen, so the animation jumps ahead past stale items
        // instead of replaying them.
        nCountTime = m_instructorClockTick
                + (System.currentTimeMillis() - m_studentClockTick);

        if (delay != 0)
            nCountTime -= delay;

        // For TPointer packet :
        if (version == 10) {

            // Run on vector elements, starting with the items from the
            // chosen initIndex. (By caller).
            for (int i = nStartIndex; i < nTotal; i++) {
                TPointerItem item = (TPointerItem) vec.elementAt(i);
                if (item == null)
                    continue;

                // Timestamps are taken as non-decreasing; the scan stops at the first item not yet
                // reached and returns the last one passed, or -1.
                if (item.GetTimestamp() > nCountTime)
                    return nNewIndex;

                nNewIndex = i;
            }
        }

        return nNewIndex;
    }

    /**
     * Animate a single item.
     *
     * @param int
     *            version - TPointer version
     * @param Object
     *            item - Item to draw
     * @param int
     *            direction - TPointer direction
     * @return boolean - Indicates whether the item was animated or not
     */
    public boolean AnimateItem(int version, Object item, int direction) {
        boolean bAnimationCanceled = false;

        if (item == null || m_canvas == null)
            return bAnimationCanceled;

        Graphics graphics = m_canvas.getGraphics();
        if (graphics == null)
            return bAnimationCanceled;

        Object objRCInvalidate = null;

        Rectangle rcItem = CalcItemRectangle(version, item, direction);

        // Calculate rectangle to be invalidated :
        Rectangle rcInvalidate = rcItem;
        // The repaint covers the union of the old and new rectangles, so one repaint erases the
        // old pointer and draws the new one.
        if (m_rectCurItem != null && !m_rectCurItem.isEmpty()) {
            if (rcInvalidate == null || rcInvalidate.isEmpty())
                rcInvalidate = new Rectangle(m_rectCurItem);
            else
                rcInvalidate = rcInvalidate.union(m_rectCurItem);
        }

        // These fields must be set before paintMe, since Draw paints whatever m_curItem holds at
        // that moment.
        m_curTPDirection = direction;
        m_curItemVersion = version;
        m_curItem = item;

        // From here the item is current, so the result is true whether or not a repaint was
        // needed.
        bAnimationCanceled = true;

        if (rcInvalidate != null && !rcInvalidate.isEmpty()) {
            graphics.clipRect(rcInvalidate.x, rcInvalidate.y, rcInvalidate.width,
                    rcInvalidate.height);
            TWebUtil.paintMe(m_canvas);
        }

        graphics.dispose();
        return bAnimationCanceled;
    }

    /**
     * Calculate the number of items in between a and b, which will fill a spatial
     * empty space between them.
     * The ability to calculate this number depends on the item type.
     *
     * @param int
     *            version - TPointer version
     * @param Object
     *            a - Item a
     * @param Object
     *            b - Item b
     * 
     * @return int - Number of possible new items that should be added between them.
     */
    int CalcNumExtraTPAnimationItems(int version, Object a, Object b) {
        int nRC = 0;

        if (a == null || b == null)
            return nRC;

        if (version == 10) {
            TPointerItem tpA = (TPointerItem) a;
            TPointerItem tpB = (TPointerItem) b;

            // Counts how many threshold steps the larger axis move spans. Example: an 800 pixel
            // canvas gives an X threshold of 81 units, so a move of 8100 units gives 100.
            nRC = Math.max(Math.abs(tpB.GetXPos() - tpA.GetXPos())
                    / m_extraItemsXTreshold,
                    Math.abs(tpB.GetYPos() - tpA.GetYPos())
                            / m_extraItemsYTreshold);
        }

        // The count never exceeds m_maxExtendPoints.
        return Math.min(m_maxExtendPoints, nRC);
    }

    /**
     * Add the calculated (interim) items between the two given items. 
     *
     * @param int
     *            version - TPointer version
     * @param Object
     *            a - Item a  TPItem of class (custom to the current TPointer version)
     * @param Object
     *            b - Item b
     * @param Vector
     *            vInterim - vector containing all interim items for animation.
     * 
     * @return boolean - Status of calculation and filling the
     *                   vector with interim items.
     */
    boolean AddExtraTPAnimationItems(int version, Object a, Object b,
            Vector vInterim) {
        boolean bReturn = false;

        int numToAdd = CalcNumExtraTPAnimationItems(version, a, b);
        if (numToAdd <= 0) {
            return bReturn;
        }

        if (a == null || b == null || vInterim == null)
            return bReturn;

        if (version == 10) {
            TPointerItem tpA = (TPointerItem) a;
            TPointerItem tpB = (TPointerItem) b;

            int aX = tpA.GetXPos();
            int aY = tpA.GetYPos();
            int bX = tpB.GetXPos();
            int bY = tpB.GetYPos();

            // No points are added toward or away from the (0, 0) "no position" marker, yet the
            // call still reports success.
            if ((aX == 0 && aY == 0) || (bX == 0 && bY == 0))
                return true;

            // Evenly spaced points strictly between a and b. Example: a at ts 1000, x 100 and b at
            // ts 1400, x 500 with 3 points gives ts 1100, 1200, 1300 and x 200, 300, 400.
            for (int i = 1; i <= numToAdd; i++) {
                long nTimeStamp = tpA.GetTimestamp()
                        + (long) (i * ((tpB.GetTimestamp() - tpA.GetTimestamp()) / ((float) numToAdd + 1)));

                vInterim.addElement(new TPointerItem(nTimeStamp, aX
                        + (int) (i * ((bX - aX) / ((float) numToAdd + 1))), aY
                        + (int) (i * ((bY - aY) / ((float) numToAdd + 1)))));
            }

            bReturn = true;
        }

        return bReturn;
    }

    /**
     * Initialize the threshold of extra items. Items which passing this
     * threshold will require filling an interim time.
     */
    void initThreshold() {
        // These are helper values for triggering extra Tpointer animation items
        // if the coordinates are too far from each other.
        m_extraItemsXTreshold = 65535 / m_canvas.m_cnv_w;
        m_extraItemsYTreshold = 65535 / m_canvas.m_cnv_h;
    }
}
