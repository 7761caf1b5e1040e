/*
 * Fetches slide background images through a BackgroundFile and tracks which slides are cached,
 * which are loading and which are captures. Only one slide loads at a time: starting a new request
 * dismisses the unfinished one, and each slide that finishes is noticed lazily whenever
 * isBusyLoading is polled. Diff images are composited onto their base image, fetched recursively,
 * or onto a blank canvas. Nearly every public entry point blocks in waitIfNotStarted until
 * startMgr has created the file object and reset the flags. A background thread can prefetch a
 * list of slides one after another until abortAll or stopMgr ends it.
 */
package com.zentefen.web002.WebUpdate;

import com.zentefen.web002.WebUtil.ActiveStatus;
import com.zentefen.web002.WebUtil.BackgroundFile;
import com.zentefen.web002.WebUtil.ImgDiffFile;
import com.zentefen.web002.WebUtil.TDebugOut;
import com.zentefen.web002.WebUtil.TImgUtil;
import com.zentefen.web002.WebUtil.TWebUtil;

import java.applet.Applet;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.Hashtable;
import java.util.Vector;

public class BackgroundMgr extends TMgr {

    /**
     * Sentinel meaning "no displayed slide". It is -2 so it cannot match -1, which is used both
     * for "no base image" and for NO_SLIDE.
     */
    public static final int NO_DISPLAYED_INDEX = -2;

    Applet      m_parent;

    BackgroundFile      m_bgFile;

    boolean m_bRecording;

    /**
     * Slide number (Integer) to Boolean, set when a slide is found to be a captured screen that
     * needs no prefetch.
     */
    Hashtable m_bIsCapture = new Hashtable(256);

    /**
     * Slide number (Integer) to Boolean cached flag; it is set to true as soon as a fetch is
     * requested, and isCached masks it while that slide is still loading.
     */
    Hashtable m_bIscached = new Hashtable(256);

    /**
     * Slide whose fetch is in progress, or NO_SLIDE when idle.
     */
    int m_currentLoadingSlide;

    boolean m_bStarted;

    static final int NO_SLIDE = -1;

    /**
     * Checked by the prefetch loop and waitWhileBusy to stop early; bringMultipleImages clears it
     * again.
     */
    boolean m_bAbortAll = false;

    Thread m_slidePrefetchThread = null;

	ImgDiffFile		m_ImgDiffFile = null;

	/**
	 * Size of blank base canvases; the 640x480 default stays when the constructor gets a null
	 * rectangle.
	 */
	int				m_img_w = 640;
	int				m_img_h = 480;

	TWebGlobals		 m_globals = null;

	/**
	 * Holds NEW_LIVE_JPG_NOT_SET until the first uncached type-1 slide, then that slide's number,
	 * and LOADED_NEW_NON_JPG once a second one is seen.
	 */
	int  m_nNewLiveJpg = NEW_LIVE_JPG_NOT_SET; // Multiple JPGs during livewhiteboard - take only 1st     
	private static final int NEW_LIVE_JPG_NOT_SET = -1, LOADED_NEW_NON_JPG = -2; 

    /**
     * Passing NO_DISPLAYED_INDEX means the base image of a diff slide is not fetched.
     */
    synchronized public void bringBkgImg(int slide, int bImageType) {
        bringBkgImg(slide,bImageType,NO_DISPLAYED_INDEX);
    }

    //-----------------------------------------------
    public void setCache(Vector active_vec, boolean trueFalse) {
        // Marks only the background index of each ActiveStatus in the vector.
        for (int i = 0; i < active_vec.size(); i++) {
            ActiveStatus active = (ActiveStatus) active_vec.elementAt(i);
            int slide = active.backgroundIndex;
            TDebugOut.println(4, "BackgroundMgr::setCache(" + slide + ", " + trueFalse + ")");
            m_bIscached.put(new Integer(slide), new Boolean(trueFalse));
        }
    }

    //-----------------------------------------------
    public void setCache(int numberOfBkg, boolean trueFalse) {
        // Inclusive bound: numberOfBkg = 3 sets slides 0, 1, 2 and 3.
        for (int i = 0; i <= numberOfBkg; i++)
            m_bIscached.put(new Integer(i), new Boolean(trueFalse));
    }

    //-----------------------------------------------
    void waitWhileBusy(int waitVal) {
        // Polls without holding the manager lock between sleeps, so other synchronized calls can
        // run; isBusyLoading itself clears m_currentLoadingSlide when the load ends.
        while (isBusyLoading() && !m_bAbortAll) {
            try {
                Thread.sleep(waitVal);
            }
            catch (InterruptedException e) { /* not too important */ }
        }
    }

