/*
 * Applies one linear map (a mirror, a rotation or a uniform scale) to a layout graph about the
 * centre of its nodes' bounding box. doLayout wraps the transformation in an inner layouter and
 * hands it to an ItemStashingLayouter when subgraph layout is on. transform then moves node
 * centres and bend points with the full matrix. It maps edge end points about the origin, with the
 * same matrix, or with the identity when scaling without node sizes. The configuration fields are
 * read only while a layout runs. findBestFitRotationAngle is a separate static search over angles.
 */
package app.layout;

import app.path.Point2;
import y.slotmap.EdgeCursor;
import y.slotmap.Node;
import y.slotmap.NodeCursor;

/**
 * Mirrors, rotates or scales a drawing about the centre of its nodes' bounds. Node sizes stay
 * unless a scaling is asked to scale them too; edge ends keep their place on their nodes, turned
 * with the drawing. With subgraph layout only the selected nodes and the edges between them are
 * moved (see {@link ItemStashingLayouter}).
 */
public class GraphTransformer implements Layouter {
    /**
     * These are the operation codes for setOperation; matrix() treats any value other than the
     * first three as SCALE.
     */
    public static final int MIRROR_XAXIS = 0;
    public static final int MIRROR_YAXIS = 1;
    public static final int ROTATE = 2;
    public static final int SCALE = 3;

    private int operation = MIRROR_XAXIS;
    private double rotationAngle = 0;
    /**
     * Used only by SCALE: it multiplies each centre's distance from the pivot, and the node sizes
     * when scaleNodeSize is set.
     */
    private double scaleFactor = 1;
    private boolean scaleNodeSize = false;
    private boolean subgraphLayoutEnabled = false;

    public int getOperation() {
        return operation;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }

    /** In degrees. */
    public double getRotationAngle() {
        return rotationAngle;
    }

    public void setRotationAngle(double rotationAngle) {
        this.rotationAngle = rotationAngle;
    }

    public double getScaleFactor() {
        return scaleFactor;
    }

