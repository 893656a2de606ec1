package org.weldavex.client.graph;

import java.util.HashSet;

import org.weldavex.client.GraphUtil;
import org.weldavex.client.InohUtil;

import y.a.i;
import y.a.x;
import graph.view.f;
import graph.view.hierarchy.a_2;

/**
 * Adds a key "from type to" per edge to a set owned by the caller, so edges with the same ends and
 * type count once.
 */
public class EdgeCollector2 extends AbstractVisitor {

	private HashSet edgeKeys;

	public EdgeCollector2(HashSet edgeKeys) {
		this.edgeKeys = edgeKeys;
	}

	protected boolean visitNodeHook(f graph, a_2 hierarchy,
			x node) {
		return collectNode(graph, hierarchy, node);
	}

	protected boolean visitEdgeHook(f graph, a_2 hierarchy,
			i edge) {
		return collectEdge(graph, hierarchy, edge);
	}

	private boolean collectNode(f graph, a_2 hierarchy,
			x node) {
		return visitEdges(graph, hierarchy, node);
	}

	private boolean collectEdge(f graph, a_2 hierarchy,
			i edge) {
		String fromId = GraphUtil.getFID(graph, edge.j());
		String toId = GraphUtil.getFID(graph, edge.h());
		String type = GraphUtil.getType(graph, edge);
		// Edges lacking either end ID or a type are left out rather than giving a partial key.
		if (!InohUtil.isEmpty(fromId)
				&& !InohUtil.isEmpty(toId)
				&& !InohUtil.isEmpty(type)) {
			edgeKeys.add(fromId + " " + type + " " + toId);
		}
		return true;
	}

}
