/*
 * Checks that, with the BrowserName parameter set, the second link in the list opens in the
 * slides' place through a ShowLink script call and shows a Back button. Pressing Back hides the
 * link, restarts playback and hides the button.
 */
package com.zentefen.web002.WebUpdate;

import static org.junit.jupiter.api.Assertions.*;

import com.zentefen.web002.WebUtil.TegButton;

import org.junit.jupiter.api.Test;

/** Under Internet Explorer a same-window link replaces the slides, and Back returns to playback. */
class SameWindowLinkTest {

  @Test
  void opensASameWindowLinkAndGoesBack() throws Exception {
    Viewer v = new Viewer().param("BrowserName", "Microsoft Internet Explorer").startBehindChecks();
    try {
      v.attend();
      ControlPanel cp = v.wu.getControlPanel();
      Viewer.waitFor(10000, () -> v.wu.getUrlList() != null && v.wu.getUrlList().m_ButtonVec.size() >= 2);
      Viewer.press(cp.m_btnPlay);
      Viewer.waitFor(5000, () -> v.host.page.player.status == 2);
      // Index 1 of the link list is the same-window link. The call list is passed as the failure
      // message so a mismatch shows every call made.
      Viewer.press((TegButton) v.wu.getUrlList().m_ButtonVec.elementAt(1));
      assertTrue(v.host.page.calls.contains("ShowLink('same.htm',2,false,false,false)"), v.host.page.calls.toString());
      // Shown and hidden are judged by the laid-out width: greater than zero means shown, and zero
      // means hidden.
      assertTrue(cp.m_btnCloseUrl.getBounds().width > 0, "Back is shown");

      Viewer.press(cp.m_btnCloseUrl);
      assertTrue(v.host.page.calls.contains("HideLink(false)"));
      // Playback goes back to status 2 after Back, having been playing before the link opened.
      Viewer.waitFor(5000, () -> v.host.page.player.status == 2);
      assertEquals(0, cp.m_btnCloseUrl.getBounds().width, "Back is hidden");
    } finally {
      v.close();
    }
  }
}
