package com.zentefen.web002.WebUpdate;

import com.zentefen.web002.WebUtil.ASPUtils;
import com.zentefen.web002.WebUtil.Strings;
import com.zentefen.web002.WebUtil.TDebugOut;
import com.zentefen.web002.WebUtil.TWebUtil;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * This class handles lesson tracking. A base class, inherited by all
 * tracking types
 *
 */
public abstract class TrackerBase implements Runnable {
	/*
	 * Data members
	 */
	protected WebUpdate m_wu = null;
	static final String TRACK_TYPE_PARAM = "TrackingType";
	static final String TRACK_PARAM = "trackid"; // Web site track request parameter
	static final String ASP_TRACKING = ASPUtils.ASP_UTIL_DIRECTORY + "tracking.asp?" + TRACK_PARAM + "=";

	// AICC tracking
	static final String AICC_SID_PARAM = "aicc_sid"; // Web site track request AICC session ID
	static final String AICC_URL_PARAM = "aicc_url"; // AICC server URL

	/**
	 * The session is split into this many equal sections. Each section is one bit of the tracking
	 * map, bits 0 to 19, and the map is stored as hex in the lesson location.
	 */
	static final int NUM_TRACKING_SECTIONS = 20; // Number of tracking sections per session
	static final int MIN_TRACKING_INTERVAL = 20000; // Minimal tracking interval [ms]
	static final int TRACK_TYPE_ZENTEFEN = 0;
	static final int TRACK_TYPE_AICC = 1;
	static final int TRACK_TYPE_SCORM = 2;

	// tracking data members
	protected long m_sectionLength; // [ms]
	protected long m_sessionLength; // [ms]
	protected long m_tracking = 0; // bit map of tracking points
	protected long m_currentTracking = 0; // tracking map for this session
	protected long m_transmittedTracking = 0; // last tracking map sent to the server

	// Error handling data members
	static String m_sErrMsg = Strings.TRACKER_CONNECT_ERROR;
	static int m_nErrCode = 0;
	static String m_sErrDesc = "";

	protected long m_lastSetParams = 0;

	/**
	 * Constructor
	 *
	 * @param sessionLength
	 *            Length of the played session [ms]
	 */
	public TrackerBase(int sessionLength, WebUpdate wu) {
		m_wu = wu;
		m_sessionLength = sessionLength;
		// Integer division drops the remainder. For example, a 600000 ms session gives 30000 ms
		// sections.
		m_sectionLength = m_sessionLength / NUM_TRACKING_SECTIONS;
	}

	/**
	 * initTracker(). Factory that creates the proper tracker object. Reads the page parameters and creates and returns a
	 * TrackerBase object based on the parameter types.
	 *
	 * @param sessionLength
	 *            Length of the session [ms]
	 * @param wu
	 *            Reference to the control object (needed for reading the parameters)
	 * @return Instance of the specific TrackerBase instance (e.g. TrackerSCORM)
	 */
	public static TrackerBase initTracker(int sessionLength, WebUpdate wu) {
		String strParam;

		TrackerBase retVal = null;

		if (wu == null) // Environment not initialized
			return retVal;

		// When the session parameter is absent, Zentefen tracking is used. A type that matches no
		// case returns null.
		int type = TWebUtil.GetSessionParam_int(wu, TRACK_TYPE_PARAM, TRACK_TYPE_ZENTEFEN);
		switch (type) {
		case TRACK_TYPE_ZENTEFEN:
			strParam = wu.getParameter(TRACK_PARAM);
			// A missing track id, or the literal "undefined" in any case, means no tracker is
			// created and null is returned.
			if (strParam != null && strParam.toLowerCase().compareTo("undefined") != 0)
				retVal = new TrackerZentefen(sessionLength, strParam, wu.getCodeBase(), wu);
			break;

		case TRACK_TYPE_AICC:
			// Check the status of tracking and create the proper tracking object
			String sessionId = wu.getParameter(AICC_SID_PARAM);
			String URL_Param = wu.getParameter(AICC_URL_PARAM);
			// Both AICC parameters are required. If either is missing, the error box is shown and
			// null is returned.
			if (sessionId == null || sessionId.toLowerCase().compareTo("undefined") == 0 || URL_Param == null
					|| URL_Param.toLowerCase().compareTo("undefined") == 0) {
				wu.showMB("Error connecting to Lecture Server", TrackerBase.getErrorMsg());
			} else {
				// Create the proper tracking object
				retVal = new TrackerAICC(sessionLength, sessionId, URL_Param, wu.getCodeBase(), wu);
			}
			break;

		case TRACK_TYPE_SCORM:
			retVal = new TrackerSCORM(sessionLength, wu);
			break;
		}
		return retVal;
	}

