package y.g;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Writes the view of a graph as a GIF image; where no background is painted, it stays
 * transparent.
 */
public class b extends ImageOutputHandler {

  protected int imageType() {
    // ARGB keeps alpha, so no white background is painted and unpainted parts stay transparent.
    return BufferedImage.TYPE_INT_ARGB;
  }

  protected void writeImage(BufferedImage image, OutputStream out) throws IOException {
    // ImageIO.write returns false, rather than throwing, when no writer takes the image.
    if (!ImageIO.write(image, "gif", out)) {
      throw new IOException("No GIF writer");
    }
  }
}
