package y.view;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/** 
 * Poly-line edge realizer that supports inserting, moving and removing bends.
 */
public
class s
    extends
        bj
{
    private boolean p = false;

    /**
     * Creates a new instance of <code>s</code>.
     */
    public s() {
        super();
    }

    /**
     * Creates a new instance of <code>s</code> that is a copy of the
     * specified realizer <code>fp</code>.
     */
    public s(final bj fp) {
        super(fp);
        // Only another s carries the path-computation flag; copies of any other realizer fall back
        // to the default computation.
        if (fp instanceof s) {
            this.p = ((s)fp).C();
        } else {
            this.p = false;
        }
    }

    public bj a (final bj fp)
    {
        return new s (fp);
    }

    /**
     * Selects the alternative path computation used by {@link #t()};
     * a change invalidates the edge.
     */
    public void for__5(boolean newOrthogonal) {
        // Invalidating only on a real change avoids recomputing the path when the same value is
        // set again.
        if (newOrthogonal != p) {
            p = newOrthogonal;
            x();
        }
    }


    /**
     * Returns whether the alternative path computation is used.
     * @see #for__5
     */
    public boolean C() {
        return p;
    }

    public o a(double x, double y, o pred, int beforeOrAfter) {
        o bend = new o(this, x, y);
        a(bend, pred, beforeOrAfter);
        return bend;
    }

    public void a(o bend, o pred, int beforeOrAfter) {
        // 0 inserts before pred and any other value inserts after it; with a non-empty list, pred
        // being the first bend uses the list head directly.
        if (beforeOrAfter == 0) {
            if (o.size() > 0 && pred == o.byte__2()) {
                o.a(bend, o.try_());
            } else {
                o.a(bend, o.int__3(pred));
            }
        } else {
            // With a non-empty list, pred being the last bend appends at the tail instead of
            // looking pred up.
            if (o.size() > 0 && pred == o.new__2()) {
                o.if_(bend, o.else_());
            } else {
                o.if_(bend, o.int__3(pred));
            }
        }
        x();
    }

    public o for__2(double x, double y) {
        // The hit index is 1-based: 1 is the segment from the source point to the first bend, so
        // the new bend goes after bend i-1.
        final int i = if__12(x, y);
        if (i > 0) {
            o b = (o)o.a(i-1);
            return a(x, y, b, 1);
        } else {
            // Index 0 means no segment was hit, so do__2 handles it.
            return do__2(x, y);
        }
    }


    public o if__4(o bend) {
        o.remove(bend);
        x();
        return bend;
    }

    public int if__12(double px, double py) {
        // Self loops with fewer than two bends use the inherited hit test.
        if (z().k() && new_() < 2) {
            return super.if__12(px, py);
        }
        // Brings the path up to date before its points are read.
        if (null_()) {
            try__2();
        }

        // maximum hit distance
        final double sensitivity = 5.0;

        // check segment distance
        int i = 1;
        double px2, py2;
        Point2D anchestor = f();
        px2 = anchestor.getX();
        py2 = anchestor.getY();
        for (y.a.r iterator = o.else_(); iterator != null; iterator = iterator.do_()) {
            o b = (o)iterator.a();
            double px1 = px2;
            double py1 = py2;
            px2 = b.a();
            py2 = b.for_();
            // Squared distances are compared, so 5.0 becomes 25.0 and no square root is taken.
            if (Line2D.ptSegDistSq(px1, py1, px2, py2, px, py) < sensitivity * sensitivity) {
                return i;
            }
            i++;
        }

        // After the loop, px2 and py2 hold the last bend, or the source point when there are no
        // bends, so this checks the final segment to the target.
        Point2D p2 = u();
        if (Line2D.ptSegDistSq(px2, py2, p2.getX(), p2.getY(), px, py) < sensitivity * sensitivity) {
            return i;
        }

        return 0;
    }


    void e() {
        // Self loops with fewer than two bends take the inherited bounds; a single bend is added
        // so it stays inside.
        if (z().k() && new_() < 2) {
            super.e();
            if (new_() == 1) {
                o b = o.e();
                g.add(b.a(), b.for_());
            }
        } else {
            Point2D p = u();
            // Starts as a 1x1 box at the target point and grows over the bends and both port
            // areas.
            Rectangle2D.Float allb = new Rectangle2D.Float((float)p.getX(), (float)p.getY(), 1.0f, 1.0f);
            for (y.a.r iterator = o.else_(); iterator != null; iterator = iterator.do_()) {
                o b = (o)iterator.a();
                allb.add(b.a(), b.for_());
            }
            aj p2 = byte_();
            aj p1 = void_();
            p2.a(allb, w());
            p1.a(allb, char_());

            double minX = allb.getX();
            double maxX = minX + allb.getWidth();
            double minY = allb.getY();
            double maxY = minY + allb.getHeight();
            // Only labels that are shown, with text or an s() result, widen the bounds by their
            // label box.
            for (int i = i() - 1; i >= 0; i--) {
                ao elabel = do__7(i);
                if (elabel.l()) {
                    if (elabel.o().length() != 0 || elabel.s() != null) {
                        y.h.k linfo = elabel.a();
                        maxX = Math.max(linfo.e + linfo.d, maxX);
                        minX = Math.min(linfo.e, minX);
                        maxY = Math.max(linfo.g + linfo.c, maxY);
                        minY = Math.min(linfo.g, minY);
                    }
                }
            }
            allb.setFrame(minX, minY, maxX - minX, maxY - minY);
            g = allb;
        }
    }


    public boolean a(Rectangle2D r, boolean selectLabels) {
        // The cached bounds g are a quick reject; when the path is stale or g is unset, the full
        // test runs.
        if (null_() || g == null || g.intersects(r)) {
            if (o.size() > 0) {
                for (y.a.r iterator = o.else_(); iterator != null; iterator = iterator.do_()) {
                    o b = (o)iterator.a();
                    if (r.contains(b.a(), b.for_())) {
                        return true;
                    }
                }
            }
            Point2D p = u();
            if (r.contains(p)) {
                return true;
            }

            Point2D source = f();
            if (r.contains(source)) {
                return true;
            }

            if (selectLabels) {
                for (int i = i()-1; i >= 0; i--) {
                    ao elabel = do__7(i);
                    if (elabel.l()) {
                        if (elabel.o().length() != 0 || elabel.s() != null) {
                            y.h.k linfo = elabel.a();
                            if (r.intersects(linfo.e, linfo.g, linfo.d, linfo.c)) {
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
            if (o.size() > 0) {
                for (y.a.r iterator = o.else_(); iterator != null; iterator = iterator.do_()) {
                    o b = (o)iterator.a();
                    if (r.intersectsLine(px2, py2, b.a(), b.for_())) {
                        return true;
                    }
                    px2 = b.a();
                    py2 = b.for_();
                }
            }
            return r.intersectsLine(px2, py2, px1, py1);
        } else {
            return false;
        }
    }

    protected void t()
    {
        boolean specialLayout = false;

        // A self loop without bends gets one bend 10 units above the top of the source side; with
        // one bend the same special path is used.
        if (z().k())
        {
            if (new_() == 0)
            {
                // self loop without bends: add one bend above the node
                final a5 pv = w();
                final double xp = byte_().a(pv);
                final double yp = byte_().if__3(pv) - 10 - pv.for_();
                do__2(xp, yp);
                specialLayout = true;
            } else if (new_() == 1)
            {
                specialLayout = true;
            }
        }

        // The special layout takes precedence over the flag chosen with for__5.
        if (specialLayout)
        {
            a7.a(this, void_);
        } else if (p) {
            void_ = a7.if_(this, void_);
        } else {
            a7.do_(this, void_);
        }
    }

    public void a(final ObjectOutputStream out) throws IOException {
        // Version byte 1 appends the flag after the inherited data; new__3 reads version 0 streams
        // with the flag off.
        out.writeByte(1); // version
        super.a(out);
        out.writeBoolean(p);
    }

    public void new__3(final ObjectInputStream in) throws IOException, ClassNotFoundException {
        switch (in.readByte()) {
            case 0:
                super.new__3(in);
                p = false;
                break;
            case 1:
                super.new__3(in);
                p = in.readBoolean();
                break;
            default:
                // Any other version byte is rejected.
                throw new y.g.i();
        }
    }
}
