package graphml.io;

import java.util.HashMap;
import java.util.Map;

import graph.view.Graph2D;

/**
 * Handles a graph scope: its node and edge handlers create the nodes and edges in the graph and
 * enter them here by the ids read.
 */
public class GraphmlGraphBuilder extends ElementHandler
{
	/** The nodes read so far, by id. */
	public final Map graphData = new HashMap();
	/** The edges read so far, by id. */
	public final Map nodeData = new HashMap();
	protected Graph2D view;

	public GraphmlGraphBuilder(Graph2D view)
	{
		this.view = view;
	}

	public void reset()
	{
		super.reset();
		// The final maps are cleared rather than replaced, so ids from an earlier graph scope do
		// not carry into the next one.
		graphData.clear();
		nodeData.clear();
	}

	public Object getResult()
	{
		return view;
	}
}
