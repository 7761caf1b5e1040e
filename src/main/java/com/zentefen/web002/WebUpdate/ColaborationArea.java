/*
 * Runs the collaboration panel, with the attendee list in the top half and the chat below it, and
 * a background thread that keeps both up to date. In live mode the thread polls the server about
 * every two seconds. Each GetData request sends the session folder, the user ID and the chat and
 * attendee end markers from the previous reply, and the reply's chat and attendee text go to
 * ChatUI and AttendeeList. In recorded mode the thread reads timed message and attendee events
 * from the loaded XML into two EventLists, then replays them up to the processor's virtual time.
 * The static addUser stores the server-assigned ID in the shared m_userID, which later requests
 * and initVoice read. initVoice loads a voice connector by reflection and starts it on its own
 * thread.
 */
package com.zentefen.web002.WebUpdate;

import com.zentefen.web002.WebUtil.ASPUtils;
import com.zentefen.web002.WebUtil.Attendee;
import com.zentefen.web002.WebUtil.AttendeeListUI;
import com.zentefen.web002.WebUtil.Intercome;
import com.zentefen.web002.WebUtil.TDebugOut;
import com.zentefen.web002.WebUtil.TWebUtil;
import com.zentefen.web002.WebUtil.TegPanel;
import com.zentefen.web002.WebUtil.VoiceClient;
import com.zentefen.web002.WebUtil.XMLDOMUtils;
import com.zentefen.web002.WebUtil.XMLElement;
import com.zentefen.web002.WebUtil.XMLElementCollection;

import java.awt.Color;
import java.awt.Rectangle;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Vector;

/**
 * run() is the body of the thread that initLayout starts, and it picks live polling or recorded
 * replay from the mode bits.
 */
public class ColaborationArea extends TegPanel implements Runnable{

   /**
    * Number of consecutive network failures runLive tolerates before it gives up. Any other result
    * resets the count, and each round sleeps 2000 ms, so 30 empty replies in a row mean roughly a
    * minute without contact.
    */
   static final int GET_DATA_RETRIES = 30;
   /** Keep-alive of a live login: its thread's name, and the time between two polls in ms. */
   static String m_sKeepAliveCycle = "keepAlive";
   static int m_iKeepAlivePeriod = 5000;
   /**
    * getData's own result for an empty or missing reply. It is 10, apart from the server codes 0,
    * 1, 2 and -1, so runLive retries on it instead of quitting.
    */
   static final int ASP_FAILED_NETWORK = 10;
   // flag to mark that stop() was called.
   boolean m_bStopped = false;   
   /**
    * Both this and m_intercome stay null until initVoice gets that far.
    */
   AudioRegulator m_audioRegulator = null;
   Intercome m_intercome = null;
   Thread m_voiceThread = null;
   ChatUI m_chat = null;
   /**
    * Static, so it is shared by every instance. addUser writes it, and it holds USER_ID_UNINIT
    * until then. TextMessage treats 0 as an anonymous user, and initVoice will not start while the
    * ID is uninitialised.
    */
   static int m_userID = Attendee.USER_ID_UNINIT;
   AttendeeListUI m_attendee = null;
   /**
    * Model behind the attendee UI; it also holds the per-user permissions and talking state that
    * the query methods read.
    */
   AttendeeList m_attendeeList = null;
   URL m_codeBase = null;
   /**
    * Besides running updates, a non-null value makes initLayout return at once, so the layout and
    * thread are set up once only.
    */
   Thread m_updateThread = null;
   /**
    * Set by runLive once it passes the collaboration check, and nothing here clears it. isAlive
    * therefore keeps reporting true after a live thread ends.
    */
   boolean m_bUpdateThreadStarted = false;
   WebUpdate m_wu = null;
   //The time jumped.
   private boolean m_bTimeJump = true;
   private static final int ALLOW_BAD_RETURNS = 6;
   private static final String AddUserASP = "AddUser.asp";
   private static final String GetDataASP = "GetData.asp";
   private static final String TextMessageASP = "TextMessage.asp";
   private static final String RaiseHandASP = "RaiseHand.asp";
   private static final String YallaByeASP = "yallaBye.asp";
   
   /**
    * Bit flags combined by getMode and tested with & by isCollaboration and isLive. For example, a
    * live collaboration session has mode 1|2 = 3.
    */
   public static final int COLLABORATION_MODE = 1;
   public static final int LIVE_MODE = 2;   
   private int m_nMode;
   
   //XML nodes and attributes
   private static final String ELEM_MSGS = "Msgs";
   private static final String ELEM_MSG = "M";
   /**
    * Shares the name "S" with ATT_STATUS. There is no clash because this one is read from message
    * elements and that one from attendee elements.
    */
   private static final String ATT_SENDER = "S";
   private static final String ATT_VALUE = "V";
   private static final String ATT_TIME = "T";
   private static final String ELEM_ATTENDEES = "Attendees";
   private static final String ELEM_ATTENDEE = "A";

   private static final String ATT_NAME = "N";
   private static final String ATT_TYPE = "B";
   private static final String ATT_STATUS = "S";

   //return value definitions
   public static int ADD_USER_RET_SUCCESS        = 0;
   public static int ADD_USER_RET_FAIL           = 1;
   public static int ADD_USER_RET_USER_EXISTS    = 2;
   public static int ADD_USER_RET_NO_SESSION     = 3; 

   public static int HAS_VOICE_CAPABILITIES      = 1;

   //GetData return values	
   public static int GET_DATA_SUCCESS  = 0;
   public static int GET_DATA_FAIL     = 1;
   public static int GET_DATA_NO_SESSION         = 2;
   /**
    * Reported by the server when the user has been removed; runLive then tells the user and closes
    * the window.
    */
   public static int GET_DATA_LOGOUT   = -1;

