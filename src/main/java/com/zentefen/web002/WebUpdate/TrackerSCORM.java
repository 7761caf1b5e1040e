package com.zentefen.web002.WebUpdate;

import com.zentefen.web002.WebUtil.TWebUtil;

/**
 * SCORM 1.2 Tracking Specific Class
 *
 *
 */
public class TrackerSCORM extends TrackerBase {

	/**
	 * LMS data parameters
	 */
	private String[] getParamNames = { //
	        "cmi.core.lesson_location" // Web site tracking name
	};

	/**
	 * The order must match paramValues indices. Entries before m_nIndexSendOneTime are sent on
	 * every update; the rest are sent only on the first.
	 */
	private String[] setParamNames = { //
	        "cmi.core.lesson_location", // Web site tracking data
	        "cmi.core.session_time", // Session time
	        "cmi.core.score.raw", // Web site score
	        "cmi.core.lesson_status", // Lesson status
	        "cmi.core.score.max", // Web site maximal score
	        "cmi.core.score.min" // Web site minimal score
	};

	private int m_nIndexSendOneTime = 4; // start index of parameters sent only the first time (see setParamNames)
	private boolean m_bOneTimeSent;

	private String[] paramValues; // parameter values obtained from the LMS server
	private int m_nScoreMin = 0, m_nScoreMax = 100; // for scoring parameters

	/**
	 * Constructor
	 *
	 * @param sessionLength
	 *            Length of the played session [ms]
	 * @param wu
	 *            Reference to the control object for reading parameters
	 */
	public TrackerSCORM(int sessionLength, WebUpdate wu) {
		super(sessionLength, wu);
		// Create parameter values arrays. The size of the array is the larger of the 'get' and 'set' variable counts.
		paramValues = new String[getParamNames.length > setParamNames.length ? getParamNames.length
				: setParamNames.length];
		m_bOneTimeSent = false;

	}

	/**
	 * isErr. inspect the current ScormGetLastError() result and set the error code accordingly
	 */
	private boolean isErr() {
		// check the error
		Object res = TWebUtil.CallScriptFunction("ScormGetLastError");
		// An error code of "0" means no error. A non-numeric code is stored as -1, and the
		// description is fetched for the stored code.
		if (res != null && !res.toString().equals("undefined")) {
			String result = res.toString();
			if (result.compareTo("0") != 0) {
				// There is error
				try {
					m_nErrCode = Integer.parseInt(result);
				} catch (NumberFormatException nfe) {
					m_nErrCode = -1;
				}
				// use it to get the error description.
				Object[] args = new Object[1];
				args[0] = Integer.toString(m_nErrCode);
				res = TWebUtil.CallScriptFunction("ScormGetErrorString", args);
				if (res != null) {
					m_sErrDesc = res.toString();
				}
				setTrappableErrorMsg();
				return true;
			}
		}
		return false;
	}

	/**
	 * Finish the tracking session
	 *
	 * @return Whether tracking session has finished successfully
	 */
	public boolean finish() {
		// Reset the internal error related.
		m_nErrCode = 0;
		m_sErrDesc = "";

		Object o = TWebUtil.CallScriptFunction("ScormFinish");
		// A null or "false" result from ScormFinish sets the connection message and returns false.
		if (o != null && !(o.toString().equals("false")))
			return !isErr();
		// If not loaded, do not concern the server.
		setInitErrorMsg();
		return false;
	}

