/*
 * Declares one operation that builds an array of node lists from a graph, a node map and an int.
 */
package layout.hierarchic.sequencing;

import y.slotmap.NodeList2;
import y.slotmap.NodeMap;
import app.layout.LayoutGraphAdapter;

public interface RouteProvider {
    public abstract NodeList2[] computeRoutes(LayoutGraphAdapter graph, NodeMap nodeRoutes, int routes);
}
