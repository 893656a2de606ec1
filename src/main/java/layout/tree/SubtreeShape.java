package layout.tree;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import app.layout.LayoutGraphAdapter;
import app.layout.PathLayoutData;
import app.path.Envelope;
import app.path.Point2;
import y.slotmap.Edge;
import y.slotmap.Node;

/**
 * The outline of a laid out subtree, as the node placers of an {@link EdgeRouter} build it from
 * the leaves up: its bounds, its four border lines (0 top and 2 bottom as functions of x, 1 right
 * and 3 left as functions of y), the connector where the edge from the parent arrives, and the
 * points that edge passes on its way in. Moving a shape moves its nodes, the edge paths given to
 * it and the shapes merged into it.
 */
public class SubtreeShape {
    private final LayoutGraphAdapter graph;
    private final Node root;
    private final Envelope[] borders = new Envelope[4];
    private double minX, minY, maxX, maxY;
    private double connectorX, connectorY, connectorEndX, connectorEndY;
    private final List targetPoints = new ArrayList();
    private final List paths = new ArrayList();
    private final List merged = new ArrayList();

    /**
     * The shape of the node alone; the connector starts and ends at its center.
     */
    public SubtreeShape(LayoutGraphAdapter graph, Node root) {
        this.graph = graph;
        this.root = root;
        minX = graph.getX(root);
        minY = graph.getY(root);
        maxX = minX + graph.getWidth(root);
        maxY = minY + graph.getHeight(root);
        // Each border starts as one flat line over the node: top at minY and bottom at maxY across
        // x, right at maxX and left at minX across y.
        borders[0] = new Envelope(minX, maxX, minY);
        borders[1] = new Envelope(minY, maxY, maxX);
        borders[2] = new Envelope(minX, maxX, maxY);
        borders[3] = new Envelope(minY, maxY, minX);
        connectorX = connectorEndX = graph.getCenterX(root);
        connectorY = connectorEndY = graph.getCenterY(root);
    }

    public Rectangle2D getBounds() {
        return new Rectangle2D.Double(minX, minY, maxX - minX, maxY - minY);
    }

    public double getMinX() {
        return minX;
    }

    public double getMinY() {
        return minY;
    }

    public double getMaxX() {
        return maxX;
    }

    public double getMaxY() {
        return maxY;
    }

    public Envelope getBorderLine(int side) {
        return borders[side];
    }

    public double getConnectorX() {
        return connectorX;
    }

    public double getConnectorY() {
        return connectorY;
    }

    /**
     * Sets the connector: from (x, y) at the root to (endX, endY), where the parent's edge ends.
     */
    public void setConnector(double x, double y, double endX, double endY) {
        connectorX = x;
        connectorY = y;
        connectorEndX = endX;
        connectorEndY = endY;
    }

    /**
     * Adds a point that the edge from the parent passes after the connector's end, in the order
     * added.
     */
    public void addTargetPoint(double x, double y) {
        targetPoints.add(new Point2(x, y));
    }

    /**
     * Takes the connector and the target points into the outline.
     */
    public void updateShape() {
        // The outline follows the path from the connector's end over the target points, in order,
        // to the connector's start; with no target points that is one segment.
        double x = connectorEndX;
        double y = connectorEndY;
        for (int i = 0; i < targetPoints.size(); i++) {
            Point2 p = (Point2) targetPoints.get(i);
            addSegment(x, y, p.xCoord, p.yCoord);
            x = p.xCoord;
            y = p.yCoord;
        }
        addSegment(x, y, connectorX, connectorY);
    }

    /**
     * Gives the path of the edge from the parent to this shape: the target points become its last
     * bends, and the path moves with the shape from now on.
     */
    public void addEdgePath(PathLayoutData path) {
        // The target points go in as coordinates, and the path moves with the shape from here on,
        // so later moves shift both.
        for (int i = 0; i < targetPoints.size(); i++) {
            Point2 p = (Point2) targetPoints.get(i);
            path.addPoint(p.xCoord, p.yCoord);
        }
        paths.add(path);
    }

