package org.weldavex.client.graph;

import org.weldavex.client.GraphUtil;

import y.a.x;
import graph.view.a5;
import graph.view.ac;
import graph.view.f;
import graph.view.hierarchy.a_2;

/**
 * Sets each node's label to its display name, line-broken, after its subtree has been visited.
 */
public class DisplayNameLabeler extends NoOpVisitor
{
	public boolean visitNodeAfter(f view, a_2 manager, x node) {
		return labelNode(view, node);
	}

	private boolean labelNode(f view, x node) {
		a5 nodeView = view.m(node);
		ac nodeLabel = nodeView.f();
		String newName = GraphUtil.getDisplayName(view, node);
		GraphUtil.lineBreakLabel(view, node, nodeLabel, nodeView, newName);
		return true;
	}
}
