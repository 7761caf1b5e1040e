/*
 * Builds and drives the audio pages of a setup wizard on a null-layout panel. init creates the
 * device choices, volume sliders, level meter and progress meter from values read through Wizard's
 * native calls. TestPlayback or TestRecordingSetup then lay out those shared components for one of
 * four test types. The start/stop button starts a worker thread whose run calls doTest, which
 * starts the native test, polls level and progress every 500 ms into the meters, and stops the
 * test again. stop sets a flag and interrupts that thread. init must run before a page is laid
 * out, since the pages only place components it creates.
 */
package com.zentefen.web002.WebUpdate;

import com.zentefen.web002.WebUtil.TWebUtil;
import com.zentefen.web002.WebUtil.TegButton;
import com.zentefen.web002.WebUtil.ZentefenEvent;
import com.zentefen.web002.WebUtil.ZentefenListener;
import com.zentefen.web002.WebUtil.VolumeMeter;
import com.zentefen.web002.WebUtil.WarpText;

import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.lang.reflect.Method;

public class WizardSound extends Panel implements ItemListener, ZentefenListener, Runnable
{

  /**
   * Device-type codes passed to Wizard's native device, volume and name calls.
   */
  final static int DT_MIXER = 0;
  final static int DT_CAPTURE = 1;
  final static int DT_PLAYBACK = 2;


  final static int WT_DEV = 0;
  final static int WT_MEM = 1;
  final static int WT_FILE = 2;

  static final int H_SPACING = 22;
  static final String TST_EXPL_PLAY_FILE = "Click 'Start Playback' to start the audio test. \n Adjust the playback volume with the volume control.";
  static final String TST_EXPL_RECORD    = "Please use a headset or a microphone. \n Click 'Start Recording' and speak to the microphone for a few seconds. \n Use the volume control to adjust the recording volume, so that the volume level will remain within the green zone.";
  static final String TST_EXPL_PLAY_RECORD    = "Click 'Start Playback' to play the recorded audio.";
  static final String TST_EXPL_VOICE     = "Click 'Start Playback' to play the recorded audio using Voice Over IP. \n Use the volume control to adjust the playback volume.";

  static final String TST_TITLE_PLAY_FILE = "Zentefen Live Test - Playback Test";
  static final String TST_TITLE_RECORD = "Zentefen Live Test – Microphone Test";
  static final String TST_TITLE_PLAY_RECORD    = "Zentefen Live Test – Recording Playback Test";
  static final String TST_TITLE_VOICE    = "Zentefen Live Test – VoIP Test";

  static final String START_PLAYBACK = "Start Playback";
  static final String START_RECORDING = "Start Recording";
  static final String STOP_RECORDING = "Stop Recording";
  static final String STOP_PLAYBACK = "Stop Playback";
  static final String STOP = "Stop Test";

  static final String SELECT_PLAY_DEVICE   = "Select Playback Device:";
  static final String SELECT_RECORD_DEVICE = "Select Recording Device:";
  static final String VOLUME_PLAY        = "Set Speaker Volume:";
  static final String VOLUME_RECORD      = "Set Microphone Volume:";
  static final String VOLUME_METER_PLAY  = "Speaker Volume Meter:";
  static final String VOLUME_METER_RECORD  = "Microphone Volume Meter:";
  static final String STATUS        = "Test Progress:";
  static final String TST_DSC_PLAY_FILE="Can you hear a clear audio playing?";
  static final String TST_DSC_VOIP="Can you hear your voice?";
  static final String NO_PLAYBACK_DEV = "Could not find any playback devices.";
  static final String NO_CAPTURE_DEV = "Could not find any capture devices.";

  /**
   * Test kinds stored in m_nTestType; they select the texts, the native start and stop arguments,
   * and the meter channel.
   */
  static final int TEST_PLAY_FILE=0;
  static final int TEST_RECORD=1;
  static final int TEST_PLAY_RECORD=2;
  static final int TEST_VOICE_LOOP=3;

