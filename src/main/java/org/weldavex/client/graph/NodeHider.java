package org.weldavex.client.graph;

import y.slotmap.Node;
import graph.view.Graph2D;
import graph.view.hierarchy.HierarchyManager;

/**
 * Visitor that, for each node visit, passes the node to the hierarchy manager (to the back);
 * it never stops the traversal.
 */
public class NodeHider extends AbstractVisitor
{
	@Override
	protected boolean visitNodeHook(Graph2D view, HierarchyManager manager, Node node) {
		return hideNode(view, manager, node);
	}
	
	private boolean hideNode(Graph2D view, HierarchyManager manager, Node node) {
		manager.moveNodeBackward(node);
		return true;
	}
}
