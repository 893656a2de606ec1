/*
 * Callback receiving an edge, whether it is registered, and its source and target nodes.
 */
package graph.view.hierarchy;

import y.slotmap.Edge;
import y.slotmap.Node;

public interface NodePlacementListener {
    void visit(Edge edge, boolean registered, Node source, Node target);

}
