package layout.tree;

import app.layout.LayoutGraphAdapter;
import y.slotmap.Node;

/**
 * Instances of this interface place the ports of the edges at a node.
 */
public interface PortPlacer {
    
    /**
     * Places the ports of the edges at the given node.
     * 
     * @param graph
     * @param node the node site where the port is placed
     */
    void placePorts(LayoutGraphAdapter graph, Node node);
}