   //flags to indicate which data to return in GetData
   public static int DATA_ATTENDEE = 1;
   public static int DATA_CHAT     = 2;

   //Text message return values
   public static int TEXT_MSG_FAIL     = 1;
   public static int TEXT_MSG_SUCCESS  = 0;

   //raise hand return values
   public static int RAISE_SUCCESS   = 0;
   public static int RAISE_FAIL      = 1;
   //raise hand and unraise hand vaues
   public static int RAISE  = 1;
   public static int UNRAISE= 0;

   //ya'lla bye return values
   public static int BYE_SUCCESS = 0;
   public static int BYE_FAIL = 1;	

   // cached TPlayer class, used to look up createVoiceRegulator
   private static Class tPlayerClass;

   /**
    * Reports true while the update thread runs, or at any time after runLive has started. In
    * recorded mode only the thread's liveness counts.
    */
   public boolean isAlive()
   {
      if (m_bUpdateThreadStarted || (m_updateThread != null && m_updateThread.isAlive()))
         return true;
      else
         return false;
   }

   /**
    * Setting m_bStopped first lets an initVoice running on another thread see it between steps and
    * abandon startup. stopAudio is passed to the chat, and bStopPlayer also stops the player of
    * the owning WebUpdate.
    */
   public void stop(boolean bStopPlayer, boolean stopAudio)
   {
      m_bStopped = true;
      if (m_intercome != null)
         m_intercome.Stop();
      if (m_chat != null)
         m_chat.stop(stopAudio);
      if (m_attendeeList != null)
         m_attendeeList.stop();
      if (bStopPlayer && m_wu.getPlayer() != null)
         m_wu.getPlayer().Stop();
   }

   public boolean isLive()
   {
      // The LIVE_MODE bit is set by getMode only when the session is not recorded.
      if ((m_nMode & LIVE_MODE) > 0)
         return true;
      
      return false;
   }
   
   /**
    * Forwards to the audio regulator that initVoice creates through the voice connector.
    */
   public void notifyOfSourceRemove(int sourceId)
   {
      m_audioRegulator.notifyOfSourceRemove(sourceId);
   }

   /**
    * Returns HAS_VOICE_CAPABILITIES only when the voice connector class can be loaded and voice
    * has not been turned off after collaboration init finished. initVoice turns it off when it
    * fails. addUser sends the result to the server as the user's Status.
    */
   public static int getVoiceStatus()
   {
      try{
         Class.forName("com.zentefen.web002.win32Utils.VoiceConnector");
      } catch (ClassNotFoundException e)
      {
         return 0;
      } catch (IllegalAccessError e)
      {
         return 0;
      }
      if (TWebUtil.getFinishCollaborationInit() && !TWebUtil.getVoiceEnabled())
         return 0;
      return HAS_VOICE_CAPABILITIES;
   }

   /**
    * Uses the chat's user ID as the key into the attendee list, and returns false before the chat
    * exists.
    */
   public boolean canRaiseHand()
   {
      if (m_chat != null)
         return canRaiseHand(m_chat.getUserID());

      return false;
   }

   public boolean canRaiseHand(String user)
   {
      if (m_attendeeList != null)
         return m_attendeeList.getCanRaiseHand(user);

      return false;
   }

   /**
    * Returns false when no voice connector has been created, otherwise whatever starting or
    * stopping talk reports.
    */
   public boolean talk(boolean bStart)
   {
      if (m_intercome != null)
      {
         if (bStart)
         {
            return m_intercome.StartTalking();
         } else
         {
            return m_intercome.StopTalking();
         }
      } else
      {
         return false;
      }
   }

   /**
    * Advance the message list from the previous time to the given one. Update the GUI accordingly.
    * @param ev The event list to advance
    * @param nTime The time to advance to
    */
   private void advanceMsgList(EventList ev, int nTime)
   {
      if (m_chat == null){
         return;
      }

      MsgEvent e = (MsgEvent)ev.advance(nTime);
      // The batch is opened only when at least one event is due, so an idle pass does not touch
      // the chat.
      if (null != e && !TWebUtil.m_bExit && m_chat.isActive()){
         m_chat.beginUpdate();
         while (null != e && !TWebUtil.m_bExit 
             && m_chat.isActive()) {
            m_chat.update(e.m_sender, e.m_value, false);

            // Get the next element if needed.
            if (null != e){
               e = (MsgEvent)ev.advance(nTime);
            }
         }
         m_chat.endUpdate();
      }
   }

