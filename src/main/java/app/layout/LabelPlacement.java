package app.layout;

import app.path.LabelInfo;

/**
 * Size, location and placement of a label, as stored by PlacementLayouter.
 *
 * @see PlacementLayouter
 */
public class LabelPlacement implements LabelLayoutKeys {
    private double x, y, width, height;
    private byte placement;

    /**
     * Creates a new instance of this class.
     */
    public LabelPlacement(double width, double height) {
        // A placement of 0 is the one shown as PLACE_ANYWHERE.
        this(width, height, (byte) 0);
    }

    /**
     * Creates a new instance of this class.
     */
    public LabelPlacement(double width, double height, byte placement) {
        setSize(width, height);
        setPlacement(placement);
    }

    /**
     * Sets location and size from the given rectangle.
     */
    public void setBounds(LabelInfo bounds) {
        x = bounds.getX();
        y = bounds.getY();
        width = bounds.getWidth();
        height = bounds.getHeight();
    }

    /**
     * Returns location and size as a new rectangle.
     */
    public LabelInfo getBounds() {
        // A new rectangle is built on each call, so changing the result does not change this
        // object.
        return new LabelInfo(x, y, width, height);
    }

    public void setSize(double width, double height) {
        this.width = width;
        this.height = height;
    }

    public double getWidth() {
        return this.width;
    }

    public double getHeight() {
        return this.height;
    }

    public void setLocation(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return this.x;
    }

    public double getY() {
        return this.y;
    }

    public void setPlacement(byte placement) {
        this.placement = placement;
    }

    public byte getPlacement() {
        return this.placement;
    }

    /**
     * Converts this object to a string for debugging purposes.
     */
    public String toString() {
        // The output is intended for debugging and has no fixed format.
        return new StringBuffer().append(getBounds().toString()).append(" ").append(placementName()).toString();
    }

    /**
     * Converts the placement value to a readable string for debugging purposes.
     */
    private String placementName() {
        switch (placement) {
        case 0:
            return "PLACE_ANYWHERE";

        case 1:
            return "PLACE_AT_SOURCE";

        case 2:
            return "PLACE_AT_TARGET";

        case 4:
            return "PLACE_AT_CENTER";

        // Values not listed here, 3 among them, are shown with their number rather than rejected.
        default:
            return new StringBuffer().append("ILLEGAL_PLACEMENT: ").append(placement).toString();
        }
    }
}
