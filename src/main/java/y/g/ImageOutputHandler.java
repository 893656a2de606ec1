package y.g;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import graph.view.Graph2D;
import graph.view.Graph2DView;
import graph.view.View;

/**
 * Writes the picture that the graph's current view shows, at the view's size, as an image file.
 * Images are not read back.
 */
public abstract class ImageOutputHandler extends e {
  /**
   * On by default; do_ turns it off.
   */
  private boolean antialiasing = true;

  /**
   * Creates a view of the graph for the export: it has no background renderer, and the graph's
   * current view stays current.
   */
  public Graph2DView do__3(Graph2D graph) {
    View current = graph.getCurrentView();
    Graph2DView view = new Graph2DView(graph);
    view.setBackgroundRenderer(null);
    // Creating the view can leave it current; the previous view is restored so the export does not
    // take over.
    if (current != null) {
      graph.setCurrentView(current);
    }
    return view;
  }

  public void do_(boolean antialiasing) {
    this.antialiasing = antialiasing;
  }

  /**
   * Paints the graph's current view into an image of the view's size, or, where the graph has no
   * view with a size, the whole graph at zoom 1.
   */
  public void write(Graph2D graph, OutputStream out) throws IOException {
    Graph2DView view = graph.getCurrentView() instanceof Graph2DView ? (Graph2DView) graph.getCurrentView() : null;
    // A view not yet sized would give zero width or height, which BufferedImage rejects.
    if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
      view = do__3(graph);
      // Default settings: the whole graph at zoom 1 with a 15 pixel margin.
      a_2 settings = new a_2();
      settings.a(graph);
      settings.a(view);
      // Detached from the graph once sized; it is still painted below.
      graph.removeView(view);
    }
    BufferedImage image = new BufferedImage(view.getWidth(), view.getHeight(), imageType());
    Graphics2D gfx = image.createGraphics();
    try {
      if (antialiasing) {
        gfx.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      }
      // Only opaque image types get a white background; with alpha, unpainted parts stay
      // transparent.
      if (image.getColorModel().getTransparency() == java.awt.Transparency.OPAQUE) {
        gfx.setColor(java.awt.Color.white);
        gfx.fillRect(0, 0, view.getWidth(), view.getHeight());
      }
      gfx.setClip(0, 0, view.getWidth(), view.getHeight());
      // Scale first, then translate in world units, so world point (toWorldX(0), toWorldY(0))
      // lands at pixel 0,0.
      gfx.scale(view.getZoom(), view.getZoom());
      gfx.translate(-view.toWorldX(0), -view.toWorldY(0));
      view.paintContent(gfx);
    } finally {
      // Disposed even when painting fails.
      gfx.dispose();
    }
    writeImage(image, out);
  }

  public void read(Graph2D graph, InputStream in) throws IOException {
    throw new IOException(getClass().getName() + " does not read images");
  }

  protected abstract int imageType();

  protected abstract void writeImage(BufferedImage image, OutputStream out) throws IOException;
}
