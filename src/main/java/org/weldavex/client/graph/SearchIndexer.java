/*
 * Fills a caller-owned map from search ID to node, for the nodes whose MatID equals matchId. Other
 * nodes and all edges are ignored, and the hook always answers true.
 */
package org.weldavex.client.graph;

import java.util.LinkedHashMap;

import org.weldavex.client.GraphUtil;

import y.slotmap.Node;
import graph.view.Graph2D;
import graph.view.hierarchy.HierarchyManager;

public class SearchIndexer extends AbstractVisitor
{
	private String matchId;
	private LinkedHashMap index;

	public SearchIndexer(String matchId, LinkedHashMap index) {
		this.matchId = matchId;
		this.index = index;
	}

	protected boolean visitNodeHook(Graph2D view, HierarchyManager manager, Node node) {
		return indexNode(view, manager, node);
	}

	private boolean indexNode(Graph2D view, HierarchyManager manager, Node node) {
		String matID = GraphUtil.getMatID(view, node);
		// equals is called on matchId, so it must be non-null.
		if (matchId.equals(matID)){
			String searchID = GraphUtil.getSearchID(view, node);
			// A later node with the same search ID replaces the earlier value, while the
			// LinkedHashMap keeps that key's first insertion position.
			index.put(searchID, node);
		}
		return true;
	}
}
