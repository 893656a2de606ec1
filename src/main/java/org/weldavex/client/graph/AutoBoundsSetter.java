package org.weldavex.client.graph;

import y.a.x;
import graph.view.f;
import graph.view.hierarchy.a_2;
import graph.view.hierarchy.i;

/**
 * Turns automatic bounds on or off for group nodes once their subtree has been visited.
 */
public class AutoBoundsSetter extends NoOpVisitor
{
	private boolean autoBounds;

	public AutoBoundsSetter(boolean autoBounds) {
		this.autoBounds = autoBounds;
	}

	public boolean visitNodeAfter(f view, a_2 manager, x node) {
		return applyAutoBounds(view, manager, node);
	}

	private boolean applyAutoBounds(f view, a_2 manager, x node) {
		// Only nodes the manager accepts are cast to the group view type; other nodes are left
		// alone.
		if (!manager.d(node))
			return true;
		i groupNodeView = (i)view.m(node);
		groupNodeView.setAutoBoundsEnabled(autoBounds);
		return true;
	}
}
