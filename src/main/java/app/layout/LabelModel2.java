package app.layout;

import app.path.NodeBox;
import app.path.Point2;

/**
 * Subclass of BendBase that only passes its arguments on.
 */
public class LabelModel2 extends BendBase {

    /**
     * Creates an instance according to the specifications.
     */
    public LabelModel2(final Point2 role, final NodeBox node,
            final Object owner, final EdgeLabelItem label) {
        // Both constructors pass every argument unchanged to BendBase.
        super(role, node, owner, label);
    }

    /**
     * Creates an instance according to the specifications.
     */
    public LabelModel2(final Point2 role, final NodeBox node,
            final Object owner, final EdgeLabelItem label,
            final boolean leftAttached) {
        // leftAttached is passed through exactly as given.
        super(role, node, owner, label, leftAttached);
    }
}
