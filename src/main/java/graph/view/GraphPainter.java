package graph.view;

import java.awt.Graphics2D;

/**
 * Paint hook that draws additional content for a graph view.
 */
public interface GraphPainter {
    /**
     * Called with the view being painted, for content drawn over the graph.
     */
    public void paintForeground(Graphics2D g, Graph2D v);

    public void paintBackground(Graphics2D g, Graph2D v);
}
