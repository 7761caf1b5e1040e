/*
 * Turns hotspot rectangles from the presentation XML into clickable regions on the slide canvas.
 * In playback mode they act as quiz actions, and otherwise as poll votes. The constructor parses
 * each SLIDE or POLL element into a SlideActions keyed by slide id, then registers itself as mouse
 * listener on the canvas. mouseMoved hit-tests the current slide's rectangles and keeps the
 * hovered item in m_CurAI, and mousePressed hands that item to a worker thread that dispatches
 * through mouseClick. Quiz actions open a link, may show feedback and may resume the player; poll
 * actions post the vote over HTTP and drop the slide's entry on success.
 */
package com.zentefen.web002.WebUpdate;

import com.zentefen.web002.WebUtil.ClassClosedException;
import com.zentefen.web002.WebUtil.PlayerErrorException;
import com.zentefen.web002.WebUtil.TDebugOut;
import com.zentefen.web002.WebUtil.TWebUtil;
import com.zentefen.web002.WebUtil.XMLDOMUtils;
import com.zentefen.web002.WebUtil.XMLElement;
import com.zentefen.web002.WebUtil.XMLElementCollection;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.net.URL;
import java.util.Hashtable;

public class Actions implements MouseListener, MouseMotionListener {
   /**
    * The poll file name is prefix plus the absolute slide index plus extension, e.g. slide 7 gives
    * "poll7.txt".
    */
   final static String POLL_FILE_PREFIX = "poll";
   final static String POLL_FILE_EXT    = ".txt";

   /**
    * Values of SlideActions.m_slideType; the constructor picks QUIZ in playback mode and POLL
    * otherwise.
    */
   final static int QUIZ = 1;
   final static int POLL = 2;
   WebUpdate m_wuApplet   = null;
   /**
    * Maps Integer slide id to SlideActions; it stays null when the XML has no matching elements,
    * so every lookup checks it first.
    */
   Hashtable m_SlidesTable  = null;
   /**
    * Hotspot under the mouse, set by mouseMoved and cleared by clearCurAI; a press does anything
    * only while this is non-null.
    */
   SlideActions.ActionItem m_CurAI       = null;
   TMessageBox2  m_msgbox = null;
   /**
    * Background saved by setBkgData; an index or type of -1 means nothing is stored, and
    * quizAction resets all three after replaying it.
    */
   int m_bgkTransition = 0;
   int m_bgkIndex = -1;
   int m_bgkType  = -1;
   boolean m_bPause  = true;
   /**
    * Non-null while a click is being handled; mousePressed and mouseMoved both return early then,
    * so only one click runs at a time and hover is frozen meanwhile.
    */
   Thread  m_clickThread = null;

   /**
    * Uses the processor's last background index as slide id; ids of 0 or below give null, and so
    * does a poll slide already marked visited, which makes its hotspots inert.
    */
   SlideActions getCurrentSlideActions () {
      SlideActions ret = null;
   if (m_SlidesTable != null && m_wuApplet!=null) {
     Processor proc = m_wuApplet.getProcessor();
     if (proc != null) {
        int slide_id = proc.getLastBgIndex();
        if (slide_id >0) {
          Integer intSlide_id = new Integer(slide_id);
          ret = (SlideActions)m_SlidesTable.get(intSlide_id);
          if (ret!=null && ret.m_slideType == POLL) { //check if there is action slide already visited
             if (ret.getActionSlideVisited()) ret = null;
          }
        }
     }
   }

   return ret;

   }



  public void mouseClicked(MouseEvent e) {
  // ignore: we catch mousePressed and, if the mouse is over an active hotspot,
  // call mouseClick
  } /* end void mouseClicked(MouseEvent e) */

