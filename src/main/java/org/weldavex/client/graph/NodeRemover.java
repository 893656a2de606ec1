package org.weldavex.client.graph;

import y.slotmap.Node;
import graph.view.Graph2D;
import graph.view.hierarchy.HierarchyManager;

/**
 * Visitor that, for each node visit, passes the node to the view and then to the hierarchy
 * manager, and always continues.
 */
public class NodeRemover extends AbstractVisitor
{
	@Override
	protected boolean visitNodeHook(Graph2D view, HierarchyManager manager, Node node) {
		return removeNode(view, manager, node);
	}
	
	private boolean removeNode(Graph2D view, HierarchyManager manager, Node node) {
		view.byte__3(node);
		manager.b(node);
		return true;
	}
}