  int m_nTestType;

  Thread m_thread = null;
  /**
   * Starts true. doTest clears it before polling, and stop sets it again to end the loop.
   */
  boolean m_bThreadNeedToStop = true;

  Choice m_cPlayDevice = null;
  Choice m_cRecordDevice = null;
  VolumePanelBasic m_oPlayVolume = null;
  VolumePanelBasic m_oRecordVolume = null;

  TegButton m_btnStartStop = null;
  boolean m_bPlay = false; // start/stop state
  VolumeMeter m_oVolumeMeter = null;
  VolumeMeter m_oProgress = null;

  Wizard m_wizard;

  /**
   * Width comes from TWebUtil.getStringWidth plus 2 pixels of slack, and height from the font's
   * line height.
   */
  static Dimension getTextDimension(String str, Font fnt)
  {
    int w = TWebUtil.getStringWidth(fnt, str) + 2;
    FontMetrics oFontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(fnt);
    int h = oFontMetrics.getHeight();
    return new Dimension(w, h);
  }

  private static String getQuestionText(int testType)
  {
    switch(testType)
    {
      case TEST_PLAY_FILE : { return TST_DSC_PLAY_FILE; }
      // The recording page asks no question.
      case TEST_RECORD : { return ""; }
      case TEST_PLAY_RECORD : { return TST_DSC_PLAY_FILE; }
      case TEST_VOICE_LOOP : { return TST_DSC_VOIP; }
      default : { return ""; }
    }
  }

  protected void stop()
  {
    // The flag is set first so the polling loop in doTest ends at its next check. m_thread is
    // cleared only when the thread was still alive.
    m_bThreadNeedToStop = true;
    if(m_thread != null && m_thread.isAlive())
    {
      m_thread.interrupt();
      m_thread = null;
    }
  }


  /**
   * Asks native code for each device name from index 0 to nNum-1, reusing one buffer. The first
   * non-zero status returns false and leaves the names already added in the choice. With nNum 0,
   * nothing is added and true is returned.
   */
  boolean fillDeviceChoice(Choice cDev, int nType, int nNum)
  {
    StringBuffer sb = new StringBuffer();
    for(int i=0;i<nNum;i++)
    {
      sb.setLength(0);
      if (Wizard.ntvGetDeviceName(nType, i, sb) != 0) { return false;}
      cDev.add(sb.toString());
    }
    return true;
  }

  void TestPlaybackSetup()
  {
    TestPlayback(TST_TITLE_PLAY_FILE, TEST_PLAY_FILE);
  }

  /**
   * Loads VoiceConnector by reflection and calls its static getVoiceErrorDescription(int). If
   * loading or the call throws, the exception's text is returned as the message instead.
   */
  String getVoiceErr(int nErrCode)
  {
    String str = "";
    try
    {
      Class cls = Class.forName("com.zentefen.web002.win32Utils.VoiceConnector");
      Method mthd = cls.getMethod("getVoiceErrorDescription", new Class[]{int.class});
      str = (String)mthd.invoke(null, new Object[]{new Integer(nErrCode)});
    }
    catch(Exception e)
    {
      str = e.toString();
    }
    return str;
  }

  WizardSound(Wizard parent)
  {
    m_wizard = parent;
  }

  public void itemStateChanged(ItemEvent e)
  {
    // Only selections count; deselect events and events from other sources are ignored. The chosen
    // index is stored as the native device id for that device type.
    if (e == null || e.getStateChange() != ItemEvent.SELECTED) { return; }
    if (e.getSource() == m_cPlayDevice)
    {
      Wizard.ntvSetDeviceId(DT_PLAYBACK, m_cPlayDevice.getSelectedIndex());
    }
    else if (e.getSource() == m_cRecordDevice)
    {
      Wizard.ntvSetDeviceId(DT_CAPTURE, m_cRecordDevice.getSelectedIndex());
    }
  }

