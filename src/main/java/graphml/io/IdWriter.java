package graphml.io;

import java.io.IOException;

import y.slotmap.Edge;

/**
 * Writes the id of an edge that the hierarchy writer has not given one, then hands the edge on.
 */
public class IdWriter implements ItemWriter
{
	private IdRegistry registry;
	private ItemWriter next;

	public IdWriter(IdRegistry registry, ItemWriter next)
	{
		this.registry = registry;
		this.next = next;
	}

	public void write(Object item, XmlWriter writer) throws IOException
	{
		Edge edge = (Edge) item;
		if (!registry.hasHierarchyId(edge))
		{
			// The id is the edge index, so ids follow the graph's edge numbering.
			writer.writeAttribute("id", edge.index());
		}
		// next runs for every edge, whether or not an id was written here.
		next.write(edge, writer);
	}
}
