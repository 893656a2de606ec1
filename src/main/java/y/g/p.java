package y.g;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Writes the view of a graph as a JPEG image of a given quality.
 */
public class p extends ImageOutputHandler {
  private float quality = 0.75f;

  /**
   * Sets the quality, from 0 (smallest file) to 1 (best picture).
   */
  public void a(float quality) {
    this.quality = quality;
  }

  protected int imageType() {
    // RGB has no alpha, so the image is filled white before painting.
    return BufferedImage.TYPE_INT_RGB;
  }

  protected void writeImage(BufferedImage image, OutputStream out) throws IOException {
    // next() throws NoSuchElementException when no JPEG writer is installed.
    ImageWriter writer = (ImageWriter) ImageIO.getImageWritersByFormatName("jpeg").next();
    ImageWriteParam param = writer.getDefaultWriteParam();
    // setCompressionQuality throws unless the mode is explicit.
    param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
    param.setCompressionQuality(quality);
    ImageOutputStream ios = ImageIO.createImageOutputStream(out);
    try {
      writer.setOutput(ios);
      writer.write(null, new IIOImage(image, null, null), param);
    } finally {
      ios.close();
      // The writer is released even when writing fails.
      writer.dispose();
    }
  }
}
