package app.layout;

/**
 * Edge label placement data: a label model and a position flag.
 *
 *
 */
public class LabelLayoutInput extends LayoutDataHolder implements EdgeLabelItem
{

    private LabelModel placementStrategy;
    private byte position;

    public LabelLayoutInput()
    {
        position =          PositionFlags.NONE;
    }


    /**
     * Returns the label placement strategy set for the label, or <code>null</code> if none has been set.
     *
     */
    public LabelModel getLabelModel()
    {
        return placementStrategy;
    }


    /**
     * Specifies the label placement strategy to be used for placing the label.
     *
     */
    public void setPlacementStrategy(LabelModel placementStrategy)
    {
        this.placementStrategy = placementStrategy;
    }



    /**
     * Sets the position of the label.
     * The <code>position</code> is set by specifying the corresponding flag defined in interface
     * {@link app.layout.PositionFlags}.
     *
     */
    public void setPosition(byte position)
    {
        this.position = position;
    }


    /**
     * Returns the position flag set via {@link #setPosition(byte)}.
     *
     */
    public byte getPosition()
    {
        return position;
    }


}
