package app.layout;

import app.path.LabelInfo;
import app.path.NodeBox;
import app.path.Point2;

/**
 * A place a label may take: its box at a location, the model parameter that gives this place,
 * and the label it is for. Internal candidates lie inside the owner's node or on its edge.
 */
public class BendBase {
    private final Point2 location;
    private final NodeBox size;
    private final Object parameter;
    private final LayoutHolder owner;
    private final boolean internal;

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
}
