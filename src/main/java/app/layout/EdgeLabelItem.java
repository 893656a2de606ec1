package app.layout;

/**
 * A {@link LayoutHolder} for an edge label: the value is the model parameter, the box is the
 * label's bounds.
 *
 * @see NodeLabelLayout
 */
public interface EdgeLabelItem extends LayoutHolder
{
    /**
     * Returns the model that positions the label along its edge.
     */
    public LabelModel getLabelModel();

    /**
     * Returns the preferred position flag (see {@link PositionFlags}).
     */
    public byte getPosition();
}
