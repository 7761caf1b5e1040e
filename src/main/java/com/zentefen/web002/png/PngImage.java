package com.zentefen.web002.png;

import java.awt.image.BufferedImage;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.imageio.ImageIO;

/**
 * An ImageProducer over a PNG stream, for VMs whose Toolkit does not decode PNG. The stream is
 * read once; the pixels are kept so that the image can be produced again. A missing stream or a
 * bad PNG is reported to the consumers as IMAGEERROR.
 */
public class PngImage implements ImageProducer {

  private InputStream m_stream;
  private ImageProducer m_source;
  private final Vector m_consumers = new Vector();

  public PngImage(InputStream stream) {
    m_stream = stream;
  }

  /** Decodes the whole stream now. */
  public synchronized ImageProducer getEverything() throws IOException {
    if (m_source == null && m_stream != null) {
      try {
        BufferedImage img = ImageIO.read(m_stream);
        if (img == null) {
          throw new IOException("not a PNG image");
        }
        m_source = img.getSource();
      } finally {
        m_stream.close();
        m_stream = null;
      }
    }
    return m_source;
  }

  public synchronized void addConsumer(ImageConsumer ic) {
    if (!m_consumers.contains(ic)) {
      m_consumers.addElement(ic);
    }
  }

  public synchronized boolean isConsumer(ImageConsumer ic) {
    return m_consumers.contains(ic);
  }

  public synchronized void removeConsumer(ImageConsumer ic) {
    m_consumers.removeElement(ic);
    if (m_source != null) {
      m_source.removeConsumer(ic);
    }
  }

  public void startProduction(ImageConsumer ic) {
    addConsumer(ic);
    ImageProducer source = null;
    try {
      source = getEverything();
    } catch (IOException e) {
    }
    if (source == null) {
      removeConsumer(ic);
      ic.imageComplete(ImageConsumer.IMAGEERROR);
      return;
    }
    removeConsumer(ic);
    source.startProduction(ic);
  }

  public void requestTopDownLeftRightResend(ImageConsumer ic) {
    if (m_source != null) {
      m_source.requestTopDownLeftRightResend(ic);
    }
  }
}
