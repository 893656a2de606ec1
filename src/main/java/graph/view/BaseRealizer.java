/*
 * Paints a background. A solid color fills the clip, then an optional image is drawn in one of six
 * placement modes chosen by the mode byte. drawArrow is the entry point: it saves the graphics
 * color and transform, fills, hands off to one draw helper by mode, and restores both afterwards.
 * Most helpers first call applyViewTransform, which shifts and rescales the graphics by the view's
 * view point and zoom. The image comes either from a URL, loaded through ImageIcon, or from
 * setImage, and the two setters keep imageUrl matched to image.
 */
package graph.view;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.net.URL;

import javax.swing.ImageIcon;

import app.graph.util.Log;

public class BaseRealizer implements ArrowPainter {
    public static final byte STRETCH = 0;
    public static final byte TILE = 1;
    public static final byte TILE_OFFSET = 2;
    public static final byte CENTER = 3;
    public static final byte TOP_LEFT = 4;
    public static final byte UNSCALED = 5;

    protected Graph2DView view;
    private Image image;
    private Color color;
    private Point offset;
    private URL imageUrl;
    /**
     * Starts as TOP_LEFT; a value that matches none of the six constants logs a warning in
     * drawArrow and draws no image, only the color fill.
     */
    private byte mode = TOP_LEFT;

    public BaseRealizer(Graph2DView paramGraph) {
        this.view = paramGraph;
        this.color = Color.white;
        this.offset = new Point(0, 0);
    }

    public URL getImageUrl() {
        return this.imageUrl;
    }

    public void setView(Graph2DView paramGraph) {
        this.view = paramGraph;
    }

    /**
     * The argument is dereferenced by equals, so a null URL throws NullPointerException; an equal
     * URL skips reloading, leaving the current image in place.
     */
    public void setImageUrl(URL paramURL) {
        if (!paramURL.equals(this.imageUrl)) {
            this.imageUrl = paramURL;
            ImageIcon localImageIcon = new ImageIcon(paramURL);
            this.image = localImageIcon.getImage();
        }
    }

    /**
     * Clearing imageUrl makes a later setImageUrl with the earlier URL reload it instead of being
     * skipped as unchanged.
     */
    public void setImage(Image paramImage) {
        this.image = paramImage;
        this.imageUrl = null;
    }

    public Image getImage2() {
        return this.image;
    }

    public void setColor(Color paramColor) {
        this.color = paramColor;
    }

    public Color getColor() {
        return this.color;
    }

    /**
     * The casts truncate toward zero, so (2.7, -1.9) is stored as (2, -1).
     */
    public void setOffset(double paramDouble1, double paramDouble2) {
        this.offset = new Point((int) paramDouble1, (int) paramDouble2);
    }

    public Point getOffset() {
        return this.offset;
    }

    public void setMode(byte paramByte) {
        this.mode = paramByte;
    }

    public byte getMode() {
        return this.mode;
    }

    /**
     * Color and transform are saved first because the fill changes the color and most draw helpers
     * translate and scale the graphics; restoring both leaves later painting unaffected.
     */
    public void drawArrow(Graphics2D paramGraphics2D, int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
        Color localColor = paramGraphics2D.getColor();
        AffineTransform localAffineTransform = paramGraphics2D.getTransform();

        fillBackgroundColor(paramGraphics2D);

        if (this.image != null) {
            switch (this.mode) {
                case 0:
                    drawStretched(paramGraphics2D);
                    break;
                case 1:
                    drawTiled(paramGraphics2D);
                    break;
                case 2:
                    drawStaggered(paramGraphics2D);
                    break;
                case 3:
                    drawCentered(paramGraphics2D);
                    break;
                case 4:
                    drawTopLeft(paramGraphics2D);
                    break;
                case 5:
                    drawOriginal(paramGraphics2D);
                    break;
                default:
                    Log.warn("Unknown background rendering mode: " + this.mode);
            }

        }

        paramGraphics2D.setColor(localColor);
        paramGraphics2D.setTransform(localAffineTransform);
    }

    /**
     * The fill covers the whole current clip rectangle; a null color skips it and leaves whatever
     * is already painted.
     */
    void fillBackgroundColor(Graphics2D paramGraphics2D) {
        if (this.color != null) {
            Rectangle localRectangle = paramGraphics2D.getClipBounds();
            paramGraphics2D.setColor(this.color);
            paramGraphics2D.fillRect(localRectangle.x, localRectangle.y, localRectangle.width, localRectangle.height);
        }
    }

