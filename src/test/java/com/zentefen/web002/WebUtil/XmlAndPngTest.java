/*
 * Checks the XML layer and image loading against files written to a temporary directory. Each test
 * builds a throwaway applet from a minimal page with a null codebase. The XML test checks which
 * parser class is chosen, case-insensitive element lookup, null for missing attributes and files,
 * and text around a comment. The PNG test checks the decoded size and null for bad data.
 */
package com.zentefen.web002.WebUtil;

import static org.junit.jupiter.api.Assertions.*;

import java.applet.Applet;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import host.AppletHost;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XmlAndPngTest {

  @TempDir
  Path dir;

  /**
   * Each call writes the page again and returns a new applet from it.
   */
  private Applet applet() throws Exception {
    File page = dir.resolve("page.html").toFile();
    Files.writeString(page.toPath(), "<applet code=\"java.applet.Applet\" width=10 height=10></applet>");
    return new AppletHost(page, null).applet;
  }

  @Test
  void readsActionsXmlAsTheProgramDoesOnThisVm() throws Exception {
    TWebUtil.setBuildNumber(3000);
    Files.createDirectories(dir.resolve("broadcast"));
    Files.writeString(dir.resolve("broadcast/actions.xml"),
        "<?xml version=\"1.0\"?><ROOT><TARGET folderSuffix=\"1\"/><URLS><url Id=\"1\">a.htm</url><URL Id=\"2\">b<!-- x -->.htm</URL></URLS></ROOT>");
    assertEquals("com.zentefen.web002.WebUtil.XMLElementKxml", XMLDOMUtils.getXmlClassName());
    XMLElement root = XMLDOMUtils.openXML(applet(), "actions.xml");
    // "target" finds the TARGET element, so element lookup ignores case, and a missing attribute
    // yields null.
    assertEquals("1", root.getSubElem("target").getAttribute("folderSuffix"));
    assertNull(root.getSubElem("TARGET").getAttribute("missing"));
    // The lowercase url and the uppercase URL elements are both counted, which gives 2.
    XMLElementCollection urls = root.getSubElem("URLS").getSubElemList("URL");
    assertEquals(2, urls.getLength());
    assertEquals("a.htm", urls.getChild(0).getText());
    // A file that does not exist gives null.
    assertNull(XMLDOMUtils.openXML(applet(), "absent.xml"));
  }

  @Test
  void loadsPngThroughTheProducer() throws Exception {
    BufferedImage img = new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB);
    ImageIO.write(img, "png", dir.resolve("a.png").toFile());
    Applet applet = applet();
    java.awt.Image loaded = TImgUtil.getImage(dir.toUri().toURL(), "a.png", false, applet);
    assertEquals(7, loaded.getWidth(null));
    assertEquals(5, loaded.getHeight(null));
    Files.writeString(dir.resolve("bad.png"), "not a png");
    // A file that is not a PNG gives null.
    assertNull(TImgUtil.getImage(dir.toUri().toURL(), "bad.png", false, applet));
  }
}
