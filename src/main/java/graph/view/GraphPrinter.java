/*
 * Prints one region of a Graph2DView spread over a grid of pages. print picks the region with
 * getClipRegion and lets the page decorator reserve header height. It then works out the scale and
 * page count for the scaling type, and moves the graphics so each page index shows its own tile of
 * the drawing. Last it paints the view layers, the optional page label and the decorator.
 * computeGrid can set rows and columns from the scale before printing. A decorator must be given
 * its PrintContext through attach before its bounds or paint are used.
 */
package graph.view;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

public class GraphPrinter implements Printable {

  private Graph2DView view;
  /**
   * Page grid used by SCALE_TO_FIT and passed to the decorator context. computeGrid overwrites
   * both.
   */
  private int rows = 1;
  private int columns = 1;
  private byte clipMode = CLIP_GRAPH;
  private boolean pageLabels = false;
  /**
   * Factor used by SCALE_BY_FACTOR and by computeGrid.
   */
  private double scale = 1;
  private byte scalingType = SCALE_TO_FIT;
  PageDecorator decorator;
  Rectangle2D customClip;

  public final static byte CLIP_VISIBLE = 0;
  public final static byte CLIP_GRAPH = 1;
  public final static byte CLIP_CUSTOM = 2;

  public final static byte SCALE_TO_FIT = 0;
  public final static byte SCALE_BY_FACTOR = 1;

  public GraphPrinter(Graph2DView view) {
    this.view = view;
    this.decorator = new HeaderRenderer();
  }

  public void setPageLabels(boolean b) {
    pageLabels = b;
  }

  public boolean getPageLabels() {
    return pageLabels;
  }

  public void setRows(int r) {
    rows = r;
  }

  public void setColumns(int c) {
    columns = c;
  }

  public int getRows() {
    return rows;
  }

  public int getColumns() {
    return columns;
  }

  public void setClipMode(byte clipMode) {
    this.clipMode = clipMode;
  }

  public byte getClipMode() {
    return clipMode;
  }

  public void setScale(double scale) {
    this.scale = scale;
  }

  public double getScale() {
    return scale;
  }

  public void setScalingType(byte scalingType) {
    this.scalingType = scalingType;
  }

  public byte getScalingType() {
    return scalingType;
  }

  public void setCustomClip(Rectangle2D customClip) {
    this.customClip = customClip;
  }

  public Rectangle2D getCustomClip() {
    return this.customClip;
  }