    //-----------------------------------------------
    synchronized public void bringBkgImg(int slide, int bImageType, int displayedIndex) {
        waitIfNotStarted();

        // if we are loading
        boolean bLoading = isBusyLoading();
        // A repeated request for the slide already loading is ignored, which avoids restarting it.
        if (m_currentLoadingSlide != slide) {
            if (bLoading) {
                TDebugOut.println(2, "BackgroundMgr::bringBkgImg: WARNING - abort loading slide " +
                                                    m_currentLoadingSlide + " request to bring " + slide);
                dismissCurrentLoading();
            }

            //Bring Image
            m_bgFile.bringBkgImage(slide, bImageType, avoidCache(slide, bImageType));
            m_currentLoadingSlide = slide;
            // Marked cached at request time; isCached still answers false until isBusyLoading sees
            // the load finish.
            m_bIscached.put(new Integer(slide), new Boolean(true));
            TDebugOut.println(3, "BackgroundMgr::bringBkgImg() - after bringing bg " + slide);
        }
        else {
            TDebugOut.println(2, "BackgroundMgr::bringBkgImg() - bg " + slide + " is already fetching");
        }

		// With displayedIndex 4 and slide 7 whose base is 2, slide 2 is also fetched unless
		// already cached; the displayed slide is skipped because its image is already on screen.
		int baseImg = -1;
		if (m_ImgDiffFile!=null)
			baseImg = m_ImgDiffFile.getBaseImgNum(slide);

		// also bring the base image of a diff image, unless it is the displayed one
		if ((displayedIndex != NO_DISPLAYED_INDEX) && baseImg != -1 && baseImg != displayedIndex) {
			Boolean bCached = (Boolean) m_bIscached.get(new Integer(baseImg));
			if (bCached == null || !bCached.booleanValue())
				bringBkgImg(baseImg, bImageType, displayedIndex);
		}
    }

    //------------------------------------------------------
    synchronized void waitIfNotStarted() {
        // Callers hold this monitor, so wait() releases it until startMgr calls notifyAll.
        if (!m_bStarted) {
            try {
                TDebugOut.println(2, "wait for BookmarkMgr to be started");
                wait();
                TDebugOut.println(2, "waitIfNotStarted() - after wait");
            }
            catch (InterruptedException e) { /* not too important */ }
        }
    }

    //------------------------------------------------------
    synchronized public boolean isBusyLoading() {
        waitIfNotStarted();
        boolean retVal = false;
        // Besides answering, this detects completion: a finished slide resets
        // m_currentLoadingSlide to NO_SLIDE, and when m_bRecording is set its image is dismissed
        // from the file object.
        if (m_currentLoadingSlide != NO_SLIDE) {
            if ((m_bgFile != null) && m_bgFile.isImageLoading(m_currentLoadingSlide)) {
                retVal = true;
            }
            else {
                TDebugOut.println(3, "BackgroundMgr - slide " + m_currentLoadingSlide + " finished loading");
				if (m_bRecording) m_bgFile.dismissImage(m_currentLoadingSlide);
                m_currentLoadingSlide = NO_SLIDE;
            }
        }

        return retVal;
    }

    //-----------------------------------------------
    public BackgroundMgr(Applet parent, TWebGlobals i_globals, Rectangle imageRect) {
        super(parent);

        m_parent        = parent;
        // Taken from the globals' playback flag; it disables avoidCache and changes completion and
        // capture handling.
        m_bRecording  = i_globals.isPlayBack();
        m_bStarted  = false;

        if (imageRect != null) {
            m_img_w = imageRect.width;
            m_img_h = imageRect.height;
        }

        m_globals = i_globals;
    }

    //-----------------------------------------------
    private Image getCurrentImg() {
        // The image currently shown on the canvas held by the globals.
        return m_globals.getSCCanvas().getCurrentImg();
    }


