/*
 * Loads AWT images from JAR resources or URLs, decoding PNG bytes with PngImage whenever TWebUtil
 * reports the VM lacks PNG support, and tests whether images exist by fully loading them through a
 * MediaTracker. TGetImage takes the resource route and the URL-taking getImage the network route,
 * which on MRJ with caching reads PNG bytes through getPngFromBuf and its static per-URL buffer
 * table. DoesImageExist by name resolves the name and calls the URL check, DoesAnyImageExist tries
 * it over a list of extensions, and FindImageWithHighestIndex binary-searches numbered names with
 * it. The URL loaders and the URL check return null or false at once when TWebUtil.m_bExit is
 * true.
 */
package com.zentefen.web002.WebUtil;

import com.zentefen.web002.png.PngImage;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;

public class TImgUtil {

     /**
      * Maps a URL to the ByteArrayOutputStream holding that file's bytes; this class only adds
      * entries, so each URL is downloaded once and later decodes come from memory.
      */
     static Hashtable m_PngBufs = new Hashtable();
     
    public TImgUtil() {
    }

    public static Image TGetImage(Component parent, String sImg) {
        if (sImg == null || parent == null) {
            return null;
        }
        
        Image img = null;
        
        // Any name containing '.png', not only ending in it, goes the PNG way; loadImage then
        // blocks until img has finished loading.
        if (sImg.indexOf(".png") != -1) {
            img = getPngImage(parent, sImg);
        } else {
            img = getImage(parent, sImg);
        }
        if (img != null) {
            loadImage(img, parent);
        }


        return img;
    }
    public static boolean DoesImageExist(URL imgCodeBase, Applet app) {
        boolean ret = false;
        
        if(TWebUtil.m_bExit==true) return ret;
        
        if (app == null)
		{
			return ret;
		}
			
        
        if (imgCodeBase != null)
        {
            try
            {
                // file exists, but may be corrupt, so try it out, to be sure...
                Image test = null;

                //Check if the browser supports .png files. If yes, no need to proces this any further
                //Otherwise, we'll take the bytes and create a PNG image, and create an Image from the PngImage
                if (!imgCodeBase.toString().endsWith(BackgroundFile.EXT_DOT_PNG_FILE) || TWebUtil.VMSupportsPNG())
                {
                    test = app.getImage(imgCodeBase);
                }
                else
                {
                    //PNG image, and the browser does not support it, so try the bytes
                     URLConnection conn = null;
                     InputStream is = null;
                     BufferedInputStream bis = null;
                    
                    try
                    {
                         conn = imgCodeBase.openConnection();
                        conn.setUseCaches(true);
                        is = conn.getInputStream();
                        bis = new BufferedInputStream(is, 0x1000);
                        PngImage pngImg = new PngImage(bis);
                        pngImg.getEverything();
                        test = Toolkit.getDefaultToolkit().createImage(pngImg);
                        
                        bis.close();
                        is.close();
                    }catch (Exception e)
                    {
                        // Any failure while fetching or decoding the PNG counts as a missing
                        // image.
                        try { if (is != null) is.close(); } catch (IOException ioe) { }
                        return false;
                    }
                    

                }
                
    		
                if(test != null) {
                    // An image counts as existing only if it loads without error; waitForID blocks
                    // until loading ends, and a failed image is flushed to release its data.
                    MediaTracker mediaTracker = new MediaTracker(app);
                    mediaTracker.addImage(test, 0);
                    mediaTracker.waitForID(0);
                    ret = !mediaTracker.isErrorID(0);
                    mediaTracker.removeImage(test);
                    if(ret==false)
                        test.flush();
                }
            }
            catch(InterruptedException ie)
            {
                TDebugOut.println(TDebugOut.WARNING, "DoesImageExist: InterruptedException " + ie);
                ret = false;
            }
        }
        return ret;
    }

    public static boolean DoesImageExist(URL imgCodeBase, String sImgName, Applet app) {
        boolean ret = false;

        if(app==null || imgCodeBase==null || sImgName==null || sImgName.length()<=0) {
            return ret;
        }

        try {
            // The name resolves against the base, so a relative name lands in the base URL's
            // directory; a malformed result counts as missing.
            URL imgUrl = new URL(imgCodeBase, sImgName);
            ret = DoesImageExist(imgUrl, app);
        } catch (MalformedURLException iae) {
            TDebugOut.println( TDebugOut.WARNING, "DoesImageExist: exception " + iae);
            ret = false;
        }
        return ret;
    }

