package org.weldavex.client.graph;

import y.slotmap.Node;
import graph.view.Graph2D;
import graph.view.hierarchy.HierarchyManager;

/**
 * Visitor that, for each node visit, passes the node to the hierarchy manager (to the front),
 * and always continues.
 */
public class NodeRemover extends AbstractVisitor
{
	@Override
	protected boolean visitNodeHook(Graph2D view, HierarchyManager manager, Node node) {
		return removeNode(view, manager, node);
	}
	
	private boolean removeNode(Graph2D view, HierarchyManager manager, Node node) {
		manager.moveNodeForward(node);
		return true;
	}
}
