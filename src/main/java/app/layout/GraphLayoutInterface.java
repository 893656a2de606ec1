package app.layout;

import java.awt.Rectangle;

/**
 * The layout of a graph: node boxes, edge paths and labels, looked up by the graph's own node and
 * edge objects.
 */
public interface GraphLayoutInterface {
    public NodeGeometry nodeLayoutOf(Object node);

    public PathLayoutData edgePathOf(Object edge);

    /**
     * A node or edge may carry several labels, hence the arrays.
     */
    public NodeLabelLayout[] nodeLabelsOf(Object node);

    public EdgeLabelItem[] edgeLabelsOf(Object edge);

    public Rectangle getBoundingBox();
}
