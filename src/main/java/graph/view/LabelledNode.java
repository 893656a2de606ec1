/*
 * Node that carries a node view, linking the view back to itself; a copy into a Graph2D copies the
 * view, and toString prefers the label text.
 */
package graph.view;

import y.slotmap.Graph2;
import y.slotmap.Node;

class LabelledNode extends Node
{
	AbstractNodeView label;

	protected LabelledNode(Graph2D view, AbstractNodeView label)
	{
		super(view);

		if (label != null)
		{
			this.label = label;
			label.setNode(this);
		}
	}

	/**
	 * Returns the graph view that owns this node.
	 */
	public Graph2D getView()
	{
		return (Graph2D) getGraph();
	}

	public Node copyTo(Graph2 graph)
	{
		if (graph instanceof Graph2D)
		{
			return new LabelledNode((Graph2D) graph, (label != null) ? label.copy() : null);
		}
		else
		{
			return super.copyTo(graph);
		}
	}

	public String toString()
	{
		// Falls back to the base string when there is no view, no label, or empty text.
		if ((label != null) && (label.getLabelCount() > 0))
		{
			String text = label.getLabelText();

			if ((text != null) && (text.length() > 0))
			{
				return text;
			}
		}

		return super.toString();
	}
}
