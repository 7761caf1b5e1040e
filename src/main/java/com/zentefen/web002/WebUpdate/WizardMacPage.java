/*
 * Runs a Macintosh media check inside a null-layout panel. Each test first terminates any previous
 * player and fills a bold title, a wrapped description and a yes/no question. It then either
 * starts a looping QuickTime player or launches a screen-recording clip through SRImpl. A test
 * method returns false after showing a message box (when a parent is set) and logging the reason,
 * and returns true once playback has started. The parent wizard supplies the page rectangle used
 * to place the player and the question, so it must be set whenever those placements run.
 */
package com.zentefen.web002.WebUpdate;

import com.zentefen.web002.WebUtil.PlayerErrorException;
import com.zentefen.web002.WebUtil.TDebugOut;
import com.zentefen.web002.WebUtil.TWebUtil;
import com.zentefen.web002.WebUtil.WarpText;

import java.awt.Color;
import java.awt.Font;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;

public class WizardMacPage extends Panel
{
  /**
   * Video frame size in pixels, handed to the player and used to centre it in the page rectangle.
   */
  final static int VIDW = 160;
  final static int VIDH = 120;
  WarpText m_warpText = new WarpText();
  Label m_title = new Label();
  TPlayer m_player = null;
  Label m_question = new Label();
  WizardBase m_parent = null;
  SRImpl srImpl = null;

  public static final String QT_TEST = "QuickTime playback test";
  public static final String SR_TEST = "Screen Recording Test";

  public static final String LOCAL_TEST_DESC = "This step tests your computer ability to stream Quick Time files.";
  public static final String STREAM_TEST_DESC = "This step tests your computer’s ability to play streamed QuickTime video files";
  public static final String SR_LOCAL_TEST_DESC = "This step will test your Macintosh’s ability to run video clip.";
  public static final String SR_STREAM_TEST_DESC = "This step will test your Macintosh’s ability to run video clip.";
  public static final String SR_TEST_DESC = " A Screen Recording should open in a new 'Windows Media Player' window...";
  public static final String VIEWER_MUST_INSTALL="Zentefen Player must be installed in order to perform this test.";
  public static final String QT_QUESTION="Do you see the video and hear the audio?";
  public static final String SR_QUESTION="Do you see a video clip playing?";
  
  /**
   * Shared by every instance and computed only once, so the first player built fixes the rectangle
   * for all later pages.
   */
  private static Rectangle m_playerRect = null;

  /**
   * Ends a running QuickTime test by terminating and releasing its player.
   */
  public void stop()
  {
    cleanupTest();
  }

  private void cleanupTest()
  {
    if (m_player != null) { m_player.Terminate(); m_player = null; }
  }

  public WizardMacPage(WizardBase parent)
  {
    m_parent = parent;
    setLayout(null);
  }

  /**
   * Builds a player only on MRJ with QuickTime for Java installed: Java sub-version 4 or higher
   * gets TQTPlayer61, lower gets TQTPlayer, and both are sized 160x120, placed by getPlayerRect
   * and set to loop. Any other case throws PlayerErrorException, carrying either the matching
   * class's not-installed text or a fixed note about running under Windows.
   */
  private TPlayer makePlayer() throws PlayerErrorException
  {
    TPlayer retVal = null;
    if (TWebUtil.isMRJ())
    {
      if (TWebUtil.getQTJInstalled())
      {
        if (TWebUtil.getJavaSubVer()>=4)
        {
          retVal = new TQTPlayer61(TWebUtil.getWizardApplet());
          ((TQTPlayer61)retVal).setBounds(getPlayerRect(retVal));
          ((TQTPlayer61)retVal).SetVidSize(VIDW,VIDH);
          ((TQTPlayer61)retVal).setLoop(true);
        } else
        {
          retVal = new TQTPlayer(TWebUtil.getWizardApplet());
          ((TQTPlayer)retVal).setBounds(getPlayerRect(retVal));
          ((TQTPlayer)retVal).SetVidSize(VIDW,VIDH);
          ((TQTPlayer)retVal).setLoop(true);
        }
      } else
        throw new PlayerErrorException(
          (TWebUtil.getJavaSubVer()>=4)
            ?TQTPlayer61.getQTJNotInstalledMsg()
            :TQTPlayer.getQTJNotInstalledMsg()
          );
    } else
      throw new PlayerErrorException("running wizard for mac under windows");
    return retVal;
  }

