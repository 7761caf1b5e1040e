/*
 * Runs one shared viewer through ordered tests on the sample session. Playback from 5.2 s must
 * replay chat messages and the participant count as the session time reaches them, not all at
 * once. Stopping the control panel must then finish SCORM tracking, with a nonzero lesson location
 * left in the page's cmi values.
 */
package com.zentefen.web002.WebUpdate;

import static org.junit.jupiter.api.Assertions.*;

import com.zentefen.web002.WebUtil.TegTextArea;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;

import host.Page;

/** A recorded collaboration session (Collaboration 1) tracked through the page's LMS API (TrackingType 2). */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RecordedCollaborationTest {
  Viewer v;
  Page page;

  @BeforeAll
  void start() throws Exception {
    v = new Viewer().param("Collaboration", "1").param("TrackingType", "2").startBehindChecks();
    v.attend();
    page = v.host.page;
  }

  @AfterAll
  void stop() {
    v.close();
  }

  @Test
  @Order(1)
  void replaysTheChatAndTheAttendeesByTheVirtualTime() {
    ControlPanel cp = v.wu.getControlPanel();
    Viewer.waitFor(10000, () -> cp.getCollaborationArea() != null && cp.getCollaborationArea().m_chat != null);
    ColaborationArea ca = cp.getCollaborationArea();
    TegTextArea chat = Viewer.find(ca.m_chat, TegTextArea.class);
    page.player.seek(5200);
    Viewer.press(cp.m_btnPlay);
    java.awt.Label participants = Viewer.find(ca.m_attendee, java.awt.Label.class);
    // "Welcome" and two participants are in place while "Hello" is not yet there, so the chat is
    // being filled by time; the second wait then lets the later message arrive.
    Viewer.waitFor(8000, () -> chat.getText().contains("Welcome") && participants.getText().equals("Participants (2)"));
    assertFalse(chat.getText().contains("Hello"));
    Viewer.waitFor(8000, () -> chat.getText().contains("Hello"));
  }

  @Test
  @Order(2)
  void tracksTheViewedSectionsThroughTheLms() {
    // Stopping only after the lesson status has been written means the finish call has a status to
    // report.
    Viewer.waitFor(5000, () -> page.cmi.get("cmi.core.lesson_status") != null);
    v.wu.getControlPanel().stop();
    Viewer.waitFor(5000, () -> page.calls.contains("ScormFinish()"));
    String location = (String) page.cmi.get("cmi.core.lesson_location");
    assertNotNull(location);
    // Non-hex characters are stripped before parsing in base 16, so "0x1F" becomes "01F", which is
    // 31. If no hex digits remain, parseLong throws on the empty string and the test fails.
    assertNotEquals(0, Long.parseLong(location.replaceAll("[^0-9A-Fa-f]", ""), 16), location);
  }
}
