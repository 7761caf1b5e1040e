/*
 * Drives the control panel of a recorded session with one viewer shared by tests run in their
 * declared order. Each test starts from the player position, slide and mode the previous one left,
 * so reordering or running one alone can change the outcome. The tests treat player status 2 as
 * playing and 1 as paused. Opened windows are read from host.shown, and script calls from
 * page.calls.
 */
package com.zentefen.web002.WebUpdate;

import static org.junit.jupiter.api.Assertions.*;

import com.zentefen.web002.WebUtil.TWebUtil;
import com.zentefen.web002.WebUtil.ZentefenEvent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;

import host.Page;

/** The jobs of a viewer of a recorded session, through the control panel, behind the checks. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RecordedJobsTest {
  Viewer v;
  ControlPanel cp;
  Page page;

  @BeforeAll
  void start() throws Exception {
    v = new Viewer().startBehindChecks();
    v.attend();
    cp = v.wu.getControlPanel();
    page = v.host.page;
    // Waiting for Play to be enabled keeps the first test's press from arriving before the panel
    // can act on it.
    Viewer.waitFor(10000, () -> cp.m_btnPlay.isEnabled());
  }

  @AfterAll
  void stop() {
    v.close();
  }

  private boolean shown(String suffix) {
    // Each host.shown entry is a URL followed by its target, and the URL may start with the
    // codebase, so matching on the suffix ignores the codebase.
    return v.host.shown.stream().anyMatch(s -> ((String) s).endsWith(suffix));
  }

  @Test
  @Order(1)
  void playsAndPauses() {
    Viewer.press(cp.m_btnPlay);
    Viewer.waitFor(3000, () -> page.player.status == 2);
    Viewer.waitFor(3000, () -> cp.m_btnPause.isEnabled());
    Viewer.press(cp.m_btnPause);
    assertEquals(1, page.player.status);
  }

  @Test
  @Order(2)
  void seeksWithTheSliderOpensTheLinkItPassesAndShowsTheTime() {
    // Setting the value does not run the handler, so the release event is sent by hand. Slider
    // value 7 lands the player at 6999 ms, on slide 2, which passes the link stored under key 4.0.
    cp.m_slider.setValue(7);
    cp.ZentefenAction(new ZentefenEvent(cp.m_slider, ZentefenEvent.SLIDER_RELEASE_EVT));
    Viewer.waitFor(5000, () -> v.wu.getProcessor().getLastBgIndex() == 2 && page.player.position() >= 6999);
    assertEquals(6999, page.player.position(), 100);
    Viewer.waitFor(3000, () -> "notes.htm".equals(page.links.get(4.0)));
    // Position 6999 ms shows as 00:06, so the elapsed time is truncated to whole seconds rather
    // than rounded.
    Viewer.waitFor(3000, () -> cp.m_sLocation2.equals("00:06 / 00:23"));
    assertTrue(cp.m_sLocation.endsWith(" of " + v.wu.getOfflinePanel().m_bmTotal), cp.m_sLocation);
  }

  @Test
  @Order(3)
  void setsTheVolumeAndMutes() {
    // Only one of Mute and UnMute is laid out with a width at any time. Pressing whichever is
    // visible opens the volume panel.
    Viewer.press(cp.m_btnMute.getBounds().width > 0 ? cp.m_btnMute : cp.m_btnUnMute);
    assertTrue(cp.m_VolumePanel.isVisible());
    cp.m_VolumePanel.m_slider.setValue(50);
    // A slider value of 50 must reach the page as volume 128. The mute button toggles, so the
    // second press restores sound.
    cp.m_VolumePanel.ZentefenAction(new ZentefenEvent(cp.m_VolumePanel.m_slider, ZentefenEvent.SLIDER_RELEASE_EVT));
    assertEquals(128, page.volume);
    Viewer.press(cp.m_VolumePanel.m_btnMute);
    assertTrue(page.muted);
    Viewer.press(cp.m_VolumePanel.m_btnMute);
    assertFalse(page.muted);
  }

  @Test
  @Order(4)
  void opensHelpPrintTheLogoLinkAndExits() {
    Viewer.press(cp.m_btnHelp);
    assertTrue(shown("help.htm _blank"));
    Viewer.press(cp.m_btnPrint);
    assertTrue(shown("print.htm _blank"));
    Viewer.press(cp.m_btnZentefen);
    assertTrue(shown(ControlPanel.ZENTEFEN_URL + " _blank"));
  }

  /**
   * Play is pressed only when the status is not 2, so calling this during playback just moves the
   * position.
   */
  private void playTo(int ms) {
    page.player.seek(ms);
    if (page.player.status != 2)
      Viewer.press(cp.m_btnPlay);
  }

  @Test
  @Order(5)
  void showsCaptionsAndTheInstructorPicture() {
    // Test 2 left the player near 7 s, and the captions read "The second part" from 6000 ms, so
    // this depends on that order.
    Viewer.waitFor(3000, () -> "The second part".equals(cp.m_CCArea.getText()));
    assertSame(v.wu, v.wu.m_instructorPicPanel.getParent());
    assertTrue(page.calls.contains("showMP(false)"));
  }

  /** Waits until a click's navigation has ended, with the slide shown and the player at its time. */
  private void navigated(int slide, int time) {
    // A null m_NavThread marks the end of navigation. The player may be within 1000 ms of the
    // target either way.
    Viewer.waitFor(5000, () -> v.wu.getOfflinePanel().m_NavThread == null && v.wu.getProcessor().getLastBgIndex() == slide
        && Math.abs(page.player.position() - time) < 1000);
  }

  @Test
  @Order(6)
  void listsTheBookmarksAndGoesToOne() {
    assertEquals(4, cp.m_choice.getItemCount());
    cp.m_choice.select(0);
    // Choice.select does not fire item events, so the selection event is built and passed to
    // itemStateChanged directly. The first bookmark leads to slide 1 at 0 ms.
    cp.itemStateChanged(new java.awt.event.ItemEvent(cp.m_choice, java.awt.event.ItemEvent.ITEM_STATE_CHANGED, cp.m_choice.getItem(0), java.awt.event.ItemEvent.SELECTED));
    navigated(1, 0);
  }

  @Test
  @Order(7)
  void goesToTheNextAndPreviousSlide() {
    // From 7 s, on slide 2, Next goes to slide 3 at 12 s. From 13 s, on slide 3, Previous goes
    // back to slide 2 at 6 s.
    page.player.seek(7000);
    Viewer.press(cp.m_btnGoRight);
    navigated(3, 12000);
    page.player.seek(13000);
    Viewer.press(cp.m_btnGoLeft);
    navigated(2, 6000);
  }

  @Test
  @Order(8)
  void showsTheIndexZoomsShowsUnvisitedAndReturns() {
    OfflinePanel op = v.wu.getOfflinePanel();
    Viewer.press(cp.m_btnGoOffline);
    assertEquals(WebUpdate.MODE_INDEX, v.wu.getMode());
    Viewer.waitFor(5000, () -> Viewer.find(op, TThumbnail.class) != null);
    // Zooming to thumbnail 1 shows slide 2 and must leave the player where it was, within 100 ms.
    long before = page.player.position();
    op.clickZoom(1);
    Viewer.waitFor(5000, () -> v.wu.getProcessor().getLastBgIndex() == 2);
    assertEquals(WebUpdate.MODE_ZOOM_VISITED, v.wu.getMode());
    assertEquals(before, page.player.position(), 100);

    Viewer.press(cp.m_btnGoOffline);
    // Unvisited toggles: the first press lists five more slides than there are thumbnails, and the
    // second restores the count.
    Viewer.press(op.m_btnUnvisited);
    assertEquals(op.m_iThumbCount + 5, op.m_iSlidesCount);
    Viewer.press(op.m_btnUnvisited);
    assertEquals(op.m_iThumbCount, op.m_iSlidesCount);

    Viewer.press(cp.m_btnGoOnline);
    assertEquals(WebUpdate.MODE_WB, v.wu.getMode());
    Viewer.waitFor(5000, () -> v.wu.getProcessor().getLastBgIndex() == 2);
  }

  @Test
  @Order(9)
  void searchesAndGoesToAResult() {
    // The index refreshes on threads of its own, and each cancels a pending navigation when it runs.
    Viewer.waitFor(5000, () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("Zentefen Update Bookmarks Thread")));
    Viewer.press(cp.m_btnSearch);
    assertEquals(WebUpdate.MODE_SEARCH, v.wu.getMode());
    SearchDialog dlg = cp.m_searchDlg;
    dlg.m_txtSearch.setText("spoken");
    dlg.actionPerformed(new java.awt.event.ActionEvent(dlg.m_txtSearch, java.awt.event.ActionEvent.ACTION_PERFORMED, ""));
    // "spoken" matches exactly one entry. Choosing it goes to slide 4 at about 17 s and leaves
    // search mode.
    assertEquals(1, dlg.m_lstResults.getItemCount());
    dlg.m_lstResults.select(0);
    dlg.actionPerformed(new java.awt.event.ActionEvent(dlg.m_lstResults, java.awt.event.ActionEvent.ACTION_PERFORMED, ""));
    Viewer.waitFor(5000, () -> v.wu.getProcessor().getLastBgIndex() == 4 && page.player.position() >= 16999);
    assertNotEquals(WebUpdate.MODE_SEARCH, v.wu.getMode());
  }

  @Test
  @Order(10)
  void opensLinksFromTheListAndPausesForAPauseLink() {
    Viewer.waitFor(5000, () -> v.wu.getUrlList().m_ButtonVec.size() >= 2);
    Viewer.press((com.zentefen.web002.WebUtil.TegButton) v.wu.getUrlList().m_ButtonVec.elementAt(0));
    // The first list button opens its link through a TOpenURL script call with its full URL.
    assertTrue(page.calls.stream().anyMatch(c -> ((String) c).startsWith("TOpenURL('http://127.0.0.1/ref.htm'")));

    // Playing from 16.8 s passes the pause link, which switches to URL mode and pauses the player.
    // page.playLink() resumes, and the viewer returns to the slides, playing.
    playTo(16800);
    Viewer.waitFor(5000, () -> v.wu.getMode() == WebUpdate.MODE_URL);
    Viewer.waitFor(3000, () -> page.player.status == 1 && page.links.containsValue("watch.htm"));
    page.playLink();
    Viewer.waitFor(5000, () -> v.wu.getMode() == WebUpdate.MODE_WB && page.player.status == 2);
  }

  @Test
  @Order(11)
  void answersAQuizSlideAndContinues() {
    playTo(13000);
    // The quiz slide is reached with the player paused. A mouse move, then a press at (100, 100)
    // on the canvas, answers it, and the message box must contain the "Right " line.
    Viewer.waitFor(8000, () -> v.wu.getProcessor().getLastBgIndex() == 3 && page.player.status == 1);
    Actions actions = v.wu.getActions();
    SCCanvas canvas = v.wu.getSCCanvas();
    canvas.dispatchEvent(new java.awt.event.MouseEvent(canvas, java.awt.event.MouseEvent.MOUSE_MOVED, 0, 0, 100, 100, 0, false));
    canvas.dispatchEvent(new java.awt.event.MouseEvent(canvas, java.awt.event.MouseEvent.MOUSE_PRESSED, 0, 0, 100, 100, 1, false));
    Viewer.waitFor(5000, () -> actions.m_msgbox.m_tModal != null && actions.m_msgbox.m_strVector.contains("Right "));
    TWebUtil.sleep(300);
    actions.m_msgbox.ZentefenAction(new ZentefenEvent(actions.m_msgbox, ZentefenEvent.BUTTON_PRESSED));
    // Dismissing the box moves on to slide 4 and resumes playback.
    Viewer.waitFor(5000, () -> v.wu.getProcessor().getLastBgIndex() == 4 && page.player.status == 2);
    assertTrue(actions.needToPause(3), "the quiz slide still pauses on a later visit");
  }

  @Test
  @Order(12)
  void exits() {
    Viewer.press(cp.m_btnClose);
    // Close is expected to ask the page to close its window through closeWin().
    assertTrue(page.calls.contains("closeWin()"));
  }
}
