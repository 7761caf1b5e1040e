/*
 * Builds stream file names and URLs, opens the files, and decodes SC payloads into a
 * PalettizedPixelArray. mergeFile is the decoding entry point: an empty-image SC clears pixels and
 * rectangles, and any other type goes through getSCData. getSCData reads a length-prefixed RLE
 * block, the annotation rectangles and, for animated SCs, an extra block, then paints the RLE
 * bytes into the pixels with the shared palette. openFile and fileExists build names such as
 * SC12.rle from a type prefix, a stream number and an extension read once from a session
 * parameter.
 */
package com.zentefen.web002.WebUtil;

import java.applet.Applet;
import java.awt.Rectangle;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class RleFile {
	public static final int SC_TYPE  = 1;
	public static final int KEY_TYPE = 2;
	public static final int MINI_KEY_TYPE = 3;
    public static final String SC_PREFIX = "SC";
    public static final String KEY_PREFIX = "Key";	
    public static final String MINI_KEY_PREFIX = "MKey";	
	
	// SC Types
	public static final int CAPSTREAMTYPE_NONE			= 0;
	public static final int CAPSTREAMTYPE_DELTAIMAGE    = 1;
	public static final int CAPSTREAMTYPE_FULLIMAGE		= 2;
	public static final int CAPSTREAMTYPE_EMPTYIMAGE	= 3;
	public static final int CAPSTREAMTYPE_STATIONINFO   = 4;
	public static final int CAPSTREAMTYPE_ANIMATED      = 5;

    private URL m_baseURL = null;
    private Applet m_applet = null;
    
    /**
     * Cached on the first SCFileExtension call, defaulting to rle; later calls ignore their applet
     * argument.
     */
    private static String m_SCFileExt = null;

    /**
     * Applied to every connection that openFile opens.
     */
    private static boolean SetUseCaches = true;
    public static void setUseCaches(boolean bUseCaches)
    {
    	SetUseCaches = bUseCaches;
    }
    
    
	/**
	 * A count precedes the rectangles; each is stored as corners x1,y1,x2,y2 and turned into
	 * position and size, and because setRect keeps one rectangle, the last one read wins.
	 */
	private static void ReadRectData(SCInputStream his, PalettizedPixelArray imagePixels) throws IOException
	{
		int x1,x2,y1,y2;

		int numRects = his.readTInt();

		for (int i=0; i<numRects; i++)
		{
			x1 = his.readTInt();
			y1 = his.readTInt();
			x2 = his.readTInt();
			y2 = his.readTInt();

			imagePixels.setRect(new Rectangle(x1,y1,x2-x1,y2-y1));
		}
	}

	/**
	 * Returns an ASPUtils status. Only http code bases are checked against the server; any other
	 * protocol is reported as existing without a check. On failure, slot 0 of ppszRealFileURL is
	 * set to null.
	 */
	public static int fileExists(Applet applet, URL baseURL, int nStreamingNum, int nFileType, String[] ppszRealFileURL)
	{
		if (applet == null || applet.getCodeBase() == null) {
			if (ppszRealFileURL != null) {
				ppszRealFileURL[0] = null;
			}
			return ASPUtils.FILE_EXISTS_RET_FAIL;
		}
		
		String fileURL;
		try {
			fileURL = new URL(baseURL, constructFileName(applet, nStreamingNum, nFileType)).toString();
		} catch(MalformedURLException e) {
			if (ppszRealFileURL != null) {
				ppszRealFileURL[0] = null;
			}
			return ASPUtils.FILE_EXISTS_RET_FAIL;
		}
		 
		String host = applet.getCodeBase().getHost();
		int port = applet.getCodeBase().getPort();
		if (applet.getCodeBase().getProtocol().equalsIgnoreCase("http")) {
			return ASPUtils.fileExists(fileURL, host, port, ppszRealFileURL);
		} 
		
		return ASPUtils.FILE_EXISTS_RET_EXIST;
	}
	
    /** utility function */    
    private static int byteToUnsignedInt(byte b) {
        return b & 0xff;
    }

	public RleFile(URL theURL, Applet applet ) 
	{
		m_baseURL = theURL;
		m_applet = applet;
	}

	/**
	 * A length of zero or less gives null; after an EOF or IO error the buffer is still returned,
	 * with unread bytes left zero, so callers decode partial data.
	 */
	public static byte[] readFully(SCInputStream in, int  rleLen) throws IOException {
		if (rleLen <=0 ) {
	        TDebugOut.println(2 , "RleFile:readFully -  no SC data available"); 
			return null;
		}
		byte[] bytes = new byte[rleLen];
		try {
			in.readFully(bytes,0,rleLen);
		} catch(NullPointerException e){ 
			TDebugOut.println(1 , "RleFile:readFully NullPointerException (rleLen="+rleLen+")");
			e.printStackTrace();
		}
		catch (EOFException e) {
            /* ignore */
		}catch (IOException e) {
			TDebugOut.println(1 , "RleFile:readFully IOException when reading SC file " + e + " - IGNORING");
			TDebugOut.println(1 , "rleLen=" + rleLen);
			in.debugPrintInflatedStream();
		}
		return bytes;
	}

	public static int getSCData (SCInputStream in, PalettizedPixelArray imagePixels) 
	{
		byte[] rleData = null;

        try
        {       
			// get the amount of rle data
			int rleLen = in.readTInt();
			rleData = readFully(in,rleLen);

			if (rleData == null) return -1;
			ReadRectData(in, imagePixels);

			int nDummyFrames = 0;
			// Animated SCs carry a short block size and a dummy frame count. The size includes
			// these two shorts, so the remaining ppt-4 bytes are read and dropped.
			if (in.getSCtype() == CAPSTREAMTYPE_ANIMATED)
			{
				short ppt = in.readTShort();
				nDummyFrames = in.readTShort();

				if (ppt-4 > 0)
				{
					byte dataOut[] = new byte[ppt-4];
					in.readFully(dataOut, 0, dataOut.length);
				}
			}
			
			decodeRleData( rleData, rleData.length, imagePixels, imagePixels.getPallet());

			// Returns the dummy frame count, 0 for types other than animated, or -1 when no RLE
			// data was read or a read failed.
			return nDummyFrames;
		}
        catch(EOFException e) 
        {
			TDebugOut.println(1 , "RleFile:getRleData EOF reached in SC file");
		}
        catch (IOException e) 
        {
			TDebugOut.println(1 , "RleFile:getRleData IOException when reading SC file " + e);
        }
		
		return -1; 
	}

	
	public static int mergeFile(SCInputStream in, PalettizedPixelArray imagePixels)
	{
		// A pixel array of zero size has no target area, so decoding is refused with a runtime
		// exception.
		if (imagePixels.width() == 0 || imagePixels.height() ==0)
		{
			throw new ZentefenRuntimeException("RleFile:mergeFile RleFile class not initialized"); 
		}
		
		int nDummyFrames = 0;

		// Handle Empty SC
		if (in.getSCtype() == CAPSTREAMTYPE_EMPTYIMAGE){
			TDebugOut.println(3 , "RleFile:mergeFile clear all annotations");
			clearAnnotations(imagePixels);
		}
		else {
			nDummyFrames = getSCData(in, imagePixels);
		}

		return nDummyFrames;
	}

	private static void clearAnnotations(PalettizedPixelArray annotationsImg)
	{
		TDebugOut.println(3 , ">>> clearAnnotations()");
		annotationsImg.clearPixels();
	}

	public static String SCFileExtension(Applet applet)
	{
		if (m_SCFileExt == null)
		{
			m_SCFileExt = TWebUtil.GetSessionParam_String(applet, "StreamingFileExt", "rle");
		}
		return m_SCFileExt;
	}


	private static String constructFileName(Applet applet, int nStreamingNum, int nFileType) 
	{
		String prefix;
		switch (nFileType) {
		case SC_TYPE:
			prefix = SC_PREFIX;
			break;
		case KEY_TYPE:
			prefix = KEY_PREFIX;
			break;
		case MINI_KEY_TYPE:
			prefix = MINI_KEY_PREFIX;
			break;
		default:
			return null;
		}
		
		return prefix + nStreamingNum + "." + SCFileExtension(applet);
	}

	
	/**
	 * Decodes from the bottom row upward. A nonzero count c followed by an index writes that
	 * palette colour c times, so bytes 03 05 paint three pixels with palette[5]. A zero byte
	 * introduces a tag: 0 ends the line, 1 ends the data, 2 moves dx pixels right and dy rows up,
	 * and 3 to 255 is that many literal indices.
	 */
	private static void decodeRleData(byte rledata[], int rleDataLen, PalettizedPixelArray imagePixels, int palette[]) 
	{
		final int PAL_ADDR_MASK = 0xFF;

		int y=imagePixels.height()-1;
        int c=0,n=0,j=0;
		int counter=0;

		int[] pixels = imagePixels.getPixels();		

		int width =imagePixels.width();
		// linePos is the array index where row y starts; the last row is decoded first.
		int linePos = y*imagePixels.width();
		int pixelPos = linePos;
		
        while (counter < rleDataLen && y >= 0) 
		{
			// read the count byte
			c = byteToUnsignedInt(rledata[counter++]);

			// If a count was read...
			if (c > 0) {
				if (counter >= rleDataLen)
					break; // truncated data
				// read one byte of data
				n = (rledata[counter++] & PAL_ADDR_MASK );	

				// write the data n times
				for (j=Math.min(c, width ); j>0; j--) {
					if (pixelPos >= 0 && pixelPos < pixels.length)
						pixels[pixelPos] = palette[n];
					pixelPos++;
				}	
				width = width - Math.min(c, width);
			}
			// If no count was read, we read a tag value...
			else {
				if (counter >= rleDataLen)
					break; // truncated data
				c = byteToUnsignedInt(rledata[counter++]);
				switch (c) {
					case 0:	// End of line
						linePos -= imagePixels.width();
						pixelPos = linePos; 
						width =imagePixels.width();
						y--;
						break;
					case 1: // end of file
						y = -1;
						width = 0;
						break;
					case 2:	// Delta
						if (counter + 1 < rleDataLen)
						{
							int dx = byteToUnsignedInt(rledata[counter++]);
							int dy = byteToUnsignedInt(rledata[counter++]);

							linePos -= dy*imagePixels.width();
							// Moving up dy rows and right dx: with width 100, dx 3 and dy 1,
							// pixelPos 950 becomes 853.
							pixelPos -= (dy*imagePixels.width() - dx);
							width = width - dx; 
							y -= dy;
						}
						break;
					default: // Absolute data
						if (counter + c - 1> rleDataLen )
							continue; // corrupted data, skip this run
						// A literal run of odd length is followed by one pad byte, so three
						// indices take four bytes.
						int pad = c%2;	
						// write the data c times
						for (j=Math.min(c, width); j>0; j--) {
							if (counter >= rleDataLen)
								break; // truncated data
							n = (rledata[counter++] & PAL_ADDR_MASK );	
							if (pixelPos >= 0 && pixelPos < pixels.length)
								pixels[pixelPos] = palette[n];
							pixelPos++;
						}	

						counter += pad;
						width = width - Math.min(c, width);
						break;
				}
			}
		}
	}

    // try to open SC name for streaming,
    // return non null stream if succeeded
    public InputStream openFile(int nStreamingNum, int nFileType, boolean bDisableCaching) throws IOException {
        return openFile(m_applet, m_baseURL, nStreamingNum, nFileType, bDisableCaching);
    }
    
    // try to open SC name for streaming,
    // return non null stream if succeeded
    public static synchronized InputStream openFile(Applet applet, URL baseURL, int nStreamingNum, int nFileType, boolean bDisableCaching) throws IOException {
        String strFile = constructFileName(applet, nStreamingNum, nFileType);
        if (strFile == null)
            return null;

        URL theURL = new URL (baseURL , strFile);
        // When not in playback mode and the server type is 1, the URL is rewritten through
        // ASPUtils.
        if (!TWebUtil.GetPlaybackMode() && (TWebUtil.getServerType() == 1)) 
        {
        	theURL = ASPUtils.getFileUrl(theURL.toString(),
        									theURL.getHost(), 
        									theURL.getProtocol(), 
        									theURL.getPort());
        }
        
        if (bDisableCaching) {
            theURL = TWebUtil.getUncachedURL(theURL);	
        }  
        URLConnection fc = theURL.openConnection();
        // Caching follows the static setting even when bDisableCaching has swapped in an uncached
        // URL.
        fc.setUseCaches(SetUseCaches); 
        
        InputStream in;
        try 
        {
        	in = fc.getInputStream();
        }
        catch (Exception e) 
        {
        	// Exceptions other than IOException become a plain IOException, so callers handle one
        	// type.
        	if (e instanceof IOException)
        	{
        		throw (IOException)e;
        	} 
        	else
        	{
            	throw new IOException();
        	}
        }

        return in;
    }
}
