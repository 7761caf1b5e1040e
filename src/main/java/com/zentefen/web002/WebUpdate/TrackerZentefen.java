package com.zentefen.web002.WebUpdate;

import com.zentefen.web002.WebUtil.TWebUtil;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Web site tracking Specific Class
 *
 */
public class TrackerZentefen extends TrackerBase {

	/**
	 * Track ID obtained from the page parameters
	 */
	String m_sTrackId = null;
	URL m_CodeBase = null;

	/* Returned fields */
	private static final String TRACK_CODE = "TrackCode=";

	/**
	 * Constructor
	 *
	 * @param sessionLength
	 *            The session length [ms]
	 * @param id
	 *            The track ID
	 * @param codeBase
	 *            The code base of the tracking server
	 * @param wu
	 *            The reference to the control object
	 */
	public TrackerZentefen(int sessionLength, String id, URL codeBase, WebUpdate wu) {
		super(sessionLength, wu);

		// Set the tracking ID and codebase
		m_sTrackId = id;
		m_CodeBase = codeBase;
	}

	/**
	 * Finish the tracking session
	 *
	 * @return Whether tracking session has finished successfully
	 */
	public boolean finish() {
		return true; // finish does nothing in web site tracking
	}

	/**
	 * Reset the error state; no parameters are read for web site tracking
	 *
	 * @return Always true
	 */
	public boolean getParams() {
		// Reset the internal error related.
		m_nErrCode = 0;
		m_sErrDesc = "";
		return true; // getParams does nothing in web site tracking
	}

	/**
	 * Send the tracking data to the web server
	 *
	 * @return True - tracking was successful False - tracking was not successful
	 */
	public boolean setParams() {
		boolean bOK = true;
		URL trackURL = null;
		String strReturned[] = new String[1];
		// Reset the internal error related.
		m_nErrCode = 0;
		m_sErrDesc = "";

		// Without a track id or codebase, every update fails with the connection message.
		if (m_sTrackId == null || m_CodeBase == null) {
			// Failed to connect to server
			setInitErrorMsg();
			return false;
		}

		// Send requests only when needed
		if (m_transmittedTracking != m_tracking) {
			// The map is marked as sent before the request, so after a failure the request is not
			// repeated until m_tracking changes again.
			m_transmittedTracking = m_tracking;
			// Create the request URL
			try {
				// The request uses the codebase protocol, host and port, with the track id and the
				// hex tracking map as query parameters.
				trackURL = new URL(m_CodeBase.getProtocol(), m_CodeBase.getHost(), m_CodeBase.getPort(), ASP_TRACKING
						+ m_sTrackId + "&trackdata=" + TrackerBase.getLessonLocation(m_tracking));
			} catch (MalformedURLException excp) {
				bOK = false;
			}

			// If url could be created, send the request
			if (bOK && TWebUtil.HttpGet(trackURL, strReturned)) {
				bOK = false;

				// Parse the result for the track code & check it
				int ind = strReturned[0].indexOf(TRACK_CODE);
				if (ind >= 0) {
					ind += TRACK_CODE.length();
					int ind1 = strReturned[0].indexOf(13, ind);
					if (ind1 >= 0) {
						try {
							bOK = (Integer.parseInt(strReturned[0].substring(ind, ind1)) >= 0);
						} catch (NumberFormatException e) {
							// invalid track code, bOK remains false
						}
					}
				}
				if (bOK)
					super.setParams();
			} else {
				bOK = false;
			}

			if (!bOK) {
				setInitErrorMsg();
			}
		}

		// When nothing changed since the last send, this returns true without a request.
		return bOK;
	}
}