  /**
   * Wraps text to the panel width less 20 pixels, sizes it to the height the text needs at that
   * width, and places it 10 pixels in, so callers can add its height to their running y offset.
   */
  WarpText addText(String text, Font fnt, int offsY)
  {
    WarpText p = new WarpText();
    p.setForeground(Color.black);
    p.setFont(fnt);
    p.setText(text);
    p.setRowSpacing(3);
    int W = this.getSize().width - 20;
    p.setSize(W, p.getTextHeight(W));
    p.setLocation(10, offsY);
    p.setAlignment(0);
    add(p);
    p.repaint();
    return p;
  }

  private static String getStopText(int testType)
  {
    switch(testType)
    {
      case TEST_PLAY_FILE : { return STOP_PLAYBACK; }
      case TEST_RECORD : { return STOP_RECORDING; }
      case TEST_PLAY_RECORD : { return STOP_PLAYBACK; }
      case TEST_VOICE_LOOP : { return STOP_PLAYBACK; }
      default : { return STOP; }
    }
  }

  /**
   * Runs on the worker thread and blocks until the test ends. Recording starts with (0,1),
   * recording playback and the voice loop with (1,0), and file playback (the default) with (2,0);
   * the matching pair goes to ntvStopTest afterwards. nDevNumber picks the channel read by
   * ntvGetLevel: 2 for file playback, 1 otherwise.
   */
  public void doTest(int testType)
  {
    int n = 0;
    int nDevNumber=2;
    switch(testType)
    {
      case TEST_RECORD :
      {
        n = Wizard.ntvStartTest(0, 1, "");
        nDevNumber=1;
        break;
      }
      case TEST_PLAY_RECORD :
      {
        n = Wizard.ntvStartTest(1, 0, "");
        nDevNumber=1;
        break;
      }
      case TEST_VOICE_LOOP :
      {
        n = Wizard.ntvStartTest(1, 0, "http://"+TWebUtil.getWizardApplet().getCodeBase().getHost());
        nDevNumber=1;
        break;
      }
      default :
      {
        n = Wizard.ntvStartTest(2, 0, "");
        nDevNumber=2;
        break;
      }
    }
    boolean bSave=true;
    // Parameters are saved only after a successful start. A non-zero status from either call skips
    // the polling loop entirely.
    if (n==0)
    {
      n = Wizard.ntvSaveParameters();
      if (n!=0) {bSave=false;}
    }

    if ((n == 0) && (bSave!=false ))
    {
      m_bThreadNeedToStop = false;
      // Polls every 500 ms until stop sets the flag, TWebUtil.sleep returns false, progress
      // reaches 100, or progress goes negative.
      while (m_bThreadNeedToStop == false && TWebUtil.sleep(500))
      {
        int nLevel = Wizard.ntvGetLevel(nDevNumber);
        m_oVolumeMeter.setVolume(nLevel);
        int nProgress = 0;
        nProgress = Wizard.ntvGetProgress();
        m_oProgress.setVolume(nProgress);
        if (nProgress == 100 || nProgress < 0) { break; }
      }
      // The meters are reset so that a finished or stopped test leaves them empty.
      m_oVolumeMeter.setVolume(0);
      m_oProgress.setVolume(0);
    }

    // This stop call runs even when start or save failed.
    switch(testType)
    {
      case TEST_PLAY_FILE : { Wizard.ntvStopTest(2,0); break; }
      case TEST_RECORD :
      {
        Wizard.ntvStopTest(0,1);
        // After recording stops, the panel is rebuilt as the recording-playback page and showYes
        // is called on the wizard, all from this worker thread.
        TestPlayback(TST_TITLE_PLAY_RECORD, TEST_PLAY_RECORD);
        m_wizard.showYes();

        break;
      }
      case TEST_PLAY_RECORD :
      {
        Wizard.ntvStopTest(1,0);
        break;
      }
      case TEST_VOICE_LOOP :
      {
        Wizard.ntvStopTest(1,0);
        break;
      }
    }
    // Any non-zero stop status is turned into text through getVoiceErr and shown in a message box.
    n = Wizard.ntvGetStopStatus();
    if (n != 0)
    {
      String err = getVoiceErr(n);
      m_wizard.showMB("Zentefen", err);
    }
  }

