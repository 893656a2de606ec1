package org.weldavex.client.graph;

import y.a.x;
import graph.view.f;
import graph.view.hierarchy.a_2;

/**
 * Visitor that, for each node visit, passes the node to the view and then to the hierarchy
 * manager; it never stops the traversal.
 */
public class NodeHider extends AbstractVisitor
{
	@Override
	protected boolean visitNodeHook(f view, a_2 manager, x node) {
		return hideNode(view, manager, node);
	}
	
	private boolean hideNode(f view, a_2 manager, x node) {
		view.do_(node);
		manager.byte__3(node);
		return true;
	}
}