   // send a text message for a user for a folder
   public int TextMessage(String szMessage, int nRecipient, String[]  szErrorDescription)
   {
      // send data request info section
      String szPost = null;
      int nPort;
      int nRetValue = 0;	
      // URL.getPort gives -1 when the code base names no port, so the HTTP default of 80 is used.
      nPort = m_codeBase.getPort();
      if (nPort <= 0)
         nPort = 80;
      
      //the actual text is passed by POST
      String[] szPostData = {"Folder", "", "TOID", "Type", "Message"};
      szPostData[0] = "Folder";
      if(m_userID == 0) // this is a anonymous user 
         szPostData[1] = "Name";
      else
         szPostData[1] = "UID";
      
      szPostData[2] = "TOID";
      szPostData[3] = "Type";
      szPostData[4] = "Message";

      String[] szPostValue = new String[5];
      szPostValue[0] = ASPUtils.getSessionID(m_codeBase.toString());
      if(m_userID == 0) // this is a anonymous user 
         szPostValue[1] = m_chat.getUserID();
      else
         szPostValue[1] = Integer.toString(m_userID); // set user ID

      szPostValue[3] = Integer.toString(nRecipient);
      szPostValue[4] = szMessage;

      // a private message to the instructor
      if (nRecipient == 1){
         szPostValue[2] = m_attendeeList.getInstructor();

         // Checked before any request is made, so a private message with no known instructor fails
         // locally without touching the network.
         if (m_attendeeList.getInstructor() == null){
            szErrorDescription[0] = "Could not send a private message to the instructor. Cannot find Instructor.";
            return TEXT_MSG_FAIL;
         }
      }

      byte[] postData = ASPUtils.prepareMsgDataB(szPostData, szPostValue);

      szPost = ASPUtils.HttpPostASP(postData, (ASPUtils.ASP_UTIL_DIRECTORY + TextMessageASP), m_codeBase.getHost(), nPort);

      String[] szReceivedDataFields = null;
      String[] szReturnedDataVlue = null;

      if (szPost == null || szPost.length() == 0){
         if (null != szErrorDescription){
            szErrorDescription[0] = "Failed to connect to Zentefen server.";
         }
         // GET_DATA_FAIL has the same value as TEXT_MSG_FAIL (1), so callers see an ordinary
         // failure.
         nRetValue = GET_DATA_FAIL;
      } else {
         // parsing the return value to get the field's values

         szReceivedDataFields = new String[] {"ErrorCode", "ErrorDescription"};
         szReturnedDataVlue   = new String[szReceivedDataFields.length];
         ASPUtils.parseRetMsg(szPost, szReceivedDataFields, szReturnedDataVlue);

         // parsing the values to relevant flags and texts
         try {
            // Integer.decode also accepts hex and octal forms. A non-numeric code lands in the
            // catch and is reported as a connection failure.
            nRetValue = (int) Integer.decode(szReturnedDataVlue[0]).intValue();

            if (nRetValue == TEXT_MSG_FAIL && szErrorDescription != null)
               szErrorDescription[0] = szReturnedDataVlue[1];
         }
         catch(NumberFormatException e)
         {
            if (null != szErrorDescription){
               szErrorDescription[0] = "Failed to connect to Zentefen server.";
            }
            nRetValue = TEXT_MSG_FAIL;
         }
      }
      szPost = null; // save some memory
      szReceivedDataFields = null;
      szReturnedDataVlue   = null;
      return nRetValue;
   }

   /**
    * Asks for attendee and chat data (DataType 3) since the markers saved from the last reply, so
    * the server can send only what is new. It returns ASP_FAILED_NETWORK on an empty reply,
    * GET_DATA_FAIL on a non-numeric code, and otherwise the server's code. Chat and attendee data
    * are applied only on GET_DATA_SUCCESS.
    */
   public int getData(String[] szErrorDescription){
      // send data request info section
      String szPost = null;
      String[] szPostData;
      String[] szPostValue;
      int  nDataType = 0;
      int nPort;

      nPort = m_codeBase.getPort();
      if (nPort <= 0)
         nPort = 80;

      nDataType |= DATA_ATTENDEE;
      nDataType |= DATA_CHAT;
      String folder = ASPUtils.getSessionID(m_codeBase.toString());
      szPostData = new String[] {"Folder", "UID", "DataType", "TextChatData", "AttendeeData"};
      szPostValue = new String[] {folder, Integer.toString(m_userID), Integer.toString(nDataType), Integer.toString(m_chat.getLastTextLine()), m_attendeeList.getAttendeesEnd()};
      byte[] postData = ASPUtils.prepareMsgDataB(szPostData, szPostValue);

      szPost = ASPUtils.HttpPostASP(postData, (ASPUtils.ASP_UTIL_DIRECTORY + GetDataASP), m_codeBase.getHost(), nPort);
      String[] szReceivedDataFields = null;
      String[] szReturnedDataVlue   = null;
      int nRetValue = 0;

      if (szPost == null || szPost.length() == 0){
         if (szErrorDescription != null)
            szErrorDescription[0] = "Failed to connect to Zentefen server.";
         nRetValue = ASP_FAILED_NETWORK;
      } else {
         // parsing the return value to get the field's values

         szReceivedDataFields = new String[] {"ErrorCode", "ErrorDescription", "Chat", "ChatEnd", "Attendees", "AttendeesEnd"};
         szReturnedDataVlue   = new String[szReceivedDataFields.length];
         ASPUtils.parseRetMsg(szPost, szReceivedDataFields, szReturnedDataVlue);

         try {
            nRetValue = (int) Integer.decode(szReturnedDataVlue[0]).intValue();

            if (nRetValue == GET_DATA_FAIL && szErrorDescription != null)
               szErrorDescription[0] = szReturnedDataVlue[1];
         }
         catch(NumberFormatException e)
         {
            if (null != szErrorDescription){
               szErrorDescription[0] = "Failed to connect to Zentefen server.";
            }
            nRetValue = GET_DATA_FAIL;
         }

         if (nRetValue == GET_DATA_SUCCESS) {
            // Chat text is applied only when ChatEnd is present and numeric. If ChatEnd fails to
            // parse, the text is dropped and the last line stays as it was, so the next poll asks
            // again from the same point.
            if (szReturnedDataVlue[3] != null)
            {
               try {
                  m_chat.setLastTextLine(Integer.decode(szReturnedDataVlue[3]).intValue());                              
                  
                  if (szReturnedDataVlue[2] != null){
                     m_chat.update(szReturnedDataVlue[2]);
                  }
               }
               catch(NumberFormatException e)
               {
               }               
            }

            // The new end marker is stored before the attendee text is applied. Attendee text is
            // still applied when the marker is missing.
            if (szReturnedDataVlue[4] != null){ 
               if (szReturnedDataVlue[5] != null)
                  m_attendeeList.setAttendeesEnd(szReturnedDataVlue[5]);
               m_attendeeList.update(szReturnedDataVlue[4]);
            }
         }
      }
      szPost = null; // save some memory
      szPostData = null;
      szPostValue = null;
      szReceivedDataFields = null;
      szReturnedDataVlue   = null;
      return nRetValue;
   }

