/*
 * Reports a class's status by checking which marker files exist in a directory URL. getClassStatus
 * uses the old scheme at or below build 2317, which walks numbered broadcast subdirectories.
 * Otherwise it checks only the current media directory. Both per-directory checks rank
 * Recorded.dat over Close.dat over Open.dat. They return NEVER_STARTED when none of these exists
 * and ERROR for a null URL.
 */
package com.zentefen.web002.WebUtil;

import java.net.URL;

public class ClassStatus {
	public static final int ERROR = -1;
	public static final int UNKNOWN = 0;
	public static final int NEVER_STARTED = 1;
	public static final int OPEN = 2;
	public static final int CLOSED = 3;
	public static final int RECORDED = 4;
	
	final static int START_SEARCH_DIR_INDEX = 1;
	final static int MAX_DIRS_TO_SEARCH = 200;

	static int getClassStatusInDirOld(URL url) {
		int ret = (ERROR);
		if(url != null) {
			// Next.dat yields UNKNOWN, which tells getClassStatusOld to keep looking in the
			// following directory.
			if(TWebUtil.DoesFileExist(url, "Next.dat")) {
				ret = (UNKNOWN);
			}
			else if(TWebUtil.DoesFileExist(url, "Recorded.dat")) {
				ret = (RECORDED);
			}
			else if(TWebUtil.DoesFileExist(url, "Close.dat")) {
				ret = (CLOSED);
			}
			else if(TWebUtil.DoesFileExist(url, "Open.dat")) {
				ret = (OPEN);
			}
			else {
				ret = (NEVER_STARTED);
			}
		}
		return ret;
	}

	public static int getClassStatus(URL url) {
		int ret = ClassStatus.ERROR;
		
		if(TWebUtil.getBuildNumber() <= 2317) {
			// old way ..
			ret = getClassStatusOld(url);
		} else {			
			// new way ..
			ret = getClassStatusInDir(TWebUtil.getCurMediaDir(url));
		}
		
		return ret;
	}
	
	public static int getClassStatusOld(URL url) {
		int ret = (ERROR);
		if(url != null) {
			String nextDir = null;
			URL urlNextDir = null;
			// Checks broadcast1/ through broadcast200/ in order; if every one reports UNKNOWN, the
			// result stays ERROR.
			for(int idir = START_SEARCH_DIR_INDEX; idir < MAX_DIRS_TO_SEARCH + 1; ++idir) {
				nextDir = "broadcast" + idir + "/";
				urlNextDir = null;
				try {
					urlNextDir = new URL(url, nextDir);
				}
				catch(Throwable e) {
					urlNextDir = null;
				}
				// abort the search if an undefined dir is encountered
		   	if(urlNextDir == null) 
		   		break;
		   	int itmpret = getClassStatusInDirOld(urlNextDir);

		   	// stop the search if something definitive has 
		   	// been got in the checked dir
			   if(itmpret != ClassStatus.UNKNOWN) {
			   	ret = itmpret;
			   	break;
			   }
			} // for idir
			
		}
		return ret;
	}	// end of "getClassStatusOld()"

	/**
	 * Same ranking as getClassStatusInDirOld but without the Next.dat check, so it never returns
	 * UNKNOWN.
	 */
	static int getClassStatusInDir(URL url) {
		int ret = (ERROR);
		if(url != null) {
			if(TWebUtil.DoesFileExist(url, "Recorded.dat")) {
				ret = (RECORDED);
			}
			else if(TWebUtil.DoesFileExist(url, "Close.dat")) {
				ret = (CLOSED);
			}
			else if(TWebUtil.DoesFileExist(url, "Open.dat")) {
				ret = (OPEN);
			}
			else {
				ret = (NEVER_STARTED);
			}
		}
		return ret;
	} // end of "getClassStatusInDir(url)"

}
