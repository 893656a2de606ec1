/*
 * Applies one font size to the first label of every visited node, and to the first label of each
 * of its unseen edges. The node's label is set before its edges are walked.
 */
package org.weldavex.client.graph;

import y.slotmap.Edge;
import y.slotmap.Node;
import graph.view.AbstractLabel;
import graph.view.Graph2D;
import graph.view.hierarchy.HierarchyManager;

public class FontSizeSetter extends AbstractVisitor
{
	private int fontSize;
	/**
	 * The lower bound of the accepted range; the upper bound, 72, is written inline in the
	 * constructor.
	 */
	private static final int MIN_FONT_SIZE = 1;
	private static final int SIZE_LIMIT = 4000;

	public FontSizeSetter(int fontSize) {
		// Sizes outside 1 to 72 fall back to 12. For example, 0 and 100 both become 12, while 72
		// stays 72.
		this.fontSize = (fontSize < MIN_FONT_SIZE || fontSize > 72)? 12: fontSize;
	}

	protected boolean visitNodeHook(Graph2D view, HierarchyManager manager, Node node) {
		return applyNodeFontSize(view, manager, node);
	}

	protected boolean visitEdgeHook(Graph2D view, HierarchyManager manager, Edge edge) {
		return applyEdgeFontSize(view, manager, edge);
	}

	private boolean applyNodeFontSize(Graph2D view, HierarchyManager manager, Node node) {
		// The first label is used without a null check, so each node and edge is expected to carry
		// at least one label.
		AbstractLabel nodeLabel = view.getRealizer(node).getFirstLabel();
		setFontSize(nodeLabel);
		return visitEdges(view, manager, node);
	}

	private boolean applyEdgeFontSize(Graph2D view, HierarchyManager manager, Edge edge) {
		AbstractLabel edgeLabel = view.getRealizer(edge).getFirstLabel();
		setFontSize(edgeLabel);
		return true;
	}

	private void setFontSize(AbstractLabel label) {
		label.setFontSize(fontSize);
	}
}