   /**
    * Called once the panel has its size. The attendee list gets the top half and the chat the
    * rest. For a height of 301, the list takes 150 rows at y 0 and the chat 150 rows at y 150. The
    * thread starts only after both children are laid out.
    */
   public synchronized void initLayout(){
      if(m_updateThread != null)
         return;
      
      add(m_attendee);
      add(m_chat);

      Rectangle rBounds = getBounds();      
      rBounds.setLocation(0, 0);
      rBounds.height = (int)(rBounds.height / 2);
      m_attendee.setBounds(rBounds);
      rBounds.translate(0, rBounds.height);
      m_chat.setBounds(rBounds);
      m_chat.initLayout();
      m_attendee.initLayout();
      m_updateThread = new Thread(this, "CollaborationUpdate");
      m_updateThread.start();
   }

   /**
    * Does nothing outside collaboration mode. Otherwise it polls until the global exit flag is set
    * or the processor stops. After the loop, whatever ended it, it sends the goodbye request and
    * ignores the result.
    */
   public void runLive(){

      int nGetDataRetries = GET_DATA_RETRIES;
      int nRet = 0;
      String[] szErrorDesc = new String[1];
      
      if (false == isCollaboration())
         return;
      
      Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
      szErrorDesc[0] = null;
      m_bUpdateThreadStarted = true;
      while (TWebUtil.m_bExit == false && m_wu != null
              && m_wu.getProcessor() != null && !m_wu.getProcessor().shouldStop()) {
         nRet = getData(szErrorDesc);
         if(nRet == GET_DATA_LOGOUT){
            TDebugOut.println(4, "ColaborationArea.runLive() - User was kicked out by the server");
            // Unlike the branches below, this one leaves TWebUtil.m_bExit unchanged and relies on
            // closing the window.
            m_wu.showModalMB("Zentefen",  "You are no longer allowed to attend this session.");
            m_wu.close();
         } else if (nRet == GET_DATA_NO_SESSION)
         {
            // A missing session also stops the player (first argument true); the failure branches
            // below leave it running.
            stop(true, false);
            TWebUtil.m_bExit = true;
            m_wu.showMB("Zentefen", "Session ended");
         } else if (nRet == GET_DATA_FAIL)
         {
            stop(false, false);
            TWebUtil.m_bExit = true;
            String szError = "failed ";     
            szError += "to get participants list and chat messages.\n";            
            if(szErrorDesc[0] != null)
               szError += " Error description: " + szErrorDesc[0];
            m_wu.showMB("Zentefen", szError);
         } else if (nRet == ASP_FAILED_NETWORK){
            // Only consecutive network failures count. For example, 29 empty replies followed by
            // one success leave the counter back at 30.
            nGetDataRetries--;
            if(0 == nGetDataRetries){
               stop(false, false);
               TWebUtil.m_bExit = true;
               String szError = "failed ";     
               szError += "to get participants list and chat messages.\n";            
               if(szErrorDesc[0] != null)
                  szError += " Error description: " + szErrorDesc[0];
               m_wu.showMB("Zentefen", szError);
            }
         } else {
            // Success or any unrecognised code resets the retry budget.
            nGetDataRetries = GET_DATA_RETRIES;
         }
         // Cleared each round so a later failure message does not reuse an older description.
         szErrorDesc[0] = null;
         
         // The sleep is skipped once exit is set, so the goodbye request goes out without a
         // 2-second delay.
         if(TWebUtil.m_bExit == false)
            TWebUtil.sleep(2000);
      }
      YallaBye(szErrorDesc);
      szErrorDesc = null;
   }

   public void setVoiceOutVolume(int nVolume)
   {
      if (m_intercome != null)
         m_intercome.setOutVolume(nVolume);
   }

   public int getVoiceOutVolume()
   {
      if (m_intercome != null)
         return m_intercome.getOutVolume();

      return 0;
   }

   public void showMB(String szTitle, String szText)
   {
      if (m_wu != null)
         m_wu.showMB(szTitle, szText);
   }

   /**
    * Turns each attendee element under the XML root into an AttendeeEvent, in document order. An
    * element whose time is missing or non-numeric is skipped, because parseInt("") throws. A
    * non-numeric type or status also skips the element. An empty type or status is recorded as
    * absent through the flags, not as 0.
    */
   private void readAttendeeEvents(EventList evList)
   {
      int nTime;
      boolean bHasActionType;
      boolean bHasStatus;
      int     nActionType;
      int     nStatus;
      XMLElement xMain = XMLDOMUtils.getXMLRoot();

      if (xMain == null)
         return;

      XMLElement xAttendees = xMain.getSubElem(ELEM_ATTENDEES);

      if (xAttendees == null)
         return;

      XMLElementCollection colAttendees = xAttendees.getSubElemList(ELEM_ATTENDEE);
      if ((null == colAttendees) || (colAttendees.getLength() <= 0))
         return;
      // Pre-sizes the list's vector for one event per element; elements that fail to parse just
      // leave slack.
      evList.ensureCapacity(colAttendees.getLength());
      XMLElement el;
      for (int i = 0; i < colAttendees.getLength(); i++)
      {
         bHasActionType = false;
         nActionType = 0;
         bHasStatus = false;
         nStatus = 0;
         try
         {
            el = (XMLElement)colAttendees.getChild(i);
            String szName = el.getAttributeDef(ATT_NAME, "");
            String szTime = el.getAttributeDef(ATT_TIME, "");
            nTime = Integer.parseInt(szTime);
            String szType = el.getAttributeDef(ATT_TYPE, "");
            if (szType.length() > 0){
               nActionType = Integer.parseInt(szType);
               bHasActionType = true;
            }
            String szStatus = el.getAttributeDef(ATT_STATUS, "");
               if (szStatus.length() > 0){
                  nStatus = Integer.parseInt(szStatus);
                  bHasStatus = true;
               }
            
            evList.addElement(new AttendeeEvent(szName, nTime, nActionType, nStatus, bHasActionType, bHasStatus));
         }
         catch (NumberFormatException ex){}
      }
   }

