package com.zentefen.web002.WebUpdate;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Over http the viewer asks the server to confirm it; the stand-in server never does. */
class ServerCheckTest {

  @Test
  void showsTheServersRefusalAndDoesNotStart() throws Exception {
    Viewer v = new Viewer(true).start();
    try {
      Viewer.waitFor(10000, () -> v.message() != null && v.message().contains("stand-in"));
      assertTrue(v.message().startsWith("Problem connecting to server: This is a stand-in server"));
      assertFalse(v.wu.m_bAllowStart);
    } finally {
      v.close();
    }
  }
}