	// //////////////////////////
	// Tracking-related functions
	// //////////////////////////

	/**
	 * Count the number of viewed sections
	 *
	 * @param tracking
	 *            Map of tracking points
	 * @return The number of viewed sections
	 */
	static int getNumSectionsViewed(long tracking) {
		int bit; // one bit of the tracking point map

		int numSections = 0; // number of viewed sections

		// Only bits 0 to 19 are counted; higher bits are ignored. For example, 0x7 gives 3
		// sections.
		for (bit = 1; bit <= (1 << (NUM_TRACKING_SECTIONS - 1)); bit <<= 1)
			if ((tracking & bit) > 0)
				numSections++;
		return numSections;
	}

	/**
	 * Return the lesson status according to the tracking info
	 *
	 * @param tracking
	 *            Map of tracking points
	 * @return Lesson Status
	 */
	static String getLessonStatus(long tracking) {
		// The status is "completed" only when all 20 section bits are set.
		return (getNumSectionsViewed(tracking) == NUM_TRACKING_SECTIONS) ? "completed"
				: "incomplete";
	}

	/**
	 * Parse lesson location parameter, to obtain the tracking info
	 *
	 * @param strLocation
	 *            Lesson location (string)
	 * @return Lesson location (long)
	 */
	static long parseLessonLocation(String strLocation) {
		long tracking;
		try {
			// The location is parsed as hex, so "fffff" gives 1048575 (all 20 sections). Null,
			// non-hex text, or a value beyond int range gives 0.
			tracking = Integer.parseInt(strLocation, 16);
		} catch (NumberFormatException e) {
			tracking = 0;
		}
		return tracking;
	}

	/**
	 * return the lesson location string (based on tracking info)
	 *
	 * @param tracking
	 *            Map of tracking points
	 * @return Lesson Location
	 */
	static String getLessonLocation(long tracking) {
		// This is the inverse of parseLessonLocation: lowercase hex with no leading zeros, e.g. 5
		// gives "5".
		return Long.toHexString(tracking);
	}

	/**
	 * Parse maximum score parameter (given as part of AICC scores)
	 *
	 * @param strScore
	 *            The full score parameter
	 * @return The maximum possible score
	 */
	static int parseMaxScore(String strScore) {
		int maxScore = 100; // Default maximum score
		try {
			// The score string is "raw,max,min", and max lies between the first and last comma,
			// e.g. "50,100,0" gives 100. With one comma or none, the substring is empty or invalid
			// and the default is kept. strScore must not be null.
			int low = strScore.indexOf(','), high = strScore.lastIndexOf(','); // first and last comma's location
			maxScore = Integer.parseInt(strScore.substring(low + 1, high));
		} catch (NumberFormatException e) { // use default max score value
		} catch (StringIndexOutOfBoundsException e) { // use default max score value
		}
		return maxScore;
	}

	/**
	 * Parse minimum score parameter (given as part of AICC scores)
	 *
	 * @param strScore
	 *            The full score parameter
	 * @return The minimum possible score
	 */
	static int parseMinScore(String strScore) {
		int minScore = 0; // Default minimal score
		try {
			// Min is the text after the last comma, e.g. "50,100,0" gives 0. With no comma the
			// whole string is parsed, so "20" gives 20.
			minScore = Integer.parseInt(strScore.substring(strScore.lastIndexOf(',') + 1));
		} catch (NumberFormatException e) { // use default min score value
		} catch (StringIndexOutOfBoundsException e) { // use default min score value
		}
		return minScore;
	}

	/**
	 * Parse integer parameter
	 *
	 * @param strInt
	 *            String to parse
	 * @param defaultVal
	 *            Default value if parsing failed
	 * @return The parsed integer
	 */
	static int parseInt(String strInt, int defaultVal) {
		try {
			// A null or non-numeric string also throws NumberFormatException, so the default is
			// returned.
			defaultVal = Integer.parseInt(strInt);
		} catch (NumberFormatException e) {
		} // use default value
		return defaultVal;
	}

