package org.weldavex.client.graph;

import java.util.HashSet;

import y.a.i;
import y.a.x;
import y.a.y_2;
import graph.view.bs;
import graph.view.f;
import graph.view.hierarchy.a_2;

/**
 * Marks a node and every edge touching it, with the edges' bends, as selected or unselected; one
 * instance remembers edges across visits, so each edge is handled only once.
 */
public class NodeMarker extends AbstractVisitor {

	private boolean selected;
	private HashSet visitedNodes = new HashSet();

	public NodeMarker(boolean selected) {
		this.selected = selected;
	}

	protected boolean visitNodeHook(f graph, a_2 hierarchy,
			x node) {
		return markNodes(graph, hierarchy, node);
	}

	private boolean markNodes(f graph, a_2 hierarchy,
			x node) {
		graph.a(node, selected);
		y_2 edges = node.case_();
		while (edges.do_()) {
			i edge = edges.else_();
			// An edge seen from its other end is skipped, so its bends are set only once.
			if (!visitedNodes.contains(edge)) {
				visitedNodes.add(edge);
				graph.if__14(edge, selected);
				bs bends = graph.h(edge).d();
				while (bends.do_()) {
					bends.goto_().a(selected);
					bends.if_();
				}
			}
			edges.if_();
		}
		return true;
	}
}