  void addAtXY(Component comp, int x, int y)
  {
    // Null components, such as those init has not yet built, are skipped. The component stays
    // hidden while it is moved and added, then is shown.
    if (comp != null)
    {
      comp.setVisible(false);
      comp.setLocation(x,y);
      add(comp);
      comp.setVisible(true);
    }
  }

  void TestEchoSetup()
  {
    TestPlayback(TST_TITLE_VOICE, TEST_VOICE_LOOP);
  }

  /**
   * Centred horizontally, sized for the given font.
   */
  Label addLabel(String str, Font fnt, int offsY)
  {
    Label lab = new Label(str);
    lab.setFont(fnt);
    add(lab);
    lab.setSize(getTextDimension(str, fnt));
    lab.setLocation((getSize().width-lab.getSize().width)/2, offsY);
    return lab;
  }

  /**
   * Left-aligned at x=10 and sized for the label's default font.
   */
  Label addLabel(String str, int offsY)
  {
    Label lab = new Label(str);
    add(lab);
    lab.setSize(getTextDimension(str, lab.getFont()));
    lab.setLocation(10, offsY);
    return lab;
  }

  private static String getExplanationText(int nTestType)
  {
    switch(nTestType)
    {
      case TEST_PLAY_FILE : { return TST_EXPL_PLAY_FILE; }
      case TEST_RECORD : { return TST_EXPL_RECORD; }
      case TEST_PLAY_RECORD : { return TST_EXPL_PLAY_RECORD; }
      case TEST_VOICE_LOOP : { return TST_EXPL_VOICE; }
      default : { return ""; }
    }
  }

  void addAtY(Component comp, int offsY)
  {
    addAtXY(comp, 10, offsY);
  }

  /**
   * Stops any running test and clears the panel before stacking the recording page. Rows are 22
   * pixels apart. The gaps after the title and the text are 15 and 10 pixels on a Sun VM, and 25
   * and 20 otherwise.
   */
  void TestRecordingSetup()
  {
    stop();
    this.removeAll();
    m_nTestType = TEST_RECORD;
    int yOffs = 0;
    addLabel(TST_TITLE_RECORD, TegButton.Fnt_Arial11, yOffs);
    if (TWebUtil.isSunVM())
    {
      yOffs+=15;
    } else
    {
      yOffs+=25;
    }
    WarpText wt = addText(getExplanationText(m_nTestType), getFont(), yOffs);
    yOffs+=wt.getSize().height;

    if (TWebUtil.isSunVM())
    {
      yOffs+=10;
    } else
    {
      yOffs+=20;
    }

    addLabel(SELECT_RECORD_DEVICE, yOffs);
    yOffs += H_SPACING;
    addAtY(m_cRecordDevice, yOffs);
    yOffs += H_SPACING;
    addLabel(VOLUME_RECORD, yOffs);
    yOffs += H_SPACING;
    addAtY(m_oRecordVolume, yOffs);
    yOffs += H_SPACING;
    addLabel(VOLUME_METER_RECORD, yOffs);
    yOffs += H_SPACING;
    addAtY(m_oVolumeMeter, yOffs);
    yOffs += H_SPACING;
    addLabel(STATUS, yOffs);
    yOffs += H_SPACING;
    addAtY(m_oProgress, yOffs);
    yOffs += H_SPACING;
    m_btnStartStop = new TegButton(START_RECORDING, Color.red,
                                   Color.red, Color.gray,
                                   true,false, Color.white, Color.white );
    m_btnStartStop.setFont(getFont());
    int W = m_btnStartStop.getTextWidth();
    int H = m_btnStartStop.getTextHeight();
    m_btnStartStop.setSize(W, H);
    m_btnStartStop.addZentefenListener(this);
    m_btnStartStop.setToolTip(START_RECORDING);
    // Centres the button in the width less 20: a 400-pixel panel and an 80-pixel button give
    // x=150.
    addAtXY(m_btnStartStop, (getSize().width - 20 - W) / 2, yOffs);
  }


