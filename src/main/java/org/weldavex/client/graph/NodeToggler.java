package org.weldavex.client.graph;

import y.a.x;
import graph.view.f;
import graph.view.hierarchy.a_2;

/**
 * Passes each node to the view on the before, children and skip events; other events do nothing.
 */
public class NodeToggler extends NoOpVisitor
{
	public boolean visitNodeBefore(f view, a_2 manager, x node) {
		return toggleNode(view, node);
	}

	public boolean visitNodeChildren(f view, a_2 manager, x node) {
		return toggleNode(view, node);
	}

	public boolean visitNodeSkip(f view, a_2 manager, x node) {
		return toggleNode(view, node);
	}
	
	private boolean toggleNode(f view, x node) {
		view.if_(node);
		return true;
	}
}
