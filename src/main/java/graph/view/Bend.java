/*
 * A bend is a control point of an edge path, drawn as a 6×6 square centred on it and hit within 3
 * units. Moving it stores the new position and then hands it to its realizer, which invalidates
 * itself. Selection changes are reported to the realizer's graph, and visibility and activity are
 * taken from the realizer.
 */
package graph.view;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import y.slotmap.Edge;

/**
 * A control point of an edge path, owned by an {@link EdgeRealizer}.
 */
public class Bend {

    /**
     * Every bend shares this one rectangle, and paint repositions it before each fill.
     */
    private static final Rectangle2D.Double shape = new Rectangle2D.Double(0, 0, 6, 6);

    private final EdgeRealizer realizer;
    double x;
    double y;
    private boolean selected;

    public Bend(EdgeRealizer realizer, double x, double y) {
        this.realizer = realizer;
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public EdgeRealizer getRealizer() {
        return realizer;
    }

    public Edge getEdge() {
        return realizer.getEdge();
    }

    /**
     * Moves the bend; the realizer decides how the path follows.
     */
    public void setLocation(double x, double y) {
        this.x = x;
        this.y = y;
        realizer.setBendPosition(this, x, y);
        realizer.invalidate();
    }

    public void moveBy(double dx, double dy) {
        setLocation(x + dx, y + dy);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        // Listeners hear only real changes. When the realizer has no graph, the flag still changes
        // but nobody is told.
        if (this.selected != selected) {
            this.selected = selected;
            Graph2D graph = realizer.getGraph();
            if (graph != null) {
                graph.selectionChanged(this);
            }
        }
    }

    public boolean isVisible() {
        return realizer.isVisible();
    }

    /**
     * A bend is active while its realizer belongs to an edge.
     */
    public boolean isActive() {
        return realizer.getEdge() != null;
    }

    public boolean isInBox(double bx, double by, double bw, double bh) {
        // All four sides are inclusive, so a point on the box border counts as inside.
        return x >= bx && x <= bx + bw && y >= by && y <= by + bh;
    }

    public boolean containsPoint(double px, double py) {
        // This uses the same half-size as the painted square: a bend at (10, 10) is hit for px in
        // [7, 13].
        return Math.abs(px - x) <= 3 && Math.abs(py - y) <= 3;
    }

    public void paint(Graphics2D g) {
        // Subtracting half the 6-unit size centres the square on the bend.
        shape.x = x - 3;
        shape.y = y - 3;
        Color c = g.getColor();
        g.setColor(isSelected() ? Color.red : Color.darkGray);
        g.fill(shape);
        g.setColor(c);
    }
}