  public void mousePressed(MouseEvent e) {   
	  
	  if ( m_CurAI == null || m_clickThread!=null) {
	    return;
	  }
	  
	  m_clickThread = new Thread() {
	       public void run() { 

	          // The item is captured before clearCurAI nulls the field, and the cursor is reset
	          // before the action runs.
	          SlideActions.ActionItem ai =  m_CurAI;           
	          
	          clearCurAI();
	          mouseClick(ai);     
	          
	          m_clickThread = null;
	       } /* end void run() */
	  }; /* end new Thread() */
	  
      m_clickThread.start();
      
  } /* end void mousePressed(MouseEvent e) */

  public void mouseDragged(MouseEvent e) {

  } /* end void mouseDragged(MouseEvent e) */
  
  /**
   * An unknown id or a missing table does nothing; a visited poll slide then stops offering
   * hotspots through getCurrentSlideActions.
   */
  public void  setActionSlideVisited (int slideId, boolean flag)
    {
        if (m_SlidesTable == null) return;
        SlideActions sa = (SlideActions)m_SlidesTable.get(new Integer(slideId));
        if (sa!=null)
          sa.setActionSlideVisited(flag);
    }

  /***********************************************************************************************************
   * Constructor
   ***********************************************************************************************************/
  Actions(WebUpdate wuApplet) {
    // Each early return leaves m_SlidesTable null and no listeners registered, so the object does
    // nothing afterwards.
    if (wuApplet == null) return;
    m_wuApplet  = wuApplet;
    Component c = m_wuApplet.getSCCanvas();
    if (c == null) return;
    
    String  strElem;
    int     slideType;
    XMLElement xmlroot = XMLDOMUtils.getXMLRoot();
    if (xmlroot == null) return;
    if (m_wuApplet.isPlayBack()) {
      strElem = "SLIDE";
      slideType = QUIZ;
    }
    else {
      strElem = "POLL";
      slideType = POLL;
    }

    XMLElementCollection ec = xmlroot.getSubElemList(strElem);
    if (ec == null || ec.getLength() <= 0) {
      TDebugOut.println(1, "XML: No elements");
      return;
    }
    m_SlidesTable = new Hashtable();
    // A duplicate SLIDEID replaces the earlier entry, since Hashtable.put overwrites.
    for (int i = 0; i < ec.getLength(); i++) {
      // Create action slide and parse it
      SlideActions slide_actions = new SlideActions(slideType);
      slide_actions.addActions(ec.getChild(i));
      m_SlidesTable.put(slide_actions.m_SlideId, slide_actions);
    }
    // The message box title comes from the "Title" session parameter, with a default, and the box
    // goes to z-order 0.
    m_msgbox = new TMessageBox2 ( TWebUtil.GetSessionParam_String(m_wuApplet,"Title", "Zentefen"));
    TWebUtil.addAtZorder(m_wuApplet, m_msgbox, 0);
    // Listeners are added last, only once the table exists.
    c.addMouseListener(this);
    c.addMouseMotionListener(this);
  } /* end Actions(WebUpdate wuApplet) */

  /* <+FUNCTION+> ************************************************************************************************
   * mouseMoved
   ***********************************************************************************************************/
  public void mouseReleased(MouseEvent e) {
  } /* end void mouseReleased(MouseEvent e) */

  public void mouseMoved(MouseEvent e) {
     
	 if ( m_clickThread != null) {
	    return;
	  }
	  
	SlideActions.ActionItem ai   = null;
    SlideActions slide_actions;
    // Hit testing happens only in MODE_WB; in other modes ai stays null and any hover is cleared.
    if (m_wuApplet != null && m_wuApplet.getMode() == WebUpdate.MODE_WB) {
      slide_actions = getCurrentSlideActions();
      if (slide_actions == null || slide_actions.m_ActionsArray == null) {
        return;
      }
      for (int i=0; i<slide_actions.m_ActionsArray.length; i++)
      {
        ai = slide_actions.m_ActionsArray[i];
        // Comparisons are strict, so border pixels miss: x=100, width=50 hits only x from 101 to
        // 149. The first matching rectangle in array order wins.
        if (e.getX() > ai.Rect.x && e.getX() < ai.Rect.x+ai.Rect.width &&
            e.getY() > ai.Rect.y && e.getY() < ai.Rect.y+ai.Rect.height) {
          break;
        }
        else
          ai = null;
      }
    }

    if (ai == null){
      if (m_CurAI != null) clearCurAI();
    }
    else 
    {
      // The hand cursor is set only when entering from no hotspot; moving between hotspots just
      // swaps m_CurAI.
      if (m_CurAI == null) m_wuApplet.getSCCanvas().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      m_CurAI = ai;
    }

  } /* end void mouseMoved(MouseEvent e) */

