package com.zentefen.web002.WebUpdate;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import Editor.IsEditorInstalled;

/** A session opened from file: is handed to the installed editor; the viewer never runs as the editor. */
class EditorHandOffTest {

  @Test
  void handsAFileSessionToTheEditor() throws Exception {
    Viewer v = new Viewer(false).start();
    try {
      Viewer.waitFor(10000, () -> v.wu.m_bAllowStart);
      assertTrue(v.wu.isEditor());
      assertFalse(v.wu.inEditorApp());
      v.wu.loadEditorApp();
      assertTrue(IsEditorInstalled.asked.contains("2 " + v.wu.getCodeBase()));
      assertTrue(v.host.page.calls.contains("closeWin()"));
    } finally {
      v.close();
    }
  }
}
