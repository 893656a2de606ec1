package org.weldavex.client.graph;

import y.a.i;
import y.a.x;
import graph.view.bs;
import graph.view.f;
import graph.view.hierarchy.a_2;

/**
 * Moves every node and edge bend by the same offset.
 */
public class PositionApplier extends AbstractVisitor
{
	private double offsetX;
	private double offsetY;

	public PositionApplier(double offsetX, double offsetY){
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	@Override
	protected boolean visitNodeHook(f view, a_2 manager, x node) {
		return moveNode(view, manager, node);
	}

	@Override
	protected boolean visitEdgeHook(f view, a_2 manager, i edge) {
		return moveEdge(view, manager, edge);
	}

	/**
	 * A node's edges are visited once each, so every bend is moved exactly once.
	 */
	private boolean moveNode(f view, a_2 manager, x node) {
		view.do__3(node, offsetX, offsetY);
		return visitEdges(view, manager, node); // 共通処理
	}

	private boolean moveEdge(f view, a_2 manager, i edge) {
		bs bc = view.h(edge).d();
		while (bc.do_()) {
			bc.goto_().do_(offsetX, offsetY);
			bc.if_();
		}
		return true; // 共通処理
	}
}
