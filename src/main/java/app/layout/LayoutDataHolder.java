package app.layout;

import app.path.LabelInfo;

/**
 * Holds a rectangle and arbitrary user data.
 */
public class LayoutDataHolder implements LayoutHolder
{
    /**
     * Nothing is set at construction, so both getters return null until their setters are called.
     */
    private LabelInfo bounds;
    private Object userData;

    /**
     * Returns the stored rectangle.
     */
    public LabelInfo getLabelInfo()
    {
        return bounds;
    }

    /**
     * Sets the stored rectangle.
     */
    public void setBounds(LabelInfo bounds)
    {
        this.bounds = bounds;
    }

    /**
     * Returns the wrapped data.
     */
    public Object getValue()
    {
        return userData;
    }

    /**
     * Sets the wrapped data.
     */
    public void setValue(Object v)
    {
        userData = v;
    }
}
