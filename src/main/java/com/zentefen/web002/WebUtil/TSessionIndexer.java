/*
 * Loads a binary index of timestamped session records from sessionedit.dat under the current media
 * directory and answers time-based queries over it. The constructor calls reload, which builds the
 * URL, reads the whole response into memory and parses a fixed header and fixed-size records into
 * ActiveStatus objects kept in m_aRecords. The lookups assume records ascend by timeStamp and rest
 * on two binary searches, FindItemBeforeTimestamp and FindItemAfterTimestamp, which the preload
 * and range methods combine to build segment, key frame and background file names. Each query
 * first checks IndexingSuccessful, so a failed or empty load yields -1, null or the caller's
 * vector unchanged.
 */
package com.zentefen.web002.WebUtil;

import java.applet.Applet;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.Vector;

public class TSessionIndexer {
    /**
     * Holds ActiveStatus objects in file order, indexed from 0; null before a successful parse and
     * after Reset.
     */
    Object[]    m_aRecords;
    URL         m_baseURL;
    int         m_headerSize;
    int         m_recordSize;
    /**
     * Record count declared in the header; IndexingSuccessful requires the array length to match
     * it.
     */
    int         m_numRecords;
    int         m_rleHeaderSize;
    int         m_rleHeaderType;
    int         m_rleHeaderVersion;
    /**
     * Shared by every instance: the first constructor sets these and later ones keep them.
     */
    static      String sm_scFnSuffix = null;
    static      String sm_kfFnSuffix = null;
    static final String DEFAULT_INPUT_FILENAME = "sessionedit.dat";

    /**
     * Takes a one-based SC number and returns true once MinSessionCutSectionNum records after it
     * lie within msecTilTooLate of its timestamp, false as soon as one lies outside. Example:
     * start 3, times from index 2 being 1000, 1200, 1500, window 600, minimum 2: index 3 differs
     * by 200 (count 1), index 4 by 500 (count 2), so true.
     */
    public boolean isSessionCut(int startSCNum, int msecTilTooLate, int msecLengthOfSessionCut, int MinSessionCutSectionNum) {
    	int startTime = ((ActiveStatus)m_aRecords[startSCNum-1]).timeStamp;
    	for (int i = startSCNum; i < m_aRecords.length; i++) {
    		if ((((ActiveStatus)m_aRecords[i]).timeStamp - startTime) <= msecTilTooLate) {
    			// Counts the records after the start one, up to and including i.
    			if((i - (startSCNum-1)) >= MinSessionCutSectionNum)	
    				return true;
    		} else
    			return false;
    	}
    	
    	// Running off the end before reaching the minimum gives false.
    	return false;
    }
    public int getNumRecords(){
    	if(m_aRecords != null)
    		return m_aRecords.length;
    	else
    		return 0;
    }
    
    public Object[] getRecords(){
    	return m_aRecords;
    }

    /**
     * Appends to segs (or a vector made on first need) the key frame and SC names from the key
     * frame up to the record at mostRecentTimestamp, then up to preloadcount following SC names;
     * segs is returned untouched when indexing failed.
     */
    public Vector GetSCFilenamesToPreload(long mostRecentTimestamp, long currentMediaTime, int preloadcount, String root, Vector segs) {
        Vector retval = segs;

        if (IndexingSuccessful()) {
            String prefix = (null != root) ? root : "";
            int s_idx = FindItemBeforeTimestamp(mostRecentTimestamp);

            if (s_idx >= 0 && s_idx < m_aRecords.length ) {
                int kfCur = GetKFFromTime(mostRecentTimestamp);

                if (kfCur > 0) {
                    if (null == retval)
                        retval = new Vector(Math.max(5, s_idx - kfCur + 2));
                    retval.addElement(new StringBuffer().append(prefix).append("Key").append(String.valueOf(kfCur)).append(".").append(sm_kfFnSuffix).toString());
                }

                // The key frame index is used as a 0-based record index, clamped at 0; names are
                // one-based, so kfCur 4 and s_idx 6 give SC5, SC6 and SC7.
                for (int i = Math.max(kfCur, 0); i <= s_idx; i++) {
                    if (null == retval)
                        retval = new Vector(Math.max(5, s_idx + 1));
                    retval.addElement(new StringBuffer().append(prefix).append("SC").append(String.valueOf(i+1)).append(".").append(sm_scFnSuffix).toString());
                }
            }

            // Look-ahead begins just after the found record, or at record 0 when none precedes the
            // timestamp. Example: s_idx 6, preloadcount 3, 20 records gives SC8 to SC10.
            int nxtStart = (s_idx >= 0) ? s_idx + 1 : 0;
            int nxtEnd = Math.min(getNumRecords(), (nxtStart + preloadcount));

            for (int i = nxtStart; i < nxtEnd; i++) {
                if (null == retval)
                    retval = new Vector(Math.max(5, preloadcount));
                retval.addElement(new StringBuffer().append(prefix).append("SC").append(String.valueOf(i+1)).append(".").append(sm_scFnSuffix).toString());
            }
        }

        return retval;
    }