  void clearCurAI() {
    m_CurAI = null;
    m_wuApplet.getSCCanvas().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
  } /* end void clearCurAI() */

  void pollAction (SlideActions.PollActionItem ai, SlideActions slide_actions) {
    URL codeURL = m_wuApplet.getCodeBase();
    String str_code_url = TWebUtil.escapeUrl(codeURL.toString());
    Processor proc = m_wuApplet.getProcessor();
    // The absolute value goes into the file name, so a negative index still names a file; it is
    // also logged.
    int b_index=proc.getLastBgIndex();

    if (b_index < 0) TDebugOut.println(1,"Send poll: "+String.valueOf(b_index));

    // For item id "3" and index 7 the body is "Data=3&Dir=" + escaped code base +
    // "clients&File=poll7.txt&Build=" + build number.
    String sResult = 
         new StringBuffer().append("Data=").
                            append(ai.id).
                            append("&Dir=").
                            append(str_code_url).
                            append("clients").
                            append("&File=").
                            append(POLL_FILE_PREFIX).
                            append(Integer.toString(Math.abs(b_index))).
                            append(POLL_FILE_EXT).
                            append("&Build=").
                            append(Long.toString(TWebUtil.getBuildNumber())).toString();
    TDebugOut.println(3, "Send poll: "+sResult);
    // getPort returns -1 when the code base URL has no explicit port, so 80 is used.
    int port = codeURL.getPort()==-1?80:codeURL.getPort();
    String str = TWebUtil.HttpPost(sResult,"/ZentefenUtils/Poll.asp", codeURL.getHost(), port, true,(char)4);
    // str contains response from server

    if (str == null  || str.indexOf("ErrorNumber=0") == -1 || m_msgbox==null) {
      TDebugOut.println(3,"Send poll returned: "+str);
      if (m_msgbox!=null) m_msgbox.show("Error: poll vote was not sent.", m_wuApplet.getSize());
    }
    else {
      m_msgbox.show(new StringBuffer().append("Your vote for").append(" '").append(ai.Text).append("' ").append("was successfully sent.").toString(), m_wuApplet.getSize());
      // With the entry removed, getCurrentSlideActions, needToPause and IsSlideAction treat the
      // slide as plain, so each poll slide takes one successful vote.
      m_SlidesTable.remove(slide_actions.m_SlideId);
    }
  } /* end void pollAction(PollActionItem ai, SlideActions slide_actions) */


  /**
   * True only when pausing is enabled by SetPause and the slide has an entry whose PAUSE flag was
   * "1".
   */
  public boolean needToPause(int slide_id) {

      boolean res=false;

      if (!m_bPause) return false;
      if (m_SlidesTable==null) return false;
      SlideActions sa = (SlideActions)m_SlidesTable.get(new Integer(slide_id));
      if (sa != null) {
        res = sa.m_NeedPause;
      }
      else {
        res = false;
      }
      return res;
  }


  /**
   * Stores the background that quizAction replays before resuming playback.
   */
  public void setBkgData (int index, int type, int transition) {
      m_bgkTransition = transition;
      m_bgkIndex      = index;
      m_bgkType       = type;

  }

  public void mouseEntered(MouseEvent e) {
  } /* end void mouseEntered(MouseEvent e) */

  public void mouseExited(MouseEvent e) {
  } /* end void mouseExited(MouseEvent e) */
  
