package org.weldavex.client.graph;

import org.weldavex.client.GraphUtil;

import y.a.x;
import graph.view.f;
import graph.view.hierarchy.a_2;

/**
 * Gives every visited node a new LID, replacing any it already had.
 */
public class LidAssigner extends AbstractVisitor
{
	protected boolean visitNodeHook(f view, a_2 manager, x node) {
		return assignLid(view, manager, node);
	}
	
	private boolean assignLid(f view, a_2 manager, x node) {
		GraphUtil.setLID(view, node, GraphUtil.getNewLID());
		return true;
	}
}