    public Vector GetBGFilenamesToPreload(long mostRecentTimestamp, long currentMediaTime, String root, Vector retvalIn, ImgDiffFile imgDiffFile) {
        Vector retval = retvalIn;

        if (IndexingSuccessful()) {
            int s_idx = -1;
            int e_idx = -1;

            // In normal order the end is the last record at or before the media time, and the
            // start is the last record at or before mostRecentTimestamp, or the first after it
            // when none precedes.
            if (! (mostRecentTimestamp > currentMediaTime)) {
                e_idx = FindItemBeforeTimestamp(currentMediaTime);
                if (e_idx >= 0) {
                    s_idx = FindItemBeforeTimestamp(mostRecentTimestamp);
                    if (s_idx < 0) {
                        s_idx = FindItemAfterTimestamp(mostRecentTimestamp);
                    }
                }
            }
            else {
                // When mostRecentTimestamp is later than the media time the whole index is
                // scanned.
                s_idx = 0;
                e_idx = m_aRecords.length-1;
            }

            if (s_idx >= 0 && e_idx >= 0) {
                int sz = (e_idx-s_idx)+1;
                // A new vector is made only when the caller passed none and a range was found.
                if (null == retval)
                    retval = new Vector(sz);
                Hashtable bgImgTab = new Hashtable(sz);
                String prefix = (null != root) ? root : "";
                for (int i = s_idx; i <= e_idx; i++) {
                    ActiveStatus as =  TGetItem(i);

                    // Screen records are passed over and add no background names.
                    if (null == as || as.isScrnRec()) {
                        continue;
                    }

                    int bgNum = as.backgroundIndex;
                    // Follows the chain of base images through imgDiffFile until -1 or an already
                    // added name, so each name is added once and a diff slide's base slides are
                    // included too; the repeat check also ends any loop in the chain.
                    while (bgNum != -1) {
                        String bgFname = null;
                        switch (as.imageType()) {
                        case 0:
                            bgFname = BackgroundFile.EXT_DOT_GIF_FILE;
                            break;
                        case 1:
                            bgFname = BackgroundFile.EXT_DOT_JPG_FILE;
                            break;
                        case 2:
                            bgFname = BackgroundFile.EXT_DOT_PNG_FILE;
                            break;
                        }
                        // Example: empty prefix, bgNum 12 and image type 1 give "Slide12" followed
                        // by the JPG extension constant.
                        bgFname = new StringBuffer().append(prefix).append("Slide").append(String.valueOf(bgNum)).append(bgFname).toString();
                        if (! bgImgTab.containsKey(bgFname)) {
                            bgImgTab.put(bgFname, new Integer(bgNum));
                            retval.addElement(bgFname);
                            if (imgDiffFile != null) {
                                bgNum = imgDiffFile.getBaseImgNum(bgNum);
                            }
                            else {
                                bgNum = -1;
                            }
                        }
                        else {
                            bgNum = -1;
                        }
                    }
                }
                bgImgTab.clear();
            }
        }

        return retval;
    }

    /**
     * True only when records are loaded and their count equals the count read from the header.
     */
    public boolean IndexingSuccessful() {
        if (HasIndexRecords() && (m_aRecords.length == m_numRecords)) {
            return true;
        }

        return false;
    }

