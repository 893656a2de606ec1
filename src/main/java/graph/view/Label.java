package graph.view;

import app.layout.LabelPlacer;
import app.layout.NodeLabelLayout;
import app.path.LabelInfo;
import app.path.NodeBox;
import app.path.Point2;
import y.slotmap.Node;

/**
 * A label of a node. It is placed relative to its node realizer: centred on it, or where its
 * placer puts it for the current model parameter.
 */
public class Label extends AbstractLabel implements NodeLabelLayout, Cloneable {

    private AbstractNodeView owner;
    private LabelPlacer placer;
    private Object modelParameter;

    public Label() {
        super();
        // Starts with an empty text rather than null.
        setText("");
    }

    public Label(String text) {
        super();
        setText(text);
    }

    public void setOwner(AbstractNodeView owner) {
        this.owner = owner;
        invalidate();
    }

    public AbstractNodeView getOwner() {
        return owner;
    }

    public Node getNode() {
        return owner == null ? null : owner.getNode();
    }

    public LabelPlacer getLabelModel() {
        return placer;
    }

    public void setLabelModel(LabelPlacer placer) {
        this.placer = placer;
        invalidate();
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

    /** The location follows the node, so it is computed anew on every read. */
    public boolean isLocationDirty() {
        // Dirty whenever the label has an owner, so every read recomputes it; a label with no
        // owner keeps its last location.
        return owner != null;
    }

    public void calculateLocation() {
        if (owner == null) {
            return;
        }
        // The placer is used only when both it and a parameter are set; otherwise the label is
        // centred, so a 40x10 label on a node centred at (100, 50) lands at (80, 45).
        if (placer != null && modelParameter != null) {
            Point2 p = placer.placeLabel(new NodeBox(getWidth(), getHeight()), owner, modelParameter);
            setLocation(p.getXCoord(), p.getYCoord());
        } else {
            setLocation(owner.getCenterX() - getWidth() / 2, owner.getCenterY() - getHeight() / 2);
        }
    }

    public LabelInfo getBox() {
        return new LabelInfo(getX(), getY(), getWidth(), getHeight());
    }

    public void setText(String text) {
        // The old text is read before the change so that the event can carry both values.
        String old = getText();
        super.setText(text);
        Node n = getNode();
        // The event fires only for a label on a node of a Graph2D, and only when the text really
        // changes; setting the same text again fires nothing.
        if (n != null && n.getGraph() instanceof Graph2D && (old == null || !old.equals(getText()))) {
            ((Graph2D) n.getGraph()).fireGraph2DEvent(this, "text", old, getText());
        }
    }

    /** Remeasures the label. */
    public void refresh() {
        invalidate();
    }

    public Object clone() {
        // The copy gets no owner and must be attached with setOwner before its location is
        // computed.
        Label l = new Label();
        l.adoptValues(this);
        l.placer = placer;
        l.modelParameter = modelParameter;
        l.distance = distance;
        l.autoSizePolicy = autoSizePolicy;
        return l;
    }

    // ---- node label graphics of the graph file formats: the distance to the node border, and
    // what the label's size follows (0 its content, 1 the node width, 2 the node height)

    private byte distance = 4;
    private byte autoSizePolicy;

    public byte getDistance() {
        return distance;
    }

    public void setDistance(byte distance) {
        this.distance = distance;
    }

    public byte getAutoSizePolicy() {
        return autoSizePolicy;
    }

    public void setAutoSizePolicy(byte autoSizePolicy) {
        this.autoSizePolicy = autoSizePolicy;
    }
}
