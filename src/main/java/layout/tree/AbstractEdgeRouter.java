package layout.tree;

import app.layout.LayoutGraphAdapter;
import y.slotmap.Bends;
import y.slotmap.DataMap;
import y.slotmap.Edge;
import y.slotmap.Node;

/**
 * Abstract base for {@link EdgeRouter} implementations.
 */

public abstract class AbstractEdgeRouter implements EdgeRouter, Cloneable {
	
	private DataMap primaryMap;
	private DataMap secondaryMap;
	
	/**
	 * Returns the NodeLayout stored for the node in the primary map.
	 * 
	 * @param node
	 * @return the NodeLayout of the node
	 */
	protected LayoutRecords.NodeLayout getPrimaryInfo(Node node) {
		// primaryMap is only set by createEdgeLayout, so this must not be called before it.
		return (LayoutRecords.NodeLayout)primaryMap.getObject(node);
	}
	
	/**
	 * Returns the NodeLayout stored for the node in the secondary map.
	 * 
	 * @param node
	 * @return the NodeLayout of the node
	 */
	protected LayoutRecords.NodeLayout getSecondaryInfo(Node node) {
		return (LayoutRecords.NodeLayout)secondaryMap.getObject(node);
	}


    protected LayoutGraphAdapter layoutGraph;

	public void routeEdge(Node ownNode, Bends destBends) {
		// ownNode.graph() must be a LayoutGraphAdapter, or the cast fails.
		this.layoutGraph = (LayoutGraphAdapter) ownNode.graph();
		try {
			for (Edge e = ownNode.firstOutEdge(); e != null; e = e.nextOutEdge()) {
				Node target = e.target();
				byte value = computeValue(target);
								
				destBends.setByte(target, value);
			}
		} finally {
			// Cleared even when computeValue throws, so layoutGraph is only usable while routeEdge
			// runs.
			this.layoutGraph = null;
		}
	}
	
	protected abstract byte computeValue(Node target);

	/**
	 * Computes the layout information of the node for the given level.
	 * 
	 * @param node
	 * @see #computeValue(Node)
	 * @see LayoutRecords.NodeLayout
	 */
    protected abstract LayoutRecords.NodeLayout computeInfo(Node node, byte level);

    public LayoutRecords.NodeLayout createEdgeLayout(
            DataMap secondaryMap,
            DataMap primaryMap,
            LayoutGraphAdapter graph,
            Node source, 
            byte level) {
        // The maps and graph are stored before computeInfo so that it can call getPrimaryInfo and
        // getSecondaryInfo. Note the parameter order: secondary comes before primary.
        this.primaryMap = primaryMap;
        this.secondaryMap = secondaryMap;
        this.layoutGraph = graph;
        LayoutRecords.NodeLayout nl = computeInfo(source, level);
        return nl;
    }
}
