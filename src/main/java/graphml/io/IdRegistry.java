package graphml.io;

import graph.view.hierarchy.HierarchyManager;
import y.slotmap.Edge;

/**
 * Knows which edges get their id from the hierarchy writer: the inter-edges that the graph's
 * hierarchy manager registered.
 */
public class IdRegistry
{
	public boolean hasHierarchyId(Edge edge)
	{
		HierarchyManager manager = HierarchyManager.findManager(edge.getGraph());
		// Without a hierarchy manager no edge counts as registered, so every edge gets its index
		// as its id.
		return manager != null && manager.isRegisteredEdge(edge);
	}
}
