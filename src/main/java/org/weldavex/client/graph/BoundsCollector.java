package org.weldavex.client.graph;

import java.awt.geom.Rectangle2D;

import y.slotmap.Node;
import graph.view.Graph2D;
import graph.view.hierarchy.HierarchyManager;

/**
 * Grows the given rectangle over the bounds (with labels) of every visited node.
 */
public class BoundsCollector extends AbstractVisitor
{
	private Rectangle2D bounds;

	public BoundsCollector(Rectangle2D bounds) {
		this.bounds = bounds;
	}

	protected boolean visitNodeHook(Graph2D view, HierarchyManager manager, Node node) {
		// The caller's rectangle is grown in place and read from after the traversal.
		view.getRealizer(node).unionBounds(bounds);
		return true;
	}
}