	/**
	 * Return the raw score that corresponds to the number of viewed sections and the maximum/minimum score values.
	 *
	 * @param tracking
	 *            Map of tracking points
	 * @param maxScore
	 *            Maximum possible score
	 * @param minScore
	 *            Minimum possible score
	 * @return The raw score
	 */
	static String getRawScore(long tracking, int maxScore, int minScore) {
		int nViewed = getNumSectionsViewed(tracking);
		double fraction = (double) nViewed / NUM_TRACKING_SECTIONS;
		// For example, 10 of 20 sections with max 100 and min 0 gives 0 + (int)(0.5 * 100) = 50.
		// The cast truncates toward zero.
		return Integer.toString(minScore + (int) (fraction * (maxScore - minScore)));
	}

	/**
	 * Return the score string that corresponds to the number of viewed sections and the maximum/minimum score values.
	 * It includes the raw score, max score and min score values (used for AICC scores).
	 *
	 * @param tracking
	 *            Map of tracking points
	 * @param maxScore
	 *            Maximum possible score
	 * @param minScore
	 *            Minimum possible score
	 * @return The raw score string ('raw score, max score, min score')
	 */
	static String getScore(long tracking, int maxScore, int minScore) {
		String rawScore = getRawScore(tracking, maxScore, minScore);
		String strMax = Integer.toString(maxScore);
		String strMin = Integer.toString(minScore);
		// This is the same "raw,max,min" layout that parseMaxScore and parseMinScore read.
		return rawScore + "," + strMax + "," + strMin;
	}

	/**
	 * Parse time string (given as part of AICC session time)
	 *
	 * @param strTime
	 *            The time as string (format: HH:MM:SS)
	 * @return The time in seconds
	 */
	static long parseTimeToSecs(String strTime) {
		long timeSecs = 0;
		try {
			// Hours may have any number of digits, e.g. "0001:02:03" gives 3723. A missing colon
			// makes substring throw, and 0 is returned.
			int lowLim = strTime.indexOf(':');
			timeSecs += Integer.parseInt(strTime.substring(0, lowLim)) * 3600L; // hours
			String temp = strTime.substring(lowLim + 1);
			lowLim = temp.indexOf(':');
			timeSecs += Integer.parseInt(temp.substring(0, lowLim)) * 60; // minutes
			timeSecs += Integer.parseInt(temp.substring((lowLim + 1))); // seconds
		} catch (NumberFormatException e) { // invalid time, return 0
			timeSecs = 0;
		} catch (StringIndexOutOfBoundsException e) { // invalid time, return 0
			timeSecs = 0;
		}
		return timeSecs;
	}

	/**
	 * Return the formatted time string of the lesson (according to the AICC format). The time is returned in the format
	 * HHHH:MM:SS (HHHH - hours, MM - minutes, SS - seconds)
	 *
	 * @param time_secs
	 *            Time in seconds (the sign is ignored)
	 * @return Session time string
	 */

	static String getTime(long time_secs) {

		long seconds = time_secs;
		if (seconds < 0) {
			seconds = Math.abs(seconds);
		}
		String time = "";
		NumberFormat formatter = NumberFormat.getInstance(Locale.US);
		formatter.setGroupingUsed(false);

		// Hours are padded to at least 4 digits, minutes and seconds to 2, so 3723 gives
		// "0001:02:03". Locale.US and no grouping keep the digits plain with no separators.
		formatter.setMinimumIntegerDigits(4);
		long hrs = seconds / 3600;
		seconds -= hrs * 3600;
		time += formatter.format(hrs) + ':';

		formatter.setMinimumIntegerDigits(2);
		long mins = seconds / 60;
		seconds -= mins * 60;
		time += formatter.format(mins) + ':';

		time += formatter.format(seconds);
		return time;
	}

	/**
	 * Calculate and return the lesson viewing time
	 *
	 * @param tracking
	 *            Lesson tracking info
	 * @param sectionLength
	 *            Length of lesson section [s]
	 * @return Viewing time in seconds
	 */
	static long getViewTime(long tracking, long sectionLength) {
		// The result uses the unit of sectionLength. The SCORM tracker passes seconds.
		return getNumSectionsViewed(tracking) * sectionLength;
	}

	protected boolean getTrackingStatusChanged() {
		if (m_tracking == m_transmittedTracking)
			return false;
		return true;
	}

