/*
 * Builds, at construction, a map from slide number to base image number, read from BaseImgs.dat in
 * the current slides directory. The file is read with DataInputStream: a big-endian int count,
 * then count pairs of shorts, each a slide number and then an image number. In live modes the file
 * is not read, so every lookup falls back to SLIDE_IS_BASE.
 */
package com.zentefen.web002.WebUtil;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class ImgDiffFile
{
	static final String		m_DiffFilename  = "BaseImgs.dat";
	URL					m_diffUrl       = null;
	/**
	 * Maps Integer slide number to Integer image number; only readFile fills it.
	 */
	java.util.Hashtable	m_baseImg       = new java.util.Hashtable(256);
	/**
	 * Marks a short that has not been read yet in the current pair.
	 */
	static final int	m_nInvalidInd   = -2;
	
	public static final int	SLIDE_IS_BASE      = -1;

	/**
	 * If the file pairs slide 5 with image 2, getBaseImgNum(5) returns 2, while getBaseImgNum(7)
	 * or getBaseImgNum(-3) returns SLIDE_IS_BASE (-1).
	 */
	public int getBaseImgNum(int slideNum)
	{
		Integer nSlideNum = new Integer(slideNum);
		if(slideNum >= 0)
		{
			Integer baseImgNum = (Integer)m_baseImg.get(nSlideNum);
			if(baseImgNum != null)
			{
				return baseImgNum.intValue();
			}
		}
		return SLIDE_IS_BASE;
	}

	public ImgDiffFile(URL sessionUrl, TargetViews.TargetContainer targetContainer)
	{
		try
		{
			m_diffUrl = TWebUtil.getCurSlidesDir(sessionUrl, targetContainer);
		}
		catch(MalformedURLException e)
		{
			// A bad slides URL aborts construction with an unchecked exception, whereas read
			// errors only make readFile return false.
			throw new ZentefenRuntimeException(
				"ImgDiffFile: Cannot construct SLIDES directory URL");
		}
		readFile(m_diffUrl);
	}
	
	public boolean readFile(URL diffUrl)
	{
		if((TWebUtil.getMode() == TWebUtil.MODE_LIVE) || (TWebUtil.getMode() == TWebUtil.MODE_LIVE_COLLABORATION))
		{
			return false;
		}
		InputStream			stream  = null;
		BufferedInputStream bs      = null;
		DataInputStream		in      = null;
		
		try
		{
			URL fileUrl = new URL(diffUrl, m_DiffFilename);
			if(fileUrl == null)
			{
				throw new Exception("cannot open file " + m_DiffFilename);
			}
			URLConnection conn = fileUrl.openConnection();
			conn.setUseCaches(false);
			
			stream = conn.getInputStream();
			if(stream == null )
			{
				throw new Exception("InputStream is null");
			}
			bs = new BufferedInputStream(stream);
			if(bs == null)
			{
				throw new Exception("BufferedInputStream is null");
			}
			in = new DataInputStream(bs);
			if(in == null)
			{
				throw new Exception("DataInputStream is null");
			}

			// Pair count from the file header.
			int count = in.readInt();
			short slideNum = m_nInvalidInd;
			short imgNum = m_nInvalidInd;
			for(int i=0; i<count; ++i)
			{
				try
				{
					slideNum = in.readShort();
					imgNum = in.readShort();
					m_baseImg.put(new Integer(slideNum), new Integer((int)imgNum));
					// Resetting both shorts lets the EOF handler tell how much of the next pair
					// was read.
					slideNum = imgNum = m_nInvalidInd;
				}
				catch(java.io.EOFException e)
				{
					// If the file ends before a pair starts, both shorts are still -2 and the loop
					// goes on. If it ends after the slide short but before the image short, the
					// partial pair is reported as a bad format.
					if((slideNum != imgNum) && (imgNum == m_nInvalidInd))
					{
						throw new Exception("bad format in file " + m_DiffFilename);
					}
				}
			}
		}
		catch(java.io.IOException e)
		{
			TDebugOut.println(1, "ImgDiffFile: IOException during read");
			return false;
		}
		catch(Exception ex)
		{
			TDebugOut.println(1, "ImgDiffFile: Exception during read:" + ex.getMessage());
			return false;
		}
		finally
		{
			try
			{
				if(in != null)
				{
					in.close();
				}
				if(bs != null)
				{
					bs.close();
				}
				if(stream != null)
				{
					stream.close();
				}
			}
			catch(java.io.IOException e)
			{
			}
		}
		// Returns true even when the file held fewer pairs than its count.
		return true;
	}
}
