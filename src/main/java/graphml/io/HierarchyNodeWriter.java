/*
 * Writes an edge's id and, for edges that the graph's HierarchyManager has registered, records the
 * source id, target id and edge index in the shared ElementMapping before passing the edge on.
 */
package graphml.io;

import java.io.IOException;

import y.slotmap.Edge;
import y.slotmap.Node;
import graph.view.Graph2D;
import graph.view.hierarchy.HierarchyManager;

public class HierarchyNodeWriter implements ItemWriter
{
	private ItemWriter next;
	private ElementMapping mapping;

	public HierarchyNodeWriter(ItemWriter next, ElementMapping mapping)
	{
		this.next = next;
		this.mapping = mapping;
	}

	public void write(Object node, XmlWriter writer) throws IOException
	{
		Edge edge = (Edge) node;
		Graph2D graph = (Graph2D) edge.getGraph();
		HierarchyManager manager = HierarchyManager.findManager(graph);

		// Without a manager, or for an unregistered edge, nothing is written or recorded here, but
		// the edge still reaches next.
		if ((manager != null) && manager.isRegisteredEdge(edge))
		{
			Node sn = manager.getEdgeSource(edge);
			Node tn = manager.getEdgeTarget(edge);
			String sourceId = mapping.getId(graph, sn, manager);
			String targetId = mapping.getId(graph, tn, manager);
			int edgeId = edge.index();
			TypedAttribute attr = new TypedAttribute(sourceId, targetId, edgeId);
			writer.writeAttribute("id", edgeId);
			mapping.getEntries().add(attr);
		}

		if (next != null)
		{
			next.write(node, writer);
		}
	}
}