    //-----------------------------------------------
    public Image getBkgImg(int slide, int bImageType, int displayedIndex) throws InterruptedException {
        waitIfNotStarted();
        Graphics g=null;

        // An unrelated uncached load is dropped so this synchronous fetch is not competing with
        // it; a load of the same slide is left running.
        if (isBusyLoading() && (m_currentLoadingSlide != slide) && !isCached(slide)) {
            TDebugOut.println(3, "BackgroundMgr::getBkgImg: abort loading " + m_currentLoadingSlide );
            dismissCurrentLoading();
        }

        // A null result is logged and leaves the cached flag unchanged, and the method then
        // returns null.
        Image img = m_bgFile.getBkgImg(slide, bImageType, avoidCache(slide,bImageType));
        if (img == null) {
            TDebugOut.println(2, "BackgroundMgr: Failed to get slide " + slide + " (type " + bImageType + ")");
        }
        else {
            m_bIscached.put(new Integer(slide), new Boolean(true));
        }

		// Example: slide 7 is a diff on base 2 and slide 4 is displayed, so slide 2 is fetched
		// recursively and slide 7 is drawn over it; if the base were 4, a blank canvas gets the
		// current screen image first and then slide 7.
		int baseImg = -1;
		if (m_ImgDiffFile!=null)
			baseImg = m_ImgDiffFile.getBaseImgNum(slide);

		Image fromImg = null;
		if (img != null) { // use the diff file
			if ((baseImg != -1) && baseImg != displayedIndex) {
				fromImg = getBkgImg(baseImg, bImageType, displayedIndex);
				if (fromImg != null) {
					TImgUtil.loadImage(fromImg, m_parent);
					fromImg.getGraphics().drawImage(img, 0, 0, null);
					img = fromImg;
				}
			} else { // base file, needs to be created
				// Taken when there is no base (-1) or the base is the displayed slide; a blank
				// canvas is used so the returned image never aliases the fetched one.
				Image baseImage = m_parent.createImage(m_img_w, m_img_h); 
				TImgUtil.loadImage(baseImage, m_parent);
				g = baseImage.getGraphics();
				if ( (baseImg == displayedIndex) && (baseImg != -1) && (getCurrentImg() != null))
					g.drawImage(getCurrentImg(),0,0,null);
				g.drawImage(img,0,0,null);
				img = baseImage;
			}
		}
        return img;
    }

    //-----------------------------------------------
    public boolean isSlidesPrefetchRunning() {
        // The field is non-null from thread creation until the thread clears it on exit.
        if (m_slidePrefetchThread == null) {
            return false;
        }

        return true;
    }

    //-----------------------------------------------
    public void abortAll(boolean dismiss) {
        TDebugOut.println(3, "BackgroundMgr::abortAll ");

        // Not synchronized, so it can be called while a synchronized fetch is running; the flag
        // only takes effect at the loop's next check.
        m_bAbortAll = true;
        if (dismiss) {
            dismissCurrentLoading();
        }
    }

    synchronized public void bringMultipleImages(final Vector vec) {
        waitIfNotStarted();
        m_bAbortAll = false;

        // Slides are fetched strictly in vector order, one at a time; a later call replaces the
        // field with a new thread without stopping the old one.
        m_slidePrefetchThread = new Thread("Slides prefetch") {

            public void run() {
                int numElements = vec.size();
                TDebugOut.println(3, "bringMultipleImages thread started, # of slides = " + numElements);

                synchronized (this) {
                    for (int i = 0; i < numElements; i++) {
                        ActiveStatus active = (ActiveStatus)vec.elementAt(i);
                        int slide = (int) active.backgroundIndex;
                        TDebugOut.println(4, "bringMultipleImages: vec["+i+"]="+slide);

                        // If slide already cached - don't worry
                        if (isCached(slide)) {
                            TDebugOut.println(4, "bringMultipleImages: slide " + slide + " already cached");
                            continue;
                        }

                        // Waits out any load started elsewhere before asking for the next slide.
                        waitWhileBusy(300);
                        synchronized (BackgroundMgr.this) {
                            // The abort flag is checked under the manager lock so stopMgr cannot
                            // slip in between the check and the request.
                            if (m_bAbortAll) {
                                TDebugOut.println(3, "bringMultipleImages: ABORTING thread");
                                break;
                            }


                            bringBkgImg(slide, active.imageType());
                        }

                        // Waits for this slide to finish before moving on, so the next request
                        // does not dismiss it.
                        waitWhileBusy(300);
                    }
                }

                TDebugOut.println(3, "bringMultipleImages thread exiting");
                synchronized (BackgroundMgr.this) {
                    // Clears the field only if no newer prefetch thread has replaced this one.
                    if (m_slidePrefetchThread == this) m_slidePrefetchThread = null;
                }
            }
        };

        m_slidePrefetchThread.start();
    }

