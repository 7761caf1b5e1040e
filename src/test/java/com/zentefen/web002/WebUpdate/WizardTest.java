/*
 * Starts each set-up wizard from its page and steps it with Next until its finish page. The audio
 * wizard's device lists, Help link and three device tests are run and checked in turn. The other
 * wizard's message and per-test success flags are checked along its way. The helpers share the
 * polling and button presses of Viewer, and each host is closed afterwards.
 */
package com.zentefen.web002.WebUpdate;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import com.zentefen.web002.WebUtil.TegButton;
import com.zentefen.web002.WebUtil.WarpText;

import org.junit.jupiter.api.Test;

import host.AppletHost;

/** The set-up wizards from their pages, with the native stand-ins of stubs/native. */
class WizardTest {

  private static AppletHost start(String page) throws Exception {
    // With a null codebase, the host starts the applet from the page file alone.
    return new AppletHost(new File("stubs/pages/" + page), null).start();
  }

  /** The finish page: Yes and No are gone and the closing text stands on the wizard itself. */
  private static boolean finished(WizardBase w) {
    // Yes and No are these two buttons, so a null parent on both means they were removed from the
    // wizard.
    return w.m_btnNext.getParent() == null && w.m_btnHelp.getParent() == null
        && java.util.Arrays.stream(w.getComponents()).anyMatch(c -> c instanceof WarpText);
  }

  /** Runs the page's test with its start button, pressed until the test runs, and waits until its progress has reached 100. */
  private static void runTest(WizardSound ws) {
    Viewer.waitFor(5000, () -> {
      // Start is pressed only while no test thread exists, because this condition is polled again
      // and a press during a run would hit the same Start/Stop button.
      if (ws.m_thread == null)
        Viewer.press(ws.m_btnStartStop);
      return ws.m_thread != null;
    });
    Viewer.waitFor(10000, () -> ws.m_thread == null);
  }

  @Test
  void runsTheAudioWizardThroughItsTests() throws Exception {
    AppletHost host = start("Wizard.html");
    Wizard w = (Wizard) host.applet;
    try {
      Viewer.waitFor(20000, () -> w.m_ws != null && w.m_ws.m_cPlayDevice != null);
      assertEquals("Stand-in playback device", w.m_ws.m_cPlayDevice.getItem(0));
      assertEquals("Stand-in capture device", w.m_ws.m_cRecordDevice.getItem(0));
      TegButton speakers = w.m_btnSpeakersStatus;

      runTest(w.m_ws);
      Viewer.press(w.m_btnHelp);
      assertTrue(host.shown.contains(host.getCodeBase() + "help/plbkerr.htm _blank"));

      Viewer.press(w.m_btnNext);
      // Next replaces the speakers status button with a new one, so a different object shows the
      // check has taken place.
      assertNotSame(speakers, w.m_btnSpeakersStatus, "the speakers are checked");
      assertFalse(w.m_btnNext.isVisible());
      assertEquals(Wizard.TROUBLESHOOT, w.m_btnHelp.getText());
      runTest(w.m_ws);
      // Next stays hidden until the second test has finished.
      Viewer.waitFor(10000, () -> w.m_btnNext.isVisible());

      Viewer.press(w.m_btnNext);
      runTest(w.m_ws);
      Viewer.press(w.m_btnNext);
      Viewer.waitFor(5000, () -> finished(w));
    } finally {
      host.close();
    }
  }

  @Test
  void runsTheMacWizardOnAnotherVm() throws Exception {
    AppletHost host = start("WizardMac.html");
    WizardMac w = (WizardMac) host.applet;
    try {
      // The first test's result is false after the message, and Next runs the second test, which
      // sets its flag.
      Viewer.waitFor(20000, () -> w.m_MB != null && String.join("", w.m_MB.m_strVector).contains("running wizard for mac under windows"));
      assertFalse(w.m_testSuccess[0]);
      Viewer.press(w.m_btnNext);
      Viewer.waitFor(5000, () -> w.m_testSuccess[1]);
      Viewer.press(w.m_btnNext);
      Viewer.waitFor(5000, () -> finished(w));
    } finally {
      host.close();
    }
  }
}
