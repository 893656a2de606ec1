/*
 * Writes a node as its id, its label text, an optional graphics scope and one LabelGraphics scope
 * per label, all read from the node's realizer in its Graph2D. The graphics and label parts go to
 * the two ItemWriters given at construction; either may be null to leave that part out.
 */
package graphml.io;

import java.io.IOException;

import y.slotmap.Node;
import graph.view.AbstractNodeView;
import graph.view.Graph2D;

public class NodeWriter implements ItemWriter
{
	private ItemWriter graphicsWriter;
	private ItemWriter labelWriter;

	public NodeWriter()
	{
		this(null, null);
	}

	public NodeWriter(ItemWriter graphicWriter, ItemWriter labelWriter)
	{
		this.graphicsWriter = graphicWriter;
		this.labelWriter = labelWriter;
	}

	public void write(Object node, XmlWriter writer) throws IOException
	{
		Node llNode = (Node) node;
		AbstractNodeView nodeView = ((Graph2D) llNode.getGraph()).getRealizer(llNode);

		writer.writeAttribute("id", llNode.index());
		writer.writeStringAttribute("label", nodeView.getLabelText());

		// The scope is opened and closed here, so graphicsWriter only writes attributes inside it.
		if (graphicsWriter != null)
		{
			writer.beginScope("graphics");
			graphicsWriter.write(nodeView, writer);
			writer.endScope();
		}

		if (labelWriter != null)
		{
			Object labelRealizer;

			// Each label gets its own scope, in label index order, matching the per-label maps
			// EdgeHandler-style readers collect.
			for (int i = 0; i < nodeView.getLabelCount(); i++)
			{
				writer.beginScope("LabelGraphics");
				labelRealizer = nodeView.getLabelAt(i);
				labelWriter.write(labelRealizer, writer);
				writer.endScope();
			}
		}
	}

	/**
	 * Gets the labelWriter.
	 * @return Returns a ItemWriter
	 */
	public ItemWriter getLabelWriter()
	{
		return labelWriter;
	}

	/**
	 * Sets the labelWriter.
	 * @param labelWriter The labelWriter to set
	 */
	public void setLabelWriter(ItemWriter labelWriter)
	{
		this.labelWriter = labelWriter;
	}

	/**
	 * Gets the graphicsWriter.
	 * @return Returns a ItemWriter
	 */
	public ItemWriter getGraphicsWriter()
	{
		return graphicsWriter;
	}

	/**
	 * Sets the graphicsWriter.
	 * @param graphicsWriter The graphicsWriter to set
	 */
	public void setGraphicsWriter(ItemWriter graphicsWriter)
	{
		this.graphicsWriter = graphicsWriter;
	}

}
