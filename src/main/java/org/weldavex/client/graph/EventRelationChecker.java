package org.weldavex.client.graph;

import org.weldavex.client.Configurator;
import org.weldavex.client.GraphUtil;
import org.weldavex.client.InohApp;
import org.weldavex.client.InohUtil;

import y.slotmap.Edge;
import y.slotmap.Node;
import graph.view.Graph2D;
import graph.view.hierarchy.HierarchyManager;

/**
 * Stops the traversal, with a message, at the first EventRelation edge whose source and target
 * types the object definitions' edge rules do not allow.
 */
public class EventRelationChecker extends AbstractVisitor
{
	private Configurator configurator = InohApp.getApp().getConfigurator();

	protected boolean visitNodeHook(Graph2D view, HierarchyManager manager, Node node) {
		// Nodes themselves are not checked, only their edges.
		return visitEdges(view, manager, node);
	}

	protected boolean visitEdgeHook(Graph2D view, HierarchyManager manager, Edge edge) {
		if (!"EventRelation".equals(GraphUtil.getType(view, edge))) return true;
		String source = GraphUtil.getType(view, edge.source());
		String target = GraphUtil.getType(view, edge.target());
		// Any nonzero result counts as not allowed; only 0 passes.
		if (configurator.isValidSourceTarget("EventRelation", source, target) != 0) {
			InohUtil.errorMessage("EventRelation from " + source + " to " + target + " is not allowed.");
			// false ends the traversal, so only the first invalid edge is reported.
			return false;
		}
		return true;
	}
}
