/*
 * Holds English text as static final String constants: tooltips, labels, dialog titles and
 * messages, and error and warning texts grouped by comment headings such as search, live sessions,
 * voice, installation and media playback. The class has no methods and no state. Every field is a
 * compile-time constant, so the compiler copies its value into each class that reads it, and a
 * changed text only reaches classes that are recompiled. Many entries are sentence fragments whose
 * leading or trailing spaces, colons and newlines decide how they read once joined with other
 * constants or runtime values. A few constants are built here by concatenating others.
 */
package com.zentefen.web002.WebUtil;

/**
 * This class contains constant strings
 *
 */
public class Strings {
	public static final String ZENTEFEN_TITLE = "Zentefen";
	
	/**
	 * VOTE and VOTE_SUCCESS are the two halves of one sentence with no space at either joining
	 * end, so whatever joins them must add the spaces. VOTE_FAIL is a complete sentence on its
	 * own.
	 */
	public static final String VOTE 				= "Your vote for";
	public static final String VOTE_SUCCESS	= "was successfully sent.";
	public static final String VOTE_FAIL = "Error: poll vote was not sent.";
	
	public static final String HELP_TOOLTIP = "Help";
	public static final String EXIT_TOOLTIP = "Exit";
	
	public static final String INDEX_TOOLTIP = "Show slide index";
	public static final String CONTINUE_TOOLTIP = "Return to playback";
	public static final String CLOSEURL_TOOLTIP = "Close URL and return to playback";
	public static final String PREVIOUS_TOOLTIP = "Previous";
	public static final String NEXT_TOOLTIP = "Next";
	public static final String PRINTER_TOOLTIP = "Open printer friendly page";
	public static final String SEARCH_TOOLTIP="Toggle search page";
	
	public static final String EDITOR_TOOLTIP = "Open session in editor";
	
	public static final String PLAY_TOOLTIP = "Play";
	public static final String PAUSE_TOOLTIP = "Pause";
	public static final String VOLUME_TOOLTIP = "Volume Control";
	/**
	 * SPEAKERS and MICROPHONE end with a space, so a value appended directly after them stays
	 * separated from the word.
	 */
	public static final String SPEAKERS = "Speakers ";
	public static final String MICROPHONE = "Microphone ";
	public static final String VOLUME_ON_TOOLTIP = "Turn sound on";
	public static final String VOLUME_MUTE_TOOLTIP = "Mute";
	public static final String VOLUME_MUTE_INPUT_TOOLTIP = "Mute input";
	
	public static final String RAISE_TOOLTIP = "Raise hand";
	public static final String UNRAISE_TOOLTIP = "Lower hand";
	
	public static final String SENDMSG_TOOLTIP = "Send message";
	/**
	 * This text names a 'Send' button, so it should stay in step with the wording of
	 * SENDMSG_TOOLTIP and any button label it refers to.
	 */
	public static final String SENDMSG_INITIALTEXT = "Type a question or comment here, and click the 'Send' button.";
	
	public static final String BUSY = "Loading...";
	/**
	 * Spaces on both sides let a plain join read naturally: 3, then XOFY, then 10 gives "3 of 10".
	 */
	public static final String XOFY = " of ";
	
	public static final String SHOW_UNVISITED = "Show unvisited slides";
	public static final String HIDE_UNVISITED = "Hide unvisited slides";
	public static final String UNVISITED_TOOLTIP = "Show unvisited slides thumbnails";
	public static final String PAGEUP_TOOLTIP = "Page up";
	public static final String PAGEDOWN_TOOLTIP = "Page down";
	
	public static final String FIND_NOW="Find now";
	
	//for live login
	public static final String LIVE_ENTER = "Enter";
	public static final String CLASS_CLOSED = "Session ended";
	
