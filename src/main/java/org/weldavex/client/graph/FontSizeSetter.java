package org.weldavex.client.graph;

import y.a.i;
import y.a.x;
import graph.view.d;
import graph.view.f;
import graph.view.hierarchy.a_2;

/**
 * Sets the label font size of every visited node and edge.
 */
public class FontSizeSetter extends AbstractVisitor
{
	private int fontSize;
	private static final int MIN_FONT_SIZE = 1;
	private static final int SIZE_LIMIT = 4000;

	public FontSizeSetter(int fontSize) {
		// Sizes outside 1 to 72 fall back to 12; for example 0 or 100 gives 12, while 72 is kept.
		this.fontSize = (fontSize < MIN_FONT_SIZE || fontSize > 72)? 12: fontSize;
	}

	protected boolean visitNodeHook(f view, a_2 manager, x node) {
		return applyNodeFontSize(view, manager, node);
	}

	protected boolean visitEdgeHook(f view, a_2 manager, i edge) {
		return applyEdgeFontSize(view, manager, edge);
	}

	private boolean applyNodeFontSize(f view, a_2 manager, x node) {
		d nodeLabel = view.m(node).f();
		setFontSize(nodeLabel);
		// Edges are reached through their nodes; visitEdges skips any edge already handled.
		return visitEdges(view, manager, node);
	}

	private boolean applyEdgeFontSize(f view, a_2 manager, i edge) {
		d edgeLabel = view.h(edge).int__2();
		setFontSize(edgeLabel);
		return true;
	}

	private void setFontSize(d label) {
		label.do__7(fontSize);
	}
}
