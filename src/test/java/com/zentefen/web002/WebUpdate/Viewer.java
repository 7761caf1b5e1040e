package com.zentefen.web002.WebUpdate;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import com.zentefen.web002.WebUtil.TDebugOut;
import com.zentefen.web002.WebUtil.TWebUtil;
import com.zentefen.web002.WebUtil.TegButton;
import com.zentefen.web002.WebUtil.ZentefenEvent;

import host.AppletHost;
import host.SessionWriter;
import host.StubServer;

/** The viewer on the sample session, over the stand-in server or from file:. */
class Viewer {
  final StubServer server;
  final AppletHost host;
  final WebUpdate wu;

  Viewer(boolean overHttp) throws Exception {
    this(SessionWriter.sample(Files.createTempDirectory("session").toFile()), overHttp, null);
  }

  /** A session of its own; with an instructor name, the server has that instructor logged in. */
  Viewer(SessionWriter session, boolean overHttp, String instructor) throws Exception {
    this("WebUpdate.html", session, overHttp, instructor);
  }

  /** A session of its own from one of the viewer's pages in stubs/pages. */
  Viewer(String page, SessionWriter session, boolean overHttp, String instructor) throws Exception {
    server = new StubServer(session.dir, 0, instructor);
    host = new AppletHost(new File("stubs/pages/" + page), overHttp ? server.url() : session.dir.toURI().toURL());
    wu = (WebUpdate) host.applet;
  }

  Viewer() throws Exception {
    this(true);
  }

  Viewer param(String name, String value) {
    host.params.put(name.toLowerCase(), value);
    return this;
  }

  /** As the browser starts it: init(), with its checks, then start(). */
  Viewer start() {
    host.start();
    return this;
  }

  /** init() once its server check has passed (the password check still runs), then start(). */
  Viewer startBehindServerCheck() {
    return startBehind(true);
  }

  /** init() once its server and password checks have passed, then start(). */
  Viewer startBehindChecks() {
    return startBehind(false);
  }

  private Viewer startBehind(boolean askPassword) {
    host.frame.setVisible(true);
    TWebUtil.setApplet(wu);
    TDebugOut.setDebugMode(wu);
    wu.setLayout(null);
    wu.m_bShowLogos = TWebUtil.GetSessionParam_String(wu, "", "").compareTo("") == 0;
    TWebUtil.setBuildNumber(3000);
    TWebUtil.SetPlaybackMode(TWebUtil.checkAppletParam(wu, WebUpdate.PLAYBACK_PARAM_STR, "true"));
    wu.m_bAllowStart = !askPassword || wu.initPassword();
    wu.start();
    return this;
  }

  /** Attends with the first stream the waiting room offers, pressing it until the waiting room takes it. */
  Viewer pickStream() {
    waitFor(60000, () -> {
      TegButton b = firstStreamButton();
      if (b != null)
        press(b);
      return b != null && find(wu, AttendPanel.class).m_wb.m_bShouldStop;
    });
    return this;
  }

  /** Gives a name in the attendee panel of a live session and presses OK. */
  void login(String name) {
    waitFor(20000, () -> find(wu, TAttendeeDetailsPanel.class) != null && find(wu, TAttendeeDetailsPanel.class).isVisible());
    TAttendeeDetailsPanel panel = find(wu, TAttendeeDetailsPanel.class);
    TWebUtil.sleep(300);
    panel.m_nameText.setText(name);
    press(panel.m_btnOK);
  }

  /** Attends, then waits for the first slide. */
  void attend() {
    pickStream();
    waitFor(30000, () -> wu.getProcessor() != null && wu.getProcessor().getLastBgIndex() == 1);
  }

  private TegButton firstStreamButton() {
    AttendPanel ap = find(wu, AttendPanel.class);
    if (ap == null || ap.m_lowStreamButtons == null)
      return null;
    for (TegButton b : ap.m_lowStreamButtons)
      if (b != null)
        return b;
    return null;
  }

  /** The title and text of the applet's message box, or null when none was shown. */
  String message() {
    if (wu.m_MB == null)
      return null;
    return wu.m_MB.m_sTitle + ": " + String.join("", wu.m_MB.m_strVector).trim();
  }

  static void press(TegButton b) {
    b.dispatchEvent(new ZentefenEvent(b, ZentefenEvent.BUTTON_PRESSED));
  }

  static <T> T find(Container c, Class<T> kind) {
    for (Component k : c.getComponents()) {
      if (kind.isInstance(k))
        return kind.cast(k);
      if (k instanceof Container) {
        T t = find((Container) k, kind);
        if (t != null)
          return t;
      }
    }
    return null;
  }

  static void waitFor(long millis, BooleanSupplier condition) {
    long end = System.currentTimeMillis() + millis;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end)
        throw new AssertionError("timed out");
      TWebUtil.sleep(50);
    }
  }

  void close() {
    TWebUtil.m_bExit = true;
    server.stop();
  }
}
