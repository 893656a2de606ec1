package app.layout;

/**
 * A {@link LayoutHolder} that also provides the model used to position its label.
 *
 * @see LayoutHolder
 */
public interface NodeLabelLayout extends LayoutHolder
{
    /**
     * Returns a model that specifies the positioning of a label.
     *
     */
    public LabelPlacer getLabelModel();
}
