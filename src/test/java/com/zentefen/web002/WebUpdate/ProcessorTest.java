package com.zentefen.web002.WebUpdate;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;

import host.Page;

/** Processor as the viewer joins it, on the sample session's timeline. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ProcessorTest {
  Viewer v;
  Processor p;
  SCCanvas canvas;
  Page.Clock player;

  @BeforeAll
  void start() throws Exception {
    v = new Viewer().startBehindChecks();
    v.attend();
    p = v.wu.getProcessor();
    canvas = v.wu.getSCCanvas();
    player = v.host.page.player;
  }

  @AfterAll
  void stop() {
    v.close();
  }

  private void playFrom(int ms) {
    player.seek(ms);
    v.wu.getControlPanel().Play();
  }

  private static int slideColour(int slide) {
    return Color.getHSBColor(slide * 0.17f, 0.25f, 1f).getRGB() & 0xFFFFFF;
  }

  private int pixel(int[] pixels, int x, int y) {
    return pixels[y * 640 + x] & 0xFFFFFF;
  }

  @Test
  @Order(1)
  void animatesThePointerItems() {
    assertEquals(slideColour(1), pixel(canvas.m_bgImagePixels, 10, 10));
    playFrom(1900);
    Viewer.waitFor(5000, () -> canvas.m_tpAnimator.m_rectCurItem != null && canvas.m_tpAnimator.m_rectCurItem.x > 250);
    assertTrue(canvas.m_tpAnimator.m_rectCurItem.x < 330);
  }

  @Test
  @Order(2)
  void mergesAnnotationsOntoTheCanvas() {
    Viewer.waitFor(5000, () -> canvas.m_PixArray.getPixels()[100 * 640 + 150] != 0);
    Viewer.waitFor(2000, () -> pixel(canvas.m_ImagePixels, 150, 100) == 0xFF0000);
    assertEquals(slideColour(1), pixel(canvas.m_ImagePixels, 150, 120));
  }

  @Test
  @Order(3)
  void changesTheSlideWithItsTransitionAndClearsTheAnnotationsFirst() {
    // A merge writes the pixels row by row, so (201, 100), just right of the box, is read first:
    // once it shows the new slide, the merge has passed the box's edge too.
    Viewer.waitFor(5000, () -> {
      assertFalse(pixel(canvas.m_ImagePixels, 201, 100) == slideColour(2) && pixel(canvas.m_ImagePixels, 150, 100) == 0xFF0000,
          "the old slide's box over the new slide");
      return p.getLastBgIndex() == 2 && pixel(canvas.m_ImagePixels, 150, 100) == slideColour(2);
    });
    assertEquals(slideColour(2), pixel(canvas.m_bgImagePixels, 10, 10));
  }

  @Test
  @Order(4)
  void playsTheScreenRecordingSegmentAndCountsItInTheVirtualTime() throws Exception {
    ScreenRecording sr = v.wu.getScreeenRecording();
    playFrom(9800);
    // The mode changes before the segment is opened, so the wait is for the segment to play.
    Viewer.waitFor(8000, () -> sr.m_bInSR && v.wu.getMode() == WebUpdate.MODE_SCREEN_REC && !SRImpl.getSRImpl().isFinished());
    assertTrue(((SRImplDll) SRImpl.getSRImpl()).checkSRPermissions(), "the player library is loaded");
    assertEquals(1, player.status, "the session waits while the segment plays");
    assertEquals(10000, p.getVirtualTime(), 100);

    Viewer.press(v.wu.getControlPanel().m_btnPlay);
    Viewer.waitFor(8000, () -> !sr.m_bInSR && v.wu.getMode() == WebUpdate.MODE_WB && player.position() > 10500);
    assertEquals(3000, p.getVirtualTime() - p.getPlayerCurrentTime(), 300);
  }

  @Test
  @Order(5)
  void pausesOnLeavingTheQuizSlide() {
    playFrom(11900);
    Viewer.waitFor(5000, () -> p.getLastBgIndex() == 3);
    player.seek(15900);
    Viewer.waitFor(5000, () -> player.status == 1);
    assertEquals(3, p.getLastBgIndex());
  }

  @Test
  @Order(6)
  void navigatesForwardMovingThePlayer() {
    p.externalNavigate(20500, true);
    Viewer.waitFor(5000, () -> p.getLastBgIndex() == 5 && player.position() >= 20500);
    assertEquals(0xFF0000, pixel(canvas.m_ImagePixels, 300, 50));
    // The pause link at 17 s, passed on the way, opens and pauses the viewer.
    Viewer.waitFor(5000, () -> v.wu.getMode() == WebUpdate.MODE_URL);
  }

  @Test
  @Order(7)
  void zoomsWithoutMovingThePlayer() {
    long before = player.position();
    v.wu.setMode(WebUpdate.MODE_ZOOM_VISITED);
    p.externalNavigate(8500, false);
    // The background is chosen before the canvas is merged, so the wait is for the merged pixels:
    // the key frame's line cleared by SC4, and the compressed delta's box.
    Viewer.waitFor(5000, () -> p.getLastBgIndex() == 2 && pixel(canvas.m_ImagePixels, 150, 100) == slideColour(2)
        && pixel(canvas.m_ImagePixels, 350, 200) == 0xFF0000);
    assertEquals(before, player.position(), 100);
  }
}