	//runtime blocking error
	public static final String PLAY_ERROR = "Windows Media Player failed to play";
	public static final String BUFFRING_WARN = "In order to avoid poor video frame rate, it is recommanded to increase the Windows Media Player bufferrig size to at least 5 seconds.";
	/**
	 * Lines are separated by embedded \n characters, and the text ends with "from:\n", so anything
	 * appended after it starts on a new line.
	 */
	public static final String CODEC_ERROR = "Your Windows Media Player may be missing the required codec for viewing this class.\n" +
									"Windows Media Player should automatically try to download the codec and install it.\n" +
									"Failure may happen due to missing or bad Internet connection. You may try viewing again latter,\n" +
									"or download the codec directly from:\n";
	public static final String TIMEOUT_EXCEEDED = "Timeout exceeded. Class is assumed to be closed.";
	public static final String RUNTIME_ERROR = "Zentefen runtime error";
	public static final String RUNTIME_WARNING = "Zentefen runtime warning";
	public static final String JAVA_CONSOLE = "See Java console/log for more details";
	public static final String SLIDE_FAILED = "Failed to get slide";
	public static final String OK_CONTINUE = "Press OK to continue";
	public static final String NO_SC = "Failed to read SC file";
	public static final String NO_KF = "Failed to read key frame";
	public static final String WMP_TIME_ERROR = "Error in getting the time from Windows Media Player";
	public static final String WMP_ERROR_CODE = "Windows Media Player error code ";
	public static final String QT_ERROR_CODE = "QuickTime error code";
	public static final String WMP_ERROR_DESCRIPTION = "Error description:";
	public static final String WMP_ERROR_GOTO = "If you are an administrator, please read the troubleshooting chapter in the manual, or go to:";
	public static final String WMP_ERROR_RESUME = "You may try to resume streaming by pressing the PLAY button.";
	public static final String START_TIME_ERR = "Start time is out of range!";
	public static final String STOP_TIME_ERR = "Stop time is out of range!";
	public static final String WMP_ERROR_INVALID_STREAM_NAME = "Invalid stream name. Cannot continue to play the session.";
	
	//runtime non-blocking errors
	public static final String WMP_WARNING = "The media stream could not be opened.";
	public static final String WMP_WARNING_CONTINUE_VOICE = "Video will not be avaliable for the rest of the session.";
	public static final String WMP_WARNING_CONTINUE_SYNC = "Audio and Video will not be avaliable for the rest of the session.";
	
	/**
	 * WRONG_PLATFORM is a full sentence, while WRONG_PLATFORM_VIDEO covers only the video stream,
	 * so the two are alternatives rather than parts of one message.
	 */
	public static final String WRONG_PLATFORM = "This session can not be viewed on the platform you are using. Please open it on a PC with Internet Explorer."; 
	public static final String WRONG_PLATFORM_VIDEO = "The Video stream of this session is only available on Internet Explorer browsers.";
	
	//search page
	public static final String SEARCH_TITLE="Search";
	public static final String LOOK_FOR="Look for:";
	public static final String NO_RESULTS="No results.";
	/**
	 * RESULTS_FOUND has no leading space, so a count placed before it needs its own separator: 12,
	 * a space, then this text gives "12 results found."
	 */
	public static final String RESULTS_FOUND="results found.";
	public static final String SEARCH_CC="Closed Captions";
	public static final String SEARCH_SLIDES="Slides";
	public static final String SEARCH_NOTES="Notes";
	public static final String SEARCH_LINKS="Links";
	public static final String SEARCH_BOOKMARKS="Bookmarks";
	public static final String SEARCH_SPEECH="Speech";
	public static final String SEARCH_MSGS="Chat messages";
	public static final String RESULTS_LOCATION = "Location";
	public static final String RESULTS_TIME = "Time";
	public static final String RESULTS_CONTEXT = "Context";
	
	//attendee page
	public static final String ATTEND_TITLE="Attendee Details:";
	public static final String ATTEND_NAME="Login Name:";
	public static final String ATTEND_EMAIL="Email:";
	
	//share page
	public static final String PASSWORD_TITLE="Enter Password:";
	public static final String PASSWORD="Password:";
	public static final String OK = "OK";
	
	//for extension loading - MAC
	public static final String MAC_SECURITY_CANNOT_LINK = "Zentefen viewer does not have permissions to load extension library:";
	/**
	 * MAC_MISSING_LIB1 and MAC_MISSING_LIB2 wrap a library name, and neither carries a space at
	 * the joining end. The same holds for the three MAC_INCOMPATIBLE pieces, which wrap a version
	 * number.
	 */
	public static final String MAC_MISSING_LIB1 = "Zentefen viewer extension library";
	public static final String MAC_MISSING_LIB2 = "cannot be found.";
	public static final String MAC_INCOMPATIBLE1 = "Incompatible Zentefen viewer extension version";
	public static final String MAC_INCOMPATIBLE2 = "You need version";
	public static final String MAC_INCOMPATIBLE3 = "or higher.";
	public static final String MAC_ERROR = "Cannot retrieve error description. Not supported for this configuration";
	