    /**
     * The first instance derives the SC suffix from the applet and reuses it for key frames;
     * reload then performs the network load before the constructor returns.
     */
    public TSessionIndexer(URL baseURL, Applet applet) {
        super();
        m_baseURL = baseURL;
        if (null == sm_scFnSuffix) {
            sm_scFnSuffix = RleFile.SCFileExtension(applet);
        }
        if (null == sm_kfFnSuffix) {
            sm_kfFnSuffix = sm_scFnSuffix;
        }
        reload();
    }

    /**
     * Zero-based access; an out-of-range index or a failed index gives null.
     */
    ActiveStatus TGetItem(int idx) {
        ActiveStatus retval = null;
        if (IndexingSuccessful() && idx >= 0 && idx < m_aRecords.length) {
            retval = (ActiveStatus)m_aRecords[idx];
        }

        return retval;
    }

    /**
     * Returns the index of the last record with timeStamp at or below timestamp, or -1 if none. It
     * checks the last record first, then rules out an all-later array with the first, then bisects
     * keeping rec[i1] at or below and rec[i2] above timestamp. Example: times 0, 100, 200, 300 and
     * 250: i1 moves to 1, then 2, and 2 is returned.
     */
    int FindItemBeforeTimestamp(long timestamp) throws java.lang.NullPointerException {
        int retval = -1;
        if (IndexingSuccessful()) {
            ActiveStatus as = null;
            as = TGetItem(m_aRecords.length-1);
            if (null == as)
                throw new java.lang.NullPointerException();
            if (as.timeStamp <= timestamp) {
                retval = m_aRecords.length-1;
            }
            else {
                if (m_aRecords.length > 1) {
                    as = TGetItem(0);
                    if (null == as)
                        throw new java.lang.NullPointerException();
                    if (as.timeStamp > timestamp) {
                        return retval;
                    }
                }
                else {
                    // A single record later than timestamp gives -1.
                    return retval;
                }
                retval = 0;
                int i1 = 0;
                int i2 = m_aRecords.length-1;
                while (i2 > i1+1) {
                    int i_c = (i1+i2)/2;
                    as = TGetItem(i_c);
                    if (null == as)
                        throw new java.lang.NullPointerException();
                    if (as.timeStamp <= timestamp) {
                        i1 = i_c;
                    }
                    else {
                        i2 = i_c;
                    }
                }
                retval = i1;
            }
        }

        return retval;
    }

    /**
     * One-based SC number; 0 means no record precedes the time.
     */
    public int GetSCBeforeTime(long timestamp) {
        return FindItemBeforeTimestamp(timestamp)+1;
    }

    /**
     * Uses the same range as GetBGFilenamesToPreload but returns the first record for each
     * distinct backgroundIndex, in time order, without skipping screen records; gives null when
     * indexing failed or no range was found.
     */
    public Vector GetBGItemsInTimeRange(long mostRecentTimestamp, long currentMediaTime) {
        Vector bgItems = null;

        if (IndexingSuccessful()) {
            int s_idx = -1;
            int e_idx = -1;

            if (! (mostRecentTimestamp > currentMediaTime)) {
                e_idx = FindItemBeforeTimestamp(currentMediaTime);
                if (e_idx >= 0) {
                    s_idx = FindItemBeforeTimestamp(mostRecentTimestamp);
                    if (s_idx < 0) {
                        s_idx = FindItemAfterTimestamp(mostRecentTimestamp);
                    }
                }
            }
            else {
                s_idx = 0;
                e_idx = m_aRecords.length-1;
            }

            if (s_idx >= 0 && e_idx >= 0) {
                int sz = (e_idx-s_idx)+1;
                bgItems = new Vector(sz);
                Hashtable bgImgTab = new Hashtable(sz);
                for (int i = s_idx; i <= e_idx; i++) {
                    ActiveStatus as =  TGetItem(i);
                    if (as != null) {
                        int bgNum = as.backgroundIndex;
                        Integer bgNumKey = new Integer(bgNum);
                        if (! bgImgTab.containsKey(bgNumKey)) {
                            bgImgTab.put(bgNumKey, as);
                            bgItems.addElement(as);
                        }
                    }
                }
                bgImgTab.clear();
            }
        }

        return bgItems;
    }

