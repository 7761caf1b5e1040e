/*
 * Builds a live class from SessionWriter records, starts a viewer without playback, and appends
 * records while it runs. Each new record must show up on the processor or canvas within a timeout,
 * up to the record that closes the class.
 */
package com.zentefen.web002.WebUpdate;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import host.SessionWriter;
import host.SessionWriter.Record;

/** A live webcast follows the SC files as the class adds them, until a class-closed record. */
class LiveWebcastTest {

  @Test
  void followsTheClassAsItIsAddedUntilItCloses() throws Exception {
    SessionWriter s = new SessionWriter(Files.createTempDirectory("live").toFile());
    s.statusFile = "Open.dat";
    s.add(new Record(0, 1)).annotType = 3;
    Record line = s.add(new Record(1000, 1));
    line.annotType = 2;
    line.box = new int[] {100, 100, 200, 150};
    s.write();
    Viewer v = new Viewer(s, true, null).param("playback", "false").startBehindChecks();
    try {
      v.pickStream();
      v.login("Viewer");
      Viewer.waitFor(20000, () -> v.wu.getProcessor() != null && v.wu.getProcessor().getLastBgIndex() == 1);
      SCCanvas canvas = v.wu.getSCCanvas();
      // The pixel at x 150, y 100 (index 100 × 640 + 150 = 64150 in the 640-wide array) lies in
      // the box of the line record, so a non-zero value shows that its annotation was merged.
      Viewer.waitFor(5000, () -> canvas.m_PixArray.getPixels()[100 * 640 + 150] != 0);

      Record next = s.add(new Record(3000, 2));
      next.transition = 15;
      next.annotType = 3;
      s.write();
      Viewer.waitFor(10000, () -> v.wu.getProcessor().getLastBgIndex() == 2);
      // Changing to slide 2 leaves the class open.
      assertTrue(v.wu.getProcessor().isClassOpened());

      // A record flagged as closed makes the processor end the class, and the page is then asked
      // to closeWin().
      s.add(new Record(4000, 2)).flags |= SessionWriter.FLAG_CLOSED;
      s.write();
      Viewer.waitFor(10000, () -> !v.wu.getProcessor().isClassOpened());
      Viewer.waitFor(5000, () -> v.host.page.calls.contains("closeWin()"));
    } finally {
      v.close();
    }
  }

  @Test
  void attendsAClassWhoseSlidesHaveNoThumbnails() throws Exception {
    SessionWriter s = new SessionWriter(Files.createTempDirectory("live").toFile());
    s.statusFile = "Open.dat";
    s.add(new Record(0, 1)).annotType = 3;
    s.write();
    // Every thumbnail is deleted first, and picking a stream must still go through without an
    // exception.
    for (File f : new File(s.broadcast, "thumbnails").listFiles())
      assertTrue(f.delete());
    Viewer v = new Viewer(s, true, null).param("playback", "false").startBehindChecks();
    try {
      v.pickStream();
    } finally {
      v.close();
    }
  }
}
