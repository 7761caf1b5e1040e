/*
 * Reads target view settings from the TARGET elements under the XML root into a list of
 * TargetContainer entries, each pairing a viewing width and height with a slide size, folder
 * suffix and primary value. The constructor reads at once, and readFile rebuilds the list on each
 * call. Lookups match entries by viewing width, and getTarget falls back to a narrower entry when
 * none match. If nothing valid is read, one default entry with viewing width 0 and a 640x480 slide
 * is added, so the list is never empty after reading.
 */
package com.zentefen.web002.WebUtil;

import java.awt.Dimension;
import java.util.Enumeration;
import java.util.Vector;

public class TargetViews
{
	public static final String	TARGET_NODE = "TARGET"; 
	public static final String	TARGET_WIDTH = "viewingWidth"; 
	public static final String	TARGET_HEIGHT = "viewingHeight"; 
	public static final String	SLIDE_WIDTH = "slideWidth"; 
	public static final String	SLIDE_HEIGHT = "slideHeight"; 
	public static final String	FOLDER_SUFFIX = "folderSuffix"; 
	public static final String	PRIMARY = "primary"; 

	public static final String	DEFAULT_SUFFIX = "1"; 

	public static final int	WL1_SLIDE_WIDTH = 640;
	public static final int	WL1_SLIDE_HEIGHT = 480;

	Vector	m_targetVec = new Vector();

	/** Returns the slide size that matches the target view width
	 * @param targetWidth the target width to search for
	 * @return the set size for that target view width if found else null
	 */
	public Dimension getSlideDimentions(int targetWidth)
	{
		// Returns the slide size of the first entry whose viewing width equals targetWidth.
		for (Enumeration e = m_targetVec.elements(); e.hasMoreElements();)
		{
			TargetContainer t = (TargetContainer)e.nextElement();
			if (t.equals(targetWidth))
				return(t.getSlideDimensions());
		}
		return(null);
	}
	public TargetContainer getWL1Target()
	{
		for (Enumeration e = m_targetVec.elements(); e.hasMoreElements();)
		{
			TargetContainer t = (TargetContainer)e.nextElement();
			// Takes the first entry with a 640x480 slide or a viewing width of 0, which covers the
			// default entry readFile adds.
			if (t.equals(WL1_SLIDE_WIDTH, WL1_SLIDE_HEIGHT) || t.equals(0))
				return(t);
		}
		return(null);
	}
	/** Returns the target view that matches the width specified or if none is found, a fallback taken from the narrower ones
	 * @param targetWidth the target width to search for
	 * @return the target view with that width if found else the fallback (the first one if none is narrower)
	 */
	public TargetContainer getTarget(int targetWidth)
	{
		TargetContainer bestTarget = null;
		for (Enumeration e = m_targetVec.elements(); e.hasMoreElements();)
		{
			TargetContainer t = (TargetContainer)e.nextElement();
			if (t.equals(targetWidth))
				return(t);
			else if (bestTarget == null || (t.getTargetWidth() < targetWidth && bestTarget.getTargetWidth() < t.getTargetWidth()))
			{
				bestTarget = t;
			}
			else
			{
				continue;
			}
		}
		return(bestTarget);
	}
	public TargetViews()
	{
		readFile();
	}
	public void readFile()
	{
		boolean bRead = true;
		XMLElement root = XMLDOMUtils.getXMLRoot();
		if (root == null)
		{
			bRead = false;
		}
		// The list is cleared before reading, so repeated calls do not duplicate entries; with no
		// root, only the default entry remains.
		m_targetVec.removeAllElements();
		if (bRead)
		try
		{
			XMLElementCollection targetList = root.getSubElemList(TARGET_NODE);
			if (targetList != null)
				for (int i = 0; i < targetList.getLength(); i++)
				{
					XMLElement root1 = targetList.getChild(i);
					try
					{
						// A missing attribute defaults to an empty string, which parseInt rejects,
						// so the inner catch drops only that element and reading goes on.
						int targetW = Integer.parseInt(root1.getAttributeDef(TARGET_WIDTH, ""));
						int targetH = Integer.parseInt(root1.getAttributeDef(TARGET_HEIGHT, ""));
						int slideWidth = Integer.parseInt(root1.getAttributeDef(SLIDE_WIDTH, ""));
						int slideHeight = Integer.parseInt(root1.getAttributeDef(SLIDE_HEIGHT, ""));
						int primary = Integer.parseInt(root1.getAttributeDef(PRIMARY, ""));
						String rootOV = root1.getAttributeDef(FOLDER_SUFFIX, "");
						// An element with no folder suffix is left out.
						if (rootOV.length() != 0)
						{
							TargetContainer t = new TargetContainer(targetW, targetH, slideWidth, slideHeight, rootOV, primary);
							m_targetVec.addElement(t);
						}
					}
					catch (Exception exc)
					{
					}
				}
		}
		catch(Exception exc)
		{
		}
		if (m_targetVec.size() == 0)
		{
			// add a default 640x480 for WL1
			TargetContainer t = new TargetContainer(0, 0, WL1_SLIDE_WIDTH, WL1_SLIDE_HEIGHT, DEFAULT_SUFFIX, 0);
			m_targetVec.addElement(t);
		}
	}
	public Enumeration elements()
	{
		return(m_targetVec.elements());
	}
	public String getFolderSuffix(int width)
	{
		for (Enumeration e = m_targetVec.elements(); e.hasMoreElements();)
		{
			TargetContainer t = (TargetContainer)e.nextElement();
			if (t.equals(width))
				return(t.m_strFolderSuffix);
		}
		return(null);
	}
	public class TargetContainer
	{
		int	m_nTargetViewWidth;
		int	m_nTargetViewHeight;
		int	m_nSlideWidth;
		int	m_nSlideHeight;
		String	m_strFolderSuffix;
		int m_nPrimary;
		public int getSlideHeight()
		{
			return m_nSlideHeight;
		}
		/**
		 * These overloads take ints, so they do not override Object.equals: one compares the
		 * viewing width, the other the slide size.
		 */
		public boolean equals(int width)
		{
			return(width == m_nTargetViewWidth);
		}
		public boolean equals(int width, int height)
		{
			return(m_nSlideWidth == width && m_nSlideHeight == height);
		}
		public int getSlideWidth()
		{
			return m_nSlideWidth;
		}
		public int getTargetHeight()
		{
			return m_nTargetViewHeight;
		}
		public int getTargetWidth()
		{
			return m_nTargetViewWidth;
		}
		public Dimension getSlideDimensions()
		{
			return(new Dimension(m_nSlideWidth, m_nSlideHeight));
		}
		public TargetContainer(int w, int h, int sw, int sh, String suffix, int primary)
		{
			m_nTargetViewWidth = w;
			m_nTargetViewHeight = h;
			m_nSlideWidth = sw;
			m_nSlideHeight = sh;
			m_strFolderSuffix = suffix;
			m_nPrimary = primary;
		}
	}
}
