package org.weldavex.client.graph;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import org.weldavex.client.ErrorFrame;
import org.weldavex.client.GraphUtil;
import org.weldavex.client.InohApp;

import y.slotmap.Edge;
import y.slotmap.Node;
import graph.view.Graph2D;
import graph.view.hierarchy.HierarchyManager;

/**
 * Collects the PASSING edges, whose two ends are one material passed from event to event and are
 * merged in the reduced view. A PASSING edge between two different types is not collected but
 * reported as an error.
 */
public class PassingCollector extends AbstractVisitor
{
	private LinkedHashSet edges;
	private ArrayList errors;

	public PassingCollector(LinkedHashSet edges, ArrayList errors) {
		this.edges = edges;
		this.errors = errors;
	}

	protected boolean visitNodeHook(Graph2D view, HierarchyManager manager, Node node) {
		// Only edges are inspected.
		return visitEdges(view, manager, node);
	}

	protected boolean visitEdgeHook(Graph2D view, HierarchyManager manager, Edge edge) {
		if (!"PASSING".equals(GraphUtil.getType(view, edge))) return true;
		String source = GraphUtil.getType(view, edge.source());
		String target = GraphUtil.getType(view, edge.target());
		// A null source type counts as different, so the edge is reported, not collected.
		if (source != null && source.equals(target)) {
			// The LinkedHashSet keeps visit order and each edge once.
			edges.add(edge);
		} else {
			errors.add(new ErrorFrame.ValidationError(InohApp.getApp().getMainFrame().getView(), view, manager, edge,
					"PASSING", GraphUtil.getDisplayName(view, edge), "PASSING connects " + source + " and " + target + "."));
		}
		// An error does not stop the traversal, so every PASSING edge is checked.
		return true;
	}
}
