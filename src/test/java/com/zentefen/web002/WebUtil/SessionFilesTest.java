/*
 * Writes the sample session to a temporary directory and reads it back through the project's
 * readers twice: once with a file: codebase and once through a local server. The same checks run
 * both times on the index, the RLE and pointer streams, a merged frame, the links, the captions
 * and the image-diff table, so a reader that works only one way fails. The server is stopped even
 * if a check fails.
 */
package com.zentefen.web002.WebUtil;

import static org.junit.jupiter.api.Assertions.*;

import java.applet.Applet;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import host.AppletHost;
import host.SessionWriter;
import host.StubServer;
import org.junit.jupiter.api.Test;

/** The sample session read back through the project's own readers, from file: and over the server. */
class SessionFilesTest {

  @Test
  void readsTheSampleSessionFromFileAndOverTheServer() throws Exception {
    File dir = Files.createTempDirectory("session").toFile();
    SessionWriter.sample(dir);
    // A minimal page with a BuildNumber parameter is enough for the host to build an applet for
    // the readers to use.
    Files.writeString(new File(dir, "page.html").toPath(), "<applet code=\"java.applet.Applet\" width=10 height=10>"
        + "<param name=\"BuildNumber\" value=\"3000\"></applet>");
    StubServer server = new StubServer(dir, 0);
    try {
      TWebUtil.setBuildNumber(3000);
      TWebUtil.SetPlaybackMode(true);
      // Each pass makes its own applet and installs it with setApplet, so the readers in that pass
      // resolve against that codebase.
      for (URL codeBase : new URL[] {dir.toURI().toURL(), server.url()}) {
        Applet applet = new AppletHost(new File(dir, "page.html"), codeBase).applet;
        TWebUtil.setApplet(applet);

        TSessionIndexer index = new TSessionIndexer(codeBase, applet);
        assertEquals(10, index.getNumRecords());
        // The SC record before 6500 ms is number 4, and the whole session lasts 20000 ms.
        assertEquals(4, index.GetSCBeforeTime(6500));
        assertEquals(20000, index.GetSessionDurationInMillisec());

        URL twls = new URL(codeBase, "broadcast/twls1/");
        // SC4 is a slide change with transition 15 to background 2.
        RleInputStream sc4 = new RleInputStream(new URL(twls, "SC4.rle").openStream());
        assertEquals(15, sc4.getActiveStatus().getTransition());
        assertEquals(2, sc4.getActiveStatus().backgroundIndex);

        RleInputStream sc2 = new RleInputStream(new URL(twls, "SC2.rle").openStream());
        TPInputStream tp = new TPInputStream(sc2);
        assertEquals(10, tp.getVersion());
        assertEquals(3, tp.GetNumItems());
        // Pointer items come back in stream order, with timestamps 2000 and then 2400.
        assertEquals(2000, ((TPointerItem) tp.readTPointerItem()).GetTimestamp());
        assertEquals(2400, ((TPointerItem) tp.readTPointerItem()).GetTimestamp());

        PalettizedPixelArray pixels = new PalettizedPixelArray(applet, 640, 480);
        RleInputStream sc5 = new RleInputStream(new URL(twls, "SC5.rle").openStream());
        RleFile.mergeFile(new SCInputStream(sc5), pixels);
        // Pixel (350, 200) is index 200 * 640 + 350, or 128350, and is set by SC5's compressed
        // box. Row 230, in the same column, stays 0.
        assertNotEquals(0, pixels.getPixels()[200 * 640 + 350], "the compressed box");
        assertEquals(0, pixels.getPixels()[230 * 640 + 350]);

        // The XML is opened for this applet before the readFile calls below, which are given no
        // codebase of their own.
        XMLDOMUtils.openXML(applet);
        UrlsFile urls = new UrlsFile();
        urls.readFile();
        assertEquals(4, urls.getUrlList().size());
        CCFile captions = new CCFile(applet);
        captions.setTime(6000);
        assertEquals("The second part", captions.getCurrentText());

        TargetViews targets = new TargetViews();
        targets.readFile();
        ImgDiffFile diff = new ImgDiffFile(codeBase, targets.getWL1Target());
        // Image 5 has image 4 as its base in the diff table.
        assertEquals(4, diff.getBaseImgNum(5));
      }
    } finally {
      server.stop();
    }
  }
}
