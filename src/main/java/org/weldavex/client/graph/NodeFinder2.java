package org.weldavex.client.graph;

import org.weldavex.client.GraphUtil;

import y.a.x;
import graph.view.f;
import graph.view.hierarchy.a_2;

/**
 * Finds the node whose FID, or LID when byFid is false, equals searchId.
 */
public class NodeFinder2 extends AbstractVisitor
{
	private String searchId;
	private boolean byFid;
	
	private x foundNode;
	private f foundGraph;
	private a_2 foundHierarchy;
	
	public NodeFinder2(String searchId, boolean byFid) {
		// If byFid = false, search by labelId
		this.searchId = searchId;
		this.byFid = byFid;
	}
	
	public x getFoundNode() {
		return foundNode;
	}
	
	public f getFoundGraph() {
		return foundGraph;
	}
	
	public a_2 getFoundHierarchy() {
		return foundHierarchy;
	}

	protected boolean visitNodeHook(f view, a_2 manager, x node) {
		return matchNode(view, manager, node);
	}
	
	private boolean matchNode(f view, a_2 manager, x node) {
		String fid;
		if (byFid)
			fid = GraphUtil.getFID(view, node);
		else
			fid = GraphUtil.getLID(view, node);
		// searchId must not be null. On a match it returns false to stop the traversal, so the
		// first match found is kept.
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