	/**
	 * Get the parameter values from the SCORM LMS server and update the internal variables
	 *
	 * @return True - tracking was successful False - tracking was not successful
	 */
	public boolean getParams() {
		// Reset the internal error related.
		m_nErrCode = 0;
		m_sErrDesc = "";

		boolean bInitSuccess = false, bError = false;
		// initialize the communication with the LMS
		Object o = TWebUtil.CallScriptFunction("ScormInitialize");
		// Initialization counts as successful only when the result is not null, "false" or
		// "undefined" and no LMS error code is set.
		if (o != null && !(o.toString().equals("false")) && !((o.toString().equals("undefined"))))
			if (!(bError = isErr()))
				bInitSuccess = true;

		if (bError) {
			// Initialized is set to true also on failure, to allow other frames
			// to use the Scorm functions, e.g. to report the failure to the LMS.
			TWebUtil.ExecuteJSFunction("ScormSetInitialized", new Object[] { new Boolean(true) }, -1, -1);
		} else if (!bInitSuccess) // => !bNoError
		{
			// No errors but not success... do not concern server
			return false;
		} else if (bInitSuccess) {
			// SCORM is ready for use.
			TWebUtil.ExecuteJSFunction("ScormSetInitialized", new Object[] { new Boolean(true) }, -1, -1);
		}

		// Retrieve the parameter values
		if (bInitSuccess) {
			Object[] objValues = new Object[1];
			for (int i = 0; i < getParamNames.length; i++) {
				objValues[0] = getParamNames[i];
				o = TWebUtil.CallScriptFunction("ScormGetValue", objValues);
				if (o == null) {
					// A non error, but also cannot get the parameter value..
					setInitErrorMsg();
					return false;
				}
				if (isErr()) {
					return false;
				} else {
					paramValues[i] = o.toString();
				}

			}

			// OR merges the location stored by the LMS with the sections already marked, so
			// earlier views are kept.
			m_tracking |= TrackerBase.parseLessonLocation(paramValues[0]);
			return true;
		}
		return false;
	}

	/**
	 * Send the parameter values to the SCORM LMS server
	 *
	 * @return True - tracking was successful, otherwise - False
	 */
	public boolean setParams() {

		// Nothing changed, so nothing is sent. This still counts as success, so run() keeps
		// looping.
		if (m_tracking == m_transmittedTracking)
			return true;

		// This is a snapshot. Sections marked during the exchange are not recorded as transmitted,
		// so they are sent in the next round.
		long tempTracking = m_tracking;
		Object o;

		// Reset the internal error related.
		m_nErrCode = 0;
		m_sErrDesc = "";

		int i;
		// prepare the parameter list
		paramValues[0] = getLessonLocation(tempTracking);
		// Session time counts only sections viewed in this session, with the section length in
		// seconds. For example, 3 sections of 30000 ms give 90 s, which is "0000:01:30".
		paramValues[1] = TrackerBase.getTime((getViewTime(m_currentTracking, m_sectionLength / 1000)));
		paramValues[2] = TrackerBase.getRawScore(tempTracking, m_nScoreMax, m_nScoreMin);
		paramValues[3] = getLessonStatus(tempTracking);
		// Insert the min max score only the first time for SCORM
		// .. no need to send a string, if they will not change during the
		// lifetime of a lesson.

		int nIndexSending = m_nIndexSendOneTime;

		if (!m_bOneTimeSent) {
			paramValues[4] = Integer.toString(m_nScoreMax);
			paramValues[5] = Integer.toString(m_nScoreMin);
			nIndexSending = setParamNames.length;
			// After the first attempt, only the first four parameters are sent.
			m_bOneTimeSent = true;
		}

		Object[] objValues = new Object[2];
		for (i = 0; i < nIndexSending; i++) {
			objValues[0] = setParamNames[i];
			objValues[1] = paramValues[i];
			o = TWebUtil.CallScriptFunction("ScormSetValue", objValues);
			if (o == null || (o.toString().equals("false")) || (o.toString().equals("undefined"))) {
				setInitErrorMsg();
				return false;
			}

			if (isErr()) {
				// the previous call to ScormSetValue introduced an error.
				return false;
			}
		}
		// Commit the values (actually send them to LMS)
		o = TWebUtil.CallScriptFunction("ScormCommit");
		if (o == null || (o.toString().equals("false")) || (o.toString().equals("undefined"))) {
			setInitErrorMsg();
			return false;
		} else
			if (isErr()) {
			// the previous call to ScormCommit introduced an error.
			return false;
		}

		super.setParams();
		// update the transmitted track
		m_transmittedTracking = tempTracking;
		return true;
	}
}
