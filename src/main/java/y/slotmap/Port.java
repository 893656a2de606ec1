package y.slotmap;

/**
 * Factory interface for creating Graph2, Node and Edge objects from source graph, node and edge
 * objects.
 */
public interface Port {
	Graph2 createGraph(Object graph);

	Node createNode(Graph2 graph,
		Object node);

	/**
	 * The ends come as Nodes already made; only the edge is given as a source object.
	 */
	Edge createEdge(Graph2 graph,
		Node source,
		Node target,
		Object edge);
}