   /**
    * @return True if the user is typing a message.
    */
   public boolean isWritingMsg(){
      if (null != m_chat){
         return m_chat.isWritingMsg();
      } else {
         return false;
      }
   }

   /**
    * Sends a dummy GetData request to the server on behalf of the given user.
    * @param codeBase The code base whose host, port and session are used
    * @param szTeacherUID The user name sent with the request
    */
   public static void getDataDummy(URL codeBase, String szTeacherUID)
   {
      int nPort = codeBase.getPort();
      if (nPort <= 0){
         nPort = 80;
      }

      // send data request info section
      String szPost = null;
      String[] szPostData;
      String[] szPostValue;

      String szFolder = ASPUtils.getSessionID(codeBase.toString());
      szPostData = new String[] {"Folder", "Name", "DataType", "TextChatData", "AttendeeData"};
      szPostValue = new String[] {szFolder, szTeacherUID, Integer.toString(0), Integer.toString(0), ""};
      byte[] postData = ASPUtils.prepareMsgDataB(szPostData, szPostValue);

      ASPUtils.HttpPostASP(postData, (ASPUtils.ASP_UTIL_DIRECTORY + GetDataASP), codeBase.getHost(), nPort);
   }

   /**
    * Notify the ColaborationArea that the user has done some time jumps.
    */
   public void notifyTimeJump(){
      m_bTimeJump = true;
   }
   
   public boolean canTalk()
   {
      if (m_chat != null)
         return canTalk(m_chat.getUserID());

      return false;
   }

   /**
    * Gives the same answer as canTalk; both read the speak permission of the chat's user.
    */
   public boolean hasPermission()
   {
      if (m_chat != null)
         return hasPermission(m_chat.getUserID());

      return false;
   }
   
   public boolean hasPermission(String user)
   {
      if (m_attendeeList != null)
         return m_attendeeList.getHasSpeakPermission(user);

      return false;
   }

   public boolean canTalk(String user)
   {
      if (m_attendeeList != null)
         return m_attendeeList.getHasSpeakPermission(user);

      return false;
   }
   
   /**
    * The attendee UI is built first because the AttendeeList model is given it. The null layout
    * lets initLayout place both children with explicit bounds.
    */
   public ColaborationArea(WebUpdate wu, String szChatName, 
           int nMode, Color bkColor, Color linkColor){
      m_wu = wu;
      m_nMode = nMode;
      
      m_codeBase = wu.getCodeBase();
      m_attendee = new AttendeeListUI(bkColor, linkColor);
      m_attendeeList = new AttendeeList(m_attendee, m_nMode);
      m_chat = new ChatUI(szChatName, this, m_nMode, bkColor, linkColor);
      setLayout(null);
   }
   
   /**
    * For example, recorded collaboration gives 1, live without collaboration gives 2, live
    * collaboration gives 3, and recorded without collaboration gives 0.
    */
   public static int getMode(boolean bCollaboration, boolean bRecorded){
      int nRes = 0;
      
      if (bCollaboration){
         nRes |= COLLABORATION_MODE;
      }
      
      if (!bRecorded){
         nRes |= LIVE_MODE;
      }
      
      return nRes;
   }
   
   /**
    * Sends Status 1 to raise or 0 to lower the hand for m_userID. The reply is handled like
    * TextMessage's: RAISE_FAIL on an empty reply or a non-numeric code, with a description when
    * one is available.
    */
   public int RaiseHand(boolean bRaise, String[]  szErrorDescription)
   {
      // send data request info section
      String szPost = null;
      int nPort;
      int nRetValue = 0;	

      nPort = m_codeBase.getPort();
      if (nPort <= 0)
         nPort = 80;
      
      String[] szPostData = new String[] {"Folder", "UID", "Status"};
      int nRaise = bRaise ? RAISE : UNRAISE;
      String[] szPostValue = new String[] {ASPUtils.getSessionID(m_codeBase.toString()), Integer.toString(m_userID), Integer.toString(nRaise)};
      byte[] postData = ASPUtils.prepareMsgDataB(szPostData, szPostValue);

      szPost = ASPUtils.HttpPostASP(postData, (ASPUtils.ASP_UTIL_DIRECTORY + RaiseHandASP), m_codeBase.getHost(), nPort);

      String[] szReceivedDataFields = null;
      String[] szReturnedDataVlue   = null;

      if (szPost == null || szPost.length() == 0){
         if (null != szErrorDescription){
            szErrorDescription[0] = "Failed to connect to Zentefen server.";
         }
         nRetValue = RAISE_FAIL;
      } else {
         // parsing the return value to get the field's values

         szReceivedDataFields = new String[] {"ErrorCode", "ErrorDescription"};
         szReturnedDataVlue   = new String[szReceivedDataFields.length];
         ASPUtils.parseRetMsg(szPost, szReceivedDataFields, szReturnedDataVlue);

         // parsing the values to relevant flags and texts
         try {
            nRetValue = (int) Integer.decode(szReturnedDataVlue[0]).intValue();

            if (nRetValue == RAISE_FAIL && szErrorDescription != null)
               szErrorDescription[0] = szReturnedDataVlue[1];
         }
         catch(NumberFormatException e)
         {
            if (null != szErrorDescription){
               szErrorDescription[0] = "Failed to connect to Zentefen server.";
            }
            nRetValue = RAISE_FAIL;
         }
      }
      szPost = null; // save some memory
      szReceivedDataFields = null;
      szReturnedDataVlue   = null;
      return nRetValue;
   }

