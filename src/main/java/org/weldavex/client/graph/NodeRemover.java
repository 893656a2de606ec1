package org.weldavex.client.graph;

import y.a.x;
import graph.view.f;
import graph.view.hierarchy.a_2;

/**
 * Visitor that, for each node visit, passes the node to the view and then to the hierarchy
 * manager, and always continues.
 */
public class NodeRemover extends AbstractVisitor
{
	@Override
	protected boolean visitNodeHook(f view, a_2 manager, x node) {
		return removeNode(view, manager, node);
	}
	
	private boolean removeNode(f view, a_2 manager, x node) {
		view.byte__3(node);
		manager.b(node);
		return true;
	}
}
