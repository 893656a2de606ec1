package org.weldavex.client.graph;

import java.awt.Font;

import y.a.i;
import y.a.x;
import graph.view.a5;
import graph.view.ac;
import graph.view.d;
import graph.view.f;
import graph.view.hierarchy.a_2;

/**
 * Sets one font on node labels and edge labels; node visits also walk the node's edges.
 */
public class FontApplier extends AbstractVisitor {

	private Font font;

	public FontApplier(Font font) {
		this.font = font;
	}

	protected boolean visitNodeHook(f graph, a_2 hierarchy,
			x node) {
		return applyFontToNode(graph, hierarchy, node);
	}

	protected boolean visitEdgeHook(f graph, a_2 hierarchy,
			i edge) {
		return applyFontToEdge(graph, hierarchy, edge);
	}

	private boolean applyFontToNode(f graph, a_2 hierarchy,
			x node) {
		a5 nodeView = graph.m(node);
		ac label = nodeView.f();
		applyFont(label);
		// The return value of the edge walk becomes the result of the node visit.
		return visitEdges(graph, hierarchy, node);
	}

	private boolean applyFontToEdge(f graph, a_2 hierarchy,
			i edge) {
		d label = graph.h(edge).int__2();
		applyFont(label);
		return true;
	}

	private void applyFont(d label) {
		label.a(font);
	}

}