   /**
    * Tells the server the user is leaving the session. runLive calls it after its loop and ignores
    * the result. An empty reply or a non-numeric code gives BYE_FAIL.
    */
   public int YallaBye(String[] szErrorDescription){
      // send data request info section
      String szPost = null;
      int nPort;
      int nRetValue = 0;	

      nPort = m_codeBase.getPort();
      if (nPort <= 0)
         nPort = 80;
      
      String[] szPostData = new String[] {"Folder", "UID"};
      String[] szPostValue = new String[] {ASPUtils.getSessionID(m_codeBase.toString()), Integer.toString(m_userID)};
      byte[] postData = ASPUtils.prepareMsgDataB(szPostData, szPostValue);

      szPost = ASPUtils.HttpPostASP(postData, (ASPUtils.ASP_UTIL_DIRECTORY + YallaByeASP), m_codeBase.getHost(), nPort);

      String[] szReceivedDataFields = null;
      String[] szReturnedDataVlue   = null;

      if (szPost == null || szPost.length() == 0){
         if (null != szErrorDescription){
            szErrorDescription[0] = "Failed to connect to Zentefen server.";
         }
         nRetValue = BYE_FAIL;
      } else {
         // parsing the return value to get the field's values

         szReceivedDataFields = new String[] {"ErrorCode", "ErrorDescription"};
         szReturnedDataVlue   = new String[szReceivedDataFields.length];
         ASPUtils.parseRetMsg(szPost, szReceivedDataFields, szReturnedDataVlue);

         // parsing the values to relevant flags and texts
         try {
            nRetValue = (int) Integer.decode(szReturnedDataVlue[0]).intValue();

            if (nRetValue == BYE_FAIL && szErrorDescription != null)
               szErrorDescription[0] = szReturnedDataVlue[1];
         }
         catch(NumberFormatException e)
         {
            if (null != szErrorDescription){
               szErrorDescription[0] = "Failed to connect to Zentefen server.";
            }
            nRetValue = BYE_FAIL;
         }
      }
      szPost = null; // save some memory
      szReceivedDataFields = null;
      szReturnedDataVlue   = null;
      return nRetValue;
   }
   
   public void setVoiceInVolume(int nVolume)
   {
      if (m_intercome != null)
         m_intercome.setInVolume(nVolume);
   }

   /**
    * Anything replayed by EventList must report the virtual time at which it becomes due.
    */
   public interface TimedObject
   {
      int getTime();
   }

   /**
    * Replay list with a cursor. m_curElem indexes the next element not yet handed out. reset
    * rewinds the cursor without dropping elements, and removeAllElements drops both.
    */
   public class EventList
   {
      int m_curElem = 0;
      Vector m_vec = new Vector();

      public synchronized void ensureCapacity(int nCap)
      {
         m_vec.ensureCapacity(nCap);
      }

      public synchronized void reset()
      {
         m_curElem = 0;
      }
      
      public synchronized void removeAllElements()
      {
         m_vec.removeAllElements();
         m_curElem = 0;
      }

      public int size()
      {
         return m_vec.size();
      }

      /**
       * Hands out the element at the cursor only when its time is at or before nTime, then moves
       * the cursor forward. Otherwise it returns null and stays put. With times 3, 8 and nTime 5,
       * the first call returns the 3, and the second returns null until nTime reaches 8. An
       * element out of time order therefore holds back all those after it.
       */
      public synchronized TimedObject advance(int nTime)
      {
         TimedObject elemRet = null;
         if (m_curElem < size())
         {
            if (elementAt(m_curElem).getTime() <= nTime)
            {
               elemRet = (TimedObject)elementAt(m_curElem);
               m_curElem++;
            }
         }
         return elemRet;
      }

      public synchronized void addElement(TimedObject elemAdd)
      {
         m_vec.addElement(elemAdd);
      }

      public synchronized TimedObject elementAt(int nElem)
      {
         return (TimedObject)m_vec.elementAt(nElem);
      }
   }

   /**
    * One recorded chat line, due at m_time on the processor's virtual clock.
    */
   public class MsgEvent implements TimedObject
   {
      String m_sender;
      String m_value;
      int m_time;

      public MsgEvent(String sender, String value, int time)
      {
         m_sender = sender;
         m_value = value;
         m_time = time;
      }

      public String toString()
      {
         // Uses the same formatting the chat applies to live lines.
         return ChatUI.getDisplayString(m_sender, m_value, false);
      }

      public int getTime()
      {
         return m_time;
      }
   }

   /**
    * One recorded change to an attendee. The two flags record whether the type and status
    * attributes were present, so their zero values are not mistaken for data.
    */
   public class AttendeeEvent implements TimedObject
   {
      String m_userID;
      int m_time;
      int m_actionType;
      int m_status;
      boolean m_bHasAction = false;
      boolean m_bHasStatus = false;

      public AttendeeEvent(String userID, int time, int actionT, int status, boolean bHasAction, boolean bHasStatus)
      {
         m_userID = userID;
         m_time = time;
         m_actionType = actionT;
         m_status = status;
         m_bHasAction = bHasAction;
         m_bHasStatus = bHasStatus;         
      }

      public int getTime()
      {
         return m_time;
      }
   }

