package com.zentefen.web002.WebUpdate;

import com.zentefen.web002.WebUtil.ParamFormatException;
import com.zentefen.web002.WebUtil.TWebUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Tracks a student through AICC HTTP calls (getParam, putParam, ExitAU). Requests go straight to
 * the LMS host or through the relayer page on the code-base host.
 */
public class TrackerAICC extends TrackerBase { 

   	// The current AICC session ID
	private String m_sAiccSid	= null;
		
	// The current AICC host
	private String m_sAiccUrl	= null;
	
	// The current code base
	private URL m_CodeBase		= null;
	
	private boolean m_bDirectConnection;
	
	// The basics to get a URL connection
	private String m_sHost = null;
	private int m_nPort = -1;
	private String m_sFile = null;
	
	// Range of score values
	private int m_nScoreMin = 0;
	private int m_nScoreMax = 100;
	
	// the end of line for AICC functions
	public static String CRLF =  "\r\n";
	protected boolean m_bFinished = false;


/*
<PRE>
Parses the returned string from an LMS and gets out the lesson location.
If the lesson location cannot be parsed then a ParamFormatException is thrown.
</PRE>
@param 
aiccData The string containing all the data returned from a GetParams call to an LMS.
@see #getParams
@exception 
ParamFormatException -- parse failed
*/
public void getAICCData(String aiccData) throws ParamFormatException {

    int numElems = 0;
    String[] elemTags = {"lesson_location"};
    String[] elems = new String[elemTags.length];

    // Lines are split on CRLF. A line containing a tag anywhere, in any case, supplies its value,
    // and a later match overwrites an earlier one.
    while (numElems < elemTags.length && aiccData.length() > 0)
	{
	    int crLfIndex = aiccData.indexOf(CRLF);
	    String nextLine = "";
	    if (crLfIndex > -1)
		{
		    nextLine = aiccData.substring(0, crLfIndex); 
		    aiccData = aiccData.substring(crLfIndex+2);
		}
	    else
		{
		    nextLine = aiccData;
		    aiccData = "";
		}
	    String nextLineLowerCased = nextLine.toLowerCase(); 

	    for (int i=0; i<elemTags.length; i++)
		if (nextLineLowerCased.indexOf(elemTags[i]) > -1)
		    {
			// numElems counts only tags whose value is still unset or empty, so repeated lines are
			// not counted twice.
			if (elems[i] == null || elems[i].length() == 0)
			    numElems++;
			elems[i] = getValue(nextLine);
		    }
	}

    // A missing lesson_location is reported as a format error.
    if (numElems < elemTags.length)	 throw new ParamFormatException("");  

    // The parsed location is ORed in, so tracking bits already set are kept.
    m_tracking |= parseLessonLocation(elems[0]);

}	

private String getValue(String line) {
 
    String result = "";
    int equalsSignIndex = line.indexOf("=");
    // Requires "=" after the first character; a missing "=" or a leading "=" yields "". Whitespace
    // around the value is removed.
    if (equalsSignIndex > 0)
	result = line.substring(equalsSignIndex+1).trim();
    return result;

}

/*
<PRE>
Tries set the lms host, the port, and the relative URL to connect to.
If the is part of our web site (or virtually on our web site), we can try direct.
Otherwise we must go through the relayer.
</PRE>
@return 
success or failure
*/
private boolean setConnectionDetails() {

    if (m_sAiccUrl == null || m_CodeBase == null)
	return false;
    // Direct mode is chosen by a case-insensitive prefix test of the AICC URL against the
    // code-base scheme and host.
    m_bDirectConnection = m_sAiccUrl.toLowerCase().startsWith((m_CodeBase.getProtocol() + "://" + m_CodeBase.getAuthority() + "/").toLowerCase());
    URL hostUrl;
    try {
	hostUrl = new URL(m_sAiccUrl);
    }
    catch (MalformedURLException e)
	{
	    return false;
	}
    if (m_bDirectConnection)
	{
	    // URL reports -1 when no port is given; 80 is used instead.
	    m_nPort = hostUrl.getPort() == -1 ? 80 : hostUrl.getPort();
	    m_sHost = hostUrl.getHost();
	    m_sFile = hostUrl.getFile();
	}
    else
	{
	    m_nPort = m_CodeBase.getPort() == -1 ? 80 : m_CodeBase.getPort();
	    m_sHost = m_CodeBase.getHost();
	    // The relayer receives the LMS URL as the aicc_url query value.
	    m_sFile = "/ZentefenUtils/AICCRelayer.asp?aicc_url=" + TWebUtil.escapeUrl(m_sAiccUrl);

	}

    return true;

}

/*
<PRE>
Creates an instance of the tracker to track the student based on AICC.
</PRE>
*/
public TrackerAICC(int bubbleIndex, String aiccSid, String aiccUrl, URL codeBase, WebUpdate p) {

    super(bubbleIndex, p);
    m_sAiccSid = aiccSid;
    m_sAiccUrl = aiccUrl;
    m_CodeBase = codeBase;
    m_bFinished = false;

}

private String getLMSReturn(String returnString, boolean lookForData) throws ParamFormatException {

    int numParams = 4; // the three below and aicc_data
    String[] paramNames = {"error_text", "error", "version", "aicc_data"};
    String[] params = new String[numParams];
    // Lines that come before any recognised name are appended to aicc_data.
    int position = numParams-1; // start with the value for aicc_data, which can span lines

    while (returnString.length() > 0)
	{
	    int crLfIndex = returnString.indexOf(CRLF);
	    String nextLine = "";
	    if (crLfIndex > -1)
		{
		    nextLine = returnString.substring(0, crLfIndex); 
		    returnString = returnString.substring(crLfIndex+2);
		}
	    else
		{
		    nextLine = returnString;
		    returnString = "";
		}
	    // Anything after ';' on a line is dropped.
	    int semiColonIndex = nextLine.indexOf(";");
	    if (semiColonIndex > -1)
		nextLine = nextLine.substring(0, semiColonIndex);
	    String nextLineLowerCased = nextLine.toLowerCase(); 
	    
	    boolean foundParam = false;
	    // Names are matched as prefixes in list order, so "error_text" is tested before "error"
	    // and is not taken for it.
	    for (int i=0; i<paramNames.length && !foundParam ; i++)
		if (nextLineLowerCased.startsWith(paramNames[i]))
		    {
			foundParam = true;
			position = i;
			params[position] = getValue(nextLine);
		    }

	    // if no param is found at the beginning of the lien then it must belong to
	    // aicc_data and needs to be appended to the existing line
	    if (!foundParam)
		params[position] += CRLF + nextLine;
	}

    if (params[1] == null || params[1] == "")
	throw new ParamFormatException("");

    if (lookForData && (params[3] == null || params[3] == ""))
	throw new ParamFormatException("");

    try	{
	// A non-numeric error code becomes a ParamFormatException; the error text is URL-unescaped.
	m_nErrCode = Integer.parseInt(params[1]);
	m_sErrDesc = TWebUtil.unescape(params[0]);
    }
    catch(NumberFormatException e)
	{
	    throw new ParamFormatException("");
	}

    if (lookForData)
	return params[3];

    return "";

}

/**
 * Reads only while ready() is true, so it stops at the first moment no character is immediately
 * available. On IOException the text read so far is returned.
 */
private String readAll (BufferedReader br)
{
    // Create the string
    String strFile = "";
    char lastChar = 0;


    // Try to read the file
    try {
	// If the stream is null then close
	if (br != null) 
	{


	    // watch for end of line 
	    while (br.ready()) {
		lastChar = (char)br.read();
		strFile += lastChar;
	    }
	}
    } catch (IOException e) {
    }

    return strFile;
}

/*
<PRE>
This method finished the session with the AICC LMS, invoking the ExitAU command 

@return 
success or failure
@see m_nErrCode
@see m_sErrDesc
@see #setParams
@see #getParams
</PRE>
*/
public boolean finish() {

    m_nErrCode = 0;
    m_sErrDesc = "";
    if (m_bFinished)
	return true;
    // Connection details are worked out on the first call and reused afterwards.
    if (!(m_nPort != -1 && m_sHost != null && m_sFile != null) && !setConnectionDetails())
	{
            setInitErrorMsg();
	    return false;
	}	
    // Prepare string to be posted
    String httpPostString = "Build="+Long.toString(TWebUtil.getBuildNumber())+"&command=ExitAU&version=2.0&session_id=" + m_sAiccSid;

    try {

	BufferedReader returnStream = null;

	String headerString = TWebUtil.HttpPost(httpPostString, m_sFile, m_sHost, m_nPort, true, (char)4);	

	if (headerString == null || headerString.length() == 0)
	    {
            setInitErrorMsg();
		return false;
	    }

	// now parse the body
	getLMSReturn(headerString, false);
	// Any positive LMS error code counts as failure; 0 is success.
	if (m_nErrCode > 0)
	    {
		setTrappableErrorMsg();
	    return false;
	    }

    } catch (ParamFormatException e) {
        setNonTrappableErrorMsg();
	return false;
    }

    // Once finished, getParams, setParams and finish return true without contacting the LMS.
    m_bFinished = true;
    return true;

}

/*
<PRE>
This method will attempt to get the return value of an http header string and return
it in a 1-3 digit int. 
</PRE>
*/
private int getHeaderRetVal(String headerString)
{
    // Returns the token between the first and second spaces, e.g. "HTTP/1.1 200 OK" gives 200.
    // Returns -1 when a space is missing or the token is not a number.
    if (headerString == null)
	return -1;
  
    int retVal=0;

    try { // used to catch any errors (Number Format Exception, StringIndexOutOfBounds Exception

	// just take whatever is after the first space till the next space
	headerString = headerString.substring(headerString.indexOf(' ') + 1); // +1 because we don't need to include the space
	headerString = headerString.substring(0, headerString.indexOf(' '));

	retVal = Integer.parseInt(headerString);

    } catch (NumberFormatException e) {

	if (retVal == 0)
	    retVal = -1;

    } catch (StringIndexOutOfBoundsException f) {

	 if (retVal == 0)
	    retVal = -1;

    }

    return retVal;
}

/*
<PRE>
This method contacts the LMS and gets the params from the class instance via a GetParam call.

@return 
success or failure
@see m_nErrCode
@see m_sErrDesc
@see #setParams
@see #finish
</PRE>
*/
public boolean getParams() {

    m_nErrCode = 0;
    m_sErrDesc = "";
    if (m_bFinished)
	return true;
    if (!(m_nPort != -1 && m_sHost != null && m_sFile != null) && !setConnectionDetails())
	{
            setInitErrorMsg();
	    return false;
	}	

    String httpPostString = "Build="+Long.toString(TWebUtil.getBuildNumber())+"&command=getParam&version=2.0&session_id=" + m_sAiccSid;


    try {

	BufferedReader returnStream = null;

	String headerString = TWebUtil.HttpPost(httpPostString, m_sFile, m_sHost, m_nPort, true, (char)4);	

	if (headerString == null || headerString.length() == 0)
	    {
            setInitErrorMsg();
		return false;
	    }

	// now parse the body
        String aiccData = getLMSReturn(headerString, true);

	if (m_nErrCode > 0)
	    {
		setTrappableErrorMsg();
	    return false;
	    }

	getAICCData(aiccData);

    } catch (ParamFormatException e) {
        setNonTrappableErrorMsg();
	return false;
    }

    return true;

}

/*
<PRE>
This method contacts the LMS and sets the params for a particular class instance.

@return 
success or failure
@see m_nErrCode
@see m_sErrDesc
@see #getParams
@see #finish
</PRE>
*/
public boolean setParams() {

    m_nErrCode = 0;
    m_sErrDesc = "";
    // Nothing is posted when the tracking is unchanged since the last successful put.
    if (m_tracking == m_transmittedTracking || m_bFinished)
	return true;

    if (!(m_nPort != -1 && m_sHost != null && m_sFile != null) && !setConnectionDetails())
	{
            setInitErrorMsg();
	    return false;
	}	
	String httpPostString;	
	long newTransmittedTracking = 0;
	try {

	    BufferedReader returnStream = null;

	    httpPostString = "Build="+Long.toString(TWebUtil.getBuildNumber())+"&command=putParam&version=2.0&session_id=" + m_sAiccSid + "&AICC_Data=";
	
	    // Only the first character of the lesson status is sent; the whole block is URL-escaped
	    // before posting.
	    String dataString = "[core]" + CRLF + "lesson_location=" + getLessonLocation(m_tracking) + CRLF +
						"lesson_status=" + getLessonStatus(m_tracking).charAt(0) + CRLF + 
						"score=" +  getScore(m_tracking, m_nScoreMax, m_nScoreMin) + CRLF +
						"time=" + getTime((getViewTime(m_currentTracking, m_sectionLength/1000))); 
	    dataString = TWebUtil.escapeUrl(dataString);
	    httpPostString += dataString;
	    // Taken before posting, so changes made during the request still count as unsent.
	    newTransmittedTracking = m_tracking; // we want to be able to record the tracking at the time of posting


	    String headerString = TWebUtil.HttpPost(httpPostString, m_sFile, m_sHost, m_nPort, true, (char)4);	


	    if (headerString == null || headerString.length() == 0)
	        {
            setInitErrorMsg();

		return false;
		}

	    // now parse the body
	    getLMSReturn(headerString, false);
	    if (m_nErrCode > 0)
		{
		    setTrappableErrorMsg();
			return false;
		}
	  
	} catch (ParamFormatException e) {
                setNonTrappableErrorMsg();
	    return false;
	}

	// Updated only after the LMS accepted the put.
	m_transmittedTracking = newTransmittedTracking; // record the transmitted tracking now that it has succeeded
	int numSectionsViewed = getNumSectionsViewed(m_currentTracking);
	// After 20 sections the session is closed with ExitAU and finish()'s result is returned;
	// super.setParams() is then skipped.
	if ((numSectionsViewed) == 20)  // looks like all bubbles have been viewed
	    return finish();
	super.setParams();
	return true;
}


}