    static Image getPngFromBuf(URL url) {
        Image img = null;
        
        if (url == null) return img;
        if(TWebUtil.m_bExit==true) return img;
        
        try {
            // On a miss the whole stream is copied into memory and stored before decoding; if the
            // download throws, nothing is stored and the next call tries again.
            ByteArrayOutputStream bais = (ByteArrayOutputStream)m_PngBufs.get(url);
            if (bais == null) {
                URLConnection conn = null;
                InputStream is = null;
                BufferedInputStream bis = null;
    		
                conn = url.openConnection();
                conn.setUseCaches(false);
                is = conn.getInputStream();
                try {
                bis = new BufferedInputStream(is, 0x1000);
                bais = new ByteArrayOutputStream();
                if (bis != null) {
                    int value;
                    while((value = bis.read()) >= 0 ) bais.write(value);
                    bis.close();
                }
                } finally {
                    is.close();
                }
                m_PngBufs.put(url, bais);
            }
		
            // Each call decodes a fresh copy of the stored bytes into a new Image; any exception
            // yields null.
            ByteArrayInputStream bin = new ByteArrayInputStream(bais.toByteArray());
            PngImage pngImg = new PngImage(bin);
            pngImg.getEverything();
            img = Toolkit.getDefaultToolkit().createImage(pngImg);
        } catch (Exception e) {
            img = null;
        }
        return img;
    }

    public static Image getPngImage(Component src, String imgName) {
        Image img = null;
        
        if (TWebUtil.VMSupportsPNG())
            img = getImage(src, imgName);
        else {
            // decode the PNG resource ourselves when the VM can't
            InputStream is = src.getClass().getResourceAsStream(imgName);
            PngImage pngImg = new PngImage(is);
            img  = src.createImage(pngImg);
        }

        return img;
    }

	public static Image loadImage(Image img, Component comp) {
		if (img != null) {
			// Blocks until the image has loaded; a load error turns the result into null, while an
			// interruption leaves img unchanged and only logs.
			MediaTracker mt = new MediaTracker(comp);
			mt.addImage(img, 0);
			try {
				mt.waitForAll();
				if (mt.isErrorAny()) {
					img = null;
				}
			} catch ( InterruptedException ie){
				TDebugOut.println( TDebugOut.ERROR, "InterruptedException in loadImage." );
			}
		}
		// Logged at ERROR whenever the result is null, whether img was null on entry or failed to
		// load.
		if (img == null) TDebugOut.println( TDebugOut.ERROR, "Cannot get image.");
		return img;
	}

    public static Image getImage(URL imgCodeBase, String imageName, boolean useCache, Applet parent) {
        Image img = null;           
        
        if(TWebUtil.m_bExit==true) return img;
        
        try {
		URL imageURL = new URL(imgCodeBase, imageName);

        // Outside playback mode with server type 1, the URL is rewritten through
        // ASPUtils.getFileUrl; on MRJ, a file that ASPUtils.fileExists does not report as existing
        // returns null first.
        if (!TWebUtil.GetPlaybackMode() && (TWebUtil.getServerType() == 1)){
            if(TWebUtil.isMRJ()) {
                int nResponse = ASPUtils.fileExists(imageURL.toString(), imageURL.getHost(),
                    imageURL.getPort(), null);
                if (nResponse != ASPUtils.FILE_EXISTS_RET_EXIST) {
                    return null;
                }
            }

            imageURL = ASPUtils.getFileUrl(imageURL.toString(), imageURL.getHost(), imageURL.getProtocol(),
                        imageURL.getPort());
        }
    		
		// PNG on a VM without PNG support: MRJ with caching decodes from the in-memory buffer;
		// every other case downloads and decodes anew, passing useCache to the connection.
		if (imageName.endsWith(BackgroundFile.EXT_DOT_PNG_FILE) &&!TWebUtil.VMSupportsPNG())  {
			if (imageURL != null) {
                if (TWebUtil.isMRJ() && useCache) {
                    img = getPngFromBuf(imageURL);
                } else {
					URLConnection conn = null;
					InputStream is = null;
					BufferedInputStream bis = null;
		
					conn = imageURL.openConnection();
					conn.setUseCaches(useCache);
					is = conn.getInputStream();
					try {
					bis = new BufferedInputStream(is, 0x1000);
					PngImage pngImg = new PngImage(bis);
					pngImg.getEverything();
					img = Toolkit.getDefaultToolkit().createImage(pngImg);
					bis.close();
					} finally {
						is.close();
					}
                }
				
			}
		}
		else {

            // Without caching, the bytes are read over a connection with caching off and turned
            // into an image; with caching the applet's getImage loads from the original base and
            // name, not from a rewritten URL.
            if (useCache == false) {
                InputStream is = null;
				URLConnection conn = imageURL.openConnection();
				conn.setUseCaches(useCache);
				is = conn.getInputStream();
                try {
                int value;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                if (is != null) {
                    while((value = is.read()) >= 0 ) baos.write(value);
                } else {
                    return null;
                }
                img = Toolkit.getDefaultToolkit().createImage(baos.toByteArray());
                } finally {
                    if (is != null) is.close();
                }
            } else {
                img = parent.getImage( imgCodeBase, imageName );
            }
		}
        } catch (Exception e) {
            // Any exception, such as a malformed URL, an I/O failure or a null parent, gives null.
            img = null;
        }
		
		return img;
	}

