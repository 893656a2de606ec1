/*
 * Walks the visited views edge by edge and keeps the first edge whose chosen identifier matches,
 * with the view and hierarchy manager it was met in, for the caller to read through the getters
 * once the traversal ends.
 */
package org.weldavex.client.graph;

import org.weldavex.client.GraphUtil;

import y.slotmap.Edge;
import graph.view.Graph2D;
import graph.view.hierarchy.HierarchyManager;

/**
 * Finds the edge whose FID, or LID when byFid is false, equals searchId.
 */
public class NodeFinder extends AbstractVisitor
{
	private String searchId;
	private boolean byFid;

	private Edge foundEdge;
	private Graph2D foundView;
	private HierarchyManager foundHierarchy;

	public NodeFinder(String searchId, boolean byFid) {
		this.searchId = searchId;
		this.byFid = byFid;
	}

	/**
	 * Null until a match, and stays null when no visited edge matches.
	 */
	public Edge getFoundEdge() {
		return foundEdge;
	}

	public Graph2D getFoundView() {
		return foundView;
	}

	public HierarchyManager getFoundHierarchy() {
		return foundHierarchy;
	}

	/**
	 * Nodes themselves are never compared.
	 */
	protected boolean visitNodeHook(Graph2D view, HierarchyManager manager, y.slotmap.Node node) {
		return visitEdges(view, manager, node);
	}

	protected boolean visitEdgeHook(Graph2D view, HierarchyManager manager, Edge edge) {
		String fid = byFid ? GraphUtil.getFID(view, edge) : GraphUtil.getLID(view, edge);
		// The first match stops the traversal.
		if (searchId.equals(fid)) {
			foundEdge = edge;
			foundView = view;
			foundHierarchy = manager;
			return false;
		}
		return true;
	}
}