  public int print(Graphics gfx, PageFormat format, int pageIndex) throws PrinterException {
    // Works on a copy so that translate, scale and clip do not leak into the caller's Graphics.
    // The copy is disposed in the finally block.
    Graphics2D gfx2d = (Graphics2D) gfx.create();
    try {
      final AffineTransform af = gfx2d.getTransform();
      final Shape oldClip = gfx2d.getClip();
      // The original clip is needed later to restore page coordinates, and getClipBounds below
      // relies on a clip being set.
      if (oldClip == null) {
        throw new IllegalArgumentException("Graphics.getClip() must be non-null!");
      }

      double x = format.getImageableX();
      double y = format.getImageableY();
      final double ibw = format.getImageableWidth();
      final double ibh = format.getImageableHeight();

      Rectangle bounds = getClipRegion();
      double bw = bounds.getWidth();
      double bh = bounds.getHeight();
      final double bx = bounds.getX();
      final double by = bounds.getY();
      double yOffset = 0;
      PageDecorator decorator = this.decorator;

      if (decorator != null) {
        PrintContext ctx = new PrintContext();
        ctx.graphics = gfx2d;
        ctx.pageIndex = pageIndex;
        ctx.pageFormat = format;
        ctx.columns = columns;
        ctx.rows = rows;
        // Row-major position taken from the configured columns, not from pagesH computed below.
        // Under SCALE_BY_FACTOR the two can differ.
        ctx.column = pageIndex % columns;
        ctx.row = pageIndex / columns;
        decorator.attach(ctx);
        // Header height is taken off the total paper height, so the drawing starts below the
        // header band.
        yOffset = decorator.getBounds().getHeight();
      }

      double paperW, paperH;
      final int pagesH, pagesV;
      double scaleFactor;
      switch (scalingType) {
        case SCALE_TO_FIT:
          pagesH = columns;
          pagesV = rows;
          paperW = ibw * pagesH;
          paperH = ibh * pagesV - yOffset;
          // Compares aspect ratios so the tighter dimension limits the scale. Paper 1000x500
          // (ratio 2) with bounds 400x400 (ratio 1) gives 2 > 1, so scaleFactor = 500/400 = 1.25
          // and the 500 wide drawing fits in 1000.
          if (paperW / paperH > bw / bh) {
            scaleFactor = paperH / bh;
          } else {
            scaleFactor = paperW / bw;
          }
          break;
        case SCALE_BY_FACTOR:
          bw *= scale;
          bh *= scale;
          scaleFactor = scale;
          // The page count grows with the scaled size. With ibw 500, bw 400 and scale 2, the width
          // is 800 and ceil(1.6) = 2 pages across.
          pagesH = (int) Math.ceil(bw / ibw);
          pagesV = (int) Math.ceil((bh + yOffset) / ibh);
          paperW = ibw * pagesH;
          paperH = ibh * pagesV - yOffset;
          break;
        default:
          throw new RuntimeException("Undefined ScalingType: " + scalingType);
      }

      // An index past the grid tells the print system that printing is done.
      if (pageIndex >= pagesV * pagesH) {
        return NO_SUCH_PAGE;
      }

      // Pages run row by row. With pagesH 2, pageIndex 3 gives column 1 and row 1.
      final int column = pageIndex % pagesH;
      final int row = pageIndex / pagesH;
      double left = 0, top = 0;
      switch (scalingType) {
        case SCALE_TO_FIT:
          // Centers the drawing on the combined paper area. Clamping at 0 keeps oversized content
          // anchored at the top-left.
          left = Math.max(0, (paperW - bw * scaleFactor) / 2);
          top = Math.max(0, (paperH - bh * scaleFactor) / 2);
          break;
        case SCALE_BY_FACTOR:
          left = Math.max(0, (paperW - bw) / 2);
          top = Math.max(0, (paperH - bh) / 2);
          break;
      }
      // Maps the region origin to the imageable origin plus the centering offset. It then shifts
      // left and up by whole page sizes so this page shows its own tile, and moves down by the
      // header height.
      gfx2d.translate(x + left - bx * scaleFactor - ibw * column,
          y + top - by * scaleFactor - ibh * row + yOffset);
      gfx2d.scale(scaleFactor, scaleFactor);
      Rectangle clip = new Rectangle(bounds);
      // In graph coordinates after the transform, this keeps only the part of the region that
      // falls on this page, so paintRegion skips everything else.
      clip = gfx2d.getClipBounds().intersection(clip);
      gfx2d.clip(clip);

      view.getPainter().paintRegion(gfx2d, clip.x, clip.y, clip.width, clip.height);

      // The EndpointOrder info is drawn in page coordinates. The transform and clip are reset for
      // it and then rebuilt exactly as above so the later layers line up.
      if (EndpointOrder.isEnabled()) {
        gfx2d.setTransform(af);
        gfx2d.setClip(oldClip);
        EndpointOrder.drawInfo(gfx2d, x + 10, y + ibh - 14);
        gfx2d.translate(x + left - bx * scaleFactor - ibw * column,
            y + top - by * scaleFactor - ibh * row + yOffset);
        gfx2d.scale(scaleFactor, scaleFactor);
        gfx2d.clip(clip);
      }

      view.paintDecorations(gfx2d);
      view.getLayerPainter().paintLayer(gfx2d, view.getGraph2());
      view.paintOverlay(gfx2d);

      // Returns to page coordinates for the label and the decorator, which are positioned on the
      // paper, not on the graph.
      gfx2d.setTransform(af);
      gfx2d.setClip(oldClip);
      gfx2d.setColor(Color.black);
      if (getPageLabels()) {
        // The label shows the 1-based column and row.
        drawPageLabel(gfx2d, "[" + (column + 1) + ',' + (row + 1) + "]", (int) (x + 15), (int) (y + 15));
      }
      if (decorator != null) {
        decorator.paint(gfx2d);
      }
      return Printable.PAGE_EXISTS;
    } finally {
      gfx2d.dispose();
    }
  }

  /**
   * Sets the rows and columns fields as a side effect, using the scale even when the scaling type
   * is SCALE_TO_FIT. With width 1200 and imageable width 500, that gives ceil(2.4) = 3 columns.
   */
  public Dimension computeGrid(PageFormat format) {
    Rectangle r = getClipRegion();
    double width = r.getWidth() * scale;
    double height = r.getHeight() * scale;
    columns = (int) Math.ceil(width / format.getPaper().getImageableWidth());
    rows = (int) Math.ceil(height / format.getPaper().getImageableHeight());
    return new Dimension(columns, rows);
  }

  /**
   * Returns the region to print in view coordinates. Any unknown mode falls through the default
   * label to CLIP_GRAPH, which pads the graph bounding box by 2 on each side. CLIP_CUSTOM throws
   * if no custom clip was set.
   */
  Rectangle getClipRegion() {
    Rectangle bounds = null;
    switch (getClipMode()) {
      case CLIP_VISIBLE:
        bounds = view.getVisibleRect();
        break;
      default:
      case CLIP_GRAPH:
        bounds = view.getGraph2().getBoundingBox();
        bounds.setFrame(bounds.x - 2, bounds.y - 2, bounds.width + 4, bounds.height + 4);
        break;
      case CLIP_CUSTOM:
        if (customClip == null) {
          throw new IllegalArgumentException("custom clip not set");
        } else {
          bounds = customClip.getBounds();
        }
    }
    return bounds;
  }