	//for tracker
	public static final String LMS = "learning management system";
	/**
	 * LMS is declared above these two texts, and because every operand is a constant, both
	 * concatenations are folded at compile time into single literals.
	 */
	public static final String TRACKER_CONNECT_ERROR = "The session is not able to establish a connection to the " + LMS + "." ;
	public static final String TRACKER_EXCHANGE_ERROR = "Error occurred while exchanging information with the " + LMS + "." ;
	public static final String TRACKER_NO_DESCRIPTION = "No description returned from the server";
	public static final String TRACKER_MORE_INFO = "More info";
	public static final String TRACKER_ERROR_CODE = "Error code";
	public static final String TRACKER_DESCRIPTION = "Description";
	public static final String TRACKER_CONNECT_SERVER = "Error connecting to Zentefen Server";

	
	//for live
	public static final String MESSAGE_SENT = "Message Sent";
	public static final String MESSAGE_NOT_SENT = "ERROR: Message was not Sent";
	public static  final String CLICK = "Click to start:";
	public static final String CLASS_NOT_OPEN = "Session not started";

	//default class tooltips
	public static final String AUDIO_TOOLTIP = "Start Audio";
	public static final String SYNCH_AUDIO_TOOLTIP = "Start Synchronized WebCast";
	public static final String AV_TOOLTIP = "Start Audio/Video";
	public static final String DOWNLOAD_TOOLTIP = "Open download page";
	public static final String DOWNLOAD = "Download for later viewing";
	public static final String WEBCAST = "WebCast";
	public static final String COLLABORATION = "Live";
	public static final String DURATION = "Session duration";
	/**
	 * The embedded \n splits this prompt into a statement line and a question line.
	 */
	public static final String SKIP_PRELOAD="Pre-Loading of the class is not finished yet.\nAre you sure you want to attend the class now?";
    
    public static final String WRONG_PASSWORD = "Wrong password.";
    public static final String WRONG_URL="Wrong URL";

	/**
	 * SERVER_NO_DESCRIPTION and SERVER_INSTALL are independent full sentences.
	 * SERVER_PROBLEM_TITLE is worded as a heading with no final period.
	 */
	public static final String SERVER_NO_DESCRIPTION = "Zentefen Server Software did not return an error description.";
    public static final String SERVER_INSTALL = "Zentefen Server Software may not be installed correctly. Please contact your System Administrator.";
    public static final String SERVER_PROBLEM_TITLE = "Problem connecting to server";
    
    	public static final String EDITOR_FAILED = "Failed to start Zentefen Editor";
	public static final String DR_DOWNLOAD = "This recording can be viewed only from the computer and browser to which it was originally downloaded. Copying and sharing is restricted.";
	public static final String NOT_VISITED = "Powerpoint Slide";
	/**
	 * m_libmsg1 ends with an opening quote and m_libmsg2 begins with the closing quote, so a
	 * library name placed between them appears quoted, as in "... library 'x' could not be
	 * installed ...".
	 */
	public static final String m_libmsg1="Zentefen WebLearner extension library '";
	public static final String m_libmsg2="' could not be installed. Please restart your computer, and re-open this class.";


	//for the message dialog
	public static final String SEND_MESSAGE = "Send To:";
	public static final String PRIVATE_MESSAGE = "Private Message";
	public static final String INSTRUCTOR_MESSAGE = "Instructor";
	public static final String ALL_MESSAGE = "All";
	public static final String SEND_MSG_TO="Send to:"; 
	public static final String PARTICIPANTS="Participants";
	
	//for collaboration	
	public static final String FAILED_COLLABORATION_CONNECT="Failed to connect to Zentefen server.";
	public static final String USER_MUST_LOGOUT = "You are not allowed to continue watching this session.";
	public static final String SESSION_CLOSED = "The session you are watching has terminated.";
	public static final String PRIVATE_MSG_NO_INSTRUCTOR = "Could not send a private message to the instructor. Cannot find Instructor.";		

	//errors for administrator
	public static final String COLLABORATION_FAILED="failed ";
	public static final String ERR_DESCRIPTION=" Error description: ";
	
