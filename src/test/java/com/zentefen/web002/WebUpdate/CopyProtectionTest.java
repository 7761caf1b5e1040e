/*
 * Starts a Viewer with a file: code base, waits with a timeout for the message or state that a
 * session check produces, and asserts on it. Each test closes the viewer in finally, so a failed
 * wait does not leave it running.
 */
package com.zentefen.web002.WebUpdate;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** From a file: code base the session's own checks apply: the password parameter and the copy protection. */
class CopyProtectionTest {

  @Test
  void anUnreadablePasswordStopsTheStart() throws Exception {
    Viewer v = new Viewer(false).param("Password", "zz").start();
    try {
      Viewer.waitFor(10000, () -> "Zentefen: Wrong password.".equals(v.message()));
      // A rejected password leaves m_bAllowStart false.
      assertFalse(v.wu.m_bAllowStart);
    } finally {
      v.close();
    }
  }

  @Test
  void aDownloadedSessionIsRefusedOnThisComputer() throws Exception {
    Viewer v = new Viewer(false).start();
    try {
      v.pickStream();
      Viewer.waitFor(20000, () -> v.message() != null
          && v.message().contains("can be viewed only from the computer and browser to which it was originally downloaded"));
      // A refused session never gets a control panel.
      assertNull(v.wu.getControlPanel());
    } finally {
      v.close();
    }
  }

  @Test
  void theWaitingRoomShowsTheClassStatusAndTakesAStream() throws Exception {
    Viewer v = new Viewer(false).start();
    try {
      Viewer.waitFor(20000, () -> Viewer.find(v.wu, AttendPanel.class) != null && Viewer.find(v.wu, AttendPanel.class).m_wb != null);
      WebBroadcast wb = Viewer.find(v.wu, AttendPanel.class).m_wb;
      // The class status must reach 4 before the first-time page is opened and a stream is picked.
      Viewer.waitFor(10000, () -> wb.m_iClassStatus == 4);
      FirstTimeUser firstTime = Viewer.find(v.wu, FirstTimeUser.class);
      firstTime.firstTime();
      // The host records each page it shows as the URL and target joined by a space.
      assertTrue(v.host.shown.contains(v.host.getCodeBase() + "firstime.htm _blank"));
      v.pickStream();
      // Picking a stream stops the waiting room's broadcast.
      assertTrue(wb.m_bShouldStop);
    } finally {
      v.close();
    }
  }
}
