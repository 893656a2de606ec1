/*
 * Visitor that fills a set supplied by the caller with one text key per edge, built from the FID
 * of the source node, the edge type and the FID of the target node. A node visit hands over to
 * visitEdges so that its edges are reached. collectEdge skips edges with any empty part and
 * returns true in every case, so the walk continues.
 */
package org.weldavex.client.graph;

import java.util.HashSet;

import org.weldavex.client.GraphUtil;
import org.weldavex.client.InohUtil;

import y.slotmap.Edge;
import y.slotmap.Node;
import graph.view.Graph2D;
import graph.view.hierarchy.HierarchyManager;

public class EdgeCollector2 extends AbstractVisitor {

	private HashSet edgeKeys;

	public EdgeCollector2(HashSet edgeKeys) {
		this.edgeKeys = edgeKeys;
	}

	protected boolean visitNodeHook(Graph2D graph, HierarchyManager hierarchy,
			Node node) {
		return collectNode(graph, hierarchy, node);
	}

	protected boolean visitEdgeHook(Graph2D graph, HierarchyManager hierarchy,
			Edge edge) {
		return collectEdge(graph, hierarchy, edge);
	}

	private boolean collectNode(Graph2D graph, HierarchyManager hierarchy,
			Node node) {
		return visitEdges(graph, hierarchy, node);
	}

	private boolean collectEdge(Graph2D graph, HierarchyManager hierarchy,
			Edge edge) {
		String fromId = GraphUtil.getFID(graph, edge.source());
		String toId = GraphUtil.getFID(graph, edge.target());
		String type = GraphUtil.getType(graph, edge);
		if (!InohUtil.isEmpty(fromId)
				&& !InohUtil.isEmpty(toId)
				&& !InohUtil.isEmpty(type)) {
			// For example, source FID a1, type IN and target FID b2 give the key "a1 IN b2", and
			// duplicate keys collapse in the set.
			edgeKeys.add(fromId + " " + type + " " + toId);
		}
		return true;
	}

}