	//specific after
	public static final String COL_ACTION_SEND_MESSAGE="to send message.\n";
	public static final String COL_ACTION_GET_DATA="to get participants list and chat messages.\n";
	public static final String COL_ACTION_RAISE_HAND="to raise hand.\n";
	public static final String COL_ACTION_UNRAISE_HAND="to lower hand.\n";
	public static final String COL_ACTION_ADD_USER="to join session.\n";
	
	public static final String INSTRUCTOR_NOT_LOGGED_IN="Instructor did not login yet, try again later.";
	
	//user name illegal
	public static final String NAME_ILLEGAL="illegal user name: ";
	public static final String NAME_TOO_LONG1 = "maximum length for user name is ";
	public static final String NAME_TOO_LONG2 = " characters.";
	/**
	 * The minimum length of one character appears only as words inside this text, so any check
	 * that enforces a different minimum must be matched by editing this string.
	 */
	public static final String NAME_TOO_SHORT = "minimum length for user name is 1 character.";
	public static final String USER_EXISTS = "this name is already in use.";
	public static final String INVALID_CHARACTERS = "the user name entered contains invalid characters.";
	
	//for voice
	public static final String VOICE_FAILED_GET_CHANNEL = "failed to get channel name.";
	public static final String VOICE_FAILED_GET_USER_ID="failed to get user ID.";
	public static final String VOICE_FAILED_INIT="failed to start voice.";
	public static final String VOICE_FAILED="Voice failure.";
	
	//for labels
	public static final String PRIVATE_DESC = "(private)";
	
	//for welcome page
	public static final String ATTEND_LOADING="LOADING";
	public static final String ATTEND_WAIT="please wait...";
	public static final String ATTEND_CHOOSE1="Choose your";
	public static final String ATTEND_CHOOSE2="connection speed";
	public static final String ATTEND_ENTER1="Click 'Enter'";
	public static final String ATTEND_ENTER2="to log in";
	
	//entry page
	public static final String LOW_BW1 ="DIAL UP";
	public static final String LOW_BW2 ="MODEM";
	public static final String HIGH_BW1 ="HIGH";
	public static final String HIGH_BW2 ="SPEED";
	public static final String AUDIO_ONLY = "Audio only";
	public static final String FIRST_TIME="First time user?";
	public static final String CLICK_HERE="Click here";
	public static final String VOICE_E_BAD_WININET_VER = "The version of Wininet.dll is too old. Please run windows-update to update it.";
	public static final String VOICE_E_NS_PROXY = "Failed reading proxy settings for Netscape browser.";
	public static final String NO_VOICE = "Live Voice capabilities will not be available";
	public static final String GRANT_PERMISSION = "Please allow running the signed java code if you wish to enable them.";

	//for signed jar
	public static final String INSTALLER_E_LOAD_FAILED="cannot load dll, it may be corrupted";
	public static final String INSTALLER_E_NO_READ_COMMONDLLDIR="no read permissions to common dll dir";
	public static final String INSTALLER_E_COMMONDLLDIR="cannot find dll in common dll dir";
	public static final String INSTALLER_E_SYSDIR="failed to retrieve system dir, probably a permission problem";
	public static final String INSTALLER_E_TEMPFILE_NOT_COPIED="temp file was not copied";
	public static final String INSTALLER_E_COPY_TEMP_TO_SYS="failed to copy temp file to system dir";
	public static final String INSTALLER_E_DEL_OLD_DLL="failed to delete previous dll version from system dir";
	public static final String INSTALLER_E_FAILED="failed to install dll. See java log for more details";
	
	
	/**
	 * The fragments that end with a space expect a value appended after them. COPIER_E_TO has
	 * spaces on both sides to join two paths: COPIER_E_JAVA_PERMISSIONS_COPY_1, a source,
	 * COPIER_E_TO, then a target gives "not enough permissions to copy a to b".
	 */
	public static final String COPIER_E_NO_PROPERTY_PERMISSIONS="need higher permissions to read system property: ";
	public static final String COPIER_E_NO_WRITE_PERMISSIONS="could not find a folder with write permissions to install dlls";
	public static final String COPIER_E_JAVA_PERMISSIONS_CHECK_WRITE="need higher permissions to check if dir has write permissions ";
	/**
	 * The leading space and lower-case start let this text be appended straight after another
	 * message.
	 */
	public static final String COPIER_E_GRANT_PERMISSION= " please allow running the signed java code.";
	public static final String COPIER_E_NO_RES_FILE="resource file does not exist ";
	public static final String COPIER_E_JAVA_PERMISSIONS_COPY_1="not enough permissions to copy ";
	public static final String COPIER_E_TO=" to ";
	public static final String COPIER_E_CANNOT_CREATE_OS="cannot create FileOutputStream for file ";
	public static final String COPIER_E_IOEXCEPTION="IOException occurred while copying ";
	public static final String COPIER_E_NO_IS="InputStream not created";
	public static final String COPIER_E_NO_OS="OutputStream not created";
	