	private long getLastSetParamTime() {
		return m_lastSetParams;
	}

	/**
	 *
	 * @return the section length in milliseconds
	 */
	long getSectionLength() {
		return m_sectionLength;
	}

	public abstract boolean getParams();

	public abstract boolean finish();

	public boolean setParams() {
		// Overriding classes call this after a successful update.
		// It prints a Debug message showing the new track update values
		// and records the time of the update.
		TDebugOut.println(
				4,
				"TrackerBase.setParams called. " + "current Tracking status=" + Long.toHexString(m_tracking)
						+ " , last sent status=" + Long.toHexString(m_transmittedTracking));
		// The run() loop measures MIN_TRACKING_INTERVAL from this timestamp.
		m_lastSetParams = System.currentTimeMillis();

		return true;
	}

	/**
	 * getParams runs once, then setParams repeats until a failure or shouldStop. After a
	 * successful send the maps usually match, so the long sleep (50 x 20 s) is the usual case. A
	 * section marked during the send keeps the 20 s interval.
	 */
	public void run() {

		try {
			if (m_wu == null)
				return;

			boolean bOK = getParams();

			long timeElapsed;

			while (bOK && (!m_wu.shouldStop())) {
				timeElapsed = System.currentTimeMillis() - getLastSetParamTime();

				if (timeElapsed >= MIN_TRACKING_INTERVAL) {
					bOK = setParams();
					if (bOK) {

						if (getTrackingStatusChanged()) {
							TWebUtil.sleep(MIN_TRACKING_INTERVAL);
						} else {
							TWebUtil.sleep(MIN_TRACKING_INTERVAL * 50);
						}
					}
				} else {
					TWebUtil.sleep(MIN_TRACKING_INTERVAL);
				}
			}

			// The non-short-circuit & makes finish() run even when bOK is already false; && would
			// skip it.
			bOK = bOK & finish(); // always finish, even after a failure

			if (!bOK) {
				// LMS failure, stop the play
				m_wu.showMB("Error connecting to Lecture Server", TrackerBase.getErrorMsg());
			}
		} catch (ThreadDeath td) {

			// Tracking is finished before the ThreadDeath is rethrown, so the thread still
			// terminates.
			finish();
			throw td;
		}
	}

	// ////////////////////
	// Error handling
	// ////////////////////

	/**
	 * setInitErrorMsg. Only a simple setter for the error string
	 */
	static void setInitErrorMsg() {
		m_sErrMsg = Strings.TRACKER_CONNECT_ERROR;
	}

	/**
	 * setTrappableErrorMsg. Set the error message taking into account the previously set error code and description
	 */
	static void setTrappableErrorMsg() {
		// This reads m_nErrCode and m_sErrDesc, so callers set both first.
		if (m_sErrDesc == null || m_sErrDesc.length() == 0) {
			m_sErrDesc = "No description returned from the server";
		}
		m_sErrMsg = Strings.TRACKER_EXCHANGE_ERROR + " " + "More info" + ": " + "Error code" + ": "
				+ Integer.toString(m_nErrCode) + " " + "Description" + ": " + m_sErrDesc
				+ ".";
	}

	/**
	 * setNonTrappableErrorMsg. Set the error message when no error description is available
	 */
	static void setNonTrappableErrorMsg() {
		m_sErrMsg = Strings.TRACKER_EXCHANGE_ERROR
				+ " "
				+ "No description returned from the server"
				+ ".";
	}

	/**
	 * getErrorMsg. returns the error message
	 */
	public static String getErrorMsg() {
		return m_sErrMsg;
	}

	private void wakeTrackerThread() {
		if (m_wu == null || m_wu.getControlPanel() == null)
			return;
		Thread tracker = m_wu.getControlPanel().getTrackingThread();
		if (tracker == null || !tracker.isAlive())
			return;
		tracker.interrupt();
	}

	public void track(int timeElapsedms) {
		long nSection;
		// Calculate the section in which the event occured
		nSection = (long) (Math.ceil((double) timeElapsedms / m_sectionLength));

		if (nSection == 0)
			nSection = 0;
		else
			nSection--;

		nSection = 1 << nSection;

		// mark this section as viewed
		if ((m_tracking & nSection) == 0) {
			m_tracking = m_tracking | nSection;
			m_currentTracking |= nSection;
			// wake the tracking thread so the change is sent early
			wakeTrackerThread();
		}
	}

}
