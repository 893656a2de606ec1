package y.g;

import java.awt.geom.Rectangle2D;

import graph.view.Graph2D;
import graph.view.Graph2DView;

/**
 * The size of an exported image and the part of the world it shows: the whole graph or what a
 * view shows, scaled by a factor or to a given image width or height, with a margin around it.
 */
public class a_2 {
  /** Size mode: the world size times the scaling factor. */
  public static final byte int_ = 0;
  /** Size mode: scaled to the custom width. */
  public static final byte try_ = 1;
  /** Size mode: scaled to the custom height. */
  public static final byte a = 2;
  /** Clip region: the bounding box of the graph. */
  public static final byte do_ = 0;
  /** Clip region: the world part that the source view shows. */
  public static final byte long_ = 1;

  private byte sizeMode = int_;
  private int width = 500;
  private int height = 500;
  private int margin = 15;
  private double scale = 1.0;
  private byte clipRegion = do_;
  private Graph2D graph;
  private Graph2DView sourceView;

  public byte try_() {
    return sizeMode;
  }

  public void a(byte sizeMode) {
    this.sizeMode = sizeMode;
  }

  public int a() {
    return width;
  }

  public void do_(int width) {
    this.width = width;
  }

  public int int_() {
    return height;
  }

  public void if__3(int height) {
    this.height = height;
  }

  public int for_() {
    return margin;
  }

  public void a(int margin) {
    this.margin = margin;
  }

  public double if_() {
    return scale;
  }

  public void a(double scale) {
    this.scale = scale;
  }

  public byte byte_() {
    return clipRegion;
  }

  public void if__2(byte clipRegion) {
    this.clipRegion = clipRegion;
  }

  /** Sets the graph whose bounding box is shown. */
  public void a(Graph2D graph) {
    this.graph = graph;
  }

  /** Sets the view whose visible part is shown with the view clip region. */
  public void if__4(Graph2DView sourceView) {
    this.sourceView = sourceView;
  }

  /**
   * Sets the zoom, view point and size of the export view so that it shows the chosen part at the
   * chosen size.
   */
  public void a(Graph2DView view) {
    Rectangle2D box;
    // Falls back to the bounding box when no source view is set.
    if (clipRegion == long_ && sourceView != null) {
      box = sourceView.getWorldRect();
    } else {
      box = (graph != null ? graph : view.getGraph2D()).getBoundingBox();
    }
    // An empty graph or a single point has zero width or height; raising each to 1 keeps the zoom
    // finite.
    if (box.getWidth() <= 0 || box.getHeight() <= 0) {
      box = new Rectangle2D.Double(box.getX(), box.getY(), Math.max(1, box.getWidth()), Math.max(1, box.getHeight()));
    }
    double zoom = scale;
    // The custom size counts only when larger than both margins; otherwise the factor applies.
    // Width 500, margin 15 and a box 940 wide give zoom 470 / 940 = 0.5.
    if (sizeMode == try_ && width > 2 * margin) {
      zoom = (width - 2 * margin) / box.getWidth();
    } else if (sizeMode == a && height > 2 * margin) {
      zoom = (height - 2 * margin) / box.getHeight();
    }
    view.setZoom(zoom);
    // The margin is in pixels, so it is divided by the zoom: margin 15 at zoom 0.5 moves the view
    // point 30 world units left and up.
    view.setViewPoint(box.getX() - margin / zoom, box.getY() - margin / zoom);
    // Rounded up so the box is never cut: 940 at zoom 0.5 gives 470 + 30 = 500 pixels.
    view.setSize((int) Math.ceil(box.getWidth() * zoom) + 2 * margin, (int) Math.ceil(box.getHeight() * zoom) + 2 * margin);
  }
}
