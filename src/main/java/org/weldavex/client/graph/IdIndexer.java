package org.weldavex.client.graph;

import java.util.HashMap;

import org.weldavex.client.GraphUtil;
import org.weldavex.client.InohUtil;

import y.slotmap.Edge;
import y.slotmap.Node;
import graph.view.Graph2D;
import graph.view.hierarchy.HierarchyManager;

/**
 * Indexes every visited node and edge by its ids: LID and MatID to the object, FID to the object,
 * and MatID to the FID and to the LID. Empty ids are not indexed.
 */
public class IdIndexer extends AbstractVisitor
{
	private HashMap lidCache;
	private HashMap midCache;
	private HashMap fidCache;
	private HashMap midFidCache;
	private HashMap midLidCache;

	public IdIndexer(HashMap lidCache, HashMap midCache, HashMap fidCache, HashMap midFidCache, HashMap midLidCache) {
		this.lidCache = lidCache;
		this.midCache = midCache;
		this.fidCache = fidCache;
		this.midFidCache = midFidCache;
		this.midLidCache = midLidCache;
	}

	protected boolean visitNodeHook(Graph2D view, HierarchyManager manager, Node node) {
		index(view, node);
		// Edges are indexed through each node's visitEdges.
		return visitEdges(view, manager, node);
	}

	protected boolean visitEdgeHook(Graph2D view, HierarchyManager manager, Edge edge) {
		index(view, edge);
		return true;
	}

	private void index(Graph2D view, Object o) {
		String lid = GraphUtil.getLID(view, o);
		String mid = GraphUtil.getMatID(view, o);
		String fid = GraphUtil.getFID(view, o);
		// A repeated id overwrites the earlier object, so each map keeps the last one visited.
		if (!InohUtil.isEmpty(lid)) lidCache.put(lid, o);
		if (!InohUtil.isEmpty(fid)) fidCache.put(fid, o);
		if (!InohUtil.isEmpty(mid)) {
			midCache.put(mid, o);
			// Filled whenever MatID is set, even when FID or LID is empty.
			midFidCache.put(mid, fid);
			midLidCache.put(mid, lid);
		}
	}
}
