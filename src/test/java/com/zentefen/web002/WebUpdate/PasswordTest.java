/*
 * Checks that the viewer keeps asking for the session password until the right one is given. A
 * wrong entry is cleared while the prompt panel stays on the applet and no processor is created;
 * the right one removes the panel, and playback reaches the first slide.
 */
package com.zentefen.web002.WebUpdate;

import static org.junit.jupiter.api.Assertions.*;

import com.zentefen.web002.WebUtil.ZentefenEvent;

import org.junit.jupiter.api.Test;

/** Behind the server check, a session with a password asks for it until it is right. */
class PasswordTest {

  @Test
  void asksForThePasswordAgainAfterAWrongOne() throws Exception {
    // Only the server check is skipped here: m_bAllowStart comes from initPassword(), so the
    // password prompt still appears.
    Viewer v = new Viewer().startBehindServerCheck();
    try {
      v.pickStream();
      Viewer.waitFor(20000, () -> Viewer.find(v.wu, TAttendeeDetailsPanel.class) != null);
      TAttendeeDetailsPanel panel = Viewer.find(v.wu, TAttendeeDetailsPanel.class);
      panel.m_emailText.setText("wrong");
      v.wu.ZentefenAction(new ZentefenEvent(panel, ZentefenEvent.BUTTON_PRESSED));
      assertEquals("", panel.m_emailText.getText());
      assertSame(v.wu, panel.getParent());
      assertNull(v.wu.getProcessor());

      panel.m_emailText.setText("secret");
      v.wu.ZentefenAction(new ZentefenEvent(panel, ZentefenEvent.BUTTON_PRESSED));
      assertNull(panel.getParent());
      Viewer.waitFor(30000, () -> v.wu.getProcessor() != null && v.wu.getProcessor().getLastBgIndex() == 1);
    } finally {
      v.close();
    }
  }
}