    /**
     * One-based SC number; 0 means no record is at or after the time.
     */
    public int GetSCAfterTime(long timestamp) {
        return FindItemAfterTimestamp(timestamp)+1;
    }

    /**
     * Returns the index of the first record with timeStamp at or above timestamp, or -1 if none,
     * bisecting with rec[i1] below and rec[i2] at or above it. Example: times 0, 100, 200, 300 and
     * 150 gives 2.
     */
    int FindItemAfterTimestamp(long timestamp) throws java.lang.NullPointerException {
        int retval = -1;
        if (IndexingSuccessful()) {
            ActiveStatus as = null;
            as = TGetItem(0);
            if (null == as)
                throw new java.lang.NullPointerException();
            if (as.timeStamp >= timestamp) {
                retval = 0;
            }
            else {
                if (m_aRecords.length <= 1) {
                    return retval;
                }
                else {
                    as = TGetItem(m_aRecords.length-1);
                    if (null == as)
                        throw new java.lang.NullPointerException();
                    if (as.timeStamp < timestamp) {
                        return retval;
                    }
                }
                retval = m_aRecords.length-1;
                int i1 = 0;
                int i2 = m_aRecords.length-1;
                while (i2 > i1+1) {
                    int i_c = (i1+i2)/2;
                    as = TGetItem(i_c);
                    if (null == as)
                        throw new java.lang.NullPointerException();
                    if (as.timeStamp >= timestamp) {
                        i2 = i_c;
                    }
                    else {
                        i1 = i_c;
                    }
                }
                retval = i2;
            }
        }

        return retval;
    }

    boolean HasIndexRecords() {
        if (null != m_aRecords && m_aRecords.length > 0) {
            return true;
        }

        return false;
    }

    /**
     * Clears the header and records so IndexingSuccessful reports false.
     */
    void Reset() {
        m_headerSize = 0;
        m_recordSize = 0;
        m_numRecords = 0;
        m_rleHeaderSize = 0;
        m_rleHeaderType = 0;
        m_rleHeaderVersion = 0;
        m_aRecords = null;
    }

    /**
     * Serializes reloads on this instance; the file name is resolved against the current media
     * directory.
     */
    public synchronized void reload() {
        createFromNewURL(TWebUtil.getCurMediaDir(m_baseURL), DEFAULT_INPUT_FILENAME);
    }

    /**
     * One-based lookup; 0 is treated as 1 so it also returns the first record.
     */
    public ActiveStatus GetItem(int nScreenSCIndex) {
        if (nScreenSCIndex == 0)
            nScreenSCIndex = 1;
        return TGetItem(nScreenSCIndex-1);
    }

