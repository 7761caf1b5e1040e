package com.zentefen.web002.WebUpdate;

import static org.junit.jupiter.api.Assertions.*;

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
    Viewer.waitFor(10000, () -> cp.m_btnPlay.isEnabled());
  }

  @AfterAll
  void stop() {
    v.close();
  }

  private boolean shown(String suffix) {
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
  void seeksWithTheSliderAndShowsTheTime() {
    cp.m_slider.setValue(7);
    cp.ZentefenAction(new ZentefenEvent(cp.m_slider, ZentefenEvent.SLIDER_RELEASE_EVT));
    Viewer.waitFor(5000, () -> v.wu.getProcessor().getLastBgIndex() == 2 && page.player.position() >= 6999);
    assertEquals(6999, page.player.position(), 100);
    Viewer.waitFor(3000, () -> cp.m_sLocation2.equals("00:06 / 00:23"));
    assertTrue(cp.m_sLocation.endsWith(" of " + v.wu.getOfflinePanel().m_bmTotal), cp.m_sLocation);
  }

  @Test
  @Order(3)
  void setsTheVolumeAndMutes() {
    Viewer.press(cp.m_btnMute.isVisible() && cp.m_btnMute.getWidth() > 0 ? cp.m_btnMute : cp.m_btnUnMute);
    assertTrue(cp.m_VolumePanel.isVisible());
    cp.m_VolumePanel.m_slider.setValue(50);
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
}
