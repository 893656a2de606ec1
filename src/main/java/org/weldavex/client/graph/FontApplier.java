/*
 * Visitor that sets one font on the first label of each visited node and edge. A node's label is
 * changed before visitEdges carries the walk on to its edges, and each edge visit returns true so
 * that traversal goes on.
 */
package org.weldavex.client.graph;

import java.awt.Font;

import y.slotmap.Edge;
import y.slotmap.Node;
import graph.view.AbstractNodeView;
import graph.view.Label;
import graph.view.AbstractLabel;
import graph.view.Graph2D;
import graph.view.hierarchy.HierarchyManager;

public class FontApplier extends AbstractVisitor {

	private Font font;

	public FontApplier(Font font) {
		this.font = font;
	}

	protected boolean visitNodeHook(Graph2D graph, HierarchyManager hierarchy,
			Node node) {
		return applyFontToNode(graph, hierarchy, node);
	}

	protected boolean visitEdgeHook(Graph2D graph, HierarchyManager hierarchy,
			Edge edge) {
		return applyFontToEdge(graph, hierarchy, edge);
	}

	private boolean applyFontToNode(Graph2D graph, HierarchyManager hierarchy,
			Node node) {
		AbstractNodeView nodeView = graph.getRealizer(node);
		Label label = nodeView.getFirstLabel();
		applyFont(label);
		// The node's own label is set before its edges are visited, and their result becomes this
		// visit's result.
		return visitEdges(graph, hierarchy, node);
	}

	private boolean applyFontToEdge(Graph2D graph, HierarchyManager hierarchy,
			Edge edge) {
		AbstractLabel label = graph.getRealizer(edge).getFirstLabel();
		applyFont(label);
		return true;
	}

	private void applyFont(AbstractLabel label) {
		label.setFont(font);
	}

}
