/*
 * Caches slide background images keyed by absolute slide index, and uses the same number as the
 * MediaTracker id. bringBkgImage starts an asynchronous load and stores the Image. getBkgImg makes
 * sure the image was requested, blocks until the tracker finishes it, and then removes it from
 * both the cache and the tracker, so each load is handed out once. dismissImage discards a cached
 * image without waiting. The slides directory URL is fixed at construction.
 */
package com.zentefen.web002.WebUtil;

import java.applet.Applet;
import java.awt.Image;
import java.awt.MediaTracker;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

// Provides access to the background images.
// loads, stores and provides BKG' images

public class BackgroundFile{
  /**
   * File names are this prefix plus the index plus an extension; for example, slide 12 in format 1
   * is Slide12.jpg.
   */
  public static final String BACKGROUND_NAME = "Slide";
  public static final String EXT_GIF = "gif";
  public static final String EXT_JPG   = "jpg";
  public static final String EXT_PNG   = "png";
  public static final String EXT_DOT_GIF_FILE = "." + EXT_GIF;
  public static final String EXT_DOT_JPG_FILE = "." + EXT_JPG;
  public static final String EXT_DOT_PNG_FILE = "." + EXT_PNG;
  /**
   * The shown code uses this only as the Hashtable's initial capacity, not as a limit.
   */
  public static final int MAX_NUM_SLIDES = 256; // the maximum number of slides
  /**
   * Once getImage detects editor mode, this becomes false for the rest of the object's life.
   */
  boolean UseCache = true;
  URL m_slidesURL;
  Applet m_parentApplet;
  MediaTracker m_tracker;
  // data structure to save all the loaded images
  Hashtable m_images = new Hashtable(MAX_NUM_SLIDES);

  public BackgroundFile(Applet parentApplet, TargetViews.TargetContainer tc){
    m_parentApplet = parentApplet;
    try{
      m_slidesURL = TWebUtil.getCurSlidesDir(m_parentApplet.getCodeBase(), tc);
    }catch (MalformedURLException e){
      // A bad slides URL aborts construction with an unchecked exception.
      throw new ZentefenRuntimeException("BackgroundFile: Cannot construct SLIDES directory URL");
    }
    m_tracker = new MediaTracker(m_parentApplet);
  }

  /**
   * Format 0 maps to gif, 1 to jpg, and any other value to png.
   */
  public boolean bringBkgImage(int slideIndex, int slideFormat, boolean bUseFullImage){
    String fileName = getBackgroundNameFromIndex(slideIndex, slideFormat);
    return bringBkgImage(slideIndex, fileName, bUseFullImage);
  }

  /**
   * Synchronized so that concurrent requests do not add the same image twice. Negative indexes
   * fold through Math.abs, so -5 and 5 share one cache slot and tracker id.
   */
  synchronized boolean bringBkgImage(int slideIndex, String fileName, boolean bUseFullImage){
    slideIndex = Math.abs(slideIndex);
    Integer reqestedIndex = new Integer(slideIndex);
    // search this in the cache
    if (m_images.containsKey( reqestedIndex) && m_images.get( reqestedIndex) != null){
      // already in the cache
      TDebugOut.println(3,"BackgroundFile::bringBkgImage() - image "+fileName+" already in cache");
      return true;
    }else {
      // bring it
      boolean bRC = false;

      Image bkg_image = getImage(m_slidesURL, fileName, bUseFullImage);

      // When no Image object is returned, nothing is cached and the method reports false.
      if (bkg_image == null){
        TDebugOut.println(1, "BackgroundFile::bringBkgImage() - Error in getting background image "+fileName);
      }else{
        m_tracker.addImage(bkg_image, slideIndex);
        m_images.put( reqestedIndex, bkg_image);
        // start loading the image
        m_tracker.checkID(slideIndex, true);
        bRC = true;
      }// else
      return bRC;
    }// else
  }// bringBkgImage