   /**
    * Replays due attendee events the same way advanceMsgList replays messages. endUpdate is called
    * once after a batch, and only when at least one event was due.
    */
   private void advanceAttendeeList(EventList evl, int nTime)
   {
      if (m_attendeeList == null){
         return;
      }

      AttendeeEvent ae = (ColaborationArea.AttendeeEvent)evl.advance(nTime);
      if (null != ae && !TWebUtil.m_bExit && m_attendeeList.isActive()){
         while (null != ae && !TWebUtil.m_bExit 
                 && m_attendeeList.isActive()) {
            m_attendeeList.attendeeAction(ae.m_userID, ae.m_actionType, ae.m_status, ae.m_bHasAction, ae.m_bHasStatus);
            ae = (ColaborationArea.AttendeeEvent)evl.advance(nTime);
         }
         m_attendeeList.endUpdate();
      }
   }
   
   /**
    * Reads every recorded event once, then about every two seconds brings both views up to the
    * processor's virtual time. After a time jump the views are cleared and both lists rewound, so
    * a jump backwards rebuilds the state from the start instead of keeping later lines.
    */
   public void runRecorded(){

      int nVirtualTime = 0;
      int nLastTime = 0;
      
      EventList attendeesList = new EventList();
      EventList msgsList = new EventList();
      
      readEvents(attendeesList, msgsList);

      while (TWebUtil.m_bExit == false && m_wu.getProcessor() != null)
      {
         nVirtualTime = m_wu.getProcessor().getVirtualTime();
         if (m_bTimeJump){
            if ( m_chat != null){
               m_chat.clear();
            }
            if (m_attendeeList != null){
               m_attendeeList.clear();
            }
            attendeesList.reset();
            msgsList.reset();
            m_bTimeJump = false;
         }

         advanceAttendeeList(attendeesList, nVirtualTime);
         advanceMsgList(msgsList, nVirtualTime);
         nLastTime = nVirtualTime;
         TWebUtil.sleep(2000);                              
      }
   }

   /**
    * Looks up whether the chat's own user is marked as talking in the attendee list.
    */
   public boolean isTalking()
   {
      if (m_chat != null)
         return isTalking(m_chat.getUserID());

      return false;
   }

   public boolean isTalking(String user)
   {
      if (m_attendeeList != null)
         return m_attendeeList.getIsTalking(user);

      return false;
   }
   
   /**
    * Turns the checked ClassNotFoundException into a NoClassDefFoundError so the lookup can sit
    * inside an expression. Being an Error, it is not caught by initVoice's catch of Exception.
    */
   private static Class classForName(final String className) {
      try
      {
         return Class.forName(className);

      } catch (ClassNotFoundException ex)
      {        
         throw new NoClassDefFoundError(ex.getMessage());
      }
   }

   /**
    * Attendee events are read before message events. Each list is filled independently from the
    * same XML root.
    */
   private void readEvents(EventList attendeesEvents, EventList msgsEvents)
   {
      readAttendeeEvents(attendeesEvents);
      readMsgEvents(msgsEvents);
   }
   
   public boolean isCollaboration(){      
      if ((m_nMode & COLLABORATION_MODE) > 0)
         return true;
      
      return false;
   }
   
   /**
    * Needs m_userID from a successful addUser, and shows an error otherwise. It builds the
    * connector through its first public constructor with (WebUpdate, this, user ID, [attendee
    * list]) and gets the regulator from its createVoiceRegulator(TPlayer). It then runs the
    * connector on its own thread. m_bStopped is checked between steps so a concurrent stop ends
    * startup early.
    */
   public void initVoice(TPlayer player)
   {
      TDebugOut.println(4, "ColaborationArea.initVoice() entered");
      if ((m_wu == null) || m_bStopped)
      {
         return;
      }
      if (m_userID == Attendee.USER_ID_UNINIT)
      {
         String szError = "failed to start voice.";
         String szErrorDescription = "failed to get user ID.";
         szError += " ";
         szError += " Error description: " + " " + szErrorDescription;
         showMB("Zentefen", szError);
         return;
      }
      int nUserID = m_userID;
      VoiceClient[] clients = new VoiceClient[1];
      clients[0] = m_attendeeList;
      Class classConnector = null;
      try {

      // the voice connector is loaded by reflection since it may be missing
      classConnector = Class.forName("com.zentefen.web002.win32Utils.VoiceConnector");
      Constructor[] cons = classConnector.getConstructors();
      if (cons.length == 0)
         throw new ClassNotFoundException("Could not find constructor for VoiceConnector");
      Object[] params =  {m_wu, this, new Integer(nUserID), clients};
      if (m_bStopped)
         return;
      m_intercome = (Intercome)cons[0].newInstance(params);
      TDebugOut.println(4, "ColaborationArea.initVoice() created voiceConnector");
      // getMethod needs the TPlayer Class object; it is cached in tPlayerClass after the first
      // lookup.
      Method create = classConnector.getMethod("createVoiceRegulator",
                                                    tPlayerClass != null ? 
                                                          tPlayerClass :
                                                          (tPlayerClass = classForName(
                          "com.zentefen.web002.WebUpdate.TPlayer"))
                                                                        );

      Object[] objParams = new Object[] {player};

      if (m_bStopped)
         return;

      m_audioRegulator =
               (AudioRegulator)create.invoke(m_intercome, objParams);
      TDebugOut.println(4, "ColaborationArea.initVoice() created audioRegulator");
      // The connector is cast to Runnable and driven by a separate thread, independent of the
      // update thread.
      m_voiceThread = new Thread((Runnable)m_intercome);
      m_voiceThread.start();
      TDebugOut.println(4, "ColaborationArea.initVoice() voice thread started");
      }
      catch (Exception e)
      {
         // A failure after stop() is silent. Otherwise the user sees the error, and voice is
         // switched off globally, so getVoiceStatus then reports 0.
         if (!m_bStopped)
         {
         String szError = "failed to start voice.";
         String szErrorDescription = null;
         Throwable t = e;
         // Reflection wraps exceptions thrown inside the constructor or method, so the underlying
         // cause is unwrapped to show its message.
         if (e instanceof InvocationTargetException)
         {
            t = ((InvocationTargetException)e).getTargetException();
         }
         if(t.getMessage() != null && t.getMessage().length() > 0){
            szErrorDescription = t.getMessage();
            szError += " Error description: " + szErrorDescription;
         }
         TDebugOut.println(4, "ColaborationArea.initVoice() caught Exception " + t.getClass().getName() + "\n" + szError);
         showMB("Zentefen", szError);
         m_audioRegulator = null;
         TWebUtil.setVoiceEnabled(false);
         }
      }
      catch (IllegalAccessError e)
      {
         TDebugOut.println(4, "ColaborationArea.initVoice() caught IllegalAccessError " + e.getMessage());
         m_audioRegulator = null;
         TWebUtil.setVoiceEnabled(false);
         return;
      }
   }