  /**
   * Same stack as the recording page, but with the playback device, playback volume and fixed
   * gaps, plus the test's question below the button. doTest also calls it to switch to the
   * recording-playback page.
   */
  void TestPlayback(String title, int nTestType)
  {
    stop();
    this.removeAll();
    m_nTestType = nTestType;
    int yOffs = 0;
    addLabel(title, TegButton.Fnt_Arial11, yOffs);
    yOffs += 25;

    WarpText wt = addText(getExplanationText(m_nTestType), getFont(), yOffs);
    yOffs+=wt.getSize().height;

    yOffs+=20;

    addLabel(SELECT_PLAY_DEVICE, yOffs);
    yOffs += H_SPACING;
    addAtY(m_cPlayDevice, yOffs);
    yOffs += H_SPACING;
    addLabel(VOLUME_PLAY, yOffs);
    yOffs += H_SPACING;
    addAtY(m_oPlayVolume, yOffs);
    yOffs += H_SPACING;
    addLabel(VOLUME_METER_PLAY, yOffs);
    yOffs += H_SPACING;
    addAtY(m_oVolumeMeter, yOffs);
    yOffs += H_SPACING;
    addLabel(STATUS, yOffs);
    yOffs += H_SPACING;
    addAtY(m_oProgress, yOffs);
    yOffs += H_SPACING;
    // play buttons
    m_btnStartStop = new TegButton(START_PLAYBACK, Color.red,
                                   Color.red, Color.gray,
                                   true,false, Color.white, Color.white );
    m_btnStartStop.setFont(getFont());
    int W = m_btnStartStop.getTextWidth();
    int H = m_btnStartStop.getTextHeight();
    m_btnStartStop.setSize(W, H);
    m_btnStartStop.addZentefenListener(this);
    m_btnStartStop.setToolTip(START_PLAYBACK);
    addAtXY(m_btnStartStop, (getSize().width - 20 - W) / 2, yOffs);

    yOffs += m_btnStartStop.getSize().height;

    String questStr = getQuestionText(m_nTestType);
    Label questLbl = addLabel(questStr, yOffs);
    // centre the question in the space left below the button
    int questYOffs = yOffs + (this.getSize().height - yOffs - questLbl.getSize().height)/2;
    questLbl.setLocation((this.getSize().width-questLbl.getSize().width)/2, questYOffs);
  }

  /**
   * Runs doTest on the worker thread while the button shows the stop text. Afterwards the button
   * reads Start Playback; after a recording test this is already the new playback page's button.
   * Clearing m_thread lets the next click start a new thread.
   */
  public void run()
  {
    m_bPlay = true;
    m_btnStartStop.setText(getStopText(m_nTestType));
    doTest(m_nTestType);
  // update button
    m_btnStartStop.setText(START_PLAYBACK);
    m_bPlay = false;
    m_thread = null;
  }

