package graphml.io;

import java.io.IOException;

import y.slotmap.EdgeCursor;
import y.slotmap.Graph2;
import y.slotmap.NodeCursor;

/**
 * Writes the nodes of a graph, each in a node scope, then its edges, each in an edge scope.
 */
public class GraphContentWriter implements ItemWriter
{
	private ItemWriter nodeWriter;
	private ItemWriter edgeWriter;

	public void setNodeWriter(ItemWriter nodeWriter)
	{
		this.nodeWriter = nodeWriter;
	}

	public void setEdgeWriter(ItemWriter edgeWriter)
	{
		this.edgeWriter = edgeWriter;
	}

	public void write(Object item, XmlWriter writer) throws IOException
	{
		Graph2 graph = (Graph2) item;
		// All node scopes come before any edge scope. Each writer must be set before write, or the
		// first node or edge throws NullPointerException.
		for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next())
		{
			writer.beginScope("node");
			nodeWriter.write(nc.node(), writer);
			writer.endScope();
		}
		for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next())
		{
			writer.beginScope("edge");
			edgeWriter.write(ec.edge(), writer);
			writer.endScope();
		}
	}
}
