package app.layout.orthogonal;

import java.util.ArrayList;
import y.slotmap.EdgeMap;
import y.slotmap.Graph2;
import y.slotmap.Node;

/**
* Interface of an edge router that computes a flow between
* two nodes of a graph.
*/
public interface EdgeRouter {

    /**
    * Computes the routes.
    * @param graph the graph in which the flow is computed.
    * @param start the source of the flow.
    * @param stop the target of the flow.
    * @param edgeWeights a map with the edge weights.
    * @param flow an EdgeMap that receives the flow of each edge.
    * @param maxIterations the amount of flow to send.
    * @param chains a List of chains.
    * @param chainGroups a List with groups of chains.
    * @param forwardEdge a map from an edge to an edge.
    * @param backEdge a map from an edge to an edge.
    * @return the cost of the computed flow.
    */
    public int route(Graph2 graph, Node start, Node stop,
                     EdgeMap edgeWeights, EdgeMap flow,
                     int maxIterations,
                     ArrayList chains, ArrayList chainGroups,
                     EdgeMap forwardEdge, EdgeMap backEdge);
}