   /**
    * Read the message events from the XML
    *
    * @param evl The event list to add the events to.
    */
   public void readMsgEvents(EventList evl){
      int nTime;
      XMLElement xMain = XMLDOMUtils.getXMLRoot();

      if (xMain == null)
         return;

      XMLElement xMsgs = xMain.getSubElem(ELEM_MSGS);

      if (xMsgs == null)
         return;

      XMLElementCollection colMsgs = xMsgs.getSubElemList(ELEM_MSG);
      if ((null == colMsgs) || (colMsgs.getLength() <= 0))
         return;

      evl.ensureCapacity(colMsgs.getLength());
      XMLElement el;
      for (int i = 0; i < colMsgs.getLength(); i++){
         try {
            el = (XMLElement)colMsgs.getChild(i);
            String szSender = el.getAttributeDef(ATT_SENDER, "");
            String szValue = el.getAttributeDef(ATT_VALUE, "");
            String szTime = el.getAttributeDef(ATT_TIME, "");
            nTime = Integer.parseInt(szTime);
            evl.addElement(new MsgEvent(szSender, szValue, nTime));
         }
         catch (NumberFormatException ex){}
      }
   }

   // adds a user to the folder actual participants list
   // pre: szName        is the name of the user not NULL
   //      szFolder      is the URL the session ID is taken from. Not NULL
   //      szAspLocation is the host of the server
   //      nAspPort      is the port used to connect to the server, -1 for the default
   // post: return value is one of the statuses defined above.
   public static int addUser(String szName, String szFolder, String szAspLocation, int nAspPort, String[]  szErrorDescription)
   {
      // send data request info section
      String szPost = null;
      int nPort;

      nPort = 80;
      if (nAspPort != -1)
         nPort = nAspPort;
      

      String[] szPostData = new String[] {"Folder", "Name", "Status"};
      int nStatus = 0;
      // Tells the server whether this client can do voice (1) or not (0).
      nStatus = getVoiceStatus();
      String[] szPostValue = new String[] {ASPUtils.getSessionID(szFolder), szName, Integer.toString(nStatus)};
      byte[] postData = ASPUtils.prepareMsgDataB(szPostData, szPostValue);

      szPost = ASPUtils.HttpPostASP(postData, (ASPUtils.ASP_UTIL_DIRECTORY + AddUserASP), szAspLocation, nPort);

      String[] szReceivedDataFields = null;
      String[] szReturnedDataVlue   = null;
      int nRetValue = 0;

      if (szPost == null || szPost.length() == 0){
         if (null != szErrorDescription){
            szErrorDescription[0] = "Failed to connect to Zentefen server.";
         }
         nRetValue = ADD_USER_RET_FAIL;
      } else {
         // parsing the return value to get the field's values

         szReceivedDataFields = new String[] {"ErrorCode", "ErrorDescription", "UniqueID"};
         szReturnedDataVlue   = new String[szReceivedDataFields.length];
         ASPUtils.parseRetMsg(szPost, szReceivedDataFields, szReturnedDataVlue);

         // parsing the values to relevant flags and texts
         try {
            // A reply without an ErrorCode counts as a failure.
            if(szReturnedDataVlue[0] != null){
               nRetValue = (int) Integer.decode(szReturnedDataVlue[0]).intValue();
            }
            else{
               nRetValue = ADD_USER_RET_FAIL;
            }

            if (nRetValue != ADD_USER_RET_SUCCESS){
               if(szErrorDescription != null)
                  szErrorDescription[0] = szReturnedDataVlue[1];
            }
            else
            {
               if(szReturnedDataVlue[2] != null)
               {
                  // A non-numeric UniqueID throws here, so the whole call reports
                  // ADD_USER_RET_FAIL even though the server accepted the user.
                  m_userID = (int) Integer.decode(szReturnedDataVlue[2]).intValue();                        
               }
            }
         }
         catch(NumberFormatException e)
         {
            if (null != szErrorDescription){
               szErrorDescription[0] = "Failed to connect to Zentefen server.";
            }
            nRetValue = ADD_USER_RET_FAIL;
         }
      }

      szPost = null; // save some memory
      szReceivedDataFields = null;
      szReturnedDataVlue   = null;
      return nRetValue;

   }

   /**
    * Returns false until the owning WebUpdate has a control panel.
    */
   public boolean getAllowUserMessages(){
      if (m_wu != null && m_wu.getControlPanel() != null){
         return m_wu.getControlPanel().getAllowUserMessages();
      }
      
      return false;
   }   
   
   public void run() {
      // Every mode without the LIVE bit replays the recording. A live mode without the
      // collaboration bit (mode 2) enters runLive, which returns at once, so the thread ends.
      if(isLive())
         runLive();
      else
         runRecorded();
   }

   /**
    * Reports false while no voice connector exists.
    */
   public boolean isHeard()
   {
      if (m_intercome != null)
         return m_intercome.isHeard();
      return false;
   }
   
}
