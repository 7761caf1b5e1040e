package com.zentefen.web002.WebUpdate;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Hashtable;

import org.junit.jupiter.api.Test;

/** A recorded session reports the sections viewed to the stand-in server: Zentefen tracking and the AICC relayer. */
class TrackingTest {

  /** Plays a few seconds of the sample, then stops the viewer's control panel, which finishes tracking. */
  private static void viewAndStop(Viewer v) {
    v.attend();
    ControlPanel cp = v.wu.getControlPanel();
    Viewer.waitFor(10000, () -> cp.m_btnPlay.isEnabled());
    Viewer.press(cp.m_btnPlay);
    Viewer.waitFor(10000, () -> v.host.page.player.position() > 3000);
    cp.stop();
  }

  @Test
  void reportsTheViewedSectionsByTrackId() throws Exception {
    Viewer v = new Viewer().param("trackid", "T1").startBehindChecks();
    try {
      viewAndStop(v);
      Viewer.waitFor(10000, () -> v.server.live.tracking.get("T1") != null && ((Long) v.server.live.tracking.get("T1")) != 0);
    } finally {
      v.close();
    }
  }

  @Test
  void reportsToTheLmsThroughTheAiccRelayer() throws Exception {
    Viewer v = new Viewer().param("TrackingType", "1").param("aicc_sid", "S1").param("aicc_url", "http://localhost/lms").startBehindChecks();
    try {
      viewAndStop(v);
      Viewer.waitFor(10000, () -> v.server.live.aicc.get("S1") != null && ((Hashtable) v.server.live.aicc.get("S1")).get("exited") != null);
      Hashtable lms = (Hashtable) v.server.live.aicc.get("S1");
      assertNotEquals(0, Long.parseLong((String) lms.get("lesson_location"), 16));
      assertNotNull(lms.get("lesson_status"));
    } finally {
      v.close();
    }
  }
}