  /**
   * Opens in a new window; a null or empty link, e.g. a quiz item without LINK, opens nothing.
   */
  void openURL(String StrUrl) {
    if (m_wuApplet == null || StrUrl == null || StrUrl.length() <= 0) return;
    TWebUtil.ShowDocument(m_wuApplet, StrUrl, "_blank");
  } /* end void openURL(String StrUrl) */

  /**
   * True whenever the slide id has an entry, whether visited or not.
   */
  public boolean IsSlideAction(int slideId) {
      boolean res = false;
      if (m_SlidesTable != null) {
          Integer key = new Integer(slideId);
          SlideActions sa = (SlideActions)m_SlidesTable.get(key);
          if (sa!=null) res = true;
      }
      return res;
  }

  void quizAction(SlideActions.QuizActionItem ai, SlideActions slide_actions) {

      SlideActions sa = slide_actions;
      boolean bNeedPause = sa.m_NeedPause;



    // While the link opens and feedback shows, m_NeedPause is forced true so needToPause reports a
    // pause; the saved value is restored afterwards.
    if (ai.ContinuePlay)
      sa.m_NeedPause = true;
    openURL(ai.StrUrl);
    if (ai.Feedback && m_msgbox != null)
      m_msgbox.showModal(ai.Text, m_wuApplet.getSize());

    if (ai.ContinuePlay)
    {
      sa.m_NeedPause = bNeedPause;
      TPlayer player = m_wuApplet.getPlayer();
      // Playback resumes only when GetStatus returns 1.
      if (player != null && player.GetStatus() == 1) {
        // The stored background is replayed once and then cleared; closed or player errors are
        // ignored and the reset still happens.
        if (m_bgkIndex !=-1 && m_bgkType !=-1) {
           try {
             m_wuApplet.getProcessor().replaceBackground (m_bgkIndex, m_bgkType, m_bgkTransition);
             // The canvas is repainted explicitly except under IE or MRJ.
             if (!(TWebUtil.isIE(m_wuApplet) || TWebUtil.isMRJ()))
               m_wuApplet.getSCCanvas().repaint();
            }
            catch (ClassClosedException e) { }
            catch (PlayerErrorException e) { };
            m_bgkIndex = -1;
            m_bgkType = -1;
            m_bgkTransition =0;
         }
         clearCurAI();
         player.Play();
       }
    }
  }  // end QuizAction

  /**
   * Passing false makes needToPause return false for every slide.
   */
  public void SetPause (boolean bPause) {
     m_bPause = bPause;
  }

  /***********************************************************************************************************
   * mouseClick
   ***********************************************************************************************************/
  void mouseClick(SlideActions.ActionItem ai) {
    // The current slide is looked up again, so a poll removed or visited since hovering yields
    // nothing. The cast follows the slide type, matching the item class addActions created for
    // that type.
    if (ai == null)
      return;
    SlideActions slide_actions = getCurrentSlideActions();
    if (slide_actions == null)
        return;
    if (slide_actions.m_slideType == QUIZ)
      quizAction((SlideActions.QuizActionItem)ai, slide_actions);
    else if (slide_actions.m_slideType == POLL)
      pollAction((SlideActions.PollActionItem)ai, slide_actions);
  } /* end void mouseClick(ActionItem ai) */
  
  /**
   * One slide's hotspots, type, id and pause flag; it is an inner class so addActions can read the
   * canvas size through m_wuApplet.
   */
  public class SlideActions {
    int m_slideType   =0;
    ActionItem[] m_ActionsArray =null;
    Integer m_SlideId =null;
    boolean m_NeedPause =false;
    boolean m_bActionSlideVisited = false;

    public void setActionSlideVisited (boolean bVisited) { m_bActionSlideVisited =  bVisited;}
    public boolean getActionSlideVisited () { return m_bActionSlideVisited; }

