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
	protected SubtreeShape getSubtreeShape(Node node) {
		// primaryMap is only set by createEdgeLayout, so this must not be called before it.
		return (SubtreeShape)primaryMap.getObject(node);
	}
	
	/**
	 * Returns the NodeLayout stored for the node in the secondary map.
	 * 
	 * @param node
	 * @return the NodeLayout of the node
	 */
	protected SubtreeShape getSecondaryInfo(Node node) {
		return (SubtreeShape)secondaryMap.getObject(node);
	}


    protected LayoutGraphAdapter layoutGraph;

	public void routeEdge(Node ownNode, Bends destBends) {
		// ownNode.getGraph() must be a LayoutGraphAdapter, or the cast fails.
		this.layoutGraph = (LayoutGraphAdapter) ownNode.getGraph();
		try {
			for (Edge e = ownNode.firstOutEdge(); e != null; e = e.nextOutEdge()) {
				Node target = e.target();
				byte value = getPortMode(target);
								
				destBends.setInt(target, value);
			}
		} finally {
			// Cleared even when computeValue throws, so layoutGraph is only usable while routeEdge
			// runs.
			this.layoutGraph = null;
		}
	}
	
	protected abstract byte getPortMode(Node target);

	/**
	 * Computes the layout information of the node for the given level.
	 * 
	 * @param node
	 * @see #getPortMode(Node)
	 * @see SubtreeShape
	 */
    protected abstract SubtreeShape layoutSubtree(Node node, byte level);

    public SubtreeShape createEdgeLayout(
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
        SubtreeShape nl = layoutSubtree(source, level);
        return nl;
    }

    /**
     * Returns the shape of the node alone, its connector at the node's center.
     */
    protected SubtreeShape createShape(Node node) {
        return new SubtreeShape(layoutGraph, node);
    }
}