	//for streaming recording
	public static final String SR_MAC_1= "A media clip is about to begin in a separate window.";
	public static final String SR_MAC_2="When the clip ends, close Windows Media Player and click the 'PLAY' button below to continue with the session.";
	public static final String SR_MAC_3="If the media clip doesn\u2019t play, click the 'HELP' button for more information or click 'PLAY' to skip the media clip.";

	
	//errors for quicktime - MAC
	public static final String QT_OLD_VERSION="In order to view a Zentefen session, QuickTime 6 must be installed. The installed version is ";
	public static final String QT_ERROR_CONTINUE_STREAM = "Cannot continue to play media stream";
	public static final String QT_ERROR_GET_RATE = "Cannot get the media stream rate.";
	/**
	 * QT_NOT_INSTALLED_1 opens a parenthesis and ends with "(version ". QT_NOT_INSTALLED_2 and
	 * QT_NOT_INSTALLED_2_65 are alternative closing halves; each begins with " or above)", so
	 * either one completes the same opening after a version number is placed in between.
	 */
	public static final String QT_NOT_INSTALLED_1="Cannot find 'QuickTime for Java' (version ";
	public static final String QT_NOT_INSTALLED_2=" or above), Please re-install QuickTime with 'QuickTime for Java' option.";
	public static final String QT_NOT_INSTALLED_2_65 = " or above), Please use 'Software Update' feature of your OS X to install 'QuickTime for Java', or see Apple's support site for information.";
	public static final String QT_INSTALL_PROBLEM="Problem with QuickTime install ";
	public static final String QT_REINSTALL="QuickTime must be re-installed.";
	public static final String QT_ERROR_OPEN_FILE = "Cannot open QuickTime file.";
	
	//for mac extension
	public static final String UNSUPPORTED_FEATURES="Zentefen viewer is not installed on this machine, therefore, The Screen Recording feature will not be available. To install Zentefen Viewer, go to ";
	public static final String OSXINSTALLER="OSXInstaller.htm";
	
	
	/**
	 * Without an access modifier this constant is visible only inside this package. The public
	 * texts that embed it still work from other packages because the concatenation is resolved at
	 * compile time into their own values.
	 */
	static final String CLOSE_RESTART_ADVISE = "Closing applications or restarting the system may resolve the problem.";	
	
	public static final String VOICE_FAIL_NET = "Network failure. Please check the network connection.";
	/**
	 * Both texts end with the advice sentence that follows the space after "failed.", so changing
	 * CLOSE_RESTART_ADVISE changes every message that concatenates it.
	 */
	public static final String VOICE_FAIL_CAPTURE = "Audio capture failed. " + CLOSE_RESTART_ADVISE;
	public static final String VOICE_FAIL_PLAYBACK = "Audio playback failed. " + CLOSE_RESTART_ADVISE;
	public static final String LIVE_BANNED = "You are no longer allowed to attend this session.";
	/**
	 * VOICE_FAIL_OPERATION ends with ": " and each C_ constant is a quoted operation name, so
	 * joining them gives, for example, "voice operation failed: 'start to talk'".
	 * START_TALK_FAILED_ADVICE starts with a space so it can be appended after such a message.
	 */
	public static final String VOICE_FAIL_OPERATION = "voice operation failed: ";
	public static final String C_LIVE_START_TALK = "'start to talk'";
	public static final String C_LIVE_STOP_TALK =  "'stop talking'";
	public static final String C_SET_IN_VOLUME = "'set voice capture volume'";
	public static final String C_LIVE_SET_IN_MUTE = "'mute voice capture'";
	public static final String C_LIVE_SET_OUT_VOLUME = "'set voice playback volume'";
	public static final String C_LIVE_SET_OUT_MUTE = "'mute voice playback'";
	public static final String START_TALK_FAILED_ADVICE = " A proxy or a firewall can cause this failure.";
	