  /**
   * A white box padded by 2 pixels keeps the label readable over the graph.
   */
  private void drawPageLabel(Graphics2D gfx, String label, int x, int y) {
    TextLayout layout = new TextLayout(label, gfx.getFont(), gfx.getFontRenderContext());
    gfx.setColor(Color.white);
    Rectangle2D layoutBounds = layout.getBounds();
    layoutBounds.setRect(layoutBounds.getX() + x - 2, layoutBounds.getY() + y - 2,
        layoutBounds.getWidth() + 4, layoutBounds.getHeight() + 4);
    gfx.fill(layoutBounds);
    gfx.setColor(Color.black);
    layout.draw(gfx, x, y);
  }

  public void setDecorator(PageDecorator decorator) {
    this.decorator = decorator;
  }

  public PageDecorator getDecorator() {
    return this.decorator;
  }

  /**
   * print calls attach with the page's context before it asks for the bounds or paints.
   */
  public static interface PageDecorator extends CandidateSet {
    public void attach(PrintContext context);
  }

  /**
   * Draws a header band that spans the whole page grid. Each page shows only its own slice of it.
   * Empty or null text gives zero bounds, so no header space is reserved.
   */
  public static class HeaderRenderer implements PageDecorator {
    String text = "";
    Font font = new Font("Dialog", Font.PLAIN, 24);
    Color textColor = Color.black;
    Color background = Color.lightGray;
    PrintContext context;
    TextLayout layout;
    Rectangle2D.Double bounds = new Rectangle2D.Double();

    public void attach(PrintContext context) {
      this.context = context;
    }

    public void paint(Graphics2D gfx) {
      updateLayout();
      if (background != null) {
        gfx.setColor(background);
        gfx.fill(bounds);
      }
      if (textColor != null && layout != null) {
        gfx.setColor(textColor);
        Rectangle2D lb = layout.getBounds();
        // Centers the text inside the band. Subtracting lb.getY(), which is negative above the
        // baseline, places the text's top at the band's top before centering vertically.
        layout.draw(gfx, (float) (bounds.x + (bounds.width - lb.getWidth()) / 2),
            (float) (bounds.y - lb.getY() + (bounds.height - lb.getHeight()) / 2));
      }
    }

    public Rectangle getBounds() {
      updateLayout();
      return bounds.getBounds();
    }

    /**
     * Rebuilds bounds on each call and needs an attached context when the text is non-empty. The
     * band is as tall as the text plus 20 and as wide as the imageable width, or the imageable
     * height in either landscape orientation. The band is then moved back by this page's column
     * and row and widened to all columns. With width 500, column 1 and columns 2, x becomes the
     * imageable x minus 500 and the width becomes 1000.
     */
    void updateLayout() {
      bounds.setFrame(0, 0, 0, 0);
      if (text != null && !"".equals(text)) {
        layout = new TextLayout(text, font, context.graphics.getFontRenderContext());
        double textHeight = layout.getBounds().getHeight() + 20;
        Paper paper = context.pageFormat.getPaper();
        if (context.pageFormat.getOrientation() == PageFormat.PORTRAIT) {
          bounds = new Rectangle2D.Double(paper.getImageableX(), paper.getImageableY(),
              paper.getImageableWidth(), textHeight);
        } else if (context.pageFormat.getOrientation() == PageFormat.LANDSCAPE) {
          bounds = new Rectangle2D.Double(paper.getImageableX(), paper.getImageableY(),
              paper.getImageableHeight(), textHeight);
        } else if (context.pageFormat.getOrientation() == PageFormat.REVERSE_LANDSCAPE) {
          bounds = new Rectangle2D.Double(paper.getImageableX(), paper.getImageableY(),
              paper.getImageableHeight(), textHeight);
        }
        bounds.x -= context.column * bounds.width;
        bounds.y -= context.row * paper.getImageableHeight();
        bounds.width *= context.columns;
      }
    }

    public Font getFont() {
      return font;
    }

    public void setFont(Font font) {
      this.font = font;
    }

    public PrintContext getContext() {
      return context;
    }

    public void setContext(PrintContext context) {
      this.context = context;
    }

    public String getText() {
      return text;
    }

    public void setText(String text) {
      this.text = text;
    }

    public Color getTextColor() {
      return textColor;
    }

    public void setTextColor(Color textColor) {
      this.textColor = textColor;
    }

    public Color getBackground() {
      return background;
    }

    public void setBackground(Color background) {
      this.background = background;
    }
  }

  /**
   * Page data that print fills in and passes to the decorator for each page.
   */
  public static class PrintContext {
    PageFormat pageFormat;
    Graphics2D graphics;
    int pageIndex;
    int column;
    int row;
    int rows;
    int columns;

    public int getColumn() {
      return column;
    }

    public int getPageIndex() {
      return pageIndex;
    }

    public int getRow() {
      return row;
    }

    public Graphics2D getGraphics() {
      return graphics;
    }

    public PageFormat getPageFormat() {
      return pageFormat;
    }

    public int getColumns() {
      return columns;
    }

    public int getRows() {
      return rows;
    }
  }
}