    public void setScaleFactor(double scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    public boolean isScaleNodeSize() {
        return scaleNodeSize;
    }

    public void setScaleNodeSize(boolean scaleNodeSize) {
        this.scaleNodeSize = scaleNodeSize;
    }

    public void setSubgraphLayoutEnabled(boolean enabled) {
        this.subgraphLayoutEnabled = enabled;
    }

    public boolean canLayout(LayoutGraphAdapter graph) {
        return true;
    }

    public void doLayout(LayoutGraphAdapter graph) {
        // The transformation is wrapped as a Layouter so that it can run directly or through the
        // stashing layouter, which limits it to the selected part.
        Layouter core = new Layouter() {
            public boolean canLayout(LayoutGraphAdapter g) {
                return true;
            }

            public void doLayout(LayoutGraphAdapter g) {
                transform(g);
            }
        };
        if (subgraphLayoutEnabled) {
            new ItemStashingLayouter(core).doLayout(graph);
        } else {
            core.doLayout(graph);
        }
    }

    /**
     * The linear part of the transformation: {xx, xy, yx, yy}.
     */
    private double[] matrix() {
        switch (operation) {
            case MIRROR_XAXIS:
                return new double[] {1, 0, 0, -1};
            case MIRROR_YAXIS:
                return new double[] {-1, 0, 0, 1};
            case ROTATE:
                double a = Math.toRadians(rotationAngle);
                // At 90 degrees this is about {0, -1, 1, 0}, so a point 10 to the right of the
                // pivot moves to 10 along y from it: x' = 0·10 − 1·0 = 0, y' = 1·10 + 0·0 = 10.
                return new double[] {Math.cos(a), -Math.sin(a), Math.sin(a), Math.cos(a)};
            default:
                return new double[] {scaleFactor, 0, 0, scaleFactor};
        }
    }

    private void transform(LayoutGraphAdapter graph) {
        // With no nodes there is nothing to pivot on, so the graph is left unchanged.
        if (graph.nodeCount() == 0) {
            return;
        }
        double[] m = matrix();
        // Edge ends sit on their nodes: their offsets turn and mirror with the drawing, but grow
        // only where the nodes do.
        double[] ends = operation == SCALE && !scaleNodeSize ? new double[] {1, 0, 0, 1} : m;
        // The pivot is computed once, before any node moves, so every point turns about the same
        // centre.
        Point2 pivot = center(graph);
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
            Node v = nc.node();
            Point2 c = apply(m, pivot, graph.getCenterPoint(v));
            // The node is resized before setCenter, so the scaled box ends up centred on the
            // mapped point.
            if (operation == SCALE && scaleNodeSize) {
                graph.setSize(v, graph.getWidth(v) * scaleFactor, graph.getHeight(v) * scaleFactor);
            }
            graph.setCenter(v, c);
        }
        for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
            PathLayoutData path = graph.getEdgePath(ec.edge());
            for (int i = 0; i < path.getPointCount(); i++) {
                Point2 p = apply(m, pivot, path.getPoint(i));
                path.setPoint(i, p.getXCoord(), p.getYCoord());
            }
            // Null ends are left as they are; the others are mapped as offsets about the origin
            // rather than about the pivot.
            if (path.getSourcePoint() != null) {
                path.setSourcePoint(apply(ends, Point2.origin, path.getSourcePoint()));
            }
            if (path.getTargetPoint() != null) {
                path.setTargetPoint(apply(ends, Point2.origin, path.getTargetPoint()));
            }
        }
    }

    /**
     * Subtracts the pivot, multiplies by m and adds the pivot back. For example, MIRROR_XAXIS with
     * pivot (50, 50) sends (60, 30) to (60, 70).
     */
    private static Point2 apply(double[] m, Point2 pivot, Point2 p) {
        double x = p.getXCoord() - pivot.getXCoord();
        double y = p.getYCoord() - pivot.getYCoord();
        return new Point2(pivot.getXCoord() + m[0] * x + m[1] * y, pivot.getYCoord() + m[2] * x + m[3] * y);
    }

    private static Point2 center(LayoutGraphAdapter graph) {
        // The bounds start at opposite extremes so that the first node sets them.
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
            Node v = nc.node();
            minX = Math.min(minX, graph.getX(v));
            minY = Math.min(minY, graph.getY(v));
            maxX = Math.max(maxX, graph.getX(v) + graph.getWidth(v));
            maxY = Math.max(maxY, graph.getY(v) + graph.getHeight(v));
        }
        return new Point2((minX + maxX) / 2, (minY + maxY) / 2);
    }

    /**
     * The rotation, in whole degrees from 0 to 179, after which the nodes' bounds fit the given
     * area at the largest scale.
     */
    public static double findBestFitRotationAngle(LayoutGraphAdapter graph, int width, int height) {
        // bestScale starts below any scale the loop can produce, so angle 0 is always recorded
        // first.
        double best = 0;
        double bestScale = -1;
        for (int angle = 0; angle < 180; angle++) {
            double a = Math.toRadians(angle);
            double cos = Math.cos(a), sin = Math.sin(a);
            double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE;
            double maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
            for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
                Node v = nc.node();
                for (int corner = 0; corner < 4; corner++) {
                    // corner % 2 chooses x or x + width, and corner / 2 chooses y or y + height,
                    // giving all four corners of the box.
                    double x = graph.getX(v) + (corner % 2) * graph.getWidth(v);
                    double y = graph.getY(v) + (corner / 2) * graph.getHeight(v);
                    double rx = cos * x - sin * y;
                    double ry = sin * x + cos * y;
                    minX = Math.min(minX, rx);
                    minY = Math.min(minY, ry);
                    maxX = Math.max(maxX, rx);
                    maxY = Math.max(maxY, ry);
                }
            }
            // Extents are floored at 1 so a degenerate bound cannot divide by zero, and the
            // tighter dimension limits the scale. For example, rotated bounds of 200 by 100 in a
            // 400 by 400 area give min(2, 4) = 2.
            double scale = Math.min(width / Math.max(maxX - minX, 1), height / Math.max(maxY - minY, 1));
            // The tolerance keeps the earlier, smaller angle when two scales tie.
            if (scale > bestScale + 1e-9) {
                bestScale = scale;
                best = angle;
            }
        }
        return best;
    }
}
