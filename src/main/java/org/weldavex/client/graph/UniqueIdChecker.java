package org.weldavex.client.graph;

import java.util.HashSet;

import org.weldavex.client.GraphUtil;
import org.weldavex.client.InohUtil;

import y.slotmap.Edge;
import y.slotmap.Node;
import graph.view.Graph2D;
import graph.view.hierarchy.HierarchyManager;

/**
 * Stops the traversal, with a message, at the first node or edge whose LID is empty or whose
 * diagram ID and LID are already used by another visited node or edge.
 */
public class UniqueIdChecker extends AbstractVisitor
{
	/**
	 * Holds the FIDs of everything visited for the checker's whole life and is never cleared.
	 */
	private HashSet lids = new HashSet();

	protected boolean visitNodeHook(Graph2D view, HierarchyManager manager, Node node) {
		// A failing node stops the traversal before its edges are checked.
		return check(view, node) && visitEdges(view, manager, node);
	}

	protected boolean visitEdgeHook(Graph2D view, HierarchyManager manager, Edge edge) {
		return check(view, edge);
	}

	private boolean check(Graph2D view, Object o) {
		String lid = GraphUtil.getLID(view, o);
		if (InohUtil.isEmpty(lid)) {
			InohUtil.errorMessage("An object without ID was found.");
			return false;
		}
		// The FID is what must be unique, but the message shows only the LID.
		if (!lids.add(GraphUtil.getFID(view, o))) {
			InohUtil.errorMessage("ID '" + lid + "' is used more than once.");
			return false;
		}
		return true;
	}
}