    /**
     * Unlike the other modes, no view transform is applied, so the offset is taken in the
     * graphics' current coordinates.
     */
    void drawOriginal(Graphics2D paramGraphics2D) {
        int i = this.image.getWidth(null);
        int j = this.image.getHeight(null);

        paramGraphics2D.drawImage(this.image, this.offset.x, this.offset.y, null);
    }

    void drawTopLeft(Graphics2D paramGraphics2D) {
        applyViewTransform(paramGraphics2D);

        int i = this.image.getWidth(null);
        int j = this.image.getHeight(null);

        paramGraphics2D.drawImage(this.image, this.offset.x, this.offset.y, null);
    }

    /**
     * For a view of 800x600 and an image of 200x100 the image lands at (300, 250).
     */
    void drawCentered(Graphics2D paramGraphics2D) {
        applyViewTransform(paramGraphics2D);

        int i = this.image.getWidth(null);
        int j = this.image.getHeight(null);
        int k = this.view.getWidth();
        int m = this.view.getHeight();

        paramGraphics2D.drawImage(this.image, (k - i) / 2, (m - j) / 2, null);
    }

    /**
     * Tiles line up on a grid through the offset and start at or left of the clip's top-left
     * corner. Java's remainder keeps the dividend's sign, so one extra width is subtracted
     * whenever it is non-zero. Example: clip x 50, offset x 10, width 30 gives k 40, n 10, i1 40,
     * then 10, so columns sit at 10, 40, 70.
     */
    void drawTiled(Graphics2D paramGraphics2D) {
        int i2;
        applyViewTransform(paramGraphics2D);

        Rectangle localRectangle = paramGraphics2D.getClipBounds();
        int i = this.image.getWidth(null);
        int j = this.image.getHeight(null);
        int k = -this.offset.x + localRectangle.x;
        int m = -this.offset.y + localRectangle.y;
        int n = k % i;
        int i1 = localRectangle.x - n;

        if (n != 0) {
            i1 -= i;
        }
        n = m % j;
        i2 = localRectangle.y - n;

        if (n != 0) {
            i2 -= j;
        }

        for (int i3 = i2; i3 < localRectangle.y + localRectangle.height; i3 += j) {
            for (int i4 = i1; i4 < localRectangle.x + localRectangle.width; i4 += i) {
                paramGraphics2D.drawImage(this.image, i4, i3, null);
            }

        }
    }

    /**
     * Rows start at y 0 rather than at the clip. Every second row begins half an image width to
     * the left, so for width 40 the rows start at x 0 and -20 alternately.
     */
    void drawStaggered(Graphics2D paramGraphics2D) {
        applyViewTransform(paramGraphics2D);

        Rectangle localRectangle = paramGraphics2D.getClipBounds();
        int i = this.image.getWidth(null);
        int j = this.image.getHeight(null);
        boolean bool = true;

        for (int k = 0; k < localRectangle.y + localRectangle.height; k += j) {
            int m = bool ? 0 : -i / 2;

            for (int n = m; n < localRectangle.x + localRectangle.width; n += i) {
                paramGraphics2D.drawImage(this.image, n, k, null);
            }

            bool = !bool;
        }
    }

    /**
     * The image is scaled to the view's full width and height after the view transform.
     */
    void drawStretched(Graphics2D paramGraphics2D) {
        applyViewTransform(paramGraphics2D);

        int i = this.view.getWidth();
        int j = this.view.getHeight();

        paramGraphics2D.drawImage(this.image, 0, 0, i, j, null);
    }

    /**
     * Translates by the view point, then scales by the inverse zoom, so zoom 2.0 scales by 0.5.
     */
    protected void applyViewTransform(Graphics2D paramGraphics2D) {
        Point localPoint = this.view.getViewPoint();

        double d = 1.0D / this.view.getZoom();

        paramGraphics2D.translate(localPoint.getX(), localPoint.getY());
        paramGraphics2D.scale(d, d);
    }

    /**
     * Applies the inverse steps in reverse order, scale by zoom and then translate by the negated
     * view point, which cancels applyViewTransform exactly.
     */
    protected void restoreViewTransform(Graphics2D paramGraphics2D) {
        Point localPoint = this.view.getViewPoint();

        double d = this.view.getZoom();

        paramGraphics2D.scale(d, d);
        paramGraphics2D.translate(-localPoint.getX(), -localPoint.getY());
    }
}