    public static Image getImage(Component src, String imgName) {
        Image img = null;

        if(src==null||imgName==null||imgName.length()==0) return null;

        try {
            // Lookup is relative to src's class, so a name without a leading slash is found in
            // that class's package.
            InputStream is = src.getClass().getResourceAsStream(imgName);
            if (imgName.endsWith(BackgroundFile.EXT_DOT_PNG_FILE) && !TWebUtil.VMSupportsPNG())
            {
                if( is != null)
                {
                    PngImage pngImg = new PngImage(is);
                    pngImg.getEverything();
                    img = Toolkit.getDefaultToolkit().createImage(pngImg);
                    is.close();
                    return img;
                }
            }
            else
            {
                if (is != null)
                {
                    int value;
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    while((value = is.read()) >= 0 ) baos.write(value);
                    is.close();
                    return Toolkit.getDefaultToolkit().createImage(baos.toByteArray());
                }
            }
        } catch (IOException ioe) {
        }

        // A missing resource or an IOException ends here, logged at ERROR.
        TDebugOut.println(TDebugOut.ERROR, "Error at loading JAR image " + imgName);
        return null;
    }

    public static String DoesAnyImageExist(URL imgCodeBase, String sPrefix, String[] arrExtensions, Applet app) {
        String sRet = null;
        
        if(app==null) return sRet;

        // With no extension list the prefix itself is checked as a full name.
        if(arrExtensions==null) {
            return DoesImageExist(imgCodeBase, sPrefix, app)?sPrefix:null;
        }

        if(imgCodeBase==null||sPrefix==null||sPrefix.length()<=0) {
            return sRet;
        }

        sRet = null;
        for (int ext=0; ext<arrExtensions.length; ext++) {
            String sImg = sPrefix;

            // A null or empty entry tests the bare prefix; the first name that exists wins, so
            // list order sets priority: prefix 'slide3' with {'png','jpg'} tries 'slide3.png' then
            // 'slide3.jpg'.
            if (arrExtensions[ext]!=null && arrExtensions[ext].length()>0) {
                sImg += "." + arrExtensions[ext];
            }

            if (DoesImageExist(imgCodeBase, sImg, app)) {
                sRet = sImg;
                return sRet;
            }
        }
        return sRet;
    }

    public static String FindImageWithHighestIndex(URL imgCodeBase, String sPrefix,
                                                   String[] arrExtensions, int iMinIndex,
                                                   int iMaxIndex, Applet app) {
        String sRet = null;
        
        if(imgCodeBase==null||app==null) return sRet;

        String sImgName = "";
        if (sPrefix!=null) {
            sImgName = sPrefix;
        }
        // The search is right only when existing indexes run unbroken from iMinIndex up with none
        // above; iMinIndex itself is checked only by the final lookup unless a probe lands on it.
        int low = iMinIndex;
        int high = iMaxIndex;
        int mid = high;
        // Example for indexes 1 to 10 with images 1 to 6: probes 10 (no), 5 (yes), 7 (no), 6
        // (yes); low 6 and high 7 are then adjacent, so the name for 6 is returned with its
        // extension.
        do {
            String sImg = DoesAnyImageExist(imgCodeBase, sImgName + mid, arrExtensions, app);
            if (sImg!=null && sImg.length()>0) {
                // slide mid exists
                low = mid;
            } else {
                // slide mid doesn't exist:
                high = mid;
            }
            mid = (high+low)/2;
            
        } while( high>low+1 ); /* do this until low and high are adjacent */
        // at this point low is the highest index found; if there is no slide
        // at the lowest index either, the lookup below returns null
        sRet = DoesAnyImageExist(imgCodeBase, sImgName + low, arrExtensions, app);

        return sRet;
    }
}
