/*
 * Edge that carries an edge realizer and links it back via setEdge; copying into a Graph2D copies
 * the realizer, and removal invalidates it.
 */
package graph.view;

import y.slotmap.Edge;
import y.slotmap.Graph2;
import y.slotmap.Node;

class NodeDataHolder extends Edge
{
	EdgeRealizer labels;

	protected NodeDataHolder(Graph2D view, Node source, Edge sourcePrev,
		Node target, Edge targetPrev, int dummySource, int dummyTarget, EdgeRealizer labels)
	{
		super(view, source, sourcePrev, target, targetPrev, dummySource, dummyTarget);

		if (labels != null)
		{
			this.labels = labels;
			labels.setEdge(this);
		}
	}

	/**
	 * Returns the graph view that owns this edge.
	 */
	public Graph2D getView()
	{
		return (Graph2D) getGraph();
	}

	public Edge copyTo(Graph2 graph, Node s, Node t)
	{

		if (graph instanceof Graph2D)
		{
			// Copies pass null neighbour edges and zero for both int arguments.
			return new NodeDataHolder((Graph2D) graph, s, null, t, null, 0, 0, labels != null ? labels.copy() : null);
		}
		else
		{
			return super.copyTo(graph, s, t);
		}
	}

	protected void onRemoved()
	{
		// Base removal runs before the realizer is invalidated.
		super.onRemoved();

		if (labels != null)
		{
			labels.invalidate();
		}
	}
}
