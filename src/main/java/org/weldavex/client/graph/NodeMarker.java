/*
 * Visitor that sets the selection state of each visited node, of its edges and of those edges'
 * bends to one value fixed at construction.
 */
package org.weldavex.client.graph;

import java.util.HashSet;

import y.slotmap.Edge;
import y.slotmap.Node;
import y.slotmap.EdgeCursor;
import graph.view.BendCursor;
import graph.view.Graph2D;
import graph.view.hierarchy.HierarchyManager;

public class NodeMarker extends AbstractVisitor {

	private boolean selected;
	/**
	 * Holds edges, so an edge shared by two visited nodes has its selection and bends set only
	 * once.
	 */
	private HashSet visitedNodes = new HashSet();

	public NodeMarker(boolean selected) {
		this.selected = selected;
	}

	protected boolean visitNodeHook(Graph2D graph, HierarchyManager hierarchy,
			Node node) {
		return markNodes(graph, hierarchy, node);
	}

	private boolean markNodes(Graph2D graph, HierarchyManager hierarchy,
			Node node) {
		graph.setSelected(node, selected);
		EdgeCursor edges = node.edges();
		while (edges.ok()) {
			Edge edge = edges.edge();
			if (!visitedNodes.contains(edge)) {
				visitedNodes.add(edge);
				graph.setSelected(edge, selected);
				BendCursor bends = graph.getRealizer(edge).bendCursor();
				while (bends.ok()) {
					bends.bend().setSelected(selected);
					bends.next();
				}
			}
			edges.next();
		}
		return true;
	}
}
