package graphml.io;

import java.io.IOException;

import app.graph.util.LibraryInfo;

/**
 * Writes the head of a file, the library version, and the graph scope with the content writer.
 */
public class GraphmlHeaderWriter implements ItemWriter
{
	private ItemWriter content;

	public void setContent(ItemWriter content)
	{
		this.content = content;
	}

	public void write(Object graph, XmlWriter writer) throws IOException
	{
		// Version is written at the top level, before the graph scope opens.
		writer.writeStringAttribute("Version", LibraryInfo.getVersion());
		writer.beginScope("graph");
		// content must be set before write. The graph scope wraps everything it writes.
		content.write(graph, writer);
		writer.endScope();
	}
}