  /**
   * Must run after the panel has its size, since every width is the panel width less 20. Returns
   * false when either device list is empty or a name could not be read, but still builds every
   * component.
   */
  boolean init()
  {
    boolean bRes = true;
    setBackground(Color.white);
    setLayout(null);
    int W = this.getSize().width - 20;

    int nNum = Wizard.ntvGetNumDevices(DT_PLAYBACK);
    if (nNum == 0)
    {
      m_wizard.showMB("Zentefen", NO_PLAYBACK_DEV);
      bRes = false;
    }
    m_cPlayDevice = new Choice();
    if (nNum == 0 || fillDeviceChoice(m_cPlayDevice, DT_PLAYBACK, nNum) == false)
    {
      bRes = false;
    }
    else
    {
      // A stored device id inside the list is selected. Otherwise the first entry is selected and
      // stored as the native device id.
      int nSelIdx = Wizard.ntvGetDeviceId(DT_PLAYBACK);
      if (nSelIdx >= 0 && nSelIdx < m_cPlayDevice.getItemCount()) { m_cPlayDevice.select(nSelIdx); }
      else if (m_cPlayDevice.getItemCount() > 0)
      {
        m_cPlayDevice.select(0);
        Wizard.ntvSetDeviceId(DT_PLAYBACK, 0);
      }
    }
    m_cPlayDevice.setSize(W, 20);
    m_cPlayDevice.addItemListener(this);

    nNum = Wizard.ntvGetNumDevices(DT_CAPTURE);
    if (nNum == 0)
    {
      m_wizard.showMB("Zentefen", NO_CAPTURE_DEV);
      bRes = false;
    }
    m_cRecordDevice = new Choice();
    if (nNum == 0 || fillDeviceChoice(m_cRecordDevice, DT_CAPTURE, nNum) == false)
    {
      bRes = false;
    }
    else
    {
      int nSelIdx = Wizard.ntvGetDeviceId(DT_CAPTURE);
      if (nSelIdx >= 0 && nSelIdx < m_cRecordDevice.getItemCount()) { m_cRecordDevice.select(nSelIdx); }
      else if (m_cRecordDevice.getItemCount() > 0)
      {
        m_cRecordDevice.select(0);
        Wizard.ntvSetDeviceId(DT_CAPTURE, 0);
      }
    }
    m_cRecordDevice.setSize(W, 20);
    m_cRecordDevice.addItemListener(this);

    // Each volume slider starts at the current native volume for its device type and reports
    // changes back to this panel.
    m_oPlayVolume = new VolumePanelBasic(new Rectangle(10, 0, W, 11));
    int vol=     Wizard.ntvGetVolume(DT_PLAYBACK);
    m_oPlayVolume.setVolume(vol);
    m_oPlayVolume.addZentefenListener(this);

    m_oRecordVolume = new VolumePanelBasic(new Rectangle(10, 0, W, 11));
    m_oRecordVolume.setVolume(Wizard.ntvGetVolume(DT_CAPTURE));
    m_oRecordVolume.addZentefenListener(this);

    // One meter receives the polled level and the other the progress value during doTest.
    m_oVolumeMeter = new VolumeMeter(false);
    m_oVolumeMeter.setSize(W, 10);

    m_oProgress = new VolumeMeter(true);
    m_oProgress.setSize(W, 10);

    return bRes;
  }

  /**
   * Volume-panel events with ID 2003 push the slider value to native code for that device type. A
   * button click stops a playing test, or starts a worker thread when no test is playing and none
   * is recorded.
   */
  public void ZentefenAction(ZentefenEvent e)
  {
    if (e == null) { return; }
    if (m_oPlayVolume.isMyEvent(e) && e.getID() == 2003)
    {
      if (Wizard.ntvSetVolume(DT_PLAYBACK, m_oPlayVolume.getVolume()) != 0) { return; }
    }
    else if (m_oRecordVolume.isMyEvent(e) && e.getID() == 2003)
    {
      if (Wizard.ntvSetVolume(DT_CAPTURE, m_oRecordVolume.getVolume()) != 0) { return; }
    }
    else if (e.getSource() == m_btnStartStop)
    {
      if (m_bPlay) { stop(); }
      else if(m_thread == null)
      {
        m_thread = new Thread(this, "Wizard thread");
        m_thread.start();
      }
    }
  }

}