    /**
     * Takes the segments of the edge, from port to port over its bends, into the outline.
     */
    public void addEdgeSegments(LayoutGraphAdapter graph, Edge edge) {
        Point2 last = graph.getSourcePort(edge);
        PathLayoutData path = graph.getEdgePath(edge);
        // One pass more than the bends, ending at the target port; with no bends this is the
        // single segment from port to port.
        for (int i = 0; i <= path.getPointCount(); i++) {
            Point2 p = i < path.getPointCount() ? path.getPoint(i) : graph.getTargetPort(edge);
            addSegment(last.xCoord, last.yCoord, p.xCoord, p.yCoord);
            last = p;
        }
    }

    /**
     * Takes the other shape into this one; it moves with this one from now on.
     */
    public void mergeWith(SubtreeShape other) {
        // Top and left keep the smaller, bottom and right the larger value, so the outline covers
        // both shapes.
        borders[0].minimumInPlace(other.borders[0]);
        borders[1].maximumInPlace(other.borders[1]);
        borders[2].maximumInPlace(other.borders[2]);
        borders[3].minimumInPlace(other.borders[3]);
        minX = Math.min(minX, other.minX);
        minY = Math.min(minY, other.minY);
        maxX = Math.max(maxX, other.maxX);
        maxY = Math.max(maxY, other.maxY);
        // Merging the same shape twice would move it twice on each move.
        merged.add(other);
    }

    public void move(double dx, double dy) {
        minX += dx;
        maxX += dx;
        minY += dy;
        maxY += dy;
        borders[0].translateX(dx);
        borders[0].translateY(dy);
        borders[2].translateX(dx);
        borders[2].translateY(dy);
        // The left and right borders are functions of y, so their argument shifts by dy and their
        // value by dx.
        borders[1].translateX(dy);
        borders[1].translateY(dx);
        borders[3].translateX(dy);
        borders[3].translateY(dx);
        connectorX += dx;
        connectorY += dy;
        connectorEndX += dx;
        connectorEndY += dy;
        for (int i = 0; i < targetPoints.size(); i++) {
            Point2 p = (Point2) targetPoints.get(i);
            targetPoints.set(i, new Point2(p.xCoord + dx, p.yCoord + dy));
        }
        // Only the root node moves here; the other nodes move with the shapes merged in.
        graph.moveBy(root, dx, dy);
        for (int i = 0; i < paths.size(); i++) {
            PathLayoutData path = (PathLayoutData) paths.get(i);
            for (int k = 0; k < path.getPointCount(); k++) {
                Point2 p = path.getPoint(k);
                path.setPoint(k, p.xCoord + dx, p.yCoord + dy);
            }
        }
        for (int i = 0; i < merged.size(); i++) {
            ((SubtreeShape) merged.get(i)).move(dx, dy);
        }
    }

    /**
     * Widens the outline by the bounding box of a segment.
     */
    private void addSegment(double x1, double y1, double x2, double y2) {
        double x0 = Math.min(x1, x2);
        double y0 = Math.min(y1, y2);
        double xe = Math.max(x1, x2);
        double ye = Math.max(y1, y2);
        // A vertical segment leaves the top and bottom lines as they are, a horizontal one the
        // side lines; the bounds grow either way. Segment (0, 0) to (10, 5) adds y = 0 to the top
        // over x 0 to 10.
        if (x0 < xe) {
            borders[0].minimumWithLine(x0, xe, y0);
            borders[2].maximumWithLine(x0, xe, ye);
        }
        if (y0 < ye) {
            borders[1].maximumWithLine(y0, ye, xe);
            borders[3].minimumWithLine(y0, ye, x0);
        }
        minX = Math.min(minX, x0);
        minY = Math.min(minY, y0);
        maxX = Math.max(maxX, xe);
        maxY = Math.max(maxY, ye);
    }
}
