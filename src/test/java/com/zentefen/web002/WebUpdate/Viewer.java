package com.zentefen.web002.WebUpdate;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.function.BooleanSupplier;

import com.zentefen.web002.WebUtil.TWebUtil;
import com.zentefen.web002.WebUtil.TegButton;
import com.zentefen.web002.WebUtil.ZentefenEvent;

import host.AppletHost;
import host.SessionWriter;
import host.StubServer;

/** The viewer on the sample session over the stand-in server, begun behind init's checks. */
class Viewer {
  final StubServer server;
  final AppletHost host;
  final WebUpdate wu;

  Viewer(File dir) throws Exception {
    SessionWriter.sample(dir);
    server = new StubServer(dir, 0);
    host = new AppletHost(new File("stubs/pages/WebUpdate.html"), server.url());
    wu = (WebUpdate) host.applet;
  }

  /** init() once its server and password checks have passed, then start(). */
  Viewer startBehindChecks() {
    host.frame.setVisible(true);
    TWebUtil.setApplet(wu);
    wu.setLayout(null);
    TWebUtil.setBuildNumber(3000);
    TWebUtil.SetPlaybackMode(true);
    wu.m_bAllowStart = true;
    wu.start();
    return this;
  }

  /** Attends with the first stream the waiting room offers. */
  void attend() {
    waitFor(60000, () -> firstStreamButton() != null);
    TegButton b = firstStreamButton();
    b.dispatchEvent(new ZentefenEvent(b, ZentefenEvent.BUTTON_PRESSED));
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
