/*
 * Sets the group realizer's automatic bounds flag to one fixed value for each grouped node, on the
 * node's After callback. Other nodes are left untouched, and the callback always answers true.
 */
package org.weldavex.client.graph;

import y.slotmap.Node;
import graph.view.Graph2D;
import graph.view.hierarchy.HierarchyManager;
import graph.view.hierarchy.GroupNodeRealizer;

public class AutoBoundsSetter extends NoOpVisitor
{
	private boolean autoBounds;

	public AutoBoundsSetter(boolean autoBounds) {
		this.autoBounds = autoBounds;
	}

	public boolean visitNodeAfter(Graph2D view, HierarchyManager manager, Node node) {
		return applyAutoBounds(view, manager, node);
	}

	private boolean applyAutoBounds(Graph2D view, HierarchyManager manager, Node node) {
		if (!manager.isGrouped(node))
			return true;
		// The cast relies on grouped nodes carrying a GroupNodeRealizer.
		GroupNodeRealizer groupNodeView = (GroupNodeRealizer)view.getRealizer(node);
		groupNodeView.setAutoBoundsEnabled(autoBounds);
		return true;
	}
}