	/**
	 * Package-private like CLOSE_RESTART_ADVISE. It ends with a colon and no space, so each
	 * message built on it supplies the space at the start of its own text.
	 */
	static final String DS_ERROR = "DirectSound error:";
	public static final String VOICE_FAIL_E_TV_CAPTURE_NODEVICE = "No available audio capture devices.";
	public static final String VOICE_FAIL_E_TV_CAPTURE_ALLOCATED = "The audio capture device is already in use or it does not support full-duplex audio capture / audio playback. " + CLOSE_RESTART_ADVISE;
	public static final String VOICE_FAIL_E_TV_CAPTURE_BADDEVICEID="The audio device that was selected during the Wizard is unplugged.";
	public static final String VOICE_FAIL_E_TV_CAPTURE_NODRIVER = "No audio device-driver is present.";
	public static final String VOICE_FAIL_E_TV_CAPTURE_NOMEM = "Unable to allocate or lock memory. The sysrem may run out of resouces. " + CLOSE_RESTART_ADVISE;
	public static final String VOICE_FAIL_E_TV_CAPTURE_BADFORMAT="The audio card does not support the audio format.";
	
	public static final String VOICE_FAIL_E_TV_DSERR_DLL_FAIL = "DirectSound failure.";
	public static final String VOICE_FAIL_E_TV_DSERR_NODEVICE = "No available DirectSound audio playback devices.";
	public static final String VOICE_FAIL_E_TV_DSERR_ALLOCATED ="The audio device is already in use. " + CLOSE_RESTART_ADVISE;
	public static final String VOICE_FAIL_E_TV_DSERR_INVALIDPARAM = DS_ERROR + " invalid parameter.";
	public static final String VOICE_FAIL_E_TV_DSERR_NOAGGREGATION = DS_ERROR + " object does not support aggregation.";
	public static final String VOICE_FAIL_E_TV_DSERR_NODRIVER = DS_ERROR + " there is no sound driver is available.";
	public static final String VOICE_FAIL_E_TV_DSERR_OUTOFMEMORY = DS_ERROR + " not enough free memory is available to complete the operation. " + CLOSE_RESTART_ADVISE;
	public static final String VOICE_FAIL_E_TV_DSERR_UNINITIALIZED = DS_ERROR + " object has not been initialized.";
	public static final String VOICE_FAIL_E_TV_DSERR_UNSUPPORTED = DS_ERROR + " the function called is not supported.";
	/**
	 * These two spell out the same prefix as a literal instead of using DS_ERROR, so a change to
	 * DS_ERROR does not reach them.
	 */
	public static final String VOICE_FAIL_E_TV_DSERR_CONTROLUNAVAIL="DirectSound error:" + " requested control is not available.";
	public static final String VOICE_FAIL_E_TV_DSERR_BADFORMAT = "DirectSound error:" + " required audio format is not supported. The sound card is not compatible.";
	public static final String VOICE_FAIL_E_TV_CALL_FAIL = "Your browser application needs to be restarted. Please close all of the browser windows and then try to enter the live session again.";
	
	public static final String QT_CANNOT_OPEN = "QuickTime player cannot open the instructor media stream.";
	/**
	 * FIRST_REASON or ANOTHER_REASON, then REASON, then a REASON_ sentence form one explanation.
	 * Each of the first three ends with a space so they join directly.
	 */
	public static final String FIRST_REASON = "One ";
	public static final String ANOTHER_REASON = "Another ";
	public static final String REASON = "Reason may be ";
	public static final String REASON_STREAMING = "That the streaming transport is not correct for the current settings. you may alter the 'Streaming Transport' method in the 'QuickTime Preferences' menu of the QuickTime application.";
	public static final String REASON_PLUGIN = "That the QuickTime plugin is not installed correctly. This can be fixed by re-installing QuickTime.";
	/**
	 * The leading space lets this sentence be appended right after another message's final period.
	 */
	public static final String CONTACT_ADMINISTRATOR = " If you keep getting this message, please contact your site administrator.";
	
	/**
	 * A complete sentence that states its own consequence, so it can be shown without any of the
	 * fragments above.
	 */
	public static final String WMP9_NOT_INSTALLED = "Screen Recording segments will not be available because Windows Media Player version 9 is not installed.";
}
