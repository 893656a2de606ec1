package graph.view;

import java.awt.geom.GeneralPath;

/**
 * Edge realizer drawn as a smooth curve that passes through all its bends (a Catmull-Rom spline
 * from the source port over the bends to the target port), clipped at both nodes.
 */
public class SplineEdgeRealizer extends EdgeRealizer {

    private static final double FLATNESS = 0.5;

    private final GeneralPath curve = new GeneralPath();

    public SplineEdgeRealizer() {
        super();
    }

    public SplineEdgeRealizer(EdgeRealizer er) {
        super(er);
    }

    public EdgeRealizer copyInto(EdgeRealizer er) {
        return new SplineEdgeRealizer(er);
    }

    public Bend insertBend(double x, double y, Bend pred, int beforeOrAfter) {
        Bend b = new Bend(this, x, y);
        moveBend(b, pred, beforeOrAfter);
        return b;
    }

    /** 0 (AFTER) inserts after pred, any other value (BEFORE) before it. */
    public void moveBend(Bend bend, Bend pred, int beforeOrAfter) {
        bends.remove(bend);
        if (beforeOrAfter == 0) {
            bends.insertAfter(bend, bends.findCell(pred));
        } else {
            bends.insertBefore(bend, bends.findCell(pred));
        }
        invalidate();
    }

    public Bend newBend(double x, double y) {
        return new Bend(this, x, y);
    }

    public Bend cloneBend(Bend bend) {
        return new Bend(this, bend.getX(), bend.getY());
    }

    protected void updatePath() {
        // With no bends the edge stays a straight line from port to port.
        if (getBendCount() == 0) {
            PathSmoother.buildPath(this, path);
            return;
        }
        // Both ports are added around the bends; for example, 3 bends give n = 5 points and 4
        // cubic segments.
        int n = getBendCount() + 2;
        double[] x = new double[n];
        double[] y = new double[n];
        x[0] = getSourcePort().getAbsoluteX(getSourceRealizer());
        y[0] = getSourcePort().getAbsoluteY(getSourceRealizer());
        int i = 1;
        for (BendCursor bc = bendCursor(); bc.ok(); bc.next(), i++) {
            x[i] = bc.bend().getX();
            y[i] = bc.bend().getY();
        }
        x[n - 1] = getTargetPort().getAbsoluteX(getTargetRealizer());
        y[n - 1] = getTargetPort().getAbsoluteY(getTargetRealizer());

        curve.reset();
        curve.moveTo((float) x[0], (float) y[0]);
        for (i = 0; i < n - 1; i++) {
            // the tangents at the segment ends come from the neighbouring points
            int p = Math.max(i - 1, 0), q = Math.min(i + 2, n - 1);
            // One sixth of the chord between the neighbours is the standard step from a
            // Catmull-Rom tangent to a cubic Bezier control point.
            double c1x = x[i] + (x[i + 1] - x[p]) / 6, c1y = y[i] + (y[i + 1] - y[p]) / 6;
            double c2x = x[i + 1] - (x[q] - x[i]) / 6, c2y = y[i + 1] - (y[q] - y[i]) / 6;
            curve.curveTo((float) c1x, (float) c1y, (float) c2x, (float) c2y, (float) x[i + 1], (float) y[i + 1]);
        }
        path.reset();
        path.append(curve.getPathIterator(null, FLATNESS), false);
        path = PathSmoother.clipEndpoints(this, path);
    }
}