  // first we check if the required image is already in the cache.
  // if not, we will bring it, then wait until it is loaded
  public Image getBkgImg(int slideIndex, int slideFormat, boolean bUseFullImage) throws InterruptedException{

    int trackerId = Math.abs(slideIndex);
    Integer reqestedIndex = new Integer(trackerId);
    // search this in the cache
    if (!m_images.containsKey( reqestedIndex) || m_images.get( reqestedIndex) == null){
      // bring it
      TDebugOut.println(3,"BackgroundFile::getBkgImg() - going to bring  "+slideIndex);
      // Passes the raw index; bringBkgImage applies Math.abs itself.
      if (!bringBkgImage(slideIndex, slideFormat, bUseFullImage))
        return null;
    }

    // checkID with load=true returns true once loading completes, aborts or errors. An interrupt
    // is logged and rethrown, leaving the image in both the cache and the tracker.
    while (!m_tracker.checkID(trackerId, true)){
      try{
        TDebugOut.println(3,"BackgroundFile::getBkgImg() - Waiting for slide "+slideIndex+" to finish loading");
        m_tracker.waitForID(trackerId);
      }catch (InterruptedException e){
        TDebugOut.println(2,"BackgroundFile::getBkgImg(): InterruptedException while waiting for BG");
        throw e;
      }
    }

    Image bkg_image = (Image) m_images.get(  reqestedIndex);
    TDebugOut.println(3,"BackgroundFile::getBkgImg() - DISMISS BG " + slideIndex);
    // Removed whether or not loading succeeded, so the caller owns the result and a later request
    // loads it again.
    m_images.remove( reqestedIndex);
    // disposing of the results of this slide
    if(m_tracker.isErrorID(trackerId)){
      m_tracker.removeImage(bkg_image);
      TDebugOut.println(2,"BackgroundFile::getBkgImg() - failed to load slide "+slideIndex + " (type=" + slideFormat + ")");
      bkg_image = null;
    }else
      m_tracker.removeImage(bkg_image);
    return bkg_image;
  }// getBkgImg
  
  public static String getBackgroundNameFromIndex(int slideIndex, int slideFormat)
  {    
    String sEXT_DOT_FILE;
    switch ( slideFormat ) {
        case 0:
            sEXT_DOT_FILE = BackgroundFile.EXT_DOT_GIF_FILE;
            break;
        case 1:
            sEXT_DOT_FILE = BackgroundFile.EXT_DOT_JPG_FILE;
            break;
        default:
            sEXT_DOT_FILE = BackgroundFile.EXT_DOT_PNG_FILE;
    }//switch    
    
    String sRet = BACKGROUND_NAME + slideIndex + sEXT_DOT_FILE;
    return sRet;
  }
  Image getImage(URL mediaDirURL, String fileName, boolean bUseFullImage){
    if ( TWebUtil.IsEditor() )
    {
        UseCache = false;
    }
    // The cached variant is requested only when caching is on and a full image was not asked for.
    boolean ul = UseCache && (!bUseFullImage);
    return TImgUtil.getImage(mediaDirURL, fileName,
                                                ul,
                                                m_parentApplet);
  }

  public void dismissImage(int slideIndex){
    // Math.abs gives the same slot that bringBkgImage stored it under.
    Integer reqestedIndex = new Integer(Math.abs(slideIndex));
    // Absent slots and null entries are silently ignored.
    if (! m_images.containsKey( reqestedIndex)){
      return;
    }
    Image bkg_image = (Image) m_images.get(  reqestedIndex);
    if (bkg_image != null){
      m_tracker.removeImage(bkg_image);
      m_images.remove( reqestedIndex);
      TDebugOut.println(3,"BackgroundFile::dismissImage() - slide "+slideIndex+" dismissed");
    }
  }

  public boolean isImageLoading(int slideIndex) {
    // Does not start loading. An id with no tracked images counts as finished, so an unknown slide
    // reports false.
    if (m_tracker.checkID(slideIndex)==true)
      return false;
    else
      return true;
  }

}// class BackgroundFile
