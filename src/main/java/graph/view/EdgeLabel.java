package graph.view;

import java.awt.geom.PathIterator;

import app.layout.EdgeLabelItem;
import app.layout.LabelModel;
import app.path.LabelInfo;
import y.slotmap.Edge;

/**
 * A label of an edge, centred on the middle of the edge path.
 */
public class EdgeLabel extends AbstractLabel implements EdgeLabelItem, Cloneable {

    private EdgeRealizer realizer;
    private LabelModel labelModel;
    private Object modelParameter;

    public EdgeLabel() {
        super();
        setText("");
    }

    public EdgeLabel(String text) {
        super();
        setText(text);
    }

    public void setRealizer(EdgeRealizer realizer) {
        this.realizer = realizer;
        invalidate();
    }

    public EdgeRealizer getOwner() {
        return realizer;
    }

    public Edge getEdge() {
        return realizer == null ? null : realizer.getEdge();
    }

    public LabelModel getLabelModel() {
        return labelModel;
    }

    public void setLabelModel(LabelModel model) {
        this.labelModel = model;
        invalidateLocation();
    }

    public void setValue(Object parameter) {
        this.modelParameter = parameter;
        invalidateLocation();
    }

    public Object getValue() {
        return modelParameter;
    }

    public LabelInfo getLabelInfo() {
        return getBox();
    }

    /** The location follows the edge path, so it is computed anew on every read. */
    public boolean isLocationDirty() {
        return realizer != null && realizer.getEdge() != null;
    }

    /**
     * Centres the label on the point halfway along the edge path.
     */
    public void calculateLocation() {
        if (realizer == null || realizer.getEdge() == null) {
            return;
        }
        PathIterator it = realizer.getPath().getPathIterator(null, 1.0);
        double[] c = new double[6];
        java.util.ArrayList pts = new java.util.ArrayList();
        double total = 0, lx = 0, ly = 0;
        for (; !it.isDone(); it.next()) {
            it.currentSegment(c);
            if (!pts.isEmpty()) {
                total += Math.sqrt((c[0] - lx) * (c[0] - lx) + (c[1] - ly) * (c[1] - ly));
            }
            pts.add(new double[] {c[0], c[1]});
            lx = c[0];
            ly = c[1];
        }
        if (pts.isEmpty()) {
            return;
        }
        double half = total / 2, mx = ((double[]) pts.get(0))[0], my = ((double[]) pts.get(0))[1];
        for (int i = 1; i < pts.size(); i++) {
            double[] a = (double[]) pts.get(i - 1), b = (double[]) pts.get(i);
            double d = Math.sqrt((b[0] - a[0]) * (b[0] - a[0]) + (b[1] - a[1]) * (b[1] - a[1]));
            if (d >= half && d > 0) {
                mx = a[0] + (b[0] - a[0]) * half / d;
                my = a[1] + (b[1] - a[1]) * half / d;
                break;
            }
            half -= d;
            mx = b[0];
            my = b[1];
        }
        setLocation(mx - getWidth() / 2, my - getHeight() / 2);
    }

    public LabelInfo getBox() {
        return new LabelInfo(getX(), getY(), getWidth(), getHeight());
    }

    public Object clone() {
        EdgeLabel l = new EdgeLabel();
        l.adoptValues(this);
        l.labelModel = labelModel;
        l.modelParameter = modelParameter;
        return l;
    }
}
