package layout.hierarchic.sequencing;

import y.base.NodeList2;
import y.base.NodeMap;
import y.layout.LayoutGraph;

public interface RouteProvider {
    /**
     * Builds an array of node lists from the graph; what the node map and the int routes mean is
     * up to the implementation.
     */
    public abstract NodeList2[] computeRoutes(LayoutGraph graph, NodeMap nodeRoutes, int routes);
}
