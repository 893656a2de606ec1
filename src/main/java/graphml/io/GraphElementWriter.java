package graphml.io;

import java.io.IOException;

import graph.view.hierarchy.HierarchyManager;
import y.slotmap.Node;

/**
 * Writes a node with the node writer and then its place in the hierarchy: a group node is marked
 * with isGroup, a node inside a group names the group's id with gid, and the graph inside a folder
 * node is written nested in a graph scope by a graph writer of the factory.
 */
public class GraphElementWriter implements ItemWriter
{
	private ItemWriter nodeWriter;
	private ElementMapping mapping;
	private WriterFactory factory;

	public GraphElementWriter(ItemWriter nodeWriter, ElementMapping mapping, WriterFactory factory)
	{
		this.nodeWriter = nodeWriter;
		this.mapping = mapping;
		this.factory = factory;
	}

	public void write(Object item, XmlWriter writer) throws IOException
	{
		Node node = (Node) item;
		nodeWriter.write(node, writer);
		HierarchyManager manager = HierarchyManager.findManager(node.getGraph());
		// Without a hierarchy manager, only the node writer's output is written.
		if (manager == null)
		{
			return;
		}
		if (manager.isGrouped(node))
		{
			writer.writeAttribute("isGroup", true);
		}
		Node parent = manager.getParentNode(node);
		// gid is written only when the parent node lies in the same graph as this node.
		if (parent != null && parent.getGraph() == node.getGraph())
		{
			writer.writeAttribute("gid", parent.index());
		}
		if (manager.hasSubgraph(node))
		{
			writer.beginScope("graph");
			// A graph writer is requested from the factory for each node with a subgraph, using
			// the same mapping.
			factory.createGraphWriter(mapping).write(manager.getGroupGraph(node), writer);
			writer.endScope();
		}
	}
}
