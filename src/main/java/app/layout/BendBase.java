package app.layout;

import app.graph.util.Log;
import app.path.Boundable;
import app.path.LabelInfo;
import app.path.NodeBox;
import app.path.Point2;

/**
 * A place a label may take: its box at a location, the model parameter that gives this place,
 * and the label it is for. Internal candidates lie inside the owner's node or on its edge. A labeler
 * flags the candidates that overlap nodes or edges, and the one it takes is marked selected.
 */
public class BendBase implements Boundable {
    private final Point2 location;
    private final NodeBox size;
    private final Object parameter;
    private final LayoutHolder owner;
    private final boolean internal;
    private int nodeOverlap;
    private int edgeOverlap;

    public BendBase(Point2 location, NodeBox size, Object parameter, LayoutHolder owner) {
        this(location, size, parameter, owner, false);
    }

    public BendBase(Point2 location, NodeBox size, Object parameter, LayoutHolder owner,
            boolean internal) {
        this.location = location;
        this.size = size;
        this.parameter = parameter;
        this.owner = owner;
        this.internal = internal;
    }

    /**
     * Coordinates are those of the upper left corner.
     */
    public double getX() {
        return location.getXCoord();
    }

    public double getY() {
        return location.getYCoord();
    }

    public double getWidth() {
        return size.getWidth();
    }

    public double getHeight() {
        return size.getHeight();
    }

    /** The upper left corner. */
    public Point2 getPosition() {
        return location;
    }

    public LabelInfo getLabelInfo() {
        // Builds a new box on each call from the location and size.
        return new LabelInfo(location, size);
    }

    public Object getParameter() {
        return parameter;
    }

    public LayoutHolder getOwner() {
        return owner;
    }

    public boolean isInternal() {
        return internal;
    }

    public LabelInfo getBounds() {
        // Gives the same box as getLabelInfo.
        return getLabelInfo();
    }

    public int getNodeOverlap() {
        return nodeOverlap;
    }

    public void setNodeOverlap(int overlap) {
        nodeOverlap = overlap;
    }

    public int getEdgeOverlap() {
        return edgeOverlap;
    }

    public void setEdgeOverlap(int overlap) {
        edgeOverlap = overlap;
    }

    /** The node and edge overlaps together. */
    public int getOverlap() {
        // Both counts start at 0 and are set only by the labeler.
        return nodeOverlap + edgeOverlap;
    }

    /** Takes this candidate: its parameter becomes the label's model parameter. */
    public void markSelected() {
        // Only writes the parameter to the owner. The overlap counts, and the other candidates of
        // the same label, stay as they are.
        owner.setValue(parameter);
    }

    /** Debugging aid: prints the candidate's box. */
    public void show() {
        // Printed with "BendBase" at its head.
        Log.info(this, getLabelInfo());
    }
}
