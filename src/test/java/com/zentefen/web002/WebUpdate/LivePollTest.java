/*
 * Votes in a poll on a live slide and checks both the confirmation shown to the user and the vote
 * the server stored.
 */
package com.zentefen.web002.WebUpdate;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import host.SessionWriter;
import host.SessionWriter.Record;

/** A poll on a live slide sends the vote to the server. */
class LivePollTest {

  @Test
  void votesInAPollOnALiveSlide() throws Exception {
    SessionWriter s = SessionWriter.sample(Files.createTempDirectory("live").toFile()).live();
    Viewer v = new Viewer(s, true, null).param("playback", "false").startBehindChecks();
    try {
      v.pickStream();
      v.login("Viewer");
      Viewer.waitFor(20000, () -> v.wu.getProcessor() != null && v.wu.getProcessor().getLastBgIndex() >= 1);
      // A further record is written to the live session, and the processor must then show slide 1.
      s.add(new Record(30000, 1));
      s.write();
      Viewer.waitFor(10000, () -> v.wu.getProcessor().getLastBgIndex() == 1);
      SCCanvas canvas = v.wu.getSCCanvas();
      // A move followed by a press at (100, 100) on the canvas answers the poll.
      canvas.dispatchEvent(new java.awt.event.MouseEvent(canvas, java.awt.event.MouseEvent.MOUSE_MOVED, 0, 0, 100, 100, 0, false));
      canvas.dispatchEvent(new java.awt.event.MouseEvent(canvas, java.awt.event.MouseEvent.MOUSE_PRESSED, 0, 0, 100, 100, 1, false));
      Actions actions = v.wu.getActions();
      Viewer.waitFor(10000, () -> String.join("", actions.m_msgbox.m_strVector).contains("successfully sent"));
      assertTrue(String.join("", actions.m_msgbox.m_strVector).contains("'Yes'"));
      // The server keeps the votes per poll file under the session's clients folder, and this poll
      // must hold the single vote "7".
      assertEquals(java.util.List.of("7"), v.server.live.votes.get(v.wu.getCodeBase() + "clients/poll1.txt"));
    } finally {
      v.close();
    }
  }
}
