package graph.view;

import app.layout.EdgeLabelItem;
import app.layout.LabelModel;
import app.layout.SideLabelModel;
import app.path.LabelInfo;
import app.path.NodeBox;
import app.path.Point2;
import y.slotmap.Edge;

/**
 * A label of an edge, placed along the edge path by its label model; by default in the middle
 * of the path's first segment.
 */
public class EdgeLabel extends AbstractLabel implements EdgeLabelItem, Cloneable {

    private EdgeRealizer realizer;
    private LabelModel labelModel = new SideLabelModel(SideLabelModel.MODE_DEFAULT);
    /**
     * setLabelModel keeps this parameter, so a new model gets the old model's parameter unless
     * setValue follows.
     */
    private Object modelParameter = labelModel.createDefaultParameter();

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

    /**
     * The location follows the edge path, so it is computed anew on every read; but not while
     * the label is of kind 4, where it stays where it is put, as when LabelMoveMode drags it.
     */
    public boolean isLocationDirty() {
        // A label without a realizer, or whose realizer has no edge, is never recomputed.
        return realizer != null && realizer.getEdge() != null && getModel() != 4;
    }

    /**
     * Places the label where its model puts it for the current model parameter.
     */
    public void calculateLocation() {
        // A detached label keeps its current location.
        if (realizer == null || realizer.getEdge() == null) {
            return;
        }
        Point2 p = labelModel.getLabelPosition(new NodeBox(getWidth(), getHeight()), realizer,
            realizer.getSourceRealizer(), realizer.getTargetRealizer(), modelParameter);
        setLocation(p.getXCoord(), p.getYCoord());
    }

    public LabelInfo getBox() {
        return new LabelInfo(getX(), getY(), getWidth(), getHeight());
    }

    /**
     * The model and parameter objects are shared with this label, not copied. The clone starts
     * from new EdgeLabel(), so it has no realizer of its own.
     */
    public Object clone() {
        EdgeLabel l = new EdgeLabel();
        l.adoptValues(this);
        l.labelModel = labelModel;
        l.modelParameter = modelParameter;
        return l;
    }
}
