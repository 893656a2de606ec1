package graph.view;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import y.slotmap.ListCell;
import app.path.LabelInfo;

/** 
 * Poly-line edge realizer that supports inserting, moving and removing bends.
 */
public
class PolyLineEdgeRealizer
    extends
        EdgeRealizer
{
    private boolean smoothed = false;

    /**
     * Creates a new instance of <code>PolyLineEdgeRealizer</code>.
     */
    public PolyLineEdgeRealizer() {
        super();
    }

    /**
     * Creates a new instance of <code>PolyLineEdgeRealizer</code> that is a copy of the
     * specified realizer <code>fp</code>.
     */
    public PolyLineEdgeRealizer(final EdgeRealizer fp) {
        super(fp);
        // Only another PolyLineEdgeRealizer carries the path-computation flag; copies of any other
        // realizer fall back to the default computation.
        if (fp instanceof PolyLineEdgeRealizer) {
            this.smoothed = ((PolyLineEdgeRealizer)fp).isSmoothed();
        } else {
            this.smoothed = false;
        }
    }

    public EdgeRealizer copyInto (final EdgeRealizer fp)
    {
        return new PolyLineEdgeRealizer (fp);
    }

    /**
     * Selects the alternative path computation used by {@link #updatePath()};
     * a change invalidates the edge.
     */
    public void setSmoothed(boolean newOrthogonal) {
        // Invalidating only on a real change avoids recomputing the path when the same value is
        // set again.
        if (newOrthogonal != smoothed) {
            smoothed = newOrthogonal;
            invalidate();
        }
    }


    /**
     * Returns whether the alternative path computation is used.
     * @see #setSmoothed
     */
    public boolean isSmoothed() {
        return smoothed;
    }

    public Bend insertBend(double x, double y, Bend pred, int beforeOrAfter) {
        Bend bend = new Bend(this, x, y);
        // A new bend is placed through moveBend, so both paths share the same insertion rules and
        // invalidation.
        moveBend(bend, pred, beforeOrAfter);
        return bend;
    }

    public void moveBend(Bend bend, Bend pred, int beforeOrAfter) {
        // 0 (AFTER) inserts after pred and any other value (BEFORE) inserts before it; with a
        // non-empty list, pred being the last bend uses the list tail directly. A bend already in
        // the list is taken out of its old place first.
        bends.remove(bend);
        if (beforeOrAfter == 0) {
            if (bends.size() > 0 && pred == bends.last()) {
                bends.insertAfter(bend, bends.lastCell());
            } else {
                bends.insertAfter(bend, bends.findCell(pred));
            }
        } else {
            // With a non-empty list, pred being the first bend inserts at the head instead of
            // looking pred up.
            if (bends.size() > 0 && pred == bends.first()) {
                bends.insertBefore(bend, bends.firstCell());
            } else {
                bends.insertBefore(bend, bends.findCell(pred));
            }
        }
        // Invalidating after the list change makes the path and bounds follow the new bend order.
        invalidate();
    }

    public Bend cloneBend(final Bend bend) {
        // Only the position is copied, and the copy belongs to this realizer.
        return new Bend(this, bend.getX(), bend.getY());
    }

    /** Creates a bend at (x, y) on the segment hit there, or at the end of the path. */
    public Bend newBend(double x, double y) {
        // The hit index is 1-based: 1 is the segment from the source point to the first bend, so
        // the new bend goes before bend i-1 (on the last segment there is no such bend, and the
        // bend is appended).
        final int i = getSegmentIndexAt(x, y);
        if (i > 0) {
            Bend b = (Bend)bends.elementAt(i-1);
            return insertBend(x, y, b, 1);
        } else {
            // Index 0 means no segment was hit, so addBend handles it.
            return addBend(x, y);
        }
    }


    public Bend removeBend(Bend bend) {
        bends.remove(bend);
        invalidate();
        return bend;
    }

    public int getSegmentIndexAt(double px, double py) {
        // Self loops with fewer than two bends use the inherited hit test.
        if (getEdge().isSelfLoop() && getBendCount() < 2) {
            return super.getSegmentIndexAt(px, py);
        }
        // Brings the path up to date before its points are read.
        if (isPathDirty()) {
            updatePathCache();
        }

        // maximum hit distance
        final double sensitivity = 5.0;

        // check segment distance
        int i = 1;
        double px2, py2;
        // The walk starts at the source point, and each bend ends one segment and starts the next.
        Point2D anchestor = getSourcePoint2();
        px2 = anchestor.getX();
        py2 = anchestor.getY();
        for (ListCell iterator = bends.firstCell(); iterator != null; iterator = iterator.getNext()) {
            Bend b = (Bend)iterator.getValue();
            double px1 = px2;
            double py1 = py2;
            px2 = b.getX();
            py2 = b.getY();
            // Squared distances are compared, so 5.0 becomes 25.0 and no square root is taken.
            if (Line2D.ptSegDistSq(px1, py1, px2, py2, px, py) < sensitivity * sensitivity) {
                // The first segment in path order wins, so near a shared bend the earlier segment
                // is returned. With two bends the indexes are 1 (source to first bend), 2 (between
                // the bends) and 3 (second bend to target).
                return i;
            }
            i++;
        }

        // After the loop, px2 and py2 hold the last bend, or the source point when there are no
        // bends, so this checks the final segment to the target.
        Point2D p2 = getTargetPoint2();
        if (Line2D.ptSegDistSq(px2, py2, p2.getX(), p2.getY(), px, py) < sensitivity * sensitivity) {
            return i;
        }

        // Zero means no segment was within the sensitivity; hits start at 1.
        return 0;
    }


    void updateBounds() {
        // Self loops with fewer than two bends take the inherited bounds; a single bend is added
        // so it stays inside.
        if (getEdge().isSelfLoop() && getBendCount() < 2) {
            super.updateBounds();
            if (getBendCount() == 1) {
                Bend b = bends.firstBend();
                // The bend is added to the inherited box so a loop drawn through it stays inside
                // the bounds.
                bounds.add(b.getX(), b.getY());
            }
        } else {
            Point2D p = getTargetPoint2();
            // Starts as a 1x1 box at the target point and grows over the bends and both port
            // areas.
            Rectangle2D.Float allb = new Rectangle2D.Float((float)p.getX(), (float)p.getY(), 1.0f, 1.0f);
            for (ListCell iterator = bends.firstCell(); iterator != null; iterator = iterator.getNext()) {
                Bend b = (Bend)iterator.getValue();
                allb.add(b.getX(), b.getY());
            }
            Port p2 = getSourcePort();
            Port p1 = getTargetPort();
            // Port areas are added after the bends so the box also covers where the edge meets
            // each node.
            p2.addBounds(allb, getSourceRealizer());
            p1.addBounds(allb, getTargetRealizer());

            double minX = allb.getX();
            double maxX = minX + allb.getWidth();
            double minY = allb.getY();
            double maxY = minY + allb.getHeight();
            // Only labels that are shown, with text or an icon, widen the bounds by their
            // label box.
            for (int i = getLabelCount() - 1; i >= 0; i--) {
                EdgeLabel elabel = getLabel(i);
                if (elabel.isVisible()) {
                    if (elabel.getText().length() != 0 || elabel.getIcon() != null) {
                        LabelInfo linfo = elabel.getBox();
                        maxX = Math.max(linfo.x + linfo.width, maxX);
                        minX = Math.min(linfo.x, minX);
                        maxY = Math.max(linfo.y + linfo.height, maxY);
                        minY = Math.min(linfo.y, minY);
                    }
                }
            }
            // The frame is rebuilt from the tracked extents, since labels widened the min and max
            // values rather than the rectangle.
            allb.setFrame(minX, minY, maxX - minX, maxY - minY);
            // A new rectangle replaces the cached bounds on every update.
            bounds = allb;
        }
    }


    public boolean intersects(Rectangle2D r, boolean selectLabels) {
        // The cached bounds are a quick reject; when the path is stale or the bounds are unset,
        // the full test runs.
        if (isPathDirty() || bounds == null || bounds.intersects(r)) {
            if (bends.size() > 0) {
                for (ListCell iterator = bends.firstCell(); iterator != null; iterator = iterator.getNext()) {
                    Bend b = (Bend)iterator.getValue();
                    // Points are tested before segments; a bend, the target or the source inside r
                    // is enough for a hit.
                    if (r.contains(b.getX(), b.getY())) {
                        return true;
                    }
                }
            }
            Point2D p = getTargetPoint2();
            if (r.contains(p)) {
                return true;
            }

            Point2D source = getSourcePoint2();
            if (r.contains(source)) {
                return true;
            }

            // Labels count only when selectLabels is set; hidden labels and labels with neither
            // text nor icon never hit.
            if (selectLabels) {
                for (int i = getLabelCount()-1; i >= 0; i--) {
                    EdgeLabel elabel = getLabel(i);
                    if (elabel.isVisible()) {
                        if (elabel.getText().length() != 0 || elabel.getIcon() != null) {
                            LabelInfo linfo = elabel.getBox();
                            if (r.intersects(linfo.x, linfo.y, linfo.width, linfo.height)) {
                                return true;
                            }
                        }
                    }
                }
            }

            // p still holds the target point, so the last intersectsLine closes the path from the
            // last bend to the target.
            double px1, py1, px2, py2;
            px1 = p.getX();
            py1 = p.getY();

            px2 = source.getX();
            py2 = source.getY();
            if (bends.size() > 0) {
                // Each segment from the previous point to the next bend is tested in path order,
                // starting at the source.
                for (ListCell iterator = bends.firstCell(); iterator != null; iterator = iterator.getNext()) {
                    Bend b = (Bend)iterator.getValue();
                    if (r.intersectsLine(px2, py2, b.getX(), b.getY())) {
                        return true;
                    }
                    px2 = b.getX();
                    py2 = b.getY();
                }
            }
            return r.intersectsLine(px2, py2, px1, py1);
        } else {
            return false;
        }
    }

    protected void updatePath()
    {
        boolean specialLayout = false;

        // A self loop without bends gets one bend 10 units above the top of the source side; with
        // one bend the same special path is used.
        if (getEdge().isSelfLoop())
        {
            if (getBendCount() == 0)
            {
                // self loop without bends: add one bend above the node
                final AbstractNodeView pv = getSourceRealizer();
                final double xp = getSourcePort().getAbsoluteX(pv);
                // A port at (50, 80) on a node 30 high gives a bend at (50, 40).
                final double yp = getSourcePort().getAbsoluteY(pv) - 10 - pv.getHeight();
                // The bend stays in the list, so later calls take the one-bend branch and keep the
                // arc path.
                addBend(xp, yp);
                specialLayout = true;
            } else if (getBendCount() == 1)
            {
                specialLayout = true;
            }
        }

        // The special layout takes precedence over the flag chosen with setSmoothed.
        if (specialLayout)
        {
            PathSmoother.buildArcPath(this, path);
        } else if (smoothed) {
            // Only the smoothed builder's result is assigned back to path; the other two builders
            // fill the given path.
            path = PathSmoother.buildSmoothPath(this, path);
        } else {
            PathSmoother.buildPath(this, path);
        }
    }

    public void write(final ObjectOutputStream out) throws IOException {
        // Version byte 1 appends the flag after the inherited data; read takes version 0 streams
        // with the flag off.
        out.writeByte(1); // version
        super.write(out);
        // The flag must follow super.write, because read takes it after super.read.
        out.writeBoolean(smoothed);
    }

    public void read(final ObjectInputStream in) throws IOException, ClassNotFoundException {
        // The version byte comes before the inherited data, in the order write puts it.
        switch (in.readByte()) {
            case 0:
                super.read(in);
                // A version 0 stream has no flag after the inherited data, so it reads as off.
                smoothed = false;
                break;
            case 1:
                super.read(in);
                smoothed = in.readBoolean();
                break;
            default:
                // Any other version byte is rejected.
                throw new GraphException();
        }
    }
}
