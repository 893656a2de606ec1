package layout.hierarchic.sequencing;

import y.slotmap.EdgeList;
import y.slotmap.Graph2;
import y.slotmap.Edge;
import y.slotmap.NodeMap;
import y.slotmap.EdgeCursor;

/**
 * Class that reverses the edges of a graph that point from a higher
 * to a lower layer, and restores them again.
 */
public class EdgeReverser
{
	/**
	 * Reverses the edges whose source lies in a higher layer than
	 * their target.
	 * 
	 * @return the list of all reversed edges
	 */
	public static EdgeList reverseBackEdges(Graph2 graph, NodeMap layer)
	{
		EdgeList reversedEdges = new EdgeList();
		EdgeCursor ec = graph.edges();

		for (; ec.ok(); ec.next())
		{
			Edge e = ec.edge();

			/* The edge points from a higher to a lower layer. */
			if (layer.getInt(e.source()) > layer.getInt(e.target()))
			{
				graph.reverseEdge(e);
				reversedEdges.addFirst(e);
			}
		}
		return reversedEdges;
	}

	/**
	 * Restores edges that have been reversed before.
	 */
	public void restoreEdges(Graph2 graph, EdgeList edges)
	{
		EdgeCursor ec;
		for (ec = edges.edges(); ec.ok(); ec.next())
		{
			// Reversing again restores the original direction, so every edge must be passed
			// exactly once.
			graph.reverseEdge(ec.edge());
		}
	}

}
