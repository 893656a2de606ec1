package org.weldavex.client.graph;

import java.util.LinkedHashSet;

import org.weldavex.client.GraphUtil;

import y.a.i;
import y.a.x;
import graph.view.f;
import graph.view.hierarchy.a_2;

/**
 * Sorts edges that cross the group boundary by which endpoint lies inside anchorNode.
 */
public class EdgeCollector extends AbstractVisitor
{
	private x anchorNode;
	private LinkedHashSet edgesUnderGroup;
	private LinkedHashSet edgesToFirst;
	private LinkedHashSet edgesToSecond;

	public EdgeCollector(x anchorNode, LinkedHashSet edgesUnderGroup, LinkedHashSet edgesToFirst, LinkedHashSet edgesToSecond)
	{
		this.anchorNode = anchorNode;
		this.edgesUnderGroup = edgesUnderGroup;
		this.edgesToFirst = edgesToFirst;
		this.edgesToSecond = edgesToSecond;
	}

	@Override
	protected boolean visitNodeHook(f view, a_2 manager, x node) {
		return visitEdges(view, manager, node); //共通処理
	}

	@Override
	protected boolean visitEdgeHook(f view, a_2 manager, i edge) {
		collectEdge(view, manager, edge, anchorNode, edgesUnderGroup, edgesToFirst, edgesToSecond);
		return true;
	}
	
	/**
	 * Edges already in edgesUnderGroup, edges under the same group, and edges touching the anchor
	 * itself are ignored.
	 */
	private void collectEdge(f view, a_2 manager, i targetEdge, x targetNode
			, LinkedHashSet edgesUnderGroup, LinkedHashSet edgesToFirst, LinkedHashSet edgesToSecond)
	{
		if (edgesUnderGroup.contains(targetEdge))
			return;

		if (GraphUtil.isUnderSameGroup(view, manager, targetEdge, targetNode))
			return;

		x source = targetEdge.j();
		x target = targetEdge.h();
		if (targetNode == source || targetNode == target)
			return;
		// The source side is tested first, so an edge whose two ends both pass the test goes only
		// into edgesToFirst.
		if (manager.if__7(targetNode, source))
			edgesToFirst.add(targetEdge);
		else if (manager.if__7(targetNode, target))
			edgesToSecond.add(targetEdge);
	}
}