  private void setTitles(String test, String info, String question)
  {
    final int TITLE_H=20;
    // The three widgets are added only on the first call, and an attached m_warpText marks that
    // this setup is done. Later calls only replace their text.
    if (m_warpText.getParent()==null)
    {
      Font fnt = new Font(getFont().getName(), Font.PLAIN, 12);
      Font fnt1 = new Font(fnt.getName(), Font.BOLD, 12);
      m_title.setFont(fnt1);
      m_title.setAlignment(Label.CENTER);
      add(m_title);
      m_title.setLocation(0,0);
      m_title.setSize(getSize().width,TITLE_H);

      m_warpText.setForeground(Color.black);
      m_warpText.setFont(fnt);
      TWebUtil.addAtZorder(this, m_warpText, 0);
      // The description fills the area from just below the title down to the panel bottom.
      m_warpText.setBounds(0,m_title.getSize().height,getSize().width,getSize().height-m_title.getSize().height);

      m_question.setFont(fnt);
      m_question.setAlignment(Label.CENTER);
      TWebUtil.addAtZorder(this, m_question, 0);
      // The question sits two title heights (40 pixels) above the bottom of the parent's page
      // rectangle, so m_parent must be set by now.
      m_question.setLocation(10,m_parent.getPageRectangle().height-2*TITLE_H);
      m_question.setSize(getSize().width, 20);
    }
    m_title.setText(test);
    m_warpText.setText(info);
    m_question.setText(question);
  }

  public boolean testLocalQT(String mediaFilename)
  {
    return testQT(mediaFilename, LOCAL_TEST_DESC);
  }

  public boolean testStreamQT(String mediaFilename)
  {
    return testQT(mediaFilename, STREAM_TEST_DESC);
  }
  
  private boolean testQT(String mediaFilename, String testDesc)
  {
    // cleanupTest has just cleared m_player, so the null check below passes and a new player is
    // built on every call.
    cleanupTest();

    setTitles(QT_TEST, testDesc, QT_QUESTION);

    if (this.m_player == null)
    {
      try
      {
        m_player=makePlayer();
      } catch (PlayerErrorException ex)
      {
        if (m_parent != null) { m_parent.showMB("Zentefen", ex.getMessage()); }
        TDebugOut.println(0, ex.getMessage());
        return false;
      }
    }

    m_player.OpenStreamWizard(mediaFilename);
    if (m_parent != null) { m_parent.repaint(); }

    return true;
  }

  public boolean testLocalSR(String mediaFilename)
  {
    // The Screen Recording text is appended to the local description to form one paragraph.
    return testSR(mediaFilename, SR_LOCAL_TEST_DESC+SR_TEST_DESC);
  }

  public boolean testStreamSR(String mediaFilename)
  {
    return testSR(mediaFilename, SR_STREAM_TEST_DESC+SR_TEST_DESC);
  }

  public boolean testSR(String mediaFilename, String testDesc)
  {
    cleanupTest();

    setTitles(SR_TEST, testDesc, SR_QUESTION);

    boolean bSres = true;
    // A null SRImpl and a failed permission check both end the test with a message and false;
    // playback starts only after both pass.
    srImpl = SRImpl.createSRImpl();
    if (srImpl != null)
    {
      bSres = srImpl.checkSRPermissions();
    } else
    {
      if (m_parent != null) { m_parent.showMB("Zentefen", "could not create SRImpl object"); }
      TDebugOut.println(0, "could not create SRImpl object");
      return false;
    }
    if (bSres == false)
    {
      if (m_parent != null) { m_parent.showMB("Zentefen", VIEWER_MUST_INSTALL); }
      TDebugOut.println(0, VIEWER_MUST_INSTALL);
      return false;
    }

    if (m_parent != null) { m_parent.repaint(); }
    srImpl.setFilename(mediaFilename);
    srImpl.play(true);
    return true;
  }

  private Rectangle getPlayerRect(TPlayer parentPl)
  {
    if (m_playerRect == null)
    {
      Rectangle r=m_parent.getPageRectangle();
      // A TQTPlayer instance gets 15 extra pixels of height below the 120-pixel video.
      int showCtrls = (parentPl instanceof TQTPlayer)?15:0;
      // Centres the video in the page rectangle: a page at (0,0) sized 400x300 puts the player at
      // (120,90), 160 wide and 120 or 135 high.
      m_playerRect = new Rectangle(r.x+(r.width-VIDW)/2, r.y+(r.height-VIDH)/2, VIDW, showCtrls+VIDH);
    }
    return m_playerRect;
  }

}