	// true whenever we are not recording, and we might have to extract multiple jpgs from a single concatenated JPG file.
	private boolean avoidCache(int slide, int bImageType) {
		// Example for the live JPG state: the first uncached type-1 slide, say 5, is remembered
		// and returns true, as do later calls for 5; a second uncached type-1 slide switches the
		// state to LOADED_NEW_NON_JPG, and from then on every call returns false.
		if ((m_bRecording == true) || (TWebUtil.isMRJ() == true)) return false;

		if (m_nNewLiveJpg == LOADED_NEW_NON_JPG) return false;

		if (m_nNewLiveJpg == slide) return true;  // 1st preload the first slide

		// Cached slides never change the state.
		if (!isCached(slide)) {                    // and only than other slides
			if (bImageType == 1) // livejpg
				m_nNewLiveJpg = (m_nNewLiveJpg == NEW_LIVE_JPG_NOT_SET) ? slide : LOADED_NEW_NON_JPG;

			if (m_nNewLiveJpg == slide)
				return true;
		}
		return false;
	}

    //-----------------------------------------------
    public void run() {
    }

    //-----------------------------------------------
    synchronized public void preFetchBackground(ActiveStatus active) {

        waitIfNotStarted();
        int slide = 0;
        if (active == null) {
            TDebugOut.println(1, "preFetchBackground() - ERROR: cannot prefetch");
            return;
        }

        slide = active.backgroundIndex;

        // Check if background is cached 
        Boolean bCached = (Boolean) m_bIscached.get(new Integer(slide));
        // Already requested or loaded slides are skipped; dismissCurrentLoading resets the flag so
        // an aborted slide can be prefetched again.
        if (bCached != null && bCached.booleanValue()) {
            TDebugOut.println(3, "preFetchBackground: BG " + slide + " is already cached - no need to PREFETCH");
            return;
        }

        Boolean isCapture;
        // The stored capture flag is used only when not recording; the ActiveStatus capture flag
        // applies always and is remembered for later calls.
        if ((!m_bRecording &&
            (((isCapture = (Boolean) m_bIsCapture.get(new Integer(slide))) != null) && (isCapture.booleanValue()))) ||
            (active.isCapture())) {
            TDebugOut.println(3, "preFetchBackground: BG " + slide + " is a capture - no need to PREFETCH");
            m_bIsCapture.put(new Integer(slide), new Boolean(true));
            return;
        }

        TDebugOut.println(3, "BackgroundMgr - going to PREFETCH BG " + slide);

        // The two-argument form is used, so base images of diff slides are not prefetched here.
        bringBkgImg(slide, active.imageType());
    }


    synchronized public boolean isCached(int slide) {
        waitIfNotStarted();

        // Covers the gap after bringBkgImg marks the slide cached while its data is still
        // arriving.
        if (isBusyLoading() && (slide == m_currentLoadingSlide))
            return false;

        Boolean bCached = (Boolean) m_bIscached.get(new Integer(slide));
        if ((bCached != null) && (bCached.booleanValue() == true)) {
            return true;
        }

        return false;
    }

    //-----------------------------------------------
    synchronized public void dismissCurrentLoading() {
        waitIfNotStarted();

        if (isBusyLoading()) {
            TDebugOut.println(2, "BackgroundMgr::dismissCurrentLoading() - " + m_currentLoadingSlide);
            m_bgFile.dismissImage(m_currentLoadingSlide);
            // Marked uncached so a later prefetch or isCached call treats the slide as missing.
            m_bIscached.put(new Integer(m_currentLoadingSlide), new Boolean(false));
            m_currentLoadingSlide = NO_SLIDE;
        }
    }

    //-----------------------------------------------
    synchronized public void startMgr(String name) {
        super.startMgr(name);

        // The file object and diff file are set before m_bStarted so released waiters never see
        // them unset.
        m_bgFile = new BackgroundFile(m_parent, m_globals.getCurTarget());
        m_ImgDiffFile = m_globals.GetImgDiffFile();

        m_currentLoadingSlide = NO_SLIDE;

        // Reset all flags
        for (int i = 0; i < 256; i++) {
            // Flags are reset for slides 0 to 255 only; higher slide numbers start with no entry,
            // which every lookup treats as false.
            m_bIscached.put(new Integer(i), new Boolean(false));
            m_bIsCapture.put(new Integer(i), new Boolean(false));
        }

        // Releases every thread blocked in waitIfNotStarted.
        m_bStarted = true;
        notifyAll();
    }

    //-----------------------------------------------
    public void stopMgr() {
        // The abort flag goes first so the prefetch loop stops at its next check; the interrupt
        // cuts short its 300 ms sleep.
        abortAll(true);
        if (m_slidePrefetchThread != null) {
            m_slidePrefetchThread.interrupt();
        }
        super.stopMgr();
        m_cpu = null;
        // The final dismissal and the clearing of the file object happen under the lock so no
        // synchronized fetch is running in between.
        synchronized (this) {
            dismissCurrentLoading();
            m_bgFile = null;
        }
    }
}
