/*
 * On each node callback routed to the hook, gives the node a fresh LID from GraphUtil.getNewLID,
 * replacing any previous one. Edges and diagrams are not touched.
 */
package org.weldavex.client.graph;

import org.weldavex.client.GraphUtil;

import y.slotmap.Node;
import graph.view.Graph2D;
import graph.view.hierarchy.HierarchyManager;

public class LidAssigner extends AbstractVisitor
{
	protected boolean visitNodeHook(Graph2D view, HierarchyManager manager, Node node) {
		return assignLid(view, manager, node);
	}
	
	private boolean assignLid(Graph2D view, HierarchyManager manager, Node node) {
		GraphUtil.setLID(view, node, GraphUtil.getNewLID());
		return true;
	}
}
