package graph.view;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/** 
 * Poly-line edge realizer that supports inserting, moving and removing bends.
 */
public
class PolyLineEdgeRealizer
    extends
        EdgeRealizer
{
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
    }

    public EdgeRealizer copyInto (final EdgeRealizer fp)
    {
        return new PolyLineEdgeRealizer (fp);
    }

    public Bend insertBend(double x, double y, Bend pred, int beforeOrAfter) {
        Bend bend = new Bend(this, x, y);
        moveBend(bend, pred, beforeOrAfter);
        return bend;
    }

    public void moveBend(Bend bend, Bend pred, int beforeOrAfter) {
        // 0 (AFTER) inserts after pred and any other value (BEFORE) inserts before it; with a
        // non-empty list, pred being the last bend uses the list tail directly.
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
        invalidate();
    }

    public Bend cloneBend(final Bend bend) {
        return new Bend(this, bend.getX(), bend.getY());
    }

    /** Creates a bend at (x, y) on the segment hit there, or at the end of the path. */
    public Bend newBend(double x, double y) {
        // The hit index is 1-based: 1 is the segment from the source point to the first bend, so
        // the new bend goes before bend i-1.
        final int i = getEdge() == null ? 0 : getSegmentIndexAt(x, y);
        if (i > 0 && i <= getBendCount()) {
            Bend b = (Bend)bends.elementAt(i-1);
            return insertBend(x, y, b, 1);
        } else {
            // Index 0 (no segment hit) and the last segment append the bend.
            return super.addBend(x, y);
        }
    }


    public Bend removeBend(Bend bend) {
        bends.remove(bend);
        invalidate();
        return bend;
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
                final double yp = getSourcePort().getAbsoluteY(pv) - 10 - pv.getHeight();
                super.addBend(xp, yp);
                specialLayout = true;
            } else if (getBendCount() == 1)
            {
                specialLayout = true;
            }
        }

        // The special layout takes precedence over smoothing.
        if (specialLayout)
        {
            PathSmoother.buildArcPath(this, path);
        } else if (isSmoothed()) {
            path = PathSmoother.buildSmoothPath(this, path);
        } else {
            PathSmoother.buildPath(this, path);
        }
    }

    public void write(final ObjectOutputStream out) throws IOException {
        // Version byte 1 appends the smoothing flag after the inherited data; read takes version 0
        // streams with the flag off.
        out.writeByte(1); // version
        super.write(out);
        out.writeBoolean(isSmoothed());
    }

    public void read(final ObjectInputStream in) throws IOException, ClassNotFoundException {
        switch (in.readByte()) {
            case 0:
                super.read(in);
                setSmoothed(false);
                break;
            case 1:
                super.read(in);
                setSmoothed(in.readBoolean());
                break;
            default:
                // Any other version byte is rejected.
                throw new GraphException();
        }
    }
}
