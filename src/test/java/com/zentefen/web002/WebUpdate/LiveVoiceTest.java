/*
 * Drives live voice end to end. Speak permission is switched on the server while the test waits
 * for the collaboration area to report it. The volume sliders and the mute button are then worked
 * as a user would, and the voice-out volume is checked after each step.
 */
package com.zentefen.web002.WebUpdate;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;

import com.zentefen.web002.WebUtil.TWebUtil;
import com.zentefen.web002.WebUtil.ZentefenEvent;

import org.junit.jupiter.api.Test;

import host.SessionWriter;

/** Live voice in a live collaboration session, through the voice engine stand-in. */
class LiveVoiceTest {

  @Test
  void talksStopsSetsTheVolumesMutesAndShowsWhoTalks() throws Exception {
    SessionWriter s = SessionWriter.sample(Files.createTempDirectory("live").toFile()).live();
    Viewer v = new Viewer("WebUpdateLive.html", s, true, "Teacher").startBehindChecks();
    try {
      v.pickStream();
      v.login("Ann");
      Viewer.waitFor(20000, () -> TWebUtil.getFinishCollaborationInit() && v.wu.getControlPanel() != null
          && v.wu.getControlPanel().getCollaborationArea() != null);
      assertTrue(TWebUtil.getVoiceEnabled());
      ControlPanel cp = v.wu.getControlPanel();
      ColaborationArea ca = cp.getCollaborationArea();
      String folder = v.wu.getCodeBase().toString();

      // Granting Ann permission to speak makes her heard and marks her as talking, but not the
      // instructor; revoking it undoes both.
      v.server.live.setSpeakPermission(folder, "Ann", true);
      Viewer.waitFor(10000, () -> ca.isHeard() && ca.isTalking("Ann"));
      assertFalse(ca.isTalking("Teacher"));
      v.server.live.setSpeakPermission(folder, "Ann", false);
      Viewer.waitFor(10000, () -> !ca.isHeard() && !ca.isTalking("Ann"));

      cp.m_VolumePanel.m_slider.setValue(40);
      cp.m_VolumePanel.ZentefenAction(new ZentefenEvent(cp.m_VolumePanel.m_slider, ZentefenEvent.SLIDER_RELEASE_EVT));
      // The slider is read back after its release, and the voice-out volume must then reach that
      // value.
      int level = cp.m_VolumePanel.m_slider.getValue();
      Viewer.waitFor(5000, () -> ca.getVoiceOutVolume() == level);
      cp.m_VoiceVolumePanel.m_slider.setValue(60);
      cp.m_VoiceVolumePanel.ZentefenAction(new ZentefenEvent(cp.m_VoiceVolumePanel.m_slider, ZentefenEvent.SLIDER_RELEASE_EVT));
      // The first press mutes; the second unmutes and brings back the voice-out volume set before.
      Viewer.press(cp.m_VolumePanel.m_btnMute);
      assertTrue(cp.m_bMute);
      Viewer.press(cp.m_VolumePanel.m_btnMute);
      assertEquals(level, ca.getVoiceOutVolume());
      assertTrue(TWebUtil.getVoiceEnabled());
      // No message box was shown during any of these steps.
      assertNull(v.message());
    } finally {
      v.close();
    }
  }
}
