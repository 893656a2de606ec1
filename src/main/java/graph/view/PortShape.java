package graph.view;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;

/**
* A shape that is painted filled and/or outlined.
*/
public class PortShape implements CandidateSet
{
    private Shape shape;
    private Color fillColor;
    private Color outlineColor;
    private Stroke stroke;
    private Paint fillPaint;
    private Rectangle bounds;

    public PortShape(Shape shape, Color fillColor) {
        this(shape, fillColor, null);
    }

    public PortShape(Shape shape,
                      Color fillColor,
                      Color outlineColor) {
        this(shape, fillColor, null, outlineColor, null);
    }

    public PortShape(Shape shape,
                      Color fillColor,
                      Paint fillPaint,
                      Color outlineColor,
                      Stroke stroke) {
        // setShape runs before setStroke, so the bounds are computed twice. The second pass, in
        // setStroke, includes the stroke.
        setShape(shape);
        setFillColor(fillColor);
        setFillPaint(fillPaint);
        setOutlineColor(outlineColor);
        setStroke(stroke);
    }

    public Rectangle getBounds2() {
        return bounds;
    }

    /**
     * Paint, color and stroke are restored in finally, so the caller's Graphics2D is left
     * unchanged even if fill or draw throws.
     */
    public void paint(Graphics2D g) {
        Paint oldPaint = g.getPaint();
        Color oldColor = g.getColor();
        Stroke oldStroke = g.getStroke();

        try {
            // A null fill color skips filling entirely, whatever fillPaint holds. A null outline
            // color likewise skips the outline.
            if (fillColor != null) {
                // The identity comparison only skips setting a color that is already in effect.
                // The color is set first because setColor replaces the paint.
                if (fillColor != oldColor) {
                    g.setColor(fillColor);
                }
                if (fillPaint != null) {
                    g.setPaint(fillPaint);
                }
                g.fill(shape);
            }
            if (outlineColor != null) {
                g.setColor(outlineColor);
                if (stroke != oldStroke && stroke != null) {
                    g.setStroke(stroke);
                }
                g.draw(shape);
            }
        } finally {
            g.setPaint(oldPaint);
            g.setColor(oldColor);
            g.setStroke(oldStroke);
        }
    }

    public Shape getShape() {
        return shape;
    }

    public void setShape(Shape shape) {
        // shape must be non-null; getBounds is called on it directly.
        bounds = shape.getBounds();
        this.shape = shape;
        updateBounds();
    }

    /**
     * Bounds grow by the ceiling of the line width on every side. For example, width 2.5 gives an
     * inset of 3, so a 10x10 shape becomes 16x16 with x and y moved by -3. Other strokes use the
     * exact stroked outline, and a null stroke uses the bare shape bounds.
     */
    public void updateBounds() {
        // update the bounds
        if (stroke instanceof BasicStroke) {
            // this is a "typical" stroke, it is safe to assume
            // that the stroke is only a line width
            // and nothing more.
            final int inset = (int) Math.ceil(((BasicStroke) stroke).getLineWidth());
            bounds = shape.getBounds();
            bounds.x -= inset;
            bounds.y -= inset;
            bounds.width += 2 * inset;
            bounds.height += 2 * inset;
        } else if (stroke != null) {
            // this is a "weird" stroke
            // create a stroked shape...and return its bounds
            bounds = stroke.createStrokedShape(shape).getBounds();
        } else {
            // no stroke ... just the shape's bounds...
            bounds = shape.getBounds();
        }

    }

    public Color getFillColor() {
        return fillColor;
    }

    public void setFillColor(Color fillColor) {
        this.fillColor = fillColor;
    }

    public Color getOutlineColor() {
        return outlineColor;
    }

    public void setOutlineColor(Color outlineColor) {
        this.outlineColor = outlineColor;
    }

    public Stroke getStroke() {
        return stroke;
    }

    /**
     * Changing the stroke recomputes the cached bounds. getBounds2 returns the cached rectangle
     * and does not recompute it.
     */
    public void setStroke(Stroke stroke) {
        Stroke old = this.stroke;
        this.stroke = stroke;
        updateBounds();
    }

    public Paint getFillPaint() {
        return fillPaint;
    }

    public void setFillPaint(Paint fillPaint) {
        this.fillPaint = fillPaint;
    }
}
