/*
 * Shifts visited nodes, and the bends of their edges, by one fixed offset. Each node is moved with
 * moveBy, and each of its unseen edges then has every bend moved by the same amounts. The
 * inherited edge set keeps an edge shared by two nodes from being shifted twice.
 */
package org.weldavex.client.graph;

import y.slotmap.Edge;
import y.slotmap.Node;
import graph.view.BendCursor;
import graph.view.Graph2D;
import graph.view.hierarchy.HierarchyManager;

public class PositionApplier extends AbstractVisitor
{
	private double offsetX;
	private double offsetY;

	public PositionApplier(double offsetX, double offsetY){
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	@Override
	protected boolean visitNodeHook(Graph2D view, HierarchyManager manager, Node node) {
		return moveNode(view, manager, node);
	}

	@Override
	protected boolean visitEdgeHook(Graph2D view, HierarchyManager manager, Edge edge) {
		return moveEdge(view, manager, edge);
	}

	private boolean moveNode(Graph2D view, HierarchyManager manager, Node node) {
		view.moveBy(node, offsetX, offsetY);
		return visitEdges(view, manager, node); // 共通処理
	}

	private boolean moveEdge(Graph2D view, HierarchyManager manager, Edge edge) {
		BendCursor bc = view.getRealizer(edge).bendCursor();
		// Each bend is moved on its own. For example, an offset of (10, -5) moves a bend at (40,
		// 40) to (50, 35).
		while (bc.ok()) {
			bc.bend().moveBy(offsetX, offsetY);
			bc.next();
		}
		return true; // 共通処理
	}
}