    /**
     * Returns false at once if the exit flag is set; otherwise reads the entire body into a byte
     * array, parses it and closes the streams, logging rather than rethrowing a missing file or
     * I/O error.
     */
    boolean createFromURL(URL url) {
        boolean retval = false;
        if (TWebUtil.m_bExit)
            return retval;

        if (url != null) {
            FilterInputStream dis = null;
            InputStream byteStream = null;
            InputStream is = null;
            try {
                URLConnection uc = url.openConnection();
                if (uc == null && TWebUtil.m_bExit) {
                    return retval;
                }
                // Disables caching so a reload reads the current file.
                uc.setUseCaches(false);
                is = uc.getInputStream();
                if(null != is) {
                    byte[] bytes = TWebUtil.readFully(is);
                    byteStream = new ByteArrayInputStream(bytes);
                    if (null != byteStream) {
                        dis = new DataInputStream(byteStream);
                    }
                }
            } catch(FileNotFoundException e){
                TDebugOut.println(1, "TSessionIndexer ERROR : Cannot find \"" + url.toString() + "\"");
                e.printStackTrace();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }

            if (null != dis) {
                // Parse the file and get the relevant data.
                retval = CreateFromInputStream(dis);
                try {
                    dis.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
            if (null != byteStream) {
                try {
                    byteStream.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
            if (null != is) {
                try {
                    is.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }

        return retval;
    }

    /**
     * Resolves the file name against the base URL; a malformed result is logged and gives false.
     */
    boolean createFromNewURL(URL baseUrl, String sFileName) {
        boolean retval = false;
        if (null != baseUrl && null != sFileName && sFileName.length() > 0) {
            URL url = null;
            // Construct the URL off of the Base URL.
            try {    
                   url = new URL(baseUrl, sFileName);
            }
            catch(MalformedURLException e) {
                 e.printStackTrace();
            }

            if (null != url) {
                retval = createFromURL(url);
            }
        }

        return retval;
    }

    /**
     * Key frame index of the last record at or before the time, or -1 when none precedes it.
     */
    public int GetKFFromTime(long timeStamp) {
        int retval = -1;
        int idx = FindItemBeforeTimestamp(timeStamp);
        if (idx >= 0) {
            ActiveStatus as = TGetItem(idx);
            if (null != as) {
                retval = as.keyFrameIndex;
            }
        }

        return retval;
    }

    /**
     * Session length is taken as the last record's timestamp; -1 if nothing is loaded.
     */
    public long GetSessionDurationInMillisec() {
        long retval = -1;
        if (IndexingSuccessful()) {
            ActiveStatus as = TGetItem(m_aRecords.length-1);
            if (null != as) {
                retval = as.timeStamp;
            }
        }

        return retval;
    }

    /**
     * Header: four unsigned 16-bit values (header size, record size, record count, RLE header
     * size) then type and version bytes, 10 bytes in all; the rest up to m_headerSize is skipped.
     * Each record reads 15 bytes: 2 padding, 4 time, 2 background, 1 flags, 2 key frame, 2
     * capture, 2 data type.
     */
    boolean CreateFromInputStream(InputStream inputStream) {
        boolean retval = false;
        if (null != inputStream) {
            try {
                int currentStreamPos = 0;

                // Fill out the Header
                m_headerSize = TWebUtil.readTUnsignedShort(inputStream);
                currentStreamPos += 2;
                m_recordSize = TWebUtil.readTUnsignedShort(inputStream);
                currentStreamPos += 2;
                m_numRecords = TWebUtil.readTUnsignedShort(inputStream);
                currentStreamPos += 2;
                m_rleHeaderSize = TWebUtil.readTUnsignedShort(inputStream);
                currentStreamPos += 2;
                m_rleHeaderType = TWebUtil.readTByte(inputStream);
                currentStreamPos++;
                m_rleHeaderVersion = TWebUtil.readTByte(inputStream);
                currentStreamPos++;

                // A zero count resets all fields so the index reports failure.
                if (m_numRecords > 0) {
                    m_aRecords = new Object[m_numRecords];

                    // Skip the rest of the Header.     
                    long skipSize = m_headerSize-currentStreamPos;
                    if (skipSize > 0)
                        inputStream.skip(skipSize);

                    // Read the ActiveState records.
                    for (int i = 0; i < m_numRecords; i++) {
                        ActiveStatus as = new ActiveStatus();
                        currentStreamPos = 0;

                        inputStream.skip(2);		// Skip padding.
                        currentStreamPos += 2;

                        as.timeStamp = TWebUtil.readTInt(inputStream);
                        currentStreamPos += 4;

                        as.backgroundIndex =  TWebUtil.readTShort(inputStream);
                        currentStreamPos += 2;

                        as.flags = TWebUtil.readTByte(inputStream);
                        currentStreamPos += 1;

                        as.keyFrameIndex = TWebUtil.readTShort(inputStream);
                        currentStreamPos += 2;

                        as.captureIndex = TWebUtil.readTShort(inputStream);
                        currentStreamPos += 2;

                        as.wDataType = TWebUtil.readTShort(inputStream);
                        currentStreamPos += 2;

                        // Skip rest of unknown sized record.
                        skipSize = m_recordSize-currentStreamPos;
                        if (skipSize > 0)
                            inputStream.skip(skipSize);

                        m_aRecords[i] = as;
                    }
                    retval = true;
                }
                else {
                    Reset();
                }
            }
            catch(IOException ioe) {
                // A read error part way through discards the partly filled array.
                Reset();
                ioe.printStackTrace();
            }
        }


        return retval;
    }
}
