/*
 * Defines a fixed set of arrow heads. Each has a byte code, a name, an optional closed outline and
 * a filled flag, and its outline is given in local coordinates with the tip at the origin. Lookups
 * by code or name scan one shared array and fall back to NONE. Painting either takes a ready
 * placing transform or builds a rotation from a point and a direction vector.
 */
package graph.view;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

/**
 * An arrow head drawn at an edge end. The shape points along +x with its tip at the origin.
 */
public class ArrowType {

    public static final byte NONE_TYPE = 0;
    public static final byte STANDARD_TYPE = 1;
    public static final byte DELTA_TYPE = 2;
    public static final byte WHITE_DELTA_TYPE = 3;
    public static final byte DIAMOND_TYPE = 4;
    public static final byte WHITE_DIAMOND_TYPE = 5;
    public static final byte SHORT_TYPE = 6;

    public static final ArrowType NONE = new ArrowType(NONE_TYPE, "none", null, false);
    /**
     * The back corners sit at x = -12, y = ±5, and the extra point (-9, 0) notches the back edge
     * inward.
     */
    public static final ArrowType STANDARD = new ArrowType(STANDARD_TYPE, "standard",
        path(new float[] {0, 0, -12, -5, -9, 0, -12, 5}), true);
    public static final ArrowType DELTA = new ArrowType(DELTA_TYPE, "delta",
        path(new float[] {0, 0, -12, -5, -12, 5}), true);
    public static final ArrowType WHITE_DELTA = new ArrowType(WHITE_DELTA_TYPE, "white_delta",
        path(new float[] {0, 0, -12, -5, -12, 5}), false);
    public static final ArrowType DIAMOND = new ArrowType(DIAMOND_TYPE, "diamond",
        path(new float[] {0, 0, -7, -4, -14, 0, -7, 4}), true);
    public static final ArrowType WHITE_DIAMOND = new ArrowType(WHITE_DIAMOND_TYPE, "white_diamond",
        path(new float[] {0, 0, -7, -4, -14, 0, -7, 4}), false);
    public static final ArrowType SHORT = new ArrowType(SHORT_TYPE, "short",
        path(new float[] {0, 0, -7, -4, -5, 0, -7, 4}), true);
    public static final ArrowType DEFAULT = STANDARD;

    /**
     * forType and forName search only this array, so a new constant must be added here to be
     * found.
     */
    private static final ArrowType[] ALL = {NONE, STANDARD, DELTA, WHITE_DELTA, DIAMOND, WHITE_DIAMOND, SHORT};

    private final byte type;
    private final String name;
    private final Shape shape;
    private final boolean filled;

    private ArrowType(byte type, String name, Shape shape, boolean filled) {
        this.type = type;
        this.name = name;
        this.shape = shape;
        this.filled = filled;
    }

    /**
     * xy holds x,y pairs: the first pair starts the path, each later pair adds a line, and
     * closePath joins back to the tip. An odd length makes xy[i + 1] read past the end.
     */
    private static Shape path(float[] xy) {
        GeneralPath p = new GeneralPath();
        p.moveTo(xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) {
            p.lineTo(xy[i], xy[i + 1]);
        }
        p.closePath();
        return p;
    }

    /**
     * An unknown code yields NONE rather than null.
     */
    public static ArrowType forType(byte type) {
        for (int i = 0; i < ALL.length; i++) {
            if (ALL[i].type == type) return ALL[i];
        }
        return NONE;
    }

    /**
     * Every stored name is non-null, so a null argument matches nothing and returns NONE.
     */
    public static ArrowType forName(String name) {
        for (int i = 0; i < ALL.length; i++) {
            if (ALL[i].name.equals(name)) return ALL[i];
        }
        return NONE;
    }

    public byte getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    /**
     * Paints the arrow placed by <code>t</code> (tip at the translation, pointing along the rotated x axis).
     */
    public void paint(Graphics2D g, AffineTransform t) {
        // NONE has no outline and paints nothing.
        if (shape == null) return;
        Shape s = t.createTransformedShape(shape);
        Color c = g.getColor();
        // Outline-only heads are filled white and then stroked in the caller's colour, which is
        // restored before the draw.
        if (!filled) {
            g.setColor(Color.white);
            g.fill(s);
            g.setColor(c);
            g.draw(s);
        } else {
            g.fill(s);
        }
    }

    /**
     * Paints the arrow with its tip at (x,y), pointing in direction (dx,dy).
     */
    public void paint(Graphics2D g, double x, double y, double dx, double dy) {
        // For dx = 3, dy = 4, l = 5, so +x maps to (0.6, 0.8) and +y maps to (-0.8, 0.6), a pure
        // rotation moved to (x, y). A zero vector has no direction, so nothing is drawn.
        double l = Math.sqrt(dx * dx + dy * dy);
        if (l == 0) return;
        paint(g, new AffineTransform(dx / l, dy / l, -dy / l, dx / l, x, y));
    }

    public String toString() {
        return name;
    }
}
