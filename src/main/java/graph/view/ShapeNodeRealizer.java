/*
 * Draws a node as one of eleven byte-coded outlines, with an optional drop shadow under it.
 * createShape turns the shape code and a box into an outline, and paintShape calls it twice: once
 * at the shadow offset, then at the node's own box. writeTo and readFrom keep the shape and shadow
 * settings next to the inherited node data in the binary stream, behind a version byte.
 */
package graph.view;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

/**
 * A node realizer drawn as one of a set of geometric shapes, with an optional drop shadow.
 */
public class ShapeNodeRealizer extends AbstractNodeView {

    /**
     * createShape has no case for RECT or RECT_3D, so both fall to its default rectangle, as does
     * any byte outside these codes.
     */
    public static final byte RECT = 0;
    public static final byte ROUND_RECT = 1;
    public static final byte ELLIPSE = 2;
    public static final byte PARALLELOGRAM = 3;
    public static final byte HEXAGON = 4;
    public static final byte TRIANGLE = 5;
    public static final byte RECT_3D = 6;
    public static final byte OCTAGON = 7;
    public static final byte DIAMOND = 8;
    public static final byte TRAPEZOID = 9;
    public static final byte TRAPEZOID_2 = 10;

    /**
     * setShapeType and the byte constructor do not check the code, so an unknown value just draws
     * as a rectangle.
     */
    private byte shapeType = RECT;
    /**
     * The shadow is painted only when this color is non-null and at least one offset is nonzero.
     */
    private Color shadowColor;
    private int shadowOffsetX;
    private int shadowOffsetY;

    public ShapeNodeRealizer() {
        super();
    }

    public ShapeNodeRealizer(byte shapeType) {
        super();
        this.shapeType = shapeType;
    }

    /**
     * Shape and shadow fields are copied only from another ShapeNodeRealizer; any other source
     * leaves RECT with no shadow.
     */
    public ShapeNodeRealizer(AbstractNodeView r) {
        super(r);
        if (r instanceof ShapeNodeRealizer) {
            ShapeNodeRealizer s = (ShapeNodeRealizer) r;
            this.shapeType = s.shapeType;
            this.shadowColor = s.shadowColor;
            this.shadowOffsetX = s.shadowOffsetX;
            this.shadowOffsetY = s.shadowOffsetY;
        }
    }

    public AbstractNodeView copyInto(AbstractNodeView r) {
        return new ShapeNodeRealizer(r);
    }

    public byte getShapeType() {
        return shapeType;
    }

    public void setShapeType(byte shapeType) {
        this.shapeType = shapeType;
    }

    public Color getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(Color c) {
        this.shadowColor = c;
    }

    public int getShadowOffsetX() {
        return shadowOffsetX;
    }

    public int getShadowOffsetY() {
        return shadowOffsetY;
    }

    public void setShadowOffsets(int dx, int dy) {
        this.shadowOffsetX = dx;
        this.shadowOffsetY = dy;
    }

    /** The outline of this node's shape at (x,y,w,h). */
    protected Shape createShape(double x, double y, double w, double h) {
        switch (shapeType) {
            case ROUND_RECT:
                // The corner arc is capped at 16, so a node 10 wide and 40 high gets arcs of 10
                // and 16.
                return new RoundRectangle2D.Double(x, y, w, h, Math.min(w, 16), Math.min(h, 16));
            case ELLIPSE:
                return new Ellipse2D.Double(x, y, w, h);
            case PARALLELOGRAM:
                // The top edge moves right by a quarter width: for x=0 and w=40, the top runs from
                // 10 to 40 and the bottom from 0 to 30.
                return polygon(new double[] {x + w / 4, y, x + w, y, x + 3 * w / 4, y + h, x, y + h});
            case HEXAGON:
                return polygon(new double[] {x + w / 4, y, x + 3 * w / 4, y, x + w, y + h / 2, x + 3 * w / 4, y + h,
                    x + w / 4, y + h, x, y + h / 2});
            case TRIANGLE:
                return polygon(new double[] {x + w / 2, y, x + w, y + h, x, y + h});
            case OCTAGON:
                return polygon(new double[] {x + w / 4, y, x + 3 * w / 4, y, x + w, y + h / 4, x + w, y + 3 * h / 4,
                    x + 3 * w / 4, y + h, x + w / 4, y + h, x, y + 3 * h / 4, x, y + h / 4});
            case DIAMOND:
                return polygon(new double[] {x + w / 2, y, x + w, y + h / 2, x + w / 2, y + h, x, y + h / 2});
            case TRAPEZOID:
                return polygon(new double[] {x, y, x + w, y, x + 3 * w / 4, y + h, x + w / 4, y + h});
            case TRAPEZOID_2:
                return polygon(new double[] {x + w / 4, y, x + 3 * w / 4, y, x + w, y + h, x, y + h});
            default:
                return new Rectangle2D.Double(x, y, w, h);
        }
    }

    /**
     * xy holds alternating x and y values, so its length must be even; closePath joins the last
     * point back to the first.
     */
    private static Shape polygon(double[] xy) {
        GeneralPath p = new GeneralPath();
        p.moveTo((float) xy[0], (float) xy[1]);
        for (int i = 2; i < xy.length; i += 2) {
            p.lineTo((float) xy[i], (float) xy[i + 1]);
        }
        p.closePath();
        return p;
    }

    protected void paintShape(Graphics2D g) {
        double x = getX(), y = getY(), w = getWidth(), h = getHeight();
        // The shadow is filled first, so the node's own shape covers the overlapping part.
        if (shadowColor != null && (shadowOffsetX != 0 || shadowOffsetY != 0)) {
            g.setColor(shadowColor);
            g.fill(createShape(x + shadowOffsetX, y + shadowOffsetY, w, h));
        }
        Shape s = createShape(x, y, w, h);
        Color fill = isSelected() ? getSelectionFillColor() : getFillColor();
        if (fill != null) {
            g.setColor(fill);
            g.fill(s);
        }
        // For RECT_3D with a fill color, a raised border is drawn in the fill color at truncated
        // int coordinates, and no outline is drawn; with no fill color it falls through to the
        // outline branch.
        if (shapeType == RECT_3D && getFillColor() != null) {
            g.setColor(getFillColor());
            g.draw3DRect((int) x, (int) y, (int) w, (int) h, true);
        } else if (getOutlineColor() != null) {
            g.setColor(getOutlineColor());
            g.setStroke(getPlacement());
            g.draw(s);
        }
        // Labels come after the shape, and selection handles come last, so both are drawn on top
        // of it.
        paintLabels(g);
        if (isSelected()) {
            paintHandles(g);
        }
    }

    // ---- stream form (the binary graph file format): the node data, then the shape and shadow

    public void writeTo(java.io.ObjectOutputStream out) throws java.io.IOException {
        // Version byte 0 comes first; readFrom rejects any other version with a GraphException.
        out.writeByte(0);
        super.writeTo(out);
        out.writeByte(shapeType);
        out.writeObject(shadowColor);
        out.writeInt(shadowOffsetX);
        out.writeInt(shadowOffsetY);
    }

    public void readFrom(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
        if (in.readByte() != 0) {
            throw new GraphException();
        }
        // Fields must be read in exactly the order writeTo wrote them: the node data, then shape,
        // shadow color and both offsets.
        super.readFrom(in);
        shapeType = in.readByte();
        shadowColor = (Color) in.readObject();
        shadowOffsetX = in.readInt();
        shadowOffsetY = in.readInt();
    }
}
