/*
 * Searches visited nodes for one whose FID equals searchId; when byFid is false, the node's LID is
 * compared instead. On a match it stores the node, its view and its hierarchy manager for the
 * getters and answers false. Every other node answers true. The getters return null until a match
 * is recorded.
 */
package org.weldavex.client.graph;

import org.weldavex.client.GraphUtil;

import y.slotmap.Node;
import graph.view.Graph2D;
import graph.view.hierarchy.HierarchyManager;

public class NodeFinder2 extends AbstractVisitor
{
	private String searchId;
	private boolean byFid;
	
	private Node foundNode;
	private Graph2D foundGraph;
	private HierarchyManager foundHierarchy;
	
	public NodeFinder2(String searchId, boolean byFid) {
		// If byFid = false, search by labelId
		this.searchId = searchId;
		this.byFid = byFid;
	}
	
	public Node getFoundNode() {
		return foundNode;
	}
	
	public Graph2D getFoundGraph() {
		return foundGraph;
	}
	
	public HierarchyManager getFoundHierarchy() {
		return foundHierarchy;
	}

	protected boolean visitNodeHook(Graph2D view, HierarchyManager manager, Node node) {
		return matchNode(view, manager, node);
	}
	
	private boolean matchNode(Graph2D view, HierarchyManager manager, Node node) {
		String fid;
		if (byFid)
			fid = GraphUtil.getFID(view, node);
		else
			fid = GraphUtil.getLID(view, node);
		// equals is called on searchId, so a node with no id simply does not match.
		if (searchId.equals(fid)) {
			foundNode = node;
			foundGraph = view;
			foundHierarchy = manager;
			return false;
		} else {
			return true;
		}
	}
}
