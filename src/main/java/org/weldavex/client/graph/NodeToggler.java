/*
 * Removes each node from the view on its before, children and skip callbacks, always answering
 * true. The after and leave callbacks keep NoOpVisitor's behaviour.
 */
package org.weldavex.client.graph;

import y.slotmap.Node;
import graph.view.Graph2D;
import graph.view.hierarchy.HierarchyManager;

public class NodeToggler extends NoOpVisitor
{
	public boolean visitNodeBefore(Graph2D view, HierarchyManager manager, Node node) {
		return toggleNode(view, node);
	}

	public boolean visitNodeChildren(Graph2D view, HierarchyManager manager, Node node) {
		return toggleNode(view, node);
	}

	public boolean visitNodeSkip(Graph2D view, HierarchyManager manager, Node node) {
		return toggleNode(view, node);
	}
	
	private boolean toggleNode(Graph2D view, Node node) {
		view.removeNode(node);
		return true;
	}
}
