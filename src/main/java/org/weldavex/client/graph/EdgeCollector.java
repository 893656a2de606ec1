/*
 * Sorts edges around an anchor node into two caller-owned sets, according to how the edge's ends
 * relate to the anchor in the hierarchy. Each visited node hands its unseen edges to collectEdge.
 * That method skips edges already in edgesUnderGroup, edges GraphUtil reports as being under the
 * same group as the anchor, and edges attached to the anchor itself.
 */
package org.weldavex.client.graph;

import java.util.LinkedHashSet;

import org.weldavex.client.GraphUtil;

import y.slotmap.Edge;
import y.slotmap.Node;
import graph.view.Graph2D;
import graph.view.hierarchy.HierarchyManager;

public class EdgeCollector extends AbstractVisitor
{
	private Node anchorNode;
	private LinkedHashSet edgesUnderGroup;
	private LinkedHashSet edgesToFirst;
	private LinkedHashSet edgesToSecond;

	public EdgeCollector(Node anchorNode, LinkedHashSet edgesUnderGroup, LinkedHashSet edgesToFirst, LinkedHashSet edgesToSecond)
	{
		this.anchorNode = anchorNode;
		this.edgesUnderGroup = edgesUnderGroup;
		this.edgesToFirst = edgesToFirst;
		this.edgesToSecond = edgesToSecond;
	}

	@Override
	protected boolean visitNodeHook(Graph2D view, HierarchyManager manager, Node node) {
		return visitEdges(view, manager, node); //共通処理
	}

	@Override
	protected boolean visitEdgeHook(Graph2D view, HierarchyManager manager, Edge edge) {
		collectEdge(view, manager, edge, anchorNode, edgesUnderGroup, edgesToFirst, edgesToSecond);
		return true;
	}
	
	private void collectEdge(Graph2D view, HierarchyManager manager, Edge targetEdge, Node targetNode
			, LinkedHashSet edgesUnderGroup, LinkedHashSet edgesToFirst, LinkedHashSet edgesToSecond)
	{
		// This visitor only reads edgesUnderGroup; the caller fills it, and it acts as an
		// exclusion list.
		if (edgesUnderGroup.contains(targetEdge))
			return;

		if (GraphUtil.isUnderSameGroup(view, manager, targetEdge, targetNode))
			return;

		Node source = targetEdge.source();
		Node target = targetEdge.target();
		if (targetNode == source || targetNode == target)
			return;
		// The source end is tested first. An edge where isAncestor holds for both ends lands only
		// in edgesToFirst, and an edge where it holds for neither end is dropped.
		if (manager.isAncestor(targetNode, source))
			edgesToFirst.add(targetEdge);
		else if (manager.isAncestor(targetNode, target))
			edgesToSecond.add(targetEdge);
	}
}
