/*
 * Gathers in one interface the shared objects the program's parts reach through it: background,
 * recording, bookmark, offline and control components, the player, session indexer, files, base
 * URLs and slide or offline bounds. It also declares calls that show message boxes, show or hide
 * the instructor picture, place a component on the slide area and close.
 */
package com.zentefen.web002.WebUpdate;

import com.zentefen.web002.WebUtil.CCFile;
import com.zentefen.web002.WebUtil.ImgDiffFile;
import com.zentefen.web002.WebUtil.TSessionIndexer;
import com.zentefen.web002.WebUtil.TargetViews;
import com.zentefen.web002.WebUtil.UrlsFile;

import java.awt.Component;
import java.awt.Rectangle;
import java.net.URL;
import java.util.Enumeration;

public interface TWebGlobals  {

// Get the background manager
public BackgroundMgr getBackgroundMgr();
public TPlayer getPlayer();
public UrlsList getUrlList();
public ScreenRecording getScreeenRecording();
public BookmarkControl getBookmarkControlApplet();
public ShowUrlsThread getShowUrlsThread();
public TargetViews.TargetContainer getCurTarget();
public RleMgr getRleMgr();
public UrlsFile getUrlsFile();
public URL getBroadcastDirUrl();
public TSessionIndexer getSessionIndexer();
/**
 * Returns a raw Enumeration, so callers must cast each element to its actual type.
 */
public Enumeration getTargets();  // pointer to the target enumuration
public OfflinePanel getOfflinePanel();
public ImgDiffFile GetImgDiffFile();
public SCCanvas getSCCanvas();

public boolean isPlayBack();

// Get the main applet
public  WebUpdate getWebUpdateApplet();

public Processor getProcessor();

public ControlPanel getControlPanel();
public CCFile getCCFile();

public URL getSlidesDirUrl();
public void showModalMB(String sTitle, String sMB);
public Rectangle getSlideRect();
public void showMB(String sTitle, String sMB);
public Actions getActions();
public void showInstructorPic(boolean bShow);
public void addOnSlideArea(Component component, int zOrder, String cardName);
public Rectangle getOfflineBounds();
public void close();
}