  /***********************************************************************************************************
   * Constructor
   ***********************************************************************************************************/
  SlideActions(int slideType) {
    m_slideType = slideType;
  } /* end SlideActions(int slideType) */
  
  
  void addActions(XMLElement xmllink) {
    XMLElementCollection ac = xmllink.getSubElemList("ACTION");
    ActionItem ai;
    int Length = ac.getLength();
    // The array holds one item per ACTION child; only quiz slides read PAUSE, and only "1" sets
    // m_NeedPause.
    m_ActionsArray = new ActionItem[Length];
	
    if (m_slideType == QUIZ) {
      String str_bm = xmllink.getSubElemTextDef("PAUSE","0");
      m_NeedPause = str_bm.compareTo("1") == 0;
    }

    // Canvas size at parse time; rectangles are not rescaled if the canvas later changes size.
    int  W = m_wuApplet.getSCCanvas().getSize().width;
    int  H = m_wuApplet.getSCCanvas().getSize().height;
    for (int i=0; i < Length; i++) {
      XMLElement xmlact = ac.getChild(i);
      if (m_slideType == QUIZ) {
        QuizActionItem qai = new QuizActionItem();
        String str_bool = xmlact.getSubElemTextDef("CONTINUEPLAYBACK", "0");
        qai.ContinuePlay = (str_bool.compareTo("1") == 0);
        str_bool = xmlact.getSubElemTextDef("FEEDBACK", "0");
        qai.Feedback = (str_bool.compareTo("1") == 0);
        qai.StrUrl = xmlact.getSubElemTextDef("LINK", "");
        qai.StrUrl = TWebUtil.unescape(qai.StrUrl);

        ai = qai;
      }
      else if (m_slideType == POLL) {
        PollActionItem pai = new PollActionItem();
        pai.id = xmlact.getSubElemTextDef("ID", "");
        ai = pai;
      }
      else
        ai = new ActionItem();
      ai.Text = xmlact.getSubElemTextDef("TEXT", "");

      // Rectangle coordinates are stored scaled to 0..65535 of the canvas size
      XMLElement xmlrect = xmlact.getSubElem("RECT");
      Rectangle rect  = new Rectangle();
      // Integer division truncates: LEFT 32767 on a width of 800 gives 26213600 / 65535 = 399.
      rect.x      = (Integer.parseInt(xmlrect.getSubElemTextDef("LEFT", "0")) * W) / 65535;
      rect.y      = (Integer.parseInt(xmlrect.getSubElemTextDef("TOP", "0")) * H) / 65535;
      rect.width  = (Integer.parseInt(xmlrect.getSubElemTextDef("WIDTH", "0")) * W) / 65535;
      rect.height = (Integer.parseInt(xmlrect.getSubElemTextDef("HEIGHT", "0")) * H) / 65535;
      ai.Rect = rect;

      m_ActionsArray[i] = ai;
    }
    // The SLIDEID attribute is parsed as an integer and becomes the table key.
    Object tmp = xmllink.getAttribute("SLIDEID");
    m_SlideId = new Integer(tmp.toString());
    
  } /* end void addActions(XMLElement xmllink) */
  
  /***********************************************************************************************************
   * class ActionItem
   ***********************************************************************************************************/
  public class ActionItem{
    /**
     * Hotspot text and pixel rectangle; a plain ActionItem is created for a type that is neither
     * quiz nor poll.
     */
    String Text;
    Rectangle Rect;
  };
  /***********************************************************************************************************
   * class QuizActionItem
   ***********************************************************************************************************/
  public class QuizActionItem extends ActionItem{
    /**
     * Feedback and ContinuePlay are true only for "1" in FEEDBACK and CONTINUEPLAYBACK; StrUrl is
     * the unescaped LINK text.
     */
    boolean Feedback;
    boolean ContinuePlay;
    String StrUrl;
  };
  /***********************************************************************************************************
   * class PollActionItem
   ***********************************************************************************************************/
  public class PollActionItem extends ActionItem{
    /**
     * Text of the ID element, sent as the Data field of the poll post.
     */
    String id;
  };
  };
} /* end class Actions implements MouseListener {} */
