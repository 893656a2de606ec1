package app.layout;

/**
 * Common interface for a node or label abstraction used during the layout process.
 */
public interface NodeGeometry {
    /**
     * X and Y are the top-left corner. Callers add half the width and half the height to reach the
     * center.
     */
    double getX();

    double getY();

    double getWidth();

    double getHeight();

    void setCenter(double x, double y);

    void setSize(double w, double h);
}
