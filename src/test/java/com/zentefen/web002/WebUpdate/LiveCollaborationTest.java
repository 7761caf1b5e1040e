/*
 * Runs one live collaboration session from login to close. A refused login is answered through the
 * modal message box before the next name is tried. Chat, the raised hand and the session end are
 * each checked by polling with a timeout for their visible result, and the final check reads the
 * server's attendee list.
 */
package com.zentefen.web002.WebUpdate;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Choice;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import com.zentefen.web002.WebUtil.TWebUtil;
import com.zentefen.web002.WebUtil.TegTextArea;
import com.zentefen.web002.WebUtil.ZentefenEvent;

import org.junit.jupiter.api.Test;

import host.SessionWriter;

/** A live collaboration session (Collaboration 1) against the stand-in server, whose instructor is Teacher. */
class LiveCollaborationTest {

  private static void answer(Viewer v, String expected) {
    // Waits until the message box is modal and shows the expected text, pauses 300 ms, then
    // presses its button as a user would, so that the next login can go ahead.
    Viewer.waitFor(10000, () -> v.message() != null && v.message().contains(expected) && v.wu.m_MB.m_tModal != null);
    TWebUtil.sleep(300);
    v.wu.m_MB.ZentefenAction(new ZentefenEvent(v.wu.m_MB, ZentefenEvent.BUTTON_PRESSED));
  }

  @Test
  void logsInChatsRaisesTheHandAndSeesTheSessionEnd() throws Exception {
    SessionWriter s = SessionWriter.sample(Files.createTempDirectory("live").toFile()).live();
    Viewer v = new Viewer("WebUpdateLive.html", s, true, "Teacher").startBehindChecks();
    try {
      v.pickStream();
      // A name that is too long and the instructor's own name are both refused before Ann is
      // accepted.
      v.login("a name that is far too long");
      answer(v, "illegal user name");
      v.login("Teacher");
      answer(v, "this name is already in use.");
      v.login("Ann");

      Viewer.waitFor(20000, () -> v.wu.getControlPanel() != null && v.wu.getControlPanel().getCollaborationArea() != null
          && v.wu.getControlPanel().getCollaborationArea().isAlive());
      ControlPanel cp = v.wu.getControlPanel();
      ColaborationArea ca = cp.getCollaborationArea();
      // Waits until no thread named keepAlive is left, so the checks below run against the
      // collaboration area's own polling.
      Viewer.waitFor(10000, () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("keepAlive")));
      Label participants = Viewer.find(ca.m_attendee, Label.class);
      // Two participants: the instructor Teacher and Ann.
      Viewer.waitFor(10000, () -> participants.getText().equals("Participants (2)"));
      assertEquals("Teacher", ca.m_attendeeList.getInstructor());

      TegTextArea history = Viewer.find(ca.m_chat, TegTextArea.class);
      TextField typing = Viewer.find(ca.m_chat, TextField.class);
      Choice to = Viewer.find(ca.m_chat, Choice.class);
      to.select("All");
      typing.setText("hello all");
      ca.m_chat.actionPerformed(new ActionEvent(typing, ActionEvent.ACTION_PERFORMED, ""));
      Viewer.waitFor(10000, () -> history.getText().contains("Ann:hello all"));
      to.select("Instructor");
      typing.setText("a question");
      ca.m_chat.actionPerformed(new ActionEvent(typing, ActionEvent.ACTION_PERFORMED, ""));
      Viewer.waitFor(10000, () -> history.getText().contains("a question"));
      // A message to the instructor still appears in Ann's history, but without the "Ann:" prefix
      // that a message to All gets.
      assertFalse(history.getText().contains("Ann:a question"), "sent privately");

      // The raise-hand button toggles: the first press makes canRaiseHand false, the second makes
      // it true again.
      Viewer.waitFor(5000, () -> cp.canRaiseHand());
      Viewer.press(cp.m_btnRaiseHand);
      Viewer.waitFor(10000, () -> !cp.canRaiseHand());
      Viewer.press(cp.m_btnRaiseHand);
      Viewer.waitFor(10000, () -> cp.canRaiseHand());

      // Writing "1" to Close.dat in the broadcast folder ends the session from the server side.
      Files.writeString(new File(s.broadcast, "Close.dat").toPath(), "1");
      Viewer.waitFor(10000, () -> v.message() != null && v.message().contains("Session ended"));
      String folder = v.wu.getCodeBase().toString();
      // Only Teacher is left on the server, so Ann's attendance ended with the session.
      Viewer.waitFor(10000, () -> Collections.list(v.server.live.attendeeNames(folder)).equals(Collections.singletonList("Teacher")));
    } finally {
      v.close();
    }
  }
}
